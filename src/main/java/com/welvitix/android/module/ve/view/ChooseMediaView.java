/*
 * Fragment screen that shows local media in a four-column paged grid and hands a tapped item on.
 * getArgs reads a media type and an action; type 1 loads videos and type 2 loads images. argType
 * must be read before initView, because initView captures it in MediaItemConfig and in the click
 * handler. initView builds the FooterLoader list and binds it to the presenter, and loadData
 * requests page 0; pull-to-refresh and scroll paging also go through requestMedia. A video tap
 * opens the video editor when it is enabled, and an image tap either opens picture editing or
 * posts the path on EventBus; both close the screen.
 */
package com.welvitix.android.module.ve.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.VideoEditGate;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.pojo.LocalMediaInfo;
import com.welvitix.android.module.community.view.RecordStartView;
import com.welvitix.android.module.release.route.PublishPictureNavigator;
import com.welvitix.android.module.ve.model.StringHolder;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.vm.ChooseMediaViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Desc:选择本地媒体
 */

@FragmentLayout(
    layout = R.layout.fragment_choose_media,
    container = R.id.easyfragment_contrib_layout_content_container
)
public class ChooseMediaView extends BaseView<ChooseMediaViewModel> {

    @BindViewId(id = R.id.rv_media)
    private RecyclerView recyclerView;

    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private FooterLoader<LocalMediaInfo> mediaAdapter;

    /**
     * argType picks the list (1 video, 2 images); argAction is consulted only for images.
     */
    private int argType;
    private int argAction;

    @Override
    public void onShown() {
        super.onShown();
        // If the fragment directly beneath this one is a RecordStartView, it is removed so going
        // back skips it; with fewer than two fragments idx is negative and nothing happens.
        int idx = getEasyFragmentManager().getFragmentCount() - 2;
        if (idx >= 0 && getEasyFragmentManager().getFragmentAt(idx) instanceof RecordStartView) {
            getEasyFragmentManager().removeAt(idx);
        }
    }

    @Override
    protected void getArgs() {
        argType = getArgumentsSafe().getInt("arg_type");
        argAction = getArgumentsSafe().getInt("arg_action");
    }

    @Override
    protected void initView() {
        setTitle(R.string.choose_media);
        initMediaList();
        // Must run after initMediaList, which is where mediaAdapter is created.
        presenter.set("bind_key_simple_list_data", mediaAdapter.getPresenter());
        bindLoadState(refreshLayout, mediaAdapter);
    }

    @Override
    protected void loadData() {
        requestMedia(0, false);
    }

    @Override
    protected void initActions() {
        refreshLayout.setOnRefreshListener(() -> {
            // The adapter is disabled before page 0 is requested again with refresh set to true.
            mediaAdapter.setEnabled(false);
            requestMedia(0, true);
        });
    }

    private void initMediaList() {
        // The grid has four columns; the header and any load-more footer span all four so they
        // take a full row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The null check covers layout passes that run before mediaAdapter is assigned
                // below.
                if (position == 0
                    || (mediaAdapter != null && mediaAdapter.hasMoreAt(position))) {
                    return 4;
                }
                return 1;
            }
        });

        mediaAdapter = new FooterLoader<>();
        mediaAdapter.create(getContext(), builder -> builder.setRecyclerView(recyclerView)
                   .setLayoutManager(manager)
                   .setHeader(new RefreshView(getContext()), true)
                   .addItemBinder(new MediaItemConfig(argType))
                   .setItemDecoration(new SpaceItemDecoration(1, (spanCount, position) -> {
                         // The header at position 0 gets no spacing; every media cell gets 7.5dp
                         // converted to pixels for the screen density.
                         if (position == 0) {return 0;}
                         return ScreenUtil.dpToPx(AppContextProvider.getContext(), 7.5F);
                   }))
                   .setClickListener((holder, data, position) -> {
                       // In a video list only items whose own type is 1 react to a tap; other
                       // items do nothing.
                       if (argType == 1
                           && data.type == 1) {
                           // When the video edit gate is off, the screen stays open and only a
                           // toast is shown.
                           if (!VideoEditGate.isEnabled()) {
                               ToastUtils.showLongToast(getResources().getString(R.string.video_edit_disabled_text));
                           } else {
                               VideoEditRouter.openHome(data.path, "");
                               hide(false);
                           }
                       } else if (argType == 2) {
                           // Action 1 opens picture editing directly; any other action posts the
                           // path wrapped in a StringHolder for subscribers. The screen closes in
                           // both cases.
                           if (argAction == 1) {
                               PublishPictureNavigator.openPictureEdit(getEasyFragmentActivity(), data.path);
                           } else {
                               EventBus.getDefault().post(new StringHolder(data.path));
                           }
                           EasyFragmentLogger.debug("data.path = %s", data.path);
                           hide(false);
                       }
                   })
                   .setScrollCallback(pageIndex -> {
                       EasyFragmentLogger.info("onLoadMore pageIndex = %d", pageIndex);
                       // Sets the adapter state to 1, then requests the page reported by the
                       // scroll callback with refresh off.
                       mediaAdapter.setState(1);
                       int previousPageIndex = pageIndex - 1;
                       requestMedia(pageIndex, false);
                   }));
    }

    private void requestMedia(int pageIndex, boolean refresh) {
        // Any argType other than 1 or 2 requests nothing.
        if (argType == 1) {
            presenter.getViewModel().requestMediaVideo(pageIndex, refresh);
        } else if (argType == 2) {
            presenter.getViewModel().requestMediaImages(pageIndex, refresh);
        }
    }

    /**
     * Describes one grid cell: the media type given at construction picks the placeholder, and
     * each LocalMediaInfo supplies the image and date.
     */
    public static class MediaItemConfig implements RecyclerBinder.ItemDescriptor<LocalMediaInfo> {

        private int mediaType;

        public MediaItemConfig(int mediaType) {
            this.mediaType = mediaType;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_choose_media;
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            // Attaches an ImageViewBinder to iv_media when the cell view is set up; types other
            // than 1 and 2 get no placeholder.
            return (view, dataProvider) -> {
                ImageViewBinder binder = new ImageViewBinder((ImageView) dataProvider.findView(R.id.iv_media));
                if (1 == mediaType) {
                    binder.placeholder(R.drawable.default_media_video);
                } else if (2 == mediaType) {
                    binder.placeholder(R.drawable.default_media_image);
                }
                dataProvider.setBinder(R.id.iv_media, binder);
            };
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemDataBinder<LocalMediaInfo> getDataBinder() {
            return (view, dataHolder, item, pos) -> {
                // Uses the thumbnail path when that file exists; otherwise the whole
                // LocalMediaInfo goes to the image binder.
                if (AssetReader.isFileExists(item.thumbPath)) {
                    dataHolder.setData(R.id.iv_media, item.thumbPath);
                } else {
                    dataHolder.setData(R.id.iv_media, item);
                }
                // Type 1 items show their creation date as yyyy-MM-dd; type 2 items hide the date
                // and the icon.
                if ((1 == item.type)) {
                    dataHolder.setData(R.id.tv_media_time, DateUtils.formatDate(item.createTime, "yyyy-MM-dd"));
                } else if (2 == item.type) {
                    dataHolder.findView(R.id.tv_media_time).setVisibility(View.GONE);
                    dataHolder.findView(R.id.iv_icon).setVisibility(View.GONE);
                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
            return null;
        }
    }

}
