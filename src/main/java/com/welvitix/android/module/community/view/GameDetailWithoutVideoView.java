/*
 * Shows a game's details without video: icon, name, size, scrollable description, a horizontal
 * screenshot list and a download button. onShow reads the game and stat map from the arguments,
 * requests the detail by package name, logs a page view, binds views to presenter keys, and then,
 * when a game is present, asks the view model to fill in the info and screenshots.
 */
package com.welvitix.android.module.community.view;

import analytics.Analytics;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.vm.GameViewModel;
import com.welvitix.android.support.items.ScreenshotItem;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_game_detail_without_video, container = R.id.easyfragment_contrib_layout_content_container)
public class GameDetailWithoutVideoView extends BaseView<GameViewModel> {

	@BindViewId(R.id.tv_game_desc)
	FontTextView descText;

	@BindViewId(R.id.btn_download)
	DownloadButton downloadButton;

	@BindViewId(R.id.rv_game_screenshot)
	RecyclerView screenshotList;

	private Game game;
	private HashMap statMap;
	private RecyclerBinder<String> screenshotAdapter;

	@Override
	public String getStatPageName() {
		return "game_detail_without_video";
	}

	@Override
	public void onShow() {
		super.onShow();
		game = (Game) getArgumentsSafe().getParcelable("arg_game");
		statMap = (HashMap) getArgumentsSafe().getSerializable("stat");
		loadDetail();
		// A missing game is logged with an empty package name.
		Analytics.newEvent("none_dau").trackPageView(getStatPageName())
				.trackPageViewWithSource("package_name", game == null ? "" : game.packageName).uploadAsync();

		setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		findViewById(R.id.tv_close).setVisibility(View.GONE);
		ImageViewBinder iconValue = ImageOptions.appIconOptions((ImageView) findViewById(R.id.iv_game_icon));
		presenter.bindValue("view_game_icon", iconValue);
		presenter.bindView("view_game_name", R.id.tv_game_name);
		presenter.bindView("view_game_size", R.id.tv_game_size);
		presenter.bindView("view_game_desc", R.id.tv_game_desc);

		// Lets the description scroll inside its own bounds.
		descText.setMovementMethod(new ScrollingMovementMethod());
		setupScreenshotList();
		// The adapter must be built by setupScreenshotList before it is bound to the list key.
		presenter.bindValue("bind_key_simple_list_data", screenshotAdapter);
		downloadButton.setGame(game);
		downloadButton.setStatMap(buildStatMap());
		if (game != null) {
			presenter.getViewModel().bindGameInfoAndScreenshot(game);
		}
	}

	private void setupScreenshotList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		screenshotAdapter = new RecyclerBinder.Builder()
				.setRecyclerView(screenshotList)
				.setLayoutManager(layoutManager)
				.addItemBinder(new ScreenshotItem())
				.setItemDecoration(new SpaceItemDecoration(0, 6,
						(position, type) -> {
							// Spacing is 10dp, or 15dp for type 0 at position 2.
							int padding = 10;
							if (type == 0 && position == 2) {
								padding = 15;
							}
							return ScreenUtil.dpToPx(padding);
						})).build();
	}

	private void loadDetail() {
		presenter.getViewModel().requestGameDetailWithoutVideo(game.packageName);
	}

	/**
	 * Unlike the video page's version, it adds no "section" key; argument entries are merged last
	 * and replace equal keys.
	 */
	private HashMap<String, Object> buildStatMap() {
		HashMap statMap = new HashMap();
		statMap.put("ac_sub_ct", getStatPageName());
		if (game != null) {
			statMap.put("package_name", game.packageName);
		}
		if (this.statMap != null) {
			statMap.putAll(this.statMap);
		}
		return statMap;
	}
}
