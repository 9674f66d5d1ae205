/*
 * A list item with no content of its own, only a view type, and nothing to parcel beyond the base
 * item's fields.
 */
package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;

import core.news.data.base.BaseFlexItem;

public class EmptyItem extends BaseFlexItem {

    protected EmptyItem(Parcel in) {
        super(in);
    }

    public EmptyItem() {

    }

    public EmptyItem(int viewType) {
        mViewType = viewType;
    }

    @Override
    public int getViewType() {
        // A view type that is not positive, as from EmptyItem(0), falls back to 1700.
        return mViewType > 0 ? mViewType : 1700;
    }

    /**
     * Android's Parcelable creator, which rebuilds the item through the parcel constructor.
     */
    public static final Parcelable.Creator<EmptyItem> CREATOR = new Parcelable.Creator<EmptyItem>() {
        public EmptyItem createEmptyItem(Parcel parcel) {
            return new EmptyItem(parcel);
        }

        public EmptyItem[] newEmptyItemArray(int length) {
            return new EmptyItem[length];
        }

        @Override
        public EmptyItem createFromParcel(Parcel in) {
            return createEmptyItem(in);
        }

        @Override
        public EmptyItem[] newArray(int size) {
            return newEmptyItemArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Adds no fields, so the parcel layout is the base item's.
        super.writeToParcel(parcel, i);
    }
}
