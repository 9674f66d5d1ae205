/*
 * A video entry built on MediaItem, adding an autoplay flag, the last playback position and
 * minimum and maximum height ratios. NativeVideoHolder saves the player's position here on
 * recycle, and BaseVideoHolder.setItem passes it to restorePosition. The parcel adds the position,
 * flag, minimum and maximum ratio after the image fields, and the parcel constructor reads them
 * back in that order.
 */
package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem extends MediaItem {

    /**
     * The setter accepts any int, with no check against these values.
     */
    public static final int AUTO_PLAY_NEVER = 0;
    public static final int AUTO_PLAY_IF_FIRST_ITEM = 1;
    public static final int AUTO_PLAY_ALWAYS = 5;

    private int   mAutoPlayFlag  = AUTO_PLAY_NEVER;
    /**
     * Starts at 0 and holds whatever the player reports as its current position.
     */
    private long  mLastPosition;
    /**
     * 0.5625 equals 9/16; the maximum defaults to 1.
     */
    private float mMinHeightRatio = 0.5625f;
    private float mMaxHeightRatio = 1f;

    public VideoItem() {

    }

    protected VideoItem(Parcel in) {
        super(in);
        mLastPosition = in.readLong();
        mAutoPlayFlag = in.readInt();
        mMinHeightRatio = in.readFloat();
        mMaxHeightRatio = in.readFloat();
    }

    public int getAutoPlayFlag() {
        return mAutoPlayFlag;
    }

    public long getLastPosition() {
        return mLastPosition;
    }

    public float getMaxHeightRatio() {
        return mMaxHeightRatio;
    }


    public float getMinHeightRatio() {
        return mMinHeightRatio;
    }

    @Override
    public int getViewType() {
        // A positive stored view type wins; otherwise 1035.
        return mViewType > 0 ? mViewType : 1035;
    }

    public void setAutoPlayFlag(int autoPlayFlag) {
        mAutoPlayFlag = autoPlayFlag;
    }

    public void setLastPosition(long lastPosition) {
        mLastPosition = lastPosition;
    }

    public void setMaxHeightRatio(float maxHeightRatio) {
        mMaxHeightRatio = maxHeightRatio;
    }

    public void setMinHeightRatio(float minHeightRatio) {
        mMinHeightRatio = minHeightRatio;
    }

    @Override
    public String toString() {
        return String.format("[VIDEO][%1$s]", getLink());
    }

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        public VideoItem createVideoItem(Parcel parcel) {
            return new VideoItem(parcel);
        }

        public VideoItem[] newVideoItemArray(int length) {
            return new VideoItem[length];
        }

        @Override
        public VideoItem createFromParcel(Parcel in) {
            return createVideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return newVideoItemArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Everything after the super call must stay in the order the parcel constructor reads it.
        super.writeToParcel(parcel, i);
        parcel.writeLong(mLastPosition);
        parcel.writeInt(mAutoPlayFlag);
        parcel.writeFloat(mMinHeightRatio);
        parcel.writeFloat(mMaxHeightRatio);
    }
}
