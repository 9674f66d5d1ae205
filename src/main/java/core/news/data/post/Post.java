/*
 * Base model for a feed post, adding author, avatar, category name, tags, display time and
 * counting and cache flags on top of BaseFlexItem. When the numeric created or updated date is 0,
 * date formatting falls back to a preformatted display time string. Two posts are equal when they
 * share a non-null id, with no other field compared. The Parcel stream holds the superclass fields
 * first, then this class's fields, and DetailPost appends its own after them. mTags is not written
 * to the Parcel, so it is null after unparcelling.
 */
package core.news.data.post;

import android.content.Context;
import android.os.Parcel;

import core.news.data.base.BaseFlexItem;
import core.news.data.category.Category;

import java.util.List;

public class Post extends BaseFlexItem {

    protected String mAuthorName;
    protected String mAvatar;
    protected String mCategoryName;
    protected List<? extends Category> mTags;
    private String mDisplayTime;

    /**
     * Defaults to true, so a post counts unless it is marked otherwise; PostGroup.getCountableItem
     * reads this flag for each member.
     */
    private boolean mCanCount = true;
    private boolean mHasCacheDetail;
    private String mPathConfigId;
    private String mDataProviderId;

    public Post() {
    }

    public boolean canCount() {
        return mCanCount;
    }

    public void setCanCount(boolean canCount) {
        mCanCount = canCount;
    }

    public void setPathConfigId(String pathConfigId) {
        mPathConfigId = pathConfigId;
    }

    public String getPathConfigId() {
        return mPathConfigId;
    }

    /**
     * These base hooks return 0 or null, or do nothing.
     */
    public int getItemTypeDrawableId() {
        return 0;
    }

    public void stripDetailContent() {
    }

    public List<? extends Category> extractCategories() {
        return null;
    }

    public Category extractCategory() {
        return null;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public List<? extends Category> getTags() {
        return mTags;
    }

    public void setTags(List<? extends Category> tags) {
        mTags = tags;
    }

    public String getDisplayTime() {
        return mDisplayTime;
    }

    public void setDisplayTime(String displayTime) {
        mDisplayTime = displayTime;
    }

    @Override
    public String getFormattedCreatedDate(Context context) {
        // A created date of 0 is treated as unset: the display time string is returned as it is,
        // or "" when that is also null; a non-zero date uses the base formatting.
        if (mCreatedDate == 0) {
            if (mDisplayTime == null) {
                return "";
            }
            return mDisplayTime;
        } else {
            return super.getFormattedCreatedDate(context);
        }
    }

    @Override
    public String getFormattedUpdatedDate(Context context) {
        // Same fallback as the created date, applied to the updated date.
        if (mUpdatedDate == 0) {
            if (mDisplayTime == null) {
                return "";
            }
            return mDisplayTime;
        } else {
            return super.getFormattedUpdatedDate(context);
        }
    }

    public boolean isHasCacheDetail() {
        return mHasCacheDetail;
    }

    public void setHasCacheDetail(boolean hasCacheDetail) {
        mHasCacheDetail = hasCacheDetail;
    }

    public void setDataProviderId(String id) {
        mDataProviderId = id;
    }

    public String getDataProviderId() {
        return mDataProviderId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Post) {
            // Compares only against Post instances, subclasses included; a post whose id is null
            // equals nothing, not even itself, so PostGroup.contains cannot find it.
            return ((Post) o).getId() != null && ((Post) o).getId().equals(getId());
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a plain Post; subclasses supply their own CREATOR to get their own type back.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Must read in writeToParcel's order: base fields, author, avatar, category name, the two flag
     * bytes, path config id, data provider id, display time.
     */
    protected Post(Parcel in) {
        super(in);

        mAuthorName = in.readString();
        mAvatar = in.readString();
        mCategoryName = in.readString();
        // Booleans are written as bytes, 1 for true and 0 for false, so only a byte of 1 reads
        // back as true.
        mCanCount = in.readByte() == 1;
        mHasCacheDetail = in.readByte() == 1;
        mPathConfigId = in.readString();
        mDataProviderId = in.readString();
        mDisplayTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAuthorName);
        dest.writeString(mAvatar);
        dest.writeString(mCategoryName);
        dest.writeByte(mCanCount ? (byte) 1 : (byte) 0);
        dest.writeByte(mHasCacheDetail ? (byte) 1 : (byte) 0);
        dest.writeString(mPathConfigId);
        dest.writeString(mDataProviderId);
        dest.writeString(mDisplayTime);
    }
}
