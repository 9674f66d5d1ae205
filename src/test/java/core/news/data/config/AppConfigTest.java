/*
 * Builds an AppConfig from JSON made by small helpers and checks two of its steps. One reorders
 * the nav tabs by a saved list of names; the other builds the provider lookup across all tabs
 * while moving the f_search tab out into searchTabItem. The saved names live in the AppSettings
 * singleton, which outlives each test, so the @After hook clears them.
 */
package core.news.data.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import com.google.gson.Gson;
import core.news.settings.AppSettings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab order a user saved, and the provider lookup built from the tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static AppConfig config(String tabs) {
        return new Gson().fromJson("{\"nav_items\": [" + tabs + "]}", AppConfig.class);
    }

    private static String tab(String name, String... providers) {
        StringBuilder list = new StringBuilder();
        for (String p : providers) {
            // Each provider string serves as the url, and its text before "=" as provider_id, so
            // "b=2" gives id b with url b=2; the ternary puts a comma before every entry but the
            // first.
            list.append(list.length() > 0 ? "," : "").append("{\"provider_id\": \"").append(p.split("=")[0])
                    .append("\", \"url\": \"").append(p).append("\"}");
        }
        return "{\"name\": \"" + name + "\", \"type\": 0, \"provider_cf\": [" + list + "]}";
    }

    private static List<String> names(AppConfig config) {
        List<String> out = new ArrayList<>();
        for (TabItem item : config.navItems) {
            out.add(item.getName());
        }
        return out;
    }

    @After
    public void clearSavedOrder() {
        // Passing null clears the saved order, so the next test starts from the config's own tab
        // order.
        AppSettings.getInstance().setCatNames(app, null);
    }

    @Test
    public void savedOrderComesFirstMatchedByNameAndTheRestKeepTheirOrder() {
        AppConfig config = config(tab("Home") + "," + tab("Sport") + "," + tab("Tech") + "," + tab("Update"));
        config.mapTabItemWithSetting();
        assertEquals(Arrays.asList("Home", "Sport", "Tech", "Update"), names(config));

        // Matching ignores case: "tech" and "HOME" put Tech and then Home first, " Gone " names no
        // tab and is skipped, and Sport and Update follow in their config order.
        AppSettings.getInstance().setCatNames(app, Arrays.asList("tech", " Gone ", "HOME"));
        config.mapTabItemWithSetting();
        assertEquals(Arrays.asList("Tech", "Home", "Sport", "Update"), names(config));
    }

    @Test
    public void providerMapTakesEveryTabsProvidersAndMovesTheSearchTabOut() {
        AppConfig config = config(tab("Home", "a=1", "b=1") + "," + tab("f_search", "s=1") + "," + tab("Sport", "b=2"));
        config.resolveDataProviderMap();
        assertEquals("a=1", config.findDataProviderConfig("a").getUrl());
        // Provider b appears in both Home and Sport, and the lookup returns Sport's url, so a
        // later tab's entry replaces an earlier one with the same id.
        assertEquals("b=2", config.findDataProviderConfig("b").getUrl());
        assertEquals("s=1", config.findDataProviderConfig("s").getUrl());
        assertNull(config.findDataProviderConfig("x"));
        assertEquals(Arrays.asList("Home", "Sport"), names(config));
        assertEquals("f_search", config.searchTabItem.getName());

        // Again (as after a reload): the search tab's providers stay reachable.
        TabItem search = config.searchTabItem;
        // The second call runs with f_search already out of navItems; its provider is still found
        // through searchTabItem, and that field keeps the same object.
        config.resolveDataProviderMap();
        assertEquals("s=1", config.findDataProviderConfig("s").getUrl());
        assertSame(search, config.searchTabItem);
        assertFalse(config.navItems.contains(search));

        // With no tabs, the lookup is rebuilt empty rather than keeping the earlier entries.
        config.navItems = null;
        config.resolveDataProviderMap();
        assertNull(config.findDataProviderConfig("a"));
    }
}
