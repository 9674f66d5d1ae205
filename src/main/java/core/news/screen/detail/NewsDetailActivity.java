/*
 * Hosts a news detail screen in a vertical pager whose page 0 is the detail fragment and whose
 * optional page 1 is a blank footer. The footer page exists only when shouldFinishOnSwipe is true,
 * and settling on it finishes the activity. An end-side drawer, if present in the layout, holds a
 * SwipeListener menu fragment and receives its slide, open and close events. Font changes are
 * pushed to every attached DetailFragment. On restore, the fragments are looked up again by their
 * tags; otherwise they are created once in onViewsReady.
 */
package core.news.screen.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import core.news.screen.BaseActivity;
import core.news.screen.BaseFragment;
import core.news.screen.content.BlankFragment;
import core.news.screen.content.FadePageTransformer;
import core.news.screen.detail.fragment.DetailFragment;
import core.news.screen.detail.fragment.DetailPagerFragment;
import core.news.screen.listener.SwipeListener;
import core.news.util.CoreUtils;
import core.news.view.VerticalViewPager;

import fb.baomoi.tin19h.R;

import java.util.Iterator;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {
    /**
     * Returned by the adapter for page 0 and asked first on back presses; it is null until
     * onViewsReady finds or creates it.
     */
    private DetailFragment detailFragment;
    /**
     * Set only when a menu fragment is found on restore or createMenuFragment returns one; every
     * drawer callback checks it for null.
     */
    private SwipeListener menuFragment;
    /**
     * Returned by the adapter for page 1, which is only requested when getCount is 2.
     */
    private BlankFragment footerFragment;
    private VerticalViewPager pager;
    private DrawerLayout drawer;

    /**
     * Returning null means onViewsReady adds nothing to container_menu and the drawer callbacks
     * forward nothing.
     */
    public SwipeListener createMenuFragment() {
        return null;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Acts only when isDrawerEnabled is true, which it is not here, so with this class as shown
     * the call leaves the drawer as it is.
     */
    public void closeDrawer() {
        if (!isDrawerEnabled()) {
            return;
        }

        if (drawer != null) {
            drawer.closeDrawer(Gravity.END);
        }
    }

    protected boolean shouldFinishOnSwipe() {
        return false;
    }

    /**
     * Applies the font size to every attached DetailFragment, not only detailFragment.
     */
    public void applyFontSize(float fontSize) {
        // Walks every fragment the activity's manager holds, so detail fragments attached by the
        // pager and by transactions all receive the size.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragList)) {
            Iterator iterator = fragList.iterator();

            while (iterator.hasNext()) {
                Fragment f = (Fragment) iterator.next();
                if (f instanceof DetailFragment) {
                    ((DetailFragment) f).applyFontSize(fontSize);
                }
            }

        }
    }

    @Override
    protected void onViewsReady(Bundle originalSavedInstanceState) {
        super.onViewsReady(originalSavedInstanceState);
        if (originalSavedInstanceState != null) {
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager view id
            // plus the item id, so this finds the page 0 fragment the pager re-attached after
            // recreation.
            detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.outer_pager + ":0");
            // Reads a fragment reference from the saved bundle under "Frag_footer"; if none comes
            // back, the null check below builds a new BlankFragment.
            footerFragment = (BlankFragment) getSupportFragmentManager().getFragment(originalSavedInstanceState, "Frag_footer");
            menuFragment = (SwipeListener) getSupportFragmentManager().findFragmentByTag("menu_footer");
        }

        if (detailFragment == null) {
            detailFragment = createDetailFragment();
            // A null detail fragment ends setup here, so the footer and menu are not prepared
            // either.
            if (detailFragment == null) {
                return;
            }

            if (getIntent() != null) {
                // The intent extras become the fragment arguments; DetailFragment.onCreate reads
                // its "posts" list from them.
                detailFragment.setArguments(getIntent().getExtras());
            }
        }

        if (footerFragment == null) {
            footerFragment = new BlankFragment();
        }

        if (menuFragment == null) {
            menuFragment = createMenuFragment();
            if (menuFragment != null) {
                // Added under "menu_footer", the same tag looked up on restore.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_menu, (BaseFragment) menuFragment, "menu_footer")
                        .commit();

            }
        }
    }

    /**
     * Mirrors applyFontSize: every attached DetailFragment receives the font type, not only
     * detailFragment.
     */
    public void applyFontType(int fontType) {
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragList)) {
            Iterator iterator = fragList.iterator();

            while (iterator.hasNext()) {
                Fragment f = (Fragment) iterator.next();
                if (f instanceof DetailFragment) {
                    ((DetailFragment) f).applyFontType(fontType);
                }
            }

        }
    }

    public DetailFragment createDetailFragment() {
        return new DetailPagerFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_activity_detail;
    }

    @Override
    public void onBackPressed() {
        // Any open end drawer consumes the back press first, then the detail fragment may consume
        // it, then the back stack is popped, and only an empty back stack lets the activity handle
        // it.
        if (drawer != null && drawer.isDrawerOpen(Gravity.END)) {
            closeDrawer();
            return;
        }

        if (detailFragment != null && detailFragment.isAdded() && detailFragment.handleBackPress()) {
            return;
        }

        if (!getSupportFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void bindViews() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_detail);
        if (drawer != null) {
            // The drawer starts locked closed so a swipe cannot open it; the listener in
            // setupListeners unlocks it only while it is open.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
        pager = (VerticalViewPager) findViewById(R.id.outer_pager);
        // The layout must provide outer_pager, because the adapter, the transformer and the
        // swipe-to-finish check all depend on it.
        if (pager == null) {
            throw new NullPointerException("Activity detail must has an outer page with ID: outer_page");
        } else {
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pager.setPageTransformer(false, new FadePageTransformer());
            // The adapter reads detailFragment and footerFragment when each page is requested, not
            // at this call.
            pager.setAdapter(new NewsDetailActivity.DetailPagerAdapter(getSupportFragmentManager()));
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Item 1 is the footer page, which exists only when shouldFinishOnSwipe is
                        // true; waiting for SCROLL_STATE_IDLE means the activity finishes once the
                        // swipe has fully settled, not mid-drag.
                        if (shouldFinishOnSwipe() && pager.getCurrentItem() == 1) {
                            finish();
                            // Zero animations make the exit look like a continuation of the swipe
                            // instead of a separate transition.
                            overridePendingTransition(0, 0);
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void setupListeners() {
        if (drawer != null) {
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    if (menuFragment != null) {
                        menuFragment.onSwipeProgress(drawerView, slideOffset);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (menuFragment != null) {
                        menuFragment.onSwipeStart(drawerView);
                    }
                    if (drawer != null) {
                        // Unlocking while the drawer is open lets the user swipe it closed.
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (menuFragment != null) {
                        menuFragment.onSwipeEnd(drawerView);
                    }
                    if (drawer != null) {
                        // Relocking on close restores the state set in bindViews, so the drawer
                        // cannot be swiped open again.
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }


    }

    @Override
    protected boolean isThemeEnabled() {
        return true;
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return detailFragment;
                case 1:
                    return footerFragment;
            }

            // Never reached while getCount returns at most 2.
            return null;
        }

        @Override
        public int getCount() {
            // With 1 the pager shows only the detail page, so the footer is never created by the
            // adapter and the finish check cannot fire.
            return shouldFinishOnSwipe() ? 2 : 1;
        }
    }
}
