/*
 * Row holder whose whole row is clickable, sending each tap to the ClickListener through
 * BaseHolder.onClick().
 */
package core.news.adapter.holder;

import android.view.View;

public class ClickHolder extends BaseHolder {

    public ClickHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        itemView.setOnClickListener(this);
    }
}
