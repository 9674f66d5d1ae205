package core.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;

import core.news.data.base.BaseFlexItem;

/**
 * The "no data" row of a list: shows only its description (setDesc). A positive mViewType
 * replaces the fallback type.
 */
public class DescriptionItem extends BaseFlexItem {

    public DescriptionItem() {

    }

    protected DescriptionItem(Parcel in) {
        super(in);
    }

    @Override
    public int getViewType() {
        return mViewType > 0 ? mViewType : 1201;
    }

    public static final Parcelable.Creator<DescriptionItem> CREATOR = new Parcelable.Creator<DescriptionItem>() {
        @Override
        public DescriptionItem createFromParcel(Parcel in) {
            return new DescriptionItem(in);
        }

        @Override
        public DescriptionItem[] newArray(int size) {
            return new DescriptionItem[size];
        }
    };
}
