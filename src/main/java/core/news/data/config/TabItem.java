/*
 * Describes one navigation tab parsed by Gson: its name, an integer type, the data providers it
 * loads from, icon settings, and two visibility flags. Equality and hashing use only the name and
 * the type. AppConfig relies on this to reorder and remove tabs in lists by value.
 */
package core.news.data.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabItem {
    /**
     * Type codes held in mType and compared as plain ints. The values are spread apart: 0, 1, 10,
     * 15, 50, 55, 1000 and 2000.
     */
    public static final int TYPE_NEWS = 0;
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_SIMPLE_CATEGORY = 10;
    public static final int TYPE_CATEGORY_WITH_NEWS = 15;
    public static final int TYPE_PUBLISHER = 50;
    public static final int TYPE_PUBLISHER_WITH_NEWS = 55;
    public static final int TYPE_SETTING = 1000;
    public static final int TYPE_UPDATE_APP = 2000;
    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private int mType;
    @SerializedName("provider_cf")
    private List<DataProviderConfig> mProviders;
    @SerializedName("res_icon_name")
    private String mResIconName; // icon name on resource
    @SerializedName("use_char_icon")
    private boolean mUseCharIcon;
    /**
     * Starts as true and stays true when the JSON omits "enabled", because Gson keeps field
     * initial values when the class has a no-argument constructor.
     */
    @SerializedName("enabled")
    private boolean mEnabled = true;
    private boolean mUserShow = true; // show in tab or not

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TabItem target = (TabItem) obj;

        // Throws NullPointerException when this tab's name is null. A null name on the other tab
        // just yields false.
        return (this.mType == target.mType && this.mName.equals(target.mName));
    }

    public String getName() {
        return mName;
    }

    public List<DataProviderConfig> getProviders() {
        return mProviders;
    }

    public String getResIconName() {
        return mResIconName;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same name and type always give the same hash. A null name throws
        // NullPointerException here as well.
        return 31 * mName.hashCode() + mType;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isUseCharIcon() {
        return mUseCharIcon;
    }

    public boolean isUserShow() {
        return mUserShow;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setProviders(List<DataProviderConfig> providers) {
        mProviders = providers;
    }

    public void setResIconName(String resIconName) {
        mResIconName = resIconName;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUseCharIcon(boolean useCharIcon) {
        mUseCharIcon = useCharIcon;
    }

    public void setUserShow(boolean userShow) {
        this.mUserShow = userShow;
    }

}
