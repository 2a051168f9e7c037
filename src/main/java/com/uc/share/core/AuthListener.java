/*
 * Narrower than AuthCallback: only the success path, with tokens in a Bundle.
 */
package com.uc.share.core;

import android.os.Bundle;

/**
 * Receives the tokens of a finished login.
 */
public interface AuthListener {
    void onSuccess(Bundle bundle);
}
