package core.news.ads;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class WebAdPlacer extends AdPlacer {


    public WebAdPlacer() {

    }

    public WebAdPlacer(int firstInterval, int secondInterval) {
        super(firstInterval, secondInterval);
    }

    @Override
    public List<? extends IFlexItem> attachAds(List<? extends IFlexItem> oldItems, AdProvider adProvider) {
        // Empty lists, and lists shorter than the first interval, are returned unchanged as the
        // same instance.
        if (!CoreUtils.isNotEmpty(oldItems) || oldItems.size() < getFirstInterval()) {
            return oldItems;
        }
        List<IFlexItem> newItems = new ArrayList<>();
        int interval = getSecondInterval() < 0 ? 0 : getSecondInterval();
        for (int i = 0; i < oldItems.size(); i++) {
            newItems.add(oldItems.get(i));
            // A web ad follows every interval-th item. With interval 10, it follows indices 9, 19
            // and 29, and the provider gets the index of the preceding item. With 0 or less, none.
            if (interval > 0 && ((i + 1) % interval == 0)) {
                IFlexItem webAd = adProvider.getWebAd(i);
                if (webAd != null) {
                    newItems.add(webAd);
                }
            }
        }
        return newItems;
    }
}
