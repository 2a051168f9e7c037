/*
 * Intent action names, extra keys and ids shared by ActService and ActionManager. ACTION_SHARE is
 * an action id and MSG_NOTIFY_RESULT is a Handler message code, so their equal values are compared
 * in separate places.
 */
package com.uc.share.action;

/**
 * Constants for action
 */
final class ActionConstants {

  static final String ACT_START = "action_start";
  static final String ACT_RESULT = "action_result";

  static final String KEY_ACTION = "actionId";
  static final String KEY_PLATFORM_NAME = "platformName";
  static final String KEY_SEQUENCE_NUMBER = "seqNum";
  static final String KEY_SHARE_PARAM = "shareParam";
  static final String KEY_ACTION_RESULT = "key_action_result";

  static final int ACTION_SHARE = 1;
  static final int MSG_NOTIFY_RESULT = 1;
}
