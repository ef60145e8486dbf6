/*
 * Yes-button handler for the cancel dialog: it reaches the adapter and item through the
 * CancelClickListener that built the dialog and cancels by the item's loaCode.
 */
package app.selrolor;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final CancelClickListener clickListener;

    CancelConfirmListener(CancelClickListener cancelClickListener) {
        this.clickListener = cancelClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.clickListener.adapter.cancelRequest(this.clickListener.item.loaCode);
    }
}
