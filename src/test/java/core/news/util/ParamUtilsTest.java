package core.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

/** The list URLs DefaultNewsApi builds: static and search params, then the page param. */
public class ParamUtilsTest {
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void pageParamsJoinTheUrl() {
        String url = "http://h/api/posts?cat=home&";
        assertSame(url, ParamUtils.appendParams(url, null));
        assertSame(url, ParamUtils.appendParams(url, Collections.emptyMap()));
        assertEquals("http://h/api/posts?cat=home&page=2", ParamUtils.appendParams(url, map("page", "2")));
        assertEquals("http://h/s?v=1&q=a&page=3", ParamUtils.appendParams("http://h/s?v=1&q=a", map("page", "3")));
        assertEquals("http://h/s?v=1&a=1&b=2", ParamUtils.appendParams("http://h/s?v=1&", map("a", "1", "b", "2")));
        // A {pg…} placeholder takes the value in place; one the map lacks stays.
        assertEquals("http://h/p/2?x=1", ParamUtils.appendParams("http://h/p/{pgpage}?x=1", map("page", "2")));
        assertEquals("http://h/p/{pgsize}", ParamUtils.appendParams("http://h/p/{pgsize}", map("page", "2")));
        assertEquals("http://h/p/2/10", ParamUtils.appendParams("http://h/p/{pgpage}/{pgsize}", map("page", "2", "size", "10")));
        // A url with no query takes "?", one with a single param "&", as does a bare query (a POST body).
        assertEquals("http://h/p?page=2", ParamUtils.appendParams("http://h/p", map("page", "2")));
        assertEquals("http://h/s?v=1&page=2", ParamUtils.appendParams("http://h/s?v=1", map("page", "2")));
        assertEquals("v=1&page=2", ParamUtils.appendParams("v=1", map("page", "2")));
    }

    @Test
    public void mappedParamsResolveNamesToValues() {
        String url = "http://h/api/search?v=1&";
        // pb_keyword comes from the search params; unknown names go in as written.
        assertEquals("http://h/api/search?v=1&q=two words&src=app",
                ParamUtils.appendMappedParams(url, map("q", "pb_keyword", "src", "app"), map("pb_keyword", "two words")));
        assertEquals("http://h/api/search?v=1&q=pb_keyword", ParamUtils.appendMappedParams(url, map("q", "pb_keyword"), null));
        assertSame(url, ParamUtils.appendMappedParams(url, null, map("pb_keyword", "x")));
        // A {nm…} placeholder is filled by the named native method (an unknown name stays as the name).
        assertEquals("http://h/u/zz", ParamUtils.appendMappedParams("http://h/u/{nmzz}", map("k", "v"), null));
        assertEquals("http://h/u/zz/yy", ParamUtils.appendMappedParams("http://h/u/{nmzz}/{nmyy}", map("k", "v"), null));
        assertEquals("http://h/s?q=a", ParamUtils.appendMappedParams("http://h/s", map("q", "pb_keyword"), map("pb_keyword", "a")));
        assertEquals("http://h/s?v=1&q=a", ParamUtils.appendMappedParams("http://h/s?v=1", map("q", "pb_keyword"), map("pb_keyword", "a")));

        // Per-call random values leave the static params (the page cursor key must not change between pages).
        assertEquals(map("q", "pb_keyword"), ParamUtils.filterStaticParams(map("q", "pb_keyword", "r", "randUUID", "c", "randUUIDClean")));
        assertEquals(null, ParamUtils.filterStaticParams(null));

        assertEquals("id=7&lang=vi", ParamUtils.buildQuery(map("id", "post.id", "lang", "vi"), map("post.id", "7")));
        assertEquals("", ParamUtils.buildQuery(null, null));
    }
}
