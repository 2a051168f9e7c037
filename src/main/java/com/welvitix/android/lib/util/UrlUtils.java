/*
 * Parses query strings into maps and appends map entries to URLs, form-encoding and decoding every
 * key and value as UTF-8.
 */
package com.welvitix.android.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes URL query strings (UTF-8, form encoding).
 */
public class UrlUtils {

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}; a pair without '=' gives an empty value. Null or empty
     * text gives an empty map.
     */
    public static Map<String, Object> parseQuery(String query) {
        Map<String, Object> result = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        // split drops trailing empty pieces, and the check below skips empty pieces between
        // repeated '&' separators, so "a=1&&b=2&" gives two pairs.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the pair, so "a=b=c" gives key "a" and value "b=c".
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated key keeps the last value, so "a=1&a=2" gives {a=2}; form decoding also
            // turns '+' into a space.
            result.put(decode(key), decode(value));
        }
        return result;
    }

    /**
     * The base with the parameters as its query.
     */
    public static String buildUrl(String base, Map<String, String> params) {
        return addParams(base, params);
    }

    /**
     * Appends the parameters to the URL's query, after '?' or '&' as the URL needs.
     */
    public static String addParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder result = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // Pairs are appended in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result.append(separator).append(encode(entry.getKey())).append('=');
            // A null value still writes its key, as "key=".
            if (entry.getValue() != null) {
                result.append(encode(entry.getValue()));
            }
            separator = '&';
        }
        return result.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
