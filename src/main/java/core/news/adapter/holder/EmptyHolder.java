/*
 * Row holder with no views or binding of its own; it only carries the item and the click listener.
 */
package core.news.adapter.holder;

import android.view.View;

public class EmptyHolder extends BaseHolder {
    public EmptyHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}
