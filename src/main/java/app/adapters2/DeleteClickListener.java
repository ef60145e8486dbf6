/*
 * Click handler for an audio row's delete button, holding the adapter, the bound position and the
 * item. A click builds a YES/CANCEL confirmation whose buttons refer back to this listener, and
 * passes the builder with the activity to AppUtils.styleAlertButtons.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.view.View;

import model.AudioItem;
import app.util.AppUtils;

class DeleteClickListener implements View.OnClickListener {
    final AudioJournalAdapter adapter;
    final int position;
    final AudioItem item;

    DeleteClickListener(AudioJournalAdapter adapter, int position, AudioItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(adapter.activity);
        alert.setMessage("Are you sure you want to delete this audio? ");

        alert.setPositiveButton("YES", new ConfirmDeleteListener(this));

        alert.setNegativeButton("CANCEL", new CancelDeleteListener(this));

        AppUtils.styleAlertButtons(alert, adapter.activity);
    }
}
