/*
 * Shows blood pressure records as RecyclerView rows, each with a date and time, a
 * systolic/diastolic reading and an edit panel holding edit and delete buttons. Binding wires a
 * tap to open a detail screen, left and right swipes to slide the panel in and out, and the delete
 * button to a confirmation dialog. Confirming runs syncAndRemove, which deletes a matching Event
 * from Realm and then drops the row from the records list. The Realm instance is only fetched in
 * onCreateViewHolder, so a delete needs at least one row to have been created first.
 */
package app.measurement.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;

import app.data.Event;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.SwipeTouchListener;
import logging.Logger;
import model.BloodPressureData;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class BloodPressureAdapter extends RecyclerView.Adapter<BloodPressureAdapter.BloodPressureViewHolder> {

    /**
     * Read on every bind: true shows the edit panel on each row and false hides it, so a change
     * only shows after the rows are bound again, for example through refresh().
     */
    public boolean editable;
    /**
     * Kept by reference, not copied, so syncAndRemove's removals also shrink the list the caller
     * passed in.
     */
    public ArrayList<BloodPressureData> records;
    DashboardActivity activity;

    /**
     * Null until the first onCreateViewHolder call, and replaced with a new default instance on
     * each later one.
     */
    private Realm realm;
    /**
     * Holds one entry per created view holder; bind stores each row's panel at its adapter
     * position. Show and hide look it up by adapter position.
     */
    private ArrayList<RelativeLayout> editLayouts = new ArrayList<>();


    public BloodPressureAdapter(ArrayList<BloodPressureData> records, DashboardActivity activity) {
        this.records = records;
        this.activity = activity;
    }

    /**
     * Looks up the first Event whose code equals the given value, which the delete dialog passes
     * as the record's id. If none matches, findFirst returns null and the delete inside the
     * transaction throws, which the catch below logs.
     */
    final void syncAndRemove(final int position, String syncBPCode) {

        final Event deleteEvent = realm.where(Event.class).equalTo("code",syncBPCode).findFirst();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    deleteEvent.deleteFromRealm();


                }
            });
        } catch (Exception e) {
            // A failed transaction is only logged here, so the caller sees no error.
            Logger.log("INFO", "Insert weight to realm error: " + e);
        } finally {

        // The row is removed from the list whether or not the database delete succeeded
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The list shrinks before the notifications, so getItemCount already gives the new
                // size. The range change rebinds the rows after the removed one, which refreshes
                // the positions their listeners captured: removing position 2 of 5 leaves 4 rows,
                // and the old rows 3 and 4 are rebound as 2 and 3.
                records.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, records.size());
            }
        });
        }
    }


    /**
     * Slides the panel right by its own width without changing its visibility. It throws if the
     * position is not below editLayouts.size().
     */
    public void hideSwipeMenu(int position) {
        editLayouts.get(position).animate().translationX(editLayouts.get(position).getWidth());
    }

    @Override
    public void onBindViewHolder(BloodPressureViewHolder holder, final int position) {
        final BloodPressureData record = records.get(position);
        // This only overwrites a slot that already exists. For a position at or past the list size
        // the list is left as it is, and showing or hiding the menu for that position would then
        // go out of bounds.
        if (position < editLayouts.size())
            editLayouts.set(position, holder.editLayout);
        holder.dateTimeView.setText(DateUtils.formatDateTime(record.getDate()));
        // For a systolic of 120 and a diastolic of 80 this shows "120/80".
        holder.valueView.setText(record.getSystolic() + "/" + record.getDiastolic());
        holder.unitView.setText(" mmHg");
        holder.descView.setText("Blood Pressure Date & Time Measurement");

        if (!editable)
            holder.editLayout.setVisibility(View.GONE);
        else
            holder.editLayout.setVisibility(View.VISIBLE);
        // Opens screen 33 with the record id under the key "bp_id".
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("bp_id", record.getId());
                activity.openScreen(33, params);
            }
        });

        // A tap opens screen 29 with the same "bp_id" key. Swipes use the position captured at
        // this bind, not the holder's current one.
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSingleTap() {

                super.onSingleTap();
                Bundle params = new Bundle();
                params.putString("bp_id", record.getId());
                activity.openScreen(29, params);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                showSwipeMenu(position);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideSwipeMenu(position);
            }
        });


        // Captures this bind's position and record, which are used later if the user confirms.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, record));


    }

    /**
     * The click flow goes from the delete button to a YES/CANCEL dialog, and only YES reaches
     * syncAndRemove. The adapter is held explicitly because the nested class is static.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final BloodPressureAdapter adapter;
        final int position;
        final BloodPressureData record;

        DeleteClickListener(BloodPressureAdapter adapter, int position, BloodPressureData record) {
            this.adapter = adapter;
            this.position = position;
            this.record = record;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder b = new AlertDialog.Builder(adapter.activity);
            b.setMessage("Are you sure you want to delete this record? ");
            b.setPositiveButton("YES", new ConfirmDeleteListener(this));
            b.setNegativeButton("CANCEL", new CancelDeleteListener(this));
            // The builder goes to AppUtils.styleAlertButtons, and nothing in this method shows the
            // dialog itself.
            AppUtils.styleAlertButtons(b, adapter.activity);
        }

        static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;

            ConfirmDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is closed before the delete, and the position is the one captured at
                // bind time.
                deleteListener.adapter.syncAndRemove(deleteListener.position, deleteListener.record.getId());
            }
        }

        static class CancelDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;

            CancelDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Makes the panel visible and slides it back to translationX 0, which undoes hideSwipeMenu.
     */
    public void showSwipeMenu(int position) {

        editLayouts.get(position).setVisibility(View.VISIBLE);
        editLayouts.get(position).animate().translationX(0);

    }


    @Override
    public BloodPressureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Realm field is set here rather than in the constructor, so syncAndRemove can only
        // work after a holder exists.
        realm = Realm.getDefaultInstance();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_track_my_status, parent, false);
        return new BloodPressureViewHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView does
        // not reuse a recycled holder for a different position.
        return position;
    }

    /**
     * Redraws every row from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so a row's id changes when earlier rows are removed.
        return position;
    }

    public class BloodPressureViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeView, valueView, unitView, descView;

        Button deleteButton;
        Button editButton;
        public RelativeLayout editLayout;

        public BloodPressureViewHolder(View itemView) {
            super(itemView);
            dateTimeView = itemView.findViewById(R.id.txtDateTime);
            descView = itemView.findViewById(R.id.txtDesc);
            valueView = itemView.findViewById(R.id.txtValue);
            unitView = itemView.findViewById(R.id.txtUnit);
            editLayout = itemView.findViewById(R.id.layoutEdit);
            editButton = itemView.findViewById(R.id.btnEdit);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            // Each new holder appends its panel, and nothing in this class removes entries, so the
            // list grows with every holder created.
            editLayouts.add(editLayout);
        }
    }
}
