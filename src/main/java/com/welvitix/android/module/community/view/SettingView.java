/*
 * A settings page with two switches, for notifications and the lock screen, each stored as a
 * boolean in shared preferences under its own key.
 */
package com.welvitix.android.module.community.view;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SwitchButton;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

/**
 * 设置页面
 *
 */
@FragmentLayout(
        layout = R.layout.fragment_setting,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class SettingView extends BaseView<CommunityViewModel> {

    @BindViewId(R.id.setting_notification_switch)
    SwitchButton notificationSwitch;
    @BindViewId(R.id.setting_lock_screen_switch)
    SwitchButton lockScreenSwitch;

    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.drawer_setting);

        // Unset keys default to true, so both switches start on until the user turns one off.
        boolean showNotification = SharedPrefsUtil.getBoolean4("key_switch_notification", true);
        notificationSwitch.setChecked(showNotification);
        boolean showLock = SharedPrefsUtil.getBoolean4("key_switch_lock_screen", true);
        lockScreenSwitch.setChecked(showLock);

        // The listeners are attached after the stored values are applied, and each later toggle is
        // saved at once under the same key it was read from.
        notificationSwitch.setOnCheckChangedListener(((view, checked) ->{
            SharedPrefsUtil.saveBoolean("key_switch_notification", checked);
        }));

        lockScreenSwitch.setOnCheckChangedListener(((view, checked) -> {
            SharedPrefsUtil.saveBoolean("key_switch_lock_screen", checked);
        }));

    }

}
