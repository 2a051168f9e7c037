/*
 * Feedback page that sets its title when shown and makes three text rows open fixed social links
 * through StringUtils.openUrl; its stat page name is "feedback".
 */
package com.welvitix.android.module.community.view;

import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.manager.StringUtils;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layoutId = R.layout.fragment_feedback, containerId = R.id.easyfragment_contrib_layout_content_container)
public class FeedbackView extends BaseView<CommunityViewModel> {

    private final String facebookUrl = "https://www.facebook.com/ExampleStudio/";
    private final String twitterUrl = "https://twitter.com/Example_Studio";
    private final String whatsappUrl = "";
    private final String lineUrl = "";

    @BindViewId(viewId = R.id.tv_feedback_facebook)
    TextView facebookText;

    @BindViewId(viewId = R.id.tv_feedback_whatsapp)
    TextView whatsappText;

    @BindViewId(viewId = R.id.tv_feedback_line)
    TextView lineText;

    /**
     * Listeners are set on every onShow; setOnClickListener replaces the earlier listener, so
     * repeated shows don't stack them.
     */
    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.title_feedback);

        facebookText.setOnClickListener(v -> {
            StringUtils.openUrl(facebookUrl);
        });
        whatsappText.setOnClickListener(v -> {
            // Each row opens its own field's link, so changing a link means editing only that
            // constant.
            StringUtils.openUrl(whatsappUrl);
        });
        lineText.setOnClickListener(v -> {
            StringUtils.openUrl(lineUrl);
        });
    }

    @Override
    public String getStatPageName() {
        return "feedback";
    }
}
