/*
 * Reports the OS release string and device model from Build; the static defaultIds list gets one
 * fixed entry when the class loads.
 */
package core.news.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    private static List<String> defaultIds = new ArrayList<>();

    static {
        defaultIds.add("000000000000");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
