/*
 * Holds one category entry on top of BaseFlexItem, adding a nesting level, a parent id, an item
 * count and a tag flag. It moves across an Android Parcel with the superclass data first, followed
 * by these four fields. The parcel constructor and writeToParcel must therefore change together
 * and keep the same order.
 */
package core.news.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import core.news.data.base.BaseFlexItem;

import java.util.ArrayList;
import java.util.List;

public class Category extends BaseFlexItem {
    
    protected int mLevel;
    protected String mParentId;
    protected int mCount;
    
    protected boolean mIsTag;

    public Category() {

    }

    /**
     * Reads the superclass part first, then the tag byte, level, parent id and count. This must
     * match the write order in writeToParcel exactly, or every later field is read from the wrong
     * bytes.
     */
    protected Category(Parcel in) {
        super(in);
        mIsTag = in.readByte() != 0;
        mLevel = in.readInt();
        mParentId = in.readString();
        mCount = in.readInt();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int getCount() {
        return mCount;
    }

    /**
     * Returns the first character of mTitle, or an empty string when hasName() is false; for
     * example, the title "Sports" gives "S". The hasName() check keeps substring from being called
     * on a null or empty title.
     */
    public String getFirstChar() {
        if (hasName()) {
            return mTitle.substring(0, 1);
        }
        return "";
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Builds a new single-element list holding only this category. The wildcard return type lets
     * an override return a list of a Category subtype.
     */
    public List<? extends Category> getNextCategories() {
        List<Category> categories = new ArrayList<>();
        categories.add(this);
        return categories;
    }

    public String getParentId() {
        return mParentId;
    }

    public boolean hasName() {
        return (mTitle != null && mTitle.length() > 0);
    }

    public boolean isTag() {
        return mIsTag;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public void setParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    public void setTag(boolean mIsTag) {
        this.mIsTag = mIsTag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the boolean as one byte, 1 for true and 0 for false, to match the != 0 test in
        // the parcel constructor.
        dest.writeByte((byte) (mIsTag ? 1 : 0));
        dest.writeInt(mLevel);
        dest.writeString(mParentId);
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
