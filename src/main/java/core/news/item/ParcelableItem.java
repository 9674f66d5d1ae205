/*
 * A flex item that can be written to an Android Parcel, with an enabled flag that defaults to
 * true. The flag is written as one byte after the base fields. The Parcel constructor reads the
 * same fields in the same order, base fields first and then the byte.
 */
package core.news.item;

import android.os.Parcel;
import android.os.Parcelable;

import core.news.data.base.BaseFlexItem;

public class ParcelableItem extends BaseFlexItem {
    private boolean enabled = true;

    public ParcelableItem() {

    }

    public ParcelableItem(int viewType) {
        setViewType(viewType);
    }

    protected ParcelableItem(Parcel in) {
        super(in);
        // Any byte other than 1 reads back as false.
        enabled = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds items through the Parcel constructor, and newArray only
     * allocates an empty array.
     */
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {

        @Override
        public ParcelableItem createFromParcel(Parcel source) {
            return new ParcelableItem(source);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
}
