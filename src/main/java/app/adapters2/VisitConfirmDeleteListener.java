package app.adapters2;

import android.content.DialogInterface;

/* Confirm delete click listener */
class VisitConfirmDeleteListener implements DialogInterface.OnClickListener {

    final VisitDeleteListener listener;

    VisitConfirmDeleteListener(VisitDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //  delete it
        dialog.dismiss();
        // The visit id is used as the consult code matched against ContactRecord.consultcode.
        listener.adapter.deleteVisit(listener.position, listener.visit.getId());
    }
}
