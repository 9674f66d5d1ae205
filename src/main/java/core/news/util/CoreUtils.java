/*
 * Provides general static helpers used across the app for collection lookups, query-string
 * parsing, whitespace trimming that also covers the non-breaking space, HTML-to-span conversion,
 * activity and package checks, MD5 hex digests and color parsing. cleanText combines
 * htmlToSpannable and trimSequence, picking one by the input's runtime type. getXmlAttributes
 * reads the attributes of the element the parser is currently handling through reflection.
 */
package core.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class CoreUtils {

    public static boolean arrayContains(Object[] array, Object obj) {
        if (array == null || array.length < 1) return false;
        if (obj == null) return false;
        for (Object o : array) {
            // Matching uses the target's equals method, so a null target or an empty array always
            // gives false.
            if (obj.equals(o)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }

    public static Map<String, String> parseQueryString(String queryString) {
        if (TextUtils.isEmpty(queryString)) return null;
        Map<String, String> params = new HashMap<>();
        // Only pairs with exactly one "=" are kept, so "a=1&b&c=2=3" gives {a=1}, and "k=" is
        // dropped. Values are not URL-decoded, and a repeated key keeps its last value. A string
        // made only of "&" splits into nothing and gives null.
        String[] pairs = queryString.split("&");
        if (pairs.length < 1) return null;

        for (String pair : pairs) {
            if (pair == null) continue;
            String[] values = pair.split("=");
            if (values.length != 2) continue;
            params.put(values[0], values[1]);
        }

        return params;
    }


    public static boolean isBlank(CharSequence cs) {
        if (cs == null) return true;
        if (cs.length() == 0) return true;
        int len = cs.length();
        for (int i = 0; i < len; i++) {
            char c = cs.charAt(i);
            // Character.isWhitespace does not count the non-breaking space (char 160), so a string
            // of those is not blank here, unlike in trimSequence.
            if (Character.isWhitespace(c)) continue;
            return false;
        }
        return true;
    }

    public static int indexOf(List<?> items, Object item) {
        if (item == null) return -1;
        int i = 0;
        if (isNotEmpty(items)) {
            for (Object obj : items) {
                // Returns the position of the first element equal to the item; a null item or an
                // empty or null list gives -1.
                if (item.equals(obj)) return i;
                i++;
            }
        }
        return -1;
    }

    public static float dpToPx(Context ctx, float dp) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static CharSequence trimSequence(CharSequence str) {
        int len = str.length();
        // Empty input gives null, not an empty sequence. Input made only of whitespace gives an
        // empty subsequence, because the right scan stops at left.
        if (len < 1) return null;

        int left = 0;
        int right = len;

        while (left < len && isWhitespaceOrNbsp(str.charAt(left))) {
            left++;
        }

        while (right > left && isWhitespaceOrNbsp(str.charAt(right - 1))) {
            right--;
        }

        return str.subSequence(left, right);
    }

    public static boolean isWhitespaceOrNbsp(char c) {
        return Character.isWhitespace(c) || c == 160;
    }

    public static CharSequence cleanText(CharSequence text) {
        if (TextUtils.isEmpty(text)) return text;
        CharSequence temp;
        // Strings are parsed as HTML, while other sequences, such as text that already carries
        // spans, are only trimmed.
        if (text instanceof String) {
            temp = CoreUtils.htmlToSpannable(text.toString());
        } else {
            temp = CoreUtils.trimSequence(text);
        }

        // Null means the HTML rendered to nothing or the input trimmed to nothing, so the original
        // text is returned instead.
        if (temp == null) {
            return text;
        }

        String osVersion = Build.VERSION.RELEASE;
        // On Android 4.1 and 4.1.1 the spans are dropped and only plain text is returned.
        if ("4.1".equals(osVersion) || "4.1.1".equals(osVersion)) {
            return temp.toString();
        }

        return temp;
    }

    public static SpannableStringBuilder htmlToSpannable(String input) {
        if (input == null) return null;
        Spanned temp = Html.fromHtml(input);
        if (temp != null) {
            if (temp.length() < 1) return null;
            int len = temp.length();
            int right = len - 1;
            // shrink a trailing run of whitespace down to a single character
            for (; right >= 0; right--) {
                int prev = right - 1;
                // Walking back from the end, the loop stops once the current character or the one
                // before it is not whitespace. For "ab  \n", right goes from 4 to 2, and "ab " is
                // returned with one trailing space. Leading whitespace is left untouched.
                if (prev < 0 || !isWhitespaceOrNbsp(temp.charAt(right)) || !isWhitespaceOrNbsp(temp.charAt(prev))) {
                    break;
                }
            }

            return new SpannableStringBuilder(temp.subSequence(0, right + 1));
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists from API 17, and older systems fall back to isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return activity.isFinishing();
    }

    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        if (ctx == null) return false;
        PackageManager pm = ctx.getPackageManager();
        try {
            // The returned info is ignored; only whether the lookup throws NameNotFoundException
            // matters.
            pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String md5(String data) {
        if (data == null || "".equals(data)) return "";
        try {
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII text.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 256 forces three hex digits, and substring keeps the last two, so
                // byte 0x0a becomes "10a" and then "0a". The result is always 32 lowercase hex
                // characters.
                sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static int parseColorOrBlack(String color) {
        // Null, empty or unparsable color strings all give black.
        if (color == null || color.length() <= 0) return Color.BLACK;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    // reads the attributes of the element being parsed through the parser's private fields
    public static HashMap<String, String> getXmlAttributes(XMLReader xmlReader) {
        try {
            HashMap<String, String> attributes = new HashMap<>();
            // The fields are looked up by name on the runtime classes, so any missing field or
            // type mismatch lands in the catch and gives null.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; ++i) {
                // The attribute array is read in groups of five strings, taking the map key from
                // offset 1 and the value from offset 4 of each group.
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }

            return attributes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
