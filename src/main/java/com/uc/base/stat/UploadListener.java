/*
 * Receives string notifications from the uploader at upload start and several exits.
 */
package com.uc.base.stat;

public interface UploadListener {
    void onResult(String str);
}
