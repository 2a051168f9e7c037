/*
 * Collects record strings, turns each into a line prefixed with device parameters from
 * PublicParams, gzips the joined lines and posts them over HTTPS to a collect path on the
 * configured host. upload() resets PublicParams and encodes the batch, then uploadPayload() builds
 * a signed URL from a stored uuid and tries post() up to three times under the instance lock.
 * post() leaves the reason for its most recent failure in lastError, which uploadPayload() hands
 * to observers. A success records the upload time, which isUploadThrottled() compares against a
 * 900-second window.
 */
package com.uc.base.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TinyWaStatUploader {

    /**
     * Used for the uuid and upload-time preference lookups; while it is null the uuid is empty and
     * uploadPayload gives up before posting.
     */
    private Context context;
    private String host = "stats.example";
    private String appName = "";
    /**
     * Volatile so a value set on one thread is seen by others; in this class it is only read
     * through isEnabled, and upload() itself does not consult it.
     */
    private volatile boolean enabled = false;
    private UploadListener listener;
    /**
     * Raw list whose entries are cast to UploadObserver when notified; null entries are skipped.
     */
    private List observers = new ArrayList();
    /**
     * Written by post() and read by uploadPayload() for the failure callback: the status code as
     * text, the whole response body, or the part of an exception's text before the first colon.
     */
    private String lastError;

    /**
     * Returns true only when the server answers 200 and the body contains "retcode=0". Example: a
     * 500 answer sets lastError to "500" and returns false; a 200 answer with body "retcode=1"
     * sets lastError to that body and returns false.
     */
    private boolean post(String url, byte[] data) {
        Object output = null;
        ByteArrayOutputStream buff = null;
        InputStream is = null;
        // Cleared first so a successful call leaves lastError empty instead of carrying an earlier
        // failure.
        this.lastError = "";


        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length comes from the byte array, which is the gzipped payload when called from
            // uploadPayload().
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // The body has to be written before getResponseCode(), because asking for the response
            // code completes the request.
            output = connection.getOutputStream();
            ((OutputStream) output).write(data);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                if (StatDebug.enabled) {
                    Log.e("TinyWaStatUploader", "response == null", new Throwable());
                }
                this.lastError = String.valueOf(responseCode);

                try {
                    ((OutputStream) output).close();
                    is.close();
                    buff.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return false;
            } else {
                is = connection.getInputStream();
                byte[] tmp = new byte[1024];
                // available() only sizes the buffer at the start; the loop reads 1024 bytes at a
                // time until -1, so the whole body is collected whatever that estimate was.
                buff = new ByteArrayOutputStream(is.available());
                while (true) {
                    int read = is.read(tmp);
                    if (read == -1) {
                        break;
                    }
                    buff.write(tmp, 0, read);
                }
                // Decoded with the platform default charset before the marker check.
                String result = new String(buff.toByteArray());
                if (StatDebug.enabled) {
                    Log.i("TinyWaStatUploader", "response:" + result);
                }
                // A 200 status alone is not success; the body must also contain this marker.
                if (!result.contains("retcode=0")) {
                    this.lastError = result;

                    try {
                        ((OutputStream) output).close();
                        is.close();
                        buff.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return false;
                } else {
                    try {
                        ((OutputStream) output).close();
                        is.close();
                        buff.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    return true;
                }
            }
        } catch (Throwable e) {
            // Keeps only the text before the first colon, normally the exception's class name.
            // Example: "java.net.SocketTimeoutException: timeout" leaves
            // "java.net.SocketTimeoutException".
            String[] err = e.toString().split(":");
            if (err != null && err.length > 0) {
                this.lastError = err[0];
            } else {
                this.lastError = e.toString();
            }
            e.printStackTrace();

            try {
                ((OutputStream) output).close();
                is.close();
                buff.close();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            return false;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void addObserver(UploadObserver observer) {
        this.observers.add(observer);
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Runs synchronously on the calling thread and does not check isEnabled or isUploadThrottled
     * itself. Any exception, including one from encoding, is printed and swallowed, and the result
     * of uploadPayload is dropped, so outcomes reach callers only through the listener and
     * observers.
     */
    public void upload(List records) {
        if (this.listener != null) {
            this.listener.onResult("");
        }
        try {
            // Runs before encodePayload so that buildRecord reads PublicParams after this batch's
            // reset.
            PublicParams.reset();
            uploadPayload(encodePayload(records));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Times are in whole seconds. Example: last upload at 1000 and now 1800 gives 800 < 900, so
     * throttled; at 1900 the gap is 900 and it is not. With no stored time the value is -2, far in
     * the past, so not throttled; with a null context the stored time is the current second, the
     * gap is about zero, so throttled.
     */
    public boolean isUploadThrottled() {
        long lastTime = TinyWaUtil.getLastUploadTime(this.context);
        long currentTimeSec = System.currentTimeMillis() / 1000;
        if (currentTimeSec - lastTime < 900) {
            if (StatDebug.enabled) {
                Log.d("TinyWaStatUploader", "not upload: current time " + TinyWaUtil.getCurrentTimeString() + " last upload time " + TinyWaUtil.formatTime(1000 * lastTime));
            }
            return true;
        }
        return false;
    }

    /**
     * A null payload, which gzipCompress gives for empty text, only notifies the listener.
     * Observers hear about the result only when there was a payload and a uuid.
     */
    private boolean uploadPayload(byte[] data) {
        boolean isSuccess = false;
        if (data == null) {
            if (this.listener != null) {
                this.listener.onResult("");
            }
        } else {
            // Serializes uuid lookup and post attempts between threads sharing this uploader,
            // since post() writes lastError.
            synchronized (this) {
                String uuid = TinyWaUtil.getOrCreateUuid(this.context);
                // An empty uuid means there is no context or no preferences; it returns false
                // without notifying observers.
                if (TextUtils.isEmpty(uuid)) {
                    if (StatDebug.enabled) {
                        Log.e("TinyWaStatUploader", "uuid is empty, sp is null");
                    }
                    if (this.listener != null) {
                        this.listener.onResult("");
                    }
                    return false;
                }
                String url = buildUrl(uuid);
                if (StatDebug.enabled) {
                    Log.d("TinyWaStatUploader", "request url:" + url);
                }
                // at most three attempts
                int count = 3;
                // Retries run back to back with no delay and reuse one URL, so the same time and
                // chk value. Example: two failures and then a success give isSuccess true; three
                // failures leave lastError from the third attempt.
                while (count > 0) {
                    count--;
                    if (post(url, data)) {
                        isSuccess = true;
                        break;
                    }
                }
            }
            if (isSuccess) {
                if (this.listener != null) {
                    this.listener.onResult("");
                }
                // Only a success stores the time, so failed uploads do not start the throttle
                // window.
                TinyWaUtil.recordUploadTime(this.context);
            }

            if (this.observers != null && !this.observers.isEmpty()) {
                Iterator iterator = this.observers.iterator();
                while (iterator.hasNext()) {
                    UploadObserver observer = (UploadObserver) iterator.next();
                    if (observer != null) {
                        if (isSuccess) {
                            // Observers get the compressed payload size in bytes, not the number
                            // of records.
                            observer.onUploadSucceeded(data.length);
                        } else {
                            observer.onUploadFailed(this.lastError);
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Each string in records is split, each piece becomes one line from buildRecord ending in a
     * newline, and the whole text is gzipped. An empty list gives empty text, so gzipCompress
     * returns null and uploadPayload treats it as nothing to send.
     */
    private byte[] encodePayload(List records) {
        StringBuilder builder = new StringBuilder();
        // The cast is unchecked; a non-String element throws ClassCastException here, which
        // upload() catches.
        for (String recordLine : (List<String>) records) {
            String[] barSplit = recordLine.split("");
            for (String eachRecord : barSplit) {
                builder.append(buildRecord(eachRecord)).append("\n");
            }
        }
        //压缩成gzip
        return TinyWaUtil.gzipCompress(builder.toString());
    }

    /**
     * Puts twenty PublicParams.buildParam results before the record in fixed order, among them the
     * names utdid, cpu, mac, width, height and imei; the record text comes last.
     */
    private String buildRecord(String record) {
        return PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("utdid") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("cpu") + PublicParams.buildParam("mac") + PublicParams.buildParam("") + PublicParams.buildParam("width") + PublicParams.buildParam("height") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("") + PublicParams.buildParam("imei") + record;
    }

    /**
     * The chk value is the last 8 hex characters of digestHex over appName, uuid and the time
     * concatenated, so the digest must be at least 8 characters long. The time here is in
     * milliseconds, unlike the seconds stored for throttling, and the uuid, app name and zip=gzip
     * follow as query parameters.
     */
    private String buildUrl(String uuid) {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = TinyWaUtil.digestHex(this.appName + uuid + time + "");
        StringBuilder builder = new StringBuilder("https://" + this.host + "/collect?chk=");
        builder.append(sign.substring(sign.length() - 8, sign.length())).append("").append(time).append("&uuid=").append(uuid).append("&app=").append(this.appName).append("&zip=gzip");
        return builder.toString();
    }
}
