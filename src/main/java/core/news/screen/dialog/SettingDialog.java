/*
 * A menu dialog whose rows forward to actions on the host activity, open other dialogs, or change
 * the app's theme and view type through the application object. Almost every row closes the dialog
 * after acting. The privacy row leaves it open beneath the privacy screen, and the search row
 * closes it before opening search. The three view-type buttons are kept in a list whose order
 * matches the numbers passed to applyViewType, so the stored view type can highlight the current
 * one.
 */
package core.news.screen.dialog;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import core.news.AppConfigHolder;
import core.news.NewsApplication;
import core.news.screen.BaseActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.settings.AppSettings;
import core.news.ui.BaseDialog;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class SettingDialog extends BaseDialog {

	/**
	 * Only indices 0 to 2 highlight a view, and any other value leaves every button plain. The
	 * list is filled in list, single, multi order, which matches the number each button passes to
	 * applyViewType.
	 */
	private void highlightView(final List<View> views, int index) {
		// The default branch returns before the lookup, so a stored value such as 5 cannot index
		// past the three-element list.
		final int highlightIndex;
		switch (index) {
			case 0:
				highlightIndex = 0;
				break;
			case 1:
				highlightIndex = 1;
				break;
			case 2:
				highlightIndex = 2;
				break;
			default:
				return;
		}
		// The other buttons are not touched here and keep their layout background.
		views.get(highlightIndex).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_highlight));
	}

	@Override
	public int getLayoutId() {
		return R.layout.news_dialog_fragment_setting;
	}

	@Override
	protected void findViews() {
		super.findViews();

		findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the host is not a BaseActivity the action is skipped, but the dialog still
				// closes. The rows below follow the same pattern.
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).rateApp();
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_share_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).shareApp();
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).sendFeedback();
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_other_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).openDeveloperPage(getString(R.string.publisher_name));
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Settings stays open under the privacy screen because this row does not call
				// onCloseClick.
				PrivacyDialog privacyDialog = new PrivacyDialog();
				privacyDialog.show(getFragmentManager(), "privacy");
			}
		});

		findViewById(R.id.tv_recent_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).getNavigator().openRecentBookmarks((BaseActivity) getActivity());
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_bookmarked_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).getNavigator().openBookmarks((BaseActivity) getActivity());
				}
				onCloseClick();
			}
		});


		findViewById(R.id.tv_downloaded_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).getNavigator().openOfflineBookmarks((BaseActivity) getActivity());
				}
				onCloseClick();
			}
		});

		findViewById(R.id.tv_manage_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof NewsMainActivity) {
					CategoryDialog categoryDialog = new CategoryDialog();
					// CategoryDialog closes itself in onActivityCreated when it has no listener,
					// so the host is set as listener before show.
					categoryDialog.setListener((CategoryDialogListener)((NewsMainActivity) getActivity()));
					categoryDialog.show(getFragmentManager(), CategoryDialog.class.getSimpleName());
				}
				// This runs even when the host is not a NewsMainActivity, so the row then only
				// closes the dialog.
				onCloseClick();
			}
		});

		// night mode
		final SwitchCompat nightSwitch = (SwitchCompat) findViewById(R.id.sw_night_mode);
		// The click listener sits on the surrounding layout, not on the switch. It passes
		// getNextTheme to the application instead of reading the switch state.
		nightSwitch.setChecked(AppSettings.getInstance().getTheme() == 1);
		findViewById(R.id.lo_night_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((NewsApplication) getActivity().getApplication()).onThemeChanged(AppSettings.getInstance().getNextTheme());
				onCloseClick();
			}
		});

		// view type
		final View viewList = findViewById(R.id.ib_view_list);
		// The add order fixes each button's index. Reordering these adds would highlight a button
		// other than the one for the active view type.
		final List<View> viewButtons = new ArrayList<>();
		viewButtons.add(viewList);
		viewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((NewsApplication) getContext().getApplicationContext()).applyViewType(0);
				onCloseClick();
			}
		});

		final View viewPageSingle = findViewById(R.id.ib_view_page_single);
		viewButtons.add(viewPageSingle);
		viewPageSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((NewsApplication) getContext().getApplicationContext()).applyViewType(1);
				onCloseClick();
			}
		});
		final View viewPageMultiColumn = findViewById(R.id.ib_view_page_multi);
		viewButtons.add(viewPageMultiColumn);
		viewPageMultiColumn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((NewsApplication) getContext().getApplicationContext()).applyViewType(2);
				onCloseClick();
			}
		});
		// This runs after all three buttons are added, because highlightView can index up to 2.
		highlightView(viewButtons, AppSettings.getInstance().getViewType());

		//search
		final View searchButton = findViewById(R.id.tv_search);
		// Search is offered only when the config defines a search tab.
		if (AppConfigHolder.getInstance().getAppConfig().searchTabItem == null) {
			searchButton.setVisibility(View.GONE);
		} else {
			searchButton.setVisibility(View.VISIBLE);
		}
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before search opens with an empty query. Unlike the other
				// rows, the cast below has no instanceof check, so this row relies on the host
				// being a BaseActivity.
				onCloseClick();
				((BaseActivity) getActivity()).openSearch("");
			}
		});
	}
}
