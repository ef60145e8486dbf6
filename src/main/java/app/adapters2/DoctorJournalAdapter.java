/*
 * Shows a list of doctors with name, specialization, hospital and an optional Base64 avatar. As in
 * the audio list, rows hold a swipe-revealed edit layout tracked by position in swipeLayouts, a
 * tap opens the doctor's detail screen, and the delete button goes through DoctorDeleteListener
 * before deleteDoctor removes the Realm record and the row. updateItems and sortDoctors replace or
 * reorder the list and redraw it in full.
 */
package app.adapters2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

import app.data.Product;
import logging.Logger;
import model.DoctorItem;
import app.util.AppUtils;
import app.util.SwipeTouchListener;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class DoctorJournalAdapter extends RecyclerView.Adapter<DoctorJournalAdapter.DoctorViewHolder> {

    /**
     * Kept by reference; updateItems swaps in a new list, while sortDoctors sorts this one in
     * place.
     */
    public ArrayList<DoctorItem> items;
    DashboardActivity activity;
    /**
     * Only read during bind, so a change takes effect on the next redraw: true shows each row's
     * edit layout, false hides it.
     */
    public boolean editMode = false;

    /**
     * Opened in onCreateViewHolder and used by deleteDoctor.
     */
    private Realm realm;
    /**
     * Holds edit layouts, each stored at the position its holder is bound to, indexed by adapter
     * position in showItem and hideItem.
     */
    ArrayList<RelativeLayout> swipeLayouts = new ArrayList<>();

    public DoctorJournalAdapter(ArrayList<DoctorItem> data, DashboardActivity context) {
        this.items = data;
        activity = context;
    }

    /**
     * Slides the edit layout right by its own width and sets it GONE as soon as the animation
     * starts.
     */
    private void hideItem(int position) {
        swipeLayouts.get(position)
                .animate()
                .translationX(swipeLayouts.get(position).getWidth());

        swipeLayouts.get(position).setVisibility(View.GONE);
    }

    /**
     * Makes the edit layout visible and animates it back to an x offset of zero.
     */
    private void showItem(int position) {
        swipeLayouts.get(position).setVisibility(View.VISIBLE);
        swipeLayouts.get(position).animate()
                .translationX(0);
    }

    /**
     * Each position is its own view type, so a holder is only reused for the position it was made
     * for.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Replaces the list reference, not its contents, and rebinds every row.
     */
    public void updateItems(ArrayList<DoctorItem> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DoctorJournalAdapter.DoctorViewHolder holder, final int pos) {

        final DoctorItem item = items.get(pos);
        // Grows swipeLayouts with nulls up to pos so this holder's layout can be stored at that
        // index.
        while (swipeLayouts.size() <= pos)
            swipeLayouts.add(null);
        swipeLayouts.set(pos, holder.editLayout);

        holder.nameView.setText(item.getName());
        holder.specView.setText(item.getSpecialization());
        holder.hospitalView.setText(item.getHospital());

        // An empty avatar string skips decoding and leaves the image view as it is.
        if (!item.getAvatar().isEmpty()) {
            Bitmap bitmap = AppUtils.decodeBase64Bitmap(item.getAvatar());
            holder.avatarView.setImageBitmap(bitmap);
        }


        // Visibility is reset from editMode on every bind, overriding any earlier swipe state for
        // this row.
        if (editMode) {
            holder.editLayout.setVisibility(View.VISIBLE);

        } else {
            holder.editLayout.setVisibility(View.GONE);
        }


        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideItem(pos);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                showItem(pos);

            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();


                // Opens screen 44 with the doctor code under "doctor_details" and
                // isFromDoctorDashboard set to false.
                Bundle bundle = new Bundle();
                bundle.putString("doctor_details", item.getDoctorCode());
                bundle.putBoolean("isFromDoctorDashboard", false);
                activity.openScreen(44, bundle);


            }
        });

        // Position is captured at bind; deleteDoctor removes the list entry at that index.
        holder.deleteButton.setOnClickListener(
                new DoctorDeleteListener(this, item, pos));

    }

    public class DoctorViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView specView;
        TextView hospitalView;
        ImageView avatarView;
        RelativeLayout editLayout;
        Button deleteButton;


        public DoctorViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txtName);
            specView = itemView.findViewById(R.id.txtSpec);
            hospitalView = itemView.findViewById(R.id.txtHospital);
            avatarView = itemView.findViewById(R.id.imageAvatar);
            editLayout = itemView.findViewById(R.id.layoutEdit);
            deleteButton = itemView.findViewById(R.id.btnDelete);

            swipeLayouts.add(editLayout);

        }
    }

    /**
     * Ids equal positions, so they shift when earlier rows are deleted or the list is sorted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public DoctorJournalAdapter.DoctorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Set on each holder creation, so it exists before any delete button can be tapped.
        realm = Realm.getDefaultInstance();
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_doctors_journal_my_doctors,
                parent, false);
        return new DoctorViewHolder(view);
    }

    /**
     * Deletes the Product whose sku equals doctorCode, if one exists, then removes the row at pos.
     * A missing product makes the transaction a no-op, and the row is still removed because the UI
     * update sits in finally and is posted to the main Looper.
     */
    public void deleteDoctor(int pos, String doctorCode) {

        final Product p =
                realm.where(Product.class)
                        .equalTo("sku", doctorCode)
                        .findFirst();


        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (p != null) {
                        p.deleteFromRealm();
                    }


                }
            });

        } catch (Exception e) {

            Logger.log("INFO", "Delete Doctor on Realm: " + e);
        } finally {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    notifyItemRemoved(pos);
                    items.remove(pos);
                    // The rows after it are rebound, so their listeners capture the shifted
                    // positions.
                    notifyItemRangeChanged(pos, items.size() - pos);

                }
            });


        }


    }

    /**
     * Sorts the list in place with one of three DoctorItem comparators and redraws. An unknown
     * option leaves the order and skips the redraw; a null option throws NullPointerException from
     * the String switch.
     */
    public void sortDoctors(String sortOption) {

        switch (sortOption) {
            case "doctor_name":
                Collections.sort(items, DoctorItem.BY_NAME);
                notifyDataSetChanged();
                break;
            case "hospital":
                Collections.sort(items, DoctorItem.BY_HOSPITAL);
                notifyDataSetChanged();
                break;
            case "specialization":
                Collections.sort(items, DoctorItem.BY_SPECIALIZATION);
                notifyDataSetChanged();
                break;
        }

    }

    public int getItemCount() {
        return items.size();
    }


}
