/*
 * Told after each upload with data: the failure reason or the compressed byte count.
 */
package com.uc.base.stat;

public interface UploadObserver {
    void onUploadFailed(String str);

    void onUploadSucceeded(int i);
}
