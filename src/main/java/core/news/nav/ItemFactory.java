/*
 * Supplies the ad pieces for list screens. Primary placers are WebAdPlacer and secondary ones
 * SingleAdPlacer, each built from the two interval values. AdProvider callbacks turn a slot
 * position into a new ParcelableItem that carries a fixed view type.
 */
package core.news.nav;

import android.support.v4.app.Fragment;

import core.news.item.ParcelableItem;
import core.news.ads.AdPlacer;
import core.news.ads.SingleAdPlacer;
import core.news.ads.WebAdPlacer;
import core.news.data.base.IFlexItem;

/**
 * Creates ad placers and native ad list items; a subclass can override single methods to change
 * one kind.
 */
public class ItemFactory {

  public AdPlacer createPrimaryAdPlacer(final Fragment fragment, int firstInterval, int secondInterval) {
    return new WebAdPlacer(firstInterval, secondInterval);
  }

  /**
   * Only getWebAd is overridden here, so native slots keep whatever AdProvider's own getNativeAd
   * returns.
   */
  public AdPlacer.AdProvider createItemProvider(final Fragment fragment) {
    return new AdPlacer.AdProvider() {
      @Override
      public IFlexItem getWebAd(int position) {
        return createMatchParentAdItem(fragment, position);
      }
    };
  }

  /**
   * Web slots are filled with big native ad items and native slots with small ones.
   */
  public AdPlacer.AdProvider createDualItemProvider(final Fragment fragment) {
    return new AdPlacer.AdProvider() {
      @Override
      public IFlexItem getWebAd(int position) {
        return createBigAdItem(fragment, position);
      }

      @Override
      public IFlexItem getNativeAd(int position) {
        return createSmallAdItem(fragment, position);
      }
    };
  }

  public AdPlacer createSecondaryAdPlacer(final Fragment fragment, int firstInterval, int secondInterval) {
    return new SingleAdPlacer(firstInterval, secondInterval);
  }

  /**
   * The base version returns a new item with view type 1657 whatever fragment or position is
   * passed in; a subclass can override it to vary the item.
   */
  public IFlexItem createMatchParentAdItem(Fragment fragment, int position) {
    ParcelableItem adItem = new ParcelableItem();
    adItem.setViewType(1657);

    return adItem;
  }

  /**
   * Also used for web slots by createDualItemProvider; it gives view type 1656, the same value
   * that PostItemBuilder.buildDetailItems sets on its ad row.
   */
  public IFlexItem createBigAdItem(Fragment fragment, int position) {
    ParcelableItem adItem = new ParcelableItem();
    adItem.setViewType(1656);

    return adItem;
  }

  public IFlexItem createSmallAdItem(Fragment fragment, int position) {
    // Passes 1655 through the constructor, unlike the two sibling methods, which call setViewType.
    ParcelableItem item = new ParcelableItem(1655);
    return item;
  }
}
