/*
 * Sets view types on flex items so that NewsAdapter's createHolder picks their layouts.
 * setViewTypes gives one type to a whole list, and setAlternatingViewTypes gives a big/small
 * pattern over items of one class.
 */
package core.news.adapter;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.List;

public class ViewTypeUtils {
    public static void setViewTypes(List<? extends IFlexItem> items, int viewType) {
        if (CoreUtils.isNotEmpty(items)) {
            for (IFlexItem item : items) {
                item.setViewType(viewType);
            }
        }
    }

    /**
     * Items that aren't of itemClazz are skipped and don't advance the count. Seven matches in a
     * row get 1, 20, 20, 20, 20, 1, 20.
     */
    public static void setAlternatingViewTypes(List<? extends IFlexItem> items, Class itemClazz) {
        int itemCount = 0;
        if(CoreUtils.isNotEmpty(items)) {
            for (IFlexItem item : items) {
                if (itemClazz.isInstance(item)) {
                    // every fifth matching item gets the big layout (1), the others the small one (20)
                    item.setViewType(itemCount % 5 == 0 ? 1 : 20);
                    itemCount++;
                }
            }
        }

    }
}
