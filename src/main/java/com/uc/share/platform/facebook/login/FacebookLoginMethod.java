/*
 * Runs a Facebook login and reports its outcome to FacebookPlatform. For action type 0, handle
 * first tries to start the Facebook app with a native login intent under request code 10001. If no
 * intent is built or no activity can take it, handle opens a FacebookWebPage whose
 * FacebookLoginCallback returns the page's bundle. Both paths end in handleLoginBundle. That
 * method needs an access token and a user id taken from signed_request, then fetches the profile
 * through FacebookUserInfoRequest. UserInfoResponseListener reports the final result, while
 * failures along the way go to platform.onError or platform.cancel.
 */
package com.uc.share.platform.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.uc.share.action.Action;
import com.uc.share.error.ServerErrorException;
import com.uc.share.platform.FacebookPlatform;
import com.uc.share.platform.PlatformMethodHandler;
import com.uc.share.platform.facebook.FacebookWebPage;
import com.uc.share.platform.facebook.internal.GraphRequest;
import com.uc.share.platform.facebook.internal.NativeProtocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p>Description : facebook登录实现类。</p>
 */
public class FacebookLoginMethod extends PlatformMethodHandler<FacebookPlatform> {

    FacebookPlatform platform;

    public FacebookLoginMethod(FacebookPlatform androidPlatform) {
        super(androidPlatform);
        platform = androidPlatform;
    }

    /**
     * Returns the user_id field from the JSON payload in the second dot-separated part of
     * signed_request. Null or empty input, a part count other than two, bad Base64, bad JSON or a
     * missing key all give an empty string.
     */
    private static String extractUserId(String signedRequest) {
        String result = "";
        if (TextUtils.isEmpty(signedRequest)) {
            return result;
        }
        try {
            // signed_request 的第二段为Base64编码的JSON
            String[] parts = signedRequest.split("\\.");
            // Input such as "sig.payload" splits into two parts and is decoded, while "a.b.c"
            // gives three parts and falls through to the empty result.
            if (parts.length == 2) {
                byte[] payloadBytes = Base64.decode(parts[1], Base64.DEFAULT);
                String payload = new String(payloadBytes, "UTF-8");
                JSONObject payloadJson = new JSONObject(payload);
                return payloadJson.getString("user_id");
            }
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    /**
     * Shared by the native result path and the web page callback. It stops at the first missing
     * value and raises an error for it, so the profile request is sent only when both the token
     * and the user id exist.
     */
    void handleLoginBundle(Bundle value) {
        String token = value.getString("access_token");
        if (TextUtils.isEmpty(token)) {
            platform.onError(new ServerErrorException("Facebook",
                    "授权失败，token参数为空"));
            return;
        }
        String signedRequest = value.getString("signed_request");
        String userId = extractUserId(signedRequest);
        if (TextUtils.isEmpty(userId)) {
            platform.onError(new ServerErrorException("Facebook",
                    "授权失败，userid参数为空"));
            return;
        }
        // The token is also handed to the listener, because the profile response does not carry it
        // and the listener attaches it to the UserInfo.
        String requestUrl = GraphRequest.buildMeUrl(token);
        UserInfoResponseListener listener = new UserInfoResponseListener(this, token);
        FacebookUserInfoRequest request = FacebookUserInfoRequest.create(requestUrl, listener);
        request.sendRequest();
    }

    /**
     * The request argument is not read, and the fixed code 10001 is what onActivityResult matches.
     * A false return, for a null intent or when no activity is found, makes handle fall back to
     * the web page.
     */
    private boolean startLoginActivity(Intent intent, int request) {
        if (intent == null) {
            return false;
        }
        try {
            platform.getPageHelper().startActivityForResult(intent, 10001);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, such as the 10002 used by sharing, are left alone.
        if (10001 == requestCode) {
            // A missing result intent is treated as a user cancel, not as an error.
            if (data == null) {
                // Cancellation code
                platform.cancel();
            } else {
                if (Activity.RESULT_OK == resultCode) {
                    // Success
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        handleLoginBundle(extras);
                    } else {
                        platform.onError(new ServerErrorException("Facebook",
                                "授权失败，activity result 无返回参数"));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A connection failure is reported as an error and then cancel still runs
                    // below, so the platform receives both calls in that case.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        if (extras.getString("error") == null) {
                            extras.getString("error_type");
                        }
                        String errorCode = extras.getString("error_code");
                        if ("CONNECTION_FAILURE".equals(errorCode)) {
                            platform.onError(new ServerErrorException("Facebook",
                                    "授权失败，activity result 没有开启网络"));
                        }
                    }
                    platform.cancel();
                } else if (resultCode != Activity.RESULT_OK) {
                    platform.onError(new ServerErrorException("Facebook",
                            "授权失败，Unexpected resultCode from authorization"));
                }
            }
        }
    }

    @Override
    public final boolean handle(Action action) {
        boolean result = true;
        // Only type 0 is handled here. Any other type returns false so the caller knows the action
        // was not taken.
        switch (action.getType()) {
            case 0:
                // Only the public_profile permission is requested, and each attempt gets a fresh
                // random UUID.
                Set<String> permissions = Collections.unmodifiableSet(
                        new HashSet<>(Arrays.asList("public_profile")));
                Intent intent = NativeProtocol.createLoginIntent(platform.getContext(), FacebookPlatform.getAppKey(),
                        permissions, NativeProtocol.buildInitData(), true, "only_me",
                        UUID.randomUUID().toString());
                // When the native app cannot be started, the login dialog URL is shown in a web
                // page instead.
                boolean startSuc = startLoginActivity(intent, 10001);
                if (!startSuc) {
                    String url = NativeProtocol.buildLoginUrl(FacebookPlatform.getAppKey());
                    FacebookWebPage facebookDialog = new FacebookWebPage();
                    facebookDialog.show(platform.getActivity(), null, url, new FacebookLoginCallback(this));
                }
                break;

            default:
                result = false;
        }
        return result;
    }
}
