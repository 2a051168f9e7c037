/*
 * Turns the push channel library's log events into stat reports. Each known action name maps to
 * one report under none_dau. The GCM registration and token-upload steps share the
 * msg_gcm_register event and differ by numeric code. GCM message receipt and the pull request,
 * success and failure steps each have their own event. Unknown action names are only logged at
 * debug level.
 */
package com.welvitix.android.module.message.channel;

import cn.uc.com.pushchannel.core.contract.Logger;

import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.stat.MessageStatManager;
import com.welvitix.android.module.message.stat.MessageStatParam;

public class ChannelStatDelegate implements Logger {

  @Override
  public void log(String actionName, Object obj) {
    MessageLogger.debug("ChannelStatDelegate.stat actionName:%s ", actionName);
    if ("gcm_start_register".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 103));
    } else if ("gcm_register_success".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 201));
    } else if ("gcm_register_failed".equals(actionName)) {
      // Only the registration-failure case carries extra data; a non-String obj, including null,
      // is reported with an empty error text.
      String error = obj instanceof String ? String.valueOf(obj) : "";
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 404, error));
    } else if ("gcm_gsf_unavailable".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 401));
    } else if ("gcm_network_unavailable".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 402));
    } else if ("gcm_token_no_change".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 303));
    } else if ("gcm_start_upload_token".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 104));
    } else if ("gcm_token_upload_success".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 202));
    } else if ("gcm_token_upload_failed".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_register", 403));
    } else if ("gcm_on_messge".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_gcm_listen"));
    } else if ("pull_request".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_pull_request"));
    } else if ("pull_response_success".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_pull_response"));
    } else if ("pull_response_failed".equals(actionName)) {
      MessageStatManager.getInstance()
          .report(MessageStatParam.build("none_dau", "msg_pull_fail"));
    }
  }
}
