/*
 * Answers the push channel library's action requests with network calls. invoke chooses by action
 * name. A pull request fetches messages changed since the stored update time, and a registration
 * action uploads the registration id together with the sender id. Results go back through the
 * library's callback as a string or as a failure; any other action name is ignored.
 */
package com.welvitix.android.module.message.channel;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.RequestFactory;
import com.welvitix.android.support.network.NetworkMonitor;

import cn.uc.com.pushchannel.core.contract.ActionHandler;

import java.util.Map;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ChannelActionHandler implements ActionHandler {

  @Override
  public void invoke(String channelName, String actionName, Object obj, ActionCallback callback) {
    EasyFragmentLogger.verbose("channelName = %s,actionName = %s", channelName, actionName);
    if ("action_pull_message_request".equals(actionName)) {
      pullMessages(callback);
    } else if ("action_send_registration".equals(actionName)) {
      uploadRegistrationId(obj, callback);
    }
  }

  /**
   * Returns without touching the callback when obj is not a Map or when either id is empty, so the
   * caller gets neither success nor failure in those cases. A non-String value under either key
   * throws ClassCastException.
   */
  private void uploadRegistrationId(Object obj, ActionCallback callback) {
    if (!(obj instanceof Map)) {
      MessageLogger.verbose("uploadRegisterIdRequest, args is empty!");
      return;
    }
    Map map = (Map) obj;
    String registrationId = (String) map.get("registrationId");
    String registeredTime = (String) map.get("registeredTime");
    String senderId = SenderIdProvider.getSenderId();

    MessageLogger.verbose(
        "registrationId = %s,registeredTime = %s,senderId = %s",
        registrationId, registeredTime, senderId);
    if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(senderId)) {
      MessageLogger.verbose("uploadRegisterIdRequest, token or senderId is empty!");
      return;
    }

    // The response is turned back into JSON text before it reaches the callback. The callback may
    // be null, so each use of it is guarded.
    ApiManager.getApiService()
        .saveMsgUser(RequestFactory.pushRequest(senderId, registrationId))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(
            (BaseResponse<JsonObject> jsonObjectBaseResponse) -> {
              if (callback != null) {
                callback.onSuccess(JsonParser2.getInstance().toJson(jsonObjectBaseResponse));
              }
            },
            throwable -> {
              EasyFragmentLogger.logThrowable(throwable);
              if (callback != null) {
                callback.onFailure(throwable);
              }
            });
  }

  private void pullMessages(ActionCallback callback) {
    // With no network nothing is sent and the callback is never called. The timestamp read here is
    // the one PullProcessRunnable saves after parsing a pull response.
    if (NetworkMonitor.getInstance().hasNetwork()) {
      ApiService2.fetchUpdates(SharedPrefsUtil.getLong("key_push_message_update_time"))
          .subscribe((String pullResult) -> {
                MessageLogger.verbose("pullMessageRequest result = %s", pullResult);
                EasyFragmentLogger.error("pullMessageRequest result = %s", pullResult);
                if (callback != null) {
                  callback.onSuccess(pullResult);
                }
              },
              throwable -> {
                if (callback != null) {
                  callback.onFailure(throwable);
                }
                throwable.printStackTrace();
              });
    }
  }
}
