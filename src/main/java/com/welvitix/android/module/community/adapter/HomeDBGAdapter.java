/*
 * PagerAdapter that shows one video post per page. Each page gets a download button for the post's
 * game, the poster's name, like count and day, a cover image, an avatar and a game card. Every
 * tappable region receives a page name. On click, a parameter map is tagged onto the clicked view
 * before the matching HomeDbgListener callback runs. buildSectionMap supplies the section and
 * ac_sub_ct entries shared by all these maps, built from the section given to the constructor.
 * Pages are inflated in instantiateItem, keyed by the view itself, and removed in destroyItem.
 */
package com.welvitix.android.module.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.welvitix.R;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.items.HomeDbgBinder;
import com.welvitix.android.support.items.StatMapBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeDBGAdapter extends PagerAdapter {
    private Context context;
    private HomeDbgBinder.HomeDbgListener listener;
    /**
     * The initializer is replaced by the constructor argument; a null list gives zero pages in
     * getCount.
     */
    private List<VideoPost> posts = new ArrayList<>();
    /**
     * Used only as the base for buildSectionMap's values.
     */
    String section;

    public HomeDBGAdapter(Context context, List<VideoPost> posts, HomeDbgBinder.HomeDbgListener listener, String section) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
        this.section = section;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is inflated fresh and bound in full before it is added, since destroyItem
        // removes the view outright and nothing is reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_dbg, container, false);
        bindItem(itemView, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    private void bindItem(View itemView, final int position) {
        final VideoPost post = posts.get(position);
        // The game may be null. The download button still receives it, but the icon image, the
        // title and description text, and the title and description click handlers are then
        // skipped. The icon still gets a click handler when a listener exists.
        final Game game = post.game;
        //download button
        DownloadButton downloadBtn = (DownloadButton) itemView.findViewById(R.id.btn_download);
        downloadBtn.setGame(game);
        bindDownloadStats(post, downloadBtn);
        //user info
        ((TextView) itemView.findViewById(R.id.tv_user_name)).setText(post.nickname);
        ((TextView) itemView.findViewById(R.id.tv_like_num)).setText(String.valueOf(post.likeNum));
        // Only the second element of DateUtils.getMonthAndDay is shown, in the day text view.
        String[] times = DateUtils.getMonthAndDay(post.publishTime);
        ((TextView) itemView.findViewById(R.id.tv_day)).setText(times[1]);
        //dbg bg
        int radius = ScreenUtil.dpToPx(10);
        // The cover uses center-crop with the default background as its placeholder. The 10 dp
        // radius above is used later for the game info background, not for the cover.
        RequestOptions options = RequestOptions.placeholderOf(R.drawable.default_background).transforms(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()});
        GlideImageLoader.getInstance().loadWithOptions((ImageView) itemView.findViewById(R.id.iv_dbg_bg), post.coverPictureUrl, options);
        //icon
        options = RequestOptions.placeholderOf(R.drawable.default_avatar);
        GlideImageLoader.getInstance().loadWithOptions((ImageView) itemView.findViewById(R.id.iv_user_icon), post.avatarUrl, options);
        //game icon
        options = RequestOptions
                .placeholderOf(R.drawable.default_app_icon)
                .transforms(new Transformation[]{new RoundedCorners(ScreenUtil.dpToPx(5))});
        // The game icon uses rounded 5 dp corners and is loaded only when a game exists.
        if (game != null) {
            GlideImageLoader.getInstance().loadWithOptions((ImageView) itemView.findViewById(R.id.iv_game_icon), game.iconUrl, options);
        }
        //game info bg
        int color = context.getResources().getColor(R.color.default_white);
        // The default_white color fills a rounded rectangle with that 10 dp radius, which becomes
        // the game info background.
        Drawable drawable = DrawableUtil.createRoundRect(color, radius);
        DrawableUtil.setBackgroundCompat(itemView.findViewById(R.id.layout_game_info), drawable);

        //stat
        StatTags.setPageName(itemView.findViewById(R.id.tv_game_desc), "game_info");
        // Page names group views into statistics regions: title, description and icon as
        // game_info, name and avatar as avatar, and cover and game card as video_play.
        StatTags.setPageName(itemView.findViewById(R.id.tv_game_title), "game_info");
        StatTags.setPageName(itemView.findViewById(R.id.iv_game_icon), "game_info");
        StatTags.setPageName(itemView.findViewById(R.id.layout_date), "date");
        StatTags.setPageName(itemView.findViewById(R.id.iv_user_icon), "avatar");
        StatTags.setPageName(itemView.findViewById(R.id.tv_user_name), "avatar");
        StatTags.setPageName(itemView.findViewById(R.id.iv_dbg_bg), "video_play");
        StatTags.setPageName(itemView.findViewById(R.id.layout_game_info), "video_play");

        if (game != null) {
            TextView tvGameTitle = (TextView) itemView.findViewById(R.id.tv_game_title);
            // Title and description taps go through reportClick, which does nothing when there is
            // no listener.
            tvGameTitle.setOnClickListener(v -> {
                reportClick(v, post);
            });

            tvGameTitle.setText(game.title);
            TextView tvGameDesc = (TextView) itemView.findViewById(R.id.tv_game_desc);
            tvGameDesc.setOnClickListener(v -> {
                reportClick(v, post);
            });

            tvGameDesc.setText(game.description);
        }
        // Without a listener, no other region gets a click handler, so date, icon, avatar, name,
        // cover and game card taps do nothing.
        if (listener != null) {
            // A date tap calls onCardClick first, then tags the view with post_id plus the section
            // entries.
            itemView.findViewById(R.id.layout_date).setOnClickListener(v -> {
                listener.onCardClick(v, post);
                HashMap map = new HashMap();
                map.put("post_id", post.postId);
                map.putAll(buildSectionMap());
                StatTags.setParamsTag(v, map);
            });

            itemView.findViewById(R.id.iv_game_icon).setOnClickListener(v -> {
                reportClick(v, post);

            });
            // Name and avatar each get their own listener instance, built from the same post.
            itemView.findViewById(R.id.iv_user_icon).setOnClickListener(createUserClickListener(post));
            itemView.findViewById(R.id.tv_user_name).setOnClickListener(createUserClickListener(post));
            // Cover and game card share one behavior, which passes the whole page view, not the
            // tapped child, to onPostTitleClick.
            itemView.findViewById(R.id.iv_dbg_bg).setOnClickListener(createCardClickListener(itemView, post));
            itemView.findViewById(R.id.layout_game_info).setOnClickListener(createCardClickListener(itemView, post));
        }
    }

    /**
     * Collects post_id and the section entries. When a game exists, it also adds the game's id,
     * its package name, and its gpLink as download_url. The map is then handed to the download
     * button.
     */
    private void bindDownloadStats(VideoPost post, DownloadButton downloadBtn) {
        HashMap statMap = new HashMap();
        statMap.put("post_id", post.postId);
        Game game = post.game;
        if (game != null) {
            statMap.put("game_id", String.valueOf(game.gameId));
            statMap.put("package_name", game.packageName);
            statMap.put("download_url", game.gpLink);
        }
        statMap.putAll(buildSectionMap());
        downloadBtn.setStatMap(statMap);
    }

    private void reportClick(View view, VideoPost post) {
        if (listener != null) {
            HashMap map = new HashMap();
            // The post entries from StatMapBuilder go in first, so the section entries replace any
            // keys they share.
            map.putAll(StatMapBuilder.buildPostStatMap(post));
            map.putAll(buildSectionMap());
            StatTags.setParamsTag(view, map);
            listener.onPostExtraClick(view, post);
        }
    }

    private View.OnClickListener createUserClickListener(final VideoPost post) {

        return view -> {
            if (listener != null) {
                HashMap map = new HashMap();
                // Adds user_id from post.uid next to post_id and the section entries, then calls
                // onPostAvatarClick with the tapped view.
                map.put("user_id", post.uid);
                map.put("post_id", post.postId);
                map.putAll(buildSectionMap());
                StatTags.setParamsTag(view, map);
                listener.onPostAvatarClick(view, post);
            }
        };
    }

    private HashMap buildSectionMap() {
        // For section "home" this gives section "home_daily" and ac_sub_ct "home". A null section
        // gives "null_daily" and a null ac_sub_ct.
        HashMap<String, String> map = new HashMap<>(2);
        String value = section;
        map.put("section", value + "_daily");
        map.put("ac_sub_ct", value);
        return map;
    }

    private View.OnClickListener createCardClickListener(View itemView, final VideoPost post) {
        return view -> {
            if (listener != null) {
                HashMap map = new HashMap();
                map.put("post_id", post.postId);
                map.putAll(buildSectionMap());
                StatTags.setParamsTag(view, map);
                // dbg_section tells the two shared regions apart: game_card for the game info
                // layout and video_cover for the cover image.
                if (view.getId() == R.id.layout_game_info) {
                    map.put("dbg_section", "game_card");
                } else if (view.getId() == R.id.iv_dbg_bg) {
                    map.put("dbg_section", "video_cover");
                }
                listener.onPostTitleClick(itemView, post);
            }
        };
    }

}
