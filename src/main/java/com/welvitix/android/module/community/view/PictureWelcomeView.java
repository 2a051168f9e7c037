/*
 * Shows one welcome page, chosen by the "position" argument that getArgs reads. initView picks the
 * background by position from one of two colour arrays, using the localized set when the device
 * locale's country code is "ID". Position 2 shows the start button, and every other page shows the
 * skip text instead. Both controls enter the app through WelcomeActivity, and the skip tap first
 * tags its view with the position for statistics.
 */
package com.welvitix.android.module.community.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welvitix.R;
import com.welvitix.android.activity.WelcomeActivity;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.vm.WelcomeViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;

/**
 * 用于展示欢迎界面的内容
 */
@DialogLayout(R.layout.fragment_picture_welcome_empty)
public class PictureWelcomeView extends SimpleBaseView<WelcomeViewModel> {

    /**
     * The backgrounds of pages 0 to 2; the welcome colours stand in for their pictures.
     */
    private static int[] defaultBackgrounds = new int[]{R.color.welcome_color_0, R.color.welcome_color_1, R.color.welcome_color_2};
    /**
     * Used in place of defaultBackgrounds when the locale's country code is "ID", compared
     * case-insensitively; both arrays need an entry for every position.
     */
    private static int[] localizedBackgrounds = new int[]{R.color.welcome_color_0, R.color.welcome_color_1, R.color.welcome_color_2};

    private int position;

    @BindViewId(R.id.layout_welcome_root)
    private RelativeLayout rootLayout;

    @BindViewId(R.id.btn_start)
    Button startButton;

    @BindViewId(R.id.tv_skip)
    FontTextView skipText;

    @Override
    public String getPageAlias() {
        return "picture_welcome";
    }

    @Override
    public void onShown() {
        super.onShown();
        StatTags.setPageName(startButton, "start_now");
        StatTags.setPageName(skipText, "skip");
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        final Bundle bundle = getArgumentsSafe();
        // Bundle.getInt returns 0 when the key is missing, so a page with no argument shows as the
        // first page.
        position = bundle.getInt("position");
    }

    @Override
    protected void initView() {
        super.initView();

        int[] backgrounds = defaultBackgrounds;
        if ("ID".equalsIgnoreCase(getResources().getConfiguration().locale.getCountry())) {
            backgrounds = localizedBackgrounds;
        }
        // Indexing by position means any value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        rootLayout.setBackground(getResources().getDrawable(backgrounds[position]));

        // The two visibilities are complementary: page 2 gets only the start button, and pages 0
        // and 1 get only the skip text.
        startButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        skipText.setVisibility(position != 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initActions() {
        super.initActions();

        startButton.setOnClickListener(v -> WelcomeActivity.enterApp(getEasyFragmentActivity()));

        skipText.setOnClickListener(v -> {
            // The raw map holds the position as an Integer and is set on the skip view before
            // entering the app, so the tag carries the page the skip came from.
            final HashMap params = new HashMap<>();
            params.put("position", position);
            StatTags.setParamsTag(skipText, params);

            WelcomeActivity.enterApp(getEasyFragmentActivity());
        });
    }
}
