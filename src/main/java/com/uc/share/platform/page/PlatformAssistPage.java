/*
 * A concrete assist page that shows a progress bar and forwards events to an AssistPageListener.
 * Creation is reported as onPageCreated, and results of activities started from this fragment go
 * to onFragmentResult. Back presses and new intents passed in by the host activity are forwarded
 * too. Each forward is skipped when no listener is set.
 */
package com.uc.share.platform.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.uc.share.R;

public final class PlatformAssistPage extends PlatformAssistFragment {

    private ProgressBar progressBar;

    /**
     * A null callback leaves the listener unset, so the page shows its layout but forwards
     * nothing.
     */
    public static final PlatformAssistPage newInstance(AssistPageListener callback) {
        PlatformAssistPage page = new PlatformAssistPage();
        if (callback != null) {
            page.setListener(callback);
        }
        return page;
    }

    @Override
    public final void handleNewIntent(Intent intent) {
        if (listener != null) {
            listener.onNewIntent(intent);
        }
    }

    /**
     * progressBar is assigned in onCreateView, so this works only once the view exists. INVISIBLE
     * keeps the bar's space in the layout, unlike GONE.
     */
    public final void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final boolean handleBackPressed() {
        if(listener != null){
            listener.onBackRequested();
        }
        // PlatformAssistActivity ignores this return value.
        return false;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            // onActivityCreated runs after onCreateView, so the listener can already call
            // setProgressVisible here.
            listener.onPageCreated();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PlatformAssistPage", "assitPage onActivityResult mListnner=" + listener + " page=" + this + " activity=" + getActivity());
        if (listener != null) {
            listener.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.platform_assit_page, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public final void onDestroy() {
        // Hides the bar before teardown, which relies on onCreateView having assigned it.
        setProgressVisible(false);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
