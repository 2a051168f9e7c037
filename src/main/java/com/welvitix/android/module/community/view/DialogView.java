/*
 * Shows a confirm/cancel dialog whose title and button texts come from a parcelable Builder passed
 * under "arg_dialog". getArgs reads the builder, initView draws the rounded backgrounds and
 * applies its texts, and initData resets the static DialogViewModel state to "dialog_default".
 * Tapping OK or Cancel sets that state to "dialog_ok" or "dialog_cancel" before hiding, so the
 * choice is recorded only in that state. Back press hides the dialog and leaves the state
 * unchanged.
 */
package com.welvitix.android.module.community.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.module.community.vm.DialogViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

/**
 * 自定义弹窗
 */
@DialogLayout(layoutId = R.layout.fragment_dialog)
public class DialogView extends BaseDialogView<CommunityViewModel> {

    @BindViewId(viewId = R.id.layout_dialog)
    RelativeLayout mLayout;
    @BindViewId(viewId = R.id.tv_title)
    TextView mTvTitle;
    @BindViewId(viewId = R.id.tv_ok)
    TextView mTvOK;
    @BindViewId(viewId = R.id.tv_cancel)
    TextView mTvCancel;

    private Builder mBuilder;

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        // A missing argument leaves mBuilder null, and the layout's own texts stay.
        mBuilder = getArgumentsSafe().getParcelable("arg_dialog");
    }

    @Override
    protected void initView() {
        super.initView();
        int radius = ScreenUtil.dpToPx(getContext(), 5.0F);

        Drawable dialogDrawable = DrawableUtil.createRoundRectWithPadding(0xFFFFFFFF, new float[]{}, new int[]{});
        Drawable titleDrawable = DrawableUtil.createRoundRectWithPadding(getResources().getColor(R.color.default_main_color01), new float[]{}, new int[]{});
        int statPadding = ScreenUtil.dpToPx(AppContextProvider.getContext(), 25.0F);
        Drawable okDrawable = DrawableUtil.createRoundRectWithPadding(getResources().getColor(R.color.default_main_color01),
                new float[]{}, new int[]{});
        Drawable cancelDrawable = DrawableUtil.createStyledRoundRect(getResources().getColor(R.color.default_main_color01),
                new float[]{}, new int[]{}, Paint.Style.STROKE);

        DrawableUtil.setBackgroundCompat(mLayout, dialogDrawable);
        DrawableUtil.setBackgroundCompat(mTvTitle, titleDrawable);
        DrawableUtil.setBackgroundCompat(mTvCancel, okDrawable);
        DrawableUtil.setBackgroundCompat(mTvOK, cancelDrawable);

        //设置ui
        setUIByBuilder();
    }

    @Override
    protected void initData() {
        super.initData();
        // Reset on each creation, so a stale choice left in the static state by an earlier dialog
        // is not read as this one's.
        DialogViewModel.setDialogState("dialog_default");
    }

    @Override
    protected void initActions() {
        super.initActions();
        // The state is set before hide, so it is already recorded when the dialog goes away.
        mTvOK.setOnClickListener((v) -> {
            DialogViewModel.setDialogState("dialog_ok");
            hide(false);
        });
        mTvCancel.setOnClickListener((v) -> {
            DialogViewModel.setDialogState("dialog_cancel");
            hide(false);
        });
    }

    /**
     * Only non-empty builder texts replace the layout's defaults; null or empty ones leave them as
     * they are.
     */
    private void setUIByBuilder(){

        if(mBuilder!=null){
            if(!TextUtils.isEmpty(mBuilder.title)) {
                setTitle(mBuilder.title);
            }
            if(!TextUtils.isEmpty(mBuilder.cancelText)) {
                setCancelText(mBuilder.cancelText);
            }
            if(!TextUtils.isEmpty(mBuilder.okText)) {
                setOKText(mBuilder.okText);
            }
        }
    }

    /**
     * These public setters write straight to the bound views, so they need view binding to have
     * run.
     */
    public void setTitle(CharSequence title){
        mTvTitle.setText(title);
    }

    public void setOKText(CharSequence okText){
        mTvOK.setText(okText);
    }

    public void setCancelText(CharSequence cancelText){
        mTvCancel.setText(cancelText);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the dialog without touching the state and consumes the event.
        hide(false);
        return true;
    }

    /**
     * Parcelable carrier for the dialog's texts, filled with chained with* calls and read back
     * from the dialog's arguments.
     */
    public static class Builder implements Parcelable {
        protected String title;
        private String cancelText;
        private String okText;

        public Builder withTitle(String title){
            this.title = title;
            return this;
        }

        public Builder withCancelText(String text){
            this.cancelText = text;
            return this;
        }

        public Builder withOkText(String text){
            this.okText = text;
            return this;
        }

        public Builder() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as title, cancelText, okText and Builder(Parcel) reads them in
            // that same order, so a change to one needs the same change to the other.
            dest.writeString(this.title);
            dest.writeString(this.cancelText);
            dest.writeString(this.okText);
        }

        protected Builder(Parcel in) {
            this.title = in.readString();
            this.cancelText = in.readString();
            this.okText = in.readString();
        }

        /**
         * Lets getParcelable rebuild a Builder from its parcel.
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
    }
}
