/*
 * Builds request URLs and query strings from parameter maps. A value is resolved first by lookup
 * in a caller-supplied map, then by calling the static no-argument method of that name on
 * ParamNativeMethod through callNativeMethod, and otherwise kept as literal text. URLs containing
 * "{pg" or "{nm" placeholders get their placeholders substituted in place instead of having a
 * query appended. Keys and values are never URL-encoded here.
 */
package core.news.util;

import core.news.api.ParamNativeMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamUtils {
    public static String buildQuery(Map<String, String> additionalParams, Map<String, String> strToValueMap) {
        // A null map gives "" and an empty map also gives "". For example, {a: "x"} with the
        // lookup x to 1 gives "a=1".
        if (additionalParams == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            String val;
            if (strToValueMap != null && (val = strToValueMap.get(entry.getValue())) != null) {
                sb.append(val);
            } else {
                sb.append(callNativeMethod(entry.getValue()));
            }
            sb.append("&");
        }
        // Drops the trailing "&" left by the last pair.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static Map<String, String> filterStaticParams(Map<String, String> additionalParams) {
        if (additionalParams == null) return null;
        Map<String, String> staticParams = new HashMap<>();
        for (Map.Entry<String, String> param : additionalParams.entrySet()) {
            // Keeps only the entries whose value isDynamicValueFunc reports as not dynamic, copied
            // into a new map.
            if (!ParamNativeMethod.isDynamicValueFunc(param.getValue())) {
                staticParams.put(param.getKey(), param.getValue());
            }
        }
        return staticParams;
    }

    public static String appendParams(String url, Map<String, String> additionalParams) {
        if (additionalParams == null || additionalParams.size() < 1) {
            return url;
        }

        // A URL with placeholders takes its values from the map by key, and nothing is appended:
        // "list?p={pgpage}" with {page: 2} gives "list?p=2".
        if (url.contains("{pg")) {
            return replaceMapPlaceholders(url, additionalParams, "pg");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(querySeparator(url));

        for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            // Values are appended as given, with no lookup or method call, unlike
            // appendMappedParams.
            sb.append(entry.getValue());
            sb.append("&");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * A url without a query takes "?", e.g. "a" plus k=v gives "a?k=v"; one with a query (or a bare
     * query string such as a POST body) takes "&" unless it already ends with "?" or "&", e.g.
     * "a?x=1" plus k=v gives "a?x=1&k=v". An empty string takes no separator.
     */
    private static String querySeparator(String url) {
        if (url.length() == 0 || url.endsWith("?") || url.endsWith("&")) {
            return "";
        }
        return url.contains("?") || url.contains("=") ? "&" : "?";
    }

    public static String appendMappedParams(String url, Map<String, String> additionalParams, Map<String, String> mapping) {
        if (additionalParams == null || additionalParams.size() < 1) {
            return url;
        }

        // Placeholders here are resolved through callNativeMethod rather than from
        // additionalParams.
        if (url.contains("{nm")) {
            return replacePlaceholders(url, additionalParams, "nm");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(querySeparator(url));

        for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            String val;
            // Each value is tried as a key in the mapping first, then as a ParamNativeMethod
            // method name, and finally kept as literal text.
            if (mapping != null && (val = mapping.get(entry.getValue())) != null) {
                sb.append(val);
            } else {
                sb.append(callNativeMethod(entry.getValue()));
            }
            sb.append("&");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }


    public static void resolveParamValues(Map<String, String> params, Map<String, String> strToValueMap) {
        if (params == null) return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String val;
            if (strToValueMap != null && (val = strToValueMap.get(entry.getValue())) != null) {
                // Only values of existing keys are replaced, so no entry is added to or removed
                // from the map during the loop.
                params.put(entry.getKey(), val);
            } else {
                params.put(entry.getKey(), callNativeMethod(entry.getValue()));
            }
        }
    }

    public static String replacePlaceholders(String originStr, Map<String, String> additionalParams, String prefix) {
        if (originStr.contains("{" + prefix)) {
            // The pattern matches "{" and the prefix up to the first "}". For "{nmfoo}", key is
            // "foo", found by skipping the prefix length plus one for the brace and dropping the
            // closing brace.
            Pattern p = Pattern.compile("\\{" + prefix + "+.+?\\}");
            Matcher m = p.matcher(originStr);
            String key;
            String value;
            while (m.find()) {
                String sub = m.group();
                if (sub != null && sub.length() > 1) {
                    key = sub.substring(prefix.length() + 1, sub.length() - 1);
                    // callNativeMethod never returns null, so an unresolved "{nmfoo}" is replaced
                    // by the text "foo".
                    value = callNativeMethod(key);
                    if (value != null) {
                        originStr = originStr.replaceAll("\\{" + prefix + key + "\\}", value);
                    }
                }
            }
        }
        return originStr;
    }

    public static String replaceMapPlaceholders(String originStr, Map<String, String> additionalParams, String prefix) {
        if (originStr.contains("{" + prefix)) {
            Pattern p = Pattern.compile("\\{" + prefix + "+.+?\\}");
            Matcher m = p.matcher(originStr);
            String key;
            String value;
            while (m.find()) {
                String sub = m.group();
                if (sub != null && sub.length() > 1) {
                    key = sub.substring(prefix.length() + 1, sub.length() - 1);
                    // Placeholders whose key is absent from the map are left in the string
                    // unchanged.
                    value = additionalParams.get(key);
                    if (value != null) {
                        originStr = originStr.replaceAll("\\{" + prefix + key + "\\}", value);
                    }
                }
            }
        }
        return originStr;
    }

    // calls the named static method of ParamNativeMethod, or returns the name itself
    private static String callNativeMethod(String methodName) {
        try {
            Method method = ParamNativeMethod.class.getMethod(methodName);
            // String concatenation turns a null return value into the text "null".
            return "" + method.invoke(null);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // An exception thrown inside the method also falls back to the method name.
            return methodName;
        }
    }
}
