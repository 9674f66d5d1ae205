/*
 * Stand-in for the news servers the app reads its posts from. It is a test fixture only, not part
 * of the app: a small HTTP server on the JDK's com.sun.net.httpserver that answers the endpoints
 * named in the app's api_config / api_config_path strings from one data file of stored articles
 * (articles.json) and serves the placeholder media in media/.
 *
 * Start (Java 11+ single-file source launch, no dependencies), from the repository root:
 *     java stubs/news-server/NewsServer.java 8765
 * It binds 127.0.0.1 only. Stop it with Ctrl+C (or by killing its process id).
 *
 * Data folder: the folder of this source file, as the launcher names it (a relative name is read
 * against the working directory). If that can't be found: stubs/news-server/ under the working
 * directory, then the working directory itself. An optional second argument names the folder
 * outright: java NewsServer.java 8765 path/to/folder
 *
 * Endpoints (GET; HEAD works too). Every answer is computed from the data file:
 *   /api/posts?cat=SLUG|home&page=N  10 posts per page, newest first; "home" (or no cat) spans all
 *                                    categories; next_page is always page+1 (the client ends the
 *                                    list on an empty page)
 *   /api/search?q=WORDS&page=N       posts whose folded text (title, summary, body without tags;
 *                                    lower case, accents removed, d-stroke -> d) holds every word;
 *                                    an empty q finds nothing; adds "total"
 *   /api/post/ID                     detail: summary fields + content, images, video (or null)
 *   /api/related/ID                  up to 5 newest posts of the same category, without ID
 *   /media/FILE                      the file, with Range support (206 + Content-Range)
 *   /embed/ID                        a small HTML page with a <video> of post ID's clip
 *   /post/ID                         the post as a web page (each summary's "url" links here)
 *   /privacy                         a small privacy-policy page
 * An unknown id or path gives 404 {"error":"not found"}. Media URLs in answers are absolute, built
 * from the request's Host header; "{host}" in a stored body is replaced the same way.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads every stored article once at start into a static list sorted newest first, then answers
 * HTTP requests from it on a cached thread pool. Each request goes through handle, which picks an
 * answer by path. The answer builders assemble nested LinkedHashMaps and lists that JsonWriter
 * turns into JSON, or build HTML strings, and the send methods write them out with HEAD and
 * byte-range handling. The static fields are set in main before the server starts and are only
 * read afterwards, so handler threads share them without locking. JsonReader is used only to parse
 * the data file.
 */
