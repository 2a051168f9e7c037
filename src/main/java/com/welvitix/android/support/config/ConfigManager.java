/*
 * Holds the server configuration as one JSON object for the whole process. fetchConfig asks the
 * server for the values of the keys in KeyList, keeps the reply in memory and also saves it to
 * shared preferences. getConfig returns the copy in memory, or rebuilds it from the saved string
 * when no fetch has finished yet.
 */
package com.welvitix.android.support.config;

import android.text.TextUtils;

import okhttp3.RequestBody;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ConfigManager {

    /**
     * Written by the fetch callback on the main thread, and by getConfig on whatever thread calls
     * it.
     */
    private JsonObject configData;

    private static ConfigManager instance = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void fetchConfig() {
        RequestBody body = RequestFactory.keysRequest(KeyList.keys);
        // The request runs on the io scheduler and the reply is handled on the main thread, so
        // this method returns at once and configData still holds the old value right after the
        // call.
        ApiManager.getApiService().getConfig(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<BaseResponse<JsonObject>>) responseBody -> {
                    if (responseBody == null) {
                        EasyFragmentLogger.debug("responseBody is null");
                    } else {
                        JsonObject jsonObject = responseBody.data;
                        int code = responseBody.code;
                        EasyFragmentLogger.debug("id = %d, code = %d, data = %s", responseBody.id, code, jsonObject.toString());
                        this.configData = jsonObject;
                        // Only the preferences write leaves the main thread; the copy in memory is
                        // already set, so getConfig sees the new data before the save finishes.
                        ThreadPools.threadPool.execute(() -> {
                            // The key must match the one getConfig reads, or the saved copy is
                            // never found.
                            SharedPrefsUtil.saveString("key_config_data", jsonObject.toString());
                        });
                    }
                }, e -> {
                    // A failed request is only logged, and any earlier or saved config stays in
                    // place.
                    EasyFragmentLogger.logThrowable(e);
                });
    }

    // Falls back to the copy cached in preferences when nothing was fetched yet
    public JsonObject getConfig() {
        if (configData == null) {
            String savedConfig = SharedPrefsUtil.getString("key_config_data");
            // With no saved string the result stays null, so callers must handle a null config.
            if (!TextUtils.isEmpty(savedConfig)) {
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(savedConfig);
                if (jsonElement != null) {
                    configData = jsonElement.getAsJsonObject();
                }
            }
        }
        return configData;
    }
}
