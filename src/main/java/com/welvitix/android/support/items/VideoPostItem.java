/*
 * Adapter item for a video post card, claiming ListItems of type 2, 5 or 7. It shows the author,
 * game icon, play count, duration, title, summary and thumbnail. onBindHeader sets image options,
 * click listeners and stat page names. bindItem fills the card and stores the VideoPost as the
 * item view's plain tag, and every click handler reads the post back from that tag. Clicks go to
 * the VideoPostClickListener with a stat map that adds section "<sectionName>_popular" and
 * ac_sub_ct to click-specific keys. Without a listener, no click handlers are attached.
 */
package com.welvitix.android.support.items;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.BaseListAdapter;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.VideoViewerAndDurationLayout;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class VideoPostItem extends BaseListAdapter {

    public interface VideoPostClickListener {
        void onGameClick(View view, Game game);
        void onUserClick(View view, VideoPost post, View avatar);
        void onHeaderClick(View view, VideoPost post, View view2);
    }

    private String sectionName;
    private VideoPostClickListener listener;

    public VideoPostItem(String sectionName, VideoPostClickListener listener) {
        this.sectionName = sectionName;
        this.listener = listener;
    }

    @Override
    protected void onBindItem(RecyclerView rv, RecyclerBinder.DataHolder holder, Object item, int position) {
        // The item is cast to ListItem<VideoPost>. This relies on getDataTypeTeller admitting only
        // ListItem instances.
        bindItem(rv, holder, (ListItem<VideoPost>) item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_post;
    }

    @Override
    protected void onBindHeader(RecyclerView rv, RecyclerBinder.BinderHolder viewId) {
        viewId.setImageOptions(R.id.iv_user_icon, ImageOptions.avatarOptions((ImageView) viewId.getView(R.id.iv_user_icon)));
        viewId.setImageOptions(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) viewId.getView(R.id.iv_game_icon)));
        viewId.setImageOptions(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) viewId.getView(R.id.iv_video_thumbnail)));
        // Listeners are attached only when a VideoPostClickListener exists, so the handlers below
        // can call it without a null check.
        if (null != listener) {
            viewId.getView(R.id.iv_user_icon).setOnClickListener(createUserClickListener(viewId));
            viewId.getView(R.id.tv_user_name).setOnClickListener(createUserClickListener(viewId));
            viewId.getItemView().findViewById(R.id.layout_video_post_header).setOnClickListener(createHeaderClickListener(viewId));
            viewId.getView(R.id.iv_game_icon).setOnClickListener(view -> {
                // Reads the game of the post currently tagged on the row, so a recycled card
                // reports its present game.
                Game game = ((VideoPost)viewId.getItemView().getTag()).game;
                HashMap<String, Object> buildStatMap = new HashMap<>();
                buildStatMap.putAll(StatMapBuilder.buildGameStatMap(game));
                buildStatMap.putAll(buildStatMap());
                StatTags.setParamsTag(view, buildStatMap);
                listener.onGameClick(view, game);
            });
        }
        reportExposure(viewId);
    }

    protected void bindItem(RecyclerView rv, RecyclerBinder.DataHolder holder, ListItem<VideoPost> data,
                          int position) {
        // The section title bar is shown only for a non-empty ListItem title and is hidden
        // otherwise, which resets recycled rows.
        if (!TextUtils.isEmpty(data.title)) {
            holder.bind(R.id.tv_item_title, data.title);
            holder.getItemView().findViewById(R.id.post_title_layout).setVisibility(View.VISIBLE);
        } else {
            holder.getItemView().findViewById(R.id.post_title_layout).setVisibility(View.GONE);
        }
        VideoPost item = data.data;
        if (item != null) {
            // The tag is set before the fields are bound. All three click handlers cast it back to
            // VideoPost.
            holder.getItemView().setTag(item); //bind this to view
            holder.bind(R.id.tv_user_name, item.nickname);
            holder.bind(R.id.iv_user_icon, item.avatarUrl);
            Game game = item.game;
            // The game icon is bound only when a game exists; its visibility is not changed here.
            if (game != null) {
                holder.bind(R.id.iv_game_icon, game.iconUrl);
            }
            VideoViewerAndDurationLayout durationTextView = (VideoViewerAndDurationLayout)holder.getView(R.id.layout_viewer_and_duration);
            // Style 5 is a mode of VideoViewerAndDurationLayout; VideoSpecialItem uses 6.
            durationTextView.setStyle(5);
            durationTextView.setPlayNum(String.valueOf(item.playNum));
            durationTextView.setDuration(DateUtils.formatDurationCn(item.duration));
            // A null or empty title is bound as an empty string.
            holder.bind(R.id.tv_video_title, TextUtils.isEmpty(item.title) ? "" : item.title);
            // The summary view is hidden for an empty summary and shown again otherwise, so
            // recycled rows do not keep an old summary.
            if (TextUtils.isEmpty(item.summary)) {
                holder.getView(R.id.tv_video_brief).setVisibility(View.GONE);
            } else {
                holder.bind(R.id.tv_video_brief, item.summary);
                holder.getView(R.id.tv_video_brief).setVisibility(View.VISIBLE);
            }
            holder.bind(R.id.iv_video_thumbnail, item.coverPictureUrl);
        }
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        // Accepts only ListItem instances with type 2, 5 or 7. For example, type 5 matches, and
        // type -8 goes to TopGamesItem.
        return item -> item instanceof ListItem && (
                ((ListItem) item).type == 2 ||
                ((ListItem) item).type == 5 ||
                ((ListItem) item).type == 7
        );
    }

    /**
     * One listener instance serves both the avatar and the user name. Both report user_id and pass
     * the whole row as the third argument.
     */
    private View.OnClickListener createUserClickListener(RecyclerBinder.BinderHolder viewId) {
        return view -> {
            VideoPost post = (VideoPost) viewId.getItemView().getTag();
            HashMap<String, Object> buildStatMap = new HashMap<>();
            buildStatMap.put("user_id", post.uid);
            buildStatMap.putAll(buildStatMap());
            StatTags.setParamsTag(view, buildStatMap);
            listener.onUserClick(view, post, viewId.getItemView());
        };
    }

    private View.OnClickListener createHeaderClickListener(RecyclerBinder.BinderHolder viewId) {
        return view -> {
            VideoPost post = (VideoPost) viewId.getItemView().getTag();
            HashMap<String, Object> buildStatMap = new HashMap<>();
            buildStatMap.put("post_id", post.postId);
            // package_name is added only when the post has a game; post_id is always sent.
            if (post.game != null) {
                buildStatMap.put("package_name", post.game.packageName);
            }
            buildStatMap.putAll(buildStatMap());
            StatTags.setParamsTag(view, buildStatMap);
            listener.onHeaderClick(view, post, viewId.getItemView());
        };
    }

    /**
     * Both user views are named "avatar", the game icon "game_info" and the header layout
     * "video_play".
     */
    private void reportExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.getView(R.id.iv_user_icon), "avatar");
        StatTags.setPageName(holder.getView(R.id.tv_user_name), "avatar");
        StatTags.setPageName(holder.getView(R.id.iv_game_icon), "game_info");
        StatTags.setPageName(holder.getItemView().findViewById(R.id.layout_video_post_header), "video_play");
    }

    /**
     * For example, sectionName "feed" gives {section=feed_popular, ac_sub_ct=feed}, which every
     * click merges into its own keys.
     */
    private HashMap buildStatMap() {
        final HashMap<String, Object> map = new HashMap<>();
        final String tag = sectionName;
        map.put("section", tag + "_popular");
        map.put("ac_sub_ct", tag);
        return map;
    }
}
