/*
 * Keeps the actions in progress in one static map shared by all callers and sends each newly
 * accepted action through ActionSender. When a matching result arrives, it drops the map entry and
 * posts the result to the ResultNotifier handler. Because start and finish are static, getInstance
 * only supplies an object to call them on.
 */
package com.uc.share.action;

import com.uc.share.core.ActionSender;
import com.uc.share.core.ResultNotifier;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ActionManager tracks actions started from ActService and forwards their results.
 */
public class ActionManager {

  /**
   * Created lazily by getInstance, which checks for null both outside and inside the class lock.
   */
  private static ActionManager instance = null;

  private static ConcurrentHashMap<Integer, Action> pendingActions =
      new ConcurrentHashMap<Integer, Action>();

  public static ActionManager getInstance() {
    if (instance == null) {
      synchronized (ActionManager.class) {
        if (instance == null) {
          instance = new ActionManager();
        }
      }
    }
    return instance;
  }

  public static void start(Action action) {
    // Only a valid action whose id is not already pending is stored and sent.
    if (action.isValid() && !pendingActions.containsKey(action.getActionId())) {
      pendingActions.put(action.getActionId(), action);
      ActionSender.init();
      ActionSender.send(action);
    }
  }

  public static void finish(ActionRet.Result result) {
    if (result != null) {
      if (pendingActions.containsKey(result.seqNum)) {
        pendingActions.remove(result.seqNum);
        ResultNotifier.init();
        // init runs before getHandler so the handler exists; the result travels as the message
        // object.
        ResultNotifier.getHandler().obtainMessage(ActionConstants.MSG_NOTIFY_RESULT, result)
            .sendToTarget();
      }
    }
  }

}
