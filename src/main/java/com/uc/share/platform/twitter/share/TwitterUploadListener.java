/*
 * Handles the reply to an image upload: it reads the media id from the JSON body and passes it to
 * postStatus, so the status is posted only after the image is stored.
 */
package com.uc.share.platform.twitter.share;

import android.text.TextUtils;

import com.uc.share.bean.ShareParams;
import com.uc.share.error.CustomCodeException;
import com.uc.share.request.RequestException;
import com.uc.share.net.ShareRequest;
import com.uc.share.platform.TwitterPlatform;

import org.json.JSONException;
import org.json.JSONObject;

final class TwitterUploadListener implements ShareRequest.ResponseListener {
    final ShareParams params;
    final String token;
    final String tokenSecret;
    final TwitterShareMethod method;

    TwitterUploadListener(TwitterShareMethod method, String token, String tokenSecret, ShareParams params) {
        this.method = method;
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.params = params;
    }

    @Override
    public final void onResponseSuccess(Object response, Object tag, boolean cached) {
        String body = (String)response;
        String mediaId = null;

        try {
            // optString yields an empty string when the key is absent; a body that is not valid
            // JSON leaves mediaId null, and both cases end in error 21005.
            mediaId = (new JSONObject(body)).optString("media_id_string");
        } catch (JSONException e) {
        }

        if (TextUtils.isEmpty(mediaId)) {
            method.platform.onError(new CustomCodeException("Twitter", 21005, "Twitter update image返回参数错误"));
        } else {
            // The token pair captured at upload time is reused for the status post.
            method.postStatus(token, tokenSecret, params.getText(), mediaId);
        }
    }

    @Override
    public final void onResponseFailure(Exception error, Object tag) {
        // Only a 401 RequestException triggers the retry; every other failure, including a null
        // error, reports 21005 with no platform code.
        if (error != null && error instanceof RequestException && ((RequestException)error).getCode() == 401) {
            // Token rejected: clear it and run the action again
            TwitterPlatform.clearTokens();
            method.handle(method.platform.getAction());
        } else {
            method.platform.onError(new CustomCodeException("Twitter", 21005, "Twitter upload image failed"));
        }
    }
}
