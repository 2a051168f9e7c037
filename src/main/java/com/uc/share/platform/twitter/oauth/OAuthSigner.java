/*
 * Offers two static helpers for the Twitter integration. signRequest wraps OAuthSigner2 to produce
 * an HMAC-SHA1 Authorization header for a URL and its parameters. checkTwitterSignature tests
 * whether the installed Twitter app package carries an expected signing certificate. The two share
 * no state.
 */
package com.uc.share.platform.twitter.oauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.TreeMap;

/**
 * OAuth签名及Twitter客户端签名校验
 */
public final class OAuthSigner {

    public static TreeMap<String, String> signRequest(String key, String secret, String token,
                                                      String tokenSecret, String callbackUrl, String url, TreeMap<String, String> params) {
        // A null token leaves oauth_token out of the header, and a null callbackUrl leaves out
        // oauth_callback.
        OAuthSigner2 signer = new OAuthSigner2(key, secret, token, tokenSecret, callbackUrl);
        TreeMap<String, String> headers = null;
        try {
            headers = signer.buildAuthHeaders(url, params, "HMAC-SHA1");
        } catch (Throwable t) {

        }

        // headers stays null when signing throws, so callers get null rather than the exception.
        return headers;
    }


    /**
     * 校验Twitter签名
     *
     * @return true合法，false非法
     */
    public static boolean checkTwitterSignature(Context context) {
        // A missing context and an app that is not installed both count as not valid.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo("com.twitter.android",
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Signature[] signatures = packageInfo.signatures;
        // Each certificate of the package is compared in its hex character form; a single mismatch
        // is enough to return false.
        for (Signature sig : signatures) {
            String sigStr = sig.toCharsString();
            if (!"3082025d308201c6a00302010202044bd76cce300d06092a864886f70d01010505003073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e6420526563686973301e170d3130303432373233303133345a170d3438303832353233303133345a3073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e642052656368697330819f300d06092a864886f70d010101050003818d003081890281810086233c2e51c62232d49cc932e470713d63a6a1106b38f9e442e01bc79ca4f95c72b2cb3f1369ef7dea6036bff7c4b2828cb3787e7657ad83986751ced5b131fcc6f413efb7334e32ed9787f9e9a249ae108fa66009ac7a7932c25d37e1e07d4f9f66aa494c270dbac87d261c9668d321c2fba4ef2800e46671a597ff2eac5d7f0203010001300d06092a864886f70d0101050500038181003e1f01cb6ea8be8d2cecef5cd2a64c97ba8728aa5f08f8275d00508d64d139b6a72c5716b40a040df0eeeda04de9361107e123ee8d3dc05e70c8a355f46dbadf1235443b0b214c57211afd4edd147451c443d49498d2a7ff27e45a99c39b9e47429a1dae843ba233bf8ca81296dbe1dc5c5434514d995b0279246809392a219b"
                    .equals(sigStr)) {
                return false;
            }
        }
        return true;
    }

}
