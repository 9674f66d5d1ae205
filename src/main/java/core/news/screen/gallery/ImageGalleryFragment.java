package core.news.screen.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.news.adapter.item.ImageItem;
import core.news.screen.content.BlankFragment;
import core.news.screen.content.FadePageTransformer;
import core.news.screen.listener.InsetsProvider;

import fb.baomoi.tin19h.R;

import java.util.List;

/**
 * Pager of images whose page 0 is a blank placeholder, so image pages run from 1 to itemCount.
 */
public class ImageGalleryFragment extends Fragment implements InsetsProvider {
    public static final String STATE_FRAGMENT_KEY = "a";
    private View rootView;
    private ViewPager pager;
    private ItemPagerAdapter pagerAdapter;
    private List<ImageItem> imageItems;
    private int itemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_fragment_image_gallery_container, container, false);
        int startIndex;
        Bundle args = getArguments();
        if (args != null) {
            imageItems = args.getParcelableArrayList("image_items");
            // A missing or empty list closes the activity and returns no view.
            if (imageItems == null || imageItems.size() < 1) {
                getActivity().finish();
                return null;
            }
            // itemCount never includes the placeholder. With 5 images the list grows to 6 and
            // itemCount stays 5. If the list already starts with null, a size of 6 gives itemCount
            // 5.
            itemCount = imageItems.size();
            // The first page is a blank placeholder; swiping to it closes the gallery
            if(imageItems.get(0) != null) {
                imageItems.add(0, null);
            }
            else {
                itemCount--;
            }
            // Shifted by one for the placeholder: img_index 0 opens page 1. A missing index reads
            // as 0.
            startIndex = args.getInt("img_index") + 1;
        } else {
            getActivity().finish();
            return null;
        }

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setPageTransformer(false, new FadePageTransformer());
        pagerAdapter = new ItemPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startIndex);
        // Cleared first so that creating the view again does not stack a second listener.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if(state != ViewPager.SCROLL_STATE_IDLE) return;
                if(pager.getCurrentItem() == 0) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        return rootView;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pager is still null if view creation returned early.
        if (pager != null) {
            pager.clearOnPageChangeListeners();
        }
    }

    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    class ItemPagerAdapter extends FragmentStatePagerAdapter {
        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Because of the placeholder, position doubles as the 1-based number shown to the
            // user: position 3 of 5 images reads "3/5".
            if(position == 0) {
                return new BlankFragment();
            }
            ImageItemFragment itemFragment = new ImageItemFragment();
            Bundle args = new Bundle();
            args.putParcelable("image_item", imageItems.get(position));
            args.putInt("img_index", position);
            itemFragment.setArguments(args);
            return itemFragment;
        }

        @Override
        public int getCount() {
            // Includes the placeholder page.
            return imageItems.size();
        }
    }
}
