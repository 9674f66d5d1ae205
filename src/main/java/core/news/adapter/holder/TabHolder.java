/*
 * Row for a tab showing its title, an icon named by the tab, and a switch. The item may be a
 * TabItem itself or a DataItem wrapping one. With a DataItem, the switch shows its highlight and
 * row taps toggle it; with a bare TabItem, the switch shows the tab's user-show flag.
 */
package core.news.adapter.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import core.news.adapter.item.DataItem;
import core.news.data.base.IFlexItem;
import core.news.data.config.TabItem;
import core.news.util.ViewUtils;

import fb.baomoi.tin19h.R;

public class TabHolder extends BaseHolder {
    private TextView titleView;
    private SwitchCompat switchView;

    public TabHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    private void applyIcon(TabItem item) {
        // The icon is looked up by name among drawables; a result of 0 falls back to cat_def.
        int icon = ViewUtils.getResourceId(getContext(), item.getResIconName(), "drawable");

        if (icon != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cat_def, 0, 0, 0);
        }

    }

    private void setSwitchState(boolean selected) {
        switchView.setChecked(selected);
    }

    private TabItem getTabItem() {
        TabItem tabItem;
        if (getItem() instanceof DataItem) {
            // A DataItem here must wrap a TabItem, or this throws ClassCastException.
            tabItem = (TabItem) ((DataItem) getItem()).getData();
        } else {
            // A null item gives null; any other item that is not a TabItem throws
            // ClassCastException.
            tabItem = (TabItem) getItem();
        }
        return tabItem;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = findView(R.id.tv_title);
        switchView = findView(R.id.switch_show);
        // This replaces the holder as the row's listener, so the ClickListener passed in is not
        // called for row taps.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a DataItem has a highlight to toggle; taps on a bare TabItem do nothing.
                DataItem dataItem = getItem() instanceof DataItem ? (DataItem) getItem() : null;
                if (dataItem == null)
                    return;
                dataItem.setHighlighted(!dataItem.isHighlighted());
                setSwitchState(dataItem.isHighlighted());
            }
        });
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        TabItem tabItem = getTabItem();
        // A null tab skips binding and leaves the previous title, icon and switch state.
        if (tabItem != null) {
            titleView.setText(tabItem.getName());
            applyIcon(tabItem);
            // A bare TabItem has no highlight; its switch shows whether the user shows the tab.
            setSwitchState(getItem() instanceof DataItem ? ((DataItem)getItem()).isHighlighted() : tabItem.isUserShow());
        }


    }

}
