/*
 * Connects a view layer to its state and data through two string-keyed registries on the main
 * thread: state handlers, fired by setState, and Property bindings, written by setBindingValue.
 * Calls made from other threads are re-posted to the main looper before either map is read. The
 * protected helpers turn paged list loads and throwables into the IO_* states, and send the page
 * number, or -1 for a refresh, as the payload. After onViewDetached both maps are emptied and
 * later binds are ignored.
 */
package com.welvitix.android.common.mvvm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.welvitix.android.common.binding.Property;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.support.api.ResponseCodes;
import com.welvitix.android.support.network.NetworkMonitor;
import com.welvitix.android.support.http.exception.ApiException;

import java.util.List;
import java.util.Map;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class BaseViewModel {

    public static final String VIEW_TOOLBAR_TITLE = "view_toolbar_title";
    /**
     * Default list key: the shorter handleLoadListData overload writes here, and
     * handleLoadThrowable reads it to tell a first-load failure from a refresh failure.
     */
    public static final String BIND_KEY_SIMPLE_LIST_DATA = "bind_key_simple_list_data";

    public static final String IO_START = "io_start";
    public static final String IO_SUCCESS = "io_success";
    /**
     * load error only on load more
     */
    public static final String IO_LOAD_MORE_ERROR = "io_load_error";

    /**
     * load fail on reload all
     */
    public static final String IO_REFREASH_FAIL = "io_reload_fail";
    /**
     * load fail when load 1st data
     */
    public static final String IO_FAIL = "io_fail";
    public static final String IO_NO_DATA = "io_no_data";
    public static final String IO_NO_MORE_DATA = "io_no_more_data";
    public static final String IO_NETWORK_ERROR = "io_network_error";

    public static final String NEED_TO_LOGIN = "need_to_login";

    /**
     * One handler per state name; binding the same name again replaces the earlier handler.
     */
    private Map<String, BaseStateHandler> mStateChangeHandlers = new ArrayMap<>();
    private Map<String, Property> mBindingMap = new ArrayMap<>();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only onViewDetached sets this, and nothing here clears it, so once the view detaches this
     * instance stays unbindable.
     */
    private boolean mViewDetached;

    public void setState(String name) {
        setState(name, null);
    }

    public <T> void setState(String name, T object) {
        // Re-entering through the main handler keeps every handler call, and every read of the
        // non-thread-safe ArrayMap, on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> setState(name, object));
        } else {
            BaseStateHandler handler = mStateChangeHandlers.get(name);
            if (handler != null) {
                // The marker type lets one map hold both kinds, so each handler is cast back here;
                // keyed handlers also get the state name, so one handler can serve several states.
                if (handler instanceof StateHandler) {
                    ((StateHandler) handler).handle(object);
                } else {
                    ((KeyedStateHandler) handler).handle(name, object);
                }
            }
        }
    }

    public void bind(String name, StateHandler handler) {
        if (!mViewDetached) {
            mStateChangeHandlers.put(name, handler);
        }
    }

    public void bind(String name, KeyedStateHandler handler) {
        if (!mViewDetached) {
            mStateChangeHandlers.put(name, handler);
        }
    }

    public void bind(String key, Property property) {
        if (!mViewDetached) {
            mBindingMap.put(key, property);
        }
    }

    public <T> void setBindingValue(String key, T object) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> setBindingValue(key, object));
        } else {
            Property property = getValueBinding(key);
            if (property != null) {
                property.setValue(object);
            }
        }
    }

    public <T> T getBindingValue(String key) {
        Property property = getValueBinding(key);
        // Returns whatever the property's getValue gives, cast unchecked to the caller's type.
        return property == null ? null : (T) property.getValue();
    }

    /**
     * A missing key only logs a warning and returns null, which makes setBindingValue a no-op and
     * getBindingValue return null.
     */
    private <T> Property<T> getValueBinding(String key) {
        Property<T> property = mBindingMap.get(key);
        if (property == null) {
            EasyFragmentLogger.warn("ValueBinding not found for key [%s]", key);
        }
        return property;
    }

    public void onViewDetached() {
        mViewDetached = true;
        mStateChangeHandlers.clear();
        mBindingMap.clear();
    }

    public void postSafe(Runnable runnable) {
        // The detached flag is checked when the runnable runs, not when it is posted, so work
        // queued before detach is dropped.
        mMainHandler.post(() -> {
            if (!mViewDetached) {
                runnable.run();
            }
        });
    }

    public void postDelaySafe(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(() -> {
            if (!mViewDetached) {
                runnable.run();
            }
        }, delayMillis);
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Page 1 or a refresh returns the new list as is; for page 2 with 10 items already bound, the
     * 10 new items are appended into that bound list object itself and the same object is
     * returned. If the earlier list is empty by ListUtils, the new list is returned alone.
     */
    protected <T> List getDataListIfRefresh(List<T> list, String BIND_KEY_LIST, int currentPage, boolean isRefresh) {
        List header = null;
        if (isRefresh || currentPage == 1) {
            header = null;
        } else {
            List oldData = getBindingValue(BIND_KEY_LIST);
            header = oldData;
        }
        if (!ListUtils.isListEmpty(header)) {
            header.addAll(list);
            return header;
        } else {
            return list;
        }
    }

    protected <T> List getDataListIfRefresh(List<T> list, String BIND_KEY_LIST, boolean isRefresh) {
        List header = null;
        if (isRefresh) {
            header = null;
        } else {
            List oldData = getBindingValue(BIND_KEY_LIST);
            header = oldData;
        }
        if (!ListUtils.isListEmpty(header)) {
            header.addAll(list);
            return header;
        } else {
            return list;
        }
    }

    protected void handleThrowableState(Throwable t, String failState) {
        if (t == null) {
            setState(failState);
        } else {
            // Connectivity is checked first, so with no network even a session error reports
            // IO_NETWORK_ERROR.
            if (!NetworkMonitor.getInstance().hasNetwork()) {
                setState(BaseViewModel.IO_NETWORK_ERROR);
            } else if (t instanceof ApiException) {
                // A session-invalid code logs the user out before NEED_TO_LOGIN is fired, so the
                // handler sees a logged-out session.
                if (ResponseCodes.isSessionInvalid(((ApiException) t).getCode())) {
                    UserSession.logout();
                    setState(NEED_TO_LOGIN);
                }
            } else {
                setState(failState);
            }
        }
        EasyFragmentLogger.logThrowable(t);
    }

    protected <T> void handleLoadListData(int currentPage, boolean isRefresh, String BIND_KEY_LIST, List<T> list) {
        // An empty or null list ends here after its own state, so nothing is bound and IO_SUCCESS
        // is not sent.
        if (handleEmptyListData(currentPage, isRefresh, list)) {
            return;
        }
        setBindingValue(BIND_KEY_LIST, getDataListIfRefresh(list, BIND_KEY_LIST, currentPage, isRefresh));
        setState(IO_SUCCESS, getCurrentPage(currentPage, isRefresh));
    }

    protected <T> void handleLoadListData(int currentPage, boolean isRefresh, List<T> list) {
        handleLoadListData(currentPage, isRefresh, BIND_KEY_SIMPLE_LIST_DATA, list);
    }

    protected <T> boolean handleEmptyListData(int currentPage, boolean isRefresh, List<T> list) {
        boolean empty = list == null || list.isEmpty();
        if (empty) {
            // Page 1 empty means no data at all; a later page empty means the end was reached.
            setState(currentPage == 1 ? IO_NO_DATA : IO_NO_MORE_DATA, getCurrentPage(currentPage, isRefresh));
        }
        return empty;
    }

    protected void handleLoadThrowable(int currentPage, boolean isReload, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // A no-more-data error wins over the page checks; otherwise page 1 uses the list under
        // BIND_KEY_SIMPLE_LIST_DATA to choose between a first-load failure and a refresh failure
        // that keeps old data.
        if (ApiException.isNoMoreDataError(throwable)) {
            setState(BaseViewModel.IO_NO_MORE_DATA, getCurrentPage(currentPage, isReload));
        } else if (currentPage == 1) {
            List oldDate = getBindingValue(BIND_KEY_SIMPLE_LIST_DATA);
            if (ListUtils.isListEmpty(oldDate)) {
                setState(NetworkMonitor.getInstance().hasNetwork() ? BaseViewModel.IO_FAIL : BaseViewModel.IO_NETWORK_ERROR, BaseViewModel.this.getCurrentPage(currentPage, isReload));
            } else {
                setState(BaseViewModel.IO_REFREASH_FAIL, getCurrentPage(currentPage, isReload));
            }
        } else {
            setState(IO_LOAD_MORE_ERROR, getCurrentPage(currentPage, isReload));
        }
        EasyFragmentLogger.logThrowable(throwable);
        throwable.printStackTrace();
    }

    /**
     * The refresh flag wins: page 3 sends 3, while page 3 with refresh sends -1.
     */
    private int getCurrentPage(int currentPage, boolean isRefresh) {
        return isRefresh ? -1 : currentPage;
    }


    public interface StateHandler<T> extends BaseStateHandler {
        void handle(T state);
    }

    public interface KeyedStateHandler<T> extends BaseStateHandler {
        void handle(String stateName, T state);
    }

    /**
     * Empty marker so the handler map can store either public handler kind.
     */
    private interface BaseStateHandler {

    }
}
