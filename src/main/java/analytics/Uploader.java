package analytics;

import com.google.gson.JsonArray;

/**
 * Sends encrypted rows and reports the outcome through the callback.
 */
public interface Uploader {
    void upload(JsonArray events, UploadCallback callback);
}
