/*
 * Post row with a title, a date and a small Glide-loaded thumbnail over a palette colour. Taps on
 * the content layout go first to the ClickListener. When the bound item asks for the default
 * action, they then go to the onContentClick() hook for subclasses to override.
 */
package core.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.helper.ColorPalette;

import fb.baomoi.tin19h.R;

public class SmallThumbHolder extends BaseHolder {

    private TextView titleView, dateView;
    private ImageView thumbView;

    public SmallThumbHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_icon);
        View view = findView(R.id.layout_content);
        // The content layout is optional; without it, no view reports clicks to this holder.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void onContentClick(View v) {

    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Non-Post items leave the previous title, date and image in place.
        if (!(item instanceof Post)) {
            return;
        }
        Post p = (Post) item;
        titleView.setText(p.getTitle());

        if (p.getUpdatedDate() > 0) {
            dateView.setText(p.getFormattedUpdatedDate(getContext()));
        } else {
            dateView.setText(p.getFormattedCreatedDate(getContext()));
        }

        int size = showsSmallThumb() ? getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size) : 0;
        // Clearing the image and showing this position's palette colour hides a recycled row's old
        // picture until Glide delivers the new one.
        thumbView.setImageResource(0);
        thumbView.setBackgroundColor(ColorPalette.getInstance().colorAt(getAdapterPosition()));
        com.bumptech.glide.Glide.with(getContext())
                .load(p.getThumbSmall())
                .into(thumbView);
    }

    protected boolean showsSmallThumb() {
        return true;
    }

    /**
     * Empty and without super, so subclasses that call super.onRecycled() do not reach the
     * ActionListener.
     */
    @Override
    public void onRecycled() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (shouldUseDefaultAction()) {
            onContentClick(v);
        }
    }


}
