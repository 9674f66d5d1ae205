/*
 * Runs PostStore against an in-memory SQLite database whose tables come from
 * NewsDbHelper.onCreate. It checks how saved reads, bookmarks, the recent list and per-category
 * downloads interact. Rows enter only through saveDetail or upsertDetail, and setBookmark then
 * flags a row that already exists. The list queries take KEY and a class and return Post objects
 * that carry the saved titles.
 */
package core.news.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import core.news.data.post.DetailPost;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queries behind the bookmarked and recent lists (post table, source 10). */
@RunWith(RobolectricTestRunner.class)
public class PostStoreTest {
    private static final String KEY = "mDetailPost";

    private static DetailPostData detail(String id) {
        DetailPost post = new DetailPost();
        post.setId(id);
        post.setTitle("title " + id);
        DetailPostData data = new DetailPostData();
        data.setDetailPost(post);
        return data;
    }

    /** Saves a read post; the pause keeps the save times apart. */
    private static void read(PostStore store, String id) throws InterruptedException {
        assertTrue(store.saveDetail(detail(id)));
        // The lists are ordered by save time, so without the pause two saves in the same
        // millisecond could tie and break the newest-first order asserted below.
        Thread.sleep(5);
    }

    private static Post post(String id) {
        Post post = new Post();
        post.setId(id);
        return post;
    }

    private static List<String> ids(List<Post> posts) {
        List<String> out = new ArrayList<>();
        for (Post p : posts) {
            out.add(p.getId());
        }
        return out;
    }

    @Test
    public void bookmarksAndRecentPostsAreListedNewestFirst() throws Exception {
        // A null path gives an in-memory database, so each test starts with empty tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new NewsDbHelper(RuntimeEnvironment.getApplication()).onCreate(db);
        PostStore store = new PostStore(db);

        // Returns false when no row exists yet for the id.
        assertFalse(store.setBookmark(post("a"), true)); // never read: nothing to bookmark
        read(store, "a");
        read(store, "b");
        read(store, "c");
        assertTrue(store.setBookmark(post("a"), true));
        assertTrue(store.setBookmark(post("c"), true));
        assertTrue(store.isBookmarked("a"));
        assertFalse(store.isBookmarked("b"));
        assertEquals(Arrays.asList("c", "a"), ids(store.listBookmarks(KEY, Post.class)));
        assertEquals("title c", store.listBookmarks(KEY, Post.class).get(0).getTitle());

        read(store, "a"); // read again: first in recent, still bookmarked
        // Reading a again moves it ahead of c and b with no duplicate entry, so the save updates
        // the existing row's time.
        assertEquals(Arrays.asList("a", "c", "b"), ids(store.listPosts(KEY, "0", Post.class, 10)));
        assertTrue(store.isBookmarked("a"));

        // Only b is unbookmarked, so exactly one row is deleted; a and c survive and stay in the
        // recent list.
        assertEquals(1, store.deleteByType(true, "0", 10)); // clear recent, keep bookmarked
        assertEquals(Arrays.asList("a", "c"), ids(store.listPosts(KEY, "0", Post.class, 10)));
        assertTrue(store.setBookmark(post("c"), false));
        assertEquals(Arrays.asList("a"), ids(store.listBookmarks(KEY, Post.class)));
        // Deletes only a, the one bookmarked row; c, unbookmarked just before, stays in the recent
        // list.
        assertEquals(1, store.deleteBookmarked());
        assertTrue(store.listBookmarks(KEY, Post.class).isEmpty());
        assertEquals(Arrays.asList("c"), ids(store.listPosts(KEY, "0", Post.class, 10)));
    }

    @Test
    public void downloadedPostIsKeptOncePerCategory() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new NewsDbHelper(RuntimeEnvironment.getApplication()).onCreate(db);
        PostStore store = new PostStore(db);
        assertTrue(store.upsertDetail(detail("a"), "home", 1));
        assertTrue(store.upsertDetail(detail("a"), "sport", 1));
        DetailPostData again = detail("a");
        again.getDetailPost().setTitle("new a");
        // The sport copy is replaced while the home copy keeps its old title, so rows are told
        // apart by id and category together.
        assertTrue(store.upsertDetail(again, "sport", 1)); // saved again for one category only
        assertEquals("new a", store.listPosts(KEY, "sport", Post.class, 1).get(0).getTitle());
        assertEquals("title a", store.listPosts(KEY, "home", Post.class, 1).get(0).getTitle());
    }
}
