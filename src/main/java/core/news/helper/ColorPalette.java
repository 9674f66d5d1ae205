/*
 * Supplies a repeating sequence of fourteen fixed ARGB colors, one per list position, from a
 * single shared instance.
 */
package core.news.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide colors for News items
 */

public class ColorPalette {

    private static ColorPalette instance = new ColorPalette();
    private List<Integer> colors;

    private ColorPalette() {
        colors = new ArrayList<>();
        colors.add(0xff2980b9);
        colors.add(0xffd35400);
        colors.add(0xff16a085);
        colors.add(0xff27ae60);
        colors.add(0xff8e44ad);
        colors.add(0xff2c3e50);
        colors.add(0xffe74c3c);
        colors.add(0xff7f8c8d);
        colors.add(0xfff1c40f);
        colors.add(0xff2980b9);
        colors.add(0xff018000);
        colors.add(0xff29f090);
        colors.add(0xff28acb9);
        colors.add(0xffaab1b1);
    }

    public static ColorPalette getInstance() {
        return instance;
    }

    /**
     * Positions wrap around the list, e.g. 15 gives index 1 and 28 gives index 0; a negative
     * position returns opaque black instead.
     */
    public int colorAt(int position) {
        if (position < 0) return 0xff000000;
        int index = position % colors.size();
        return colors.get(index);
    }
}
