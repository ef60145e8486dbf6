/*
 * Binds VisitItem records to swipeable rows showing the doctor, the family members the
 * consultation was for and the consult date. Each bind queries Realm for the doctor's Product and
 * for each member's Customer or MemberInfo. It also stores the row's edit layout in swipeLayouts
 * at its position so swipe gestures can slide that layout in or out. A single tap calls
 * openScreen(46), the edit button calls openScreen(45), and the delete button goes through
 * VisitDeleteListener, which holds this adapter. sortVisits and updateVisits change the list and
 * redraw every row.
 */
package app.adapters2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ContactRecord;
import app.data.Customer;
import app.data.Invoice;
import app.data.MemberInfo;
import app.data.Product;

import app.util.AppUtils;
import app.util.DateUtils;
import app.util.SwipeTouchListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import logging.Logger;

import model.VisitItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.VisitViewHolder> {

    /**
     * Public, and replaced as a whole by updateVisits. Row listeners index it by the position
     * captured at bind time.
     */
    public ArrayList<VisitItem> visits;
    DashboardActivity activity;
    /**
     * While true, every bound row shows its edit layout. It is read only during binding, so a
     * change needs refresh or another notify call before it shows.
     */
    public boolean editMode = false;
    /**
     * Assigned only in onCreateViewHolder, so it is null until the first holder is created. Both
     * binding and deleteVisit query through it.
     */
    private Realm realm;
    /**
     * Scratch state rewritten by each buildFamilyNames call. onBindViewHolder reads this field
     * directly right after that call.
     */
    private String familyNames = "";
    private ArrayList<String> memberCodes = new ArrayList<>();

    /**
     * One entry is appended for each created holder, and each bind stores the row's layout at its
     * position. The swipe helpers index it by the adapter position captured at bind time.
     */
    public ArrayList<RelativeLayout> swipeLayouts = new ArrayList<>();

    /**
     * Animates the edit layout right by its own width, moving it off the row's right edge, and
     * leaves its visibility unchanged.
     */
    private void hideSwipeLayout(int position ) {
        int leftWidth = swipeLayouts.get(position).getWidth();
        swipeLayouts.get(position).animate().translationX(leftWidth);
    }

    /**
     * Makes the edit layout visible and animates it back to zero offset.
     */
    private void showSwipeLayout(int position ) {
        swipeLayouts.get(position).setVisibility(View.VISIBLE);
        swipeLayouts.get(position).animate().translationX(0.0f);
    }

    public void updateVisits (ArrayList<VisitItem> visits) {
        this.visits = visits;
        notifyDataSetChanged();
    }

    public VisitAdapter(ArrayList<VisitItem> visits, DashboardActivity activity) {
        this.visits = visits;
        this.activity = activity;
    }

    /**
     * Redraws every row from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Decrypts the visit's family code, splits it on underscores into member codes, and resolves
     * each code to a first name. It tries Customer by label first, then MemberInfo by memberNo,
     * and skips codes that match neither. Names are joined with " and " when there are exactly two
     * codes and with ", " otherwise, e.g. three resolved codes give "A, B, C". If no name
     * resolves, the result is "Me".
     */
    private String buildFamilyNames(VisitItem visit){
        familyNames = "";
        //  split the family member codes
        memberCodes = new ArrayList<>();
        String encrypted = visit.getFamilyCode();
        String decrypted = AppUtils.decryptWithKey("familymember", encrypted).trim();
        String[] familyList = decrypted.split("_");
        for (int i = 0; i < familyList.length; i++) {
            memberCodes.add(familyList[i]);
        }

        //  get list of names
        for (int i = 0 ; i < memberCodes.size(); i++) {
            Customer customer = realm.where(Customer.class)
                    .equalTo("label", memberCodes.get(i))
                    .findFirst();
            Logger.log("print", memberCodes.get(i));
            if (customer != null) {
                if (memberCodes.size() == 2) {
                    if (i == 0) {
                        familyNames = AppUtils.decryptWithKey("firstname", customer.getEmail());
                    } else {
                        familyNames = familyNames + " and " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                    }
                } else {
                    if (i == 0) {
                        familyNames = AppUtils.decryptWithKey("firstname", customer.getEmail());
                    } else {
                        familyNames = familyNames + ", " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                    }
                }
            } else {
                MemberInfo memberInfo = realm.where(MemberInfo.class)
                        .equalTo("memberNo", memberCodes.get(i))
                        .findFirst();
                if (memberInfo != null) {
                    String fullname = memberInfo.getFullName();
                    // Expects "LAST, FIRST" and keeps the text after the first comma, lower-cased
                    // with its first letter capitalised: "LAST, FIRST" gives "First". A name with
                    // no comma is used whole; only blanks after the comma throws here.
                    String[] nameParts = fullname.split(",");
                    fullname = nameParts[nameParts.length > 1 ? 1 : 0].toLowerCase().trim();
                    fullname = fullname.substring(0, 1).toUpperCase() + fullname.substring(1);

                    if (memberCodes.size() == 2) {
                        if (i == 0) {
                            familyNames = fullname;
                        } else {
                            familyNames = familyNames + " and " + fullname;
                        }
                    } else {
                        if (i == 0) {
                            familyNames = fullname;
                        } else {
                            familyNames = familyNames + ", " + fullname;
                        }
                    }

                }

            }

        }

        if (familyNames.isEmpty()) {
            familyNames = "Me";
        }

        return familyNames;
    }

    public class VisitViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtReason, txtConsultDate, txtConsultationFor;
        ImageView avatar;
        public ConstraintLayout foreground;
        public RelativeLayout editLayout;
        Button editButton, deleteButton;

        public VisitViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtReason = itemView.findViewById(R.id.txtReason);
            txtConsultDate = itemView.findViewById(R.id.txtConsultDate);
            txtConsultationFor = itemView.findViewById(R.id.txtConcultationFor);
            avatar = itemView.findViewById(R.id.imageAvatar);
            foreground = itemView.findViewById(R.id.viewForeGround);

            editLayout = itemView.findViewById(R.id.layoutEdit);
            editButton = itemView.findViewById(R.id.btnEdit);
            deleteButton = itemView.findViewById(R.id.btnDelete);

            //  add view in an arraylist swipeviews
            swipeLayouts.add(editLayout);
        }

    }

    @Override
    public VisitAdapter.VisitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //  init realm
        realm = Realm.getDefaultInstance();
        VisitAdapter.VisitViewHolder viewHolder = null;
        //  inflate the layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_doctors_journal_visits,parent,false);
        viewHolder = new VisitAdapter.VisitViewHolder(view);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(VisitViewHolder holder, int position) {
        VisitItem visit = visits.get(position);
        // Pads the list with nulls so set() works when a position is bound before lower ones. For
        // example, binding position 5 on a 3-entry list adds three nulls first.
        while (swipeLayouts.size() <= position) {
            swipeLayouts.add(null);
        }
        swipeLayouts.set(position, holder.editLayout);
        // The result also lands in the familyNames field, and the setText calls below read that
        // field rather than this local.
        String families = buildFamilyNames(visit);

        // The visit's doctor code is matched against Product.sku. The brand is decrypted for the
        // displayed name, and a non-empty tag is decoded as a Base64 avatar. An empty tag leaves
        // the ImageView as it was.
        Product p = realm.where(Product.class)
                .equalTo("sku", visit.getDoctorCode())
                .findFirst();
        if (p != null) {
            //  bind doctor's details
            holder.txtName.setText(AppUtils.decryptWithKey("doctorname", p.getBrand()));
            holder.txtConsultationFor.setText("Consultation for: " + familyNames);
            if (!p.getTag().isEmpty()) {
                holder.avatar.setImageBitmap(AppUtils.decodeBase64Bitmap(p.getTag()));
            }
        } else {
            //  no doctor record found, fall back to the name stored on the visit
            holder.txtName.setText(visit.getDoctorName());
            holder.txtConsultationFor.setText("Consultation for: " + familyNames);
        }

        //  set edit mode
        if (editMode) {
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
        }

        //  bind visit details
        holder.txtConsultDate.setText(DateUtils.formatAbbrevDate(visit.getConsultDate()));


        // The listener captures position as it was at bind time, and the tap and both swipes use
        // that value to index visits and swipeLayouts.
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSingleTap() {
                super.onSingleTap();

                Bundle logNoteCode = new Bundle();
                logNoteCode.putString("visit_id", visits.get(position).getId());
                activity.openScreen(46, logNoteCode);
            }

            //  show edit layout
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                showSwipeLayout(position);
            }

            //  hide edit layout
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideSwipeLayout(position);
            }


        });

        //  edit button click listener
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  open the edit visit screen
                Bundle args = new Bundle();
                // p is the doctor record found at bind time; its sku is sent as the doctor code,
                // or the visit's own doctor code when no record was found.
                args.putString("doctor_code", p != null ? p.getSku() : visit.getDoctorCode());
                args.putString("visit_id", visit.getId());
                activity.openScreen(45, args);
            }
        });

        //  delete button
        holder.deleteButton.setOnClickListener(new VisitDeleteListener(this, position, visit));
    }

    //  delete entry
    public void deleteVisit(int position, String consultCode) {

        //  find the consultation entry to delete
        ContactRecord visit = realm.where(ContactRecord.class).equalTo("contactName", consultCode).findFirst();
        // Invoices are queried before the transaction. A missing record leaves this null, and the
        // null check inside the transaction keeps it from being iterated.
        RealmResults<Invoice> invoices = visit == null ? null
                : realm.where(Invoice.class).equalTo("customer", visit.getCode()).findAll();

        //  delete the selected entry
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (visit != null) {
                        visit.deleteFromRealm();

                        // do the same for invoices
                        for (Invoice i : invoices) {
                            i.deleteFromRealm();
                        }
                    }
                }
            });
        } catch (Exception e) {

        } finally {
            visits.remove(position);
            // Rebinds the rows from position onward so their captured positions match the shifted
            // list, then animates the removal.
            notifyItemRangeChanged(position, visits.size());
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public long getItemId(int position) {
        // Both ids and view types are the position itself. With a distinct view type per position,
        // RecyclerView reuses a holder only at the position it was created for.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Sorts the list in place with one of VisitItem's comparators and redraws every row. Any other
     * key, e.g. "clinic", leaves order and display unchanged, and a null key throws because a
     * String switch calls hashCode.
     */
    public void sortVisits(String sortby) {


        switch (sortby) {
            case "hospital" :
                Collections.sort(visits, VisitItem.HOSPITAL);
                notifyDataSetChanged();
                break;
            case "doctor_name":
                Collections.sort(visits, VisitItem.DOCTOR_NAME);
                notifyDataSetChanged();
                break;
            case "newest_date":
                Collections.sort(visits, VisitItem.NEWEST_DATE);
                notifyDataSetChanged();
                break;
            case "oldest_date":
                Collections.sort(visits, VisitItem.OLDEST_DATE);
                notifyDataSetChanged();
                break;
        }
    }



}
