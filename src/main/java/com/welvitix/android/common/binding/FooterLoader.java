/*
 * Builds a RecyclerBinder with a FooterView footer and moves that footer through loading, idle,
 * error and no-more states. create or createWithListener must run first, because setState and the
 * other methods use the presenter and footer those calls make. With a LoadAction, scrolling near
 * the end switches to loading and asks for the next page. Tapping the error footer retries with
 * the page index last passed to setPageIndex.
 */
package com.welvitix.android.common.binding;

import android.content.Context;
import android.view.View;

import com.welvitix.android.common.ui.FooterView;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class FooterLoader<T> {
    private FooterView footerView;
    private RecyclerBinder<T> presenter;
    private ErrorClickListener retryListener;
    private int pageIndex;

    public RecyclerBinder create(Context context, ListConfigurator<T> configurator) {
        RecyclerBinder.Builder<T> builder = new RecyclerBinder.Builder<>();
        configurator.configure(builder);
        footerView = new FooterView(context);
        builder.setFooter(footerView, false);
        presenter = builder.build();
        return presenter;
    }

    public RecyclerBinder createWithListener(Context context, LoadAction loadAction, ListConfigurator<T> configurator) {
        RecyclerBinder.Builder<T> builder = new RecyclerBinder.Builder<>();
        configurator.configure(builder);
        footerView = new FooterView(context);
        builder.setFooter(footerView, false);
        if (loadAction != null) {
            // This pageIndex is the one the binder's scroll callback supplies, not the field set
            // by setPageIndex.
            builder.setScrollCallback((pageIndex) -> {
                setState(1);
                loadAction.onAction(pageIndex, "action_load_more");
            });
            setRetryListener((view, pageIndex) -> {
                loadAction.onAction(pageIndex, "action_load_error");
            });
        }
        presenter = builder.build();
        return presenter;
    }

    /**
     * Type 1 shows loading, 3 shows a tappable error, 4 pauses load-more and shows no-more, and 2
     * changes only the enabled flags. The flags passed are type == 1 and type != 2, so type 3
     * passes false and true. Any other value gets the same flags as 3 with no footer change.
     */
    public void setState(int type) {
        presenter.setEnabled(type == 1, type != 2);
        if (type == 1) {
            footerView.showLoading();
        } else if (type == 2) {

        } else if (type == 3) {
            // A tap retries only when a retry listener is set. It switches back to the loading
            // state before calling the listener.
            footerView.setErrorStateClickListener(view -> {
                if (retryListener != null) {
                    setState(1);
                    retryListener.onClick(view,pageIndex);
                }
            });
            footerView.showError();
            EasyFragmentLogger.debug("onLoadMore pageIndex = %d", pageIndex);
        } else if (type == 4) {
            presenter.setLoadMorePaused(true);
            footerView.showNoMore();
        }
    }

    public RecyclerBinder getPresenter() {
        return presenter;
    }

    public void setRetryListener(ErrorClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setEnabled(boolean enable) {
        if (presenter != null)
            presenter.setLoadMorePaused(enable);
    }

    public boolean isLoading() {
        return presenter != null && presenter.isLoading();
    }

    public void reset() {
        if (presenter != null)
        presenter.loadMore();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean hasMoreAt(int position) {
        return presenter != null && presenter.isHeaderPosition(position);
    }

    public boolean shouldShow(int position) {
        return presenter != null &&
                (
                        presenter.isHeaderPosition(position) || presenter.isFooterPosition(position)
                );
    }

    public interface LoadAction {

        void onAction(int pageIndex, String action);

    }

    public interface ListConfigurator<T> {
        void configure(RecyclerBinder.Builder<T> builder);
    }

    public interface ErrorClickListener {
        void onClick(View view, int pageIndex);
    }

}
