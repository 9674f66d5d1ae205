package core.news.ads;

import core.news.data.base.IFlexItem;

import java.util.List;

/**
 * Base class for strategies that splice ad items into a feed list. Subclasses decide the ad
 * positions in attachAds.
 */
public abstract class AdPlacer {

    public static int DEFAULT_FIRST_INTERVAL = 10;
    public static int DEFAULT_SECOND_INTERVAL = 10;

    public AdPlacer() {

    }

    protected AdPlacer(int firstInterval) {
        this.firstInterval = firstInterval;
    }

    protected AdPlacer(int firstInterval, int secondInterval) {
        this(firstInterval);
        this.secondInterval = secondInterval;
    }

    /**
     * Field initializers run before the constructor bodies, so the defaults of 10 stay only for
     * intervals that no constructor sets.
     */
    private int firstInterval = DEFAULT_FIRST_INTERVAL;
    private int secondInterval = DEFAULT_SECOND_INTERVAL;

    public int getFirstInterval() {
        return firstInterval;
    }

    public int getSecondInterval() {
        return secondInterval;
    }

    /**
     * Override this method to attach your own Ads to list
     * @param oldItems       original items
     * @param adProvider    {@link AdProvider} to provide customized Ad Nativations or Web Ads
     * @return List of items with Ads attached
     */
    abstract public List<? extends IFlexItem> attachAds(List<? extends IFlexItem> oldItems, AdProvider adProvider);


    /**
     * Both getters return null by default, and the placers then insert nothing at that slot.
     */
    public static abstract class AdProvider {
        public IFlexItem getWebAd(int index) {
            return null;
        }

        public IFlexItem getNativeAd(int index) {
            return null;
        }
    }
}
