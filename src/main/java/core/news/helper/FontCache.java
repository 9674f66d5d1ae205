/*
 * Holds Typefaces built from app assets, keyed by small integer ids, in one shared instance.
 * loadFonts must run once with a Context before getTypeface returns anything, and later calls are
 * ignored because of the loaded flag.
 */
package core.news.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class FontCache {

    private static FontCache instance = new FontCache();

    private SparseArray<FontEntry> fonts;

    private boolean loaded;

    private FontCache() {
        fonts = new SparseArray<>();
    }

    public static FontCache getInstance() {
        return instance;
    }

    /**
     * Returns null for an id with no entry, including any id before loadFonts has run; only ids 1
     * to 6, 10, 14 and 18 are filled.
     */
    public Typeface getTypeface(int fontId) {
        FontEntry entry = fonts.get(fontId);
        if (entry != null) {
            return entry.typeface;
        }
        return null;
    }

    /**
     * All fonts are created eagerly on the first call, each from a path under the assets folder.
     */
    public void loadFonts(Context context) {
        if (!loaded) {
            // load roboto font as default
            fonts.put(1, new FontEntry(context, "font/Roboto-Regular.ttf"));
            fonts.put(2, new FontEntry(context, "font/Roboto-Bold.ttf"));
            fonts.put(3, new FontEntry(context, "font/Roboto-Italic.ttf"));
            fonts.put(4, new FontEntry(context, "font/Roboto-BoldItalic.ttf"));
            fonts.put(5, new FontEntry(context, "font/Roboto-Medium.ttf"));
            fonts.put(6, new FontEntry(context, "font/noticia-text/NoticiaText-Regular.ttf"));
            fonts.put(10, new FontEntry(context, "font/noto-serif/NotoSerif-Regular.ttf"));
            fonts.put(14, new FontEntry(context, "font/open-sans/OpenSans-Regular.ttf"));
            fonts.put(18, new FontEntry(context, "font/tinos/Tinos-Regular.ttf"));
            loaded = true;
        }
    }


    /**
     * Pairs a font's asset path with the Typeface created from it at construction.
     */
    static class FontEntry {
        String path;
        Typeface typeface;

        public FontEntry(Context context, String path) {
            this.path = path;
            this.typeface = Typeface.createFromAsset(context.getAssets(), path);
        }
    }
}
