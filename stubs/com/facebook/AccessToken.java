// Stands for the Facebook SDK's AccessToken (com.facebook): the token of the signed-in Facebook
// account, kept in the SDK's own preferences so it outlives the app's process, as the SDK keeps it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The token of the last login, or null when nobody has logged in with Facebook here.
     */
    public static AccessToken getCurrentAccessToken() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        return token == null ? null : new AccessToken(token, prefs.getString(KEY_USER_ID, null));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // A null token throws here. The Facebook SDK treats null as clearing the current token,
        // and this stub has no way to clear it.
        prefs().edit().putString(KEY_TOKEN, accessToken.token).putString(KEY_USER_ID, accessToken.userId).apply();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
