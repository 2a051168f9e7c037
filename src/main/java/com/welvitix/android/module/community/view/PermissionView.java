/*
 * Dialog with no UI work of its own that asks for one runtime permission, passed under
 * "arg_permission". initData depends on getArgs having read that permission. If the permission is
 * already granted, the dialog hides at once; otherwise initData asks the system for it through the
 * activity with request code 1. For that code, onRequestPermissionsResult logs the outcome and
 * hides the dialog whether the user granted or denied.
 */
package com.welvitix.android.module.community.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(R.layout.fragment_permission)
public class PermissionView extends SimpleBaseView<CommunityViewModel> {
    private String permission;

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void getArgs() {
        Bundle bundle = getArgumentsSafe();
        permission = bundle.getString("arg_permission");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        if (hasPermission(permission)) {
            hide(false);
        } else {
            //request permission
            requestPermission(permission, 1);
        }
    }

    @Override
    protected void initActions() {

    }

    private boolean hasPermission(String manifestPermission) {
        return ContextCompat.checkSelfPermission(getContext(), manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, int requestCode) {
        // The request goes through the hosting activity as a single-element array, so only
        // grantResults[0] matters in the result callback.
        ActivityCompat.requestPermissions(getEasyFragmentActivity(), new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("permission was granted");
                } else {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("permission denied");
                }
                // The dialog hides for either outcome; results for any request code other than 1
                // leave it shown.
                hide(false);
                break;
            }
        }
    }
}
