// Stands for the page framework's ViewPagerHelper (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a ViewPager into a view of a page and fills it with child pages from a
 * {@link PageProvider}. The current child page is told when its parent page is covered and
 * uncovered.
 */
public class ViewPagerHelper implements LifecycleAwareObject {

    public interface PageProvider {
        EasyFragment createPageFragment(int position);

        int getPageCount();

        CharSequence getPageTitle(int position);
    }

    private final ViewPager viewPager;
    private final PageAdapter adapter;

    private ViewPagerHelper(EasyFragment fragment, @IdRes int containerId, PageProvider pageProvider,
                            ViewPager.OnPageChangeListener onPageChangeListener) {
        viewPager = new ViewPager(fragment.getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new PageAdapter(fragment, pageProvider);
        viewPager.setAdapter(adapter);
        if (onPageChangeListener != null) {
            viewPager.addOnPageChangeListener(onPageChangeListener);
        }
        ((ViewGroup) fragment.findViewById(containerId)).addView(viewPager);
        fragment.addLifecycleAwareObject(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Asks the provider again for the number of pages and their titles.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps this many pages on each side of the current one alive; with n + 1 pages in all, every
     * page stays.
     */
    public void setPageCount(int pageCount) {
        viewPager.setOffscreenPageLimit(Math.max(1, pageCount));
        adapter.notifyDataSetChanged();
    }

    private EasyFragment getCurrentPage() {
        if (adapter.getCount() == 0) {
            return null;
        }
        return (EasyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onCover() {
        EasyFragment page = getCurrentPage();
        if (page != null) {
            page.onCover();
        }
    }

    @Override
    public void onCovered() {
        EasyFragment page = getCurrentPage();
        if (page != null) {
            page.onCovered();
        }
    }

    @Override
    public void onUncover() {
        EasyFragment page = getCurrentPage();
        if (page != null) {
            page.onUncover();
        }
    }

    @Override
    public void onUncovered() {
        EasyFragment page = getCurrentPage();
        if (page != null) {
            page.onUncovered();
        }
    }

    private static class PageAdapter extends FragmentStatePagerAdapter {
        private final PageProvider pageProvider;

        PageAdapter(EasyFragment fragment, PageProvider pageProvider) {
            super(fragment.getChildFragmentManager());
            this.pageProvider = pageProvider;
        }

        @Override
        public Fragment getItem(int position) {
            return pageProvider.createPageFragment(position);
        }

        /**
         * Every page, also one brought back from saved state, is shown once its view is made.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EasyFragment page = (EasyFragment) super.instantiateItem(container, position);
            page.setShouldCallOnShownOnViewCreated(true);
            return page;
        }

        @Override
        public int getCount() {
            return pageProvider.getPageCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageProvider.getPageTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    public static class Builder {
        private EasyFragment fragment;
        private PageProvider pageProvider;
        private ViewPager.OnPageChangeListener onPageChangeListener;
        private int containerId;

        public Builder setFragment(EasyFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setPageProvider(PageProvider pageProvider) {
            this.pageProvider = pageProvider;
            return this;
        }

        public Builder setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Builder setContainerId(@IdRes int containerId) {
            this.containerId = containerId;
            return this;
        }

        public ViewPagerHelper build() {
            return new ViewPagerHelper(fragment, containerId, pageProvider, onPageChangeListener);
        }
    }
}
