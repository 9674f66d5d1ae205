/*
 * Wraps any data object as a list item, with a view type and a highlight flag. After the base
 * fields, the parcel holds the highlight byte and the data's class name. The data itself follows
 * only when it is Parcelable. The parcel constructor reads these back in the same order and uses
 * the class name to decide whether a parcelable follows and which class loader to use.
 */
package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;

import core.news.data.base.BaseFlexItem;

public class DataItem extends BaseFlexItem {

    private boolean highlighted;
    private String dataClassName;
    private Object data;

    protected DataItem(Parcel in) {
        super(in);
        // The flag is one byte, and only 1 reads as true.
        highlighted = in.readByte() == 1;
        dataClassName = in.readString();
        // A null name means nothing more was written for the data.
        if (dataClassName != null) {
            try {
                // the data is only written when its class is Parcelable
                Class<?> dataClass = Class.forName(dataClassName);
                if (Parcelable.class.isAssignableFrom(dataClass)) {
                    data = in.readParcelable(dataClass.getClassLoader());
                }
            } catch (ClassNotFoundException ex) {

            }
        }
    }

    /**
     * Data must be non-null: setData calls getClass on it, so null throws a NullPointerException.
     */
    public DataItem(Object data, int viewType) {
        setData(data);
        mViewType = viewType;
    }

    /**
     * The cast is unchecked; a wrong target type fails with a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
        // Records the runtime class name, which the parcel constructor uses to rebuild the data.
        dataClassName = this.data.getClass().getName();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Android's Parcelable creator; both methods delegate to the helpers above.
     */
    public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
        public DataItem createDataItem(Parcel parcel) {return new DataItem(parcel);}

        public DataItem[] newDataItemArray(int length) {return new DataItem[length];}

        @Override
        public DataItem createFromParcel(Parcel in) {return createDataItem(in);}

        @Override
        public DataItem[] newArray(int size) {return newDataItemArray(size);}
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (highlighted ? 1 : 0));
        parcel.writeString(dataClassName);
        // Data that is not Parcelable is written as its class name only and comes back as null.
        if (data instanceof Parcelable) {
            parcel.writeParcelable((Parcelable) data, i);
        }
    }
}
