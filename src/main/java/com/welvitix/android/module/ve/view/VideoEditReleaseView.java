/*
 * Lets the user finish an edited video before release: it shows the cover and takes a required
 * title, an optional description with game labels, and the game the video belongs to, then queues
 * the release. onShow binds the text and icon views to presenter keys, puts the VideoPreview from
 * the arguments into the view model, and derives the duration, the cover bitmap and a dark vibrant
 * cover color from it. onShown restores the title and labels from a held release, and onAfterShown
 * wires the clicks. Title, label and game choices come in as EventBus events, so the register call
 * in onShow is paired with the unregister call in onDestroyView. Labels are kept per game package
 * in gameLabelsMap under the current gameId, so each game keeps its own list.
 */
package com.welvitix.android.module.ve.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.manager.AppInstallChecker;
import com.welvitix.android.common.manager.RecentGameRecorder;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.event.ChosenGameHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.ve.model.LabelGroup;
import com.welvitix.android.module.ve.model.NameHolder;
import com.welvitix.android.module.ve.release.VideoReleaseHolder;
import com.welvitix.android.module.ve.helper.BelongPackageResolver;
import com.welvitix.android.module.ve.helper.VideoEditFragmentUtils;
import com.welvitix.android.module.ve.helper.VideoStatParams;
import com.welvitix.android.module.ve.helper.ViewStatHelper;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.release.notification.ReleaseNotifier;
import com.welvitix.android.module.ve.release2.VideoReleaseManager;
import com.welvitix.android.module.ve.release.internal.ReleaseInfoFactory;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;
import com.welvitix.android.module.ve.widget.alert.ProcessingAlert;
import com.welvitix.android.support.network.NetworkMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布视频的View
 */
@FragmentLayout(
        layout = R.layout.fragment_video_edit_release,
        container = R.id.easyfragment_contrib_layout_content_container)
public class VideoEditReleaseView extends BaseView<VideoEditViewModel> {

    @BindViewId(R.id.tv_label_desc)
    FontTextView labelDescView;
    @BindViewId(R.id.tv_labels)
    FontTextView labelsView;
    @BindViewId(R.id.tv_optional)
    FontTextView optionalView;
    @BindViewId(R.id.tv_required)
    FontTextView requiredView;
    @BindViewId(R.id.v_divide)
    View dividerView;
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

    /**
     * Current title. An empty or null value keeps the required marker visible and the release
     * button unclickable (see updateTitle and updateReleaseButton).
     */
    private String title;
    /**
     * Description from the label screen or from a restored release. It is turned into "" before it
     * is sent or passed back to the label screen.
     */
    private String desc;
    /**
     * Chosen labels per game package name. The entry for gameId is what gets released and what is
     * handed to the label screen; initGame and the game-choice event put an empty list so the
     * lookup finds an entry.
     */
    private Map<String,List<GameLabel>> gameLabelsMap = new HashMap<>();
    /**
     * Package name of the game the video is attributed to. It is resolved in initGame and replaced
     * when a game with a non-empty package is chosen.
     */
    private String gameId = "";
    /**
     * False until the title editor has been opened once. The first launch passes an empty string,
     * and later launches pass the text shown in titleView.
     */
    private boolean titleClicked = false;
    /**
     * Same first-open rule as titleClicked, for the description and label screen.
     */
    private boolean labelDescClicked = false;
    /**
     * Hex string of the cover's dark vibrant swatch, written by the asynchronous palette callback.
     * It stays "" if there is no such swatch, or if the callback has not run when release is
     * tapped.
     */
    private String coverColor = "";
    /**
     * Length read from the view model in loadVideoDuration; stays 0 when there is no preview.
     */
    private long videoDuration = 0;
    private ArrayList<GameLabel> gameLabels = new ArrayList<>();
    /**
     * True from showCloseDialog until its cancel action runs. While it is true, a back press
     * leaves the editor instead of opening another dialog.
     */
    private boolean dialogShowing = false;

    @Override
    public String getStatPageName() {
        return "video_edit_release";
    }

