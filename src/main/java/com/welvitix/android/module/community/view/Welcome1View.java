/*
 * Second welcome page, the same as the first: the shared empty layout, and an onShown that adds
 * nothing to SimpleBaseView.
 */
package com.welvitix.android.module.community.view;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.module.community.vm.WelcomeViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(R.layout.fragment_welcome_empty)
public class Welcome1View extends SimpleBaseView<WelcomeViewModel> {

  @Override
  public void onShown() {
    super.onShown();
  }
}
