/*
 * Sends an image to one chosen app through an ACTION_SEND intent, and maps a few package names to
 * display names used in its toasts. shareImage checks the path, then that the package is
 * installed, then that it has a handling activity. When either of the last two checks fails, it
 * shows a toast instead of starting anything.
 */
package com.welvitix.android.common.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.welvitix.R;
import com.welvitix.android.lib.util.ToastUtils;

import java.io.File;
import java.util.List;

public class ShareIntents {

    /**
     * 分享图片
     *
     * @param pkgName 包名
     * @param filePath 文件路径
     */
    public static void shareImage(Context context, String filePath, String pkgName) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!AppInstallChecker.isInstalled(context, pkgName)) {
            ToastUtils.showShortToast(
                    context.getResources().getString(R.string.download_app_first, getShareTarget(pkgName)));
            return;
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpg");
        Uri uri = Uri.fromFile(new File(filePath));
        i.putExtra(Intent.EXTRA_SUBJECT, "Share");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The new-task flag lets startActivity run from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the package means the query below finds only that app's
        // handlers. An empty result shows a toast instead of calling startActivity.
        i.setPackage(pkgName);
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(i, PackageManager.GET_SIGNATURES);
        if (resInfo != null && !resInfo.isEmpty()) {
            context.startActivity(i);
        } else {
            ToastUtils.showShortToast(context.getResources().getString(R.string.no_activity_handle_intent, getShareTarget(pkgName)));
        }
    }

    /**
     * 获取分享的目标平台
     *
     * @param pkgName 包名
     * @return 平台名称，未识别时为 null
     */
    public static String getShareTarget(String pkgName) {
        // Unrecognised packages give null, which then goes into the toast format strings.
        String target = null;
        if ("com.facebook.katana".equals(pkgName)) {
            target = "facebook";
        } else if ("com.whatsapp".equals(pkgName)) {
            target = "whatsapp";
        } else if ("jp.naver.line.android".equals(pkgName)) {
            target = "line";
        }
        return target;
    }
}
