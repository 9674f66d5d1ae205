/*
 * Process-wide holder for the app config and the per-path configs, each kept in memory and as JSON
 * in one preference file. NewsApplication.onCreate calls init once, which builds the instance with
 * its navigator and reads any stored JSON back. The save methods serialize first and update the
 * in-memory field only after the JSON is written, so readers and storage stay in step. Lookups
 * return null whenever the matching data is absent.
 */
package core.news;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.news.data.config.AppConfig;
import core.news.data.config.DataProviderConfig;
import core.news.data.config.PathConfig;
import core.news.log.AppLog;
import core.news.nav.ScreenNavigator;
import core.news.util.PrefsUtils;

import java.util.Map;

public final class AppConfigHolder {
    /**
     * Preference file name and the two keys under which the app config and path map JSON are
     * stored.
     */
    static String prefFile = "app_cf";
    static String dataKey = "cf_data";
    static String pathKey = "cf_path";

    private static AppConfigHolder instance;
    private ScreenNavigator provider;
    private AppConfig appConfig;
    private Map<String, PathConfig> pathConfigs;

    private AppConfigHolder(ScreenNavigator provider) {
        this.provider = provider;
    }

    /**
     * Returns null until init has run, so callers depend on NewsApplication.onCreate having called
     * init first.
     */
    public static AppConfigHolder getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void loadConfigs(Context context) {
        // Any exception, such as malformed JSON, is swallowed and leaves the fields as far as they
        // got; for example, a valid app config with bad path JSON leaves appConfig set and
        // pathConfigs null.
        try {
            String appData = PrefsUtils.getPref(context, prefFile, dataKey);
            if (appData != null) {
                appConfig = new Gson().fromJson(appData, AppConfig.class);
                if (appConfig != null) {
                    // The same resolve step persistAppConfig runs before saving is repeated on
                    // every config read back from storage.
                    appConfig.resolveDataProviderMap();
                }
                AppLog.log("readAppConfig successfully. " + appData);
            }

            String pathJson = PrefsUtils.getPref(context, prefFile, pathKey);
            if(pathJson != null) {
                pathConfigs = new Gson()
                        .fromJson(pathJson, new TypeToken<Map<String, PathConfig>>() {}.getType());
                AppLog.log("readMapConfig successfully. " + pathJson);
            }

        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Only the first call creates and loads the instance; later calls are ignored, including any
     * different navigator they pass.
     */
    static synchronized void init(Context context, ScreenNavigator provider) {
        if (instance == null) {
            instance = new AppConfigHolder(provider);
            instance.loadConfigs(context);
        }
    }

    /**
     * Null when no path map is loaded or the path has no entry.
     */
    public PathConfig getPathConfig(String path) {
        if(pathConfigs != null)
            return pathConfigs.get(path);
        return null;
    }

    public void saveAppConfig(Context context, AppConfig appConfig) {
        persistAppConfig(context, appConfig, true);
    }

    /**
     * With resolve true, the config is prepared before serialization, so the stored JSON matches
     * what callers read back.
     */
    public void persistAppConfig(Context context, AppConfig appConfig, boolean resolve) {
        if(resolve && appConfig != null) {
            appConfig.mapTabItemWithSetting();
            appConfig.resolveDataProviderMap();
        }

        String appJson = null;
        try {
            appJson = new Gson().toJson(appConfig);
        } catch (Exception e) {
            // ignored
        }
        // If serialization threw, nothing is written and the previous in-memory config stays in
        // place.
        if (appJson != null) {
            PrefsUtils.putPref(context, prefFile, dataKey, appJson);
            this.appConfig = appConfig;
            AppLog.log("syncAppConfig successfully. " + appJson);
        }
    }

    public void savePathConfigs(Context context, Map<String, PathConfig> pathConfigs) {
        String pathJson = null;
        try {
            pathJson = new Gson().toJson(pathConfigs);
        } catch (Exception e) {
            // ignored
        }
        // As with the app config, a serialization failure leaves both the stored and the in-memory
        // map unchanged.
        if(pathJson != null) {
            PrefsUtils.putPref(context, prefFile, pathKey, pathJson);
            this.pathConfigs = pathConfigs;
            AppLog.log("syncMapConfig successfully. " + pathJson);
        }
    }

    public ScreenNavigator getProvider() {
        return provider;
    }

    /**
     * Null when no app config is loaded; otherwise the lookup is left to the config itself.
     */
    public DataProviderConfig getDataProviderConfig(String api) {
        if(appConfig != null)
            return appConfig.findDataProviderConfig(api);
        return null;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Map<String, PathConfig> getPathConfigs() {
        return pathConfigs;
    }
}
