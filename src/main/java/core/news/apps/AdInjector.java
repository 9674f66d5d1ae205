/*
 * Singleton that holds a weighted table of other apps parsed from a JSON string resource and draws
 * one at random for the fallback slot when a native ad fails. Each app's weight is turned into a
 * cumulative threshold out of 1000. pickRandomApp maps a draw from 0 to 999 onto the first
 * threshold at or above it. injectAds only hands item lists to an ad placer when one is given.
 */
package core.news.apps;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import core.news.item.OtherAppItem;
import core.news.ads.AdPlacer;
import core.news.data.base.IFlexItem;
import core.news.data.other.TmpOtherAppData;
import core.news.net.JsonUtil;

import fb.baomoi.tin19h.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

public class AdInjector {
    private static AdInjector instance = new AdInjector();

    /**
     * Keys are cumulative thresholds scaled to 1000; each value is the app chosen for draws up to
     * its key.
     */
    private NavigableMap<Integer, OtherAppItem> weightedApps;
    private SparseArray<SparseArray<WeakReference<View>>> viewCache;
    private SparseArray<WeakReference<View>> viewRefs;
    private boolean loaded;

    private AdInjector() {
        weightedApps = new TreeMap<>();
        viewCache = new SparseArray<>();
        viewRefs = new SparseArray<>();
    }

    public static AdInjector getInstance() {
        return instance;
    }

    public List<? extends IFlexItem> injectAds(List<? extends IFlexItem> items, AdPlacer placer
            , AdPlacer.AdProvider provider) {
        if(placer != null)
            return placer.attachAds(items, provider);
        return items;
    }

    public synchronized void init(Context context) {
        // Loads once; loaded is set even when parsing fails, so a failed load is not retried by
        // init.
        if (!loaded && weightedApps.isEmpty()) {
            loadOtherApps(context);
        }
    }

    public OtherAppItem pickRandomApp() {
        Random rand = new Random();
        int nextInt = rand.nextInt(1000);

        // Example: weights 1 and 3 give thresholds 250 and 1000, so draws 0 to 250 pick the first
        // app and 251 to 999 pick the second.
        Map.Entry<Integer, OtherAppItem> entry = weightedApps.ceilingEntry(nextInt);
        if (entry == null) {
            // Covers draws above the top threshold when truncation leaves it below 999; an empty
            // table still yields null.
            entry = weightedApps.lastEntry();
        }
        if (entry != null) {
            return entry.getValue();
        }

        return null;
    }

    public void loadOtherApps(Context context) {
        // A null context returns without marking the table as loaded.
        if (context == null) return;
        loaded = true;

        String jsonString = context.getString(R.string.api_other_app);
        TmpOtherAppData wrapper = JsonUtil.fromJson(jsonString, TmpOtherAppData.class);
        if(wrapper == null || wrapper.apps == null) return;
        wrapper.resolveInvalidAd(context);
        int sumWeight = wrapper.sumWeight();
        if (sumWeight == 0) {
            sumWeight = 1; // avoid dividing by zero
        }
        int prevSum = 0;
        for (TmpOtherAppData.AppItem item : wrapper.apps) {
            if (item == null)
                continue;
            OtherAppItem validItem = item.toOtherAppItem();
            // The compound assignment truncates the running total to int; with three equal weights
            // the keys become 333, 666 and 999. An item whose key equals the previous one replaces
            // that entry in the map.
            prevSum += item.weight * 1.0F / sumWeight * 1000.0F;
            weightedApps.put(prevSum, validItem);
        }
    }
}
