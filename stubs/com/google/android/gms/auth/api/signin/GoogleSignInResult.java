// Stands for Google Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final int status;

    GoogleSignInResult(GoogleSignInAccount account, int status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return status == Activity.RESULT_OK && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
