/*
 * A Service base class that routes getSharedPreferences to the application context; subclasses
 * inherit this without further changes.
 */
package cn.uc.com.pushchannel.core.utils.component;

import android.app.Service;
import android.content.SharedPreferences;

/**
 * 自有封装的Service, 扩展获取SharedPreference特性
 */
public abstract class ServiceEx extends Service {

    /**
     * Returns the application context's preferences, so every component using this name and mode
     * reads and writes the same instance as the rest of the app.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }
}
