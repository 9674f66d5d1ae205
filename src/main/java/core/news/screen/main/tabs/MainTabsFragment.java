/*
 * Builds the main screen as a ViewPager of tab pages with a TabLayout bar, driven by the visible
 * tab list that the navigator's TabBuilder supplies. initData loads the tab items and inflates the
 * bar into the root view. initViews then sets up the pager adapter before the tabs, because
 * setupWithViewPager reads the adapter's count and titles. The inner adapter keeps a map from
 * position to live page fragment. The reselect listener and the page change listener read that map
 * to tell pages when they are shown, hidden or should scroll to top. skipRestore lets a caller
 * drop the adapter's saved page state once.
 */
package core.news.screen.main.tabs;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import core.news.data.config.TabItem;
import core.news.nav.TabBuilder;
import core.news.screen.BaseFragment;
import core.news.screen.dialog.SettingDialog;
import core.news.util.ViewUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class MainTabsFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ImageButton menuButton;
    /**
     * Null until setupViewPager runs, which is why the reselect listener checks it first.
     */
    protected TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private List<TabItem> tabItems;
    /**
     * Kept so setupTabs can remove the previous listener before adding a new one; otherwise
     * repeated setup would stack listeners.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * One-shot flag read and then cleared by TabsPagerAdapter.restoreState.
     */
    private boolean skipRestore;

    /**
     * Tints the title and icon drawables of a tab's custom view with the theme color for the
     * selected or normal state. Tabs without a custom view are left untouched, so calls made
     * before setupTabs assigns the views do nothing.
     */
    private void updateTabTextColor(TabLayout.Tab tab, boolean selected) {
        if (tab == null) return;

        View customView = tab.getCustomView();
        if (customView == null) return;

        int colorId = selected ? R.attr.colorTabTextSelected : R.attr.colorTabTextNormal;
        int color = ViewUtils.getThemeColor(getContext(), colorId);

        TextView tvTabTitle = (TextView) customView.findViewById(R.id.tv_tab_title);
        ViewUtils.setDrawableTint(tvTabTitle, color);

        TextView tvTabIcon = (TextView) customView.findViewById(R.id.tv_tab_icon);
        ViewUtils.setDrawableTint(tvTabIcon, color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_main;
    }

    /**
     * When the tab layout is enabled, the bar is overlaid at the bottom of the root with full
     * width and wrapped height. Otherwise it is inserted as the first child with default params.
     * TabListFragment pads its list bottom or top by the same height to match these two
     * placements.
     */
    protected void addTabBarView(ViewGroup rootView, View tabBarView, boolean tabLayoutEnabled) {
        if (tabLayoutEnabled) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            rootView.addView(tabBarView, params);
        } else {
            rootView.addView(tabBarView, 0);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        tabItems = getTabBuilder().getVisibleTabs(getContext());
        viewPager = ((ViewPager) findView(R.id.pager));

        // Inflated against the root so layout params are generated, but not attached;
        // addTabBarView attaches it at the right index.
        View layoutTabLayout = getLayoutInflater().inflate(R.layout.news_layout_main_tablayout, (ViewGroup) rootView, false);
        tabLayout = (TabLayout) layoutTabLayout.findViewById(R.id.tab_layout);
        OverScrollDecoratorHelper.setUpOverScroll(tabLayout);
        menuButton = (ImageButton) layoutTabLayout.findViewById(R.id.ib_menu);

        boolean tabLayoutEnabled = getTabBuilder().isTabLayoutEnabled();
        addTabBarView((ViewGroup) rootView, layoutTabLayout, tabLayoutEnabled);
    }

    protected void setupTabs() {
        if (tabItems == null) return;
        // Set tab mode
        if (tabItems.size() <= 3) {
            // Three or fewer tabs share the width in fixed mode; for example, 4 items give a
            // scrollable strip.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so custom views
        // must be set after this call and the adapter must already exist.
        tabLayout.setupWithViewPager(viewPager);

        // Setup custom view
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        // The loop is bounded by tabItems, and tabs the layout did not create are skipped. Every
        // tab starts in the normal color; the selected one is recolored by the delayed post below.
        for (int tabIndex = 0; tabIndex < tabItems.size(); tabIndex++) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab == null) continue;
            tab.setCustomView(getTabBuilder().createTabView(tabLayout, tabItems.get(tabIndex), tabIndex));
            updateTabTextColor(tab, false);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextColor(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (pagerAdapter == null) return;
                BaseFragment currentFragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                if (currentFragment == null) return;
                currentFragment.scrollToTopAndRefresh();
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The listener is added after setupWithViewPager has already selected the current tab, so
        // that selection never reaches it. This post colors the selected tab 100 ms later instead.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTabTextColor(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
            }
        }, 100);
    }

    protected void setupViewPager() {
        // Pages go through the child fragment manager, so they are owned by this fragment.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Clears earlier listeners so repeated setup does not register duplicates.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // When idle, the cached pages other than the current one are hidden
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // For example, with pages 1, 2 and 3 instantiated and page 2 current, pages 1
                    // and 3 get onHidden. Pages not in the cache are skipped.
                    int currentItem = viewPager.getCurrentItem();
                    for (int page = 0; page < pagerAdapter.getCount(); page++) {
                        BaseFragment pageFragment = pagerAdapter.getCachedFragment(page);
                        if (page != currentItem && pageFragment != null) {
                            pageFragment.onHidden();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignore
            }

            @Override
            public void onPageSelected(int position) {
                // A page not yet instantiated gets no onShown call here.
                BaseFragment currentFragment = pagerAdapter.getCachedFragment(position);
                if (currentFragment != null) {
                    currentFragment.onShown();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter must exist before setupTabs links the TabLayout to the pager.
        setupViewPager();
        setupTabs();
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu();
                }
            });
        }
    }

    /**
     * Only takes effect if set before the adapter's restoreState runs, and it covers only that one
     * restore.
     */
    public void setSkipRestore(boolean skipRestore) {
        this.skipRestore = skipRestore;
    }

    protected void openMenu() {
        SettingDialog settingDialog = new SettingDialog();
        settingDialog.show(getChildFragmentManager(), SettingDialog.class.getSimpleName());
    }

    /**
     * Each call asks the navigator's createTabBuilder; nothing is cached here.
     */
    public TabBuilder getTabBuilder() {
        return getNavigator().createTabBuilder();
    }

    /**
     * Records each instantiated page fragment by position so the outer fragment can reach live
     * pages; entries are dropped in destroyItem.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<BaseFragment> fragments = new SparseArray<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return createFragment(i);
        }

        /**
         * Stores the page position in the fragment's arguments under an index key, merging with
         * any arguments the builder already set. A null fragment is returned unchanged.
         */
        public BaseFragment createFragment(int i) {
            BaseFragment fragment = getTabBuilder().createTabScreen(tabItems.get(i), i);
            if (fragment != null) {
                Bundle args = fragment.getArguments();
                if (args == null) args = new Bundle();
                args.putInt("vn.ants.support.v2.base.fragment_index", i);
                fragment.setArguments(args);
            }
            return fragment;
        }

        public BaseFragment getCachedFragment(int i) {
            return fragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            // Zero pages until initData has loaded the tab items.
            return tabItems == null ? 0 : tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            // The superclass returns an already restored fragment when one exists, so restored
            // pages are recorded too.
            fragments.put(position, (BaseFragment) object);
            return object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // When skipRestore is set, saved fragment states are ignored and pages are rebuilt
            // through getItem. The flag is cleared either way, so only this restore is skipped.
            if (!skipRestore) super.restoreState(state, loader);
            skipRestore = false;
        }
    }
}
