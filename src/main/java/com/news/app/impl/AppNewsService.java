/*
 * Application subclass whose createConfigProvider hands the framework an ApiProviderImpl as its
 * ScreenNavigator.
 */
package com.news.app.impl;

import core.news.NewsApplication;
import core.news.nav.ScreenNavigator;
import com.news.app.impl.provider.ApiProviderImpl;

public class AppNewsService extends NewsApplication {

    @Override
    protected ScreenNavigator createConfigProvider() {
        return new ApiProviderImpl();
    }
}
