/*
 * Runs every lookup on one background thread: it fetches the info page with OkHttp, takes the
 * first stream url from it and caches it by id. enqueue only fills the cache. requestUrl reads the
 * cache or fetches, then posts the outcome to the main thread. Because the executor has one
 * thread, a requestUrl made after an enqueue of the same id runs after that fetch and finds its
 * result cached.
 */
package com.welvitix.android.common.youtube;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Resolves a third-party video id to a url the player can stream, from the video's info page.
 * Results are kept for the life of the process, so an id queued ahead of time plays at once.
 */
public class YoutubeUrlParser {

    private static final String INFO_URL = "https://www.youtube.com/get_video_info?video_id=";

    private static YoutubeUrlParser instance;

    private final Map<String, String> urls = new ConcurrentHashMap<>();
    /**
     * One thread keeps lookups in submission order and is the only writer of urls.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A fetch fails after 5 seconds without a connection or 5 seconds without data.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized YoutubeUrlParser getInstance() {
        if (instance == null) {
            instance = new YoutubeUrlParser();
        }
        return instance;
    }

    /**
     * Resolves the id in the background so that a later request finds it ready.
     */
    public void enqueue(String videoId) {
        // Only a cached id is skipped, so an id queued but not yet resolved is queued again and
        // fetched twice.
        if (TextUtils.isEmpty(videoId) || urls.containsKey(videoId)) {
            return;
        }
        executor.execute(() -> resolve(videoId));
    }

    /**
     * The callback runs on the main thread: onUrlReady with the url, or onDone when none was
     * found.
     */
    public void requestUrl(String videoId, TimedCallback callback) {
        executor.execute(() -> {
            String url = urls.containsKey(videoId) ? urls.get(videoId) : resolve(videoId);
            mainHandler.post(() -> {
                if (TextUtils.isEmpty(url)) {
                    callback.onDone(callback.elapsed());
                } else {
                    callback.onUrlReady(url, callback.elapsed());
                }
            });
        });
    }

    private String resolve(String videoId) {
        String url = null;
        try {
            Request request = new Request.Builder().url(INFO_URL + Uri.encode(videoId)).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    url = parseStreamUrl(body.string());
                }
            }
        } catch (IOException | RuntimeException e) {
            url = null;
        }
        // Failures are not cached, so a later request for the id tries the network again;
        // ConcurrentHashMap would also refuse a null value.
        if (!TextUtils.isEmpty(url)) {
            urls.put(videoId, url);
        }
        return url;
    }

    /**
     * The info page is form-encoded; its stream map lists one form-encoded entry per format, comma
     * separated, and the first entry with a url is taken.
     */
    static String parseStreamUrl(String info) {
        // Prefixing '?' lets Uri read the page as a query string and decode its values. The stream
        // map is then split into entries, and each entry is decoded again the same way. For
        // example, itag=5,url=A&itag=6 yields A from the second entry.
        String streamMap = Uri.parse("?" + info).getQueryParameter("url_encoded_fmt_stream_map");
        if (TextUtils.isEmpty(streamMap)) {
            return null;
        }
        for (String entry : streamMap.split(",")) {
            String url = Uri.parse("?" + entry).getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }
}