    @Override
    public boolean canSwipeToHide() {
        // Swipe-to-hide is off, so leaving goes through the close icon or back press, which route
        // through the discard dialog.
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        EasyFragmentLogger.debug("onShow");
        applyWindowInsets(false);
        // Lets this view receive the title, label and game events; the matching unregister call is
        // in onDestroyView.
        EventBus.getDefault().register(this);
        // Each key is bound to a view so that later presenter.put calls under the same key, as in
        // updateTitle and updateLabels, reach that view.
        presenter.put("videoTitle",new TextViewBinder(titleView));
        presenter.put("videoDesc",new TextViewBinder(labelDescView));
        presenter.put("videoLabels",new TextViewBinder(labelsView));
        presenter.put("gameName", new TextViewBinder(belongGameView));
        presenter.put("gameIcon", ImageOptions.appIconOptions(belongGameIcon));
        // Order matters. The preview must be in the view model before initGame resolves the game
        // from it. loadCover asks the view model for a fallback frame only after loadVideoDuration
        // has initialised its thumbnail manager. extractCoverColor reads the cover that loadCover
        // may have just created.
        loadVideoPreview();
        initGame();
        loadVideoDuration();
        loadCover();
        extractCoverColor();
        trackButtons();
    }

    @Override
    public void onShown() {
        super.onShown();
        EasyFragmentLogger.debug("onShown");
        // Release stays unclickable until updateTitle receives a non-empty title.
        releaseButton.setClickable(false);
        //移除部分VideoEdit相关fragment
        VideoEditFragmentUtils.removeVideoEditFragments(getEasyFragmentActivity());
        EasyFragmentLogger.debug("mTitleText %s", title);
        EasyFragmentLogger.debug("mDescText %s", desc);
        EasyFragmentLogger.debug("mGameLabels %b", ListUtils.isListEmpty(gameLabels));
        // A held release marks an earlier attempt. Its title and labels are restored and the
        // button text switches to the retry string.
        if (VideoReleaseHolder.peekVideoRelease() != null) {
            title = VideoReleaseHolder.getVideoRelease().title;
            updateTitle(title);
            restoreLabels();
            releaseButton.setText(getEasyFragmentActivity().getResources().getString(R.string.video_edit_release_retry));
        } else {
            releaseButton.setText(getEasyFragmentActivity().getResources().getString(R.string.video_edit_release));
        }
    }

    /**
     * Uses the edited output path, or the source path when there is none. It sets up the view
     * model's thumbnail manager for that file at screen width and reads the duration from it.
     */
    private void loadVideoDuration() {
        VideoPreview videoPreview = presenter.getViewModel().getVideoPreview();
        if (videoPreview != null) {
            String outVideoPath = videoPreview.outVideoPath;
            String videoPath = TextUtils.isEmpty(outVideoPath) ? videoPreview.videoPath : outVideoPath;
            try {
                presenter.getViewModel().initThumbnailManager(videoPath, ScreenUtil.getScreenWidth());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            videoDuration = presenter.getViewModel().getDurationByBigThumbnailManager();
            EasyFragmentLogger.debug("duration %d", videoDuration);
        }
    }

    /**
     * Resolves the game package from the preview and stores an empty label list for it, replacing
     * any list already there. The app name and icon are then shown through the bound keys.
     */
    private void initGame() {
        String id = getGameId();
        gameLabelsMap.put(id,new ArrayList<>());
        gameId = id;
        presenter.put("gameName", AppInstallChecker.getAppName(getEasyFragmentActivity(), id));
        presenter.put("gameIcon",AppInstallChecker.getAppIcon(getEasyFragmentActivity(), id));
    }

    /**
     * When the preview has no cover, takes the frame at position 0 from the view model. It stores
     * that frame on the preview and writes the preview back, so extractCoverColor and the release
     * step read the same bitmap.
     */
    private void loadCover() {
        VideoPreview videoPreview = presenter.getViewModel().getVideoPreview();
        if (videoPreview != null) {
            Bitmap coverBitmap = videoPreview.coverBitmap;
            if (coverBitmap == null) {
                coverBitmap = videoPreview.coverBitmap = presenter.getViewModel().getSeekBigThumbnail(0L, true);
                presenter.getViewModel().setVideoPreview(videoPreview);
            }
            // The fallback frame can also be null; the cover view is then left unset.
            if (coverBitmap != null) {
                coverView.setImageBitmap(coverBitmap);
            }
        }
    }

    /**
     * Palette generation runs asynchronously and sets coverColor only from its callback. A missing
     * or recycled cover, or no dark vibrant swatch, leaves coverColor at "".
     */
    private void extractCoverColor() {
        VideoPreview videoPreview = presenter.getViewModel().getVideoPreview();
        if (videoPreview != null) {
            Bitmap coverBitmap = videoPreview.coverBitmap;
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                Palette.Builder from = Palette.from(coverBitmap);
                from.generate(palette -> {
                    Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                    if (darkVibrantSwatch != null) {
                        int rgb = darkVibrantSwatch.getRgb();
                        // Integer.toHexString keeps the alpha byte first, so an opaque 0xFF123456
                        // becomes "ff123456".
                        coverColor = Integer.toHexString(rgb);
                        EasyFragmentLogger.debug("rgb = %d, mCoverImgColor = %s", rgb, coverColor);
                    }
                });
            }
        }
    }

