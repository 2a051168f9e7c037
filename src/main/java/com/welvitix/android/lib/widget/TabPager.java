/*
 * Creates a ViewPager at runtime inside a view of a host EasyFragment and fills it with child
 * fragments that a FragmentProvider supplies, page by page, through a state-saving adapter. The
 * Builder checks the settings and then calls the private constructor, which registers the pager
 * with the host's lifecycle and builds and attaches the view at once, so the host's layout must
 * already hold the container id. The adapter reads the outer pageCount field live, and
 * setPageCount is the way to change it. The host's cover and uncover callbacks are forwarded only
 * to the page that is current.
 */
package com.welvitix.android.lib.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.widget.tabview.TouchViewPaper;

import java.lang.ref.SoftReference;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.LifecycleAwareObject;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;
import net.neevek.android.lib.easyfragment.util.ViewIdGenerator;

public class TabPager implements LifecycleAwareObject {

	/**
	 * A value of -1 means unset; Builder.build rejects it.
	 */
	@IdRes
	private int containerId = -1;
	private TouchViewPaper viewPager;
	private CachedFragmentAdapter adapter;
	private int offscreenPageLimit;
	private EasyFragment containerFragment;
	/**
	 * Returned directly by the adapter's getCount, so change it only through setPageCount, which
	 * notifies the adapter.
	 */
	private int pageCount;
	private FragmentProvider fragmentProvider;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private TabPager(EasyFragment containerFragment,
				   @IdRes int containerId,
				   int pageCount,
				   int offscreenPageLimit,
				   FragmentProvider fragmentProvider,
				   ViewPager.OnPageChangeListener onPageChangeListener) {
		this.containerFragment = containerFragment;
		this.containerId = containerId;
		this.pageCount = pageCount;
		this.offscreenPageLimit = offscreenPageLimit;
		this.fragmentProvider = fragmentProvider;
		this.pageChangeListener = onPageChangeListener;
		// Registering here makes the host call onCover, onUncover and the rest on this object,
		// which then passes them on to the current page.
		this.containerFragment.addLifecycleAwareObject(this);
		initViewPager();
	}

	private void initViewPager() {
		viewPager = new TouchViewPaper(containerFragment.getEasyFragmentActivity());
		// FragmentStatePagerAdapter adds page fragments to the container by its id, so the
		// runtime-built pager needs its own unique id.
		viewPager.setId(ViewIdGenerator.generateViewId());
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The child fragment manager nests the page fragments under the host, so their saved state
		// travels with it.
		adapter = new CachedFragmentAdapter(this.containerFragment.getChildFragmentManager());
		viewPager.setAdapter(adapter);
		if (pageChangeListener != null) {
			viewPager.addOnPageChangeListener(pageChangeListener);
		}

		// Looked up on the host's view, so the host must have created its view before build is
		// called.
		ViewGroup viewPagerContainer = (ViewGroup) this.containerFragment.findViewById(containerId);

		if (viewPagerContainer != null) {
			viewPagerContainer.addView(viewPager);
		} else {
			// Thrown after the pager and adapter are built, leaving them unattached.
			throw new NullPointerException("Passed in viewPagerContainerResId not found");
		}
		// With a count of 0 the pager stays empty until setPageCount is called, and only then is
		// the offscreen limit applied.
		if (pageCount > 0){
			setPageCount(pageCount);
		}

	}

