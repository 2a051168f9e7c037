package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.RedPointHelper;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.ui.HomeDBGView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.adapter.HomeDBGAdapter;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class HomeDbgBinder implements RecyclerBinder.ItemDescriptor<ListItem<List<VideoPost>>> {

    private EasyFragmentActivity activity;
    private HomeDbgListener listener;
    private HomeDBGView homeDbgView;
    private String section;

    public HomeDbgBinder(String section, EasyFragmentActivity activity, HomeDbgListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_home_dbg;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (itemView, holder) -> {

            RedPointHelper.hide(holder.findView(R.id.tv_red_point));

            holder.setBinder(R.id.iv_menu_user_avatar, ImageOptions.avatarOptions((ImageView) holder.findView(R.id.iv_menu_user_avatar)));

            homeDbgView = (HomeDBGView) holder.getItemView().findViewById(R.id.include_home_dbg_banner);
            if (listener != null) {
                HashMap statMap = buildStatMap();

                StatTags.setPageAndParams(holder.findView(R.id.iv_search), "search", statMap);
                holder.findView(R.id.iv_search).setOnClickListener(v -> {
                    listener.onSearchClick();
                });

                holder.findView(R.id.layout_menu_entrance).setOnClickListener(v -> {
                    listener.onMenuEntranceClick();
                    RedPointHelper.hide(holder.findView(R.id.tv_red_point));
                    StatTags.setPageAndParams(v, "menu", buildStatMap());
                });

                holder.findView(R.id.tv_message_count).setOnClickListener(v-> {
                    if(listener != null){
                        listener.onMessageCountClick(v);
                    }
                });
            }
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<VideoPost>>> getDataBinder() {
        RecyclerBinder.ItemDataBinder dataBinder = (RecyclerBinder.ItemDataBinder<ListItem<List<VideoPost>>>)
                (itemView, dataHolder, dataObject, dataObjectIndex) -> {
                    List<VideoPost> dbgItems = dataObject.data;
                    // The view is looked up from the holder being bound, not the last one created.
                    HomeDBGView homeDbgView = dataHolder.getItemView().findViewById(R.id.include_home_dbg_banner);
                    homeDbgView.setAdapter(new HomeDBGAdapter(activity, dbgItems, listener, section));
                    bindUserAvatar(dataHolder);

                    // 处理未读消息数量
                    int unreadCount = UnreadMessageManager.getInstance().getUnreadCount();

                    if (unreadCount != 0 && unreadCount != SharedPrefsUtil.getInt("key_unread_message_count")) {
                        dataHolder.findView(R.id.tv_message_count).setVisibility(View.VISIBLE);
                        dataHolder.setData(R.id.tv_message_count, unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                    } else {
                        dataHolder.findView(R.id.tv_message_count).setVisibility(View.GONE);
                    }
                };
        return dataBinder;
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<VideoPost>>> getDataTypeTeller() {
        return dataObject -> dataObject.type == 13;
    }

    private void bindUserAvatar(RecyclerBinder.DataHolder dataHolder) {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("userInfo.avatarUrl = %s", userInfo.avatarUrl);

            if (TextUtils.isEmpty(userInfo.avatarUrl)) {
                dataHolder.setData(R.id.iv_menu_user_avatar, Integer.valueOf(R.drawable.default_avatar));
            } else {
                dataHolder.setData(R.id.iv_menu_user_avatar, userInfo.avatarUrl);
            }
            dataHolder.findView(R.id.iv_menu_entrance).setVisibility(View.GONE);
            dataHolder.findView(R.id.iv_menu_user_avatar).setVisibility(View.VISIBLE);
        } else {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("userInfo is null");
            dataHolder.findView(R.id.iv_menu_entrance).setVisibility(View.VISIBLE);
            dataHolder.findView(R.id.iv_menu_user_avatar).setVisibility(View.GONE);
        }
    }

    private HashMap buildStatMap() {
        HashMap statMap = new HashMap(2);
        statMap.put("section", section + "_daily");
        statMap.put("", section);
        return statMap;
    }

    public interface HomeDbgListener {
        void onCardClick(View v, VideoPost post);

        void onPostTitleClick(View v, VideoPost post);

        void onPostAvatarClick(View v, VideoPost post);

        void onPostExtraClick(View v, VideoPost post);

        void onSearchClick();

        void onMenuEntranceClick();

        void onMessageCountClick(View v);
    }
}
