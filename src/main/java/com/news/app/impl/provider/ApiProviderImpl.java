/*
 * Returns a new DefaultNewsApi as the navigator's data provider each time it is asked.
 */
package com.news.app.impl.provider;

import com.news.app.impl.parse.DefaultNewsApi;

import core.news.api.DataProvider;
import core.news.nav.AppNavigator;

public class ApiProviderImpl extends AppNavigator {

    @Override
    public DataProvider getDataProvider() {
        return new DefaultNewsApi();
    }
}
