/*
 * Extends Post with the full body text plus image and video item lists, and carries them through a
 * Parcel after Post's own fields. The stream holds the superclass fields first, then content, the
 * image list and the video list, and the Parcel constructor reads them back in that same sequence.
 */
package core.news.data.post;

import android.os.Parcel;

import core.news.adapter.item.ImageItem;
import core.news.adapter.item.VideoItem;

import java.util.List;

public class DetailPost extends Post {

    private String mContent;

    private List<ImageItem> mImageItems;
    private List<VideoItem> mVideoItems;

    public DetailPost() {
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public List<ImageItem> getImageItems() {
        return mImageItems;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        mImageItems = imageItems;
    }

    public List<VideoItem> getVideoItems() {
        return mVideoItems;
    }

    public void setVideoItems(List<VideoItem> videoItems) {
        mVideoItems = videoItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is declared again here so that unparcelling returns a DetailPost rather than a plain
     * Post.
     */
    public static final Creator<DetailPost> CREATOR = new Creator<DetailPost>() {
        @Override
        public DetailPost createFromParcel(Parcel source) {
            return new DetailPost(source);
        }

        @Override
        public DetailPost[] newArray(int size) {
            return new DetailPost[size];
        }
    };

    protected DetailPost(Parcel in) {
        super(in);

        mContent = in.readString();

        // writeTypedList marks a null list, and createTypedArrayList returns null for it, so null
        // lists come back as null.
        mImageItems = in.createTypedArrayList(ImageItem.CREATOR);
        mVideoItems = in.createTypedArrayList(VideoItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first because the Parcel constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);

        dest.writeString(mContent);

        dest.writeTypedList(mImageItems);
        dest.writeTypedList(mVideoItems);
    }
}
