/*
 * Manages messages for position "1" and passes each showable one to an IntentHandler chosen by the
 * message's type. It also routes incoming Intents to the first handler that accepts their action.
 * Loading messages registers it for network changes, and each change reruns findShowMessage so
 * messages held back earlier get another chance. Its switch adds a local notification setting on
 * top of the base shown-count check.
 */
package com.welvitix.android.module.message.manager;

import android.content.Intent;
import android.util.SparseArray;

import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.handler.IntentHandler;
import com.welvitix.android.module.message.notification.handler.LandingIntentHandler;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.network.NetworkListener;
import com.welvitix.android.support.network.NetworkMonitor;

public class NotifyMessageManager extends MessageManager implements NetworkListener{

    public static final String TAG2 = NotifyMessageManager.class.getSimpleName();

    public static NotifyMessageManager getInstance() {
        return NotifyMessageManager.InstanceHolder.INSTANCE;
    }


    /**
     * Keyed by message type; registerHandlers installs LandingIntentHandler under key 1. canHandle
     * and dispatchIntent synchronize on this array.
     */
    private SparseArray<IntentHandler> handlers = new SparseArray<>();

    public NotifyMessageManager(){
        super();
    }

    @Override
    public String getPosition() {
        return "1";
    }

    @Override
    public void loadMessages() {
        super.loadMessages();
        // Listener and handler setup run after the base load, each time loadMessages is called.
        registerListener();
        registerHandlers();
    }

    private void registerListener() {
        NetworkMonitor.getInstance().addListener(this);
    }

    private void registerHandlers() {
        handlers.append(1, new LandingIntentHandler());
    }


    @Override
    protected int checkMessageSwitch(){
        // Defaults to true, so notifications stay on unless the setting is stored as false.
        if(!SharedPrefsUtil.getBoolean4("key_switch_notification", true)){
            return 0;
        }
        return super.checkMessageSwitch();
    }

    @Override
    protected synchronized int checkType(MessageEntity entity) {
        MessageLogger.verbose("NotifyMessageManager.checkTypeAvailable [message:%s]", entity);
        return super.checkType(entity);
    }

    @Override
    protected synchronized int checkShowTime(MessageEntity entity) {
        MessageLogger.verbose("NotifyMessageManager.checkShowTime [message:%s]", entity);
        return super.checkShowTime(entity);
    }

    @Override
    public void handleMessage(MessageEntity entity) {
        MessageLogger.verbose("NotifyMessageManager.handleMessage [message:%s]", entity);
        // A message whose type has no handler in the array is passed over without any action.
        IntentHandler handler = handlers.get(entity.type);
        if(handler != null){
            handler.handle(entity);
        }
    }

    /**
     * Walks handlers in ascending key order and returns true at the first one that supports the
     * action.
     */
    public boolean canHandle(String action){
        synchronized (handlers){
            int size = handlers.size();
            for(int i = 0; i < size; i++){
                IntentHandler handler = handlers.valueAt(i);
                if(handler.isSupported(action)){
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * A null intent or action does nothing; otherwise only the first handler that supports the
     * action receives the intent.
     */
    public void dispatchIntent(Intent intent){
        if(intent != null){
            String action = intent.getAction();
            if(action == null){
                return;
            }
            synchronized (handlers){
                int size = handlers.size();
                for(int i = 0; i < size; i++){
                    IntentHandler handler = handlers.valueAt(i);
                    if(handler.isSupported(action)){
                        handler.handleIntent(intent);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onNetworkChanged(String networkType) {
        // A network change reruns the full scan, so messages held back earlier are retried.
        findShowMessage();
    }

    @Override
    public void onNetworkLost() {

    }

    static class InstanceHolder {
        static NotifyMessageManager INSTANCE = new NotifyMessageManager();
    }

}
