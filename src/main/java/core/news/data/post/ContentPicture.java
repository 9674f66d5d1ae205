/*
 * Holds one picture entry of post content, filled by Gson from the keys shown and passed between
 * Android components as a Parcelable. The Parcel constructor reads the fields in the order
 * writeToParcel writes them: id, description, mpath, mname, mtype, pmid, position, size. That
 * order differs from the declaration order, and both sides must change together, or every later
 * field reads into the wrong slot.
 */
package core.news.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContentPicture implements Parcelable  {


    @SerializedName("description")
    private String mDescription;
    @SerializedName("id")
    private String mId;
    @SerializedName("mname")
    private String mMName;
    @SerializedName("mpath")
    private String mMPath;
    @SerializedName("mtype")
    private String mMType;
    @SerializedName("pmid")
    private String mPMid;
    @SerializedName("position")
    private int mPosition;
    @SerializedName("size")
    private String mSize;


    /**
     * Reading must follow writeToParcel field by field, so a new field goes at the same position
     * in both methods.
     */
    protected ContentPicture(Parcel in) {
        mId = in.readString();
        mDescription = in.readString();
        mMPath = in.readString();
        mMName = in.readString();
        mMType = in.readString();
        mPMid = in.readString();
        // position is the only int in the stream, so reading it one step early or late misaligns
        // every string after it.
        mPosition = in.readInt();
        mSize = in.readString();
    }


    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public String getMName() {
        return mMName;
    }

    public String getMPath() {
        return mMPath;
    }

    public String getMType() {
        return mMType;
    }

    public String getPMid() {
        return mPMid;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getSize() {
        return mSize;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setMName(String MName) {
        mMName = MName;
    }

    public void setMPath(String MPath) {
        mMPath = MPath;
    }

    public void setMType(String MType) {
        mMType = MType;
    }

    public void setPMid(String PMid) {
        mPMid = PMid;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setSize(String size) {
        mSize = size;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDescription);
        dest.writeString(mMPath);
        dest.writeString(mMName);
        dest.writeString(mMType);
        dest.writeString(mPMid);
        dest.writeInt(mPosition);
        dest.writeString(mSize);
    }

    /**
     * The Parcelable framework finds this static CREATOR field by name to rebuild instances, and
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<ContentPicture> CREATOR = new Creator<ContentPicture>() {
        @Override
        public ContentPicture createFromParcel(Parcel in) {
            return new ContentPicture(in);
        }

        @Override
        public ContentPicture[] newArray(int size) {
            return new ContentPicture[size];
        }
    };
}
