/*
 * Listener for the delete dialog's cancel button: it only dismisses the dialog, so the record and
 * the list stay unchanged.
 */
package app.measurement.adapter;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    CancelDeleteListener(DeleteClickListener deleteListener){
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