	@SuppressLint("NewApi")
	public void setCurrentItem(final int item, final boolean smoothScroll) {
		// A width of 0 means the pager has not been laid out yet, so the switch waits for a layout
		// pass that gives it a width.
		if (viewPager.getWidth() > 0) {
			viewPager.setCurrentItem(item, smoothScroll);
		} else {

			// The listener stays registered through every layout pass that leaves the width at 0
			// and removes itself on the first pass with a positive width.
			final ViewTreeObserver vto = viewPager.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// 每次的监听回调的时机不一样，所以最后保险起见在回调时检查宽度是否起作用
					if (viewPager.getWidth() > 0) {
						// removeOnGlobalLayoutListener exists only from API 16; older devices use
						// the deprecated name, which is why NewApi is suppressed.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							viewPager.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						} else {
							viewPager.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						}
						viewPager.setCurrentItem(item, smoothScroll);

					}
				}

			});
		}
	}

	public void setPageCount(int pageCount){
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
		this.pageCount = pageCount;
		// Makes the pager re-read getCount and rebuild its pages.
		adapter.notifyDataSetChanged();
	}

	public EasyFragment getCurrentFragment() {
		// Returns null when there are no pages; otherwise instantiateItem hands back the fragment
		// the adapter already holds for the current position, or creates one through getItem.
		return adapter.getCount() == 0 ? null : (EasyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
	}

	@Override
	public void onShown() {

	}

	@Override
	public void onHidden() {

	}

	@Override
	public void onCover() {
		// Only the visible page is told; other pages kept offscreen get no cover or uncover
		// events.
		EasyFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onCover();
		}
	}

	@Override
	public void onCovered() {
		EasyFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onCovered();
		}
	}

	@Override
	public void onUncover() {
		EasyFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onUncover();
		}
	}

	@Override
	public void onUncovered() {
		EasyFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onUncovered();
		}
	}

	public ViewPager getViewPager(){
		return this.viewPager;
	}

	/**
	 * Returns null if the position was never instantiated or its soft reference has been cleared.
	 */
	public EasyFragment getFragment(int position){return adapter.getCachedFragment(position);}

	/**
	 * Called by the adapter's getItem whenever it needs a fresh fragment for a position.
	 */
	public static interface FragmentProvider {
		EasyFragment getFragment(int position);
	}

	private class CachedFragmentAdapter extends FragmentStatePagerAdapter {
		private String[] titles;
		private SparseArray<SoftReference<EasyFragment>> fragmentCache = new SparseArray<SoftReference<EasyFragment>>();

		public CachedFragmentAdapter(FragmentManager fm) {
			super(fm);
			// The titles are loaded once, and getPageTitle indexes them directly by page position.
			titles = AppContextProvider.getContext().getResources().getStringArray(R.array.apps_title_array);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentProvider.getFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EasyFragment fragment = (EasyFragment) super.instantiateItem(container, position);
			// Applied on every call, whether super returned a new fragment or one it already held.
			fragment.setShouldCallOnShownOnViewCreated(true);
			// Each call replaces the entry for its position, and destroyItem leaves entries in
			// place, so a cached reference lives until it is replaced or softly cleared.
			fragmentCache.put(position, new SoftReference<EasyFragment>(fragment));
			EasyFragmentLogger.log("instantiateItem position = %d", position);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		public EasyFragment getCachedFragment(int position) {
			SoftReference<EasyFragment> ref = null;
			// indexOfKey separates an absent key from a stored entry before ref.get() is read.
			if (fragmentCache.indexOfKey(position) >= 0 && (ref = fragmentCache.get(position)) != null) {
				return ref.get();
			}
			return null;
		}
	}

	/**
	 * Gathers the settings for the private constructor; build checks the required ones.
	 */
	public static class Builder {
		@IdRes
		private int containerId = -1;

		private EasyFragment containerFragment;

		private int pageCount;

		private int offscreenPageLimit;

		private FragmentProvider fragmentProvider;

		private ViewPager.OnPageChangeListener pageChangeListener;

		/**
		 * 0 by default, meaning no initial switch.
		 */
		private int startIndex;

		public Builder setContainerFragment(EasyFragment container) {
			containerFragment = container;
			return this;
		}

		public Builder setContainerId(@IdRes int id) {
			containerId = id;
			return this;
		}

		public Builder setPageCount(int count) {
			pageCount = count;
			return this;
		}

		public Builder setOffscreenPageLimit(int limit) {
			offscreenPageLimit = limit;
			return this;
		}

		public Builder setFragmentProvider(FragmentProvider provider) {
			fragmentProvider = provider;
			return this;
		}

		public Builder setPageChangeListener(ViewPager.OnPageChangeListener listener) {
			pageChangeListener = listener;
			return this;
		}

		public Builder setStartIndex(int index) {
			startIndex = index;
			return this;
		}

		public TabPager build() {
			if (containerFragment == null) {
				throw new IllegalStateException("Container fragment cannot be null");
			}
			if (containerId == -1) {
				throw new IllegalStateException("viewPagerContainerResId must be set");
			}

			// if the pageCount is set to more than 0,
			// the FragmentProvider is required since getItem follows under this condition.
			if (pageCount > 0 && fragmentProvider == null) {
				throw new IllegalStateException("Must provide a FragmentProvider if pageCount is not 0");
			}

			TabPager tabPager = new TabPager(containerFragment, containerId, pageCount, offscreenPageLimit, fragmentProvider, pageChangeListener);
			// The pager was only just added to the container, so its width is 0 and setCurrentItem
			// defers; for example, a startIndex of 2 is applied on the first layout pass with a
			// positive width.
			if (startIndex > 0) {
				tabPager.setCurrentItem(startIndex, false);
			}
			return tabPager;
		}
	}
}
