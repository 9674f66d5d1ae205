package core.news.adapter.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import core.news.adapter.item.DataItem;
import core.news.data.base.IFlexItem;
import core.news.data.config.TabItem;
import core.news.util.ViewUtils;

import fb.baomoi.tin19h.R;

/**
 * A tab row with name, icon and a switch that mirrors the DataItem's highlighted flag.
 */
public class TabHolder extends BaseHolder {
    private TextView titleView;
    private SwitchCompat switchView;

    public TabHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    private void applyIcon(TabItem item) {
        // The icon is looked up by name among drawables. 0 means not found, which falls back to
        // cat_def.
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

    /**
     * Accepts a DataItem wrapping a TabItem, or a bare TabItem. A null item gives null.
     */
    private TabItem getTabItem() {
        TabItem i;
        if (getItem() instanceof DataItem) {
            i = (TabItem) ((DataItem) getItem()).getData();
        } else {
            i = (TabItem) getItem();
        }
        return i;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = findView(R.id.tv_title);
        switchView = findView(R.id.switch_show);
        // This replaces BaseHolder's onClick on the row, so the ClickListener is not called. A tap
        // only toggles the highlight and the switch.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a DataItem has a highlight to toggle; taps on a bare TabItem do nothing.
                DataItem d = getItem() instanceof DataItem ? (DataItem) getItem() : null;
                if (d == null)
                    return;
                d.setHighlighted(!d.isHighlighted());
                setSwitchState(d.isHighlighted());
            }
        });
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        TabItem t = getTabItem();
        if (t != null) {
            titleView.setText(t.getName());
            applyIcon(t);
            // A bare TabItem has no highlight; its switch shows whether the user shows the tab.
            setSwitchState(getItem() instanceof DataItem ? ((DataItem)getItem()).isHighlighted() : t.isUserShow());
        }


    }

}
