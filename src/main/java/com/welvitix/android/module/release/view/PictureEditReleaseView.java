/*
 * Screen where the user finishes a picture release. It takes the image path, shows the picture as
 * a cover, and gathers a title, an optional description with labels, and a game before submitting.
 * Title, labels and game arrive as EventBus events from the title editor, the label editor and the
 * game chooser, so the view registers in onShow and unregisters in onDestroyView. The release
 * button builds a ReleaseInfo through ReleaseInfoFactory and shows a confirm dialog. On
 * confirmation it hands the info to PictureReleaseManager, shows a processing alert and a
 * notification, then closes. Leaving the page goes through a confirm dialog whose state is tracked
 * by releasePending.
 */
package com.welvitix.android.module.release.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvitix.R;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.event.ChosenGameHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.release.PictureReleaseManager;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.release.notification.ReleaseNotificationManager;
import com.welvitix.android.module.release.publish.ReleaseInfoFactory;
import com.welvitix.android.module.ve.model.LabelGroup;
import com.welvitix.android.module.ve.model.NameHolder;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.view.ChooseMediaView;
import com.welvitix.android.module.ve.view.VideoTitleView;
import com.welvitix.android.module.ve.widget.alert.ProcessingAlert;
import com.welvitix.android.support.network.NetworkMonitor;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;
import net.neevek.android.lib.easyfragment.FragmentStack;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(
        layoutId = R.layout.fragment_video_edit_release,
        containerId = R.id.easyfragment_contrib_layout_content_container
)
public class PictureEditReleaseView extends BaseView<BaseViewModel> {
    @BindViewId(R.id.tv_label_desc)
    FontTextView labelDescView;
    @BindViewId(R.id.tv_labels)
    FontTextView labelsView;
    @BindViewId(R.id.tv_optional)
    FontTextView optionalView;
    @BindViewId(R.id.tv_required)
    FontTextView requiredView;
    @BindViewId(R.id.v_divide)
    View divideView;
    @BindViewId(R.id.tv_add_belong_game)
    FontTextView belongGameView;
    @BindViewId(R.id.iv_add_belong_game)
    ImageView belongGameIcon;
    @BindViewId(R.id.tv_video_release)
    FontTextView releaseButton;
    @BindViewId(R.id.tv_release_title)
    FontTextView titleView;
    @BindViewId(R.id.iv_video_cover)
    ImageView coverView;
    private String title;
    private String desc;
    /**
     * Chosen labels per game package name, so switching to another game and back keeps each game's
     * labels. Before any game is picked, labels are stored under the initial gamePackageName.
     */
    private Map<String, List<GameLabel>> labelsMap = new HashMap();
    private String gamePackageName = "";
    /**
     * Whether the title editor has been opened once. The first opening passes no text, so the tip
     * that setupListeners puts in the title view is not taken as the title.
     */
    private boolean titleDialogShown = false;
    /**
     * Applies the same first-opening rule to the description and label editor.
     */
    private boolean labelDescShown = false;
    private String mainColor = "";
    /**
     * Holds the labels from the latest label event; these are the labels sent with the release.
     */
    private ArrayList<GameLabel> gameLabels = new ArrayList();
    /**
     * True while the leave dialog from onCloseClicked is open; back presses then hide the page
     * directly.
     */
    private boolean releasePending = false;
    private String imagePath = "";

    public PictureEditReleaseView() {
    }

