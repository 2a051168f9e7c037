/*
 * Builds the floating record menu. It inflates an ArcMenu, routes each item click by the item's
 * String tag to a RecordController or navigation call, and then hides the menu through
 * FloatWindowManager. The pause/resume item is detached at startup, and refreshState puts it back
 * only while a recording runs. Icons are set in two ways: updateIcons reads the current recording
 * and audio state, while updateIconForAction sets the icon that follows the click just handled.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitix.R;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.support.record.RecordConfig;
import com.welvitix.android.support.record.RecordController;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FloatArcMenu extends LinearLayout implements View.OnTouchListener {

    private ArcMenu arcMenu;
    private ImageView startStopImage;
    private ImageView pauseResumeImage;
    private ImageView audioImage;

    public FloatArcMenu(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_arcmenu_layout, this);

        arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
        arcMenu.setOnMenuItemClickListener((view, pos) -> onMenuItemClick(view, pos));

        startStopImage = (ImageView) findViewById(R.id.iv_record_start_stop);
        pauseResumeImage = (ImageView) findViewById(R.id.iv_record_pause_resume);
        // pauseResumeImage stays referenced after it is removed below, which is what lets
        // showPauseButton put the same view back later.
        audioImage = (ImageView) findViewById(R.id.iv_record_audio);

        // pause/resume button should not be shown if recording is not started
        arcMenu.removeView(pauseResumeImage);

        // Touches anywhere on this layout, not only on menu items, reach onTouch, which toggles
        // the arc menu.
        setOnTouchListener(this);
    }

    /**
     * The pause item is present only while recording, and icons are reloaded only while the menu
     * is not open. The ArcMenu toggle runs last, after the child list is final.
     */
    public void refreshState() {
        if (RecordController.getInstance().isRecording()) {
            showPauseButton();
        } else {
            hidePauseButton();
        }

        if (!isMenuOpen()) {
            updateIcons();
        }

        arcMenu.toggleMenu(1000);
    }

    public void setCurrentStatus(ArcMenu.Status status) {
        arcMenu.setCurrentStatus(status);
    }

    public boolean isMenuOpen() {
        return arcMenu.getCurrentStatus() == ArcMenu.Status.OPEN;
    }

    public void setPosition(ArcMenu.Position position) {
        arcMenu.setPosition(position);
    }

    public void setOnMenuStatusChangeListener(ArcMenu.StatusChangeListener listener) {
        arcMenu.setStatusChangeListener(listener);
    }

    /**
     * The ActionDispatcher call does not replace the normal handling, since the tag is matched
     * afterwards either way. Tags must be String or null, because the cast below fails on any
     * other type. A null or unmatched tag runs no action but still hides the menu.
     */
    private void onMenuItemClick(View view, int pos) {
        if(ActionDispatcher.getInstance().isEnabled()) {
            ActionDispatcher.getInstance().dispatch(2, 2, view);
        }

        EasyFragmentLogger.debug("tag %s", view.getTag() + "");
        String tag = (String)view.getTag();
        if(getResources().getString(R.string.tag_float_ball_start).equals(tag)) {
            onStartStopClick();

        } else if(getResources().getString(R.string.tag_float_ball_resume).equals(tag)) {
            onResumePauseClick();

        } else if(getResources().getString(R.string.tag_float_ball_audio).equals(tag)) {
            onAudioClick();

        } else if(getResources().getString(R.string.tag_float_ball_screenshot).equals(tag)) {
            onScreenshotClick();

        } else if(getResources().getString(R.string.tag_float_ball_clear_memory).equals(tag)) {
            onClearMemoryClick();
        }

        // This runs after every branch, so hideArcMenu is still called when onResumePauseClick has
        // already hidden the menu or onClearMemoryClick has removed the float ball.
        FloatWindowManager.getInstance().hideArcMenu();
    }

    /**
     * This runs for every MotionEvent delivered to this layout, so each event, not just a tap,
     * toggles the arc menu. Returning false leaves the event to the view's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        FloatWindowManager.getInstance().toggleArcMenu();
        EasyFragmentLogger.debug("Float Menu Test---FloatArcMenu onTouch," + FloatWindowManager.getInstance().isArcMenuShowing());
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The item is added only when it is absent, because adding a view that already has a parent
     * throws. Index 1 places it right after the first ArcMenu child.
     */
    private void showPauseButton() {
        if (arcMenu.indexOfChild(pauseResumeImage) == -1) {
            arcMenu.addView(pauseResumeImage, 1);
        }
    }

    /**
     * This removes by index and does nothing when the item is already out, so the repeated calls
     * from onStartStopClick and refreshState cause no harm.
     */
    private void hidePauseButton() {
        int pos = arcMenu.indexOfChild(pauseResumeImage);
        if (pos != -1) {
            arcMenu.removeViewAt(pos);
        }
    }

    /**
     * Only the icon tied to the action changes, and only while the arc menu is showing. The switch
     * matches exact, case-sensitive strings, so any other value changes nothing. For start/stop
     * and pause/resume the icon shows the next available action: for example, ACTION_START leaves
     * the stop icon, the same one updateIcons picks for a running recording.
     */
    private void updateIconForAction(@NonNull String action) {
        if (FloatWindowManager.getInstance().isArcMenuShowing() && !TextUtils.isEmpty(action)) {
            switch (action) {
                case "ACTION_START":
                    startStopImage.setImageResource(R.drawable.float_record_stop);
                    break;
                case "ACTION_STOP":
                    startStopImage.setImageResource(R.drawable.float_record_start);
                    break;
                case "ACTION_PAUSE":
                    pauseResumeImage.setImageResource(R.drawable.float_record_resume);
                    break;
                case "ACTION_RESUME":
                    pauseResumeImage.setImageResource(R.drawable.float_record_pause);
                    break;
                case "action_audio_on":
                    audioImage.setImageResource(R.drawable.float_record_audio_off);
                    break;
                case "action_audio_off":
                    audioImage.setImageResource(R.drawable.float_record_audio);
                    break;
            }
        }
    }

    /**
     * All three icons come from the current state, not from the last click: recording gives the
     * stop icon, a paused service gives the resume icon, and enabled audio gives the audio icon.
     */
    private void updateIcons() {
        if (RecordController.getInstance().isRecording()) {
            startStopImage.setImageResource(R.drawable.float_record_stop);
        } else {
            startStopImage.setImageResource(R.drawable.float_record_start);
        }

        if (RecordController.getInstance().isServicePaused()) {
            pauseResumeImage.setImageResource(R.drawable.float_record_resume);
        } else {
            pauseResumeImage.setImageResource(R.drawable.float_record_pause);
        }

        if (RecordConfig.isAudioEnabled()) {
            audioImage.setImageResource(R.drawable.float_record_audio);
        } else {
            audioImage.setImageResource(R.drawable.float_record_audio_off);
        }
    }

    /**
     * The branch depends on the state before the call, so one button both starts and stops.
     * Stopping removes the pause item at once, but starting does not add it; that is left to
     * refreshState.
     */
    private void onStartStopClick() {
        if (RecordController.getInstance().isRecording()) {
            RecordController.getInstance().stopRecording(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("stop");
            updateIconForAction("ACTION_STOP");
            hidePauseButton();
        } else {
            RecordController.getInstance().startRecording(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("start");
            updateIconForAction("ACTION_START");
        }

    }

    /**
     * Pause and resume need a running recording. Without one, a toast is shown and the menu is
     * hidden before returning.
     */
    private void onResumePauseClick() {
        if (!RecordController.getInstance().isRecording()) {
            ToastUtils.showToast(R.string.resume_before_recording);
            FloatWindowManager.getInstance().hideArcMenu();
            return;
        }

        if (RecordController.getInstance().isServicePaused()) {
            RecordController.getInstance().resumeRecording(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("resume");
            updateIconForAction("ACTION_RESUME");
        } else {
            RecordController.getInstance().pauseRecording(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("pause");
            updateIconForAction("ACTION_PAUSE");
        }
    }

    private void onAudioClick() {
        if (RecordConfig.isAudioEnabled()) {
            RecordController.getInstance().disableAudio(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("audio_close");
            updateIconForAction("action_audio_off");
        } else {
            RecordController.getInstance().enableAudio(getContext(), "action_from_float");
            ViewTracker.trackFloatMenuClick("audio_open");
            updateIconForAction("action_audio_on");
        }
    }

    private void onScreenshotClick() {
        RecordController.getInstance().takeScreenshot(getContext(), "action_from_float");
        ViewTracker.trackFloatMenuClick("screenshot");
    }

    /**
     * This opens the clear memory screen and removes the float ball, and onMenuItemClick still
     * calls hideArcMenu afterwards.
     */
    private void onClearMemoryClick() {
        CommunityNavigator.openClearMemory(getContext(), 2);
        FloatWindowManager.getInstance().removeFloatBall();
        ViewTracker.trackFloatMenuClick("boost");
    }
}
