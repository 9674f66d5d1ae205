/*
 * A text list entry that carries the text along with gravity, size, color and a maximum line count
 * for whoever draws it. Its view type is always 1010, whatever is stored in mViewType. It has no
 * parcel code of its own.
 */
package core.news.adapter.item;

import android.view.Gravity;

import core.news.data.base.BaseFlexItem;

public class TextItem extends BaseFlexItem {

    private int          gravity   = Gravity.START;
    private float        textSize  = 14;
    private int          textColor;
    private int          maxLines  = 0;
    private CharSequence text;

    public TextItem() {

    }

    public CharSequence getText() {
        return text;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getGravity() {
        return gravity;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getViewType() {
        // Fixed at 1010; unlike the other items, a stored view type is ignored.
        return 1010;
    }

    @Override
    public String toString() {
        // Shows gravity, max lines and text, but not size or color.
        return String.format("[TEXT][%1$s][%2$s][%3$s]", gravity, maxLines, text);
    }
}
