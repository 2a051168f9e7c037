/*
 * Only sets the flag in its constructor, before any view exists; the rest is inherited unchanged.
 */
package com.welvitix.android.common.mvvm;

/**
 * A page inside another page's pager: no stack shows it, so it is shown as soon as its view is
 * made; it has the page hooks, state view and list load states of {@link BaseView}.
 */
public class BaseInnerView<T extends BaseViewModel> extends BaseView<T> {

    public BaseInnerView() {
        setShouldCallOnShownOnViewCreated(true);
    }

    /**
     * Called by inner pages as they load; the base has nothing more to set up.
     */
    protected void initInnerView() {
    }
}
