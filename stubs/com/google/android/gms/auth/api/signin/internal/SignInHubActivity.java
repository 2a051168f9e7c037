// Stands for Google Play services' sign-in screen (SignInHubActivity). It answers at once with the
// Google account signed in on this device: the account named by the system properties
// google.account.token (its id token), google.account.email and google.account.name, else one
// made for this install and kept. The id token is given only when the intent names the server
// client it is for.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.google.android.gms.device_account", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        Intent request = getIntent();
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, id);
        if (request.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
            result.putExtra(EXTRA_ID_TOKEN, System.getProperty("google.account.token", "google-" + id));
        }
        if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            result.putExtra(EXTRA_EMAIL, System.getProperty("google.account.email", id + "@gmail.example"));
        }
        result.putExtra(EXTRA_DISPLAY_NAME, System.getProperty("google.account.name", "Google User"));
        setResult(RESULT_OK, result);
        finish();
    }
}
