/*
 * Dialog fragment built through hooks. onCreateDialog gets the dialog from buildDialog and applies
 * the outside-touch setting. When isBottomAligned is true it also pins the window to the bottom.
 * onViewCreated then applies back-key cancelability, and the close button dismisses the dialog
 * before calling onAfterClose. Subclasses change behaviour by overriding these boolean hooks and
 * callbacks.
 */
package core.news.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import fb.baomoi.tin19h.R;

/**
 * Base class of dialogs with an optional close button, shown at the bottom
 * of the screen by default.
 */

public abstract class BaseDialog extends BaseFragment {

    public static int dialogStyle = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the subclass's isBackCancelable answer. It runs after the dialog already exists,
        // since onCreateDialog comes first.
        setCancelable(isBackCancelable());
    }

    protected ImageButton closeButton;

    @Override
    protected void findViews() {
        // Either view is null when the layout has no such id, and setListeners checks for that.
        closeButton = findViewById(R.id.ib_close);
        contentLayout = findViewById(R.id.layout_content);
    }

    @Override
    protected void setListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
        }
    }

    public boolean isBackCancelable() {
        return true;
    }

    public boolean isBottomAligned() {
        return true;
    }

    public boolean isCanceledOnOutsideTouch() {
        return false;
    }

    /**
     * Dismisses first, then runs the subclass hook, so onAfterClose sees a dismissed dialog.
     */
    protected void onCloseClick() {
        dismiss();
        onAfterClose();
    }

    protected void onAfterClose() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclasses can return their own dialog from buildDialog and still get the outside-touch
        // and gravity settings below.
        Dialog dialog = buildDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnOutsideTouch());
        if (isBottomAligned()) {
            // Gravity is skipped when the dialog has no window.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams params
                        = dialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                dialog.getWindow().setAttributes(params);
            }
        }

        return dialog;
    }

    @Override
    public int getTheme() {
        // Replaces the theme set in BaseFragment for every dialog subclass.
        return R.style.DialogFragmentBottomTheme;
    }

    public Dialog buildDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
