/*
 * The last welcome page, carrying a start button that launches WelcomeActivity. It reports under
 * the "welcome" page alias and tags the button as "start_now" once shown.
 */
package com.welvitix.android.module.community.view;

import android.widget.Button;

import com.welvitix.R;
import com.welvitix.android.activity.WelcomeActivity;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.vm.WelcomeViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;

@DialogLayout(R.layout.fragment_welcome_2)
public class Welcome2View extends SimpleBaseView<WelcomeViewModel> {
  @BindViewId(R.id.btn_start)
  Button startButton;
  private boolean reshowWelcome;

  @Override
  public String getPageAlias() {
    return "welcome";
  }

  @Override
  public void onShown() {
    super.onShown();
    StatTags.setPageName(startButton, "start_now");
  }

  @Override
  protected void getArgs() {
    super.getArgs();
    // Defaults to false when the argument is absent.
    reshowWelcome = getArgumentsSafe().getBoolean("arg_reshow_welcome");
  }

  @Override
  protected void initActions() {
    super.initActions();
    // The same launch that WelcomeView's skip button performs, so both paths leave the welcome
    // pages the same way.
    startButton.setOnClickListener(v -> WelcomeActivity.launch(getEasyFragmentActivity()));
  }
}
