/*
 * Keeps one in-memory list of posts, shared through a single instance, that is filled by savePosts
 * and emptied by takePosts.
 */
package core.news.helper;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class PostCache {

    private static final PostCache instance = new PostCache();

    private List<IFlexItem> posts;

    public static PostCache getInstance() {
        return instance;
    }

    /**
     * Replace the cached posts with the given ones
     */
    public void savePosts(List<? extends IFlexItem> posts) {
        // The list is created on first save and reused afterwards; each save discards what was
        // held before, even when the new list is empty.
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        } else {
            this.posts.clear();
        }
        if (CoreUtils.isNotEmpty(posts)) {
            // keep at most 100 posts
            List<? extends IFlexItem> limitedPosts = posts.size() > 100 ? posts.subList(0, 100) : posts;
            this.posts.addAll(limitedPosts);
        }
    }

    /**
     * Take cached post list
     */
    public List<? extends IFlexItem> takePosts() {
        // A take hands over a copy and empties the cache, so a second take without a new save
        // returns null.
        if (CoreUtils.isNotEmpty(posts)) {
            List<IFlexItem> copy = new ArrayList<>();
            copy.addAll(posts);
            this.posts.clear();
            return copy;
        }
        return null;
    }

    public void clear() {
        if (CoreUtils.isNotEmpty(posts)) {
            this.posts.clear();
        }
    }
}
