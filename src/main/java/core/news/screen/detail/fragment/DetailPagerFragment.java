/*
 * Shows a horizontal pager of post detail screens with a blank page at position 0 in front of the
 * posts, so page n shows post n-1. The pager starts on page 1, and swiping back to the blank page
 * and settling there finishes the activity. A child-fragment adapter builds each post screen
 * through createScreen() and caches the live instances by page; getCurrentScreen() and
 * handleBackPress() read that cache. Auto scroll drives the current content screen's list and the
 * pager through the shared AutoScrollHelper, restarting on each settled page while autoScrolling
 * stays true, and onPause() turns it off.
 */
package core.news.screen.detail.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import core.news.data.post.Post;
import core.news.helper.AutoScrollHelper;
import core.news.screen.BaseFragment;
import core.news.screen.content.BlankFragment;
import core.news.screen.content.FadePageTransformer;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class DetailPagerFragment extends DetailFragment {
    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * Set by enableAutoScroll(); resumeAutoScroll() restarts scrolling only when both this and
     * autoScrolling are true.
     */
    private boolean started;
    /**
     * Set true inside startAutoScroll() once a content screen is found, and cleared by
     * onScrollEnd() or disableAutoScroll(); while it is true, every settled page restarts the
     * helper on that page's list.
     */
    private boolean autoScrolling;
    /**
     * Guards the one-time substitute selection in onPageScrolled(), so the first page's onShown()
     * fires only once.
     */
    private boolean initialPageSet = false;

    private class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Live screens keyed by pager position, position 0 included. Entries are added in
         * instantiateItem and removed in destroyItem, so a page the adapter has released reads as
         * null.
         */
        private SparseArray<BaseFragment> screens = new SparseArray<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the blank leading page. Every other position is shifted down by one
            // into posts, e.g. position 3 builds posts.get(2) with post index 2.
            if(position == 0) {
                return new BlankFragment();
            }

            return createScreen(position - 1, posts.get(position - 1));
        }

        public BaseFragment getScreen(int position) {
            return screens.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            screens.remove(position);
        }

        @Override
        public int getCount() {
            // Any value other than -1 from getExtraPageCount() sets the page count directly, plus
            // one for the blank page. Otherwise 3 posts give 4 pages, and null or empty posts give
            // 0 pages, not even the blank one.
            int pages = getExtraPageCount();
            if(pages != -1) {
                return pages + 1;
            }

            if(CoreUtils.isNotEmpty(posts)) {
                return posts.size() + 1;
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment the manager already holds instead of calling getItem(), so
            // the cache is filled here to cover both cases.
            Object resultObject = super.instantiateItem(container, position);
            if (resultObject instanceof BaseFragment) {
                screens.put(position, (BaseFragment)resultObject);
            }

            return resultObject;
        }
    }

    private void startAutoScroll() {
        // Only a DetailContentFragment has a list to drive. For the blank page, an uncached page
        // or any other screen, nothing starts and autoScrolling keeps its old value.
        final BaseFragment currentScreen = getCurrentScreen();
        if(!(currentScreen instanceof DetailContentFragment)) {
            return;
        }

        autoScrolling = true;

        // The delays and duration are read from AppSettings on every start, so a changed setting
        // applies from the next page onward.
        AutoScrollHelper.getInstance()
                .attachTo(((DetailContentFragment)currentScreen).getRecyclerView())
                .setViewPager(getPager())
                .setTextDelay(AppSettings.getInstance().getSmallScrollAmount())
                .setAdDelay(AppSettings.getInstance().getScrollBase())
                .setImageDelay(AppSettings.getInstance().getLargeScrollAmount())
                .setPagerDelay(AppSettings.getInstance().getPageScrollAmount())
                .setScrollDuration(AppSettings.getInstance().getAnimDuration())
                .setListener(new AutoScrollHelper.AutoScrollListener() {
                    @Override
                    public void onScrollStart() {
                        // Hides every content page before the start message is shown.
                        onAutoScrollStart();
                        showMessage(getString(R.string.msg_auto_scroll_enabled));
                    }

                    @Override
                    public void onNextPage(){}

                    @Override
                    public void onScrollEnd(){
                        // Makes the content pages visible again. Clearing autoScrolling afterwards
                        // stops the page listener from restarting the helper on the next settle.
                        onAutoScrollStop();
                        showNotice(getString(R.string.msg_auto_scroll_finished));
                        autoScrolling = false;
                    }
                })
                .start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs after super.onPause(); it always turns auto scroll off, even if none was running.
        disableAutoScroll();
    }

    /**
     * position is a post index, already shifted down past the blank page by getItem().
     */
    protected BaseFragment createScreen(int position, Post item) {
        return getNavigator().createPostItemBuilder().createDetailFragment(this, position, item);
    }

    /**
     * -1 means the page count comes from posts; subclasses override this to fix the count
     * themselves.
     */
    public int getExtraPageCount() {
        return -1;
    }

    protected PagerAdapter createAdapter() {
        return new PagerAdapter(getChildFragmentManager());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_detail_pager;
    }

    @Override
    protected void initData() {
        pager = (ViewPager) findView(R.id.pager);
        pager.setPageTransformer(false, new FadePageTransformer());

        // The adapter is set before setCurrentItem(1) so that page 1 exists and the blank page
        // sits to its left.
        adapter = createAdapter();
        pager.setAdapter(adapter);

        pager.setCurrentItem(1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the settled (idle) state is acted on.
                if(state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                // Settling on the blank first page closes the screen
                if(pager.getCurrentItem() == 0) {
                    getActivity().finish();
                    // Zero enter and exit animations, so leaving through the blank page shows no
                    // transition.
                    getActivity().overridePendingTransition(0, 0);
                    return;
                }

                // Moves auto scroll onto the newly settled page's list.
                if(autoScrolling) {
                    startAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                // The first page is set before this listener exists, so onPageSelected() never fires for it.
                // The first callback with zero offset stands in for that selection, once.
                if(!initialPageSet && posOffset == 0 && posOffsetPixels == 0) {
                    onPageSelected(pos);
                    initialPageSet = true;
                }
            }

            @Override
            public void onPageSelected(int pos) {
                // Reads the cache by the pager's current item, not by pos. The screen can be
                // missing if that page has not been instantiated yet.
                BaseFragment curScreen = getCurrentScreen();
                // onShown() is only called while curScreen.isAdded() is true.
                if(curScreen != null && curScreen.isAdded()) {
                    curScreen.onShown();
                }
            }
        });
    }

    public ViewPager getPager() {
        return pager;
    }

    public BaseFragment getCurrentScreen() {
        // Null before initData() has created the adapter, and also when the current page has no
        // cached screen.
        if(adapter != null) {
            return adapter.getScreen(pager.getCurrentItem());
        }

        return null;
    }

    public void enableAutoScroll() {
        // Stops any running helper and only marks the feature as started; scrolling itself begins
        // in resumeAutoScroll().
        AutoScrollHelper.getInstance().stop();
        started = true;
    }

    public void resumeAutoScroll() {
        if(started && autoScrolling) {
            startAutoScroll();
        }
    }

    public void disableAutoScroll() {
        // The disabled message is shown on every call, including the call from onPause() when
        // nothing was running.
        autoScrolling = false;
        AutoScrollHelper.getInstance().release();
        onAutoScrollStop();
        showMessage(getString(R.string.msg_auto_scroll_disabled));
    }

    protected void onAutoScrollStart() {
        // Walks every child fragment the manager holds rather than the adapter cache; an empty or
        // null list returns at once.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(!CoreUtils.isNotEmpty(fragments)) {
            return;
        }

        for(Fragment screen : fragments) {
            if(screen instanceof DetailContentFragment) {
                ((DetailContentFragment)screen).onPageHidden();
            }
        }
    }

    protected void onAutoScrollStop() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(!CoreUtils.isNotEmpty(fragments)) {
            return;
        }

        for(Fragment screen : fragments) {
            if(screen instanceof DetailContentFragment) {
                ((DetailContentFragment)screen).onPageVisible();
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // The current page decides; false when that page has no cached screen.
        BaseFragment current = adapter.getScreen(pager.getCurrentItem());
        if(current != null) {
            return current.handleBackPress();
        }

        return false;
    }
}
