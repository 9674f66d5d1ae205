/*
 * Post row with a title, a date, a description and a medium Glide thumbnail over a palette colour.
 * Taps on the content layout go to the ClickListener.
 */
package core.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.helper.ColorPalette;

import fb.baomoi.tin19h.R;

public class TitleDateThumbHolder extends BaseHolder {

    private TextView titleView, dateView, descView;
    private ImageView thumbView;

    public TitleDateThumbHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_icon);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        // layout_content must exist in the layout, because the lookup result is used without a
        // null check.
        findView(R.id.layout_content).setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Other item types leave the old content in place.
        if (item instanceof Post) {
            Post p = (Post) item;
            titleView.setText(p.getTitle());

            // A positive updated date takes priority over the created date.
            if (p.getUpdatedDate() > 0) {
                dateView.setText(p.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(p.getFormattedCreatedDate(getContext()));
            }
            // Unlike in TitleDateDescHolder, the description view stays visible even when the text
            // is empty.
            descView.setText(p.getDesc());
            // Clearing the image first keeps a recycled row from showing the old thumbnail while
            // Glide loads the new one, with the palette colour for this position behind it.
            thumbView.setImageResource(0);
            thumbView.setBackgroundColor(ColorPalette.getInstance().colorAt(getAdapterPosition()));
            com.bumptech.glide.Glide.with(getContext())
                    .load(((Post) item).getThumbMedium())
                    .into(thumbView);
        }
    }

    /**
     * super is not called, so the ActionListener is never told of recycling.
     */
    @Override
    public void onRecycled() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