    private String getGameId() {
        return BelongPackageResolver.resolveBelongPackageName(this, presenter.getViewModel().getVideoPreview());
    }

    private void loadVideoPreview() {
        Bundle arguments = getArgumentsSafe();
        // getParcelable returns null when the argument is absent; the loaders in onShow check the
        // preview for null.
        VideoPreview videoPreview = arguments.getParcelable("arg_video_preview");

        presenter.getViewModel().setVideoPreview(videoPreview);
    }

    /**
     * 弹出放弃发布的确认框，并给触发的View打上统计参数
     *
     * @param statSourceView
     */
    private void showCloseDialog(View statSourceView) {
        // Set before the dialog appears, so a back press while it is up exits directly. Only the
        // cancel action clears it.
        dialogShowing = true;
        DialogView.Builder builder = new DialogView.Builder()
                .withTitle(getString(R.string.not_release_title))
                .withCancelText(getString(R.string.not_release_cancel))
                .withOkText(getString(R.string.not_release_ok));

        // Confirming leaves the whole video editor and logs release_back; cancelling clears
        // dialogShowing and logs release_cancel. Both merge the preview parameters with this
        // view's parameters, and the latter win on shared keys because they are added second.
        ConfirmDialog confirmDialog = CommunityNavigator.showConfirmDialog(getEasyFragmentActivity(), builder, () -> {
            VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity());

            HashMap<String, Object> statParams = new HashMap<>();
            statParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            statParams.putAll(ViewStatHelper.getStatParams(this));
            ViewTracker.trackClick("release_back", statParams);
        }, () -> {
            dialogShowing = false;

            HashMap<String, Object> statParams = new HashMap<>();
            statParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            statParams.putAll(ViewStatHelper.getStatParams(this));
            ViewTracker.trackClick("release_cancel", statParams);
        });

        presenter.attachDialog(confirmDialog);

