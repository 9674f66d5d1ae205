/*
 * Splash loading step that fetches the app config and the path configs from the navigator's data
 * provider and stores each non-null result in AppConfigHolder. The outcome is then decided from
 * what the holder holds, so values stored on an earlier run still count when a fetch returns null.
 */
package com.news.app.impl.screen;

import core.news.AppConfigHolder;
import core.news.api.DataProvider;
import core.news.data.config.AppConfig;
import core.news.data.config.PathConfig;
import core.news.util.ConnectivityUtil;

import java.util.Map;

public class SplashActivity extends core.news.screen.splash.SplashActivity {

	@Override
	protected int loadContent() {
		DataProvider dataProvider = getNavigator().getDataProvider();
		AppConfig config = dataProvider.getAppConfig(this);
		if(config != null) {
			// The previously held config is handed to the new one before saving replaces it in the
			// holder.
			config.resolveFromOldConfig(AppConfigHolder.getInstance().getAppConfig());
			AppConfigHolder.getInstance().saveAppConfig(this, config);
		}

		boolean hasAppConfig = AppConfigHolder.getInstance().getAppConfig() != null;

		Map<String, PathConfig> pathConfigs = dataProvider.getPathConfigs(this);
		if(pathConfigs != null)
			AppConfigHolder.getInstance().savePathConfigs(this, pathConfigs);

		boolean hasPathConfig = AppConfigHolder.getInstance().getPathConfigs() != null;

		// Both configs are present, so loading ends here with 1 and the parent step is skipped.
		if(hasAppConfig && hasPathConfig) {
			return 1;
		}

		// Reached only when a config is still missing; offline gives -2 instead of trying the
		// parent load.
		if(!ConnectivityUtil.isConnected(this)) {
			return -2;
		}

		return super.loadContent();
	}
}
