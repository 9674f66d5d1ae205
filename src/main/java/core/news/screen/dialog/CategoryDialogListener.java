/*
 * Callback that CategoryDialog fires after a category save succeeds and it has dismissed itself.
 */
package core.news.screen.dialog;

public interface CategoryDialogListener {
	void onSaved();
}
