/*
 * Re-applies the app's chosen font type and font-size multiplier every time text is set, scaling
 * from the size the view started with.
 */
package core.news.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import core.news.helper.FontCache;
import core.news.settings.AppSettings;

public class ContentTextView extends AppCompatTextView {

    private float baseTextSize;

    public ContentTextView(Context context) {
        super(context);
        init();
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converts the starting text size from pixels back to scaled units, e.g. 32px at
        // scaledDensity 2 gives 16.
        baseTextSize = getTextSize() / (getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    public float getScaleFactor() {
        return 1f;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The TextView constructor may call setText before init() runs, while this is still 0, so
        // styling is skipped then.
        if (baseTextSize > 0) {
            setTypeface(
                FontCache.getInstance().getTypeface(AppSettings.getInstance().getFontType()),
            Typeface.NORMAL);
            // The float overload uses sp, e.g. base 16 × font size 1.25 × factor 1 = 20sp.
            setTextSize(baseTextSize * AppSettings.getInstance().getFontSize() * getScaleFactor());
        }
        super.setText(text, type);
    }
}
