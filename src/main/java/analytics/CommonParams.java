/*
 * Supplies a fixed set of device and install values by key: callers read getParamKeys and ask
 * getParam for each key. Every value is computed fresh on each call from the application context,
 * the default locale or Build. Only the application context is kept, not the context passed in.
 */
package analytics;

import android.content.Context;
import android.os.Build;

import com.deviceid.sdk.DeviceIdProvider;

import java.util.Locale;

/**
 * The device and install params added to every event, named as in the API's common params.
 */
public class CommonParams implements ParamProvider {

    /**
     * Spelling must match the cases in getParam, since an unknown key there returns null.
     */
    private static final String[] KEYS = {"utd", "lc", "os", "osVer", "pkg", "model"};

    private final Context context;

    public CommonParams(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String[] getParamKeys() {
        return KEYS;
    }

    @Override
    public String getParam(String key) {
        switch (key) {
            case "utd":
                return DeviceIdProvider.getDeviceId(context);
            case "lc":
                return Locale.getDefault().getLanguage();
            case "os":
                return "android";
            case "osVer":
                return Build.VERSION.RELEASE;
            case "pkg":
                return context.getPackageName();
            case "model":
                return Build.MODEL;
            default:
                return null;
        }
    }
}
