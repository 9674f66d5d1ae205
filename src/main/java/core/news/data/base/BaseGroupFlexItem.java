/*
 * Plain implementation of the item contract. It stores id, title, description, three thumbnail
 * URLs, a view type and two flags. Dates are always 0, the formatted date and the source are null.
 * The object moves across Parcel through writeToParcel and the Parcel constructor, which must keep
 * one field order.
 */
package core.news.data.base;

import android.content.Context;
import android.os.Parcel;

public class BaseGroupFlexItem implements IFlexItem {

    protected String mId;
    protected String mTitle;
    protected String mDesc;
    protected String mThumbBig;
    protected String mThumbMedium;
    protected String mThumbSmall;
    protected int mViewType;
    protected boolean mUseDefaultAction;
    protected boolean mItemAnimatorEnabled;

    /**
     * No date is stored, so both date getters report 0.
     */
    @Override
    public long getCreatedDate() {
        return 0;
    }

    @Override
    public long getUpdatedDate() {
        return 0;
    }

    @Override
    public String getFormattedDate(Context context, long date) {
        return null;
    }

    @Override
    public boolean isUseDefaultAction() {
        return mUseDefaultAction;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only would shift every later value.
     */
    protected BaseGroupFlexItem(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mThumbBig = in.readString();
        mThumbMedium = in.readString();
        mThumbSmall = in.readString();
        mViewType = in.readInt();
        // Booleans travel as single bytes. Only 1 reads back as true, and writeToParcel writes 1
        // for true and 0 for false.
        mUseDefaultAction = in.readByte() == 1;
        mItemAnimatorEnabled = in.readByte() == 1;
    }

    public BaseGroupFlexItem() {
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getThumbBig() {
        return mThumbBig;
    }

    public String getThumbMedium() {
        return mThumbMedium;
    }

    public String getThumbSmall() {
        return mThumbSmall;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public String getSource() {
        return null;
    }

    public void setUseDefaultAction(boolean useDefaultAction) {
        mUseDefaultAction = useDefaultAction;
    }

    public void setItemAnimatorEnabled(boolean itemAnimatorEnabled) {
        mItemAnimatorEnabled = itemAnimatorEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumbBig(String thumbBig) {
        mThumbBig = thumbBig;
    }

    public void setThumbMedium(String thumbMedium) {
        mThumbMedium = thumbMedium;
    }

    public void setThumbSmall(String thumbSmall) {
        mThumbSmall = thumbSmall;
    }

    @Override
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    /**
     * Writes six strings, one int and two flag bytes. The Parcel constructor must read back this
     * same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mThumbBig);
        dest.writeString(mThumbMedium);
        dest.writeString(mThumbSmall);
        dest.writeInt(mViewType);
        dest.writeByte((byte) (mUseDefaultAction ? 1 : 0));
        dest.writeByte((byte) (mItemAnimatorEnabled ? 1 : 0));
    }

    /**
     * Always rebuilds a BaseGroupFlexItem through the Parcel constructor, so the result is of this
     * class whatever subclass was written.
     */
    public static final Creator<BaseGroupFlexItem> CREATOR = new Creator<BaseGroupFlexItem>() {
        @Override
        public BaseGroupFlexItem createFromParcel(Parcel in) {
            return new BaseGroupFlexItem(in);
        }

        @Override
        public BaseGroupFlexItem[] newArray(int size) {
            return new BaseGroupFlexItem[size];
        }
    };
}
