/*
 * Wraps a DetailPost with its related posts and category for a detail screen, filling
 * BaseDetailPostData's hooks. getPostId and hasContent both depend on whether a DetailPost has
 * been set. extractImageLinks pulls img tags out of the detail's HTML content and returns their
 * links.
 */
package core.news.data.post;

import core.news.adapter.item.ImageItem;
import core.news.data.BaseDetailPostData;
import core.news.data.base.IFlexItem;
import core.news.data.category.Category;
import core.news.text.HtmlTagExtractor;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailPostData extends BaseDetailPostData {

    private DetailPost mDetailPost;
    private List<Post> mRelatedPosts;
    private Category mCategory;

    @Override
    public String getPostId() {
        return mDetailPost != null ? mDetailPost.getId() : null;
    }

    @Override
    public boolean hasContent() {
        return mDetailPost != null;
    }

    @Override
    public Class toClass() {
        return DetailPostData.class;
    }

    @Override
    public void setRelatedPosts(List<? extends Post> posts) {
        // Always builds a fresh list that copies the given posts, so a null argument gives an
        // empty list, and later changes to the caller's list do not show here.
        mRelatedPosts = new ArrayList<Post>();
        if (posts != null) {
            mRelatedPosts.addAll(posts);
        }
    }

    @Override
    public List<Post> getRelatedPosts() {
        return mRelatedPosts;
    }

    @Override
    public List<String> extractImageLinks() {
        // Returns null when no detail post is set but an empty list when the content has no
        // images, so callers can tell the two cases apart.
        if (mDetailPost != null) {
            List<String> links = new ArrayList<String>();

            HtmlTagExtractor extractor = new HtmlTagExtractor("img");
            List<IFlexItem> items = extractor.extract("", mDetailPost.getContent());

            if (CoreUtils.isNotEmpty(items)) {
                // Only ImageItem results add a link; any other item type the extractor returns is
                // skipped.
                for (IFlexItem item : items) {
                    if (item instanceof ImageItem) {
                        links.add(((ImageItem) item).getLink());
                    }
                }
            }

            return links;
        }

        return null;
    }

    public DetailPost getDetailPost() {
        return mDetailPost;
    }

    public void setDetailPost(DetailPost detailPost) {
        mDetailPost = detailPost;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public List<? extends IFlexItem> toDetailItems() {
        return super.toDetailItems();
    }
}