public class NewsServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Posts per page for /api/posts and /api/search; pageOf(list, page) slices the matches by it.
     */
    static final int PAGE_SIZE = 10;
    static final int RELATED_SIZE = 5;

    /**
     * Folder holding articles.json and media/, taken from the second argument or from findDataDir.
     */
    static File dataDir;
    static File mediaDir;
    /**
     * Also the fallback port in hostOf when a request carries no Host header.
     */
    static int port;
    /** Articles newest first (by published, then id). */
    static List<Article> articles;

    /**
     * Order matters: the folder and the article list must be loaded before the server starts,
     * because handlers read them from the first request on. A missing or malformed articles.json
     * therefore fails the launch here rather than failing each request.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/news-server/NewsServer.java PORT [DATA_FOLDER]");
            System.exit(2);
        }
        // A port that is not a number throws NumberFormatException and ends the launch.
        port = Integer.parseInt(args[0]);
        dataDir = args.length > 1 ? new File(args[1]) : findDataDir();
        mediaDir = new File(dataDir, "media");
        articles = loadArticles(new File(dataDir, "articles.json"));

        // A backlog of 0 lets the system choose its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at "/" receives every path; handle does all the routing itself.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                NewsServer.handle(ex);
            }
        });
        // Without an executor the JDK server runs every exchange on its single dispatcher thread.
        // The cached pool lets a long media download run alongside other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("news stand-in: " + articles.size() + " articles from "
                + dataDir.getPath() + ", listening on http://127.0.0.1:" + port + "/");
    }

    // ----------------------------------------------------------------------------------------
    // data

    static File findDataDir() {
        // Tries the source file's folder first. It is found by the launcher property when that is
        // set, else by scanning the command line for an argument ending in NewsServer.java.
        String source = System.getProperty("jdk.launcher.sourcefile");
        if (source == null) {
            // "jdk.compiler/com.sun.tools.javac.launcher.Main path/NewsServer.java 8765"
            String command = System.getProperty("sun.java.command", "");
            // Splitting on single spaces finds the path only when the path itself holds no spaces.
            for (String part : command.split(" ")) {
                if (part.endsWith("NewsServer.java")) {
                    source = part;
                    break;
                }
            }
        }
        if (source != null) {
            // getAbsoluteFile resolves a relative name against the working directory, so a bare
            // "NewsServer.java" still has a parent folder.
            File dir = new File(source).getAbsoluteFile().getParentFile();
            // The folder is taken only if it really holds articles.json; otherwise the search
            // falls through to the next guesses.
            if (dir != null && new File(dir, "articles.json").isFile()) {
                return dir;
            }
        }
        File dir = new File("stubs/news-server");
        if (new File(dir, "articles.json").isFile()) {
            return dir;
        }
        // Last resort. If articles.json is missing here too, loadArticles fails when main reads
        // it.
        return new File(".");
    }

    /**
     * One stored post as read from articles.json. searchText is the folded title, summary and
     * tag-free body, computed once at load so that each search is only substring tests.
     */
    static class Article {
        String id;
        String category;
        String title;
        String summary;
        String body;
        String source;
        long published;
        long updated;
        String thumb;
        /**
         * Raw maps from the data file, each read for "file" and "caption" by detail; an article
         * without images gets an empty list.
         */
        List<Map<String, Object>> images;
        /**
         * Null when the post has no clip; both /embed and detail check for this.
         */
        Map<String, Object> video;
        String searchText;
    }

    @SuppressWarnings("unchecked")
    static List<Article> loadArticles(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), UTF8);
        List<Object> raw = (List<Object>) new JsonReader(text).readValue();
        List<Article> list = new ArrayList<Article>();
        for (Object o : raw) {
            Map<String, Object> m = (Map<String, Object>) o;
            Article a = new Article();
            // String.valueOf turns a numeric id read as Long into its digits (42 → "42"), and
            // turns a missing id into "null".
            a.id = String.valueOf(m.get("id"));
            a.category = (String) m.get("category");
            a.title = (String) m.get("title");
            a.summary = (String) m.get("summary");
            a.body = (String) m.get("body_html");
            a.source = (String) m.get("source");
            a.published = ((Number) m.get("published")).longValue();
            // A missing or null updated time falls back to published.
            a.updated = m.get("updated") == null ? a.published : ((Number) m.get("updated")).longValue();
            a.thumb = (String) m.get("thumb");
            a.images = m.get("images") == null ? new ArrayList<Map<String, Object>>()
                    : (List<Map<String, Object>>) m.get("images");
            a.video = (Map<String, Object>) m.get("video");
            a.searchText = fold(a.title + " " + a.summary + " " + stripTags(a.body));
            list.add(a);
        }
        // Sorts newest published first. Equal times are ordered by id as text, descending, so "9"
        // comes before "10".
        Collections.sort(list, new Comparator<Article>() {
            @Override
            public int compare(Article x, Article y) {
                if (x.published != y.published) {
                    return x.published > y.published ? -1 : 1;
                }
                return y.id.compareTo(x.id);
            }
        });
        return list;
    }

    /**
     * Tags become spaces rather than nothing, so "a<br>b" reads as "a b" and the two words stay
     * apart for search.
     */
    static String stripTags(String html) {
        if (html == null) {
            return "";
        }
        String s = html.replaceAll("<[^>]*>", " ");
        // &amp; is decoded last, so "&amp;lt;" ends as the text "&lt;" rather than "<".
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s;
    }

    /** Lower case, accents removed (NFD without combining marks), d with stroke -> d. */
    static String fold(String s) {
        if (s == null) {
            return "";
        }
        // Lower-casing in Locale.ROOT keeps the result independent of the machine's locale. NFD
        // then splits accented letters into a base letter plus combining marks, which the next
        // line drops: "Café" → "cafe".
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        n = n.replaceAll("\\p{M}+", "");
        // The d with stroke has no NFD decomposition, so it is mapped by hand.
        return n.replace('\u0111', 'd').replace('\u0110', 'd');
    }

    /**
     * Linear scan over the sorted list, comparing ids as exact text, so "042" does not find "42".
     * Returns null when no article has the id.
     */
    static Article find(String id) {
        for (Article a : articles) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // requests

    static void handle(HttpExchange ex) throws IOException {
        String status = "";
        // Routes by exact path or by prefix. Anything an answer builder throws becomes a 500
        // carrying the exception text, and finally always closes the exchange.
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            System.out.println(method + " " + ex.getRequestURI());
            // Only GET and HEAD are answered. HEAD takes the same route, and sendBytes leaves out
            // the body.
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                sendJson(ex, 405, error("method not allowed"));
                return;
            }
            // getRawQuery keeps the percent-escapes, so parseQuery splits on & and = before
            // decoding, and an encoded "%26" stays inside its value.
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String host = hostOf(ex);

            if (path.equals("/api/posts")) {
                sendJson(ex, 200, posts(host, query));
            } else if (path.equals("/api/search")) {
                sendJson(ex, 200, search(host, query));
            } else if (path.startsWith("/api/post/")) {
                // The rest of the path after the prefix is the id; an id that no article has gives
                // the JSON 404.
                Article a = find(path.substring("/api/post/".length()));
                if (a == null) {
                    sendJson(ex, 404, error("not found"));
                } else {
                    sendJson(ex, 200, data(detail(host, a)));
                }
            } else if (path.startsWith("/api/related/")) {
                Article a = find(path.substring("/api/related/".length()));
                if (a == null) {
                    sendJson(ex, 404, error("not found"));
                } else {
                    sendJson(ex, 200, related(host, a));
                }
            } else if (path.startsWith("/media/")) {
                sendMedia(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/embed/")) {
                Article a = find(path.substring("/embed/".length()));
                // An existing post without a clip also gets this HTML 404.
                if (a == null || a.video == null) {
                    sendHtml(ex, 404, page("Not found", "<p>No clip for this id.</p>"));
                } else {
                    sendHtml(ex, 200, embed(host, a));
                }
            } else if (path.startsWith("/post/") && find(path.substring("/post/".length())) != null) {
                Article a = find(path.substring("/post/".length()));
                // The stored body is inserted as HTML. Only {host} is rewritten, so its media
                // links point at the address the client used.
                sendHtml(ex, 200, page(a.title, a.body.replace("{host}", host)));
            } else if (path.equals("/privacy")) {
                sendHtml(ex, 200, privacy());
            } else {
                sendJson(ex, 404, error("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Sending the 500 fails once the answer has already started; that second failure is
            // swallowed so that finally still runs.
            try {
                sendJson(ex, 500, error(String.valueOf(e)));
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Media and post URLs are built from the Host header, so a client reaching the server under
     * another name or through a forwarded port gets links it can follow. Without the header, the
     * bound loopback address and port are used.
     */
    static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port;
        }
        return host;
    }

    /**
     * Decodes every name=value pair as percent-encoded UTF-8; later duplicates win. (The JDK's
     * request parser answers 400 itself to a request line holding raw non-ASCII bytes or spaces.)
     */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) {
            return map;
        }
        // Empty pieces from "a=1&&b=2" or a trailing & are skipped. Only the first '=' splits a
        // piece, so "a=b=c" gives name a and value "b=c", and a lone "q" gives q = "".
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    /**
     * URLDecoder also turns '+' into a space: "a+b%20c" → "a b c".
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch only satisfies the checked exception.
            return s;
        } catch (IllegalArgumentException e) {
            return s; // a lone '%': keep the text as sent
        }
    }

    /** Missing, 0, negative or non-numeric pages count as page 1. */
    static int pageOf(Map<String, String> query) {
        // A missing page makes query.get return null and trim throw, which lands in the catch like
        // text that is not a number: "abc" → 1, " 3 " → 3, "-2" → 1.
        try {
            int page = Integer.parseInt(query.get("page").trim());
            return page < 1 ? 1 : page;
        } catch (Exception e) {
            return 1;
        }
    }

    // ----------------------------------------------------------------------------------------
    // answers

    static Map<String, Object> posts(String host, Map<String, String> query) {
        String cat = query.get("cat");
        // cat is compared with the stored category ignoring case. A post with no category matches
        // no cat and shows only under home.
        boolean all = cat == null || cat.isEmpty() || "home".equalsIgnoreCase(cat);
        List<Article> matches = new ArrayList<Article>();
        for (Article a : articles) {
            if (all || cat.equalsIgnoreCase(a.category)) {
                matches.add(a);
            }
        }
        // With 23 matches, page 3 holds posts 21 to 23, and page 4 is empty with next_page 5.
        int page = pageOf(query);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("posts", summaries(host, pageOf(matches, page)));
        data.put("next_page", page + 1);
        return data(data);
    }

    static Map<String, Object> search(String host, Map<String, String> query) {
        String q = query.get("q");
        List<String> words = new ArrayList<String>();
        // The query is folded the same way as searchText, so "CAFÉ  bar" becomes the words "cafe"
        // and "bar". A blank q splits into a single empty string, which the check drops.
        for (String w : fold(q == null ? "" : q).trim().split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<Article> matches = new ArrayList<Article>();
        if (!words.isEmpty()) {
            for (Article a : articles) {
                boolean ok = true;
                // Every word must occur as a substring, in any order, so "bar" also matches
                // "barrier".
                for (String w : words) {
                    if (!a.searchText.contains(w)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    matches.add(a);
                }
            }
        }
        int page = pageOf(query);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("posts", summaries(host, pageOf(matches, page)));
        data.put("next_page", page + 1);
        // total counts all matches, not only this page: 23 matches on page 3 give total 23 with 3
        // posts.
        data.put("total", matches.size());
        return data(data);
    }

    static Map<String, Object> related(String host, Article of) {
        List<Article> list = new ArrayList<Article>();
        // articles is newest first, so the first RELATED_SIZE other posts in the category are the
        // newest ones. The loop stops as soon as it has them.
        for (Article a : articles) {
            if (list.size() >= RELATED_SIZE) {
                break;
            }
            // The category is compared exactly here, unlike the case-insensitive cat filter in
            // posts.
            if (!a.id.equals(of.id) && a.category.equals(of.category)) {
                list.add(a);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("posts", summaries(host, list));
        return data(data);
    }

    static List<Article> pageOf(List<Article> list, int page) {
        // The offset is computed in long, so a page such as Integer.MAX_VALUE cannot overflow to a
        // negative offset. Page 3 gives from = 20 and at most entries 20 to 29, returned as a
        // subList view of the given list.
        long from = (long) (page - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<Article>();
        }
        return list.subList((int) from, (int) Math.min(list.size(), from + PAGE_SIZE));
    }

    static List<Object> summaries(String host, List<Article> list) {
        List<Object> out = new ArrayList<Object>();
        for (Article a : list) {
            out.add(summary(host, a));
        }
        return out;
    }

    static Map<String, Object> summary(String host, Article a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        // The id is sent as a JSON number, so every stored id must be decimal digits; otherwise
        // Long.parseLong throws and the request answers 500.
        m.put("id", Long.parseLong(a.id));
        m.put("title", a.title);
        m.put("summary", a.summary);
        // A missing thumb stays null rather than becoming a URL.
        m.put("thumb", mediaUrl(host, a.thumb));
        m.put("source", a.source);
        m.put("url", "http://" + host + "/post/" + a.id);
        m.put("category", a.category);
        m.put("published", a.published);
        m.put("updated", a.updated);
        return m;
    }

    static Map<String, Object> detail(String host, Article a) {
        // Starts from the summary map and adds content, images and video, so in the JSON the
        // detail keys follow the summary keys.
        Map<String, Object> m = summary(host, a);
        m.put("content", a.body.replace("{host}", host));
        List<Object> images = new ArrayList<Object>();
        int i = 1;
        for (Map<String, Object> img : a.images) {
            Map<String, Object> im = new LinkedHashMap<String, Object>();
            // Image ids are the post id plus a 1-based counter, e.g. "42-1", "42-2".
            im.put("id", a.id + "-" + i++);
            im.put("url", mediaUrl(host, (String) img.get("file")));
            im.put("caption", img.get("caption"));
            images.add(im);
        }
        m.put("images", images);
        if (a.video == null) {
            // A post without a clip gets video written as JSON null, not left out.
            m.put("video", null);
        } else {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("id", a.id + "-video");
            // The query keeps each post's clip a media of its own (a Cast queue tells media apart by URL).
            v.put("url", mediaUrl(host, (String) a.video.get("file")) + "?post=" + a.id);
            v.put("title", a.video.get("title"));
            m.put("video", v);
        }
        return m;
    }

    static String mediaUrl(String host, String file) {
        // A null file name gives a null URL, which JsonWriter writes as null.
        return file == null ? null : "http://" + host + "/media/" + file;
    }

    /**
     * Every successful JSON answer is wrapped as {"data": ...}; failures use error's {"error":
     * message} instead.
     */
    static Map<String, Object> data(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("data", data);
        return m;
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("error", message);
        return m;
    }

    static String embed(String host, Article a) {
        // The clip title is escaped once and used both as the page title and in the title
        // attribute; a missing title shows as "null". The src here carries no ?post= query, unlike
        // the URL that detail gives.
        String title = escapeHtml(String.valueOf(a.video.get("title")));
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title>"
                + "<style>html,body{margin:0;background:#000}video{width:100%;height:100%}</style>"
                + "</head><body>\n<video controls playsinline preload=\"metadata\" src=\""
                + mediaUrl(host, (String) a.video.get("file")) + "\" title=\"" + title + "\"></video>\n"
                + "</body></html>\n";
    }

    static String privacy() {
        return page("Privacy policy",
                "<p>This reader shows news from its configured sources. It keeps your settings, "
                        + "bookmarks and recently read posts on your device only.</p>"
                        + "<p>It sends no personal data to the news sources beyond the requests "
                        + "needed to fetch posts, images and videos. Search words are sent to the "
                        + "news source to find matching posts and are not stored there.</p>"
                        + "<p>Ads, where shown, come from an ad network that may use a device "
                        + "identifier as described in its own policy.</p>"
                        + "<p>Questions: use Feedback in the app's settings.</p>");
    }

    /**
     * Only the title is escaped; body is inserted as given, so callers pass ready-made HTML.
     */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escapeHtml(title) + "</title></head><body>\n<h1>" + escapeHtml(title)
                + "</h1>\n" + body + "\n</body></html>\n";
    }

    static String escapeHtml(String s) {
        // & is replaced first, so the entities made by the later replacements are not escaped
        // again. Single quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----------------------------------------------------------------------------------------
    // sending

    static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        // The text is encoded to bytes before sending, so the length passed on counts UTF-8 bytes,
        // not characters.
        send(ex, code, "application/json; charset=utf-8", JsonWriter.write(value).getBytes(UTF8));
    }

    static void sendHtml(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        sendBytes(ex, code, body, 0, body.length);
    }

    static void sendBytes(HttpExchange ex, int code, byte[] body, int offset, int length) throws IOException {
        // For HEAD the length the body would have is set by hand, and -1 tells the JDK server to
        // send no body, so the client still learns the size.
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // To the JDK server, 0 would mean a chunked body of unknown length, so an empty answer
        // passes -1 (no body). A positive length becomes Content-Length.
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body, offset, length);
            // Closing the body stream completes the response.
            out.close();
        }
    }

    /**
     * Matches a single byte range with either end optional. A list such as "bytes=0-1,5-6" does
     * not match and gets the whole file.
     */
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    static void sendMedia(HttpExchange ex, String name) throws IOException {
        File file = new File(mediaDir, name);
        // Only plain names directly inside media/ are served: no separators and no leading dot, so
        // "../x" and ".hidden" give 404.
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !file.isFile()) {
            sendJson(ex, 404, error("not found"));
            return;
        }
        // The whole file is read into memory for each request, ranged or not.
        byte[] bytes = Files.readAllBytes(file.toPath());
        int length = bytes.length;
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", mediaType(name));
        h.set("Accept-Ranges", "bytes");

        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // "bytes=-", with both ends empty, is treated the same as no range.
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            // no range, or one this server doesn't read (e.g. several ranges): the whole file
            sendBytes(ex, 200, bytes, 0, length);
            return;
        }
        long start;
        long end;
        // With length 1000: "-300" gives 700 to 999, and "-5000" gives 0 to 999. "-0" sets start
        // to length, so the check below answers 416.
        if (m.group(1).isEmpty()) {
            // suffix range "-n": the last n bytes
            long n = Long.parseLong(m.group(2));
            start = Math.max(0, length - n);
            end = length - 1;
            if (n == 0) {
                start = length;
            }
        } else {
            // An open end such as "100-" runs to the last byte, and an end past the file is cut to
            // length - 1: "bytes=100-5000" on 1000 bytes gives 100 to 999.
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        }
        if (start >= length || start > end) {
            h.set("Content-Range", "bytes */" + length);
            sendBytes(ex, 416, bytes, 0, 0);
            return;
        }
        h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        // The casts stay in range because start and end now lie inside the int-sized array.
        sendBytes(ex, 206, bytes, (int) start, (int) (end - start + 1));
    }

    static String mediaType(String name) {
        // Chosen by file-name extension, ignoring case; anything else is sent as generic bytes.
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ----------------------------------------------------------------------------------------
    // minimal JSON (objects keep their key order; numbers read as Long or Double)

    static class JsonReader {
        /**
         * The whole text and the read position. Each read method starts at i and leaves i just
         * past what it consumed.
         */
        final String s;
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        /**
         * Picks the kind of value by its first non-space character. Anything unmatched goes to
         * readNumber, which throws when no number character follows.
         */
        Object readValue() {
            skipSpace();
            if (i >= s.length()) {
                throw fail("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{':
                    return readObject();
                case '[':
                    return readArray();
                case '"':
                    return readString();
                case 't':
                    expect("true");
                    return Boolean.TRUE;
                case 'f':
                    expect("false");
                    return Boolean.FALSE;
                // JSON null returns Java null, so a map can hold a key with a null value;
                // loadArticles treats that like a missing key.
                case 'n':
                    expect("null");
                    return null;
                default:
                    return readNumber();
            }
        }

        Map<String, Object> readObject() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // Steps over the '{' that readValue saw.
            i++;
            skipSpace();
            if (peek() == '}') {
                i++;
                return map;
            }
            while (true) {
                skipSpace();
                String key = readString();
                skipSpace();
                if (peek() != ':') {
                    throw fail("expected ':'");
                }
                i++;
                // A duplicate key keeps its first position in the map and the last value read.
                map.put(key, readValue());
                skipSpace();
                char c = peek();
                // The character after a value is consumed before it is checked, so on return i is
                // already past the closing '}'.
                i++;
                if (c == '}') {
                    return map;
                }
                if (c != ',') {
                    throw fail("expected ',' or '}'");
                }
            }
        }

        List<Object> readArray() {
            List<Object> list = new ArrayList<Object>();
            i++;
            skipSpace();
            if (peek() == ']') {
                i++;
                return list;
            }
            while (true) {
                list.add(readValue());
                skipSpace();
                char c = peek();
                i++;
                if (c == ']') {
                    return list;
                }
                if (c != ',') {
                    throw fail("expected ',' or ']'");
                }
            }
        }

        String readString() {
            if (peek() != '"') {
                throw fail("expected string");
            }
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw fail("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                // The character after a backslash picks the escape; an unknown one such as "\q" is
                // kept as the bare letter.
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e); // " \ /
                }
            }
        }

        Object readNumber() {
            int start = i;
            // Collects any run of sign, digit, point and exponent characters without checking
            // their order; the parse below throws on malformed runs.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw fail("unexpected character");
            }
            // A point or exponent gives a Double (1.5e3 → 1500.0); everything else gives a Long
            // (1700000000).
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        }

        void expect(String word) {
            if (!s.startsWith(word, i)) {
                throw fail("expected " + word);
            }
            i += word.length();
        }

        char peek() {
            if (i >= s.length()) {
                throw fail("unexpected end");
            }
            return s.charAt(i);
        }

        void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        /**
         * Returns the exception instead of throwing it, so callers write "throw fail(...)" and the
         * compiler sees the branch end. The offset is where reading stopped.
         */
        IllegalArgumentException fail(String what) {
            return new IllegalArgumentException("articles.json: " + what + " at offset " + i);
        }
    }

    static class JsonWriter {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof String) {
                writeString(sb, (String) value);
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                // Entries follow the map's iteration order. The LinkedHashMaps built by the
                // answers keep insertion order, so keys appear in the order they were put.
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    writeString(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                writeString(sb, String.valueOf(value));
            }
        }

        static void writeString(StringBuilder sb, String s) {
            sb.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
