/*
 * Builds Graph API request URLs, with buildMeUrl as the public entry. buildMeUrl creates a private
 * GET request for the "me" path that carries a field list and an access token. buildUrl picks the
 * host, adds a version prefix and the path, and puts sdk and format into the request's own Bundle.
 * appendParameters then writes each parameter into the query string.
 */
package com.uc.share.platform.facebook.internal;

import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class GraphRequest {
    public static final String TAG = GraphRequest.class.getSimpleName();

    /**
     * Matches paths that already carry a version, such as "v2.7/me" or "/v3.0/me"; these are
     * appended as they are, and no graphVersion is put in front.
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("^/?v\\d+\\.\\d+/(.*)");

    private boolean skipClientToken = false;
    private String graphPath;
    private String httpMethod;
    private Bundle parameters;
    private String graphVersion;

    private String buildUrl(String graphPath) {
        StringBuilder url = new StringBuilder();
        String baseUrlToUse;
        if (this.httpMethod == "POST" && graphPath != null && graphPath.endsWith("/videos")) {
            baseUrlToUse = String.format("https://graph-video.%s", "facebook.com");
        } else {
            baseUrlToUse = String.format("https://graph.%s", "facebook.com");
        }

        url.append(baseUrlToUse);
        url.append("/");
        if (GraphRequest.VERSION_PATTERN.matcher(graphPath).matches()) {
            url.append(graphPath);
        } else {
            url.append(String.format("%s/%s", this.graphVersion, graphPath));
        }
        // These puts go into this.parameters, the constructor's copy, so the caller's Bundle is
        // left unchanged.
        parameters.putString("sdk", "android");
        parameters.putString("format", "json");
        return appendParameters(url.toString());
    }

    /**
     * A null value becomes "". Strings, booleans and numbers use toString, and dates are
     * formatted. Other types throw IllegalArgumentException for GET and are skipped for other
     * methods.
     */
    private String appendParameters(String urlString) {
        boolean shouldAppendParam;
        String stringValue;

        Uri.Builder uriBuilder = Uri.parse(urlString).buildUpon();
        for (String key : this.parameters.keySet()) {
            Object value = this.parameters.get(key);
            if (value == null) {
                value = "";
            }
            if (value instanceof String || value instanceof Boolean || value instanceof Number || value instanceof Date) {
                shouldAppendParam = true;
            } else {
                shouldAppendParam = false;
            }

            if (shouldAppendParam) {
                if (value instanceof String) {
                    stringValue = value.toString();
                } else if (value instanceof Boolean || value instanceof Number) {
                    stringValue = value.toString();
                } else if (value instanceof Date) {
                    // The pattern gives ISO 8601 with a numeric zone offset, in the default time
                    // zone; Locale.US keeps the digits ASCII.
                    SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                    stringValue = iso8601DateFormat.format(value);
                } else {
                    throw new IllegalArgumentException("Unsupported parameter type.");
                }
                // appendQueryParameter percent-encodes the value, so the commas in the fields list
                // reach the URL as %2C.
                uriBuilder.appendQueryParameter(key, stringValue.toString());
            } else if (this.httpMethod == "GET") {
                throw new IllegalArgumentException(
                        String.format(Locale.US,
                                "Unsupported parameter type for GET request: %s", value.getClass().getSimpleName()));
            }
        }
        return uriBuilder.toString();
    }

    /**
     * The query holds fields, access_token, sdk and format, in the Bundle's key order rather than
     * insertion order.
     */
    public static String buildMeUrl(String accessToken) {
        Bundle defaultParam = new Bundle();
        defaultParam.putString("fields", "id,name,first_name,middle_name,last_name,picture");
        defaultParam.putString("access_token", accessToken);
        GraphRequest meRequest = new GraphRequest(null, "me", defaultParam, "GET", null);
        return meRequest.buildUrl(meRequest.graphPath);
    }

    /**
     * graphVersion is cleared and then set to "v2.7", so every instance built here uses that
     * version. The Bundle is copied, so later puts do not reach the caller's Bundle.
     */
    private GraphRequest(String accessToken, String graphPath, Bundle parameters, String httpMethod, String version) {
        this.skipClientToken = false;
        this.accessToken = null;
        this.graphPath = graphPath;
        this.graphVersion = null;
        this.httpMethod = httpMethod;
        this.parameters = new Bundle(parameters);
        if (this.graphVersion == null) {
            this.graphVersion = "v2.7";
        }

    }

    private String accessToken;
}
