/*
 * Keeps the app's reading preferences as one process-wide instance backed by the private
 * SharedPreferences file "cf". init must run before getInstance, which returns null until then.
 * init loads stored values over the field defaults. Setters change memory only, and save writes
 * every field except the client id in one batch. setClientId, resetClientId and setCatName write
 * their own key at once. Scroll distances, animation durations, theme styles, labels and font
 * levels are all derived from small integer codes.
 */
package core.news.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import core.news.screen.BaseActivity;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppSettings {

    /**
     * Null until init runs; later init calls keep the first instance and do not reload.
     */
    private static AppSettings instance;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppSettings();
            instance.loadPrefs(context);
        }
    }

    public static final String PREFS_FILENAME = "cf";

    private static final String PREF_VIEW_TYPE = "vtype";
    private static final String PREF_STYLE_TYPE = "stype";
    private static final String PREF_FONT_SIZE = "font_size";
    private static final String PREF_FONT_TYPE = "font_type";
    private static final String PREF_CUR_THEME = "cur_theme";
    private static final String PREF_HF_READING_SPEED = "hf_reading_speed";
    private static final String PREF_HF_ANIM_SPEED = "hf_anim_speed";
    private static final String PREF_CAT_NAME = "cat_name";
    private static final String PREF_CLIENT_ID = "client_id";

    /**
     * These initial values are the fallbacks loadPrefs passes to SharedPreferences for keys that
     * were never stored.
     */
    private int viewType = 0;
    private int styleType;
    private float fontSize;
    private int fontType = 10;
    private int theme = 0;
    private String clientId = Build.SERIAL;
    /**
     * Speed codes run 1 to 3, with 2 as the middle setting; code 3 gives the shortest scroll base
     * and animation duration.
     */
    private  int readingSpeed = 2;
    private  int animSpeed = 2;
    private String catName;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void resetClientId(Context context) {
        // A random UUID with its hyphens removed gives 32 hex characters, which setClientId then
        // stores.
        this.clientId = UUID.randomUUID().toString().replace("-", "");
        setClientId(context, clientId);
    }

    public void setClientId(Context context, String clientId) {
        this.clientId = clientId;
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_CLIENT_ID, this.clientId);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public int getSmallScrollAmount() {
        // The amounts are fractions of getScrollBase; for code 1 the base is 12500, so small is
        // 3125 and large and page are both 9375.
        return (int) (getScrollBase() * 0.25F);
    }

    public int getLargeScrollAmount() {
        return (int) (getScrollBase() * 0.75F);
    }

    public int getPageScrollAmount() {
        return (int) (getScrollBase() * 0.75F);
    }

    public int getScrollBase() {
        // Any code outside 1 to 3 falls through to 10000, the same base as code 2.
        switch (readingSpeed) {
            case 1:
                return 12500;
            case 2:
                return 10000;
            case 3:
                return 7500;
        }
        return 10000;
    }

    public int getAnimDuration() {
        // Codes 1, 2 and 3 give 1012, 750 and 487; any other code gets 750.
        switch (animSpeed) {
            case 1:
                return 1012;
            case 2:
                return 750;
            case 3:
                return 487;
        }
        return 750;
    }

    public int getTheme() {
        return theme;
    }

    public int getThemeStyle(Context context, boolean translucent) {
        // An unknown theme code gets the plain light style even when a translucent style is asked
        // for.
        switch (theme) {
            case 0:
                return translucent ? R.style.NewsAppThemeLight_Trans : R.style.NewsAppThemeLight;
            case 1:
                return translucent ? R.style.NewsAppThemeDark_Trans : R.style.NewsAppThemeDark;
            default:
                return R.style.NewsAppThemeLight;
        }
    }

    public void setThemeId(int themeId) {
        this.theme = themeId;
    }

    /**
     * The client id is left out here because its setters store it themselves.
     */
    public void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_VIEW_TYPE, viewType);
        editor.putInt(PREF_STYLE_TYPE, styleType);
        editor.putFloat(PREF_FONT_SIZE, fontSize);
        editor.putInt(PREF_FONT_TYPE, fontType);
        editor.putInt(PREF_CUR_THEME, theme);
        editor.putInt(PREF_HF_READING_SPEED, readingSpeed);
        editor.putInt(PREF_HF_ANIM_SPEED, animSpeed);
        // A null catName passed to putString removes the key instead of storing a value.
        editor.putString(PREF_CAT_NAME, catName);
        editor.apply();
    }

    private void loadPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        this.viewType = settings.getInt(PREF_VIEW_TYPE, viewType);
        this.styleType = settings.getInt(PREF_STYLE_TYPE, styleType);
        this.fontType = settings.getInt(PREF_FONT_TYPE, fontType);
        // The font size falls back to 1.0, the size that getFontSizeLevel maps to level 50.
        this.fontSize = settings.getFloat(PREF_FONT_SIZE, 1.0F);
        this.theme = settings.getInt(PREF_CUR_THEME, theme);
        this.readingSpeed = settings.getInt(PREF_HF_READING_SPEED, readingSpeed);
        this.animSpeed = settings.getInt(PREF_HF_ANIM_SPEED, animSpeed);
        this.catName = settings.getString(PREF_CAT_NAME, catName);
        // With no stored id the field becomes null, replacing its initializer, until setClientId
        // or resetClientId runs.
        this.clientId = settings.getString(PREF_CLIENT_ID, null);
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public void applyFontType(int fontType) {
        this.setFontType(fontType);
    }

    public int getFontType() {
        return this.fontType;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    public void setFontSizeLevel(int level, BaseActivity ctx) {
        float fontSize = 0.75F;
        // Each band of 25 maps to one size: for example, level 60 falls in the band below 75 and
        // gives 1.0, and 100 or more gives 1.5.
        if (level < 25) {
            fontSize = 0.75F;
        } else if (level < 50) {
            fontSize = 0.9F;
        } else if (level < 75) {
            fontSize = 1.0F;
        } else if (level < 100) {
            fontSize = 1.25F;
        } else {
            fontSize = 1.5F;
        }

        getInstance().setFontSize(fontSize);
    }

    public int getFontSizeLevel() {
        // Exact float comparison works because setFontSizeLevel only stores these same literals.
        // Each size maps back to the lowest level of its band, so 60 becomes 1.0, which becomes
        // 50. Any other size also gives 50.
        if (fontSize == 0.75F) {
            return 0;
        } else if (fontSize == 0.9F) {
            return 25;
        } else if (fontSize == 1F) {
            return 50;
        } else if (fontSize == 1.25F) {
            return 75;
        } else if (fontSize == 1.5F) {
            return 100;
        }
        return 50;
    }

    public String getReadingSpeedLabel(Context ctx) {
        // Returns null both for a null context and for a speed code outside 1 to 3.
        if (ctx == null) return null;
        int id;
        switch (readingSpeed) {
            case 1:
                id = R.string.hand_free_mode_slow;
                break;
            case 2:
                id = R.string.hand_free_mode_normal;
                break;
            case 3:
                id = R.string.hand_free_mode_fast;
                break;
            default:
                return null;
        }
        return ctx.getString(id);
    }

    // cycles 1 -> 2 -> 3 -> 1
    public void cycleReadingSpeed() {
        // A code of 0 also steps to 1, because 0 % 3 is 0.
        this.readingSpeed = (this.readingSpeed % 3) + 1;
    }

    public String getAnimSpeedLabel(Context ctx) {
        // Like getReadingSpeedLabel, this returns null for a null context or a code outside 1 to
        // 3.
        if (ctx == null) return null;
        int id;
        switch (animSpeed) {
            case 1:
                id = R.string.hand_free_anim_slow;
                break;
            case 2:
                id = R.string.hand_free_anim_normal;
                break;
            case 3:
                id = R.string.hand_free_anim_fast;
                break;
            default:
                return null;
        }
        return ctx.getString(id);
    }

    // cycles 1 -> 2 -> 3 -> 1
    public void cycleAnimSpeed() {
        this.animSpeed = (this.animSpeed % 3) + 1;
    }

    public int getNextTheme() {
        // Only computes the other of the two themes, 0 to 1 and 1 to 0; the caller applies it with
        // setThemeId.
        return (this.theme + 1) % 2;
    }

    public String getClientId() {
        return clientId;
    }

    public void setCatName(Context context, String catName) {
        this.catName = catName;
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_CAT_NAME, this.catName);
        editor.apply();
    }

    public void setCatNames(Context context, List<String> catNames) {
        // The names are joined with commas and the trailing comma is removed, so ["a","b"] becomes
        // "a,b"; a null or empty list stores "".
        StringBuilder sb = new StringBuilder();
        if (CoreUtils.isNotEmpty(catNames)) {
            for (String catName : catNames) {
                sb.append(catName);
                sb.append(",");
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        setCatName(context, sb.toString());
    }

    public List<String> getCatNameList() {
        // A null or empty stored string gives null rather than an empty list.
        if (this.catName == null || catName.length() < 1) return null;
        List<String> catNames = new ArrayList<>();
        // split drops trailing empty pieces but keeps inner ones, and each piece is trimmed, so
        // "a, b" gives [a, b].
        String[] cats = catName.split(",");
        if (cats.length > 0) {
            for (String cat : cats) {
                if (cat == null) continue;
                catNames.add(cat.trim());
            }
        }
        return catNames;
    }
}
