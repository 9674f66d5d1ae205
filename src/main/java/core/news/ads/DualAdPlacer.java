package core.news.ads;

import android.util.Log;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class DualAdPlacer extends AdPlacer {
    public DualAdPlacer() {

    }

    public DualAdPlacer(int firstInterval, int secondInterval) {
        super(firstInterval, secondInterval);
    }

    @Override
    public List<? extends IFlexItem> attachAds(List<? extends IFlexItem> oldItems, AdProvider adProvider) {
        if (!CoreUtils.isNotEmpty(oldItems) || oldItems.size() < getFirstInterval()) {
            return oldItems;
        }
        List<IFlexItem> newItems = new ArrayList<>();
        // Native ads go every half interval and web ads every full interval. Where both would
        // land, only the web ad is placed. With 10, native ads follow items 5, 15, 25 and web ads
        // follow items 10, 20 (1-based). With 1 only web ads are placed, one after each item; with
        // 0 or less, none.
        int interval = getSecondInterval() / 2;
        interval = interval < 0 ? 0 : interval;
        int secondInterval = getSecondInterval();
        secondInterval = secondInterval < 0 ? 0 : secondInterval;
        int nativeCount = 0;
        int webCount = 0;

        for (int i = 0; i < oldItems.size(); i++) {
            newItems.add(oldItems.get(i));
            if (interval > 0 && ((i + 1) % interval == 0) && ((i + 1) % secondInterval != 0)) {
                IFlexItem nativeAd = adProvider.getNativeAd(i);
                if (nativeAd != null) {
                    newItems.add(nativeAd);
                }
                // The counts include slots where the provider returned null, so they record
                // attempts rather than ads inserted.
                nativeCount++;
            }

            if (secondInterval > 0 && ((i + 1) % secondInterval == 0)) {
                IFlexItem webAd = adProvider.getWebAd(i);
                if (webAd != null) {
                    newItems.add(webAd);
                }
                webCount++;
            }
        }
        Log.e("ad", String.format("attachAds [Native:%1$s][Web: %2$s]", nativeCount, webCount));
        return newItems;
    }
}
