/*
 * A lazily created singleton that watches the orientation sensor and tells registered observers
 * when the screen switches between landscape and portrait. The sensor callback snaps raw angles to
 * 0, 90, 180 or 270. It notifies only when the snapped angle matches the app's current resource
 * configuration and differs from the last reported orientation. Observers receive Configuration
 * orientation constants, not angles, and no callback arrives until enable is called.
 */
package com.welvitix.android.common.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.welvitix.android.lib.util.AppContextProvider;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 设备屏幕旋转管理
 */
public class ScreenOrientationManager {

    private static ScreenOrientationManager instance = null;
    private OrientationEventListener listener;//定向监听器
    /**
     * The last orientation reported to observers. It starts undefined, so the first reading that
     * matches the configuration always notifies.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;//定向，横纵向
    private List<OrientationListener> observers = new ArrayList<>();//订阅者集合

    private ScreenOrientationManager() {
        createListener(AppContextProvider.getContext());
    }

    //double-checked locking
    public static ScreenOrientationManager getInstance() {
        if (instance == null) {//第一次判空，优化效率，避免不必要加锁
            synchronized (ScreenOrientationManager.class) {
                if (instance == null) {//第二次判空
                    instance = new ScreenOrientationManager();
                }
            }
        }
        return instance;//获取单例
    }

    private void createListener(Context context) {
        listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // Angles within 10 degrees of a right angle snap to it; others stay raw, fail
                    // both checks below and are ignored. Example: 85 becomes 90 (landscape), while
                    // 45 stays 45 and changes nothing.
                    if (rotation > 350 || rotation < 10) {
                        rotation = 0;
                    } else if (rotation > 80 && rotation < 100) {
                        rotation = 90;
                    } else if (rotation > 170 && rotation < 190) {
                        rotation = 180;
                    } else if (rotation > 260 && rotation < 280) {
                        rotation = 270;
                    }

                    if (isLandscape(rotation) && orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        // The sensor alone does not notify; the resource configuration must also
                        // already be landscape. If it has not switched yet, a later sensor event
                        // notifies once it has.
                        if (AppContextProvider.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                            //notify screen rotation to landscape
                            notifyOrientation(orientation);
                        }
                    } else if (isPortrait(rotation) && orientation != Configuration.ORIENTATION_PORTRAIT && AppContextProvider.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                        //notify screen rotation to portrait
                        notifyOrientation(orientation);
                    }
                    EasyFragmentLogger.debug("orientation = %d,orientation = %d", rotation, (AppContextProvider.getContext().getResources().getConfiguration().orientation));
                }
            }
        };
    }

    //开启屏幕选择监听
    public void enable() {
        // On devices that cannot detect orientation, both enable and disable do nothing.
        if (listener.canDetectOrientation()) {//查看是否支持屏幕选择
            listener.enable();//开启屏幕选择监听
        }
    }

    //取消屏幕选择监听
    public void disable() {
        if (listener.canDetectOrientation()) {
            listener.disable();
        }
    }

    //添加观察者
    public void addObserver(OrientationListener listener) {
        // A null or duplicate registration throws an unchecked exception, as does removing an
        // observer that was never added.
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }

        // Guarded by the list itself, the same lock notifyOrientation holds while calling
        // observers.
        synchronized (observers) {
            if (observers.contains(listener)) {
                throw new IllegalStateException("ScreenOrientationChangedListener " + listener + " is already registered.");
            }

            observers.add(listener);
        }
    }

    //移除观察者
    public void removeObserver(OrientationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }

        synchronized (observers) {
            int index = observers.indexOf(listener);
            if (index == -1) {
                throw new IllegalStateException("Observer " + listener + " was not registered.");
            }
            observers.remove(index);
        }
    }

    //通知订阅者订阅屏幕旋转
    public void notifyOrientation(int orientation) {
        EasyFragmentLogger.debug("notifyScreenOrientationChanged %d", orientation);
        synchronized (observers) {
            for (OrientationListener observer : observers) {
                // Observers run in registration order while the lock is held.
                observer.onOrientationChanged2(orientation);
            }
        }
    }

    //是否为横向
    private boolean isLandscape(int orientation) {
        // Expects a snapped angle; only 90 and 270 count as sideways.
        return orientation == 90 || orientation == 270;
    }

    //是否为纵向
    private boolean isPortrait(int orientation) {
        return orientation == 0 || orientation == 180;
    }

    public interface OrientationListener {
        void onOrientationChanged2(int orientation);
    }
}
