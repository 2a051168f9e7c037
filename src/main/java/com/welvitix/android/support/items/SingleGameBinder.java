package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;

public class SingleGameBinder implements RecyclerBinder.ItemDescriptor<Game> {
    private Context context;
    private String pageName;
    private String sectionName;

    public SingleGameBinder(Context context, String pageName, String sectionName) {
        this.context = context;
        this.pageName = pageName;
        this.sectionName = sectionName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_single_game_info;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        RecyclerBinder.ItemViewBinder viewBinder = ((itemView, holder) -> {
            holder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.findView(R.id.iv_game_icon)));

            int radius = ScreenUtil.dpToPx(context, 9.0F);

            Drawable selector = DrawableUtil.createRoundRectWithPadding(Color.WHITE, new float[]{}, new int[]{});
            DrawableUtil.setBackgroundCompat(holder.getItemView(), selector);

            StatTags.setPageName(holder.getItemView(), "item");
        });
        return viewBinder;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<Game> getDataBinder() {
        return (itemView, dataHolder, game, positionInData) -> {
            dataHolder.setData(R.id.iv_game_icon, game.iconUrl);
            dataHolder.setData(R.id.tv_game_name, game.title);
            // 下载按钮
            DownloadButton downloadButton = (DownloadButton) dataHolder.findView(R.id.btn_download);
            downloadButton.setGame(game);

            Object list_item_data = itemView.getTag(R.id.list_item_data);
            Object list_item_pos = itemView.getTag(R.id.list_item_pos);
            if (list_item_data != null && list_item_pos != null) {
                HashMap statMap = GameGroupBinder.buildGameParamsStatic(pageName, sectionName, (ListItem) list_item_data, (int) list_item_pos, game, dataHolder.getDataPosition());
                downloadButton.setStatMap(statMap);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<Game> getDataTypeTeller() {
        return null;
    }
}
