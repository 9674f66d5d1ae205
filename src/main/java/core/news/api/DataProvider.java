/*
 * Declares the data source that ScreenNavigator.getDataProvider hands out. Configuration is read
 * per context, content lists are loaded from provider configs plus a query bundle with a separate
 * fallback call, and single posts get detail and related-post loading.
 */
package core.news.api;

import android.content.Context;
import android.os.Bundle;

import core.news.data.BaseDetailPostData;
import core.news.data.ContentData;
import core.news.data.config.AppConfig;
import core.news.data.config.DataProviderConfig;
import core.news.data.config.PathConfig;
import core.news.data.post.Post;

import java.util.List;
import java.util.Map;

/**
 * Loads the app configuration, content lists and post details.
 */
public interface DataProvider {
  Map<String, PathConfig> getPathConfigs(Context context);

  AppConfig getAppConfig(Context context);

  ContentData loadContent(Context context, List<DataProviderConfig> configs, Bundle query);

  /**
   * Takes the same arguments as loadContent, so an implementation can serve the same configs and
   * query from a second source.
   */
  ContentData loadFallbackContent(Context context, List<DataProviderConfig> configs, Bundle query);

  <T extends BaseDetailPostData> T loadDetailPost(Context context, Post post, Bundle query);

  List<? extends Post> loadRelatedPosts(Context context, Post post, Bundle query);
}
