package core.news.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The page cursor DefaultNewsApi keeps per (group, url key). */
public class CacheManagerTest {
    @Test
    public void cursorPerGroupAndUrl() {
        CacheManager cache = CacheManager.getInstance();
        cache.release();
        assertNull(cache.getPage("g_home", "u1"));
        assertNull(cache.resolvePageValue(null, null)); // the first request carries no page param

        cache.setPage("g_home", "u1", "2");
        cache.setPage("g_home", "u2", "5");
        cache.setPage("g_sport", "u1", "3");
        assertEquals("2", cache.resolvePageValue(null, cache.getPage("g_home", "u1")));
        assertEquals("3", cache.getPage("g_sport", "u1"));

        cache.resetPage("u1"); // a refresh of one url, in every group
        assertNull(cache.getPage("g_home", "u1"));
        assertNull(cache.getPage("g_sport", "u1"));
        assertEquals("5", cache.getPage("g_home", "u2"));

        cache.setPage("g_sport", "u1", "4");
        cache.clearGroup("g_home"); // a new keyword or a refresh of the group
        assertNull(cache.getPage("g_home", "u2"));
        assertEquals("4", cache.getPage("g_sport", "u1"));

        // A provider without paging: its one page is marked, and no page param follows it.
        cache.markFixedPage("g_tech", "u3");
        assertTrue(cache.isFixedPage(cache.getPage("g_tech", "u3")));
        assertFalse(cache.isFixedPage("4"));
        assertNull(cache.resolvePageValue(null, cache.getPage("g_tech", "u3")));
        assertTrue(cache.isFixedPageType("fixed"));
        assertFalse(cache.isFixedPageType(null));

        cache.setKeyword("two");
        cache.release();
        assertNull(cache.getKeyword());
        assertNull(cache.getPage("g_sport", "u1"));
    }
}
