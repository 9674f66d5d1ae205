/*
 * Holds the tab list that Gson parses from "nav_items", plus a lookup from provider id to provider
 * config built from those tabs. resolveDataProviderMap fills the lookup and moves the tab named
 * "f_search" out of navItems into searchTabItem. Until it has run, findDataProviderConfig returns
 * null for every id. mapTabItemWithSetting reorders navItems by the category names saved in
 * AppSettings. resolveFromOldConfig copies each tab's user visibility from an earlier config,
 * matching tabs by name.
 */
package core.news.data.config;

import com.google.gson.annotations.SerializedName;

import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {
    
    /**
     * Exact, case-sensitive tab name that resolveDataProviderMap uses to pick out the search tab.
     */
    private static final String TAB_SEARCH_NAME = "f_search";
    
    @SerializedName("nav_items")
    public List<TabItem> navItems;

    public TabItem searchTabItem;
    
    /**
     * Null until resolveDataProviderMap first runs, and rebuilt from scratch on each later call.
     */
    private Map<String, DataProviderConfig> mDataProviderConfigMap;

    /**
     * Linear, case-insensitive search of navItems that skips null entries and returns the first
     * match. It returns null for a null name or when nothing matches.
     */
    private TabItem findItemByName(String name) {
        if (name == null) {
            return null;
        }
        if (CoreUtils.isNotEmpty(navItems)) {
            for (TabItem item : navItems) {
                if (item == null) {
                    continue;
                }
                if (name.equalsIgnoreCase(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }
    
    public DataProviderConfig findDataProviderConfig(String providerId) {
        if (mDataProviderConfigMap != null) {
            return mDataProviderConfigMap.get(providerId);
        }
        return null;
    }

    /**
     * Puts tabs named in the saved category list first, in that list's order, then appends the
     * remaining tabs in their original order. Example: navItems [A, B, C] with saved names [c, x,
     * a] gives [C, A, B], and the unknown name x is skipped. Nothing changes when either list is
     * empty.
     */
    public void mapTabItemWithSetting() {
        List<String> catNameList = AppSettings.getInstance().getCatNameList();
        if (CoreUtils.isNotEmpty(catNameList)) {
            if (CoreUtils.isNotEmpty(navItems)) {
                // Works on a copy so navItems keeps its old order until the new list is assigned
                // at the end. remove() matches by TabItem.equals, which compares name and type.
                List<TabItem> userItems = new ArrayList<>(navItems);
                List<TabItem> indexItems = new ArrayList<>();
                for (String name : catNameList) {
                    TabItem item = this.findItemByName(name);
                    if (item != null) {
                        indexItems.add(item);
                        userItems.remove(item);
                    }
                }
                if (CoreUtils.isNotEmpty(userItems)) {
                    indexItems.addAll(userItems);
                }
                this.navItems = indexItems;
            } else {
                return;
            }
        }
    }

    /**
     * Clears and refills the map: search tab providers first, then each tab's providers in list
     * order. A later config with the same provider id replaces an earlier one. On a repeat call
     * the search tab is already gone from navItems, so its providers come from searchTabItem
     * instead.
     */
    public void resolveDataProviderMap() {
        if (mDataProviderConfigMap == null) {
            mDataProviderConfigMap = new HashMap<>();
        }
        mDataProviderConfigMap.clear();
        // With no tab list the map stays empty, even when searchTabItem is already set.
        if (navItems == null) {
            return;
        }
        if (searchTabItem != null) {
            List<DataProviderConfig> dataProviderConfig = searchTabItem.getProviders();
            if (CoreUtils.isNotEmpty(dataProviderConfig)) {
                for (DataProviderConfig config : dataProviderConfig) {
                    mDataProviderConfigMap.put(config.getProviderId(), config);
                }
            }
        }
        for (TabItem tabItem : navItems) {
            if (tabItem == null) {
                continue;
            }
            List<DataProviderConfig> dataProviderConfig = tabItem.getProviders();
            if (CoreUtils.isNotEmpty(dataProviderConfig)) {
                for (DataProviderConfig config : dataProviderConfig) {
                    mDataProviderConfigMap.put(config.getProviderId(), config);
                }
            }
            if (TAB_SEARCH_NAME.equals(tabItem.getName())) {
                searchTabItem = tabItem;
            }
        }
        // List.remove uses TabItem.equals, so the first entry with the same name and type as the
        // search tab is dropped from the visible tabs.
        if (searchTabItem != null) {
            navItems.remove(searchTabItem);
        }
    }

    /**
     * Carries over only the user visibility flag, matching tabs by case-insensitive name against
     * the old config's navItems. Tabs that are new in this config keep their default of shown.
     */
    public void resolveFromOldConfig(AppConfig oldConfig) {
        if (oldConfig == null) {
            return;
        }
        if (CoreUtils.isNotEmpty(navItems)) {
            for (TabItem item : navItems) {
                if (item == null) {
                    continue;
                }
                TabItem oldTabItem = oldConfig.findItemByName(item.getName());
                if (oldTabItem != null) {
                    item.setUserShow(oldTabItem.isUserShow());
                }
            }
        }
    }
}
