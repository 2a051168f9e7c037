/*
 * Shows a one-line message toast in a solid colour band, from any thread. showInfoToast and
 * showWarningToast fix a long duration and a colour and hand off to showToast, which runs its work
 * on the main looper, either at once or by posting it to the application's main handler. That work
 * creates a CustomToast only to store the application context in the static field that makeToast
 * and the view code read. It then builds the toast, its layout and text view, sets the text and
 * shows it.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.util.ScreenUtil;

import java.lang.reflect.Field;

public class CustomToast {
    long shortDuration = 2000;
    long longDuration = 3500;
    int count = 0;
    /**
     * Static and shared by every instance, and each constructor call overwrites it; makeToast and
     * the layout code in showToast read it, so an instance must be created before either runs.
     */
    private static Context context;
    private View toastView;
    private TextView messageText;

    public CustomToast(Context context) {
        CustomToast.context = context;
    }

    /**
     * Any duration other than LENGTH_SHORT or LENGTH_LONG falls back to LENGTH_SHORT. If the
     * reflection step throws, the exception is printed and the toast is still returned.
     */
    private static Toast makeToast(int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(48, 0, 0);
        if (duration == Toast.LENGTH_SHORT) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        // 通过反射关闭 Toast 的窗口动画
        try {
            Object innerObject = getFieldValue(toast, "");
            if (innerObject != null) {
                Object mParams = getFieldValue(innerObject, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

    public static void showInfoToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG, 0xFF27B761);
    }

    public static void showWarningToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG, 0xFFFF3434);
    }

    public static void showToast(Context context, String text, int duration, int backgroundColor) {
        // All view work sits in this runnable so it always runs on the main thread, whichever
        // thread called showToast.
        Runnable runnable = () -> {
            CustomToast toast = new CustomToast(context.getApplicationContext());
            Toast t = makeToast(duration);

            // The instance was just created, so both fields are still null and the layout is built
            // anew for every toast.
            if (toast.toastView == null || toast.messageText == null) {
                LinearLayout linearLayout = new LinearLayout(CustomToast.context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setBackgroundColor(backgroundColor);
                linearLayout.setGravity(Gravity.CENTER);

                TextView messageText = new FontTextView(CustomToast.context);
                // The text is as wide as the screen and 35 dp tall; with one line and an end
                // ellipsis, longer text is cut off rather than wrapped.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(), ScreenUtil.dpToPx(CustomToast.context, 35.0F));
                messageText.setLayoutParams(params);

                messageText.setGravity(Gravity.CENTER);
                messageText.setTextColor(0xFFFFFFFF);
                messageText.setMaxLines(1);
                messageText.setEllipsize(TextUtils.TruncateAt.END);
                messageText.setBackgroundColor(backgroundColor);
                messageText.setTextSize(12);

                linearLayout.addView(messageText);

                toast.toastView = linearLayout;
                toast.messageText = messageText;
                t.setView(toast.toastView);
            }

            toast.messageText.setText(text);
            t.show();
        };
        // Matching loopers means the caller is on the main thread; otherwise the work is posted,
        // so showToast returns before the toast appears.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            MainApplication.getInstance().getMainHandler().post(runnable);
        }
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; an absent name
     * throws NoSuchFieldException, which makeToast catches.
     */
    private static Object getFieldValue(Object fromWhat, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = fromWhat.getClass().getDeclaredField(fieldName);
        Object result = null;
        if (field != null) {
            field.setAccessible(true);
            result = field.get(fromWhat);
        }
        return result;
    }
}
