/*
 * Handles a tap on a request row's cancel area by asking for confirmation in a dialog. Yes passes
 * this listener to CancelConfirmListener, which cancels the row's item through the adapter. No
 * goes to CancelDismissListener, which does nothing.
 */
package app.selrolor;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.loa.model.LoaRequestItem;

class CancelClickListener implements View.OnClickListener {
    final LoaRequestAdapter adapter;
    final LoaRequestItem item;

    CancelClickListener(LoaRequestAdapter loaRequestAdapter, LoaRequestItem loaRequestItem) {
        this.adapter = loaRequestAdapter;
        this.item = loaRequestItem;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to cancel this request?");
        builder.setPositiveButton("Yes", new CancelConfirmListener(this));
        builder.setNegativeButton("NO", new CancelDismissListener(this));
        builder.create().show();
    }
}
