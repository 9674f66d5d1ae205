/*
 * Same binding as SmallThumbHolder under a separate type, with nothing added.
 */
package core.news.adapter.holder;

import android.view.View;

public class CompactThumbHolder extends SmallThumbHolder {
    public CompactThumbHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

}
