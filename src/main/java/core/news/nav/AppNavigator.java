/*
 * Fills in ScreenNavigator's screen classes, which its launch methods use as Intent targets; for
 * example, getDetailClass is the target of launchDetailPosts. Each create method returns a new
 * builder on every call, so a caller that needs one shared instance must keep it.
 */
package core.news.nav;

import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.screen.search.SearchActivity;
import core.news.screen.splash.SplashActivity;

/**
 * Binds the news activities and default builders; subclasses still supply getDataProvider.
 */
public abstract class AppNavigator extends ScreenNavigator {
  @Override
  public Class<?> getSplashClass() {
    return SplashActivity.class;
  }

  @Override
  public Class<?> getMainClass() {
    return NewsMainActivity.class;
  }

  @Override
  public Class<?> getDetailClass() {
    return NewsDetailActivity.class;
  }

  @Override
  public Class<?> getSearchClass() {
    return SearchActivity.class;
  }

  @Override
  public TabBuilder createTabBuilder() {
    return new TabBuilder();
  }

  @Override
  public PostItemBuilder createPostItemBuilder() {
    return new PostItemBuilder();
  }
}
