package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.event.EventMarkerThree;
import com.welvitix.android.module.community.pojo.base.ListItem;

import org.greenrobot.eventbus.EventBus;

public class TabCategoryHeadBinder implements RecyclerBinder.ItemDescriptor<ListItem> {
    private MessageClickListener listener;

    public TabCategoryHeadBinder(MessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_tab_category_head;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (itemView, holder) -> {
            ImageView avatarIcon = (ImageView) holder.getItemView().findViewById(R.id.iv_avatar_icon);
            holder.setBinder(R.id.iv_avatar_icon, ImageOptions.avatarOptions(avatarIcon));

            avatarIcon.setOnClickListener(v -> EventBus.getDefault().post(new EventMarkerThree()));

            holder.findView(R.id.tv_message_count).setOnClickListener(v -> {
                if(listener != null){
                    listener.onMessageCountClick(v);
                }
            });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
        return (itemView, dataHolder, dataObject, dataObjectIndex) -> {
            String avatarUrl = (String) dataObject.data;
            dataHolder.setData(R.id.iv_avatar_icon, avatarUrl);

            // 处理未读消息数量
            int unreadCount = UnreadMessageManager.getInstance().getUnreadCount();
            if(unreadCount != 0 && unreadCount != SharedPrefsUtil.getInt("key_unread_message_count")) {
                dataHolder.findView(R.id.tv_message_count).setVisibility(View.VISIBLE);
                dataHolder.setData(R.id.tv_message_count, unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            } else {
                dataHolder.findView(R.id.tv_message_count).setVisibility(View.GONE);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
        return (dataObject -> dataObject.type == -9);
    }

    public interface MessageClickListener {
        void onMessageCountClick(View v);
    }
}
