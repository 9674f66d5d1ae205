/*
 * Holds the fields every list row shares (id, four texts, three thumbnail links, two dates, a view
 * type and a flag) behind plain getters and setters, and carries them through a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. Date strings come
 * from ConvertUtils.getRelativeTime on the stored seconds. Subclasses such as DescriptionItem
 * reuse the Parcel constructor and override getViewType.
 */
package core.news.data.base;

import android.content.Context;
import android.os.Parcel;

import core.news.util.ConvertUtils;

/**
 * Base of every list item. Plain fields and a no-arg constructor keep it Gson-friendly; it is
 * also Serializable (through IFlexItem) for the offline cache. Dates are epoch seconds.
 */
public class BaseFlexItem implements IFlexItem {

    protected String mId;
    protected String mTitle;
    protected String mDesc;
    protected String mSource;
    protected String mThumbBig;
    protected String mThumbMedium;
    protected String mThumbSmall;
    protected long mCreatedDate;
    protected long mUpdatedDate;
    /**
     * Stays 0 until set. DescriptionItem uses its own fallback type while this is 0 or below.
     */
    protected int mViewType;
    protected boolean mUseDefaultAction;

    /**
     * Every field keeps its default: null strings, 0 dates, view type 0 and a false flag.
     */
    public BaseFlexItem() {
    }

    /**
     * Read order must match writeToParcel exactly: seven strings, two longs, one int, one byte.
     * Subclasses read their own fields after these.
     */
    protected BaseFlexItem(Parcel in) {
        // Any string may be null, because Parcel.readString gives back the null that writeString
        // stored.
        mId = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mSource = in.readString();
        mThumbBig = in.readString();
        mThumbMedium = in.readString();
        mThumbSmall = in.readString();
        mCreatedDate = in.readLong();
        mUpdatedDate = in.readLong();
        mViewType = in.readInt();
        // The flag is true only when the byte is 1, which matches the 1 or 0 that writeToParcel
        // writes last.
        mUseDefaultAction = in.readByte() == 1;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    @Override
    public String getThumbBig() {
        return mThumbBig;
    }

    public void setThumbBig(String thumbBig) {
        mThumbBig = thumbBig;
    }

    @Override
    public String getThumbMedium() {
        return mThumbMedium;
    }

    public void setThumbMedium(String thumbMedium) {
        mThumbMedium = thumbMedium;
    }

    @Override
    public String getThumbSmall() {
        return mThumbSmall;
    }

    public void setThumbSmall(String thumbSmall) {
        mThumbSmall = thumbSmall;
    }

    @Override
    public long getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(long createdDate) {
        mCreatedDate = createdDate;
    }

    @Override
    public long getUpdatedDate() {
        return mUpdatedDate;
    }

    public void setUpdatedDate(long updatedDate) {
        mUpdatedDate = updatedDate;
    }

    /**
     * date is in epoch seconds: "just now", "N minutes ago", "today" or dd/MM/yyyy.
     */
    @Override
    public String getFormattedDate(Context context, long date) {
        // Both formatted getters below go through this method, so a subclass that overrides it
        // changes the created and the updated date text together.
        return ConvertUtils.getRelativeTime(context, date);
    }

    public String getFormattedCreatedDate(Context context) {
        // Passes the stored epoch seconds unchanged; 0 means no date was ever set.
        return getFormattedDate(context, mCreatedDate);
    }

    public String getFormattedUpdatedDate(Context context) {
        return getFormattedDate(context, mUpdatedDate);
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    @Override
    public boolean isUseDefaultAction() {
        return mUseDefaultAction;
    }

    public void setUseDefaultAction(boolean useDefaultAction) {
        mUseDefaultAction = useDefaultAction;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same eleven fields in the same order as the Parcel constructor reads them. A
        // new field must go in at the same place in both, or every later field is read out of
        // step.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mSource);
        dest.writeString(mThumbBig);
        dest.writeString(mThumbMedium);
        dest.writeString(mThumbSmall);
        dest.writeLong(mCreatedDate);
        dest.writeLong(mUpdatedDate);
        dest.writeInt(mViewType);
        // The boolean travels as a single byte.
        dest.writeByte((byte) (mUseDefaultAction ? 1 : 0));
    }
}
