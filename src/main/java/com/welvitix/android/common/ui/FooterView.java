/*
 * List footer that inflates its own layout and switches between a Lottie loading animation and a
 * status text. showLoading, showError and showNoMore each set the visibility of both views, so the
 * last call wins. Only the error state makes the text clickable, passing taps to the listener set
 * through setErrorStateClickListener.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvitix.R;

public class FooterView extends RelativeLayout {

    private TextView stateText;
    private LottieAnimationView loadingView;

    private OnErrorStateClickListener errorClickListener;


    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view; the lookups below need the tv_state and lottie_loading ids in
        // that layout.
        inflate(getContext(), R.layout.layout_footer, this);

        stateText = findViewById(R.id.tv_state);
        loadingView = findViewById(R.id.lottie_loading);
    }

    public void setErrorStateClickListener(OnErrorStateClickListener listener) {
        errorClickListener = listener;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.GONE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);

        stateText.setText(R.string.click_to_reload);
        // The listener is read at click time, so one set after showError still gets taps; while it
        // is null, taps are ignored.
        stateText.setOnClickListener(v -> {
            if (errorClickListener != null) {
                errorClickListener.onErrorStateClick(v);
            }
        });
    }

    public void showNoMore() {
        loadingView.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);

        stateText.setText(R.string.no_more_data);
        // Removes the error click handler so tapping the no-more text does nothing.
        stateText.setOnClickListener(null);
    }


    public interface OnErrorStateClickListener {
        void onErrorStateClick(View view);
    }
}
