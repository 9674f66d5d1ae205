package core.news.screen.listener;

import android.support.v4.view.ViewPager;

/**
 * Contract for any object that hands out the ViewPager it shows.
 */
public interface InsetsProvider {
  ViewPager getViewPager();
}
