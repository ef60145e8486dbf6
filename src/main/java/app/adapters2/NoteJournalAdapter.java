/*
 * Lists journal notes, each joined at bind time to the Realm ContactRecord for its consult code.
 * The matching record is wrapped in a VisitItem to supply the decrypted visit reason and the
 * doctor name, and the row's link opens the visit screen. The list can be replaced with
 * updateItems, reordered with sortNotes, or redrawn with refresh.
 */
package app.adapters2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

import app.data.ContactRecord;
import model.NoteItem;
import model.VisitItem;
import app.util.AppUtils;
import app.util.DateUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class NoteJournalAdapter extends RecyclerView.Adapter<NoteJournalAdapter.NoteViewHolder> {

    /**
     * Kept by reference; sortNotes sorts it in place.
     */
    public ArrayList<NoteItem> items;
    private DashboardActivity activity;

    private String filter = "";
    private ArrayList<String> filterOptions = new ArrayList<>();

    /**
     * Opened in onCreateViewHolder, which runs before the first bind that queries it.
     */
    private Realm realm;


    public NoteJournalAdapter(ArrayList<NoteItem> data, DashboardActivity context) {
        this.items = data;
        activity = context;
    }


    /**
     * Each position gets its own view type, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        realm = Realm.getDefaultInstance();
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_doctors_advice_my_notes,
                parent, false);
        return new NoteViewHolder(view);
    }

    /**
     * Sorts in place by newest or oldest date, by hospital or by doctor name, then redraws; any
     * other option changes nothing, and a null option throws from the String switch.
     */
    public void sortNotes(String sortOption) {

        switch (sortOption) {


            case "newest_date":
                Collections.sort(items, NoteItem.BY_NEWEST);
                notifyDataSetChanged();
                break;
            case "oldest_date":
                Collections.sort(items, NoteItem.BY_OLDEST);
                notifyDataSetChanged();
                break;
            case "hospital":
                Collections.sort(items, NoteItem.BY_HOSPITAL);
                notifyDataSetChanged();
                break;
            case "doctor_name":
                Collections.sort(items, NoteItem.BY_DOCTOR_NAME);
                notifyDataSetChanged();
                break;
        }

    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {

        TextView reasonView;
        TextView noteView;
        TextView dateView;

        TextView visitForView;
        TextView viewRecordButton;


        public NoteViewHolder(View itemView) {
            super(itemView);

            reasonView = itemView.findViewById(R.id.txtReason);
            noteView = itemView.findViewById(R.id.txtNote);
            dateView = itemView.findViewById(R.id.txtDate);
            visitForView = itemView.findViewById(R.id.txtVisitfor);
            viewRecordButton = itemView.findViewById(R.id.txtViewRecord);


        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in a new list reference and rebinds all rows.
     */
    public void updateItems(ArrayList<NoteItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void onBindViewHolder(NoteJournalAdapter.NoteViewHolder holder, final int pos) {

        final NoteItem note = items.get(pos);

        // Looks up the first ContactRecord whose contactName equals the note's consult code; this
        // query runs on every bind.
        final ContactRecord contactRecord =
                realm.where(ContactRecord.class)
                        .equalTo("contactName", note.getConsultCode())
                        .findFirst();

        // With no matching record, none of the row's text or its click listener is set on this
        // bind.
        if (contactRecord != null) {

            VisitItem visitItem = new VisitItem(contactRecord);
            // The stored reason is decrypted through AppUtils.decryptWithKey with a fixed key name
            // before display.
            holder.reasonView.setText(AppUtils.decryptWithKey("reasonofvisit", visitItem.getReason()));
            holder.noteView.setText(note.getNote());
            holder.dateView.setText(DateUtils.formatFullDate(note.getDate()));
            holder.visitForView.setText("Visit to Dr. " + visitItem.getDoctorName());

            holder.viewRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens screen 46 with the note's consult code passed as "visit_id".
                    Bundle b = new Bundle();
                    b.putString("visit_id", note.getConsultCode());
                    activity.openScreen(46, b);

                }
            });
        }


    }


    /**
     * Ids are positions, so they change when the list is sorted or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
