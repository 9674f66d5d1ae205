/*
 * Turns JSON into objects with Gson and runs GET and POST calls through HttpURLConnection. Every
 * public call funnels into request, which canonicalizes the URL, sets timeouts and headers, writes
 * an optional UTF-8 body and reads the reply in the charset its Content-Type names. convert then
 * returns the raw body for String or no class, and otherwise parses it with fromJson. Failures are
 * logged through AppLog and end as null, so a caller sees only a value or null.
 */
package core.news.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import core.news.log.AppLog;
import core.news.util.ConvertUtils;
import core.news.util.CoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON reading (Gson) and the plain HTTP calls of the data layer (HttpURLConnection). Every
 * request returns the response body, or null on any failure or a non-2xx answer.
 */
public class JsonUtil {

    /**
     * Marker key in a configured param map: when present, the params are sent as a form
     * (application/x-www-form-urlencoded, values encoded). The marker itself is not sent.
     */
    public static final String FORM_MARKER = "_form";

    /**
     * Both timeouts are in milliseconds: 15 s to connect and 30 s between reads of the answer. A
     * timeout surfaces as an IOException, so the call returns null.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Captures the value after "charset=" up to a semicolon or whitespace, in any letter case.
     * charsetOf strips any quotes afterwards.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Reads a JSON string into a class or a generic type (the type wins when both are set).
     */
    public static class Reader<T> {
        private Class<T> targetClass;
        private Type targetType;
        private String json;

        public void setTargetClass(Class<T> targetClass) {
            this.targetClass = targetClass;
        }

        public void setTargetType(Type targetType) {
            this.targetType = targetType;
        }

        public void setJson(String json) {
            this.json = json;
        }

        /**
         * Null for null input, no target, or bad JSON.
         */
        public T read() {
            if (json == null) {
                return null;
            }
            try {
                // A Type can carry generic arguments, such as a list of items, that a Class
                // cannot, so it is tried first. With neither set, read falls through to null.
                if (targetType != null) {
                    return new Gson().fromJson(json, targetType);
                }
                if (targetClass != null) {
                    return new Gson().fromJson(json, targetClass);
                }
            } catch (JsonParseException | IllegalStateException | ClassCastException e) {
                // A syntax error, a JSON shape that does not fit the target or a bad cast is
                // logged here and gives null, the same result as having no target.
                AppLog.log("JsonUtil.Reader: bad json: " + e);
            }
            return null;
        }
    }

    /**
     * Builds a new Reader for each call, so no state is shared between calls.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        Reader<T> reader = new Reader<>();
        reader.setTargetClass(cls);
        reader.setJson(json);
        return reader.read();
    }

    /**
     * Only the presence of the key counts; its value is never read. A null map gives false.
     */
    public static boolean hasFormParams(Map<String, String> params) {
        return params != null && params.containsKey(FORM_MARKER);
    }

    public static <T> T get(String url, Class<T> cls) {
        return getWithHeaders(url, null, cls);
    }

    public static <T> T getWithHeaders(String url, Map<String, String> headers, Class<T> cls) {
        // Passes no body and no content type, so request leaves output off. A null header map
        // sends only the connection's default headers.
        return convert(request("GET", url, headers, null, null), cls);
    }

