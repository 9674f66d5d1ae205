package core.news.screen.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import core.news.screen.BaseActivity;
import core.news.screen.content.BlankFragment;
import core.news.screen.content.FadePageTransformer;
import core.news.view.VerticalViewPager;

import fb.baomoi.tin19h.R;

/**
 * Hosts a three-page vertical pager: blank header (0), the gallery (1) and blank footer (2).
 * Swiping onto either blank page closes the activity.
 */
public class ImageGalleryActivity extends BaseActivity {
    private static final String TAG = "ImageGalleryActivity";

    private VerticalViewPager outerPager;
    private ImageGalleryFragment galleryFragment;
    private BlankFragment headerFragment;
    private BlankFragment footerFragment;

    @Override
    protected void onViewsReady(Bundle savedInstanceState) {
        super.onViewsReady(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back under the same keys that onSaveInstanceState writes, so the two sets of
            // keys must stay identical.
            galleryFragment = (ImageGalleryFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    ImageGalleryFragment.STATE_FRAGMENT_KEY);
            headerFragment = (BlankFragment) getSupportFragmentManager().getFragment(savedInstanceState, "Frag_header");
            footerFragment = (BlankFragment) getSupportFragmentManager().getFragment(savedInstanceState, "Frag_footer");
        }
        // Intent extras are handed only to a newly created gallery fragment. A restored one is
        // left as it was.
        if (galleryFragment == null) {
            galleryFragment = new ImageGalleryFragment();
            if (getIntent() != null) {
                galleryFragment.setArguments(getIntent().getExtras());
            }
        }
        if (headerFragment == null) {
            headerFragment = new BlankFragment();
        }
        if(footerFragment == null) {
            footerFragment = new BlankFragment();
        }
    }

    public ImageGalleryFragment getGalleryFragment() {
        return galleryFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_activity_image_gallery;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean isThemeEnabled() {
        return true;
    }

    @Override
    protected int getThemeRes() {
        return R.style.NewsAppGallery;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment is saved only when it is non-null and isAdded() returns true. Otherwise
        // onViewsReady creates a fresh one.
        if (galleryFragment != null && galleryFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, ImageGalleryFragment.STATE_FRAGMENT_KEY, galleryFragment);
        }
        if (headerFragment != null && headerFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "Frag_header", headerFragment);
        }
        if (footerFragment != null && footerFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "Frag_footer", footerFragment);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        outerPager = (VerticalViewPager) findViewById(R.id.outer_pager);
        outerPager.setPageTransformer(false, new FadePageTransformer());
        outerPager.setAdapter(new ActivityPagerAdapter(getSupportFragmentManager()));
        outerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if(state != ViewPager.SCROLL_STATE_IDLE) return;
                // Swiping to the blank header or footer page closes the gallery
                if(outerPager.getCurrentItem() == 0 || outerPager.getCurrentItem() == 2) {
                    finish();
                    // Zero enter and exit animations make the close instant after the fade onto
                    // the blank page.
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        // Start on the gallery page so that the header and footer are each one swipe away.
        outerPager.setCurrentItem(1);
    }

    class ActivityPagerAdapter extends FragmentPagerAdapter {
        public ActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions must match getCount() of 3 and the close check for pages 0 and 2. Any other
         * position yields null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return headerFragment;
                case 1:
                    return galleryFragment;
                case 2:
                    return footerFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
