/*
 * Turns the JSON body of the profile request into a UserInfo tagged with the platform type
 * Facebook. It reads the id and name, plus the avatar URL when picture.data exists. Instances are
 * made only through create, which FacebookLoginMethod calls with the URL built from the token.
 */
package com.uc.share.platform.facebook.login;

import android.support.annotation.NonNull;

import com.uc.share.bean.UserInfo;
import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import org.json.JSONObject;

public final class FacebookUserInfoRequest extends ShareRequest {

    /**
     * The method argument is not read, so 1 is always passed to ShareRequest.
     */
    private FacebookUserInfoRequest(int method, String url,
                                    ResponseListener<UserInfo> pListener) {
        super(1, url, pListener);
    }

    public static FacebookUserInfoRequest create(String requestUrl, ResponseListener<UserInfo> listener) {
        return new FacebookUserInfoRequest(1, requestUrl, listener);
    }

    @Override
    protected final Object parseResponse(ShareResponse response, @NonNull final String pContent) throws Exception {
        JSONObject obj = new JSONObject(pContent);
        UserInfo userInfo = new UserInfo();
        // optString returns an empty string for a missing key, so id and name are never null here.
        userInfo.setUserId(obj.optString("id"));
        userInfo.setName(obj.optString("name"));
        // optJSONObject yields null when picture or data is missing, so the avatar is simply left unset.
        JSONObject pictureObj = obj.optJSONObject("picture");
        if (pictureObj != null) {
            JSONObject dataObj = pictureObj.optJSONObject("data");
            if (dataObj != null) {
                userInfo.setAvatarUrl(dataObj.optString("url"));
            }
        }
        userInfo.setPlatformType("Facebook");
        return userInfo;
    }
}
