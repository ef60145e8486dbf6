/*
 * Click handler for a visit's delete button, which builds a YES/CANCEL confirmation dialog on the
 * adapter's activity. It stores the adapter, the bind-time position and the visit, and passes
 * itself to the confirm and cancel listeners so they can read these fields.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.view.View;

import app.util.AppUtils;

import model.VisitItem;

/* Setup for delete confirmation listener */
class VisitDeleteListener implements View.OnClickListener {

    final int position;
    final VisitItem visit;
    final VisitAdapter adapter;

    VisitDeleteListener(VisitAdapter adapter, int position, VisitItem item) {
        this.adapter = adapter;
        this.position = position;
        this.visit = item;
    }

    @Override
    public void onClick(View v) {

        //  show confirmation
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
        builder.setMessage("Are you sure you want to delete this Visit? ");
        builder.setPositiveButton(
                "YES",
                new VisitConfirmDeleteListener(this));
        builder.setNegativeButton(
                "CANCEL",
                new VisitCancelDeleteListener(this));

        //  style the alert dialog
        AppUtils.styleAlertButtons(builder, adapter.activity);

    }
}
