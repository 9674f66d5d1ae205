/*
 * Builds the list of share choices from the apps installed on the device. Each recognised package
 * name adds a ShareTarget with a type code, label and icon, and two fixed entries, open in browser
 * and share via other apps, close the list. The type codes, not the labels, are what a caller can
 * switch on; the fixed entries carry no package name.
 */
package core.news.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTargets {

    public static List<ShareTarget> listShareTargets(Context context) {
        List<ShareTarget> shareTargets = new ArrayList<>();
        // check installed app with share features
        List<ApplicationInfo> applicationInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // If no list comes back, the result is empty, without even the two fixed entries.
        if (applicationInfoList == null) {
            return shareTargets;
        }

        for (ApplicationInfo info : applicationInfoList) {
            // This one package yields two targets, types 1 and 5, with the same package and icon
            // but different labels.
            if (info.packageName.equals("com.zing.zalo")) { // Zalo chat
                shareTargets.add(new ShareTarget(1
                        , context.getString(R.string.share_zalo_msg)
                        , "com.zing.zalo"
                        , R.drawable.ic_share_zalo_dark_24dp));
                shareTargets.add(new ShareTarget(5
                        , context.getString(R.string.share_zalo)
                        , "com.zing.zalo"
                        , R.drawable.ic_share_zalo_dark_24dp));
            } else if (info.packageName.equals("com.facebook.katana")) { // Facebook
                shareTargets.add(new ShareTarget(2
                        , context.getString(R.string.share_facebook)
                        , "com.facebook.katana"
                        , R.drawable.ic_share_fb_dark_24dp));
            } else if (info.packageName.equals("com.twitter.android")) { // Twitter
                shareTargets.add(new ShareTarget(3
                        , context.getString(R.string.share_twitter)
                        , "com.twitter.android"
                        , R.drawable.ic_twitter_24dp));
            } else if (info.packageName.equals("com.google.android.apps.plus")) { // Google plus
                shareTargets.add(new ShareTarget(4
                        , context.getString(R.string.share_google_plus)
                        , "com.google.android.apps.plus"
                        , R.drawable.ic_google_24dp));
            }
        }

        // add Open in browser
        shareTargets.add(new ShareTarget(20
                , context.getString(R.string.open_in_browser)
                , null
                , R.drawable.ic_browser_grey_24dp));

        // for other shareTargets
        shareTargets.add(new ShareTarget(10
                , context.getString(R.string.share_other)
                , null
                , R.drawable.ic_empty_24dp));
        // The last two entries, types 20 and 10, are added on every path past the null check, both
        // with a null package name.
        return shareTargets;
    }

    /**
     * Value holder for one menu entry; packageName is null for the two fixed entries.
     */
    public static class ShareTarget {
        int type;
        String label;
        String packageName;
        int iconRes;

        public ShareTarget(int type, String label, String packageName, int icon) {
            this.type = type;
            this.label = label;
            this.packageName = packageName;
            this.iconRes = icon;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Returns the label, so views that render items through toString show the menu text.
         */
        @Override
        public String toString() {
            return label;
        }
    }
}
