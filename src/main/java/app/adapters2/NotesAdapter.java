/*
 * Lists NoteItem entries with a formatted date, the note text and a "Note NN" label; swiping a row
 * left reveals its edit layout, which holds the delete button, and swiping right hides it. Delete
 * asks for confirmation, then removes from Realm the first Invoice whose number equals the note's
 * sync code, and removes the row. rowViews maps each adapter position to its edit layout, so
 * showNote, hideNote and deleteNote all act by position. The Realm instance is obtained in
 * onCreateViewHolder, so deleteNote relies on at least one holder having been created first.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Invoice;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.SwipeTouchListener;

import io.realm.Realm;

import logging.Logger;

import java.util.ArrayList;

import model.NoteItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {

    /**
     * Public list backing the rows; deleteNote removes from it directly.
     */
    public ArrayList<NoteItem> notes;
    /**
     * Indexed by adapter position; holds null for positions that have not been bound.
     */
    private ArrayList<RelativeLayout> rowViews = new ArrayList<>();
    DashboardActivity activity;
    /**
     * Assigned in onCreateViewHolder, not in the constructor.
     */
    private Realm realm;

    public NotesAdapter(ArrayList<NoteItem> notes, DashboardActivity activity) {
        this.notes = notes;
        this.activity = activity;
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, notesText, countText;
        Button deleteButton;
        RelativeLayout editLayout;

        public NoteViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.txtDate);
            notesText = view.findViewById(R.id.txtNotes);
            countText = view.findViewById(R.id.txtNoteCount);
            editLayout = view.findViewById(R.id.layoutEdit);
            deleteButton = view.findViewById(R.id.btnDelete);

            // Each holder registers its edit layout when it is constructed; onBindViewHolder then
            // stores it at the position it is bound to.
            rowViews.add(editLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull NotesAdapter.NoteViewHolder holder, int position) {
        final NoteItem item = notes.get(position);

        // Pads with nulls so set() below has an index to write to; for example, with size 2 and
        // position 4, indexes 2, 3 and 4 are added as null, then index 4 is set.
        while (rowViews.size() <= position)
            rowViews.add(null);
        rowViews.set(position, holder.editLayout);

        String date = DateUtils.formatFullDate(item.getDate());
        holder.dateText.setText(date);
        holder.notesText.setText(item.getText());

        // Positions 0 to 8 get a leading zero, so position 0 shows "Note 01" and position 9 shows
        // "Note 10".
        String count = "Note " + (position + 1);
        if (position < 9)
            count = "Note 0" + (position + 1);

        holder.countText.setText(count);


        // Both swipe handlers use the position captured at this bind, so they act on whatever edit
        // layout rowViews holds at that index.
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideNote(position);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                showNote(position);
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
            }
        });

        // The confirmation deletes only on YES; CANCEL just closes the dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("Are you sure you want to delete this note? ");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteNote(position, item.getSyncCode());
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // No show() call is made here; the built dialog is handed to
                // AppUtils.styleAlertButtons with the activity.
                AppUtils.styleAlertButtons(builder,activity);
            }
        });
    }

    /**
     * Finds the record by matching the Invoice field "number" against the note's sync code and
     * deletes it inside a Realm transaction. Any exception is logged, and the list update in the
     * finally block runs whether or not the delete succeeded.
     */
    public void deleteNote(final int position, String code) {
        final Invoice invoice = realm.where(Invoice.class).equalTo("number", code).findFirst();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    invoice.deleteFromRealm();
                }
            });
        } catch (Exception e) {
            Logger.log("INFO", "Delete note error: " + e);
        } finally {
            // Posted to the UI thread because the adapter's list and RecyclerView notifications
            // must change on that thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    notifyItemRemoved(position);
                    notes.remove(position);
                    // Rebinds every row from the removed position to the end, so those rows get
                    // new captured positions and new "Note NN" labels.
                    notifyItemRangeChanged(position, notes.size());
                    hideNote(position);
                }
            });
        }
    }

    /**
     * Makes the layout visible first, then slides it back to its resting position.
     */
    public void showNote(int position) {
        rowViews.get(position).setVisibility(View.VISIBLE);
        rowViews.get(position).animate().translationX(0);
    }

    /**
     * Starts a slide of the layout by its own width, and sets it GONE in the same call without
     * waiting for the animation.
     */
    public void hideNote(int position) {
        rowViews.get(position).animate().translationX(rowViews.get(position).getWidth());
        rowViews.get(position).setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public NotesAdapter.NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Runs for every new holder, so each call replaces the stored Realm reference with a fresh
        // default instance.
        realm = Realm.getDefaultInstance();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_doctor_journal_notes, parent, false);
        return new NotesAdapter.NoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}
