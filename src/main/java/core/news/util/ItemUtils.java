/*
 * Filters lists of flex items by runtime type. It also keeps a one-shot "bookmark changed" flag in
 * PrefsUtils' temporary store: markBookmarkChanged sets it, and the next isBookmarkChanged call
 * consumes it.
 */
package core.news.util;

import android.content.Context;

import core.news.data.base.IFlexItem;

import java.util.ArrayList;
import java.util.List;

public class ItemUtils {
    public static <T> List<T> filterByType(List<? extends IFlexItem> items, Class<T> filterType) {
        // Returns the matches in their original order; a null or empty input gives null, while no
        // matches gives an empty list.
        if (CoreUtils.isNotEmpty(items)) {
            List<T> tmp = new ArrayList<>();
            for (IFlexItem item : items) {
                if (filterType.isInstance(item)) {
                    T typedItem = filterType.cast(item);
                    tmp.add(typedItem);
                }
            }
            return tmp;
        }
        return null;
    }

    public static <T> List<T> filterByTypeFrom(List<? extends IFlexItem> items, Class<T> filterType, int start, int limit) {
        // A start outside the list gives null. limit counts matches, not scanned items, so
        // [A,B,A,A] filtered for A from 1 with limit 2 gives the items at 2 and 3. Because the
        // check comes after adding, a limit of 0 or less still returns one match.
        if (CoreUtils.isNotEmpty(items) && start >= 0 && start <= items.size() - 1) {
            List<T> tmp = new ArrayList<>();
            for (int i = start; i < items.size(); i++) {
                if (filterType.isInstance(items.get(i))) {
                    T typedItem = filterType.cast(items.get(i));
                    tmp.add(typedItem);
                    if (tmp.size() >= limit) break;
                }
            }
            return tmp;
        }
        return null;
    }

    public static void markBookmarkChanged(Context ctx) {
        PrefsUtils.putTempInt(ctx, "bookmark_changed", 1);
    }

    public static boolean isBookmarkChanged(Context ctx) {
        // Reading removes the flag, so a second call without a new mark returns false.
        int v = PrefsUtils.popTempInt(ctx, "bookmark_changed", 0);
        return v == 1;
    }

    public static boolean isJsonLike(String txt) {
        if (txt == null) return false;
        // Only the first and last characters are checked, with no trimming or parsing.
        return (txt.startsWith("[") && txt.endsWith("]")) || (txt.startsWith("{") && txt.endsWith("}"));
    }
}
