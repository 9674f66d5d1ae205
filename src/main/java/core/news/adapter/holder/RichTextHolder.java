/*
 * Row that shows a TextItem's cleaned rich text with the item's gravity, line limit and optional
 * leading drawable, in the app's chosen font. A LinkTouchMethod subclass catches taps on links in
 * the text and turns each one into an ordinary holder click. While that click is dispatched,
 * getClickedLink() returns the URL, so a ClickListener can tell which link was tapped.
 */
package core.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.news.adapter.item.TextItem;
import core.news.data.base.IFlexItem;
import core.news.helper.FontCache;
import core.news.settings.AppSettings;
import core.news.text.LinkTouchMethod;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

public class RichTextHolder extends BaseHolder {
    private TextView contentView;
    private String clickedLink;

    public RichTextHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    /**
     * Null except inside the onItemClick call made for a link tap.
     */
    public String getClickedLink() {
        return clickedLink;
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        // Installed once, since setItem() only changes the text and its styling.
        setupLinkMovement();
    }

    private void setupLinkMovement() {
        contentView.setMovementMethod(new LinkTouchMethod() {
            @Override
            public boolean onUrlClick(String url) {
                // the link is only readable through getClickedLink() while the click is dispatched
                clickedLink = url;
                // Goes through BaseHolder.onClick(), so the ClickListener receives contentView as
                // the clicked view.
                RichTextHolder.this.onClick(contentView);
                clickedLink = null;
                return true;
            }
        });
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            ((LinearLayout.LayoutParams)contentView.getLayoutParams()).gravity = textItem.getGravity();
            CharSequence text = CoreUtils.cleanText(textItem.getText());
            contentView.setText(text);
            contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // The font setting is read on each bind, so a changed font applies to rows as they are
            // rebound.
            contentView.setTypeface(FontCache.getInstance().getTypeface(AppSettings.getInstance().getFontType()));
            // A max-lines value of 0 or less means no limit, so a recycled row drops the old one.
            contentView.setMaxLines(textItem.getMaxLines() > 0 ? textItem.getMaxLines() : Integer.MAX_VALUE);
            // A positive value is passed as a drawable resource id for the left compound drawable,
            // with 8 dp as both the drawable padding and the left padding. The else branch clears
            // all three so that a recycled row loses them.
            if (textItem.getTextColor() > 0) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(textItem.getTextColor(), 0,0,0);
                int px = (int) CoreUtils.dpToPx(getContext(), 8);
                contentView.setCompoundDrawablePadding(px);
                contentView.setPadding(px, 0, 0, 0);
            } else {
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
                contentView.setCompoundDrawablePadding(0);
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }
}
