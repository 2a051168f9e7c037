/*
 * Binds one cell of a screen-recorder game picker, choosing what to show from the item's type: an
 * installed app, a server game or an add-game entry. The view binder sets app-icon image options
 * once per holder. The data binder then fills the name and icon according to the type.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.pojo.base.Game;

public class ScreenRecorderChooseGameBinder implements RecyclerBinder.ItemDescriptor<ScreenRecorderChooseGame> {
    /**
     * Used only to read the add-game string resource.
     */
    private Context context;

    public ScreenRecorderChooseGameBinder(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_screen_recorder_choose_game;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            binderHolder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) binderHolder.findView(R.id.iv_game_icon)));
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ScreenRecorderChooseGame> getDataBinder() {
        return (binderView, dataHolder, data, subData) -> {
            // A null item leaves the cell untouched. Type 1 reads installAPKInfo and is skipped
            // when that is null. Type 2 uses the game's title and icon URL. Type 3 uses a local
            // drawable and string. Any other type sets nothing.
            if (data != null) {
                int itemType = data.type;
                if (itemType == 1) {
                    InstallAPKInfo gameInfo = data.installAPKInfo;
                    if (gameInfo != null) {
                        dataHolder.setData(R.id.tv_game_name, gameInfo.appName);
                        // The icon slot receives the whole InstallAPKInfo object rather than a
                        // URL.
                        dataHolder.setData(R.id.iv_game_icon, gameInfo);
                    }
                } else if (itemType == 3) {
                    dataHolder.setData(R.id.iv_game_icon, R.drawable.choose_game_add);
                    dataHolder.setData(R.id.tv_game_name, context.getResources().getString(R.string.add_game));
                } else if (itemType == 2) {
                    Game gameServer = data.game;
                    dataHolder.setData(R.id.tv_game_name, gameServer.title);
                    dataHolder.setData(R.id.iv_game_icon, gameServer.iconUrl);
                }
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }
}
