/*
 * Background service that turns incoming intents into calls on ActionManager. For an ACT_START
 * intent it reads the extras into an Action, or into a ShareAction carrying ShareParams when the
 * id is ACTION_SHARE, and passes it to start. For an ACT_RESULT intent it passes the parcelled
 * ActionRet.Result to finish. As an IntentService it handles queued intents one at a time on a
 * worker thread.
 */
package com.uc.share.action;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.uc.share.bean.ShareParams;

/**
 * ActService handles action start and action result intents.
 */
public class ActService extends IntentService {

  public ActService() {
    // The string is used as the name of the IntentService worker thread.
    super("ActService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    if (action.equals(ActionConstants.ACT_START)) {
      Bundle data = intent.getExtras();
      if (data != null) {
        // Bundle.getInt yields 0 for a missing key, so an intent with no id never matches
        // ACTION_SHARE (1) and becomes a plain Action.
        int actionId = data.getInt(ActionConstants.KEY_ACTION);
        String platformName = data.getString(ActionConstants.KEY_PLATFORM_NAME);
        int seqNum = data.getInt(ActionConstants.KEY_SEQUENCE_NUMBER);
        Action actionObj;
        if (actionId == ActionConstants.ACTION_SHARE) {
          // The params may be null here; ShareAction.isValid then fails and ActionManager.start
          // ignores the action.
          ShareParams shareParams = data.getParcelable(ActionConstants.KEY_SHARE_PARAM);
          actionObj = new ShareAction(actionId, platformName, seqNum, shareParams);
        } else {
          actionObj = new Action(actionId, platformName, seqNum);
        }
        ActionManager.getInstance().start(actionObj);
      }
    } else if (action.equals(ActionConstants.ACT_RESULT)) {

      Bundle data = intent.getExtras();
      if (data != null) {
        ActionRet.Result result = data.getParcelable(ActionConstants.KEY_ACTION_RESULT);
        if (result != null) {
          ActionManager.getInstance().finish(result);
        }
      }
    }

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }
}
