/*
 * Dialog shown after a picture release finishes, offering to open the published picture. getArgs
 * reads a parcelled Builder holding the title, cancel and ok texts, plus the PicturePost, from the
 * fragment arguments. initView styles the dialog, the title and the buttons with generated rounded
 * backgrounds, then applies the Builder's texts. Ok closes the dialog and opens the post's detail
 * page when a post was passed; cancel and back only close it.
 */
package com.welvitix.android.module.release.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.module.release.bean.PicturePost;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(
        layoutId = R.layout.fragment_dialog_picture_release_finish
)
public class PictureReleaseFinishView extends SimpleBaseView<CommunityViewModel> {
    @BindViewId(R.id.layout_dialog)
    RelativeLayout dialogLayout;
    @BindViewId(R.id.tv_title)
    TextView titleView;
    @BindViewId(R.id.tv_cancel)
    TextView cancelView;
    @BindViewId(R.id.tv_ok)
    TextView okView;
    private Builder args;
    private PicturePost post;

    public PictureReleaseFinishView() {
    }

    @Override
    public String getPageAlias() {
        return "release_picture_finish";
    }

    @Override
    public void onShown() {
        super.onShown();
        this.trackButtons();
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        // Either value is null when its argument is missing; bindArguments and the ok listener
        // both handle the null case.
        this.args = (Builder) this.getArgumentsSafe().getParcelable("arg_dialog");
        this.post = (PicturePost) this.getArgumentsSafe().getParcelable("picture_post");
    }

    @Override
    protected void initView() {
        int padding = ScreenUtil.dpToPx(this.getContext(), 5.0F);
        Drawable bgDrawable = DrawableUtil.createRoundRectWithPadding(-1, new float[]{}, new int[]{});
        Drawable titleDrawable = DrawableUtil.createRoundRectWithPadding(this.getResources().getColor(R.color.default_main_color01), new float[]{}, new int[]{});
        int cornerSize = ScreenUtil.dpToPx(AppContextProvider.getContext(), 25.0F);
        Drawable cancelDrawable = DrawableUtil.createRoundRectWithPadding(this.getResources().getColor(R.color.default_main_color01), new float[]{}, new int[]{});
        // Only the ok button is drawn with Paint.Style.STROKE, as an outline in the main color.
        Drawable ok = DrawableUtil.createStyledRoundRect(this.getResources().getColor(R.color.default_main_color01), new float[]{}, new int[]{}, Paint.Style.STROKE);
        DrawableUtil.setBackgroundCompat(this.dialogLayout, bgDrawable);
        DrawableUtil.setBackgroundCompat(this.titleView, titleDrawable);
        DrawableUtil.setBackgroundCompat(this.cancelView, cancelDrawable);
        DrawableUtil.setBackgroundCompat(this.okView, ok);
        // Runs after the backgrounds are set and depends on args having been read in getArgs.
        this.bindArguments();
    }

    @Override
    protected void initActions() {
        super.initActions();
        // The dialog hides first; without a post, ok behaves like cancel.
        this.okView.setOnClickListener((v) -> {
            this.hide(false);
            if (this.post != null) {
                CommunityNavigator.openPictureDetailPage(this.post);
            }

        });
        this.cancelView.setOnClickListener((v) -> {
            this.hide(false);
        });
    }

    private void bindArguments() {
        // Each text replaces the layout's text only when the Builder has a non-empty value for it.
        if (this.args != null) {
            if (!TextUtils.isEmpty(this.args.title)) {
                this.setTitle(this.args.title);
            }

            if (!TextUtils.isEmpty(this.args.cancelText)) {
                this.setCancelText(this.args.cancelText);
            }

            if (!TextUtils.isEmpty(this.args.okText)) {
                this.setOkText(this.args.okText);
            }
        }

    }

    public void setTitle(CharSequence text) {
        this.titleView.setText(text);
    }

    public void setOkText(CharSequence text) {
        this.okView.setText(text);
    }

    public void setCancelText(CharSequence text) {
        this.cancelView.setText(text);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the dialog just like cancel and is always reported as handled.
        this.hide(false);
        return true;
    }

    private void trackButtons() {
        StatTags.setPageName(this.okView, "");
        StatTags.setPageName(this.cancelView, "cancel");
    }

    /**
     * Carries the dialog texts through the arguments bundle, which is why it implements
     * Parcelable.
     */
    public static class Builder implements Parcelable {
        private String cancelText;
        private String okText;
        /**
         * The outer class reads title directly in bindArguments, and it reads the two private
         * texts the same way, which a nested class allows.
         */
        protected String title;
        /**
         * Android rebuilds a Builder from a parcel through this public static CREATOR.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        @Override
        public int describeContents() {
            // Returns zero because the parcel holds only strings and no file descriptors.
            return 0;
        }

        /**
         * Writes the title, the cancel text and the ok text. The Parcel constructor must read them
         * in this same order, or the texts end up in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.cancelText);
            dest.writeString(this.okText);
        }

        protected Builder(Parcel in) {
            this.title = in.readString();
            this.cancelText = in.readString();
            this.okText = in.readString();
        }
    }
}
