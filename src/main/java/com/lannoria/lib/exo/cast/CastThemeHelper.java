/*
 * Picks colors for cast UI from Android themes and wraps a context in the media-router theme.
 * resolveThemeColor first reads an attribute from an explicit style, then falls back to the
 * context's own theme. getPrimaryOrAccentColor uses resolveThemeColor with themeId 0, so only the
 * context theme is read, then chooses between primary and accent by contrast against the
 * background.
 */
package com.lannoria.lib.exo.cast;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class CastThemeHelper {
    /**
     * A non-zero themeId reads colorId from that style, but a result of 0 counts as "not found",
     * so a colour that is really 0 also falls back to the context theme. In the fallback, a
     * non-zero tv.resourceId means the attribute points at a colour resource, which is loaded.
     * Otherwise tv.data holds the colour value itself.
     */
    private static int resolveThemeColor(Context context, int themeId, int colorId) {

        if (themeId != 0) {
            final TypedArray ta = context.obtainStyledAttributes(themeId, new int[]{colorId});
            int value = ta.getColor(0, 0);
            // The TypedArray is recycled before the value is checked, so it is released on both
            // paths.
            ta.recycle();

            if (value != 0) {
                return value;
            }
        }

        final TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(colorId, tv, true);

        if (tv.resourceId != 0) {
            return context.getResources().getColor(tv.resourceId);
        } else {
            return tv.data;
        }
    }

    public static Context withMediaRouterTheme(Context context) {
        // Returns a new wrapper and leaves the given context unchanged.
        return new ContextThemeWrapper(context, android.support.v7.mediarouter.R.style.Theme_MediaRouter);
    }

    public static int getPrimaryOrAccentColor(Context context) {
        int primaryColor = resolveThemeColor(context, 0, android.support.v7.appcompat.R.attr.colorPrimary);
        int backgroundColor = resolveThemeColor(context, 0, android.R.attr.colorBackground);
        // Both lookups pass themeId 0, so only the context theme is consulted. A contrast below
        // 3.0 picks the accent color; 3.0 or more keeps the primary color.
        return (android.support.v4.graphics.ColorUtils.calculateContrast(primaryColor, backgroundColor) < 3.0)
                ? resolveThemeColor(context, 0, android.support.v7.appcompat.R.attr.colorAccent)
                : primaryColor;
    }
}
