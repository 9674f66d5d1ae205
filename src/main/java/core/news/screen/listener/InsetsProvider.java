package core.news.screen.listener;

import android.support.v4.view.ViewPager;

/**
 * Contract for any object that can report window insets when asked.
 */
public interface InsetsProvider {
  ViewPager getWindowInsets();
}
