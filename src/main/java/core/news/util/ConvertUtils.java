/*
 * Converts between text and values for the news screens: it parses numbers and dates with
 * fallbacks, formats dates and relative ages, URL-decodes and URL-encodes, and turns HTML into
 * plain text. Each method is static and independent. The parse helpers return a caller-supplied
 * default, or 0, instead of throwing.
 */
package core.news.util;

import android.content.Context;
import android.text.Html;

import fb.baomoi.tin19h.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ConvertUtils {
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // A null value also ends up at the default, because Integer.parseInt throws
            // NumberFormatException for null.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String formatDate(long epoch, String outPattern) {
        // The date uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(outPattern, Locale.getDefault());
        return formatter.format(new Date(epoch));
    }

    /**
     * dateSeconds is in seconds. Future times count as "just now"; 12 to 24 hours ago shows
     * "today" even across midnight. Example: 90 minutes gives 1 hour.
     */
    public static String getRelativeTime(Context ctx, long dateSeconds) {
        long now = System.currentTimeMillis();
        long epoch = dateSeconds * 1000;
        long diff = now - epoch;
        // Minute counts are truncated, so 59.5 minutes gives 59, and a difference of exactly one
        // hour still gives 60 minutes.
        if (diff - 60000 <= 0) {
            return ctx.getString(R.string.just_now);
        } else if (diff - 3600000 <= 0) { // less than 1h
            int minutes = (int) (diff / 60000);
            return ctx.getResources().getQuantityString(R.plurals.minute_ago_, minutes, minutes);
        } else if (diff - 86400000 <= 0) { // less than 1day
            int hr = (int) (diff / 3600000);
            // Ages of 1 to 11 whole hours use the plural hour string.
            if (hr < 12) {
                return ctx.getResources().getQuantityString(R.plurals.hour_ago_, hr, hr);
            } else {
                return ctx.getString(R.string.today);
            }
        }
        // Ages beyond a day show the calendar date, for example 05/03/2024 style with day first.
        return formatDate(epoch, "dd/MM/yyyy");
    }

    public static String urlDecode(String url) {
        if (url == null) return null;
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return url;
        }
    }

    public static String stripHtml(String html) {
        if (html == null) return null;
        // Html.fromHtml renders the markup, and toString keeps only the text, dropping every span.
        return Html.fromHtml(html).toString();
    }

    public static long parseDate(String date, String pattern, String toTimeZone) {
        if (date == null) return 0;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        // The pattern is read with US locale rules in the given zone, or UTC when none is given.
        // The result is epoch seconds, and 0 on null or unparsable input.
        formatter.setTimeZone(TimeZone.getTimeZone(toTimeZone == null ? "UTC" : toTimeZone));
        try {
            return formatter.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseDoubleAsLong(String value, long defaultValue) {
        try {
            // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String urlEncodeMap(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Pairs follow the map's iteration order, each key and value is encoded as UTF-8, and an
        // empty map gives "".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
