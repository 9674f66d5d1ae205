/*
 * Parses HTML with jsoup and turns it into IFlexItem rows. extract(base, html) only collects
 * ImageItems for the configured tags. extract(html, handler, options, videoTags) runs a Builder
 * over the body: text and inline markup gather in a pending buffer, and each block end, image or
 * accepted video tag first flushes that buffer into a TextItem through Html.fromHtml and then adds
 * its own row, so rows keep document order. The TagHandler decides which video tags become rows
 * and builds those rows; a MapTagHandler receives all attributes of the tag instead of only src.
 */
package core.news.text;

import android.text.Html;
import android.text.TextUtils;

import core.news.adapter.item.ImageItem;
import core.news.adapter.item.TextItem;
import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Splits HTML into list items: text blocks (TextItem with a styled CharSequence whose links stay
 * clickable URLSpans), images (ImageItem for img src) and the videos a TagHandler makes from
 * iframe or the configured video tags.
 */
public class HtmlTagExtractor {

    /**
     * Blocks kept whole as one text row even when they hold other blocks (list bullets, quotes).
     */
    private static final Set<String> ATOMIC_BLOCKS = new HashSet<>(java.util.Arrays.asList("ul", "ol", "dl", "blockquote", "table", "pre"));

    /**
     * These are matched against the lowercased end of the link's path, so letter case, query and
     * fragment do not matter.
     */
    private static final String[] PLAYABLE_EXTENSIONS = {".mp4", ".m3u8", ".mpd", ".webm", ".mkv",
            ".3gp", ".mov", ".m4v", ".ts", ".flv", ".mp3", ".m4a", ".aac"};

    public static class ParseOptions {
        /**
         * Columns the detail list lays out (set by PostItemBuilder).
         */
        public int spanCount;
    }

    public interface TagHandler {
        /**
         * attr is the tag's src attribute.
         */
        boolean accepts(String tag, String attr);

        IFlexItem createItem(String tag, String src);
    }

    /**
     * Handler that sees all attributes of the tag. The String forms wrap src into a map.
     */
    public abstract static class MapTagHandler implements TagHandler {

        public abstract boolean accepts(String tag, Map<String, String> attrs);

        public abstract IFlexItem createItem(String tag, Map<String, String> attrs);

        @Override
        public boolean accepts(String tag, String attr) {
            // Routes the String form into the map form, so a subclass implements only the two map
            // methods. createVideo calls the map forms directly, with every attribute of the tag.
            return accepts(tag, srcMap(attr));
        }

        @Override
        public IFlexItem createItem(String tag, String src) {
            return createItem(tag, srcMap(src));
        }

        /**
         * A null src gives an empty map rather than a src entry holding null.
         */
        private static Map<String, String> srcMap(String src) {
            Map<String, String> map = new HashMap<>();
            if (src != null) {
                map.put("src", src);
            }
            return map;
        }
    }

    private final String[] mTags;

    public HtmlTagExtractor() {
        // By default only img tags are collected.
        this("img");
    }

    /**
     * Tags whose src the simple extract(base, html) turns into ImageItems.
     */
    public HtmlTagExtractor(String... tags) {
        mTags = tags;
    }

