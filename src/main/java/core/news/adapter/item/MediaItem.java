/*
 * An ImageItem for playable media. It adds a default view type of 1030 and a YouTube link check,
 * and no parcel fields, so its parcel layout is ImageItem's.
 */
package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem extends ImageItem {

    protected MediaItem(Parcel in) {
        super(in);
    }

    public MediaItem() {

    }

    @Override
    public int getViewType() {
        // A positive stored view type wins; otherwise 1030, so the GIF check from ImageItem does
        // not apply here.
        return mViewType > 0 ? mViewType : 1030;
    }

    public boolean isYoutubeVideo() {
        return mLink != null && mLink.contains("youtube.com/");
    }

    @Override
    public String toString() {
        return String.format("[MEDIA][%1$s]", getLink());
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createMediaItem(Parcel parcel) {
            return new MediaItem(parcel);
        }

        public MediaItem[] newMediaItemArray(int length) {
            return new MediaItem[length];
        }

        @Override
        public MediaItem createFromParcel(Parcel in) {
            return createMediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return newMediaItemArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes nothing beyond ImageItem's fields.
        super.writeToParcel(parcel, i);
    }
}
