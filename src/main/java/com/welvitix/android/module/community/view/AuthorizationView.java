/*
 * Shows a dialog that lists permissions. An int bitmask taken from the arguments picks which of
 * four rows in the layout are made visible, and each chosen row gets its icon and text. The panel
 * and title get rounded backgrounds in white and the main colour. The OK button closes the dialog.
 */
package com.welvitix.android.module.community.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;

@DialogLayout(R.layout.fragment_authorization)
public class AuthorizationView extends BaseDialogView<CommunityViewModel> {


    @BindViewId(R.id.layout_permission)
    View permissionLayout;

    @BindViewId(R.id.layout_permission_record)
    View recordLayout;

    @BindViewId(R.id.layout_permission_camera)
    View cameraLayout;

    @BindViewId(R.id.layout_permission_float_ball)
    View floatBallLayout;

    @BindViewId(R.id.layout_permission_audio)
    View audioLayout;

    @BindViewId(R.id.tv_permission_title)
    TextView permissionTitle;


    private int permissionFlags;

    @Override
    protected void getArgs() {
        super.getArgs();
        // Read in getArgs, before initView, which needs the flags when it calls
        // showPermissionItems.
        permissionFlags = getArgumentsSafe().getInt("arg_permission");
    }

    @Override
    protected void initView() {
        super.initView();
        int cornerRadius = ScreenUtil.dpToPx(getContext(), 5.0F);
        Drawable background = DrawableUtil.createRoundRectWithPadding(Color.WHITE,
                new float[]{}, new int[]{});
        DrawableUtil.setBackgroundCompat(permissionLayout, background);

        int color = getResources().getColor(R.color.default_main_color01);
        Drawable titleBackground = DrawableUtil.createRoundRectWithPadding(color,
                new float[]{}, new int[]{});
        DrawableUtil.setBackgroundCompat(permissionTitle, titleBackground);
        // Runs last in initView and relies on permissionFlags already set by getArgs.
        showPermissionItems();
    }

    @Override
    protected void initActions() {
        super.initActions();
        // Calls hide directly, so OK closes the dialog even when it was made non-cancelable.
        $.setOnClickListener(R.id.tv_ok, v -> hide(false));
    }

    private boolean hasPermission(int permission) {
        // Every bit of the argument must be set. With flags 5 (1|4), hasPermission(1) and
        // hasPermission(4) are true, and hasPermission(2) is false because 5 & 2 is 0. With flags
        // 0, none of the four checks pass.
        return (permissionFlags & permission) == permission;
    }

    /**
     * Each bit is checked on its own, so any combination of rows can appear. Rows whose bit is
     * clear are not touched here.
     */
    private void showPermissionItems() {
        // permission flags: 1 record, 2 camera, 4 float ball, 8 audio
        if (hasPermission(1)) {
            bindPermissionItem(recordLayout, R.drawable.svg_permission_record, R.string.permission_record);
        }
        if (hasPermission(2)) {
            bindPermissionItem(cameraLayout, R.drawable.svg_permission_camera, R.string.permission_camera);
        }
        if (hasPermission(4)) {
            bindPermissionItem(floatBallLayout, R.drawable.svg_permission_float_ball, R.string.permission_float_ball);
        }
        if (hasPermission(8)) {
            bindPermissionItem(audioLayout, R.drawable.svg_permission_audio, R.string.permission_audio);
        }
    }

    private void bindPermissionItem(View permissionLayout, @DrawableRes int resId, @StringRes int contentId) {
        // A null row is skipped. An existing row must contain iv_permission_icon and
        // tv_permission_content, which are cast and used without checks.
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) permissionLayout.findViewById(R.id.iv_permission_icon);
            imageView.setImageResource(resId);
            TextView contentView = (TextView) permissionLayout.findViewById(R.id.tv_permission_content);
            contentView.setText(contentId);
        }
    }
}
