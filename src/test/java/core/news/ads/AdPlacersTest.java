package core.news.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import core.news.data.base.IFlexItem;
import core.news.item.ParcelableItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where the placers put ad rows: posts are '.', native ads 'N', web ads 'W'; the provider is told the index of the post before. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacersTest {
    private final StringBuilder asked = new StringBuilder();

    private final AdPlacer.AdProvider provider = new AdPlacer.AdProvider() {
        @Override
        public IFlexItem getWebAd(int index) {
            asked.append(" W").append(index);
            return new ParcelableItem(1657);
        }

        @Override
        public IFlexItem getNativeAd(int index) {
            asked.append(" N").append(index);
            return new ParcelableItem(1655);
        }
    };

    private static List<IFlexItem> posts(int count) {
        List<IFlexItem> posts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            posts.add(new ParcelableItem(20));
        }
        return posts;
    }

    private String place(AdPlacer placer, int count) {
        asked.setLength(0);
        StringBuilder out = new StringBuilder();
        for (IFlexItem item : placer.attachAds(posts(count), provider)) {
            out.append(item.getViewType() == 1655 ? 'N' : item.getViewType() == 1657 ? 'W' : '.');
        }
        return out + asked.toString();
    }

    @Test
    public void adsFollowEachIntervalOfPosts() {
        assertEquals("..........N..........N..... N9 N19", place(new SingleAdPlacer(10, 10), 25));
        assertEquals("....W....W. W3 W7", place(new WebAdPlacer(4, 4), 9));
        // Dual: a native ad every half interval, a web ad (only) every full interval.
        assertEquals(".....N.....W.....N.....W.....N N4 W9 N14 W19 N24", place(new DualAdPlacer(10, 10), 25));
        // Dual with an interval of 1: no half interval, a web ad after each post.
        assertEquals(".W.W.W W0 W1 W2", place(new DualAdPlacer(1, 1), 3));
    }

    @Test
    public void shortListsAndEmptySlotsStayWithoutAds() {
        List<IFlexItem> nine = posts(9);
        assertSame(nine, new SingleAdPlacer(10, 10).attachAds(nine, provider));
        assertSame(nine, new DualAdPlacer(10, 10).attachAds(nine, provider));
        assertSame(nine, new WebAdPlacer(10, 10).attachAds(nine, provider));
        // A negative interval places none.
        assertEquals("... ... ...", place(new DualAdPlacer(1, -2), 3) + " " + place(new SingleAdPlacer(1, -2), 3)
                + " " + place(new WebAdPlacer(1, -2), 3));
        // The base provider gives no ad for any slot.
        assertEquals(20, new DualAdPlacer(10, 10).attachAds(posts(20), new AdPlacer.AdProvider() { }).size());
    }
}
