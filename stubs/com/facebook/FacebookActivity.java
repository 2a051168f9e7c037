// Stands for the Facebook SDK's login screen (com.facebook.FacebookActivity). It answers at once
// with the Facebook account signed in on this device: the account named by the system properties
// facebook.account.token and facebook.account.id, else one made for this install and kept.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.facebook.device_account", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        Intent result = new Intent();
        // The permissions asked for are never read, and no login screen is shown. The SDK's
        // activity shows the login and grants only what the user allows.
        result.putExtra(EXTRA_TOKEN, System.getProperty("facebook.account.token", "fb-" + id));
        result.putExtra(EXTRA_USER_ID, System.getProperty("facebook.account.id", id));
        setResult(RESULT_OK, result);
        finish();
    }
}