    @Override
    public String getStatPageName() {
        return "picture_edit_release";
    }

    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        this.applyWindowInsets(false);
        EventBus.getDefault().register(this);
        this.trackViewEvents();
        this.removeChooseMediaFragments(this.getEasyFragmentActivity());
    }

    @Override
    protected void onAfterShown() {
        viewActionBinder.setOnClick(R.id.iv_close, (v) -> {
            this.onCloseClicked(v);
        });
        viewActionBinder.setOnClick(R.id.tv_video_release, (v) -> {
            HashMap map = new HashMap();
            map.put("", this.getStatPageName());
            StatTags.setParamsTag(v, map);
            // The network is checked before the title, so with no network the user sees the
            // network warning even when the title is also empty.
            if (!NetworkMonitor.getInstance().hasNetwork()) {
                CustomToast.showWarningToast(this.getEasyFragmentActivity(), this.getEasyFragmentActivity().getResources().getString(R.string.release_no_net));
            } else if (TextUtils.isEmpty(this.title)) {
                ToastUtils.showToast(R.string.video_release_title_empty);
            } else {
                List arrayList = new ArrayList();
                if (this.labelsMap.containsKey(this.gamePackageName)) {
                    List<GameLabel> mGameLabels = (List) this.labelsMap.get(this.gamePackageName);
                    if (ListUtils.isListNotEmpty(mGameLabels)) {
                        for (GameLabel gameLabel : mGameLabels) {
                            arrayList.add(gameLabel.id);
                        }
                    }
                }

                // Normalized so the description part never carries null.
                this.desc = TextUtils.isEmpty(this.desc) ? "" : this.desc;
                // Built once per click, so each click makes a ReleaseInfo with a fresh release id,
                // and the dialog callback submits exactly this object.
                ReleaseInfo info = new ReleaseInfoFactory.PublishInfoBuilder()
                        .setFile(this.imagePath)
                        .setDesc(this.gamePackageName, this.title, this.desc, this.mainColor, this.gameLabels)
                        .build();
                // The network is checked again once the user confirms the release
                ConfirmDialog confirmDialog = DialogFactory.createConfirmDialog(this.getEasyFragmentActivity(), (confirmed) -> {
                    if (NetworkMonitor.getInstance().hasNetwork()) {

                        PictureReleaseManager.getInstance().submit(info);

                        ProcessingAlert.show(this.getEasyFragmentActivity())
                                .setMessage(this.getResources().getString(R.string.picture_release_notify_processing_text))
                                .attachView();
                        ReleaseNotificationManager.getInstance().showNotification(info);
                        this.hide(false);
                    } else {
                        CustomToast.showWarningToast(this.getEasyFragmentActivity(), this.getEasyFragmentActivity().getResources().getString(R.string.release_no_net));
                    }
                });
                viewActionBinder.showDialog(confirmDialog);
            }
        });
        viewActionBinder.setOnClick(R.id.rl_video_title, (v) -> {
            if (!this.titleDialogShown) {
                VideoTitleView.launch(this.getEasyFragmentActivity(), "");
                this.titleDialogShown = true;
            } else {
                // Later openings pass the current title text, so the editor starts from what is
                // shown.
                VideoTitleView.launch(this.getEasyFragmentActivity(), this.titleView.getText().toString());
            }

        });
        viewActionBinder.setOnClick(R.id.rl_label_desc, (v) -> {
            if (!this.labelDescShown) {
                // The list for the current game is null when the map has no entry for it yet.
                VideoEditRouter.openLabel(this.getEasyFragmentActivity(), "", this.gamePackageName, (ArrayList) this.labelsMap.get(this.gamePackageName));
                this.labelDescShown = true;
            } else {
                this.desc = TextUtils.isEmpty(this.desc) ? "" : this.desc;
                VideoEditRouter.openLabel(this.getEasyFragmentActivity(), this.desc, this.gamePackageName, (ArrayList) this.labelsMap.get(this.gamePackageName));
            }

        });
        // All three game controls open the same chooser, and its choice comes back through
        // onScreenRecorderAddGameEvent.
        viewActionBinder.setOnClick(R.id.tv_add_belong_game, (v) -> {
            CommunityNavigator.showScreenRecorderInstall(this.getEasyFragmentActivity(), 1, new ArrayList<ScreenRecorderChooseGame>());
        });
        viewActionBinder.setOnClick(R.id.tv_change_game, (v) -> {
            CommunityNavigator.showScreenRecorderInstall(this.getEasyFragmentActivity(), 1, new ArrayList<ScreenRecorderChooseGame>());
        });
        viewActionBinder.setOnClick(R.id.iv_add_belong_game, (v) -> {
            CommunityNavigator.showScreenRecorderInstall(this.getEasyFragmentActivity(), 1, new ArrayList<ScreenRecorderChooseGame>());
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // This argument is set when the page is launched through
        // PublishPictureNavigator.openPictureEdit; an empty value means the page came from the URL
        // route instead.
        this.imagePath = this.getArgumentsSafe().getString("image_path", "");
        EasyFragmentLogger.debug("Argument imagePath = %s", this.imagePath);
        if (TextUtils.isEmpty(this.imagePath)) {
            // Read from the query of the publishPicture URL and decoded, so %2Fsdcard%2Fa+b.png
            // becomes /sdcard/a b.png again.
            this.imagePath = Navigator.getQueryParameter(this.getEasyFragmentActivity(), "image_path", "");
            this.imagePath = URLDecoder.decode(this.imagePath);
            EasyFragmentLogger.debug("QueryParameter imagePath = %s", this.imagePath);
        }

    }

    @Override
    protected void loadData() {
        super.loadData();
        // Binds the keys that setupListeners and the event handlers later write to with setValue.
        viewActionBinder.bind("videoTitle", new TextViewBinder(this.titleView));
        viewActionBinder.bind("videoDesc", new TextViewBinder(this.labelDescView));
        viewActionBinder.bind("videoLabels", new TextViewBinder(this.labelsView));
        viewActionBinder.bind("gameName", new TextViewBinder(this.belongGameView));
        viewActionBinder.bind("gameIcon", ImageOptions.appIconOptions(this.belongGameIcon));
        viewActionBinder.bind("release", new TextViewBinder(this.releaseButton));
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewActionBinder.setValue("videoTitle", this.getString(R.string.picture_release_title_tip));
        viewActionBinder.setValue("release", this.getString(R.string.picture_release));
        // An empty path closes the page with a toast. A path that does not point to an existing
        // regular file keeps the page open but leaves the cover empty.
        if (TextUtils.isEmpty(this.imagePath)) {
            ToastUtils.showLongToast("image path is empty");
            this.hide(false);
        } else {
            File file = new File(this.imagePath);
            if (AssetReader.exists(file) && file.isFile()) {
                Glide.with(this.getContext()).load(this.imagePath).into(this.coverView);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the leave dialog is open, a back press closes the page at once instead of opening
        // a second dialog.
        if (this.releasePending) {
            this.hide(false);
        } else {
            this.onCloseClicked(this.findViewById(R.id.iv_page_back));
        }
        // Returns true in both branches, marking the back press as handled.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onShow.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler updates views; titles from the title editor
     * reach updateTitle through here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoTitleEvent(NameHolder holder) {
        this.updateTitle(holder.getName());
    }

    private void updateReleaseButton() {
        // The enabled state depends only on the title; game and labels are optional.
        if (!TextUtils.isEmpty(this.title)) {
            this.releaseButton.setBackgroundColor(this.getResources().getColor(R.color.default_main_color01));
            this.releaseButton.setClickable(true);
        } else {
            this.releaseButton.setBackgroundColor(this.getResources().getColor(R.color.color_664D00));
            this.releaseButton.setClickable(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoLabelEvent(LabelGroup group) {
        this.updateLabels(group.title, group.labels);
    }

    /**
     * Has no threadMode, so EventBus delivers this on the posting thread, unlike the two MAIN
     * handlers.
     */
    @Subscribe
    public void onScreenRecorderAddGameEvent(ChosenGameHolder event) {
        ScreenRecorderChooseGame chooseGame = event.game;
        String packageName = chooseGame.installAPKInfo.packageName;
        String appName = chooseGame.installAPKInfo.appName;
        // A game with no package name is logged and gamePackageName keeps its previous value, but
        // the name and icon below are still shown.
        if (TextUtils.isEmpty(packageName)) {
            EasyFragmentLogger.error("onScreenRecorderAddGameEvent-->packageName == null");
        } else {
            this.gamePackageName = packageName;
            // Only a game seen for the first time gets an empty label list; a game picked again
            // keeps its earlier labels.
            if (!this.labelsMap.containsKey(this.gamePackageName)) {
                this.labelsMap.put(this.gamePackageName, new ArrayList());
            }
        }

        viewActionBinder.setValue("gameName", appName);
        viewActionBinder.setValue("gameIcon", chooseGame.installAPKInfo);
        // Clears the icon view's background so that only the bound app icon shows.
        this.belongGameIcon.setBackgroundDrawable(null);
        this.updateReleaseButton();
    }

    private void updateLabels(String desc, ArrayList<GameLabel> gameLabels) {
        // With no labels, the labels row and divider are hidden. The optional hint shows only when
        // both the labels and the description are empty.
        if (ListUtils.isListEmpty(gameLabels)) {
            this.optionalView.setVisibility(View.GONE);
            this.labelsView.setVisibility(View.GONE);
            this.divideView.setVisibility(View.GONE);
        } else {
            this.labelsView.setVisibility(View.VISIBLE);
            this.divideView.setVisibility(View.VISIBLE);
        }

        if (ListUtils.isListEmpty(gameLabels) && TextUtils.isEmpty(desc)) {
            this.optionalView.setVisibility(View.VISIBLE);
        } else {
            this.optionalView.setVisibility(View.GONE);
        }

        StringBuilder builder = new StringBuilder();
        // Labels A and B produce "#A  #B  ", with each tag followed by two spaces.
        if (ListUtils.isListNotEmpty(gameLabels)) {
            for (GameLabel label : gameLabels) {
                builder.append("#").append(label.name).append("  ");
            }
        }

        this.desc = desc;
        this.gameLabels = gameLabels;
        viewActionBinder.setValue("videoDesc", desc);
        viewActionBinder.setValue("videoLabels", builder.toString());
        // Stores the list under the game selected now, so labels chosen before a game is picked
        // stay under the initial package name.
        this.labelsMap.put(this.gamePackageName, gameLabels);
    }

    private void updateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            // The required marker is shown whenever no title is set.
            this.requiredView.setVisibility(View.VISIBLE);
        } else {
            this.requiredView.setVisibility(View.GONE);
        }

        viewActionBinder.setValue("videoTitle", title);
        this.title = title;
        this.updateReleaseButton();
    }

    private void onCloseClicked(View v) {
        // Set before the dialog is shown so onBackPressed can tell the dialog is up; only the
        // cancel path clears it.
        this.releasePending = true;
        DialogView.Builder builder = (new DialogView.Builder()).withTitle(this.getString(R.string.picture_not_release_title)).withCancelText(this.getString(R.string.not_release_cancel)).withOkText(this.getString(R.string.not_release_ok));
        // The first callback leaves the page and logs release_back. The second keeps the user
        // here, clears releasePending and logs release_cancel.
        ConfirmDialog confirmDialog = CommunityNavigator.showConfirmDialog(this.getEasyFragmentActivity(), builder, () -> {
            this.hide(false);
            HashMap<String, Object> map = new HashMap();
            map.put("", this.getStatPageName());
            ViewTracker.trackClick("release_back", map);
        }, () -> {
            this.releasePending = false;
            HashMap<String, Object> map = new HashMap();
            map.put("", this.getStatPageName());
            ViewTracker.trackClick("release_cancel", map);
        });
        viewActionBinder.showDialog(confirmDialog);
        HashMap map = new HashMap();
        map.put("", this.getStatPageName());
        StatTags.setParamsTag(v, map);
    }

    /**
     * Names the release and close views for click statistics.
     */
    private void trackViewEvents() {
        StatTags.setPageName(this.releaseButton, "release");
        StatTags.setPageName(this.findViewById(R.id.iv_close), "close");
    }

    // Drops media picker pages still left on the fragment stack
    private void removeChooseMediaFragments(EasyFragmentActivity activity) {
        if (activity != null) {
            FragmentStack stack = activity.getFragmentStack();

            // Walks from the top down, so removing index i does not shift the entries still to be
            // visited.
            for (int i = stack.getTopIndex(); i >= 0; --i) {
                Object fragment = stack.getFragmentAt(i);
                if (fragment instanceof ChooseMediaView) {
                    stack.removeAt(i);
                }
            }
        }

    }
}
