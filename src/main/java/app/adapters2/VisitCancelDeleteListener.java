package app.adapters2;

import android.content.DialogInterface;

/* Cancel delete click listener */
class VisitCancelDeleteListener implements DialogInterface.OnClickListener {

    final VisitDeleteListener listener;

    VisitCancelDeleteListener(VisitDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel only closes the dialog; the row and its records stay.
        dialog.dismiss();
    }
}
