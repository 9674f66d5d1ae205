/*
 * A Parcelable bundle of text attributes (gravity, color, size, style, indent, spacing) set from
 * alignment strings and CSS property maps. The Parcel constructor must read the six fields in the
 * same order writeToParcel writes them, or values land in the wrong fields.
 */
package core.news.text;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import core.news.util.CoreUtils;

import java.util.HashMap;

public class TextStyle implements Parcelable {
    public static final Creator<TextStyle> CREATOR = new Creator<TextStyle>() {
        @Override
        public TextStyle createFromParcel(Parcel in) {
            return new TextStyle(in);
        }

        @Override
        public TextStyle[] newArray(int size) {
            return new TextStyle[size];
        }
    };

    /**
     * Starts at 0, a value setAlignment never produces, and keeps it until an alignment is set.
     */
    private int gravity = 0;
    private int color = Color.BLACK;
    private float textSize = 15f;
    private int style;
    private int indent;
    private int spacing;

    public TextStyle() {
    }

    protected TextStyle(Parcel in) {
        gravity = in.readInt();
        color = in.readInt();
        textSize = in.readFloat();
        style = in.readInt();
        indent = in.readInt();
        spacing = in.readInt();
    }

    public int getGravity() { return gravity; }

    /**
     * "right" maps to END and "center" to CENTER. "left" and any other non-empty value map to
     * START. Null or empty input keeps the current gravity.
     */
    public void setAlignment(String align) {
        if (align == null) return;
        if (align.length() < 1) return;
        switch (align) {
            case "right":
                this.gravity = Gravity.END;
                break;
            case "center":
                this.gravity = Gravity.CENTER;
                break;
            case "left":
            default:
                this.gravity = Gravity.START;
                break;
        }
    }

    /**
     * Only the color, text-align and font-style keys are read; an absent key leaves its field
     * unchanged. Color values go through CoreUtils.parseColorOrBlack.
     */
    public void applyCss(HashMap<String, String> cssMap) {
        if (cssMap == null) return;
        if (cssMap.size() < 1) return;

        String colorVal = cssMap.get("color");
        if (colorVal != null) color = CoreUtils.parseColorOrBlack(colorVal);

        String alignVal = cssMap.get("text-align");
        if (alignVal != null) setAlignment(alignVal);

        String fontStyleVal = cssMap.get("font-style");
        if (fontStyleVal != null) setFontStyle(fontStyleVal);
    }

    public int getStyle() { return style; }

    /**
     * "bold" sets 2, "italic" sets 4, and any other non-empty value sets 1. The initial 0 stays
     * until a value is given, and null or empty input changes nothing.
     */
    public void setFontStyle(String style) {
        if (style == null) return;
        if (style.length() < 1) return;
        switch (style) {
            case "bold":
                this.style = 2;
                break;
            case "italic":
                this.style = 4;
                break;
            default:
                this.style = 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gravity);
        dest.writeInt(color);
        dest.writeFloat(textSize);
        dest.writeInt(style);
        dest.writeInt(indent);
        dest.writeInt(spacing);
    }
}
