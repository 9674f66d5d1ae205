/*
 * Static helpers that read values out of parsed JSON with JsonPath and rewrite HTML strings for
 * article content. The JsonPath readers catch every Throwable, log the failing path and return
 * null, so callers check for null instead of handling exceptions. buildImageItem and readPostId
 * are built on readJsonPathAsString. parseDate turns a time string into a timestamp according to a
 * format code, optionally narrowing the string first with a regex and shifting it by a GMT hour
 * offset. applyCleanupRules runs a comma-separated rule list in order, delegating to extractBody,
 * removeTags and regex replacements; buildUrl and cleanHtml both end in it.
 */
package core.news.text;

import android.content.Context;
import android.text.TextUtils;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import core.news.adapter.item.ImageItem;
import core.news.data.config.DataProviderConfig;
import core.news.data.config.PathConfig;
import core.news.log.AppLog;
import core.news.util.ConvertUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ContentExtractor {
    /**
     * Removes a whole-hour offset: "GMT" is stripped, the rest is parsed as hours (0 if it does
     * not parse), and hours × 3600 is subtracted. Example: stamp 36000 with "GMT+7", parsed as 7
     * hours, gives 36000 − 25200 = 10800. A null or empty offset returns the stamp unchanged.
     */
    private static long applyTimeOffset(long timeStamp, String offset) {
        if (TextUtils.isEmpty(offset)) return timeStamp;
        offset = offset.replaceAll("GMT", "");
        int hourOffset = ConvertUtils.parseIntOrDefault(offset, 0);
        int secondOffset = hourOffset * 60 * 60;
        timeStamp = timeStamp - secondOffset;
        return timeStamp;
    }

    /**
     * Returns 0 when the context, format or time string is null. The four numeric codes parse the
     * string as a number, D through a double and L through a long. The 13-digit codes are divided
     * by 1000 first, so all four yield seconds before the offset is applied. Any other format is
     * handed to ConvertUtils.parseDate as a pattern.
     */
    public static long parseDate(Context context, String dateFormat, String timeStr, String regex, String timeZoneOffset) {
        if (context == null || dateFormat == null) return 0;
        if (timeStr == null) return 0;

        // Only the first regex match is kept: regex "\\d+" turns "ts=1234" into "1234". When
        // nothing matches, the whole string is parsed.
        if (regex != null && regex.length() > 0) {
            Pattern pattern = Pattern.compile(regex);
            Matcher timeMatcher = pattern.matcher(timeStr);
            if (timeMatcher.find()) {
                timeStr = timeMatcher.group();
            }
        }

        switch (dateFormat) {
            case PathConfig.DATE_FORMAT_D10: {
                long timeStamp10 = ConvertUtils.parseDoubleAsLong(timeStr, 0);
                return applyTimeOffset(timeStamp10, timeZoneOffset);
            }
            case PathConfig.DATE_FORMAT_D13: {
                long timeStamp13 = ConvertUtils.parseDoubleAsLong(timeStr, 0);
                return applyTimeOffset(timeStamp13 / 1000, timeZoneOffset);
            }
            case PathConfig.DATE_FORMAT_L10: {
                long timeStamp10 = ConvertUtils.parseLongOrDefault(timeStr, 0);
                return applyTimeOffset(timeStamp10, timeZoneOffset);
            }
            case PathConfig.DATE_FORMAT_L13: {
                long timeStamp13 = ConvertUtils.parseLongOrDefault(timeStr, 0);
                return applyTimeOffset(timeStamp13 / 1000, timeZoneOffset);
            }
            default:
                // For formats without a year, the current year is appended to the string and
                // "{year}" becomes "yyyy". The year must therefore be the last field of the
                // format. The parsed value is multiplied by 1000 so it can be compared with the
                // current time in milliseconds.
                if (dateFormat.contains("{year}")) {
                    long timeNow = new Date().getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeNow);
                    int year = calendar.get(Calendar.YEAR);

                    String timeStrYearThis = timeStr + year;
                    dateFormat = dateFormat.replaceAll("\\{year\\}", "yyyy");
                    long unixTimeThisYear = ConvertUtils.parseDate(timeStrYearThis, dateFormat, timeZoneOffset) * 1000;
                    // tolerance before a date with the current year is taken as last year's
                    long fixDiff = 150196224L;
                    // A result more than fixDiff (about 41.7 hours) ahead of now is taken as last
                    // year's. A late-December string parsed in early January would land about
                    // eleven months ahead, so the previous year is appended instead.
                    if (unixTimeThisYear > (timeNow + fixDiff)) {
                        timeStr += (year - 1);
                    } else {
                        timeStr += year;
                    }
                }
                // Plain patterns reach here with timeStr as given. Year patterns reach here with
                // the chosen year appended.
                return ConvertUtils.parseDate(timeStr, dateFormat, timeZoneOffset);
        }
    }

    /**
     * Reads the image at the given index of the configured images array. Returns null when either
     * path config is missing. Absent fields come back null, and width and height fall back to 0.
     */
    public static ImageItem buildImageItem(Context context, Object root, int index, PathConfig pathConfig, DataProviderConfig providerConfig) {
        if (pathConfig == null) return null;

        PathConfig.ImagePathConfig imagePathConfig = pathConfig.getImagePathConfig();
        if (imagePathConfig == null) return null;

        // The prefix ends in a dot so each field path can be appended: "$.images" and index 2 give
        // "$.images[2].", and then "$.images[2].url".
        String itemPathFormat = String.format(Locale.US, "%1$s[%2$d].", pathConfig.getDetailContentImages(), index);
        ImageItem imageItem = new ImageItem();
        imageItem.setId(readJsonPathAsString(root, itemPathFormat + imagePathConfig.id));
        imageItem.setLink(readJsonPathAsString(root, itemPathFormat + imagePathConfig.url));
        imageItem.setWidth(ConvertUtils.parseIntOrDefault(readJsonPathAsString(root, itemPathFormat + imagePathConfig.width), 0));
        imageItem.setHeight(ConvertUtils.parseIntOrDefault(readJsonPathAsString(root, itemPathFormat + imagePathConfig.height), 0));
        imageItem.setDesc(readJsonPathAsString(root, itemPathFormat + imagePathConfig.desc));

        return imageItem;
    }

    /**
     * The result is cast unchecked to whatever type the caller assigns, so a JSON value of another
     * type fails at the caller's side rather than in this try. A failed read is logged and gives
     * null.
     */
    public static <T> T readJsonPath(Object root, String jsonPath, Predicate... filters) {
        try {
            return JsonPath.read(root, jsonPath, filters);
        } catch (Throwable e) {
            AppLog.log("jsonPathReadAsString failed for path: " + jsonPath);
            return null;
        }
    }

    public static String buildUrl(Context context, String protocol, String domain, String port, String path, String params, String cleanupRules) {
        if (protocol == null) protocol = "";
        if (domain == null) domain = "";
        if (port == null) port = "";
        if (path == null) path = "";
        String url = String.format(Locale.US, "%1$s%2$s%3$s%4$s%5$s", protocol, domain, port, path, params);
        if(cleanupRules != null && cleanupRules.length() > 0) {
            url = applyCleanupRules(url, cleanupRules);
        }
        return url;
    }

    /**
     * The raw id is returned when it is null, or when the id regex is null or empty.
     */
    public static String readPostId(Object root, PathConfig.PostPathConfig postPathConfig) {
        String postId = readJsonPathAsString(root, postPathConfig.id);
        String postIdRegex = postPathConfig.idRegex;
        if (postId == null || postIdRegex == null) {
            return postId;
        }

        if (postIdRegex.isEmpty()) {
            return postId;
        } else {
            // The first match becomes the id: "post-1234" with "\\d+" gives "1234". With no match,
            // the raw id is kept.
            Pattern patternPostId = Pattern.compile(postIdRegex);
            Matcher postIdMatcher = patternPostId.matcher(postId);
            if (postIdMatcher.find()) {
                return postIdMatcher.group();
            }
            return postId;
        }
    }

    /**
     * Jsoup.parse wraps any input in html and body elements, so the result is the body element's
     * outer HTML, including its own "<body>" tags. Null or empty input is returned unchanged.
     */
    public static String extractBody(String html) {
        if (html == null || html.length() < 1) return html;
        Document doc = Jsoup.parse(html);
        Elements bodies = doc.select("body");
        if (bodies != null) html = bodies.outerHtml();
        return html;
    }

    public static String cleanHtml(String html, String cleanupRules) {
        return applyCleanupRules(html, cleanupRules);
    }

    /**
     * The tags are joined into one comma-separated Jsoup selector, so {"script","style"} becomes
     * "script,style", and every matching element is removed. The whole parsed document is
     * returned, so the output gains the html, head and body wrappers Jsoup adds. Null or empty
     * html and a null tag array return the input as is.
     */
    public static String removeTags(String html, String... tags) {
        if (html != null) {
            if (html.length() < 1) return html;
            if (tags == null) return html;

            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                sb.append(tag).append(",");
            }
            if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
            Document doc = Jsoup.parse(html);
            Elements elements = doc.select(sb.toString());
            if (elements != null) elements.remove();
            html = doc.outerHtml();
        }

        return html;
    }

    /**
     * Any non-null value, including numbers, objects and arrays, is turned into text with
     * String.valueOf. A null value and a failed read both give null.
     */
    public static String readJsonPathAsString(Object root, String jsonPath, Predicate... filters) {
        try {
            Object result = JsonPath.read(root, jsonPath, filters);
            if (result != null) {
                return String.valueOf(result);
            }
        } catch (Throwable e) {
            AppLog.log("jsonPathReadAsString failed for path: " + jsonPath);
        }

        return null;
    }

    // Rules are comma separated; each rule is an action followed by "_"-separated parameters.
    public static String applyCleanupRules(String html, String cleanupRules) {
        // A null html gives "" rather than null. Null or empty rules leave the html unchanged.
        if (html == null) return "";
        if (cleanupRules == null) return html;
        if (cleanupRules.length() < 1) return html;

        // "jExtractBody,jRemoveTags_script_style,jReplace_foo_bar" runs three rules in that order,
        // each on the previous output. Because of the splits, no parameter can contain "_" and no
        // rule can contain ",".
        String[] rules = cleanupRules.split(",");
        if (rules.length == 0) return html;

        for (String rule : rules) {
            String[] parts = rule.split("_");
            if (parts.length == 0) continue;
            String action = parts[0].trim();
            // Only the action name is trimmed; parameters keep any surrounding spaces. Unknown
            // actions are skipped.
            String[] params = Arrays.copyOfRange(parts, 1, parts.length);
            switch (action) {
                case "stripHtml":
                    html = ConvertUtils.stripHtml(html);
                    break;
                case "jExtractBody":
                    html = extractBody(html);
                    break;
                case "jRemoveTags":
                    html = removeTags(html, params);
                    break;
                // Both parameters go to String.replaceAll, so the first is a regex and "$" in the
                // second refers to groups. Any other parameter count does nothing.
                case "jReplace":
                    if (params.length == 2) {
                        html = html.replaceAll(params[0], params[1]);
                    }
                    break;
                case "jReplaceTag":
                    if (params.length == 2) {
                        // The lookahead limits the match to the full tag name: renaming "b" to
                        // "strong" changes "<b class=x>" but not "<br>". Closing tags are renamed
                        // only in the exact "</b>" form.
                        html = html.replaceAll("<" + params[0] + "(?=[\\s/>])", "<" + params[1]);
                        html = html.replaceAll("</" + params[0] + ">", "</" + params[1] + ">");
                    }
                    break;
                // Each parameter is a regex whose matches are deleted, applied one after another
                // on the running result.
                case "jRemove":
                    if (params.length > 0) {
                        for (String removePat : params) {
                            html = html.replaceAll(removePat, "");
                        }
                    }
                    break;
            }
        }

        return html;
    }

    /**
     * When the result is a JSONArray with elements, only its first element is returned. An empty
     * one falls through and is stringified whole.
     */
    public static String readJsonPathFirst(Object root, String jsonPath, Predicate... filters) {
        try {
            Object result = JsonPath.read(root, jsonPath, filters);
            if (result instanceof JSONArray) {
                JSONArray array = (JSONArray) result;
                if (array.size() > 0) {
                    return String.valueOf(array.get(0));
                }
            }
            // Non-array results are stringified the same way readJsonPathAsString does it.
            if (result != null) {
                return String.valueOf(result);
            }
        } catch (Throwable e) {
            AppLog.log("jsonPathReadAsString failed for path: " + jsonPath);
        }

        return null;
    }
}
