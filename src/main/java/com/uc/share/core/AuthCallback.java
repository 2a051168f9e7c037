/*
 * Implementers get one method per outcome, and onError carries an AbstractException from the net
 * package.
 */
package com.uc.share.core;

import android.os.Bundle;

import com.uc.share.net.AbstractException;

/**
 * Outcome of an authorization step: a bundle of tokens, a cancel or an error.
 */
public interface AuthCallback {
    void onCancel();

    void onSuccess(Bundle bundle);

    void onError(AbstractException exception);
}
