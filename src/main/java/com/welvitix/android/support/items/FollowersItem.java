/*
 * Binds one follower row: avatar, nickname, video and fan counts, a follow button and, for the
 * first row only when enabled, a head line divider. The data binder stores the FollowersInfo in
 * the item view's plain tag only when it has a user, and clears that tag otherwise. The follow and
 * avatar click handlers, installed once per holder, read that tag, so rows without a user ignore
 * taps. Each handled tap attaches a statistics map and then calls the FollowersListener, passing
 * the holder's data position for follow taps.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.FollowView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.community.pojo.UserInfo;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.HashMap;

public class FollowersItem implements RecyclerBinder.ItemDescriptor<FollowersInfo> {
    private String pageKey;
    private FollowersListener listener;
    /**
     * When true, the head line view is shown for position 0 and hidden for every other position;
     * the two-argument constructor leaves it false.
     */
    private boolean showHeadLine;
    public FollowersItem(String pageKey, FollowersListener listener) {
        this.pageKey = pageKey;
        this.showHeadLine = false;
        this.listener = listener;
    }

    public FollowersItem(String pageKey, boolean showHeadLine, FollowersListener listener) {
        this.pageKey = pageKey;
        this.showHeadLine = showHeadLine;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_followers;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
                // Sets page names on the follow button and the avatar so their statistics are
                // labeled relation and avatar.
                reportExposure(holder);
                holder.setBinder(R.id.iv_avatar, ImageOptions.avatarOptions((ImageView) holder.findView(R.id.iv_avatar)));
                holder.getItemView().findViewById(R.id.follow_btn).setOnClickListener(v -> {
                    EasyFragmentLogger.debug("R.id.follow_btn");
                    FollowersInfo item = (FollowersInfo) holder.getItemView().getTag();
                    if (null != item && null != listener) {
                        StatTags.setParamsTag(v, buildStatMap(item));
                        // getDataPosition is read at tap time, so the listener gets the row's
                        // current position, not the one it had when the handler was installed.
                        listener.onFollowClick(holder.getDataPosition(),item);
                    }
                });

                holder.findView(R.id.iv_avatar).setOnClickListener(view1 -> {
                    EasyFragmentLogger.debug("R.id.iv_avatar");
                    FollowersInfo followersInfo = (FollowersInfo) holder.getItemView().getTag();
                    if (null != followersInfo && null != listener) {
                        StatTags.setParamsTag(view1, buildStatMap(followersInfo));
                        listener.onAvatarClick(followersInfo);
                    }
                });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<FollowersInfo> getDataBinder() {
        return (view, holder, item, position) -> {
                UserInfo userInfo = item.getUser();
                if (userInfo != null) {
                    // Both branches set visibility explicitly because a recycled view may still
                    // carry the other state from a previous row.
                    if (position == 0 && showHeadLine) {
                        holder.findView(R.id.view_head_line).setVisibility(View.VISIBLE);
                    } else {
                        holder.findView(R.id.view_head_line).setVisibility(View.GONE);
                    }
                    holder.setContent(R.id.tv_name,  item.getUser().nickname+ "");
                    // The text is the count, a space, then the drawer_video string resource;
                    // tv_follow below does the same with fansNum and drawer_follow.
                    holder.setContent(R.id.tv_video,String.valueOf(item.getUser().videoNum)+" "+ AppContextProvider.getContext().getString(R.string.drawer_video)+ "");
                    holder.setContent(R.id.tv_follow,String.valueOf(item.getUser().fansNum)+" "+ AppContextProvider.getContext().getString(R.string.drawer_follow));
                    holder.setContent(R.id.iv_avatar, item.getUser().avatarUrl);


                    View v = holder.getItemView();
                    v.setTag(item);
                    FollowView fv = (FollowView) v.findViewById(R.id.follow_btn);
                    // The follow button carries the bound position in its tag and takes its
                    // displayed state from followType.
                    fv.setTag(position);
                    fv.setState(userInfo.followType);
                } else {
                    // Clearing the tag makes both click handlers skip this row, and blanking the
                    // texts and avatar keeps nothing from a recycled row on screen.
                    holder.getItemView().setTag(null);
                    holder.setContent(R.id.tv_name, "");
                    holder.setContent(R.id.tv_video, "");
                    holder.setContent(R.id.tv_follow, "");
                    holder.setContent(R.id.iv_avatar, null);
                }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }
    private void reportExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.findView(R.id.follow_btn), "relation");
        StatTags.setPageName(holder.findView(R.id.iv_avatar), "avatar");
    }

    /**
     * Reached only from the click handlers after their tag check, and the tag is set only when
     * getUser is non-null, so the uid read always has a user. A getFollowAction of 1 gives state
     * follow, any other value unfollow.
     */
    private HashMap<String, String> buildStatMap(FollowersInfo item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", pageKey);
        map.put("state", 1 == item.getFollowAction() ?"follow":"unfollow");
        map.put("user_id", String.valueOf(item.getUser().uid));
        return map;
    }
    public interface FollowersListener {
        void onFollowClick(int position,FollowersInfo item);


        void onAvatarClick(FollowersInfo item);

    }
}
