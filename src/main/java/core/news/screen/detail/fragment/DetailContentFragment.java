/*
 * Turns a news-detail list screen into a reader view with a slide-down settings panel, share
 * handling and detail loading on top of ContentListFragment. The font-type buttons, font-size
 * controls and speed controls write to the AppSettings singleton. A font-size change reaches the
 * activity at once, while a font-type change waits in pendingUpdate until the close animation
 * ends. Opening and closing the panel run 350 ms animations, and isAnimating turns button taps and
 * back presses into no-ops while one runs. fetchData shows the loadItems result on the UI thread
 * and returns the filterItems result; fetchDetailData asks the navigator's DataProvider for the
 * detail post and its related posts.
 */
package core.news.screen.detail.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import core.news.adapter.holder.BaseHolder;
import core.news.api.DataProvider;
import core.news.data.BaseDetailPostData;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.database.NewsDbManager;
import core.news.database.PostStore;
import core.news.helper.ShareTargets;
import core.news.screen.BaseActivity;
import core.news.screen.content.ContentListFragment;
import core.news.screen.detail.NewsDetailActivity;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;
import core.news.view.RangeView;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class DetailContentFragment extends ContentListFragment {

	private static final String TAG2 = "c";

	/**
	 * Both keys are prefixed with the class name so they cannot clash with keys other classes put
	 * in the same saved-state bundle.
	 */
	protected static final String KEY_RECYCLER_STATE = DetailContentFragment.class.getName() + "_recycler_view";
	protected static final String KEY_COMMENT_STATE = DetailContentFragment.class.getName() + "_comment_view";

	protected FrameLayout contentContainer;
	protected View settingPanel, headerView;
	protected TextView titleView;
	protected ImageButton settingButton;
	protected SeekBar fontSizeSeekBar;
	protected List<Button> fontSizeButtons;
	private Post post;
	private View settingContainer;
	/**
	 * hasRead survives recreation through onSaveInstanceState and onCreate. isAnimating is true
	 * from the start of a panel animation until its last frame. isSettingFlipped is true only
	 * during the second half of an animation, after the button icon has been swapped.
	 */
	private boolean hasCachedFlag, cachedContent, hasRead, isSettingFlipped, isAnimating;

	private final int listType = 1;
	/**
	 * A value of 1 means a font-type change is waiting to be pushed to the activity;
	 * flushPendingUpdate applies it when the panel finishes closing and then resets the value to
	 * 0.
	 */
	private int pendingUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// post stays null when getArguments() returns null.
			hasRead = savedInstanceState.getBoolean("has_read");
		}

		Bundle bundle = getArguments();

		if (bundle != null) {
			// The post comes from the fragment arguments under the key "post" and is passed to
			// every DataProvider call in fetchDetailData.
			post = bundle.getParcelable("post");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Wires the back button, if the layout has one, to finish the host activity; there is no check
	 * for unsaved settings.
	 */
	@Override
	protected void initViews() {
		super.initViews();

		final View iBackButton = findView(R.id.ib_back);
		if (iBackButton != null) {
			iBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}

    /**
     * A back press is swallowed while the panel is animating, so a half-finished slide cannot be
     * cut off. When the panel is showing, the press closes it instead of leaving the screen.
     * Otherwise the press is passed to the superclass.
     */
    @Override
    public boolean handleBackPress() {
    	if (isAnimating) return true;
        if (settingContainer != null && settingContainer.getVisibility() == View.VISIBLE) {
            hideSettingPanel();
            return true;
        }
        return super.handleBackPress();
    }

	/**
	 * Looks up the header views, then either shows the setting button and builds the panel or
	 * hides the button. Subclasses turn the panel off through isSettingEnabled or
	 * getSettingLayoutId.
	 */
	@Override
	protected void initData() {
		super.initData();

		titleView = (TextView) findView(R.id.tv_title);
		headerView = findView(R.id.lo_detail_header);
		contentContainer = (FrameLayout) rootView.findViewById(R.id.layout_detail_content);
		settingButton = (ImageButton) rootView.findViewById(R.id.ib_setting);

		if (isSettingEnabled()) {
			if (settingButton != null) {
				settingButton.setVisibility(View.VISIBLE);
			}

			// A layout id of 0 or less skips inflation and leaves settingContainer null, which
			// turns off all panel wiring in setupSettingPanel.
			if (getSettingLayoutId() > 0) {
				// With attachToRoot set to false, inflation builds the layout params for
				// contentContainer without attaching the view, so the explicit addView that
				// follows adds it exactly once.
				settingContainer = LayoutInflater.from(getContext()).inflate(getSettingLayoutId(), contentContainer, false);
				contentContainer.addView(settingContainer);
				setupSettingPanel();
			}
		} else {
			if (settingButton != null) {
				settingButton.setVisibility(View.GONE);
			}

			return;
		}
	}

	/**
	 * This hook returns true here; a subclass that returns false gets a hidden setting button and
	 * no panel.
	 */
	protected boolean isSettingEnabled() {
		return true;
	}

	protected int getSettingLayoutId() {
		return R.layout.news_layout_detail_setting;
	}

	/**
	 * Collects the five font-type buttons in order, then wires the setting toggle, the
	 * tap-outside-to-close area, the font-size step buttons, the seek bar, the font-type buttons
	 * and the optional hand-free section. It ends by marking the current selection.
	 */
	protected void setupSettingPanel() {
		if (settingContainer != null) {
			settingPanel = settingContainer.findViewById(R.id.layout_setting_content);

			// The order of this list is the button index that updateFontSizeSelection uses, so
			// buttons 1 to 5 must stay at indexes 0 to 4.
			fontSizeButtons = new ArrayList<>();
			fontSizeButtons.add((Button) settingContainer.findViewById(R.id.ib_font_size_1));
			fontSizeButtons.add((Button) settingContainer.findViewById(R.id.ib_font_size_2));
			fontSizeButtons.add((Button) settingContainer.findViewById(R.id.ib_font_size_3));
			fontSizeButtons.add((Button) settingContainer.findViewById(R.id.ib_font_size_4));
			fontSizeButtons.add((Button) settingContainer.findViewById(R.id.ib_font_size_5));

			if (settingButton != null) {
				settingButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isAnimating) return;

						if (settingContainer.getVisibility() != View.VISIBLE) {
							showSettingPanel();
						} else {
							hideSettingPanel();
						}
					}
				});
			}

			// A tap on the dimmed container outside the panel closes it.
			settingContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAnimating) return;

					if (settingContainer.getVisibility() == View.VISIBLE) {
						hideSettingPanel();
					}
				}
			});

			settingContainer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Asking the parent and its ancestors not to intercept DOWN and MOVE events
					// keeps a scrolling or paging parent from taking gestures over the open panel.
					// Returning false leaves the event for the click listener.
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}

					return false;
				}
			});

			final View iReduceButton = rootView.findViewById(R.id.ib_reduce_font);
			if (iReduceButton != null) {
				iReduceButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fontSizeSeekBar != null) {
							// Each step is 25 progress units. For example, progress 60 gives step
							// 2, which drops to 1 and applies level 25. At step 0 nothing changes.
							int step = fontSizeSeekBar.getProgress() / 25;

							if (step > 0) {
								step--;
								changeFontSize(step * 25);
							}
						}

					}
				});
			}

			final View iIncreaseButton = rootView.findViewById(R.id.ib_increase_font);
			if (iIncreaseButton != null) {
				iIncreaseButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fontSizeSeekBar != null) {
							// With step capped at 5, the highest level this button can apply is
							// 125. For example, progress 50 gives step 2, which rises to 3 and
							// applies level 75.
							int step = fontSizeSeekBar.getProgress() / 25;

							if (step < 5) {
								step++;
								changeFontSize(step * 25);
							}
						}

					}
				});
			}

			final RangeView range = (RangeView) rootView.findViewById(R.id.range_view);
			if (range != null) {
				range.setNumberOfStep(5);
			}

			fontSizeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_text_size);
			if (fontSizeSeekBar != null) {
				fontSizeSeekBar.incrementProgressBy(20);

				// Only onStopTrackingTouch applies the size, so a drag takes effect once, when the
				// finger lifts, rather than on every progress change.
				fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						changeFontSize(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					}
				});
			}

            // The five buttons pass font types 1, 6, 10, 14 and 18. These must match the cases in
            // updateFontSizeSelection, or the highlight falls back to the first button.
            View font1 = rootView.findViewById(R.id.ib_font_size_1);
            if (font1 != null) {
                font1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFontType(1);
                    }
                });
            }

            View font2 = rootView.findViewById(R.id.ib_font_size_2);
            if (font2 != null) {
                font2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFontType(6);
                    }
                });
            }

            View font3 = rootView.findViewById(R.id.ib_font_size_3);
            if (font3 != null) {
                font3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFontType(10);
                    }
                });
            }

            View font4 = rootView.findViewById(R.id.ib_font_size_4);
            if (font4 != null) {
                font4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFontType(14);
                    }
                });
            }

            View font5 = rootView.findViewById(R.id.ib_font_size_5);
            if (font5 != null) {
                font5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFontType(18);
                    }
                });
            }

            updateFontSizeSelection();

			// The hand-free section is shown and bound only when isHandFreeEnabled returns true,
			// which is false in this class.
			View handFreeView = rootView.findViewById(R.id.layout_hand_free_setting);
			if (handFreeView != null) {
				if (isHandFreeEnabled()) {
					bindSpeedControls(handFreeView);
					handFreeView.setVisibility(View.VISIBLE);
				} else {
					handFreeView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Clears every button background, highlights the button for the stored font type and moves the
	 * seek bar to the stored size level. This keeps the panel in step with AppSettings after any
	 * change.
	 */
	private void updateFontSizeSelection() {
		// Needs fontSizeButtons, which only setupSettingPanel fills.
		for (Button btn : fontSizeButtons) {
			if (btn != null) {
				btn.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Map the font type to the index of its button
		int level = 0;
		// Font types 1, 6, 10, 14 and 18 map to button indexes 0 to 4; any other type keeps index
		// 0. These values must match the ones passed to selectFontType.
		switch (AppSettings.getInstance().getFontType()) {
			case 1: level = 0; break;
			case 6: level = 1; break;
			case 10: level = 2; break;
			case 14: level = 3; break;
			case 18: level = 4; break;
		}
		fontSizeButtons.get(level).setBackgroundResource(R.drawable.shape_stroke_primary_32dp);
		
		int progress = AppSettings.getInstance().getFontSizeLevel();
        if (fontSizeSeekBar != null) {
            fontSizeSeekBar.setProgress(progress);
        }
	}

	/**
	 * Does nothing when the tapped type is already the current one. Otherwise it stores the type,
	 * re-highlights the buttons, marks the change as pending and closes the panel, and the close
	 * animation then applies it.
	 */
	private void selectFontType(int fontType) {
		if (AppSettings.getInstance().getFontType() != fontType) {
			AppSettings.getInstance().applyFontType(fontType);
			updateFontSizeSelection();
			pendingUpdate = 1;
			hideSettingPanel();
		}
	}

	/**
	 * Returns early when the view has not been created. Otherwise it re-highlights the panel and
	 * has the adapter refresh its items so they pick up the new size.
	 */
	protected void refreshAfterFontSizeChange() {
		if (rootView == null) return;
		updateFontSizeSelection();
		if (adapter != null) {
			adapter.refreshItems();
		}
	}

	/**
	 * Same steps as refreshAfterFontSizeChange; the view must exist before the panel can be
	 * re-highlighted.
	 */
	protected void refreshAfterFontTypeChange() {
		if (rootView == null) return;
		updateFontSizeSelection();
		if (adapter != null) {
			adapter.refreshItems();
		}
	}

	/**
	 * getShareText returns null in this class, so unless a subclass overrides it, this only shows
	 * the no-link snackbar, and that only when the host is a BaseActivity.
	 */
	protected void showShareMenu(View view) {
		String info = getShareText();
		String title = getShareSubject();

		if (info != null) {
			showShareChooser(view, title, info);
		} else if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showSnackbar(getString(R.string.msg_no_share_link));
		}
	}

	/**
	 * Empty text, or a host that is not a BaseActivity, sends nothing.
	 */
	protected void shareAsText(String text) {
		if (TextUtils.isEmpty(text)) return;
		if (getActivity() instanceof BaseActivity) {
			// The subject is "[app name]" alone when there is no share subject, otherwise "[app
			// name] subject".
			String subject = TextUtils.isEmpty(getShareSubject()) ? String.format("[%1$s]", getString(R.string.app_name)) : String.format("[%1$s] %2$s", getString(R.string.app_name), getShareSubject());
			// The body becomes the text, a blank line, the localized sent-from line naming the
			// app, a line break and the store URL from the activity.
			text = String.format("%1$s\n\n%2$s\n%3$s", text, getString(R.string.sent_from_, getString(R.string.app_name)), ((BaseActivity) getActivity()).getStoreUrl());
			((BaseActivity) getActivity()).shareText(subject, text);
		}
	}

	/**
	 * Lists the share targets in a modal dropdown anchored to the given view; picking one shares
	 * the subject and text with that target.
	 */
	protected void showShareChooser(final View anchor, final String subject, final String text) {
		final List<ShareTargets.ShareTarget> shareTargets = ShareTargets.listShareTargets(getActivity());
		// With no share targets, this falls back to a plain-text share and no popup is built.
		if (!CoreUtils.isNotEmpty(shareTargets)) {
			shareAsText(text);
			return;
		}
		final ListPopupWindow popup = new ListPopupWindow(getActivity());
		popup.setModal(true);
		popup.setAnchorView(anchor);
		// The content width is set to the full screen width, so each target label gets a
		// full-width row.
		popup.setContentWidth(getResources().getDisplayMetrics().widthPixels);

		ArrayAdapter<ShareTargets.ShareTarget> adapter = new ArrayAdapter<ShareTargets.ShareTarget>(getActivity(), android.R.layout.simple_dropdown_item_1line, shareTargets);
		popup.setAdapter(adapter);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the share starts, so it does not stay on screen
				// behind the launched activity.
				popup.dismiss();
				shareToTarget(shareTargets.get(position), subject, text);
			}
		});
		popup.show();
	}

	/**
	 * Builds an intent for the target's type; types 3, 5, 10 and 20 are handled specially and any
	 * other type gets a plain-text send limited to the target's package.
	 */
	protected void shareToTarget(ShareTargets.ShareTarget target, String subject, String text) {
		Intent shareIntent = null;

		switch (target.getType()) {
			// Type 3 opens a web share URL in which the whole text is URL-encoded as the url
			// parameter, limited to one fixed app package.
			case 3:
				shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/intent/tweet?url=%s", Uri.encode(text))));
				shareIntent.setPackage("com.twitter.android");
				break;
			// Type 5 is a plain-text send with an extra boolean "postFeed" flag, limited to the
			// target's package.
			case 5:
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra("postFeed", true);
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.setPackage(target.getPackageName());
				break;
			// Type 10 delegates to shareAsText and leaves shareIntent null, so the launch step
			// below does nothing more.
			case 10:
				shareAsText(text);
				break;
			case 20:
				// Type 20 treats the text itself as a URI and opens it with any app that can view
				// it.
				shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
				break;
			default:
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.setPackage(target.getPackageName());
				break;
		}

		// Nothing launches unless getActivity() is a BaseActivity.
		if (shareIntent != null && getActivity() instanceof BaseActivity) {
			// Checking resolveActivity first means a missing handler shows a snackbar instead of
			// startActivity throwing ActivityNotFoundException.
			if (shareIntent.resolveActivity(getContext().getPackageManager()) != null) {
				startActivity(shareIntent);
			} else {
				showSnackbar(getString(R.string.msg_no_activity_found));
			}
		}
	}

	/**
	 * This hook returns null here. fetchData passes the result to the UI only when it is a
	 * non-empty list.
	 */
	protected List<? extends IFlexItem> loadItems() {
		return null;
	}

	/**
	 * The parameter is the hand-free section, not the fragment's root view. Each tap advances the
	 * matching speed setting to its next value and shows its new label at once.
	 */
	private void bindSpeedControls(View rootView) {
		if (rootView == null) return;
		View readingSpeedView = rootView.findViewById(R.id.layout_hf_speed);
		View animSpeedView = rootView.findViewById(R.id.layout_hf_anim_speed);

		if (readingSpeedView != null) {
			final TextView readingSpeedCaption = (TextView) readingSpeedView.findViewById(R.id.tv_hand_free_speed);
			readingSpeedCaption.setText(AppSettings.getInstance().getReadingSpeedLabel(getActivity()));

			readingSpeedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSettings.getInstance().cycleReadingSpeed();
					readingSpeedCaption.setText(AppSettings.getInstance().getReadingSpeedLabel(getActivity()));
				}
			});
		}

		if (animSpeedView != null) {
			final TextView animSpeedCaption = (TextView) animSpeedView.findViewById(R.id.tv_hand_free_anim_speed);
			animSpeedCaption.setText(AppSettings.getInstance().getAnimSpeedLabel(getActivity()));

			animSpeedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSettings.getInstance().cycleAnimSpeed();
					animSpeedCaption.setText(AppSettings.getInstance().getAnimSpeedLabel(getActivity()));
				}
			});
		}
	}

	/**
	 * The level is a seek-bar progress value, such as the multiples of 25 from the step buttons.
	 */
	private void changeFontSize(int level) {
		// Unlike selectFontType, this pushes the new size to the activity at once, without waiting
		// for the panel to close.
		AppSettings.getInstance().setFontSizeLevel(level, ((BaseActivity) getActivity()));
		applyFontSize();
	}

	public Post getPost() {
		return post;
	}

	/**
	 * Replaces all adapter items with those carried by the loaded data, then hides the loading
	 * indicator.
	 */
	@Override
	protected void onContentLoaded(ContentData data) {
		adapter.setItems(data.getItems());
		hideLoading();
	}

	protected void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void appendItems(List<? extends IFlexItem> items) {
		hideLoading();
		adapter.setItems(items);
	}

	/**
	 * hasCachedFlag records that setCachedContent has been called at least once, which tells an
	 * unset value apart from an explicit false.
	 */
	protected void setCachedContent(boolean cached) {
		hasCachedFlag = true;
		this.cachedContent = cached;
	}

	@Override
	public void onItemClick(View v, BaseHolder holder) {
		super.onItemClick(v, holder);
	}

	protected String getShareText() {
		return null;
	}

	protected String getShareSubject() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_fragment_detail_native_list_item;
	}

	/**
	 * Returns true only when the post is non-null and PostStore.saveDetail returns true; the call
	 * stores the post through the post store.
	 */
	protected boolean isCached(BaseDetailPostData post) {
		PostStore dataManager = NewsDbManager.getInstance().getPostStore();
		return post != null && dataManager.saveDetail(post);
	}

    /**
     * Because the adapter is changed only through runOnUiThread, this can run on a worker thread.
     * Non-empty items are shown at once, provided the fragment is still added to a live activity.
     */
    @Override
	protected ContentData fetchData() {
        final List<? extends IFlexItem> items = loadItems();

		// Show loaded data immediately
		if (CoreUtils.isNotEmpty(items)
				&& getActivity() != null
				&& isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					appendItems(items);
				}
			});
		}
		// The returned data carries the filterItems result, not the raw list; filterItems returns
		// null in this class.
		return new ContentData(filterItems(items));
	}

	public boolean isHandFreeEnabled() {
		return false;
	}
	
	/**
	 * Returns null when getContext() or the provider is null. The cast to T is unchecked: a caller
	 * expecting a type other than getDetailClass() fails at its own assignment.
	 */
	protected <T extends BaseDetailPostData> T fetchDetailData() {
		if (getContext() == null) return null;

		// getNavigator is called with no null check, while a null DataProvider makes the method
		// return null.
		DataProvider provider = getNavigator().getDataProvider();

		if (provider != null) {
			Bundle bundle = createLoadBundle();
			BaseDetailPostData detailPost = provider.loadDetailPost(getContext(), post, bundle);

			// When the provider has no detail for the post, a blank instance of the navigator's
			// detail class is created and filled with related posts only. Callers then get an
			// object instead of null. The only null results come from a missing context or
			// provider, or a reflection failure.
			if (detailPost == null) {
				BaseDetailPostData detailData;

				try {
					//noinspection unchecked
					detailData = (BaseDetailPostData) getNavigator().getDetailPostClass().newInstance();

					// Nothing found
					detailData.setRelatedPosts(provider.loadRelatedPosts(getContext(), post, bundle));
					return (T) detailData;
				} catch (java.lang.InstantiationException | IllegalAccessException e) {
					return null;
				}
			} else {
				// Related posts are fetched separately only when the detail did not already carry
				// a non-empty list.
				if (!CoreUtils.isNotEmpty(detailPost.getRelatedPosts())) {
					detailPost.setRelatedPosts(provider.loadRelatedPosts(getContext(), post, bundle));
				}

				return (T) detailPost;
			}
		}

		return null;
	}

	/**
	 * Looks up a stored detail by item id as the navigator's detail class, and returns null when
	 * the store is not available.
	 */
	protected BaseDetailPostData loadCachedPost(String itemId) {
		PostStore dataManager = NewsDbManager.getInstance().getPostStore();
		if (dataManager != null) {
			Class<? extends BaseDetailPostData> postClass = getNavigator().getDetailPostClass();
			return dataManager.findDetail(itemId, postClass);
		}
		return null;
	}

	protected List<? extends IFlexItem> filterItems(List<? extends IFlexItem> items) {
		return null;
	}

	public void onPageVisible() {
	}

	public void onPageHidden() {
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The key must match the one read back in onCreate(Bundle).
		bundle.putBoolean("has_read", hasRead);
	}

	/**
	 * Makes the container visible, then slides the panel down from one panel-height above its
	 * resting place while the button spins and the backdrop darkens.
	 */
	private void showSettingPanel() {
		// When opening setting panel, scroll to the end
		notifySettingOpening();

		settingContainer.setVisibility(View.VISIBLE);

		// The start offset is set before the first frame so the panel does not flash in its
		// resting position.
		settingPanel.setTranslationY(-settingPanel.getHeight());
		isAnimating = true;

		// The value runs from 0 to 2, so the button's rotation of value times 180 covers 0 to 360
		// degrees over the 350 ms.
		ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, 2f);
		slideAnimator.setDuration(350);
		slideAnimator.setInterpolator(new DecelerateInterpolator());

		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				float rotation = value * 180f;
				// The alpha fades from 1 to 0 during the first half, then after the flip rises
				// from 0 back to 1. For example, value 0.5 gives 0.5, and value 1.5 after the flip
				// also gives 0.5.
				float alpha = isSettingFlipped ? value - 1f : 1f - value;
				settingButton.setRotation(rotation);
				settingButton.setAlpha(alpha);
				// The translation goes from minus the full height at value 0 to 0 at value 2. At
				// value 1 the panel is half visible, at minus half its height.
				settingPanel.setTranslationY(-(2f - value) / 2f * settingPanel.getHeight());
				// Only the alpha byte of the color is set: value 2 gives 2 divided by 4 times 255,
				// which is 127.5 and truncates to 0x7F, so the backdrop ends half-transparent
				// black.
				settingContainer.setBackgroundColor((int) (value / 4f * 0xFF) << 24);

				// At the halfway point the icon swaps to the up arrow, while the alpha is at 0, so
				// the swap is hidden.
				if (rotation >= 180f && !isSettingFlipped) {
					isSettingFlipped = true;
					settingButton.setImageResource(R.drawable.ic_up);
				}

				// The last frame has value 2, so this branch always runs once at the end and
				// clears both flags for the next animation.
				if (rotation >= 360f) {
					isSettingFlipped = false;
					isAnimating = false;
				}
			}
		});
		slideAnimator.start();
	}

	/**
	 * For font types 14 and above, the font row is scrolled to its right end so the highlighted
	 * button is in view. Then a DetailPagerFragment parent has enableAutoScroll called on it.
	 */
	protected void notifySettingOpening() {
		if (AppSettings.getInstance().getFontType() >= 14) {
			final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findView(R.id.hor_scroll_font);
			if (horizontalScrollView != null) {
				// fullScroll needs a measured view, so before layout the scroll is posted to run
				// later. A view that is not attached to a window is not scrolled at all.
				if (ViewCompat.isLaidOut(horizontalScrollView)) {
					horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				} else if (ViewCompat.isAttachedToWindow(horizontalScrollView)) {
					horizontalScrollView.post(new Runnable() {
						@Override
						public void run() {
							horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
						}
					});
				}
			}
		}

		if (getParentFragment() instanceof DetailPagerFragment) {
			((DetailPagerFragment) getParentFragment()).enableAutoScroll();
		}
	}

	/**
	 * Saves the settings first, then slides the panel up by its full height while the backdrop
	 * lightens. The container becomes invisible, and any pending font type is applied, only on the
	 * last frame.
	 */
	private void hideSettingPanel() {
		// Save changed settings
		AppSettings.getInstance().save(getActivity());
		// Starting from 0 makes the close begin at the panel's resting place, even if an earlier
		// open animation left it elsewhere.
		settingPanel.setTranslationY(0f);
		isAnimating = true;

		ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, 2f);
		slideAnimator.setDuration(350);
		slideAnimator.setInterpolator(new DecelerateInterpolator());

		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				float rotation = value * 180f;
				float alpha = isSettingFlipped ? value - 1f : 1f - value;
				settingButton.setRotation(rotation);
				settingButton.setAlpha(alpha);
				// The translation goes from 0 at value 0 to minus the full panel height at value
				// 2.
				settingPanel.setTranslationY(-value / 2f * settingPanel.getHeight());
				// The alpha starts at 0x7F, the value the open animation ends on. At value 2 the
				// expression is minus 0.5, which truncates to 0, fully transparent.
				settingContainer.setBackgroundColor((int) (0x7F - value / 4f * 0xFF) << 24);

				if (rotation >= 180f && !isSettingFlipped) {
					isSettingFlipped = true;
					settingButton.setImageResource(R.drawable.ic_setting);
				}

				// Hiding the container, applying the deferred font type and calling
				// notifySettingClosed happen together on the final frame, after the panel is out
				// of view.
				if (rotation >= 360f) {
					isSettingFlipped = false;
					isAnimating = false;
					// INVISIBLE, not GONE, keeps the container in the layout, and it no longer
					// counts as VISIBLE for the toggle and back-press checks.
					settingContainer.setVisibility(View.INVISIBLE);
					flushPendingUpdate();

					notifySettingClosed();
				}
			}
		});
		slideAnimator.start();
	}

	/**
	 * The pending flag is cleared even when nothing was pending, so one font-type change is
	 * applied at most once.
	 */
	private void flushPendingUpdate() {
		if (pendingUpdate == 1) {
			applyFontType();
		}
		pendingUpdate = 0;
	}

	/**
	 * Calls resumeAutoScroll on a DetailPagerFragment parent; any other parent gets no call.
	 */
	protected void notifySettingClosed() {
		if (getParentFragment() instanceof DetailPagerFragment) {
			((DetailPagerFragment) getParentFragment()).resumeAutoScroll();
		}
	}

	/**
	 * Pushes the stored font type to the activity, but only when the host is a NewsDetailActivity;
	 * any other host gets nothing.
	 */
	private void applyFontType() {
		if (getActivity() instanceof NewsDetailActivity) {
			((NewsDetailActivity) getActivity()).applyFontType(AppSettings.getInstance().getFontType());
		}
	}

	/**
	 * Pushes the stored font size to the activity, but only when the host is a NewsDetailActivity.
	 */
	private void applyFontSize() {
		if (getActivity() instanceof NewsDetailActivity) {
			((NewsDetailActivity) getActivity()).applyFontSize(AppSettings.getInstance().getFontSize());
		}
	}
}
