/*
 * Describes one remote data source: its id, list, detail and related URLs with their HTTP methods,
 * paging settings, and string maps of parameters and headers. Gson fills the fields from the JSON
 * keys, and the class carries itself across an Android Parcel. The twelve string fields go first
 * in a fixed order. The four maps then travel together in one Bundle as Serializable values. The
 * parcel constructor and writeToParcel must keep the same order and Bundle keys, or values land in
 * the wrong fields.
 */
package core.news.data.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class DataProviderConfig implements Parcelable {
    @SerializedName("provider_id")
    private String mProviderId;
    @SerializedName("pid")
    private String mPId;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("page_var")
    private String mPageVar;
    @SerializedName("page_type")
    private String mPageType;
    @SerializedName("cus_page_func")
    private String mCustomPageFuncs;
    @SerializedName("group_id")
    private String mGroupId;
    @SerializedName("detail_url")
    private String mDetailUrl;
    /**
     * Read by useURLPost. Any value other than "post" in any letter case, including null, means
     * the list URL is not posted.
     */
    @SerializedName("url_method")
    private String mUrlMethod;
    /**
     * Read by useDetailURLPost with the same rule: only "post", ignoring case, counts.
     */
    @SerializedName("detail_url_method")
    private String mDetailUrlMethod;
    @SerializedName("related_url")
    private String mRelatedUrl;
    @SerializedName("related_url_method")
    private String mRelatedUrlMethod;
    /**
     * Gson reads the JSON object under "param_funcs" into string keys and values. This map and the
     * three below are parcelled inside one Bundle rather than as separate strings.
     */
    @SerializedName("param_funcs")
    private Map<String, String> mParamFunctions;
    @SerializedName("detail_params")
    private Map<String, String> mDetailParams;
    @SerializedName("related_params")
    private Map<String, String> mRelatedParams;
    @SerializedName("headers")
    private Map<String, String> mHeaders;

    /**
     * Reads the strings in exactly the order writeToParcel writes them, then the Bundle, using
     * this class's class loader. A key missing from the Bundle leaves its map null, which is how
     * null maps survive the round trip.
     */
    protected DataProviderConfig(Parcel in) {
        mProviderId = in.readString();
        mPId = in.readString();
        mUrl = in.readString();
        mPageVar = in.readString();
        mPageType = in.readString();
        mCustomPageFuncs = in.readString();
        mGroupId = in.readString();
        mDetailUrl = in.readString();
        mUrlMethod = in.readString();
        mDetailUrlMethod = in.readString();
        mRelatedUrl = in.readString();
        mRelatedUrlMethod = in.readString();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            // The raw Map casts are unchecked. They rely on writeToParcel having stored each map
            // under the same key shown here.
            mParamFunctions = (Map)bundle.getSerializable("param_func");
            mDetailParams = (Map)bundle.getSerializable("detail_param");
            mRelatedParams = (Map)bundle.getSerializable("related_param");
            mHeaders = (Map)bundle.getSerializable("header_param");
        }
    }

    public static final Creator<DataProviderConfig> CREATOR = new Creator<DataProviderConfig>() {
        @Override
        public DataProviderConfig createFromParcel(Parcel in) {
            return new DataProviderConfig(in);
        }

        @Override
        public DataProviderConfig[] newArray(int size) {
            return new DataProviderConfig[size];
        }
    };

    public String getCustomPageFuncs() {
        return mCustomPageFuncs;
    }

    public Map<String, String> getDetailParams() {
        return mDetailParams;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getDetailUrlMethod() {
        return mDetailUrlMethod;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getPId() {
        return mPId;
    }

    public String getPageType() {
        return mPageType;
    }

    public String getPageVar() {
        return mPageVar;
    }

    public Map<String, String> getParamFunctions() {
        return mParamFunctions;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public Map<String, String> getRelatedParams() {
        return mRelatedParams;
    }

    public String getRelatedUrl() {
        return mRelatedUrl;
    }

    public String getRelatedUrlMethod() {
        return mRelatedUrlMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlMethod() {
        return mUrlMethod;
    }

    public void setDetailParams(Map<String, String> detailParams) {
        mDetailParams = detailParams;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setPId(String pId) {
        mPId = pId;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public void setPageVar(String pageVar) {
        mPageVar = pageVar;
    }

    public void setParamFunctions(Map<String, String> paramFunctions) {
        mParamFunctions = paramFunctions;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The match ignores case, so "POST" and "Post" also return true. A null method returns false.
     */
    public boolean useDetailURLPost() {
        return "post".equalsIgnoreCase(mDetailUrlMethod);
    }

    public boolean useURLPost() {
        return "post".equalsIgnoreCase(mUrlMethod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProviderId);
        dest.writeString(mPId);
        dest.writeString(mUrl);
        dest.writeString(mPageVar);
        dest.writeString(mPageType);
        dest.writeString(mCustomPageFuncs);
        dest.writeString(mGroupId);
        dest.writeString(mDetailUrl);
        dest.writeString(mUrlMethod);
        dest.writeString(mDetailUrlMethod);
        dest.writeString(mRelatedUrl);
        dest.writeString(mRelatedUrlMethod);

        // A Bundle is always written, even when all four maps are null, so the reading side can
        // always call readBundle. Any map stored in these fields must also implement Serializable,
        // or the cast below throws ClassCastException.
        Bundle bundle = new Bundle();

        // Null maps are left out of the Bundle, so they read back as null.
        if (mParamFunctions != null) {
            bundle.putSerializable("param_func", (Serializable)mParamFunctions);
        }
        if (mDetailParams != null) {
            bundle.putSerializable("detail_param", (Serializable)mDetailParams);
        }
        if (mRelatedParams != null) {
            bundle.putSerializable("related_param", (Serializable)mRelatedParams);
        }
        if (mHeaders != null) {
            bundle.putSerializable("header_param", (Serializable)mHeaders);
        }

        dest.writeBundle(bundle);
    }
}