    /**
     * True for a direct media file (mp4, m3u8, ...) that the native player can play.
     */
    public static boolean isPlayableLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        String path = link.trim().toLowerCase(Locale.US);
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        for (String ext : PLAYABLE_EXTENSIONS) {
            if (path.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * ImageItems for the src of every tag given to the constructor, in document order. A non-empty
     * base resolves relative links.
     */
    public List<IFlexItem> extract(String base, String html) {
        List<IFlexItem> items = new ArrayList<>();
        // Empty html or a null tag array gives an empty list, never null.
        if (TextUtils.isEmpty(html) || mTags == null) return items;
        // A null base becomes "", so jsoup resolves nothing against it.
        Document doc = Jsoup.parseBodyFragment(html, base == null ? "" : base);
        Set<String> tags = new HashSet<>();
        for (String tag : mTags) {
            // jsoup reports tag names in lowercase, so the configured tags are lowercased to
            // match; null entries are skipped.
            if (tag != null) tags.add(tag.toLowerCase(Locale.US));
        }
        // getAllElements lists the body and all of its descendants in document order, so tags are
        // found at any depth.
        Elements elements = doc.body().getAllElements();
        for (Element element : elements) {
            if (tags.contains(element.tagName())) {
                String src = readSrc(element, base);
                // A tag with a missing or empty src gives no row.
                if (!TextUtils.isEmpty(src)) {
                    ImageItem item = new ImageItem();
                    item.setLink(src);
                    readSize(element, item);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Rows of a detail body, in document order. The list is modifiable.
     */
    public List<IFlexItem> extract(String html, TagHandler handler, ParseOptions options, String[] videoTags) {
        List<IFlexItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(html)) return items;
        Set<String> videos = new HashSet<>();
        // iframe is always treated as a video tag, whatever videoTags holds.
        videos.add("iframe");
        if (videoTags != null) {
            for (String tag : videoTags) {
                if (tag != null) videos.add(tag.toLowerCase(Locale.US));
            }
        }
        Builder builder = new Builder(items, handler, videos);
        // No base URL is given here, so each src stays as written, and readSrc receives null.
        Document doc = Jsoup.parseBodyFragment(html);
        builder.walk(doc.body());
        // This last flush emits any trailing text that no block or media row closed.
        builder.flush();
        return items;
    }

    private static String readSrc(Element element, String base) {
        // absUrl returns "" when src cannot be resolved against the base, and the raw attribute is
        // used instead.
        String src = TextUtils.isEmpty(base) ? element.attr("src") : element.absUrl("src");
        if (TextUtils.isEmpty(src)) src = element.attr("src");
        return src == null ? null : src.trim();
    }

    private static void readSize(Element element, ImageItem item) {
        try {
            // Width is set before height is parsed, so width="640" height="auto" keeps the width
            // 640 and leaves the height unknown.
            if (element.hasAttr("width")) item.setWidth(Integer.parseInt(element.attr("width").trim()));
            if (element.hasAttr("height")) item.setHeight(Integer.parseInt(element.attr("height").trim()));
        } catch (NumberFormatException ignored) {
            // "100%" and the like: size stays unknown
        }
    }

    private static HashMap<String, String> attributes(Element element) {
        HashMap<String, String> map = new HashMap<>();
        for (Attribute attribute : element.attributes()) {
            map.put(attribute.getKey(), attribute.getValue());
        }
        return map;
    }

    private static HashMap<String, String> parseCss(String style) {
        HashMap<String, String> css = new HashMap<>();
        if (TextUtils.isEmpty(style)) return css;
        // For example, "Text-Align: Center; color:red" gives {text-align=center, color=red}. A
        // rule with no colon, or with nothing before its colon, is skipped; everything after the
        // first colon becomes the value.
        for (String rule : style.split(";")) {
            int colon = rule.indexOf(':');
            if (colon > 0) {
                css.put(rule.substring(0, colon).trim().toLowerCase(Locale.US), rule.substring(colon + 1).trim().toLowerCase(Locale.US));
            }
        }
        return css;
    }

    /**
     * Walks the body, collecting inline HTML into the pending text until a block ends or a
     * media row cuts it.
     */
    private static class Builder {
        private final List<IFlexItem> items;
        private final TagHandler handler;
        private final Set<String> videoTags;
        private final StringBuilder pending = new StringBuilder();
        /**
         * Holds the style of the block whose text is pending. It is null for loose inline text and
         * is reset by every flush.
         */
        private TextStyle pendingStyle;

        Builder(List<IFlexItem> items, TagHandler handler, Set<String> videoTags) {
            this.items = items;
            this.handler = handler;
            this.videoTags = videoTags;
        }

        void walk(Element parent) {
            for (Node node : parent.childNodes()) {
                if (node instanceof TextNode) {
                    // outerHtml keeps the text escaped, so "&lt;" in the source stays literal text
                    // after Html.fromHtml instead of turning into a tag.
                    pending.append(((TextNode) node).outerHtml());
                } else if (node instanceof Element) {
                    visit((Element) node);
                }
            }
        }

        private void visit(Element element) {
            String tag = element.tagName();
            if ("img".equals(tag)) {
                String src = readSrc(element, null);
                // An img without a src is dropped: it becomes neither a row nor text.
                if (!TextUtils.isEmpty(src)) {
                    // Pending text is flushed first so that it lands before the image.
                    flush();
                    ImageItem image = new ImageItem();
                    image.setLink(src);
                    readSize(element, image);
                    items.add(image);
                }
                return;
            }
            // A video tag the handler rejects falls through and is treated like any other element,
            // except iframe, which is dropped.
            if (videoTags.contains(tag)) {
                IFlexItem video = createVideo(element);
                if (video != null) {
                    flush();
                    items.add(video);
                    return;
                }
                // an unhandled iframe has nothing to show as text
                if ("iframe".equals(tag)) return;
            }
            // Script and style contents never reach the text.
            if ("script".equals(tag) || "style".equals(tag)) return;
            // The Builder recurses instead of taking outerHtml in two cases: when the element
            // holds media, so the images inside are split out, and when it is a non-atomic block
            // with block children, so each inner block becomes its own row. For example, <p>Hi<img
            // src=a></p> gives a TextItem "Hi" and then an ImageItem for a.
            if (containsMedia(element) || (element.isBlock() && !ATOMIC_BLOCKS.contains(tag) && hasBlockChild(element))) {
                boolean block = element.isBlock();
                // Only a block starts and ends its own text row. An inline wrapper around media is
                // walked without flushing, so its text joins the surrounding pending text and its
                // own tag is not kept.
                if (block) {
                    flush();
                    pendingStyle = styleOf(element);
                }
                walk(element);
                if (block) flush();
                return;
            }
            // A block with only inline content becomes a single TextItem built from its whole
            // outerHtml, styled by its own align and style attributes.
            if (element.isBlock()) {
                flush();
                pendingStyle = styleOf(element);
                pending.append(element.outerHtml());
                flush();
            } else {
                // Inline elements stay in pending together with their tags, so links and emphasis
                // survive into the styled text.
                pending.append(element.outerHtml());
            }
        }

        private boolean hasBlockChild(Element element) {
            for (Element child : element.children()) {
                if (child.isBlock()) return true;
            }
            return false;
        }

        private boolean containsMedia(Element element) {
            for (Element child : element.getAllElements()) {
                // getAllElements includes the element itself, so the identity check keeps a video
                // tag from counting as media inside itself.
                if (child != element && ("img".equals(child.tagName()) || videoTags.contains(child.tagName()))) {
                    return true;
                }
            }
            return false;
        }

        private IFlexItem createVideo(Element element) {
            if (handler == null) return null;
            String tag = element.tagName();
            // A MapTagHandler gets every attribute of the tag directly. A plain TagHandler sees
            // only the raw src, which is "" when the attribute is absent.
            if (handler instanceof MapTagHandler) {
                MapTagHandler mapHandler = (MapTagHandler) handler;
                HashMap<String, String> attrs = attributes(element);
                if (mapHandler.accepts(tag, attrs)) {
                    return mapHandler.createItem(tag, attrs);
                }
                return null;
            }
            String src = element.attr("src");
            if (handler.accepts(tag, src)) {
                return handler.createItem(tag, src);
            }
            return null;
        }

        private TextStyle styleOf(Element element) {
            TextStyle style = new TextStyle();
            // attr returns "" when there is no align attribute.
            style.setAlignment(element.attr("align").trim().toLowerCase(Locale.US));
            style.applyCss(parseCss(element.attr("style")));
            return style;
        }

        void flush() {
            if (pending.length() > 0) {
                CharSequence text = Html.fromHtml(pending.toString());
                text = text == null ? null : CoreUtils.trimSequence(text);
                // Text that is blank after trimming, such as whitespace between blocks, adds no
                // row.
                if (text != null && !CoreUtils.isBlank(text)) {
                    TextItem item = new TextItem();
                    item.setText(text);
                    // Gravity 0 means the style set none, and the item keeps its own default.
                    if (pendingStyle != null && pendingStyle.getGravity() != 0) {
                        item.setGravity(pendingStyle.getGravity());
                    }
                    items.add(item);
                }
            }
            // The buffer and the style are cleared even when no row was added, so nothing carries
            // over into the next row.
            pending.setLength(0);
            pendingStyle = null;
        }
    }
}
