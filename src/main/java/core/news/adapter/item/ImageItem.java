/*
 * An image list entry with a link and a pixel width and height. The view type is 1025 when the
 * link ends in ".gif" and 1020 otherwise. Two items are equal when their links match, ignoring
 * case. writeToParcel writes the link, width and height after the base fields, and the parcel
 * constructor reads them back in that order; MediaItem and VideoItem build on this layout.
 */
package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import core.news.data.base.BaseFlexItem;

public class ImageItem extends BaseFlexItem {

    protected String mLink;

    private int mWidth;
    private int mHeight;

    public ImageItem() {

    }

    protected ImageItem(Parcel in) {
        super(in);
        mLink = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public ImageItem(String mLink) {
        // Stores the link as given, without the normalising that setLink does.
        this.mLink = mLink;
    }

    @Override
    public boolean equals(Object ob) {
        if (ob instanceof ImageItem) {
            ImageItem itm = (ImageItem) ob;
            // "A.JPG" equals "a.jpg", but an item whose link is null is never equal to anything.
            return (itm.mLink != null && itm.mLink.equalsIgnoreCase(mLink));
        }
        return false;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public int getViewType() {
        // The suffix check is case-sensitive, so a link ending in ".GIF" gets 1020.
        if (isGifImage()) return 1025;
        return 1020;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isGifImage() {
        return !TextUtils.isEmpty(mLink) && mLink.endsWith(".gif");
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            //Massage URL
            if (link.startsWith("//")) {
                link = link.substring(2, link.length());
            }
            if (!link.startsWith("http")) {
                link = "http://" + link;
            }
        }
        mLink = link;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public String toString() {
        return String.format("[IMG][%1$s][w/h: %2$s/%3$s]", mLink, mWidth, mHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the parcel constructor's read order.
        super.writeToParcel(parcel, i);
        parcel.writeString(mLink);
        parcel.writeInt(mWidth);
        parcel.writeInt(mHeight);
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        public ImageItem createImageItem(Parcel parcel) {
            return new ImageItem(parcel);
        }

        public ImageItem[] newImageItemArray(int length) {
            return new ImageItem[length];
        }

        @Override
        public ImageItem createFromParcel(Parcel in) {
            return createImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return newImageItemArray(size);
        }
    };
}
