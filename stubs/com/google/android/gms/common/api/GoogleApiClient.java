// Stands for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the client
// the sign-in intent is made from. Auto-managed clients are connected while their activity uses them.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private FragmentActivity managingActivity;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis, FragmentActivity managingActivity) {
        this.context = context;
        this.apis = apis;
        this.managingActivity = managingActivity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The options the client was built with for an API, or null when it was built without it.
     */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (managingActivity == activity) {
            managingActivity = null;
        }
    }

    public void disconnect() {
        managingActivity = null;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The listener is dropped and never called, unlike Play services, which reports failed
            // connections to it.
            managingActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, managingActivity);
        }
    }
}
