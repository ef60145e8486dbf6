/*
 * Shows a list of medicines with the decrypted name, strength and notes. Each row has a swipeable
 * edit panel and a delete button, and a tap opens a detail screen through
 * DashboardActivity.openScreen. detailLayouts keeps the edit panel of each row by position, so
 * hideAllDetails, showDetails and hideDetails can move panels from outside the adapter. Delete
 * first checks ServiceRecord for a matching entry. If none exists, DeleteRunnable deletes the
 * linked BillingRecord in a Realm transaction and then removes the row from medicines and from the
 * view.
 */
package medicine.reminder.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BillingRecord;
import app.data.ServiceRecord;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.SwipeTouchListener;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Collections;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import model.MedicineItem;

public class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.MedicineViewHolder> {
    DashboardActivity activity;
    public ArrayList<MedicineItem> medicines;
    /**
     * Set only in the constructor. When true, the edit button is hidden and a tap opens the
     * read-only screen.
     */
    private Boolean readOnly;
    /**
     * Holder constructors append to it, and onBindViewHolder stores the bound row's panel at its
     * position, so an index can be null until that position is bound.
     */
    private ArrayList<RelativeLayout> detailLayouts = new ArrayList<RelativeLayout>();
    private DialogHelper warningDialog;
    public boolean isFiltered = false;
    /**
     * When true, every row shows its edit panel as it is bound; when false, binding hides the
     * panel again, so recycled rows do not keep an old swipe state.
     */
    public boolean editMode = false;
    Realm realm;


    public MedicineAdapter(ArrayList<MedicineItem> items, boolean isReadOnly, DashboardActivity activity) {
        this.medicines = items;
        this.activity = activity;
        this.readOnly = isReadOnly;
    }

