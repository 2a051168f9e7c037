package cn.uc.com.pushchannel.core.utils.component;

import android.app.IntentService;
import android.content.SharedPreferences;

/**
 * 自有封装的IntentService, 扩展获取SharedPreference特性
 */
public abstract class IntentServiceEx extends IntentService {

    /**
     * Returns the application context's preferences, so every component using this name and mode
     * reads and writes the same instance as the rest of the app.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }

    /**
     * Creates an IntentService with an unnamed worker thread.  Invoked by your subclass's constructor.
     */
    protected IntentServiceEx() {
        // Passing null leaves the worker thread without a name.
        super(null);
    }
}
