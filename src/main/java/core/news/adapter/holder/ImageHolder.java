/*
 * Row that shows an ImageItem: its cleaned description under an image that Glide loads from the
 * item's link. Only taps on the image go to the ClickListener.
 */
package core.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.news.adapter.item.ImageItem;
import core.news.data.base.IFlexItem;
import core.news.helper.ColorPalette;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

public class ImageHolder extends BaseHolder {
    private ImageView image;
    private TextView descView;

    public ImageHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        image = (ImageView) itemView.findViewById(R.id.iv_content);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        // The image is the only view wired to this holder, so taps elsewhere on the row are not
        // reported.
        image.setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) item;
            CharSequence text = CoreUtils.cleanText(imageItem.getDesc());
            descView.setText(text);
            // Visibility is decided from the raw description, not from the cleaned text that is
            // displayed.
            descView.setVisibility(TextUtils.isEmpty(imageItem.getDesc()) ? View.GONE : View.VISIBLE);
            // With no link, a recycled row drops the previous image and goes back to the placeholder
            // background.
            if (imageItem.getLink() != null) {
                // The palette colour for this adapter position shows behind the image until Glide
                // delivers it. noTransformation() stops Glide from applying a transformation of
                // its own, so the ImageView's settings decide how the image fits.
                image.setBackgroundColor(ColorPalette.getInstance().colorAt(getAdapterPosition()));
                com.bumptech.glide.Glide.with(getContext())
                        .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.noTransformation())
                        .load(imageItem.getLink())
                        .into(image);
            } else {
                com.bumptech.glide.Glide.with(getContext()).clear(image);
                image.setBackgroundResource(R.color.placeholder_grey);
            }
        }
    }

    @Override
    public void onRecycled() {
        // Only forwards to BaseHolder, so the ActionListener is told of recycling.
        super.onRecycled();
    }
}
