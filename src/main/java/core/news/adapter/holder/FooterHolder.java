/*
 * Footer row that shows the text of a DescriptionItem. It takes no click listener, so
 * BaseHolder.onClick() does nothing here.
 */
package core.news.adapter.holder;

import android.view.View;
import android.widget.TextView;

import core.news.adapter.item.DescriptionItem;
import core.news.data.base.IFlexItem;

import fb.baomoi.tin19h.R;

public class FooterHolder extends BaseHolder {
    private TextView descView;

    public FooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Other item types leave the previous text in place.
        if (item instanceof DescriptionItem) {
            descView.setText(item.getDesc());
        }
    }
}
