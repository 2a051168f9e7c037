/*
 * Contract for running a named action for a channel and reporting success or failure through
 * ActionCallback.
 */
package cn.uc.com.pushchannel.core.contract;

public interface ActionHandler {

    /**
     * invoke the specified action.
     */
    void invoke(String channel, String action, Object data, ActionCallback callback);

    interface ActionCallback {
        void onSuccess(Object data);

        void onFailure(Object data);
    }

}
