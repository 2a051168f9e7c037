/*
 * Shares a ShareParams to Twitter over signed HTTP requests. handle either shares at once with the
 * stored token or logs in first, and TwitterTokenListener resumes through startShare once tokens
 * arrive. shareWithImage uploads an image first when one exists, and TwitterUploadListener then
 * calls postStatus with the returned media id; otherwise postStatus runs directly.
 * TwitterPostListener reports the final outcome, and both listeners re-enter handle after a 401.
 */
package com.uc.share.platform.twitter.share;

import android.content.Intent;
import android.text.TextUtils;

import com.uc.share.action.Action;
import com.uc.share.action.ShareAction;
import com.uc.share.bean.ShareParams;
import com.uc.share.request.BodyStringRequest;
import com.uc.share.request.MultipartStringRequest;
import com.uc.share.util.ShareUtils;
import com.uc.share.platform.PlatformMethodHandler;
import com.uc.share.platform.TwitterPlatform;
import com.uc.share.platform.twitter.oauth.OAuthSigner;

import java.io.File;
import java.util.TreeMap;

public class TwitterShareMethod extends PlatformMethodHandler<TwitterPlatform> {
    public TwitterShareMethod(TwitterPlatform twitterPlatform) {
        super(twitterPlatform);
    }

    @Override
    public final boolean handle(Action action) {
        // Returns true for a type 1 ShareAction even when it carries no ShareParams; any other
        // action type or class returns false.
        boolean handled = false;
        switch(action.getType()) {
            case 1:
                if (action instanceof ShareAction) {
                    ShareAction shareAction = (ShareAction)action;
                    if (shareAction != null) {
                        ShareParams shareParams = shareAction.getShareParams();
                        if (shareParams != null) {
                            if (TwitterPlatform.hasToken()) {
                                this.shareWithImage(shareParams, TwitterPlatform.getAccessToken(), TwitterPlatform.getAccessTokenSecret());
                            } else {
                                // Without a token the share is deferred: the listener keeps the
                                // params and continues after login succeeds.
                                platform.login(new TwitterTokenListener(this, shareParams));
                            }
                        }
                    }

                    handled = true;
                }
                break;
        }

        return handled;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void shareWithImage(ShareParams params, String token, String tokenSecret) {
        File imgFile = null;
        if (1 == params.getShareType()) {
            // new File throws NullPointerException for a null path; the catch leaves imgFile null,
            // so a type 1 share with no path falls back to a text-only post.
            try {
                imgFile = new File(params.getImagePath());
            } catch (Exception e) {
            }

            if (imgFile != null && imgFile.exists()) {
                // The upload is signed with a null parameter map; the image travels as the
                // multipart "media" part.
                TreeMap<String, String> headers = OAuthSigner.signRequest(TwitterPlatform.getAppKey(),
                        TwitterPlatform.getAppSecret(),
                        token,
                        tokenSecret,
                        TwitterPlatform.getCallbackUrl(),
                        "https://upload.twitter.com/1.1/media/upload.json",
                        null);
                MultipartStringRequest request = new MultipartStringRequest("https://upload.twitter.com/1.1/media/upload.json",
                        new TwitterUploadListener(this, token, tokenSecret, params));
                request.addHeaders(headers);
                request.addFilePart("media", imgFile.getName(), imgFile, "application/octet-stream");
                request.sendRequest();
            } else {
                // Example: share type 1 whose image file does not exist posts params.getText()
                // alone, with no media_ids.
                postStatus(token, tokenSecret, params.getText(), null);
            }
        } else {
            postStatus(token, tokenSecret, params.getText(), null);
        }

    }

    /**
     * Static entry that lets TwitterTokenListener reach the private shareWithImage, which it
     * cannot call directly.
     */
    static void startShare(TwitterShareMethod method, ShareParams params, String token, String tokenSecret) {
        method.shareWithImage(params, token, tokenSecret);
    }

    final void postStatus(String token, String tokenSecret, String text, String mediaId) {
        // The status text gets the current time appended
        String status = text + " " + System.currentTimeMillis();
        // Does nothing, and sends no callback, when either token part is empty.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
            String consumerKey = TwitterPlatform.getAppKey();
            String consumerSecret = TwitterPlatform.getAppSecret();
            String callbackUrl = TwitterPlatform.getCallbackUrl();
            // The TreeMap holds the same status and media_ids values that are appended to the
            // query string below, and is passed to the signer.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("status", status);
            if (!TextUtils.isEmpty(mediaId)) {
                params.put("media_ids", mediaId);
            }

            TreeMap<String, String> headers = OAuthSigner.signRequest(consumerKey, consumerSecret, token, tokenSecret, callbackUrl,
                    "https://api.twitter.com/1.1/statuses/update.json", params);
            String url;
            if (!TextUtils.isEmpty("https://api.twitter.com/1.1/statuses/update.json") && !TextUtils.isEmpty(status)) {
                StringBuilder builder = new StringBuilder();
                builder.append("https://api.twitter.com/1.1/statuses/update.json");
                builder.append("?");
                // Example: text "hi" and mediaId "42" give update.json?status= followed by the
                // encoded "hi <millis>", then &media_ids=42.
                builder.append("status").append("=").append(ShareUtils.urlEncode(status));
                if (!TextUtils.isEmpty(mediaId)) {
                    builder.append("&").append("media_ids").append("=").append(ShareUtils.urlEncode(mediaId));
                }

                url = builder.toString();
            } else {
                url = null;
            }

            BodyStringRequest request = new BodyStringRequest(url, new TwitterPostListener(this));
            request.addHeaders(headers);
            request.sendRequest();
        }
    }
}
