/*
 * Full-screen, zoomable view of one picture post. setupViews reads the PicturePost from the
 * "picture_post" argument, and setupListeners depends on that field being set when it has Glide
 * load the post's origUrl into the PhotoView. After the view is shown, tapping either the back
 * icon or the picture itself triggers the activity's back action.
 */
package com.welvitix.android.module.community.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.release.bean.PicturePost;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import uk.co.senab.photoview.PhotoView;

@FragmentLayout(
        layout = R.layout.fragment_picture_detail,
        container = R.id.easyfragment_contrib_layout_content_container)
public class PictureDetailView extends BaseView<BaseViewModel> {

    @BindViewId(R.id.iv_picture)
    private PhotoView photoView;

    private PicturePost picturePost;

    @Override
    protected void setupViews() {
        super.setupViews();
        Bundle bundle = getArgumentsSafe();
        picturePost = bundle.getParcelable("picture_post");
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        EasyFragmentLogger.debug("view_picture initData");

        // Glide loads into a SimpleTarget instead of the view, so the request is not sized to the
        // PhotoView. The drawable is set only when loading succeeds, and on failure the view stays
        // empty.
        Glide.with(getContext())
                .asDrawable()
                .load(picturePost.origUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        photoView.setImageDrawable(resource);
                    }
                });
    }

    @Override
    protected void onAfterShown() {
        super.onAfterShown();
        presenter.setOnClickListener(R.id.iv_page_back, v -> getEasyFragmentActivity().onBackPressed());
        presenter.setOnClickListener(R.id.iv_picture, v -> getEasyFragmentActivity().onBackPressed());
    }
}
