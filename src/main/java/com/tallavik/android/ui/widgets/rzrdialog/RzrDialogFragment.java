/*
 * Fragment that keeps a title and content view and hands both to a new RzrDialog when the dialog
 * is created. The setters also push values to an existing dialog. Pausing dismisses it.
 */
package com.tallavik.android.ui.widgets.rzrdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

public class RzrDialogFragment extends DialogFragment {

    String mTitle;

    View mCustomContent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RzrDialog rzrDialog = new RzrDialog(getActivity());
        rzrDialog.setCustomContent(mCustomContent);
        rzrDialog.setDialogTitle(mTitle);
        return rzrDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses on every pause, so the dialog closes whenever the host leaves the foreground.
        dismiss();
    }

    /**
     * Before the dialog exists, the view is only stored for onCreateDialog.
     */
    public void setCustomContent(View contentView) {
        mCustomContent = contentView;
        if (getDialog() != null) {
            ((RzrDialog) getDialog()).setCustomContent(contentView);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if (getDialog() != null) {
            ((RzrDialog) getDialog()).setDialogTitle(title);
        }
    }
}
