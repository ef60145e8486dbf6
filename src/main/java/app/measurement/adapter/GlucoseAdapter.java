/*
 * Shows glucose records as RecyclerView rows, each with a date and time, a single value in mg/dl
 * and an edit panel with edit and delete buttons. Taps open a detail screen, swipes slide the
 * row's own panel, and delete goes through a confirmation dialog to syncAndRemove. syncAndRemove
 * deletes the first Booking whose code equals the record id, then removes the row from the records
 * list on the UI thread. Unlike the other measurement adapters here, editable is set through the
 * constructor, and the show and hide menu methods post their work to the UI thread.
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
import java.util.List;

import app.data.Booking;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.SwipeTouchListener;
import logging.Logger;
import model.GlucoseData;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class GlucoseAdapter extends RecyclerView.Adapter<GlucoseAdapter.GlucoseViewHolder> {

    /**
     * Stored as passed, so syncAndRemove's removals change the caller's list, and the list must
     * support remove.
     */
    public List<GlucoseData> records;
    /**
     * Set by the constructor, and read again on every bind to pick the panel's visibility.
     */
    public boolean editable;
    DashboardActivity activity;
    /**
     * Null until onCreateViewHolder first runs, and replaced on each later call.
     */
    private Realm realm;
    /**
     * Receives one panel per holder constructed, in creation order, and is indexed by position in
     * showSwipeMenu and hideSwipeMenu.
     */
    private ArrayList<RelativeLayout> editLayouts = new ArrayList<>();

    public GlucoseAdapter(List<GlucoseData> records, DashboardActivity activity, boolean editable) {
        this.records = records;
        this.activity = activity;
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(final GlucoseViewHolder holder, final int position) {
        final GlucoseData record = records.get(position);
        holder.dateTimeView.setText(DateUtils.formatDateTime(record.getDate()));
        // The value is shown as String.valueOf gives it, with no rounding or formatting.
        holder.valueView.setText(String.valueOf(record.getValue()));
        holder.unitView.setText(" mg/dl");
        holder.descView.setText("Glucose Date & Time Measurement");

        if (!editable)
            holder.editLayout.setVisibility(View.GONE);
        else
            holder.editLayout.setVisibility(View.VISIBLE);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("glucose_id", record.getId());
                // Opens screen 32 with the record id under "glucose_id".
                activity.openScreen(32, params);
            }
        });

        // Captures the position and record from this bind for the later delete.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, record));

        // add on swipe
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSingleTap() {

                super.onSingleTap();
                Bundle params = new Bundle();
                params.putString("glucose_id", record.getId());
                // A tap opens screen 28 with the same "glucose_id" key.
                activity.openScreen(28, params);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // The swipe handlers change this holder's own panel rather than going through
                // editLayouts.
                holder.editLayout.setVisibility(View.VISIBLE);
                holder.editLayout.animate().translationX(0);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // Slides the panel right by its width and leaves its visibility as it is.
                holder.editLayout.animate().translationX(holder.editLayout.getWidth());
            }


        });


    }

    /**
     * The delete sequence goes from the button to a dialog, and YES then calls syncAndRemove with
     * the captured position and record id. The static class keeps an explicit adapter reference.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final GlucoseAdapter adapter;
        final int position;
        final GlucoseData record;

        DeleteClickListener(GlucoseAdapter adapter, int position, GlucoseData record) {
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
            // The builder is passed to AppUtils.styleAlertButtons, and this method does not call
            // show itself.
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
                // The dialog is dismissed before the Realm delete and the list removal run.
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
                // Only closes the dialog, and the record is kept.
                dialog.dismiss();
            }
        }
    }

    @Override
    public GlucoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Realm field depends on this call, so syncAndRemove needs a holder to have been
        // created.
        realm = Realm.getDefaultInstance();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_track_my_status, parent, false);

        return new GlucoseViewHolder(v);
    }

    public void syncAndRemove(final int position, String syncGlucoseCode) {

        // Matches the record id against the Booking code field. With no match, findFirst returns
        // null and the delete in the transaction throws, which the catch logs.
        final Booking deleteGlucose = realm.where(Booking.class).equalTo("code",syncGlucoseCode).findFirst();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    deleteGlucose.deleteFromRealm();

                }
            });

        } catch (Exception e) {
            // Only logs the failure, and the finally block still removes the row.
            Logger.log("INFO", "Insert weight to realm error: " + e);

        } finally {

            // The row is removed from the list whether or not the database delete succeeded
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The list shrinks first so the notifications see the new count. For example,
                    // removing position 0 of 3 rebinds the remaining two rows as 0 and 1.
                    records.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, records.size());
                }
            });
        }

    }


    public void showSwipeMenu(final int position) {

        // Posted through runOnUiThread, which runs at once when already on the UI thread and is
        // queued otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editLayouts.get(position).setVisibility(View.VISIBLE);
                // Making the panel visible and moving it to translationX 0 reverses hideSwipeMenu.
                editLayouts.get(position).animate().translationX(0);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The position is the view type, so each position gets its own holders and they are not
        // shared through recycling.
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

    public void hideSwipeMenu(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The panel's width is read when the runnable runs, and it is also the distance
                // the panel is slid.
                editLayouts.get(position).animate().translationX(editLayouts.get(position).getWidth());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not tied to the record.
        return position;
    }


    public class GlucoseViewHolder extends RecyclerView.ViewHolder {

        TextView dateTimeView, valueView, unitView, descView;

        Button deleteButton;
        Button editButton;
        public RelativeLayout editLayout;

        public GlucoseViewHolder(View itemView) {
            super(itemView);
            dateTimeView = itemView.findViewById(R.id.txtDateTime);
            descView = itemView.findViewById(R.id.txtDesc);
            valueView = itemView.findViewById(R.id.txtValue);
            unitView = itemView.findViewById(R.id.txtUnit);
            editButton = itemView.findViewById(R.id.btnEdit);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editLayout = itemView.findViewById(R.id.layoutEdit);

            // Each constructed holder adds an entry, and no code in this class removes one.
            editLayouts.add(editLayout);
        }
    }
}
