/*
 * Callbacks for a view's swipe start, fractional progress and end.
 */
package core.news.screen.listener;

import android.view.View;

public interface SwipeListener {
  void onSwipeStart(View view);

  void onSwipeProgress(View view, float fraction);

  void onSwipeEnd(View view);
}
