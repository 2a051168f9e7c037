/*
 * Shows the about screen. Each time it is shown it sets the title, fills the version line from the
 * version format string, and makes the detail text reopen the welcome flow.
 */
package com.welvitix.android.module.community.view;

import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.activity.WelcomeActivity;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_about, container = R.id.easyfragment_contrib_layout_content_container)
public class AboutView extends BaseView<CommunityViewModel> {

    @BindViewId(R.id.tv_more_detail)
    TextView moreDetailText;

    @BindViewId(R.id.tv_version)
    TextView versionText;

    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.title_about);
        String version = "";
        versionText.setText(String.format(getString(R.string.version), version));
        // A view holds a single click listener, so running onShow again replaces this listener
        // rather than adding another. The tap starts WelcomeActivity with true from the current
        // activity.
        moreDetailText.setOnClickListener(v -> {
            WelcomeActivity.start(getEasyFragmentActivity(), true);
        });
    }


    @Override
    public String getStatPageName() {
        return "about";
    }

}
