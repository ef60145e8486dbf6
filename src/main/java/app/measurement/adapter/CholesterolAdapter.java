/*
 * Shows cholesterol records as RecyclerView rows, each with a date and time, total, HDL and LDL
 * values, and an edit panel with edit and delete buttons. Binding wires a tap to a detail screen,
 * swipes that slide the holder's own panel, and a delete button that leads through a confirmation
 * dialog to syncAndRemove. syncAndRemove deletes the first Contact whose name equals the record
 * id, then removes the row from the records list on the UI thread. Realm is only obtained in
 * onCreateViewHolder, so deleting depends on a holder having been created.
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

import app.data.Contact;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.SwipeTouchListener;
import logging.Logger;
import model.CholesterolData;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CholesterolAdapter extends RecyclerView.Adapter<CholesterolAdapter.CholesterolViewHolder> {

    /**
     * Checked during each bind to show or hide the edit panel, so a change needs the rows to be
     * bound again.
     */
    public boolean editable;
    /**
     * Shared with the caller by reference, so removals here change the caller's list.
     */
    public ArrayList<CholesterolData> records;
    DashboardActivity activity;
    /**
     * Assigned in onCreateViewHolder and null before the first call.
     */
    private Realm realm;

    /**
     * Filled in holder creation order by the holder constructor. Bind never updates it, so an
     * index here matches the order the holders were created, not necessarily an adapter position.
     */
    private ArrayList<RelativeLayout> editLayouts = new ArrayList<>();

    public CholesterolAdapter(ArrayList<CholesterolData> records, DashboardActivity activity) {
        this.records = records;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final CholesterolViewHolder holder, final int position) {
        final CholesterolData record = records.get(position);
        holder.dateTimeView.setText(DateUtils.formatDateTime(record.getDate()));
        // Each piece is joined with a literal "+", so a total of 200, an HDL of 50 and an LDL of
        // 130 show as "200+50+130".
        holder.valueView.setText(record.getTotal() + "+" + record.getHdl() + "+" + record.getLdl());
        holder.unitView.setText(" mm/dl");
        holder.descView.setText("Cholesterol Date & Time Measurement");

        if (!editable)
            holder.editLayout.setVisibility(View.GONE);
        else
            holder.editLayout.setVisibility(View.VISIBLE);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("cholesterol_id", record.getId());
                // Opens screen 31 with the record id under the key "cholesterol_id".
                activity.openScreen(31, params);
            }
        });
        // The listener keeps this bind's position, which the later removal uses as the list index.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, record));


        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSingleTap() {

                super.onSingleTap();
                Bundle params = new Bundle();
                params.putString("cholesterol_id", record.getId());
                // A single tap opens screen 30 with the same key.
                activity.openScreen(30, params);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // Left swipe acts on this holder's panel directly, so it does not depend on
                // editLayouts.
                holder.editLayout.setVisibility(View.VISIBLE);
                holder.editLayout.animate().translationX(0);

            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // Right swipe slides the panel right by its own width while leaving it visible.
                holder.editLayout.animate().translationX(holder.editLayout.getWidth());
            }
        });


    }

    /**
     * Holds the adapter, position and record so the static dialog listeners can reach them. YES
     * calls syncAndRemove, and CANCEL only closes the dialog.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final CholesterolAdapter adapter;
        final int position;
        final CholesterolData record;

        DeleteClickListener(CholesterolAdapter adapter, int position, CholesterolData record) {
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
            // Styling is handed to AppUtils.styleAlertButtons with the builder, and showing the
            // dialog is not done in this method.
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
                // The dialog closes first, and then the record id is passed as the value to match.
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
                // Cancelling changes neither the database nor the list.
                dialog.dismiss();
            }
        }
    }

    @Override
    public CholesterolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder fetches the default Realm again and overwrites the field.
        realm = Realm.getDefaultInstance();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_track_my_status, parent, false);

        return new CholesterolViewHolder(v);
    }


    public void syncAndRemove(final int position, String syncCholesterolCode) {

        // The record id is matched against the Contact name field. If no Contact matches,
        // findFirst returns null and the delete call in the transaction throws, which is then
        // caught and logged.
        final Contact deleteCholesterol = realm.where(Contact.class).equalTo("name",syncCholesterolCode).findFirst();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    deleteCholesterol.deleteFromRealm();
                }
            });

        } catch (Exception e) {
            Logger.log("INFO", "Insert weight to realm error: " + e);

        } finally {
            // Remove recycle view when delete
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The list is updated before the notifications so the adapter count is already
                    // reduced. Rebinding the rows from the removed position onward gives their
                    // listeners new positions.
                    records.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, records.size());
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps recycled holders from moving between positions.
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
        // Returns the position itself, so ids shift after a removal.
        return position;
    }

    public void showSwipeMenu(int position) {

        // Indexes editLayouts by adapter position and throws when the position is not below its
        // size.
        editLayouts.get(position).setVisibility(View.VISIBLE);
        editLayouts.get(position).animate().translationX(0);

    }

    public void hideSwipeMenu(int position) {
        // Moves the panel off to the right by its width, without hiding it.
        editLayouts.get(position).animate().translationX(editLayouts.get(position).getWidth());
    }

    public class CholesterolViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeView, valueView, unitView, descView;

        Button deleteButton;
        Button editButton;
        public RelativeLayout editLayout;


        public CholesterolViewHolder(View itemView) {
            super(itemView);
            dateTimeView = itemView.findViewById(R.id.txtDateTime);
            descView = itemView.findViewById(R.id.txtDesc);
            valueView = itemView.findViewById(R.id.txtValue);
            unitView = itemView.findViewById(R.id.txtUnit);
            editButton = itemView.findViewById(R.id.btnEdit);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editLayout = itemView.findViewById(R.id.layoutEdit);
            // Every holder construction adds one entry, and nothing in this class removes any.
            editLayouts.add(editLayout);

        }
    }
}
