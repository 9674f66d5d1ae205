/*
 * Holds the list of navigation tab items in the public nav_items field.
 */
package core.news.data.api;

import java.util.List;

public class TmpConfigAppConfig {
    public List<TmpTabItem> nav_items;
}
