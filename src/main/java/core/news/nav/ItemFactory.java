package core.news.nav;

import android.support.v4.app.Fragment;

import core.news.item.ParcelableItem;
import core.news.ads.AdPlacer;
import core.news.ads.SingleAdPlacer;
import core.news.ads.WebAdPlacer;
import core.news.data.base.IFlexItem;

/**
 * Creates ad placers and filler list items; a subclass can override single methods to change one
 * kind.
 */
public class ItemFactory {

  public AdPlacer createPrimaryAdPlacer(final Fragment fragment, int firstInterval, int secondInterval) {
    return new WebAdPlacer(firstInterval, secondInterval);
  }

  public AdPlacer.AdProvider createItemProvider(final Fragment fragment) {
    return new AdPlacer.AdProvider() {
      @Override
      public IFlexItem getWebAd(int position) {
        return createSpacerItem(fragment, position);
      }
    };
  }

  /**
   * Web slots are filled with loading items and native slots with end items.
   */
  public AdPlacer.AdProvider createDualItemProvider(final Fragment fragment) {
    return new AdPlacer.AdProvider() {
      @Override
      public IFlexItem getWebAd(int position) {
        return createLoadingItem(fragment, position);
      }

      @Override
      public IFlexItem getNativeAd(int position) {
        return createEndItem(fragment, position);
      }
    };
  }

  public AdPlacer createSecondaryAdPlacer(final Fragment fragment, int firstInterval, int secondInterval) {
    return new SingleAdPlacer(firstInterval, secondInterval);
  }

  public IFlexItem createSpacerItem(Fragment fragment, int position) {
    ParcelableItem spacerItem = new ParcelableItem();
    spacerItem.setViewType(1657);

    return spacerItem;
  }

  /**
   * View type 1656 also marks the trailing item in PostItemBuilder.buildDetailItems, so the two
   * values must stay equal.
   */
  public IFlexItem createLoadingItem(Fragment fragment, int position) {
    ParcelableItem loadingItem = new ParcelableItem();
    loadingItem.setViewType(1656);

    return loadingItem;
  }

  public IFlexItem createEndItem(Fragment fragment, int position) {
    ParcelableItem item = new ParcelableItem(1655);
    return item;
  }
}
