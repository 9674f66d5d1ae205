/*
 * Shows a list of share targets as rows whose single TextView carries the target's icon before its
 * label. getView hands each row to createItemView. On the first pass for a row, createItemView
 * inflates the layout given to the constructor and keeps its text view in a holder stored as the
 * view's tag. A recycled row reuses that holder instead of searching the view again.
 */
package core.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import core.news.helper.ShareTargets;

import fb.baomoi.tin19h.R;

import java.util.List;

public class IconTextAdapter extends ArrayAdapter<ShareTargets.ShareTarget> {
    static class ItemViewHolder {
        TextView titleView;
    }

    /**
     * Used both as the ArrayAdapter's resource id and as the row layout inflated here, so it must
     * contain a TextView with id tv_title.
     */
    private int layoutResId;
    private Context context;

    public IconTextAdapter(Context context, int textViewResourceId, List<ShareTargets.ShareTarget> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view;
        ItemViewHolder itemViewHolder;

        if (convertView == null) {
            // The context from the constructor must be an Activity, or this cast throws
            // ClassCastException.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            itemViewHolder = new ItemViewHolder();

            itemViewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(itemViewHolder);
        } else {
            view = convertView;
            itemViewHolder = (ItemViewHolder) view.getTag();
        }

        final ShareTargets.ShareTarget item = getItem(position);
        if (item != null) {
            // The icon is drawn at its own size before the text; the three zeros leave the top,
            // end and bottom drawables empty.
            itemViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            itemViewHolder.titleView.setText(item.getLabel());
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }
}
