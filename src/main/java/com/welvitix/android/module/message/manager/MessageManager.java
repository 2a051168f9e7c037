/*
 * Keeps an in-memory map of messages for one display position and decides when each may be shown.
 * Messages enter through loadMessages, which reads every stored message and attaches this
 * position's impressions. They also enter through dispatchMessage, which keeps the newer copy by
 * updateTime and then runs the switch check, the type check, a preload through sendMessage, and
 * checkShowTime before handleMessage. Subclasses set the position and add gates; each check
 * returns 1 to pass, and checkShowTime returns 2 for an expired message, which findShowMessage
 * drops from the map. displayMessage records a display by updating the stored impression.
 */
package com.welvitix.android.module.message.manager;

import android.content.Context;

import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.message.MessagePreloader;
import com.welvitix.android.module.message.MessageRepository;
import com.welvitix.android.module.message.rule.IntervalParser;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class MessageManager implements MessageDispatcher {

    protected static final String TAG = MessageManager.class.getSimpleName();
    /**
     * Keyed by message id; processAll, dispatchMessage and findShowMessage synchronize on this map
     * object.
     */
    protected Map<Integer, MessageEntity> messages = new HashMap<>();

    /**
     * Taken from AppContextProvider in the constructor and used by subclasses for system services
     * and for launching screens.
     */
    protected Context context;

    public MessageManager() {
        this.context = AppContextProvider.getContext();
    }

    @Override
    public void loadMessages() {
        List<MessageEntity> list =  MessageRepository.getInstance().getAllMessages();
        // Clearing first means messages the repository no longer returns drop out, and each id
        // appears once.
        messages.clear();
        for(MessageEntity message: list){
            // Gives each message a list for updateImpressions to fill; a message whose list stays
            // empty still fails checkShowTime with 0.
            if(message.impressionList == null){
                message.impressionList = new ArrayList<>();
            }
            messages.put(message.id, message);
        }
        updateImpressions();
    }


    /**
     * Reads this position's impressions and attaches each one to the message with the same id;
     * impressions for ids not in the map are skipped.
     */
    private void updateImpressions() {
        List<MessageImpressionEntity> list = MessageRepository.getInstance().queryImpressions(getPosition());
        for (MessageImpressionEntity impressionEntity: list){
            MessageEntity message = messages.get(impressionEntity.id);
            if(message != null) {
                if (message.impressionList == null) {
                    message.impressionList = new ArrayList<>();
                }
                // Clearing before adding means a message ends up holding only the last impression
                // the query returned for its id.
                message.impressionList.clear();
                message.impressionList.add(impressionEntity);
            }
        }
    }

    @Override
    public void processAll() {
        // Every message in the map is offered for preloading, without the type or time checks that
        // dispatchMessage runs.
        synchronized (messages){
            for(MessageEntity message: messages.values()){
                if(message != null){
                    sendMessage(message);
                }
            }
        }
    }

    protected void sendMessage(final MessageEntity message) {
        // Preloading is skipped whenever this manager's switch check fails, such as once
        // MessageDisplay reports the shown-count limit reached.
        if(checkMessageSwitch() == 1) {
            MessagePreloader.getInstance().preload(message);
        }
    }

    @Override
    public void dispatchMessage(final MessageEntity message){
        if(message != null){
            synchronized (messages){
                MessageLogger.verbose("dispatchMessage [%s]", message.toString());
                boolean messagesUpdated = false;
                // A message with the same id replaces the stored one only when its updateTime is
                // strictly greater; an equal or older copy ends the call before any check runs.
                if (messages.get(message.id) != null) {
                    if (message.updateTime > messages.get(message.id).updateTime) {
                        messages.put(message.id, message);
                        messagesUpdated = true;
                    }
                } else {
                    messages.put(message.id, message);
                    messagesUpdated = true;
                }

                if(!messagesUpdated){
                    MessageLogger.verbose("dispatchMessage [!messagesUpdated]");
                    return;
                }

                // Reattaches stored impressions, which also gives a new object a list when the
                // repository holds an impression for its id and this position.
                updateImpressions();

                int result = checkMessageSwitch();
                if(result != 1){
                    MessageLogger.verbose("dispatchMessage [checkMessageSwitch = %d]", result);
                    return;
                }
                result = checkType(message);
                if(result != 1){
                    MessageLogger.verbose("dispatchMessage [typeState = %d]", result);
                    return;
                }

                // Preloading runs after the switch and type checks but before the time check, so
                // content can be ready even when the message cannot be shown yet.
                sendMessage(message);

                // A result of 2 (expired) is not acted on here; the message stays in the map until
                // findShowMessage removes it.
                result = checkShowTime(message);
                if(result == 1) {
                    handleMessage(message);
                }

            }

        }
    }

    /**
     * Chains checkType and checkShowTime; a null message or a failed type check gives 0.
     */
    protected int checkMessage(final MessageEntity message){
        int result = 0;
        if(message != null && checkType(message) == 1){
            result = checkShowTime(message);
        }
        return result;
    }

    // Returns 1 if the message may be shown now, 2 if it has expired, 0 otherwise.
    protected int checkShowTime(final MessageEntity message) {
        MessageLogger.verbose("checkShowTime [MessageEntity = %s]", message.toString());

        long curTime = System.currentTimeMillis();
        MessageImpressionEntity impressionEntity = null;
        // Only the first impression whose position equals getPosition() counts; no match, or a
        // null list, gives 0.
        if(message.impressionList != null){
            for(MessageImpressionEntity impression: message.impressionList){
                if(impression.position.equals(getPosition())){
                    impressionEntity = impression;
                    break;
                }
            }

            if(impressionEntity == null){
                MessageLogger.verbose("checkShowTime [impressionEntity is null]", message.id);
                return 0;
            }

            // remain counts the displays left; displayMessage lowers it by one per display, so at
            // 0 the message is held back.
            if(impressionEntity.remain <= 0){
                MessageLogger.verbose("checkShowTime [impressionEntity remain <= 0]", message.id);
                return 0;
            }

            // Long.MAX_VALUE from the parser blocks the message outright, and a lastShowTime of 0
            // skips the wait. Example: "12H" is 43,200,000 ms, so a message last shown at T and
            // checked at T plus 11 hours gives T + 12h > now and returns 0.
            long interval = IntervalParser.toIntervalMillis(message.getInterval());
            MessageLogger.verbose("checkShowTime [intervalStr =%s,interval = %d]", message.displayCron, interval);
            if(interval == Long.MAX_VALUE || (impressionEntity.lastShowTime != 0 && impressionEntity.lastShowTime + interval > curTime)){
                MessageLogger.verbose("checkShowTime [interval not match]");
                return 0;
            }
        }else {
            MessageLogger.verbose("checkShowTime [impressionList is null]", message.id);
            return 0;
        }

        // A start date still in the future waits with 0, while an end date already passed returns
        // 2 so findShowMessage can drop the message.
        long startTime = DateUtils.parseDateTime(message.startTime);
        long endTime = DateUtils.parseDateTime(message.endTime);
        if(startTime > curTime){
            MessageLogger.verbose("checkShowTime [%s > curTime, id:%d]", message.startTime, message.id);
            return 0;
        }
        if(endTime < curTime){
            MessageLogger.verbose("checkShowTime [%s < curTime, id:%d]", message.endTime, message.id);
            return 2;
        }

        // String comparison follows clock order when both sides use two-digit HH:mm. For a 22:00
        // to 06:00 window at 12:00, both 22:00 > 12:00 and 06:00 < 12:00 hold, so it blocks; at
        // 23:30 the first test fails, so it passes. For 09:00 to 18:00 at 08:59, 09:00 > 08:59
        // blocks.
        String curHourTime = DateUtils.formatDate(curTime, "HH:mm");
        // Blocks when now is outside the window; a window whose startHour is after endHour runs
        // past midnight.
        if( message.startHour.compareTo(message.endHour) <= 0
                ? (message.startHour.compareTo(curHourTime) > 0 || message.endHour.compareTo(curHourTime) < 0)
                : (message.startHour.compareTo(curHourTime) > 0 && message.endHour.compareTo(curHourTime) < 0)){
            MessageLogger.verbose("checkShowTime [startHour:%s || endHour:%s, id:%d]",
                    message.startHour, message.endHour, message.id);
            return 0;
        }

        return 1;
    }

    /**
     * Base gate every check chain starts from: returns 0 once MessageDisplay reports the
     * shown-count limit reached.
     */
    protected int checkMessageSwitch(){
        if(MessageDisplay.isShownCountLimitReached()){
            MessageLogger.verbose("checkMessageSwitch [reachMessageShownCount]");
            return 0;
        }
        return 1;
    }

    /**
     * Accepts every message; subclasses may override this to filter by type.
     */
    protected int checkType(final MessageEntity entity){
        return 1;
    }

    /**
     * Checks the switch once, then scans the whole map under its lock. Each showable message goes
     * to handleMessage, and ones checkShowTime reports expired (2) are removed through the
     * iterator so the loop can go on.
     */
    public void findShowMessage(){
        MessageLogger.verbose("findShowMessage");
        if(checkMessageSwitch() != 1){
            return;
        }

        synchronized (messages){
            if(messages != null && !messages.isEmpty()){
                Iterator<MessageEntity> iterator = messages.values().iterator();
                MessageEntity message = null;
                while (iterator.hasNext()){
                    message = iterator.next();
                    int result = checkMessage(message);
                    if(result == 1){
                        handleMessage(message);
                    }else if(result == 2){
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public abstract String getPosition();

    /**
     * Empty by default; subclasses override it to present the message.
     */
    protected void handleMessage(MessageEntity message){
    }

    /**
     * Looks up this message's impression for the position on the io scheduler, then sets
     * lastShowTime to now and lowers remain. It saves both through markDisplayed, reattaches
     * impressions, raises the shown count and reports a "shown" action; a null entity is ignored.
     */
    public void displayMessage(final MessageEntity entity) {
        if(entity != null) {
            MessageLogger.verbose("displayMessage [MessageEntity = %s]", entity.toString());

            // The callback runs on the scheduler passed to subscribeOn, not under the messages lock.
            MessageRepository.getInstance().observeImpression(entity.id, getPosition())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(impressionEntity -> {
                        MessageLogger.verbose("displayMessage [impressionEntity = %s]", impressionEntity.toString());

                        impressionEntity.lastShowTime = System.currentTimeMillis();
                        impressionEntity.remain--;
                        MessageRepository.getInstance().markDisplayed(entity, impressionEntity);
                        updateImpressions();

                        MessageDisplay.increaseShownCount();
                        MessageStatReporter.reportAction("none_dau", "shown", getPosition(), entity);
                    }, throwable -> {
                                throwable.printStackTrace();
                            }
                    );
        }
    }
}
