/*
 * Runs HtmlTagExtractor over a fixed HTML body, with a custom TagHandler for embeds, and checks
 * the rows it returns in order. Inline markup inside text rows is flattened, but links stay as
 * URLSpans. Images are split out of their paragraph with their sizes, and iframes become rows only
 * when the handler accepts them.
 */
package core.news.text;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import core.news.adapter.item.ImageItem;
import core.news.adapter.item.TextItem;
import core.news.adapter.item.VideoItem;
import core.news.data.base.IFlexItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post body's HTML becomes the detail rows: text blocks with their links, images and iframe videos, in order. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTagExtractorTest {
    @Test
    public void paragraphsImagesIframesAndLinks() {
        HtmlTagExtractor.TagHandler embeds = new HtmlTagExtractor.TagHandler() {
            @Override
            public boolean accepts(String tag, String src) {
                return "iframe".equals(tag) && src.contains("/embed/");
            }

            @Override
            public IFlexItem createItem(String tag, String src) {
                VideoItem video = new VideoItem();
                video.setLink(src);
                return video;
            }
        };
        List<IFlexItem> rows = new HtmlTagExtractor().extract("<p>First <b>bold</b> words.</p>"
                + "<p>Read the <a href=\"https://example.com/t\">timetable</a> now.</p>"
                + "<p>Before<img src=\"http://h/a.png\" width=\"40\" height=\"30\">after</p>"
                + "<iframe src=\"http://h/embed/1\"></iframe><iframe src=\"http://ads/x\"></iframe>"
                + "<p> </p><div><p>Nested one</p><p>Nested two</p></div>",
                embeds, new HtmlTagExtractor.ParseOptions(), null);

        List<String> shown = new ArrayList<>();
        for (IFlexItem row : rows) {
            // Rows that are neither text nor video are cast to ImageItem, so any other row type
            // would make this test fail with a ClassCastException.
            if (row instanceof TextItem) {
                shown.add("text " + ((TextItem) row).getText());
            } else if (row instanceof VideoItem) {
                shown.add("video " + ((VideoItem) row).getLink());
            } else {
                ImageItem image = (ImageItem) row;
                shown.add("image " + image.getLink() + " " + image.getWidth() + "x" + image.getHeight());
            }
        }
        // The image splits its paragraph into "Before" and "after", the blank paragraph gives no
        // row, and the div's two paragraphs come out as two separate rows.
        assertEquals(Arrays.asList("text First bold words.", "text Read the timetable now.", "text Before",
                "image http://h/a.png 40x30", "text after", "video http://h/embed/1", "text Nested one",
                "text Nested two"), shown);

        Spanned link = (Spanned) ((TextItem) rows.get(1)).getText();
        URLSpan[] spans = link.getSpans(0, link.length(), URLSpan.class);
        // The anchor survives as a URLSpan that covers exactly the link text.
        assertEquals("https://example.com/t", spans[0].getURL());
        assertEquals("timetable", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
        rows.remove(0); // the detail builder drops blank rows from this list
    }
}
