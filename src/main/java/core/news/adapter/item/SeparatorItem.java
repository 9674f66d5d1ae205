/*
 * A content-less list entry whose view type falls back to 1730 unless a positive one has been set.
 */
package core.news.adapter.item;

import core.news.data.base.BaseFlexItem;

public class SeparatorItem extends BaseFlexItem {

    public SeparatorItem() {

    }

    @Override
    public int getViewType() {
        return mViewType > 0 ? mViewType : 1730;
    }
}
