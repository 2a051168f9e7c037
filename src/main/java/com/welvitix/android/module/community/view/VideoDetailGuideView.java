/*
 * A guide overlay dialog that ignores the back key and, when its container is tapped, saves a
 * shared-preferences flag marking the guide as shown and then hides itself.
 */
package com.welvitix.android.module.community.view;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(R.layout.fragment_video_detail_guide)
public class VideoDetailGuideView extends SimpleBaseView<CommunityViewModel> {


  @Override
  public boolean onBackPressed() {
    // Returning true without hiding reports the back press as handled and leaves the overlay on
    // screen.
    return true;
  }

  @Override
  protected void initActions() {
    super.initActions();
    $.setClickListener(R.id.layout_container, v -> markGuideShownAndHide());
  }

  private void markGuideShownAndHide(){
    SharedPrefsUtil.saveBoolean("key_has_shown_video_detail_guide_mask",true);
    hide(false);
  }
}
