package core.news.screen.gallery;

import android.os.Bundle;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.u;
import android.support.v4.j.x;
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
public class ImageGalleryFragment extends j implements InsetsProvider {
    public static final String STATE_FRAGMENT_KEY = "a";
    private View rootView;
    private x pager;
    private ItemPagerAdapter pagerAdapter;
    private List<ImageItem> imageItems;
    private int itemCount;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_fragment_image_gallery_container, container, false);
        int startIndex;
        Bundle args = l();
        if (args != null) {
            imageItems = args.getParcelableArrayList("image_items");
            // A missing or empty list closes the activity and returns no view.
            if (imageItems == null || imageItems.size() < 1) {
                q().finish();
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
            q().finish();
            return null;
        }

        pager = (x) rootView.findViewById(R.id.pager);
        pager.setPageTransformer(false, new FadePageTransformer());
        pagerAdapter = new ItemPagerAdapter(t());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startIndex);
        // Cleared first so that creating the view again does not stack a second listener.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new x.f() {
            @Override
            public void a(int position) {
                if(position != 0) return;
                if(pager.getCurrentItem() == 0) {
                    q().finish();
                    q().overridePendingTransition(0, 0);
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int state) {

            }
        });
        return rootView;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void e() {
        super.e();
        // pager is still null if view creation returned early.
        if (pager != null) {
            pager.clearOnPageChangeListeners();
        }
    }

    @Override
    public x getWindowInsets() {
        return pager;
    }

    class ItemPagerAdapter extends u {
        public ItemPagerAdapter(o fm) {
            super(fm);
        }

        @Override
        public j a(int position) {
            // Because of the placeholder, position doubles as the 1-based number shown to the
            // user: position 3 of 5 images reads "3/5".
            if(position == 0) {
                return new BlankFragment();
            }
            ImageItemFragment itemFragment = new ImageItemFragment();
            Bundle args = new Bundle();
            args.putParcelable("image_item", imageItems.get(position));
            args.putInt("img_index", position);
            itemFragment.g(args);
            return itemFragment;
        }

        @Override
        public int getCount() {
            // Includes the placeholder page.
            return imageItems.size();
        }
    }
}
