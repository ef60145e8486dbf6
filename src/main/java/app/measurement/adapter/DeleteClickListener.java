/*
 * Click handler for a row's delete button: it keeps the adapter, row position and WeightItem
 * captured at bind time, and opens a YES/CANCEL confirmation whose button listeners act on those
 * values.
 */
package app.measurement.adapter;

import android.app.AlertDialog;
import android.view.View;

import app.util.AppUtils;

import model.WeightItem;

class DeleteClickListener implements View.OnClickListener {
    final WeightHistoryAdapter adapter;
    final int position;
    final WeightItem weight;
    DeleteClickListener(WeightHistoryAdapter adapter, int position, WeightItem weight){
        this.adapter=adapter;
        this.position=position;
        this.weight=weight;
    }
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setMessage("Are you sure you want to delete this record? ");
        // Passes itself, so the confirm listener can reach the adapter, the position and the
        // weight code.
        builder.setPositiveButton("YES", new ConfirmDeleteListener(this));
        builder.setNegativeButton("CANCEL", new CancelDeleteListener(this));
        // No show() call is made here; the builder goes to AppUtils.styleAlertButtons together
        // with the activity.
        AppUtils.styleAlertButtons(builder,adapter.activity);
    }
}
