/*
 * Handles the delete dialog's confirm button: it closes the dialog, then asks the adapter to
 * delete the row that the originating DeleteClickListener was created for.
 */
package app.measurement.adapter;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
    final DeleteClickListener deleteListener;

    ConfirmDeleteListener (DeleteClickListener deleteListener){
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Position and weight code come from the DeleteClickListener fields fixed at bind time,
        // not from the dialog.
        deleteListener.adapter.deleteWeight(deleteListener.position, deleteListener.weight.getWeightCode());
    }
}