        //stat tag
        HashMap<String, Object> statParams = new HashMap<>();
        statParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
        statParams.putAll(ViewStatHelper.getStatParams(this));
        // The same parameters are tagged onto the view that opened the dialog: the close icon, or
        // the back view from onBackPressed.
        StatTags.setParamsTag(statSourceView, statParams);
    }

    @Override
    protected void onAfterShown() {
        // The close icon always asks for confirmation before discarding.
        presenter.onClick(R.id.iv_close, v -> {
            showCloseDialog(v);
        });

        // Release flow: tag stats, require network and a non-empty title, gather the current
        // game's labels, build the release info, then ask for confirmation before queueing.
        presenter.onClick(R.id.tv_video_release, view -> {
            //tag
            HashMap<String, Object> statParams = new HashMap<>();
            statParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            statParams.putAll(ViewStatHelper.getStatParams(this));
            StatTags.setParamsTag(view, statParams);
            if (!NetworkMonitor.getInstance().hasNetwork()){
                CustomToast.showWarningToast(getEasyFragmentActivity(), getEasyFragmentActivity().getResources().getString(R.string.release_no_net));
                return;
            }
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(R.string.video_release_title_empty);
            } else {
                List<Integer> labels = new ArrayList<>();
                if (gameLabelsMap.containsKey(gameId)) {
                    List<GameLabel> gameLabels = gameLabelsMap.get(gameId);
                    if (ListUtils.isListNotEmpty(gameLabels)) {
                        for (GameLabel label : gameLabels) {
                            labels.add(label.id);
                        }
                    }
                }
                // A null description becomes "" before it goes into the release info.
                desc = TextUtils.isEmpty(desc) ? "" : desc;

                VideoPreview videoPreview = presenter.getViewModel().getVideoPreview();
                // 输出路径
                String outVideoPath = videoPreview.outVideoPath;
                String videoPath = TextUtils.isEmpty(outVideoPath) ? videoPreview.videoPath : outVideoPath;
                Bitmap coverBitmap = videoPreview.coverBitmap;
                // The cast holds because every list stored in gameLabelsMap is an ArrayList, as
                // put by initGame, the game event, updateLabels and restoreLabels.
                ArrayList<GameLabel> releaseLabels = gameLabelsMap.containsKey(gameId) ? (ArrayList<GameLabel>) gameLabelsMap.get(gameId) : new ArrayList<GameLabel>();
                // The info is built at tap time, so coverColor is whatever the palette callback
                // had written by then, possibly "".
                VideoReleaseInfo info = ReleaseInfoFactory.createReleaseInfo(gameId,title,desc,coverColor,releaseLabels,coverBitmap,videoPath,videoDuration);
                ConfirmDialog dialog = DialogFactory.createConfirmDialog(getEasyFragmentActivity(), ok -> {
                    // Network is checked again because time can pass while the confirm dialog is
                    // open. On success the release is queued, and a processing alert and a
                    // notification are shown.
                    if (NetworkMonitor.getInstance().hasNetwork()) {
                        VideoReleaseManager.getInstance().enqueueAgain(info);
                        ProcessingAlert.show(getEasyFragmentActivity()).attachView();
                        ReleaseNotifier.getInstance().showNotification(info);
                        VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity()); //直接退出编辑界面
                    } else {
                        CustomToast.showWarningToast(getEasyFragmentActivity(), getEasyFragmentActivity().getResources().getString(R.string.release_no_net));
                    }
                });
                presenter.attachDialog(dialog);
            }
        });

        // The first tap opens the title editor empty and sets titleClicked; later taps pass the
        // text currently shown in titleView.
        presenter.onClick(R.id.rl_video_title, view -> {
            if (!titleClicked){
                VideoTitleView.launch(getEasyFragmentActivity(),"");
                titleClicked = true;
            }else {
                VideoTitleView.launch(getEasyFragmentActivity(),titleView.getText().toString());
            }
        });

        // Same first-tap rule for the label screen, which always gets gameId and that game's label
        // list. Later taps also pass the description, with null turned into "".
        presenter.onClick(R.id.rl_label_desc, view -> {
            if (!labelDescClicked) {
                VideoEditRouter.openLabel(getEasyFragmentActivity(), "", gameId, (ArrayList<GameLabel>) gameLabelsMap.get(gameId));
                labelDescClicked = true;
            } else {
                desc = TextUtils.isEmpty(desc) ? "" : desc;
                VideoEditRouter.openLabel(getEasyFragmentActivity(), desc,gameId,(ArrayList<GameLabel>) gameLabelsMap.get(gameId));
            }
        });
        // The text, the change link and the icon all open the same game picker with the same
        // arguments. A chosen game is handled in onScreenRecorderAddGameEvent.
        presenter.onClick(R.id.tv_add_belong_game,view -> {
            CommunityNavigator.showScreenRecorderInstall(getEasyFragmentActivity(),1,new ArrayList<>());
        });
        presenter.onClick(R.id.tv_change_game,view -> CommunityNavigator.showScreenRecorderInstall(getEasyFragmentActivity(),1,new ArrayList<>()));
        presenter.onClick(R.id.iv_add_belong_game,view -> {
            CommunityNavigator.showScreenRecorderInstall(getEasyFragmentActivity(),1,new ArrayList<>());
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyFragmentLogger.debug("onDestroy");
    }

    @Override
    public void onDestroyView() {
        EasyFragmentLogger.debug("onDestroyView");
        super.onDestroyView();
        // Matches the register call in onShow.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main thread delivery is needed because updateTitle touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoTitleEvent(NameHolder nameHolder){
        updateTitle(nameHolder.getName());
    }

    /**
     * The button is clickable and in the main color only for a non-empty title; otherwise it gets
     * the other color and is made unclickable.
     */
    private void updateReleaseButton(){
        if (!TextUtils.isEmpty(title)){
            releaseButton.setBackgroundColor(getResources().getColor(R.color.default_main_color01));
            releaseButton.setClickable(true);
        }else {
            releaseButton.setBackgroundColor(getResources().getColor(R.color.color_664D00));
            releaseButton.setClickable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoLabelEvent(LabelGroup labelGroup) {
        updateLabels(labelGroup.title, labelGroup.labels);
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onScreenRecorderAddGameEvent(ChosenGameHolder chosenGameHolder)
    {
        ScreenRecorderChooseGame game = chosenGameHolder.game;
        String packageName = game.installAPKInfo.packageName;
        String appName = game.installAPKInfo.appName;
        // An empty package is only logged. gameId and the labels stay unchanged, but the name,
        // icon and button below are still updated.
        if (TextUtils.isEmpty(packageName)) {
            EasyFragmentLogger.error("onScreenRecorderAddGameEvent-->packageName == null");
        }else {
            gameId = packageName;
            // An existing list for this game is kept, so returning to an earlier game keeps its
            // labels in the map.
            if (!gameLabelsMap.containsKey(gameId)){
                gameLabelsMap.put(packageName,new ArrayList<>());
            }
            // Records the package in the recent-game history under key_recently_upload_game, with
            // 10 passed alongside.
            RecentGameRecorder.addToHistory(packageName, "key_recently_upload_game", 10);
        }
        presenter.put("gameName",appName);
        presenter.put("gameIcon",game.installAPKInfo);
        belongGameIcon.setBackgroundDrawable(null);
        updateReleaseButton();
    }

    private void trackButtons() {
        // Page-name tags let click statistics tell the release button from the close icon.
        StatTags.setPageName(releaseButton, "release");
        StatTags.setPageName(findViewById(R.id.iv_close), "close");
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes back. A back press while the discard dialog is up leaves the editor and
        // logs release_back, as confirming would; otherwise the dialog opens with stats tagged on
        // the back view.
        if (dialogShowing) {
            VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity());

            HashMap<String, Object> statParams = new HashMap<>();
            statParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            statParams.putAll(ViewStatHelper.getStatParams(this));
            ViewTracker.trackClick("release_back", statParams);
        } else {
            showCloseDialog(findViewById(R.id.iv_page_back));
        }
        return true;
    }

    @Override
    public void onCover() {
        super.onCover();
        EasyFragmentLogger.debug("onCover");
    }

    @Override
    public void onCovered() {
        super.onCovered();
    }

    @Override
    public void onUncover() {
        super.onUncover();
        EasyFragmentLogger.debug("onUncover");
    }

    @Override
    public void onUncovered() {
        super.onUncovered();
        EasyFragmentLogger.debug("onUncovered");
    }

    /**
     * 更新描述与标签
     *
     * @param labels
     */
    private void updateLabels(String desc, ArrayList<GameLabel> labels) {
        // Labels and divider show only when there are labels. The optional marker shows only when
        // both the labels and the description are empty.
        if (ListUtils.isListEmpty(labels)) {
            optionalView.setVisibility(View.GONE);
            labelsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            labelsView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isListEmpty(labels) && TextUtils.isEmpty(desc)) {
            optionalView.setVisibility(View.VISIBLE);
        } else {
            optionalView.setVisibility(View.GONE);
        }
        StringBuilder builder = new StringBuilder();
        if (ListUtils.isListNotEmpty(labels)) {//标签之间都用两个空格隔离
            for (GameLabel label : labels) {
                // Labels a and b give "#a  #b  ", with the trailing two spaces kept after the last
                // label.
                builder.append("#").append(label.name).append("  ");
            }
        }
        // The fields are set before the presenter update, so the release click and the label
        // screen read the same values that are on display.
        this.desc = desc;
        this.gameLabels = labels;
        presenter.put("videoDesc",desc);
        presenter.put("videoLabels",builder.toString());
        // Stored under the current gameId, so the labels stay with the game chosen when they were
        // applied.
        gameLabelsMap.put(gameId,labels);
    }

    /**
     * Applies the same visibility and text rules as updateLabels, but reads the held release's
     * labels and summary.
     */
    private void restoreLabels(){
        if (VideoReleaseHolder.peekVideoRelease() == null){
            EasyFragmentLogger.debug("videoRelease is null");
        }else {
            ArrayList<GameLabel> gameLabels = VideoReleaseHolder.getVideoRelease().mGameLabels;
            String summary = VideoReleaseHolder.getVideoRelease().summary;
            if (ListUtils.isListEmpty(gameLabels)) {
                optionalView.setVisibility(View.GONE);
                labelsView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                labelsView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
            if (ListUtils.isListEmpty(gameLabels) && TextUtils.isEmpty(summary)) {
                optionalView.setVisibility(View.VISIBLE);
            } else {
                optionalView.setVisibility(View.GONE);
            }
            StringBuilder builder = new StringBuilder();
            if (ListUtils.isListNotEmpty(gameLabels)) {//标签之间都用两个空格间隔
                for (GameLabel label : gameLabels) {
                    builder.append("#").append(label.name).append("  ");
                }
            }
            desc = summary;
            this.gameLabels = gameLabels;
            presenter.put("videoDesc",summary);
            presenter.put("videoLabels",builder.toString());
            gameLabelsMap.put(gameId,gameLabels);
        }
    }

    /**
     * Shows the required marker for an empty title, pushes the title to its view and stores it.
     * The field must be set before updateReleaseButton runs, because that method reads it.
     */
    private void updateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            requiredView.setVisibility(View.VISIBLE);
        } else {
            requiredView.setVisibility(View.GONE);
        }
        presenter.put("videoTitle",title);
        this.title = title;
        updateReleaseButton();
    }
}
