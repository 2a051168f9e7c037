package analytics;

import android.support.annotation.Nullable;

/**
 * Result of an upload. Success triggers deletion of the uploaded rows.
 */
public interface UploadCallback {
    void onSuccess();
    void onError(@Nullable Throwable t);
}
