package core.news.ads;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleAdPlacer extends AdPlacer {

    public SingleAdPlacer() {

    }

    public SingleAdPlacer(int firstInterval, int secondInterval) {
        super(firstInterval, secondInterval);
    }

    @Override
    public List<? extends IFlexItem> attachAds(List<? extends IFlexItem> oldItems, AdProvider adProvider) {
        // Empty lists, and lists shorter than the first interval, are returned as the same
        // instance. Otherwise a new list is built.
        if (!CoreUtils.isNotEmpty(oldItems) || oldItems.size() < getFirstInterval()) {
            return oldItems;
        }
        List<IFlexItem> newItems = new ArrayList<>();
        int interval = getSecondInterval() < 0 ? 0 : getSecondInterval();
        for (int i = 0; i < oldItems.size(); i++) {
            newItems.add(oldItems.get(i));
            // A native ad follows every interval-th item. With interval 10, it follows indices 9,
            // 19 and 29, and the provider gets the index of the preceding item. With 0 or less, none.
            if (interval > 0 && ((i + 1) % interval == 0)) {
                IFlexItem nativeAd = adProvider.getNativeAd(i);
                if (nativeAd != null) {
                    newItems.add(nativeAd);
                }
            }
        }
        return newItems;
    }
}
