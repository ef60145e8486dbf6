/*
 * Positive button of the audio delete confirmation: it dismisses the dialog, then asks the adapter
 * to delete the item by the position and audio code captured when the row was bound.
 */
package app.adapters2;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClickListener;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        deleteClickListener.adapter.deleteAudio(deleteClickListener.position,deleteClickListener.item.getAudioCode());
    }
}
