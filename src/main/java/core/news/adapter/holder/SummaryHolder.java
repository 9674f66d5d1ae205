/*
 * Row that shows an EmptyItem's description and hides the text view when the description is empty.
 * Any other item is only stored.
 */
package core.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import core.news.adapter.item.EmptyItem;
import core.news.data.base.IFlexItem;

import fb.baomoi.tin19h.R;

public class SummaryHolder extends BaseHolder {
    private TextView descView;

    public SummaryHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Null when the layout has no such view; setItem() then only stores the item.
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (!(item instanceof EmptyItem) || descView == null)
            return;

        descView.setText(item.getDesc());
        descView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
    }

}
