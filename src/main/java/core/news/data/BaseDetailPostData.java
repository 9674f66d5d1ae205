/*
 * Abstract base for a post's detail payload. Gson fills the images list from the JSON "images"
 * key. Every other hook returns null or false, or does nothing, until a subclass overrides it.
 * toClass is the one method a subclass must implement.
 */
package core.news.data;

import com.google.gson.annotations.SerializedName;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;

import java.util.List;

public abstract class BaseDetailPostData {

    @SerializedName(value = "images")
    private List<ImageContentInfo> mImages;

    public abstract Class toClass();

    public String getPostId() {
        return null;
    }

    public boolean hasContent() {
        return false;
    }

    public List<? extends IFlexItem> toDetailItems() {
        return null;
    }

    public void setRelatedPosts(List<? extends Post> items) {
    }

    public List<? extends Post> getRelatedPosts() {
        return null;
    }

    public List<String> extractImageLinks() {
        return null;
    }

    public List<ImageContentInfo> getImages() {
        return mImages;
    }

    public void setImages(List<ImageContentInfo> value) {
        this.mImages = value;
    }

    /**
     * One image entry with its source and pixel size. The no-argument constructor leaves src null
     * and both sizes at zero.
     */
    public static class ImageContentInfo {
        public String src;
        public int width;
        public int height;

        ImageContentInfo() {
        }

        ImageContentInfo(String src, int width, int height) {
            this.src = src;
            this.width = width;
            this.height = height;
        }
    }
}
