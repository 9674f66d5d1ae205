/*
 * Draws the fallback app 6000 times from a fresh injector and checks each title's share of the
 * draws. It does this first with nothing installed, then after the shadow package manager reports
 * one package as installed, when the other two titles share the draws in proportion to their
 * weights.
 */
package core.news.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import core.news.item.OtherAppItem;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fallback app is picked by the weights of api_other_app (50, 30, 20); apps already installed are left out. */
@RunWith(RobolectricTestRunner.class)
public class AdInjectorTest {
    private static Map<String, Integer> picks(Context context, int draws) throws Exception {
        // Reflection builds a separate instance on each call, so each run starts from its own
        // init(context) and no state is shared with an earlier run.
        Constructor<AdInjector> fresh = AdInjector.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        AdInjector injector = fresh.newInstance();
        injector.init(context);
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < draws; i++) {
            OtherAppItem app = injector.pickRandomApp();
            counts.merge(app.getTitle(), 1, Integer::sum);
        }
        return counts;
    }

    private static void assertShare(Map<String, Integer> counts, String title, int percent) {
        // Gives the integer percent of a fixed 6000 draws, so callers must have drawn exactly
        // 6000; for example, 2950 picks gives 49, within the tolerance of 4 points.
        int got = counts.getOrDefault(title, 0) * 100 / 6000;
        assertEquals(title + " " + counts, percent, got, 4);
    }

    @Test
    public void picksByWeightWithoutInstalledApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Integer> counts = picks(context, 6000);
        assertEquals(counts.toString(), 3, counts.size());
        assertShare(counts, "Weather Now", 50);
        assertShare(counts, "Pocket Radio", 30);
        assertShare(counts, "Today's clip", 20);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.weathernow";
        shadowOf(context.getPackageManager()).installPackage(installed);
        counts = picks(context, 6000);
        assertEquals(counts.toString(), 2, counts.size());
        // With only 30 and 20 left, the shares become 30/50 = 60% and 20/50 = 40%.
        assertShare(counts, "Pocket Radio", 60);
        assertShare(counts, "Today's clip", 40);
    }
}
