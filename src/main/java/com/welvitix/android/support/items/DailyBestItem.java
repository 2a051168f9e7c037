/*
 * Describes one "daily best" row for a RecyclerBinder list: a video thumbnail, the post's game
 * with icon, name, description and download button, the publish month and day, and the play count
 * with duration. The view binder runs once per created holder and installs image options and click
 * handlers. The data binder runs on every bind and stores the VideoPost in the item view's
 * list_item_data tag. The click handlers read that tag back, so they act on whichever post was
 * bound last, and each attaches a statistics map from buildStatMap before calling the
 * DailyBestListener.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.VideoViewerAndDurationLayout;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class DailyBestItem implements RecyclerBinder.ItemDescriptor<VideoPost> {
    /**
     * Copied into each statistics map, both as is and as the prefix of the section name, e.g. key
     * home gives section home_daily.
     */
    private String pageKey;
    /**
     * May be null; then getViewBinder installs no click handlers at all and rows only display
     * data.
     */
    private DailyBestListener listener;

    public DailyBestItem(String pageKey, DailyBestListener listener) {
        this.pageKey = pageKey;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_daily_best_game;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
            StatTags.setPageName(holder.findView(R.id.iv_game_icon), "game_info");
            StatTags.setPageName(holder.getItemView(), "item");

            holder.setBinder(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailCornerOptions((ImageView) holder.findView(R.id.iv_video_thumbnail)));
            holder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.findView(R.id.iv_game_icon)));
            if (null != listener) {
                holder.findView(R.id.iv_game_icon).setOnClickListener(v -> {
                    // The post is read from the tag at click time rather than captured, because
                    // the holder is reused for different posts; icon taps on posts without a game
                    // are ignored.
                    VideoPost videoPost = (VideoPost) holder.getItemView().getTag(R.id.list_item_data);
                    Game game = videoPost.game;
                    if (null != game) {
                        StatTags.setParamsTag(v, buildStatMap(videoPost));
                        listener.onGameClick(v, game);
                    }
                });
                holder.getItemView().setOnClickListener(v -> {
                    VideoPost videoPost = (VideoPost) v.getTag(R.id.list_item_data);
                    // The video tap calls the listener whether or not the post has a game; without
                    // one, package_name is simply absent from the map.
                    StatTags.setParamsTag(v, buildStatMap(videoPost));
                    listener.onVideoClick(v, videoPost);
                });
            }
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        return (view, holder, item, position) -> {
            Game game = item.game;

            holder.setContent(R.id.iv_video_thumbnail, item.coverPictureUrl);
            if (null != game) {
                holder.setContent(R.id.iv_game_icon, game.iconUrl);
                holder.setContent(R.id.tv_game_name, game.title);
                DownloadButton btnDownload = (DownloadButton) holder.findView(R.id.btn_download);
                btnDownload.setGame(game);
                btnDownload.setStatMap(buildStatMap(item));
                holder.setContent(R.id.tv_game_desc, game.description);
            }

            // The click handlers installed in getViewBinder depend on this tag to find the current
            // post.
            holder.getItemView().setTag(R.id.list_item_data, item);

            // The result is used with the month at index 0 and the day at index 1.
            String[] date = DateUtils.getMonthAndDay(item.publishTime);
            holder.setContent(R.id.tv_daily_date, date[1]);
            holder.setContent(R.id.tv_daily_month, date[0]);

            VideoViewerAndDurationLayout viewerAndDuration = (VideoViewerAndDurationLayout) holder.findView(R.id.layout_viewer_and_duration);
            viewerAndDuration.setStyle(10);
            viewerAndDuration.setPlayNum(String.valueOf(item.playNum));
            viewerAndDuration.setDuration(DateUtils.formatDuration(item.duration));
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<VideoPost> getDataTypeTeller() {
        return null;
    }

    /**
     * Builds the parameters attached to both taps and to the download button; the title is
     * URI-encoded and package_name is added only when the post has a game.
     */
    private HashMap<String, Object> buildStatMap(VideoPost item) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", pageKey);
        map.put("section", pageKey + "_daily");
        map.put("video_title", Uri.encode(item.title));
        map.put("post_id", item.postId);
        if (null != item.game) {
            map.put("package_name", item.game.packageName);
        }
        return map;
    }

    public interface DailyBestListener {
        void onGameClick(View view, Game game);

        void onVideoClick(View view, VideoPost videoPost);
    }
}
