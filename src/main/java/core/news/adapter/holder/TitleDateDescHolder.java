/*
 * Text-only post row with a title, a date and a description, where the description view is hidden
 * when it is empty. None of its views is wired to this holder's onClick().
 */
package core.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;

import fb.baomoi.tin19h.R;

public class TitleDateDescHolder extends BaseHolder {
    private TextView titleView, dateView, descView;

    public TitleDateDescHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Non-Post items keep what the views showed before.
        if (item instanceof Post) {
            Post p = (Post) item;
            titleView.setText(p.getTitle());
            // A positive updated date wins over the created date.
            if (p.getUpdatedDate() > 0) {
                dateView.setText(p.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(p.getFormattedCreatedDate(getContext()));
            }

            String desc = p.getDesc();
            descView.setText(desc);
            // Visibility is reset on each bind, so a recycled row shows the view again when the
            // new post has a description.
            descView.setVisibility(!TextUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);
        }
    }
}
