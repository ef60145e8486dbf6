/*
 * No-button handler for the cancel dialog; it does nothing, so the request is left as it is when
 * the dialog closes.
 */
package app.selrolor;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final CancelClickListener clickListener;

    CancelDismissListener(CancelClickListener cancelClickListener) {
        this.clickListener = cancelClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
