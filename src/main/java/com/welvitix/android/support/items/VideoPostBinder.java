package com.welvitix.android.support.items;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class VideoPostBinder implements RecyclerBinder.ItemDescriptor<ListItem<VideoPost>> {
    private Context context;
    private VideoPostClickListener listener;
    private String section;

    public VideoPostBinder(Context context, String section, VideoPostClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.section = section;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_type15_style0_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        RecyclerBinder.ItemViewBinder viewBinder = (itemView, holder) -> {
            holder.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) holder.findView(R.id.iv_author_avatar)));
            holder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.findView(R.id.iv_game_icon)));
            holder.setBinder(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) holder.findView(R.id.iv_video_thumbnail)));

            if (listener != null) {

                holder.findView(R.id.iv_game_icon).setOnClickListener((v -> {
                    ListItem<VideoPost> item = (ListItem<VideoPost>) holder.getItemView().getTag();
                    VideoPost videoPost = item.data;

                    HashMap statMap = buildStatMap();
                    statMap.put("pos", holder.getDataPosition());
                    if (videoPost.game != null) {
                        statMap.put("package_name", videoPost.game.packageName);
                        statMap.put("game_id", videoPost.game.gameId);
                    }
                    StatTags.setParamsTag(v, statMap);

                    listener.onGameIconClick(v, videoPost.game);
                }));

                holder.getItemView().findViewById(R.id.layout_item_title).setOnClickListener((v -> {
                    Object object = holder.getItemView().getTag();
                    ListItem<VideoPost> videoPostItem = (ListItem<VideoPost>) object;
                    VideoPost videoPost = videoPostItem.data;

                    HashMap statMap = buildStatMap();
                    statMap.put("pos", holder.getDataPosition());
                    if(videoPost.game != null){
                        statMap.put("package_name", videoPost.game.packageName);
                        statMap.put("game_id", videoPost.game.gameId);
                    }
                    StatTags.setParamsTag(v, statMap);

                    listener.onGameTitleClick(v, videoPost.game);
                }));

                holder.findView(R.id.layout_video_info).setOnClickListener(v -> {
                    ListItem<VideoPost> item = (ListItem<VideoPost>) holder.getItemView().getTag();
                    VideoPost videoPost = item.data;

                    HashMap statMap = buildStatMap();
                    statMap.put("pos", holder.getDataPosition());
                    statMap.put("post_id", videoPost.postId);

                    if (videoPost.game != null) {
                        statMap.put("package_name", videoPost.game.packageName);
                        statMap.put("game_id", videoPost.game.gameId);
                    }
                    StatTags.setParamsTag(v, statMap);

                    listener.onVideoPostClick(v, videoPost);
                });

                holder.findView(R.id.iv_author_avatar).setOnClickListener(createAuthorClickListener(holder));
                holder.findView(R.id.tv_author_name).setOnClickListener(createAuthorClickListener(holder));

                bindItemTracking(holder);
            }
        };
        return viewBinder;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<VideoPost>> getDataBinder() {
        RecyclerBinder.ItemDataBinder dataBinder = (RecyclerBinder.ItemDataBinder<ListItem<VideoPost>>)
                (itemView, dataHolder, dataObject, dataObjectIndex) -> {

                    VideoPost item = dataObject.data;
                    dataHolder.setData(R.id.tv_author_name, item.nickname);
                    dataHolder.setData(R.id.iv_author_avatar, item.avatarUrl);

                    Game game = item.game;
                    if (game != null) {
                        dataHolder.setData(R.id.iv_game_icon, game.iconUrl);
                        dataHolder.setData(R.id.tv_item_title, game.title);
                    } else {
                        dataHolder.setData(R.id.iv_game_icon, null);
                        dataHolder.setData(R.id.tv_item_title, "");
                    }

                    dataHolder.setData(R.id.tv_video_views, String.valueOf(item.playNum));
                    dataHolder.setData(R.id.tv_video_duration, DateUtils.formatDurationCn(item.duration));

                    dataHolder.setData(R.id.tv_video_title, TextUtils.isEmpty(item.title) ? "" : item.title);
                    if (TextUtils.isEmpty(item.summary)) {
                        dataHolder.getItemView().findViewById(R.id.tv_video_brief).setVisibility(View.GONE);
                    } else {
                        dataHolder.getItemView().findViewById(R.id.tv_video_brief).setVisibility(View.VISIBLE);
                        dataHolder.setData(R.id.tv_video_brief, item.summary);
                    }
                    dataHolder.setData(R.id.iv_video_thumbnail, item.coverPictureUrl);
                    dataHolder.getItemView().setTag(dataObject);

                    // 下载按钮
                    DownloadButton downloadButton = (DownloadButton) dataHolder.findView(R.id.btn_download);
                    downloadButton.setGame(game);
                    downloadButton.setStatMap(buildStatMap());
                };
        return dataBinder;
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<VideoPost>> getDataTypeTeller() {
        return dataObject -> dataObject.type == 15;
    }

    private View.OnClickListener createAuthorClickListener(RecyclerBinder.BinderHolder holder) {
        return v -> {
            ListItem<VideoPost> item = (ListItem<VideoPost>) holder.getItemView().getTag();
            VideoPost videoPost = item.data;

            HashMap statMap = buildStatMap();
            statMap.put("user_id", videoPost.uid);
            statMap.put("pos", holder.getDataPosition());
            StatTags.setParamsTag(v, statMap);

            listener.onAuthorClick(v, videoPost, holder.getItemView());
        };
    }

    private void bindItemTracking(RecyclerBinder.BinderHolder holder) {
        String pageName = "avatar";
        StatTags.setPageName(holder.findView(R.id.iv_author_avatar), pageName);
        StatTags.setPageName(holder.findView(R.id.tv_author_name), pageName);

        pageName = "game_info";
        StatTags.setPageName(holder.findView(R.id.layout_item_title), pageName);
        StatTags.setPageName(holder.findView(R.id.iv_game_icon), pageName);

        StatTags.setPageName(holder.findView(R.id.layout_video_info), "video_info");
    }

    private HashMap<String, Object> buildStatMap() {
        HashMap<String, Object> statMap = new HashMap<>();
        statMap.put("section", section + "_video_game_single");
        statMap.put("", section);
        return statMap;
    }

    public interface VideoPostClickListener {
        void onAuthorClick(View v, VideoPost videoPostItem, View itemView);
        void onGameTitleClick(View v, Game game);
        void onVideoPostClick(View v, VideoPost videoPost);

        /**
         * 游戏ICON点击事件
         *
         * @param game
         */
        void onGameIconClick(View v, Game game);
    }
}
