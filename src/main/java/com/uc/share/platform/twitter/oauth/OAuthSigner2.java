/*
 * Builds an OAuth 1.0 Authorization header for one request. buildAuthHeaders gathers the oauth_*
 * values and merges them with the caller's parameters in key order. It forms the base string as
 * POST&url&params and signs it with HMAC-SHA1, keyed by the consumer secret and token secret. It
 * then writes every oauth_* value plus the signature into a single header. Each instance holds
 * fixed credentials, while the timestamp and nonce are taken fresh on every call.
 */
package com.uc.share.platform.twitter.oauth;

import android.text.TextUtils;
import android.util.Base64;

import com.uc.share.util.ShareUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OAuthSigner2 {

    private String consumerKey;
    private String consumerSecret;
    /**
     * Null when the three-argument constructor is used, as in the request-token step, so
     * oauth_token is omitted; AuthPageCallback sets it to the request token when exchanging the
     * verifier.
     */
    private String token;
    private String tokenSecret;
    private String callbackUrl;

    public OAuthSigner2(String consumerKey, String consumerSecret, String callbackUrl) {
        this(consumerKey, consumerSecret, null, null, callbackUrl);
    }

    public OAuthSigner2(String consumerKey, String consumerSecret, String token,
                        String tokenSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.callbackUrl = callbackUrl;
    }

    /**
     * Turns sorted parameters into the encoded parameter part of the base string. Each key and
     * value is percent-encoded twice, once as a parameter and once as part of the base string, and
     * '=' and '&' are written pre-encoded as %3D and %26. For example, {a=1, b=2} gives
     * a%3D1%26b%3D2.
     */
    private static String normalizeParams(TreeMap<String, String> paramsMap) {
        StringBuilder sb = new StringBuilder();
        int size = paramsMap.size();
        int curIndex = 0;
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            sb.append(ShareUtils.percentEncode(ShareUtils.percentEncode(entry.getKey())))
                    .append("%3D")
                    .append(ShareUtils.percentEncode(ShareUtils.percentEncode(entry.getValue())));
            curIndex++;
            // The separator goes only between entries, never after the last one.
            if (curIndex < size) {
                sb.append("%26");
            }
        }
        return sb.toString();
    }

    /**
     * 针对URL && Params 使用Oauth1.0基本规则构造一组签名
     *
     * @param url          要签名的URL
     * @param params       要签名的Params
     * @param signedMethod 签名算法，仅HMAC-SHA1会生成签名
     * @return 返回一组含Authorization的Headers
     */
    public final TreeMap<String, String> buildAuthHeaders(String url,
                                                          TreeMap<String, String> params, String signedMethod) throws Throwable {
        TreeMap<String, String> ret = new TreeMap<String, String>();
        // Milliseconds serve as the nonce and whole seconds as oauth_timestamp.
        long currentTimestamp = System.currentTimeMillis();
        String timestamp = String.valueOf(currentTimestamp);
        String timestampSecond = String.valueOf(currentTimestamp / 1000L);

        TreeMap<String, String> oauthParams = new TreeMap<String, String>();
        if (callbackUrl != null) {
            oauthParams.put("oauth_callback", callbackUrl);
        }
        oauthParams.put("oauth_consumer_key", consumerKey);
        oauthParams.put("oauth_nonce", timestamp);
        oauthParams.put("oauth_signature_method", signedMethod);
        oauthParams.put("oauth_timestamp", timestampSecond);

        if (token != null) {
            oauthParams.put("oauth_token", token);
        }
        oauthParams.put("oauth_version", "1.0");

        //step1,收集Authorization Header参数，合并所有参数为一个参数数组TreeMap<String,String>,按照Key排序(通过TreeMap)
        String signSource = "";
        // With no URL, only the oauth_* values are signed, with no method or URL prefix.
        if (TextUtils.isEmpty(url)) {
            TreeMap<String, String> allParams = new TreeMap<String, String>();
            allParams.putAll(oauthParams);
            signSource = normalizeParams(allParams);
        } else {
            TreeMap<String, String> allParams = new TreeMap<String, String>();
            allParams.putAll(oauthParams);
            if (params != null) {
                // Caller params are merged after the oauth_* values, so a caller key with the same
                // name replaces it in the signed string but not in the header.
                allParams.putAll(params);
            }

            String signUrl = ShareUtils.percentEncode(url);
            String signParams = normalizeParams(allParams);
            if ( ! TextUtils.isEmpty("POST")) {

                //step 3,格式：Verb & Url & Param，根据HTTP Method 和 URL和Paramstring 规范构造签名字符串
                StringBuilder builder = new StringBuilder();
                // The base string is POST&<encoded url>&<encoded params>, so the signature only
                // verifies for a POST request to that URL without its query.
                builder.append("POST".toUpperCase(Locale.ENGLISH)).append("&");
                builder.append(signUrl).append("&");
                builder.append(signParams);
                signSource = builder.toString();
            } else {
                //step 3，连接signature base url和param 构造整个字符串
                StringBuilder builder = new StringBuilder();
                builder.append(signUrl).append("&");
                builder.append(signParams);
                signSource = builder.toString();
            }
        }

        //Step4 ,设置签名

        TreeMap<String, String> signedParams = new TreeMap<String, String>();
        String signature = null;
        if ("HMAC-SHA1" == signedMethod) {
            StringBuilder sb = new StringBuilder();
            // The key is the encoded consumer secret, '&', then the encoded token secret.
            sb.append(ShareUtils.percentEncode(consumerSecret)).append("&")
                    .append(ShareUtils.percentEncode(tokenSecret));
            byte[] key = sb.toString().getBytes("utf-8");
            byte[] dataSrc = signSource.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] digestBytes = mac.doFinal(dataSrc);

            // Base64.DEFAULT ends the output with a line break; trim removes it so it does not end
            // up inside the header value.
            signature = new String(Base64.encode(digestBytes, Base64.DEFAULT), "UTF-8").trim();
        }

        // The signature is added after signing, so it is not part of its own base string but still
        // appears in the header.
        oauthParams.put("oauth_signature", signature);

        //构造Authorization Header
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("OAuth");
        int paramSize = oauthParams.size();
        int i = 0;
        // Produces OAuth k1="v1", k2="v2" with keys in sorted order, each value percent-encoded
        // once.
        for (Map.Entry<String, String> entry : oauthParams.entrySet()) {

            String key = entry.getKey();
            String value = ShareUtils.percentEncode(entry.getValue());
            paramsBuilder.append(' ').append(key).append("=").append("\"").append(value).append("\"");
            i++;
            if (i < paramSize)
                paramsBuilder.append(',');
        }

        ret.put("Authorization", paramsBuilder.toString());
        return ret;
    }
}
