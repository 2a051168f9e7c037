/*
 * Sends a whole batch of rows to the log/upload path in one POST. It reports through the callback
 * once per call: onError at once when no LoggerApi was given, otherwise success or the
 * subscription's error.
 */
package analytics;

import com.google.gson.JsonArray;
import com.welvitix.android.support.api.LoggerApi;
import com.welvitix.android.support.api.MediaTypes;

import okhttp3.RequestBody;

/**
 * Posts the encrypted rows as one JSON array to the backend's log endpoint through LoggerApi.
 * Any answer with a success status counts as delivered.
 */
public class LogUploader implements Uploader {

    static final String PATH = "log/upload";

    private final LoggerApi api;

    public LogUploader(LoggerApi api) {
        this.api = api;
    }

    @Override
    public void upload(JsonArray events, final UploadCallback callback) {
        if (api == null) {
            callback.onError(new IllegalStateException("no logger service"));
            return;
        }
        api.postRaw(PATH, RequestBody.create(MediaTypes.JSON, events.toString()))
                .subscribe(body -> {
                    // The response body is never read, only closed, before success is reported.
                    body.close();
                    callback.onSuccess();
                }, callback::onError);
    }
}