    /**
     * Sends the map as an encoded form body (without the form marker).
     */
    public static <T> T postForm(String url, Map<String, String> headers, Map<String, String> form, Class<T> cls) {
        // Copies the form without the marker, null keys or null values. For example, {_form, q="a
        // b", x=null} sends only q, encoded by ConvertUtils.urlEncodeMap.
        Map<String, String> fields = new HashMap<>();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (entry.getKey() != null && !FORM_MARKER.equals(entry.getKey()) && entry.getValue() != null) {
                    fields.put(entry.getKey(), entry.getValue());
                }
            }
        }
        String body;
        try {
            // If encoding fails, the call returns null before any connection is opened.
            body = ConvertUtils.urlEncodeMap(fields);
        } catch (IOException e) {
            AppLog.log("JsonUtil.postForm: " + e);
            return null;
        }
        // This Content-Type is used only when the caller's headers set none, as checked in
        // request.
        return convert(request("POST", url, headers, body, "application/x-www-form-urlencoded; charset=UTF-8"), cls);
    }

    /**
     * Sends a query-string body ("a=1&b=2", values not encoded by the callers). Its pairs are
     * encoded here; a body that is no query string goes as it is.
     */
    public static <T> T postString(String url, Map<String, String> headers, String body, Class<T> cls) {
        // When the body parses to at least one pair, it is rebuilt and encoded from that map. A
        // body that yields no pairs is sent as written.
        Map<String, String> fields = CoreUtils.parseQueryString(body);
        if (fields != null && !fields.isEmpty()) {
            try {
                body = ConvertUtils.urlEncodeMap(fields);
            } catch (IOException e) {
                AppLog.log("JsonUtil.postString: " + e);
                return null;
            }
        }
        // A null body is sent as an empty one, so the request is still a POST, with Content-Length
        // 0.
        return convert(request("POST", url, headers, body == null ? "" : body, "application/x-www-form-urlencoded; charset=UTF-8"), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(String body, Class<T> cls) {
        // With no class or with String.class, the body comes back as read, null included. Any
        // other class goes through fromJson, so bad JSON also gives null.
        if (body == null || cls == null || cls == String.class) {
            return (T) body;
        }
        return fromJson(body, cls);
    }

    /**
     * Encodes what the callers leave raw (spaces, non-ASCII letters in a keyword or an id).
     * A URL that is already legal keeps its escapes.
     */
    static String canonicalize(String url) throws URISyntaxException, IOException {
        try {
            // The single-argument URI parse succeeds only for strings that are already legal, and
            // leaves their escapes as they are.
            return new URI(url).toASCIIString();
        } catch (URISyntaxException e) {
            URL u = new URL(url);
            return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
        }
    }

    private static String request(String method, String url, Map<String, String> headers, String body, String contentType) {
        // A null or empty URL returns null without logging anything.
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // The URL is trimmed first so that surrounding whitespace is not carried into the
            // canonical form.
            String target = canonicalize(url.trim());
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection follows redirects only within the same protocol, so a switch
            // between http and https shows up as a 3xx status.
            connection.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        // Entries with a null key or value are skipped. A later entry for the same
                        // key replaces the earlier one.
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Only the POST paths pass a body; GET passes null and writes nothing.
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Caller headers win: a Content-Type already set from headers is kept, so the form
                // type is only a default.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // Content-Length is the UTF-8 byte count, which differs from the character count
                // for non-ASCII text, and the body streams without being buffered again.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request if it has not been sent yet.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, including a redirect that was not followed, is logged
            // with the canonical URL and returns null before the body is read.
            if (code < 200 || code >= 300) {
                AppLog.log("JsonUtil: " + method + " " + target + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return readAll(in, charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            // Logs the URL as the caller gave it, because target is not set when canonicalize
            // itself failed.
            AppLog.log("JsonUtil: " + method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path once a connection exists, whether the call
                // succeeded or not.
                connection.disconnect();
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find()) {
                // For example, text/html; charset="ISO-8859-1" captures the value with its quotes,
                // and replace removes them to give ISO-8859-1.
                return matcher.group(1).replace("\"", "");
            }
        }
        // With no header, or no charset parameter in it, the body is read as UTF-8.
        return "UTF-8";
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies 8 KB at a time until read returns -1, then decodes all the bytes at once, so a
        // multibyte character split across two reads stays intact.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        try {
            return out.toString(charset);
        } catch (java.io.UnsupportedEncodingException e) {
            // A charset name the runtime does not support falls back to UTF-8 instead of failing
            // the request.
            return out.toString("UTF-8");
        }
    }
}
