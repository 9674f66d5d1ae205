/*
 * Holds path strings, bound by Gson, that locate list items, paging, detail content, related
 * posts, images and videos inside a response. Nested groups hold the per-post, per-image and
 * per-video field paths. The class only stores and returns these values and never interprets a
 * path itself. Several fields have getters but no setters, so after parsing they change only
 * through Gson or reflection.
 */
package core.news.data.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PathConfig {

    /**
     * Date format code strings. This class only declares them and never compares against them.
     */
    public static final String DATE_FORMAT_L10 = "L10";

    public static final String DATE_FORMAT_D10 = "D10";

    public static final String DATE_FORMAT_D13 = "D13";

    public static final String DATE_FORMAT_L13 = "L13";

    /**
     * Same text as the JSON key of mVideoObj, and VIDEO_OBJECTS below matches the key of
     * mVideoObjs.
     */
    public static final String VIDEO_OBJECT = "video_obj";

    public static final String VIDEO_OBJECTS = "video_objs";

    /**
     * This constant's text differs from the "video_str" key of mVideoStringUrl, and
     * VIDEO_STRING_URLS differs from "video_strs".
     */
    public static final String VIDEO_STRING_URL = "video_url";

    public static final String VIDEO_STRING_URLS = "video_urls";

    /**
     * Same text as the JSON key of mVideoViewType. The three one-letter constants below are named
     * as view types for it.
     */
    public static final String VIDEO_VIEW_TYPE = "video_view_type";

    public static final String VIDEO_VIEW_TYPE_AUTO = "a";

    public static final String VIDEO_VIEW_TYPE_NATIVE = "b";

    public static final String VIDEO_VIEW_TYPE_WEB = "w";

    /**
     * Neither group field has a setter, so both keep whatever Gson parsed.
     */
    @SerializedName("group_path")
    private String mGroupPath;
    @SerializedName("group_value")
    private String mGroupValue;
    @SerializedName("page")
    private String mPage;
    @SerializedName("post_list")
    private String mPostList;
    @SerializedName("next_page")
    private String mNextPage;
    @SerializedName("detail")
    private String mDetailContent;
    /**
     * A single path string, unlike mImagePathConfig under "detail_image", which holds a group of
     * per-image paths.
     */
    @SerializedName("detail_image_list")
    private String mDetailContentImages;
    @SerializedName("detail_video_list")
    private String mDetailContentVideo;
    @SerializedName("related_post_list")
    private String mRelatedPostList;
    /**
     * Three separate field-path groups: one for list posts, one for related posts and one under
     * "resolve_post". Only the first two have setters.
     */
    @SerializedName("post")
    private PostPathConfig mPost;
    @SerializedName("related_post")
    private PostPathConfig mRelatedPostConfig;
    @SerializedName("resolve_post")
    private PostPathConfig mResolvePost;
    @SerializedName("post_group_list")
    private String mPostGroupList;
    @SerializedName("resolve_detail_data")
    private String mResolveDetailData;
    @SerializedName("resolve_global_data")
    private String mResolveGlobalData;
    /**
     * Gson reads this as a string-to-string map from the "in_video_content" object, and the class
     * has no setter for it.
     */
    @SerializedName("in_video_content")
    private Map<String, String> mInVideoContent;
    /**
     * Stays false when the key is missing from the JSON.
     */
    @SerializedName("is_full_html")
    private boolean mIsFullHtmlContent;
    @SerializedName("video_obj")
    private String mVideoObj;
    @SerializedName("video_objs")
    private String mVideoObjs;
    /**
     * These two keys are "video_str" and "video_strs", not the text of the VIDEO_STRING_URL
     * constants.
     */
    @SerializedName("video_str")
    private String mVideoStringUrl;
    @SerializedName("video_strs")
    private String mVideoStringUrls;
    @SerializedName("video_view_type")
    private String mVideoViewType;

    @SerializedName("detail_image")
    private ImagePathConfig mImagePathConfig;
    @SerializedName("detail_video")
    private VideoPathConfig mVideoPathConfig;

    /**
     * Public-field holder of paths for one image's description, size, id and url. All five fields
     * are strings, including width and height.
     */
    public static class ImagePathConfig {
        public String desc;
        public String height;
        public String id;
        public String url;
        public String width;
    }

    public static class PostPathConfig {
        public String createdDate;

        public String dateFormat;

        public String dateRegex;

        public String dateTimeZone;

        public String desc;

        public String detail;

        /**
         * A video path group per post, of the same type as the top-level "detail_video" group.
         */
        public VideoPathConfig detail_video;

        public String display_date;

        public String id;

        public String idRegex;

        public String resolve_detail_data;

        public String source;

        public String thumbBig;

        public String thumbDomain;

        public String thumbMedium;

        public String thumbPath1;

        public String thumbPath2;

        public String thumbPath3;

        public String thumbResolve;

        public String thumbSmall;

        public String title;

        public String updatedDate;

        public String videoDomain;

        public String videoPath1;

        public String videoPath2;

        public String videoPath3;

        /**
         * These four keys repeat the top-level video keys, but inside a post's path group.
         */
        public String video_obj;

        public String video_objs;

        public String video_str;

        public String video_strs;

        public String video_view_type;
    }

    /**
     * Path strings for a video's description, id, thumbnail and url.
     */
    public static class VideoPathConfig {
        public String desc;
        public String id;
        public String thumb;
        public String url;
    }

    public String getDetailContent() {
        return mDetailContent;
    }

    public String getDetailContentImages() {
        return mDetailContentImages;
    }

    public String getDetailContentVideo() {
        return mDetailContentVideo;
    }

    public String getGroupPath() {
        return mGroupPath;
    }

    public String getGroupValue() {
        return mGroupValue;
    }

    public ImagePathConfig getImagePathConfig() {
        return mImagePathConfig;
    }

    public Map<String, String> getInVideoContent() {
        return mInVideoContent;
    }

    public String getNextPage() {
        return mNextPage;
    }

    public String getPage() {
        return mPage;
    }

    public PostPathConfig getPost() {
        return mPost;
    }

    public String getPostGroupList() {
        return mPostGroupList;
    }

    public String getPostList() {
        return mPostList;
    }

    public PostPathConfig getRelatedPostConfig() {
        return mRelatedPostConfig;
    }

    public String getRelatedPostList() {
        return mRelatedPostList;
    }

    public String getResolveDetailData() {
        return mResolveDetailData;
    }

    public String getResolveGlobalData() {
        return mResolveGlobalData;
    }

    public PostPathConfig getResolvePost() {
        return mResolvePost;
    }

    public String getVideoObj() {
        return mVideoObj;
    }

    public String getVideoObjs() {
        return mVideoObjs;
    }

    public VideoPathConfig getVideoPathConfig() {
        return mVideoPathConfig;
    }

    public String getVideoStringUrl() {
        return mVideoStringUrl;
    }

    public String getVideoStringUrls() {
        return mVideoStringUrls;
    }

    public String getVideoViewType() {
        return mVideoViewType;
    }

    public boolean isFullHtmlContent() {
        return mIsFullHtmlContent;
    }

    public void setDetailContent(String detailContent) {
        mDetailContent = detailContent;
    }

    public void setDetailContentImages(String detailContentImages) {
        mDetailContentImages = detailContentImages;
    }

    public void setDetailContentVideo(String detailContentVideo) {
        mDetailContentVideo = detailContentVideo;
    }

    public void setImagePathConfig(ImagePathConfig imagePathConfig) {
        mImagePathConfig = imagePathConfig;
    }

    public void setNextPage(String nextPage) {
        mNextPage = nextPage;
    }

    public void setPage(String page) {
        mPage = page;
    }

    public void setPost(PostPathConfig post) {
        mPost = post;
    }

    public void setPostList(String postList) {
        mPostList = postList;
    }

    public void setRelatedPostConfig(PostPathConfig relatedPostConfig) {
        mRelatedPostConfig = relatedPostConfig;
    }

    public void setRelatedPostList(String relatedPostList) {
        mRelatedPostList = relatedPostList;
    }

    public void setVideoPathConfig(VideoPathConfig videoPathConfig) {
        mVideoPathConfig = videoPathConfig;
    }

    public void setVideoViewType(String videoViewType) {
        mVideoViewType = videoViewType;
    }
}
