/*
 * Turns route URLs and fragment classes into screens. openUrl starts an activity chosen by the
 * URL's authority and passes the whole URL as intent data, so the started activity can read it
 * back with getQueryParameter. showFragmentFromUrl maps a URL to an EasyFragment class through the
 * route table, copies the query parameters into the fragment's arguments and shows it on the given
 * EasyFragmentActivity. FragmentLauncher starts from a fragment class instead: chained calls fill
 * one Bundle, and start hands that Bundle to showFragmentOfClass.
 */
package com.welvitix.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvitix.android.activity.MainActivity;
import com.welvitix.router.RouteTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class Navigator {

    /**
     * Falls back to defaultValue only when the activity, its intent or the intent's data URI is
     * null. Once a URI exists, its value for key is returned as Uri.getQueryParameter gives it,
     * which is null when the key is absent.
     */
    public static String getQueryParameter(Activity activity, String key, String defaultValue) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    defaultValue = uri.getQueryParameter(key);
                }
            }
        }
        return defaultValue;
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * Only the authority "Main", compared case-insensitively, leads to a screen; any other
     * authority returns without starting anything.
     */
    public static void openUrl(Context context, String url, Bundle extra) {
        String host = Uri.parse(url).getAuthority();
        if ("Main".equalsIgnoreCase(host)) {
            startIntent(context, url, MainActivity.class, extra);
        }
    }

    private static void startIntent(Context context, String url,
                                    Class<?> targetActivity, Bundle extra) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, targetActivity);
        // Starting an activity from a context that is not an Activity requires a new task, and the
        // context here may be of any kind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startActivity(intent);
    }

    public static FragmentLauncher launchFragment(EasyFragmentActivity activity, Class<?> cls) {
        return new FragmentLauncher(activity, cls);
    }


    /**
     * Owns one Bundle that every with and put call writes into before returning the same launcher,
     * so a later put under an existing key replaces the earlier value.
     */
    public static class FragmentLauncher {
        Class<?> targetClass;
        EasyFragmentActivity activity;
        Bundle args;
        boolean animated;

        public FragmentLauncher(EasyFragmentActivity activity, Class<?> cls) {
            this.targetClass = cls;
            this.activity = activity;
            args = new Bundle();
        }

        public FragmentLauncher withInt(String key, int value) {
            args.putInt(key, value);
            return this;
        }

        public FragmentLauncher withParcelable(String key, Parcelable parcelable) {
            args.putParcelable(key, parcelable);
            return this;
        }

        public FragmentLauncher withParcelableList(String key, ArrayList<? extends Parcelable>
                parcelables) {
            args.putParcelableArrayList(key, parcelables);
            return this;
        }

        public FragmentLauncher withString(String key, String value) {
            args.putString(key, value);
            return this;
        }

        public FragmentLauncher withBoolean(String key, boolean value) {
            args.putBoolean(key, value);
            return this;
        }

        /**
         * Stored as a Serializable under the fixed key "stat", so this call and a putArgument
         * under "stat" overwrite each other.
         */
        public FragmentLauncher withStats(HashMap<String, Object> stats) {
            args.putSerializable("stat", stats);
            return this;
        }

        public FragmentLauncher animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public FragmentLauncher useDefaultAnimation(boolean animated) {
            return animated(animated);
        }

        /**
         * Puts the value by its type: String, int, long, boolean, Parcelable, a list of
         * Parcelables, or else Serializable.
         */
        @SuppressWarnings("unchecked")
        public FragmentLauncher putArgument(String key, Object value) {
            // The order of checks matters. String is tested before the Serializable fallback even
            // though String is Serializable, and Parcelable is tested before ArrayList. An empty
            // ArrayList passes isParcelableList and is stored as a Parcelable list. A list with
            // any non-Parcelable item, a null value, and types such as Double fall through to
            // putSerializable; a value that is not Serializable throws ClassCastException there.
            if (value instanceof String) {
                args.putString(key, (String) value);
            } else if (value instanceof Integer) {
                args.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                args.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                args.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                args.putParcelable(key, (Parcelable) value);
            } else if (value instanceof ArrayList && isParcelableList((ArrayList<?>) value)) {
                args.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
            } else {
                args.putSerializable(key, (Serializable) value);
            }
            return this;
        }

        public FragmentLauncher putArg(String key, Object value) {
            return putArgument(key, value);
        }

        public FragmentLauncher putArguments(Map<String, ?> arguments) {
            for (Map.Entry<String, ?> entry : arguments.entrySet()) {
                putArgument(entry.getKey(), entry.getValue());
            }
            return this;
        }

        private static boolean isParcelableList(ArrayList<?> list) {
            for (Object item : list) {
                if (!(item instanceof Parcelable)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Creates a new fragment from targetClass on every call and copies this launcher's Bundle
         * into its arguments, so calling start again shows another instance with the same
         * arguments.
         */
        public void start() {
            Navigator.showFragmentOfClass(activity, targetClass, animated, args);
        }

        public void launch() {
            start();
        }

    }

    public static void showFragmentFromUrl(EasyFragmentActivity activity,
                                           String url, Bundle targetBundle) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        Class<?> fragmentClass = getFragmentClass(url);
        if (fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exceptions are printed below and nothing is shown.
                EasyFragment targetFragment = (EasyFragment) fragmentClass.newInstance();

                Uri uri = Uri.parse(url);
                // Every query value is stored as a String; animate is left out because it picks
                // the transition rather than being an argument.
                for (String param : uri.getQueryParameterNames()) {
                    if (!param.equals("animate")) {
                        targetFragment.getArguments(true).putString(param, uri.getQueryParameter(
                                param));
                    }
                }

                boolean animate = false;
                if (targetBundle != null) {
                    // Applied after the query values, so a targetBundle key that also appears in
                    // the query wins.
                    targetFragment.getArguments(true).putAll(targetBundle);
                    animate = targetBundle.getBoolean("animate");
                }

                // Animation is on if either source asks for it. Uri.getBooleanQueryParameter
                // returns false for a missing parameter and for "false" or "0" in any case, so
                // animate=0 gives false and animate=1 gives true.
                animate = animate || uri.getBooleanQueryParameter("animate", false);
                displayFragment(activity, targetFragment, animate);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static void showFragmentOfClass(EasyFragmentActivity activity, Class<?> fragmentClass,
                                            boolean animate, Bundle arguments) {
        try {
            EasyFragment targetFragment = (EasyFragment) fragmentClass.newInstance();
            if (arguments != null) {
                targetFragment.getArguments(true).putAll(arguments);
            }
            displayFragment(activity, targetFragment, animate);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void displayFragment(EasyFragmentActivity activity, EasyFragment targetFragment,
                                        boolean animated) {
        if (activity != null && targetFragment != null) {
            targetFragment.show(activity, animated);
        }
    }

    public static Class<?> getFragmentClass(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return (Class<?>) RouteTable.getRoutes().get(toRouteKey(url));
    }

    private static String toRouteKey(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
    }

    public static String fillParams(String url, HashMap<String, String> params) {
        return UrlUtils.addParams(url, params);
    }
}
