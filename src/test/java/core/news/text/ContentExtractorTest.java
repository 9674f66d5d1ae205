/*
 * Feeds a fixed JSON answer and a few strings to ContentExtractor's static helpers and checks the
 * results. The helpers read values by JSON path, take a post id optionally narrowed by a regex,
 * build image items from a list path, rename tags in HTML, and turn date text in several formats
 * into epoch seconds.
 */
package core.news.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.google.gson.Gson;
import com.jayway.jsonpath.Configuration;
import core.news.adapter.item.ImageItem;
import core.news.data.config.PathConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How list and detail answers are read: JSON paths, ids and dates (epoch seconds). */
@RunWith(RobolectricTestRunner.class)
public class ContentExtractorTest {
    /**
     * The first image has a protocol-relative url plus w and h, while the second has an http url
     * and neither, which the image assertions below rely on.
     */
    private static final String ANSWER = "{\"data\":{\"next_page\":2,\"posts\":[{\"id\":140,\"url\":\"/p/post-140.html\"},"
            + "{\"id\":139}],\"empty\":[],\"images\":[{\"id\":\"i1\",\"url\":\"//cdn.test/a.png\",\"caption\":\"A\",\"w\":640,\"h\":360},"
            + "{\"id\":\"i2\",\"url\":\"http://cdn.test/b.png\",\"caption\":\"B\"}]}}";

    @Test
    public void jsonPaths() {
        Object root = Configuration.defaultConfiguration().jsonProvider().parse(ANSWER);
        assertEquals("2", ContentExtractor.readJsonPathAsString(root, "$.data.next_page"));
        assertEquals("139", ContentExtractor.readJsonPathAsString(root, "$.data.posts[1].id"));
        assertNull(ContentExtractor.readJsonPathAsString(root, "$.data.missing"));
        // A malformed path yields null rather than an exception reaching the caller.
        assertNull(ContentExtractor.readJsonPathAsString(root, "$.data[[bad"));
        // next_page may be found as a list (deep scan): its first value counts; an empty list is kept whole.
        assertEquals("2", ContentExtractor.readJsonPathFirst(root, "$..next_page"));
        assertEquals("140", ContentExtractor.readJsonPathFirst(root, "$.data.posts[*].id"));
        // An empty list has no first value, so the list itself is returned and prints as "[]".
        assertEquals("[]", ContentExtractor.readJsonPathFirst(root, "$.data.empty"));
        assertNull(ContentExtractor.readJsonPathFirst(root, "$.data.missing"));

        Object post = Configuration.defaultConfiguration().jsonProvider().parse("{\"url\":\"/p/post-140.html\"}");
        PathConfig.PostPathConfig ids = new PathConfig.PostPathConfig();
        ids.id = "$.url";
        assertEquals("/p/post-140.html", ContentExtractor.readPostId(post, ids));
        ids.idRegex = "\\d+";
        // With idRegex set, the regex match within the value becomes the id, so "\d+" takes 140
        // out of the url.
        assertEquals("140", ContentExtractor.readPostId(post, ids));
        ids.idRegex = "x\\d";
        // A regex that matches nothing leaves the whole value as the id.
        assertEquals("/p/post-140.html", ContentExtractor.readPostId(post, ids));

        PathConfig config = new Gson().fromJson("{\"detail_image_list\":\"$.data.images\","
                + "\"detail_image\":{\"id\":\"id\",\"url\":\"url\",\"desc\":\"caption\",\"width\":\"w\",\"height\":\"h\"}}", PathConfig.class);
        ImageItem first = ContentExtractor.buildImageItem(null, root, 0, config, null);
        ImageItem second = ContentExtractor.buildImageItem(null, root, 1, config, null);
        // The protocol-relative url gains "http:" in front, so both links come out as full http
        // urls.
        assertEquals("i1 http://cdn.test/a.png A", first.getId() + " " + first.getLink() + " " + first.getDesc());
        assertEquals("i2 http://cdn.test/b.png B", second.getId() + " " + second.getLink() + " " + second.getDesc());
        // Missing w and h give 0 rather than failing the item.
        assertEquals("640x360 0x0", first.getWidth() + "x" + first.getHeight() + " " + second.getWidth() + "x" + second.getHeight());
    }

    @Test
    public void tagReplaceRuleRenamesOnlyThatTag() {
        // The rule name carries the old and new tag after jReplaceTag_; only the b tags change,
        // their attributes are kept, and the br between them is left as it was.
        assertEquals("<p>x</p><br><p class=\"a\">y</p>",
                ContentExtractor.applyCleanupRules("<b>x</b><br><b class=\"a\">y</b>", "jReplaceTag_b_p"));
    }

    @Test
    public void datesAreEpochSeconds() {
        Context c = RuntimeEnvironment.getApplication();
        // L10 and D10 read seconds, while L13 and D13 read milliseconds and divide them down, with
        // fractions dropped: 1700000000999 ms gives 1700000000 s, and 1700000000.9 gives
        // 1700000000.
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "L10", "1700000000", null, null));
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "L13", "1700000000999", null, null));
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "D10", "1700000000.9", null, null));
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "D13", "1.700000000999E12", null, null));
        assertEquals(0L, ContentExtractor.parseDate(c, "L10", "soon", null, null));
        // The regex narrows the text first; a GMT offset (whole hours) turns local stamps into UTC.
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "L10", "ts=1700000000;", "\\d{10}", null));
        // GMT+7 subtracts 7 × 3600 = 25200 seconds from the stamp.
        assertEquals(1700000000L - 7 * 3600, ContentExtractor.parseDate(c, "L10", "1700000000", null, "GMT+7"));
        // Any other format is a date pattern read in the given zone.
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "yyyy-MM-dd HH:mm:ss", "2023-11-14 22:13:20", null, "UTC"));
        // Seven hours ahead of UTC, 05:13:20 here is 22:13:20 of the previous day in UTC, the same
        // instant as the line above.
        assertEquals(1700000000L, ContentExtractor.parseDate(c, "dd/MM/yyyy HH:mm:ss", "15/11/2023 05:13:20", null, "GMT+7"));
        // A null context gives 0, as does null text on the next line.
        assertEquals(0L, ContentExtractor.parseDate(null, "L10", "1700000000", null, null));
        assertEquals(0L, ContentExtractor.parseDate(c, "L10", null, null, null));
    }
}