    @Override
    public MedicineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Opened when the first row view is created and replaced for each later one. The delete
        // query and transaction use this field, so they depend on at least one holder having been
        // created.
        realm = Realm.getDefaultInstance();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_medicine_list, parent, false);

        return new MedicineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MedicineViewHolder holder, final int position) {
        final MedicineItem medicine = medicines.get(position);
        // Pads with nulls so set(position) stays in range. For example, with size 2 and position 4
        // the loop adds entries at 2, 3 and 4, and then index 4 is replaced.
        while (detailLayouts.size() <= position)
            detailLayouts.add(null);
        detailLayouts.set(position, holder.editLayout);
        String key = "medicinename";
        // Each field is decrypted with its own key name. The name is also title-cased and trimmed,
        // and the notes are trimmed.
        String decryptedKey = AppUtils.decryptWithKey(key,medicine.getMedicineName());
        String printName = StringUtils.toTitleCase(decryptedKey).trim();
        holder.nameView.setText(printName);

        key = "medicinestrength";
        decryptedKey = AppUtils.decryptWithKey(key,medicine.getMedicineStrength());
        holder.strengthView.setText(decryptedKey);

        key = "notes";
        decryptedKey = AppUtils.decryptWithKey(key,medicine.getNotes()).trim();
        holder.notesView.setText(decryptedKey);

        if (editMode) holder.editLayout.setVisibility(View.VISIBLE);
        else holder.editLayout.setVisibility(View.GONE);

        // readOnly never changes after construction, so hiding the button without an else branch
        // gives every row the same state.
        if(readOnly){
            holder.editButton.setVisibility(View.GONE);
        }

        // Swiping left slides the edit panel in and swiping right slides it out. A single tap
        // opens screen 41 with isEdit false when read-only, and screen 40 with only the medicine
        // id otherwise.
        holder.detailsLayout.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideLayout(holder.editLayout);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                showLayout(holder.editLayout);
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                if (readOnly){
                    Bundle bundle = new Bundle();
                    bundle.putString("medicine_id",medicine.getMedicineId());

                    bundle.putBoolean("isEdit", false);
                    activity.openScreen(41, bundle);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("medicine_id",medicine.getMedicineId());

                    activity.openScreen(40,bundle);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a medicine still referenced by an active entry may not be deleted
                RealmResults<ServiceRecord> results = realm.where(ServiceRecord.class).equalTo("serviceDesc", medicine.getMedicineName()).equalTo("serviceGroup", medicine.getMedicineStrength()).equalTo("required", false).findAll();
                if (results.size() > 0) {
                    warningDialog = new DialogHelper("", "Selected Medicine is currently in use. Attempt to delete medicine is denied.", activity);
                }
                else {
                    // position is the value captured when this row was bound. The range notify
                    // after each removal rebinds the later rows, so their captured positions move
                    // down.
                    deleteMedicine(medicine, position);
                }
            }
        });
    }

    private void deleteMedicine(MedicineItem medicine, int position) {
        try {
            // The delete is posted to the UI thread. An exception thrown while posting is logged
            // and the list stays unchanged.
            activity.runOnUiThread(new DeleteRunnable(MedicineAdapter.this, medicine, position));
        } catch (Exception e) {
            Logger.logError("INFO", "Delete medicine error: " + e);
        }
    }

    /**
     * Static, so it reaches realm, activity and medicines only through the adapter reference it is
     * given.
     */
    static class DeleteRunnable implements Runnable {
        final MedicineAdapter adapter;
        final int position;
        final MedicineItem medicine;

        DeleteRunnable(MedicineAdapter adapter, MedicineItem medicine, int position) {
            this.adapter = adapter;
            this.medicine = medicine;
            this.position = position;
        }

        @Override
        public void run() {
            // executeTransaction runs the block on the calling thread, which here is the UI
            // thread, and commits it when the block returns.
            adapter.realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Only the first BillingRecord whose reference matches the medicine id is
                    // deleted.
                    BillingRecord record = realm.where(BillingRecord.class).equalTo("reference", medicine.getMedicineId()).findFirst();
                    try {
                        record.deleteFromRealm();
                        // The list update runs as a separate UI task after the transaction
                        // commits, and only if deleteFromRealm threw no RealmException.
                        adapter.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.medicines.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds the rows after the removed one so their listeners
                                // capture their new positions.
                                adapter.notifyItemRangeChanged(position, adapter.medicines.size());
                            }
                        });
                    } catch (RealmException e) {
                        Logger.logError("INFO", e.toString());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return medicines.size();
    }

    /**
     * Replaces the list reference without resetting detailLayouts, so panels stored for old
     * positions stay until those positions are bound again.
     */
    public void setMedicines(ArrayList<MedicineItem> medicineList) {
        this.medicines = medicineList;
        notifyDataSetChanged();
    }

    public void hideAllDetails() {
        for (int i = 0; i < detailLayouts.size(); i ++) {
            // Covers every layout of every holder created so far; positions never bound hold null.
            if (detailLayouts.get(i) == null) continue;
            // Slides the panel right by its own width and hides it at once.
            detailLayouts.get(i).animate().translationX(detailLayouts.get(i).getWidth());
            detailLayouts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * The position must already be bound. Otherwise the entry is missing or null and the call
     * throws.
     */
    public void showDetails(int position) {
        detailLayouts.get(position).setVisibility(View.VISIBLE);
        detailLayouts.get(position).animate().translationX(0);
    }

    public void hideDetails(int position) {
        detailLayouts.get(position).animate().translationX(detailLayouts.get(position).getWidth());
        detailLayouts.get(position).setVisibility(View.GONE);
    }

    private void showLayout(RelativeLayout layout) {
        layout.setVisibility(View.VISIBLE);
        layout.animate().translationX(0);
    }

    private void hideLayout(RelativeLayout layout) {
        layout.animate().translationX(layout.getWidth());
        layout.setVisibility(View.GONE);
    }

    /**
     * An unknown sort key leaves the order as it is and sends no change notice.
     */
    public void sortMedicines(String sortBy) {
        switch (sortBy) {
            case "medicine_name":
                Collections.sort(medicines, MedicineItem.BY_NAME);
                notifyDataSetChanged();
                break;
            case "newest_medicine":
                Collections.sort(medicines, MedicineItem.NEWEST_FIRST);
                notifyDataSetChanged();
                break;
            case "oldest_medicine":
                Collections.sort(medicines, MedicineItem.OLDEST_FIRST);
                notifyDataSetChanged();
                break;
        }
    }

    public class MedicineViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, strengthView, notesView;
        Button editButton, deleteButton;
        public ConstraintLayout detailsLayout;
        public RelativeLayout editLayout;

        public MedicineViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtMedicineName);
            strengthView = (TextView) view.findViewById(R.id.txtMedicineStrength);
            notesView = (TextView) view.findViewById(R.id.txtNote);
            detailsLayout = (ConstraintLayout) view.findViewById(R.id.layoutDetails);
            editLayout = (RelativeLayout) view.findViewById(R.id.layoutEdit);
            editButton = (Button) view.findViewById(R.id.btnEdit);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);

            // Entries are added in holder creation order, then stored at the bound position.
            detailLayouts.add(editLayout);
        }
    }
}
