// Stands for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin):
// the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The display name up to its last space.
     */
    public String getGivenName() {
        if (displayName == null) {
            return null;
        }
        // Split from the display name here, unlike Play services, which reads the profile.
        int space = displayName.lastIndexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /**
     * The display name after its last space, or null when it is one word.
     */
    public String getFamilyName() {
        if (displayName == null) {
            return null;
        }
        int space = displayName.lastIndexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }

    public Uri getPhotoUrl() {
        // Always null here; Play services gives the profile photo's URL.
        return null;
    }
}
