/*
 * Builds the main-screen tabs from the app config. getVisibleTabs filters the configured nav
 * items, and createTabScreen makes the fragment for a tab and passes it the tab's provider
 * configs. createTabView inflates the tab header with a title and an icon that is a drawable, a
 * single character or hidden.
 */
package core.news.nav;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import core.news.AppConfigHolder;
import core.news.data.config.AppConfig;
import core.news.data.config.TabItem;
import core.news.screen.BaseFragment;
import core.news.screen.main.tabs.MainTabsFragment;
import core.news.screen.main.tabs.TabListFragment;
import core.news.screen.main.tabs.UpdateAppFragment;
import core.news.util.ViewUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class TabBuilder {
  public BaseFragment createTabScreen(TabItem item, int i) {
    BaseFragment tabFragment = null;

    // The update type opens the update screen and the news type a list tab; any other type
    // returns null with no arguments.
    switch (item.getType()) {
      case TabItem.TYPE_UPDATE_APP:
        tabFragment = new UpdateAppFragment();
        break;

      case TabItem.TYPE_NEWS:
        tabFragment = new TabListFragment();
        break;
    }

    if (tabFragment != null) {
      Bundle bundle = new Bundle();
      // The raw cast needs getProviders to return an ArrayList of Parcelable configs, or a
      // ClassCastException is thrown.
      bundle.putParcelableArrayList("data_provider_configs",
          (ArrayList) item.getProviders());

      tabFragment.setArguments(bundle);
    }

    return tabFragment;
  }

  public BaseFragment createMainScreen() {
    return new MainTabsFragment();
  }

  public boolean isTabLayoutEnabled() {
    return true;
  }

  public View createTabView(TabLayout tabLayout, TabItem item, int i) {
    View tabView = LayoutInflater.from(tabLayout.getContext())
            .inflate(R.layout.news_layout_tab_item, tabLayout, false);

    TextView tv = (TextView) tabView.findViewById(R.id.tv_tab_title);
    tv.setText(item.getName());

    TextView tvIcon = (TextView) tabView.findViewById(R.id.tv_tab_icon);
    String iconName = item.getResIconName();

    // The icon name is looked up as a drawable; 0 means no such resource and leads to the
    // character or hidden cases.
    int res = ViewUtils.getResourceId(tabLayout.getContext(), item.getResIconName(), "drawable");
    if (res != 0) {
      tvIcon.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
      tvIcon.setText("");

    } else {
      if (item.isUseCharIcon()) {
        String charIcon = null;
        // Example: "char_A" splits into "char" and "A" and shows "A", while "char_a_b" gives three
        // parts and leaves the text null. A null name, or one without the "char_" prefix, shows
        // the tab name's first character instead.
        if (iconName != null && iconName.startsWith("char_")) {
          String[] temps = iconName.split("_");
          if (temps.length == 2) {
            charIcon = temps[1];
          }
        } else {
          if (item.getName().length() > 0) {
            charIcon = item.getName().substring(0, 1);
          }
        }

        tvIcon.setText(charIcon);
        tvIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

      } else {
        tvIcon.setVisibility(View.GONE);
      }
    }

    return tabView;
  }

  /**
   * Returns null when there is no config or nav list, but an empty list when every item is null or
   * fails isEnabled or isUserShow.
   */
  public List<TabItem> getVisibleTabs(Context context) {
    AppConfig appConfig = AppConfigHolder.getInstance().getAppConfig();
    if (appConfig != null) {
      List<TabItem> items = appConfig.navItems;
      if (items != null) {
        List<TabItem> visibleItems = new ArrayList<>();

        for (TabItem item : items) {
          if (item != null && item.isEnabled() && item.isUserShow()) {
            visibleItems.add(item);
          }
        }

        return visibleItems;
      }
    }

    return null;
  }
}
