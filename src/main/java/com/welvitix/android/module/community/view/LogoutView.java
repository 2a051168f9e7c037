/*
 * Logout confirmation dialog. Confirming asks the sidebar view model to log out, posts an
 * EventMarkerTwo on the default EventBus and closes the dialog. Cancel and back only close it.
 */
package com.welvitix.android.module.community.view;

import com.welvitix.R;
import com.welvitix.android.module.community.event.EventMarkerTwo;
import com.welvitix.android.module.community.vm.SidebarViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

import org.greenrobot.eventbus.EventBus;

@DialogLayout(layout = R.layout.fragment_logout)
public class LogoutView extends BaseDialogView<SidebarViewModel> {

    @Override
    public String getPageAlias() {
        return "logout";
    }

    @Override
    public void onShown() {
        super.onShown();
        $.onClick(R.id.tv_logout_cancel, v -> hide(false));
        $.onClick(R.id.tv_logout_confirm, v -> {
            $.getViewModel().requestLoginOut();
            // The event is posted after the logout request, so subscribers elsewhere can react to
            // the logout.
            EventBus.getDefault().post(new EventMarkerTwo());
            hide(false);
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true stops the back press from reaching the host.
        hide(false);
        return true;
    }

}
