/*
 * Holds a Gson-filled list of locally configured app entries from the "local_ads" key. It turns
 * each entry into an OtherAppItem, sums the entry weights, and drops install entries whose package
 * is already on the device. resolveInvalidAd removes entries from apps in place, so calling it
 * before or after sumWeight changes the total.
 */
package core.news.data.other;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import core.news.item.OtherAppItem;
import core.news.util.CoreUtils;

import java.util.Iterator;
import java.util.List;

public class TmpOtherAppData {

    public class AppItem {
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;
        @SerializedName("icon")
        public String icon;
        @SerializedName("icon_big")
        public String icon_big;
        @SerializedName("url")
        public String url;
        @SerializedName("pkg_name")
        public String pkgName;
        @SerializedName("weight")
        public int weight;
        @SerializedName("action_name")
        public String actionName;

        /**
         * An entry counts as an install ad only when it names a package; a null or empty pkgName
         * makes it a plain link entry.
         */
        public boolean isAppInstallAd() {
            return !TextUtils.isEmpty(pkgName);
        }

        public OtherAppItem toOtherAppItem() {
            OtherAppItem item = new OtherAppItem();
            item.setTitle(title);
            item.setDesc(desc);
            item.setSource(url);
            item.setThumbSmall(icon);
            item.setThumbMedium(icon);
            item.setActionName(actionName);
            item.setPackageName(pkgName);
            // icon fills both the small and medium thumbnails, and the big thumbnail falls back to
            // icon when icon_big is null or empty.
            item.setThumbBig(TextUtils.isEmpty(icon_big) ? icon : icon_big);

            return item;
        }
    }

    @SerializedName("local_ads")
    public List<AppItem> apps;

    /**
     * A null list and null entries add nothing; for example, weights 3, null and 5 give 8.
     */
    public int sumWeight() {
        int res = 0;

        if (apps != null) {
            for (final AppItem app : apps) {
                if (app == null) continue;
                res += app.weight;
            }
        }

        return res;
    }

    public void resolveInvalidAd(Context context) {
        if (apps != null) {
            // Removal goes through the iterator, since removing from the list inside a for-each
            // loop would throw ConcurrentModificationException; null and link-only entries are
            // kept.
            for (Iterator<AppItem> it = apps.iterator(); it.hasNext();) {
                AppItem item = it.next();

                if (item == null || !item.isAppInstallAd()) continue;
                if (CoreUtils.isPackageInstalled(context, item.pkgName)) {
                    it.remove();
                }
            }
        }
    }
}
