/*
 * Asks the user to confirm deleting one reminder row. The YES button dismisses the dialog and
 * calls the adapter's deleteReminder with the reminder and the position captured at bind time,
 * while CANCEL only dismisses. The built dialog and the adapter's activity are then handed to
 * AppUtils.styleAlertButtons.
 */
package medicine.reminder.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import model.MedicineReminder;

import app.util.AppUtils;

class DeleteClickListener implements View.OnClickListener {
    final MedicineListAdapter adapter;
    final MedicineReminder reminder;
    /**
     * Index the row had when it was bound; deleteReminder removes this index from the list, not
     * the reminder object itself.
     */
    final int position;

    DeleteClickListener(MedicineListAdapter medicineListAdapter, MedicineReminder medicineReminder, int i) {
        this.adapter = medicineListAdapter;
        this.reminder = medicineReminder;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.adapter.activity);
        dialog.setMessage("Are you sure you want to delete this Reminder? ");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DeleteClickListener.this.adapter.deleteReminder(DeleteClickListener.this.reminder, DeleteClickListener.this.position);
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AppUtils.styleAlertButtons(dialog, this.adapter.activity);
    }
}
