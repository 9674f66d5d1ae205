/*
 * Lets the user choose which enabled navigation tabs to show and drag them into order, then saves
 * that choice on a background thread. Rows are built from the shared app config when the activity
 * is created, and each row's highlight stands for its tab's shown flag. Save requires at least one
 * highlighted row, swaps the button for a progress view and hands a copy of the rows to a task
 * that writes the flags, the ordered names and the config. On success the dialog closes and
 * notifies its listener; on failure the button comes back.
 */
package core.news.screen.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import core.news.AppConfigHolder;
import core.news.adapter.NewsAdapter;
import core.news.adapter.item.DataItem;
import core.news.data.base.IFlexItem;
import core.news.data.config.AppConfig;
import core.news.data.config.TabItem;
import core.news.settings.AppSettings;
import core.news.ui.BaseDialog;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDialog extends BaseDialog {
	private NewsAdapter categoryAdapter;
	private RecyclerView recyclerView;
	private ImageButton saveButton;
	private View progressView;
	private CategoryDialogListener listener;
	private SaveCategoriesTask saveTask;

	/**
	 * Rows can only be dragged up or down. The swipe flags are zero, so onSwiped is never reached.
	 */
	private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			final int fromPos = viewHolder.getAdapterPosition();
			final int toPos = target.getAdapterPosition();
			// move item in `fromPos` to `toPos` in adapter.
			if (fromPos != toPos) {
				// The swap reorders the adapter's own list, and saveSelection later turns that
				// order into the saved name list. Returning false when the positions match tells
				// the helper that nothing moved.
				Collections.swap(categoryAdapter.getItems(), fromPos, toPos);
				categoryAdapter.notifyItemMoved(fromPos, toPos);
				return true;// true if moved, false otherwise
			}

			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// swiping is disabled
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.news_dialog_fragment_category;
	}

	@Override
	protected void findViews() {
		super.findViews();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		final ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
		touchHelper.attachToRecyclerView(recyclerView);
		categoryAdapter = new NewsAdapter();
		recyclerView.setAdapter(categoryAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
		saveButton = (ImageButton) findViewById(R.id.tv_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSaveClicked();
			}
		});

		progressView = findViewById(R.id.pb_save);
	}

	public void onSaveClicked() {
		List<IFlexItem> items = categoryAdapter.getItems();
		// An empty adapter returns silently with no message, because the at-least-one check only
		// applies once rows exist.
		if (!CoreUtils.isNotEmpty(items)) {
			return;
		} else if (countSelected(items) < 1) {
			// We need at least one selection
			showSnackbar(getString(R.string.msg_choose_at_least_one_cat));
			return;
		} else {
			showSaving();
			// The task gets a copy of the list, so drags made while it runs do not reorder what it
			// iterates. The row objects themselves are still shared.
			saveTask = new SaveCategoriesTask(this, new ArrayList<>(items));
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final AppConfig config = AppConfigHolder.getInstance().getAppConfig();
		// setListener must be called before the dialog is shown, and the config must already be
		// loaded; otherwise the dialog closes itself here.
		if (listener == null || config == null) {
			Log.e("xxx", "Category dialog frag dismiss. invalid data");
			dismiss();
		} else {
			setupCategories(config);
		}
	}

	private void setupCategories(final AppConfig appConfig) {
		List<TabItem> items = appConfig.navItems;
		if (CoreUtils.isNotEmpty(items)) {
			List<IFlexItem> dataItems = new ArrayList<>();
			for (TabItem item : items) {
				// Null and disabled tabs get no row, so saveSelection never sets their shown flag
				// or lists their name.
				if (item != null && item.isEnabled()) {
					final DataItem dataItem = new DataItem(item, 1750);
					dataItem.setHighlighted(item.isUserShow());
					dataItems.add(dataItem);
				}
			}
			categoryAdapter.setItems(dataItems);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelSaveTask();
	}

	public void setListener(CategoryDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the task's worker thread. Each row writes its highlight back into its TabItem and
	 * adds the tab name in current row order. For example, rows B, A with only A highlighted mark
	 * B hidden and A shown, and store the names B, A. With no config the settings are not written
	 * and false is returned, so the button is restored.
	 */
	private boolean saveSelection(final List<IFlexItem> dataItems) {
		List<String> catNames = new ArrayList<>();
		for (IFlexItem item : dataItems) {
			if (item instanceof DataItem) {
				DataItem dataItem = (DataItem) item;
				TabItem tabItem = (TabItem) dataItem.getData();
				tabItem.setUserShow(dataItem.isHighlighted());
				catNames.add(tabItem.getName());
			}
		}

		final AppConfig appConfig = AppConfigHolder.getInstance().getAppConfig();
		if (appConfig != null) {
			AppSettings.getInstance().setCatNames(getContext(), catNames);
			appConfig.mapTabItemWithSetting();
			AppConfigHolder.getInstance().persistAppConfig(getContext(), appConfig, false);
			return true;
		} else {
			return false;
		}
	}

	private void showSaving() {
		saveButton.setEnabled(false);
		saveButton.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	private void onSaveFinished(final boolean success) {
		if (success) {
			// The dialog is dismissed before the listener is told, so the listener runs while the
			// dialog is already closing.
			dismiss();
			if (listener != null) {
				listener.onSaved();
			}
		} else {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setEnabled(true);
			progressView.setVisibility(View.GONE);
		}
	}

	private void cancelSaveTask() {
		// cancel(true) also stops onPostExecute from running, so onSaveFinished never touches
		// views after onDestroyView.
		if (saveTask != null && !saveTask.isCancelled()) {
			saveTask.cancel(true);
		}
	}

	/**
	 * Only highlighted DataItem rows count. Other item types, and a null or empty list, add
	 * nothing.
	 */
	private int countSelected(final List<IFlexItem> dataItems) {
		int count = 0;
		if (CoreUtils.isNotEmpty(dataItems)) {
			for (IFlexItem item : dataItems) {
				if (item instanceof DataItem) {
					DataItem dataItem = (DataItem) item;
					if (dataItem.isHighlighted()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	private static class SaveCategoriesTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The dialog is held weakly so a pending save does not keep a closed dialog alive. Once it
		 * is gone, doInBackground returns false and onPostExecute does nothing.
		 */
		WeakReference<CategoryDialog> dialogRef;
		List<IFlexItem> categories;

		SaveCategoriesTask(final CategoryDialog dialog, final List<IFlexItem> categories) {
			this.dialogRef = new WeakReference<>(dialog);
			this.categories = categories;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			final CategoryDialog dialog = dialogRef.get();
			return categories != null && dialog != null && dialog.saveSelection(categories);
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			final CategoryDialog dialog = dialogRef.get();
			if (dialog != null) {
				dialog.onSaveFinished(saved);
			}
		}
	}
}
