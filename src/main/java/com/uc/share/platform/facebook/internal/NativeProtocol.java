package com.uc.share.platform.facebook.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.share.error.CustomCodeException;
import com.uc.share.error.ParseErrorException;
import com.uc.share.util.ShareUtils;
import com.uc.share.net.AbstractException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeProtocol {
    /**
     * The list order is the preference order for createLoginIntent: KatanaTarget, then
     * WakizashiTarget, then LiteTarget.
     */
    public static List<AppTarget> TARGETS;
    public static KatanaTarget DEFAULT_TARGET;
    private static final List<Integer> SUPPORTED_VERSIONS = Arrays.asList(20160327, 20141218, 20141107, 20141028, 20141001, 20140701, 20140324, 20140204, 20131107, 20130618, 20130502, 20121101);

    public static Intent getResolvableIntent(Context context, Intent intent) {
        // A null context gives null; otherwise the Intent is checked through
        // resolveIntentForTarget.
        return context == null ? null : resolveIntentForTarget(context, intent, DEFAULT_TARGET);
    }

    /**
     * Returns the same Intent object unchanged, or null when the Intent is null, no activity
     * resolves, or the resolving package fails isSignedByFacebook.
     */
    private static Intent resolveIntentForTarget(Context context, Intent intent, AppTarget target) {
        if (intent == null) {
            return null;
        } else {
            ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                return null;
            } else {
                if (!AppTarget.isSignedByFacebook(context, ri.activityInfo.packageName)) {
                    return null;
                }
                return intent;
            }
        }
    }

    /**
     * The first target whose Intent resolves and passes the signature check wins; null means none
     * did. The scope is joined with commas, so ["public_profile","email"] becomes
     * "public_profile,email".
     */
    public static Intent createLoginIntent(Context context, String clientId, Collection<String> scope, String e2e, boolean useSso, String defaultAudience, String authId) {
        Iterator<AppTarget> iterator = TARGETS.iterator();

        while (iterator.hasNext()) {
            AppTarget appTarget;
            String targetActivityName = (appTarget = iterator.next()).getActivityName();
            Intent i = (new Intent())
                    .setClassName(appTarget.getPackageName(), targetActivityName)
                    .putExtra("client_id", clientId);
            i.putExtra("facebook_sdk_version", "4.26.0");
            i.putExtra("scope", TextUtils.join(",", scope));
            i.putExtra("e2e", e2e);
            i.putExtra("state", authId);
            i.putExtra("response_type", "token,signed_request");
            i.putExtra("return_scopes", "true");
            i.putExtra("default_audience", defaultAudience);
            i.putExtra("legacy_override", "v2.10");
            i.putExtra("auth_type", "rerequest");
            Intent result;
            if ((result = resolveIntentForTarget(context, i, appTarget)) != null) {
                return result;
            }
        }

        return null;
    }

    private static Uri buildDialogUri(String authority, String baseUri, Bundle parameters) {
        Uri.Builder builder = (new Uri.Builder()).scheme("https");
        builder.authority(authority);
        builder.path(baseUri);
        Iterator iterator = parameters.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object val = parameters.get(key);
            if (val instanceof String) {
                builder.appendQueryParameter(key, (String) val);
            }
        }

        return builder.build();
    }

    public static Bundle getErrorBundle(Intent intent) {
        Bundle oriBundle = null;
        Bundle bridgeBundle;
        // With a supported version and bridge args, an error exists only if the bridge args hold
        // "error", and that nested Bundle is returned. Otherwise the ERROR_TYPE extra decides, and
        // all of the Intent's extras are returned. No error gives null.
        if ((bridgeBundle = getBridgeArgs(intent)) != null ? !bridgeBundle.containsKey("error") : !intent.hasExtra("com.facebook.platform.status.ERROR_TYPE")) {
            return null;
        } else {
            if ((bridgeBundle = getBridgeArgs(intent)) != null) {
                oriBundle = bridgeBundle.getBundle("error");
            } else {
                oriBundle = intent.getExtras();
            }
            return oriBundle;
        }
    }

    /**
     * Type and description are read from the short keys first and then from the long platform
     * keys. Type "UserCanceled", in any case, gives ParseErrorException. Anything else, including
     * a null type, gives code 22006, and the description is also stored as the platform error
     * message.
     */
    public static AbstractException createExceptionFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        } else {
            String type = bundle.getString("error_type");
            if (type == null) {
                type = bundle.getString("com.facebook.platform.status.ERROR_TYPE");
            }

            String description = bundle.getString("error_description");
            if (description == null) {
                description = bundle.getString("com.facebook.platform.status.ERROR_DESCRIPTION");
            }
            if (type != null && type.equalsIgnoreCase("UserCanceled")) {
                return new ParseErrorException("Facebook", description);
            }
            CustomCodeException exe = new CustomCodeException("Facebook", 22006, description);
            exe.getPlatformErrorInfo().setPlatformErrorMsg(description);
            return exe;
        }
    }

    /**
     * Gives a JSON object with the current time in milliseconds under "init", e.g.
     * {"init":1234567890123}.
     */
    public static String buildInitData() {
        JSONObject e2e = new JSONObject();

        try {
            e2e.put("init", System.currentTimeMillis());
        } catch (JSONException e) {
            ;
        }

        return e2e.toString();
    }

    public static String buildLoginUrl(String appId) {
        Bundle b = new Bundle();
        b.putString("scope", TextUtils.join(",", Collections.unmodifiableSet(new HashSet<>(Arrays.asList("public_profile")))));
        b.putString("default_audience", "only_me");
        String authId = UUID.randomUUID().toString();
        b.putString("state", authId);
        b.putString("redirect_uri", "fbconnect://success");
        b.putString("client_id", appId);
        b.putString("e2e", buildInitData());
        b.putString("response_type", "token,signed_request");
        b.putString("return_scopes", "true");
        b.putString("auth_type", "rerequest");
        b.putString("redirect_uri", "fbconnect://success");
        b.putString("display", "touch");
        b.putString("sdk", String.format(Locale.ROOT, "%s-%s", "android", "4.15.0"));
        return buildDialogUri(String.format("m.%s", "facebook.com"), "v2.7/dialog/oauth", b).toString();
    }

    /**
     * The value must be in the list and also at least 20140701, so only the first six entries
     * qualify: 20141218 gives true, 20140324 gives false although it is listed, and 0 (the extra
     * is missing) gives false.
     */
    private static boolean isVersionSupported(int protocolVersion) {
        return SUPPORTED_VERSIONS.contains(protocolVersion) && protocolVersion >= 20140701;
    }

    public static Bundle getResultBundle(Intent intent) {
        int protocolVersion = intent.getIntExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 0);
        Bundle extras = intent.getExtras();
        // A supported version returns the nested RESULT_ARGS Bundle, which is null if absent;
        // otherwise the whole extras are returned, which may be null too.
        return isVersionSupported(protocolVersion) && extras != null ? extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS") : extras;
    }

    public static String getCompletionGesture(Bundle result) {
        // The "completionGesture" key wins when present; otherwise the long platform key is read,
        // which may give null.
        return result.containsKey("completionGesture") ? result.getString("completionGesture") : result.getString("com.facebook.platform.extra.COMPLETION_GESTURE");
    }

    private static Bundle getBridgeArgs(Intent intent) {
        int protocolVersion = intent.getIntExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 0);
        // Null when the version fails isVersionSupported or the BRIDGE_ARGS extra is absent.
        return !isVersionSupported(protocolVersion) ? null : intent.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS");
    }

    static {
        List<AppTarget> targets = new ArrayList<>();
        targets.add(new KatanaTarget());
        targets.add(new WakizashiTarget());
        targets.add(new LiteTarget());
        TARGETS = targets;
        // DEFAULT_TARGET is a separate KatanaTarget instance, not the first element of TARGETS.
        DEFAULT_TARGET = new KatanaTarget();
    }

    /**
     * Its activity name differs from the two ProxyAuth targets.
     */
    public static final class LiteTarget extends AppTarget {
        @Override
        protected final String getPackageName() {
            return "com.facebook.lite";
        }

        @Override
        protected final String getActivityName() {
            return "com.facebook.lite.platform.LoginGDPDialogActivity";
        }
    }

    public static final class WakizashiTarget extends AppTarget {
        @Override
        protected final String getPackageName() {
            return "com.facebook.wakizashi";
        }

        @Override
        protected final String getActivityName() {
            return "com.facebook.katana.ProxyAuth";
        }
    }

    public static final class KatanaTarget extends AppTarget {
        @Override
        protected final String getPackageName() {
            return "com.facebook.katana";
        }

        @Override
        protected final String getActivityName() {
            return "com.facebook.katana.ProxyAuth";
        }
    }

    /**
     * Subclasses supply the package and activity names that createLoginIntent sets as the explicit
     * component of the Intent.
     */
    public abstract static class AppTarget {
        protected abstract String getPackageName();

        protected abstract String getActivityName();

        private static final HashSet<String> KNOWN_SIGNATURE_HASHES;

        public static boolean isSignedByFacebook(Context context, String packageName) {
            String brand = Build.BRAND;
            int appFlags = context.getApplicationInfo().flags;
            // a debuggable app on an emulator skips the signature check
            if (brand.startsWith("generic") && (appFlags & 2) != 0) {
                return true;
            }

            PackageInfo pkgInfo;
            try {
                // 64 is PackageManager.GET_SIGNATURES; without it pkgInfo.signatures is not filled
                // in. A package that is not installed gives false.
                pkgInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

            // every signature of the package has to be a known one
            if (pkgInfo.signatures != null && pkgInfo.signatures.length > 0) {
                for (Signature sig : pkgInfo.signatures) {
                    // The hash is compared as a string, so ShareUtils.sha1 must give the same
                    // 40-character lowercase hex form the set holds.
                    String hexSeq = ShareUtils.sha1(sig.toByteArray());
                    if (!KNOWN_SIGNATURE_HASHES.contains(hexSeq)) {
                        return false;
                    }
                }

                return true;
            }

            // A package that reports no signatures fails the check.
            return false;
        }

        static {
            // Compared directly against ShareUtils.sha1 output, so allowing another signer means
            // adding its hash here.
            KNOWN_SIGNATURE_HASHES = new HashSet<String> ();
            KNOWN_SIGNATURE_HASHES.add("8a3c4b262d721acd49a4bf97d5213199c86fa2b9");
            KNOWN_SIGNATURE_HASHES.add("a4b7452e2ed8f5f191058ca7bbfd26b0d3214bfc");
            KNOWN_SIGNATURE_HASHES.add("5e8f16062ea3cd2c4a0d547876baa6f38cabf625");
        }
    }
}
