/*
 * Lists a member's family dependents in a RecyclerView, one row each with name, relationship,
 * birth date, photo and a hidden edit strip that holds a delete button. onBindViewHolder fills a
 * row from its MemberItem and wires the tap, swipe and delete handlers, and the swipe handlers
 * reach the row's edit strip through the shared containers list by the bound position. A delete
 * runs DeleteClickListener, then isNameInUse, then a confirmation dialog, then deleteDependent,
 * whose Realm transaction deletes the matching Customer and then has RemoveItemRunnable drop the
 * item from dependents. The Realm instance used by the check and the delete is the one stored in
 * onCreateViewHolder.
 */
package family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppState;
import app.data.ContactRecord;
import app.data.Customer;
import app.data.ServiceRecord;
import model.MemberItem;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.StringUtils;
import app.util.SwipeTouchListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.CardDependent;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.FamilyViewHolder> {

    /**
     * Backing list shown in order; RemoveItemRunnable removes entries from it after a delete.
     */
    public ArrayList<MemberItem> dependents;
    DashboardActivity activity;
    /**
     * Read only during binding, so a change shows on rows only once they are bound again.
     */
    public boolean editMode = false;
    private Realm realm;
    /**
     * Gets one editContainer per view holder, each stored at the position its holder is bound to.
     * showItem and hideItem index it by the adapter position they are given.
     */
    private ArrayList<LinearLayout> containers = new ArrayList<>();

    DialogHelper alert;

    /**
     * The list is kept as given, not copied, so later changes to it by the caller show in the
     * adapter.
     */
    public FamilyAdapter(ArrayList<MemberItem> dependents, DashboardActivity activity){
        this.dependents = dependents;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return dependents.size();
    }

    @Override
    public void onBindViewHolder(FamilyViewHolder holder, int position) {

        final MemberItem member = dependents.get(position);
        // Pads containers with nulls so that set(position, …) below is in range even when holders
        // were bound out of order.
        while (containers.size() <= position)
            containers.add(null);
        containers.set(position, holder.editContainer);

        StringBuilder name;

        if (!member.isFromMas()) {
            // Non-MAS names are stored encrypted, each field under its own key; for example
            // "Reyes", "Ana" and middle name "Lopez" become "Reyes, Ana L." before capitalizing.
            name = new StringBuilder(AppUtils.decryptWithKey("lastname", member.getLastName()) + ", " + AppUtils.decryptWithKey("firstname", member.getFirstName()));
            // A null or empty decrypted middle name adds nothing, which also keeps charAt(0) from
            // failing on an empty string.
            if (member.getMiddleName() != null && !AppUtils.decryptWithKey("miname", member.getMiddleName()).isEmpty())
                name.append(" ").append(AppUtils.decryptWithKey("miname", member.getMiddleName()).charAt(0)).append(".");

            holder.nameText.setText(AppUtils.capitalizeWords(name.toString()));
            holder.lionIcon.setVisibility(View.GONE);
        } else {
            // MAS names are used as stored, just trimmed. The lion icon is hidden only in the
            // branch above and shown here.
            name = new StringBuilder(member.getLastName().trim() + ", " + (member.getFirstName()).trim());
            holder.lionIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(StringUtils.capitalizeWords(name.toString()));
        }

        if (editMode){
            holder.editContainer.setVisibility(View.VISIBLE);
        }else {
            holder.editContainer.setVisibility(View.GONE);
        }

        holder.relationshipText.setText(StringUtils.capitalizeWords(member.getRelationship()));
        holder.birthdateText.setText(DateUtils.formatFullDate(member.getBirthDate()));

        // A null or empty photo string both fall back to the default avatar; only a non-empty
        // string is decoded.
        if (member.getPhotoBase64()==null){
            holder.profileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar));
        } else if (!member.getPhotoBase64().isEmpty()){
            //decode the stored Base64 photo
            Bitmap bitmap = AppUtils.decodeBase64Bitmap(member.getPhotoBase64());
            holder.profileImage.setImageBitmap(bitmap);
        }else {
            holder.profileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar));
        }

        holder.lionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dependentIntent = new Intent(activity, CardDependent.class);
                dependentIntent.putExtra("dependentcode", member.getCode());
                activity.startActivity(dependentIntent);
            }
        });

        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity){
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                Bundle bundle = new Bundle();
                // Exactly one of the two keys carries the member's code; the other gets the
                // literal string "null", so the opened screen can tell app-added dependents from
                // MAS members.
                if (member.isFromMas() == false) {
                    bundle.putString("dependentcode", member.getCode());
                    bundle.putString("memberno", "null");
                } else {
                    bundle.putString("dependentcode", "null");
                    bundle.putString("memberno", member.getCode());
                }

                // Opens screen index 1 of the dashboard with the bundle built above.
                activity.openScreen(1, bundle);

            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // position is the value captured when this row was bound, not the holder's current
                // adapter position.
                showItem(position);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                hideItem(position);
            }
        });


        // The listener keeps the member and bind-time position so the confirm dialog can delete
        // the right entry later.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, member, position));

    }

    final void deleteDependent(final MemberItem dependent, final int position){
        // Looks up the Customer whose label equals the dependent's code; findFirst gives null if
        // there is none.
        Customer customer = realm.where(Customer.class).equalTo("label", dependent.getCode()).findFirst();
        try {
            // Realm runs the transaction synchronously on this thread; any exception thrown inside
            // it cancels the transaction and lands in the catch below, where it is only logged.
            realm.executeTransaction(new DeleteTransactionCallback(this, customer,position));
        }catch (Exception ex){
            Logger.log("print", "Delete family Error: "+ex);
        }
    }

    /**
     * Exactly one of serviceRecord and contactRecord is expected to be non-null; a null
     * serviceRecord sends control to the contact branch, which reads contactRecord.
     */
    private ArrayList<String> findMatchingMembers(String name, ServiceRecord serviceRecord, ContactRecord contactRecord){

        String decryptedMember;
        ArrayList<String> foundMembers = new ArrayList<>();

        if (serviceRecord!=null){

            // Service records keep family members as plain text joined by "_", e.g. "A1_B2" split
            // into "A1" and "B2"; a name "b2" then matches "B2" since the test ignores case.
            String[] members = serviceRecord.getFamilyMembers().split("_");

            for (int i = 0; i < members.length; i++){
                if (name.equalsIgnoreCase(members[i])){
                    foundMembers.add(members[i]);
                }

                //inspect all names
                Logger.log("print","Reminder Family found: "+ members[i] + " : " + name);
            }

            return foundMembers;

        }else{
            // Contact records keep the same "_"-joined list but encrypted, so it is decrypted
            // first.
            decryptedMember = AppUtils.decryptWithKey("familymember", contactRecord.getFamilyMembers());
            String[] members = decryptedMember.split("_");

            for (int i = 0; i < members.length; i++){
                if (name.equalsIgnoreCase(members[i])){
                    foundMembers.add(members[i]);
                }

                //inspect all names
                Logger.log("print","Doctor Family found: "+ members[i] + " : " + name);
            }

            return foundMembers;
        }

    }

    /**
     * Returns true if any undeleted service or contact record for the current profile lists this
     * member's code (the records keep the codes of the members they are for). The loops keep going after the first match.
     */
    final boolean isNameInUse(String name){

        // Stays false unless some record's list matches; both result sets are scanned in full
        // either way.
        boolean found = false;

        // Contact records are selected by preferred being false and postalCode equal to the
        // profile's member code.
        RealmResults<ContactRecord> doctorList = realm.where(ContactRecord.class)
                .equalTo("preferred",false)
                .equalTo("postalCode", AppState.profile.memberCode).findAll();

        // Service records are selected by required being false and serviceName equal to the member
        // code as a string.
        RealmResults<ServiceRecord> laboratoryList = realm.where(ServiceRecord.class)
                .equalTo("required", false)
                .equalTo("serviceName", String.valueOf(AppState.profile.memberCode))
                .findAll();

        if ((laboratoryList != null) && (laboratoryList.size() > 0)) {
            for (ServiceRecord serviceRecord : laboratoryList) {
                if (findMatchingMembers(name, serviceRecord, null).size() > 0) {
                    found = true;
                }

            }
        }

        if ((doctorList != null) && (doctorList.size() > 0)) {
            for (ContactRecord contactRecord : doctorList) {

                if (findMatchingMembers(name, null,contactRecord).size()>0){
                    found = true;
                }
            }
        }

        return found;
    }


    @Override
    public FamilyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Each new holder replaces the stored Realm instance, so deleteDependent and isNameInUse
        // need at least one holder to have been created first.
        realm = Realm.getDefaultInstance();

        FamilyViewHolder familyViewHolder;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_family, viewGroup, false);
        familyViewHolder = new FamilyViewHolder(view);

        return familyViewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Both overrides only defer to the base class: ids are not stable and every row uses one
        // view type.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Reveals the edit strip by making it visible and animating it back to its resting x offset of
     * 0.
     */
    public void showItem(int position){
        containers.get(position).setVisibility(View.VISIBLE);
        containers.get(position).animate().translationX(0);
    }

    public void hideItem(int position){
        // The slide-out target is the strip's own width, moving it right by one full width.
        containers.get(position).animate().translationX(containers.get(position).getWidth());
        containers.get(position).setVisibility(View.GONE);
    }



    /**
     * Resolves each row view once by id, so binding only sets values.
     */
    public class FamilyViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        ImageView lionIcon;
        TextView nameText;
        TextView relationshipText;
        TextView birthdateText;

        LinearLayout editContainer;
        Button deleteButton;

        public FamilyViewHolder(View view){
            super(view);

            profileImage = view.findViewById(R.id.imgProfile);
            lionIcon= view.findViewById(R.id.imgLion);
            nameText = view.findViewById(R.id.txtName);
            relationshipText = view.findViewById(R.id.txtRelationship);
            birthdateText = view.findViewById(R.id.txtBirthdate);

            editContainer = view.findViewById(R.id.containerEdit);
            deleteButton = view.findViewById(R.id.btnDelete);

            // Adds every new holder's strip to the end of containers as soon as the holder is
            // built; onBindViewHolder then sets the entry at the bound position.
            containers.add(editContainer);
        }
    }

    /**
     * Lets a delete go ahead only for non-MAS members whose code no matching record lists; every
     * other case ends in a message.
     */
    class DeleteClickListener implements View.OnClickListener{

        final FamilyAdapter adapter;
        final MemberItem member;
        final int position;

        DeleteClickListener(FamilyAdapter adapter, MemberItem member, int position){
            this.adapter = adapter;
            this.member = member;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            //ask confirmation first before deleting
            if (!member.isFromMas()){
                // The member's code, not its display name, is what isNameInUse compares against
                // the record lists.
                if (!adapter.isNameInUse(member.getCode())) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(adapter.activity);

                    adb.setMessage("Are you sure you want to delete this dependent? ");
                    adb.setPositiveButton("YES", new ConfirmDeleteListener(this));
                    adb.setNegativeButton("CANCEL", new CancelDeleteListener(this));

                    AppUtils.styleAlertButtons(adb, adapter.activity);

                }
                else adapter.alert = new DialogHelper("", "Selected Dependent is currently "
                            + "in use. Attempt to delete dependent is denied.", adapter.activity);

            }else {
                //Warn the user that selected name is from MAS

                AlertDialog.Builder adb = new AlertDialog.Builder(adapter.activity);

                adb.setMessage("Selected Dependent is from MAS. Attempt to delete dependent is denied.");
                adb.setPositiveButton("OK", new AckDeniedListener(this));

                AppUtils.styleAlertButtons(adb, adapter.activity);
            }
        }

        /**
         * The YES handler closes the dialog, then deletes using the member and position captured
         * when the row was bound.
         */
        class ConfirmDeleteListener implements DialogInterface.OnClickListener{

            final DeleteClickListener clickListener;

            ConfirmDeleteListener(DeleteClickListener clickListener){
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //delete the family member from the local database
                clickListener.adapter.deleteDependent(clickListener.member, clickListener.position);
            }
        }

        /**
         * Cancel and acknowledge only close the dialog; no data changes.
         */
        class CancelDeleteListener implements DialogInterface.OnClickListener{

            final DeleteClickListener clickListener;

            CancelDeleteListener(DeleteClickListener clickListener){
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

        class AckDeniedListener implements DialogInterface.OnClickListener{

            final DeleteClickListener clickListener;

            AckDeniedListener(DeleteClickListener clickListener){
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Holds the Customer to delete and the list position to remove once the deletion is done.
     */
    class DeleteTransactionCallback implements Realm.Transaction{

        final FamilyAdapter adapter;
        final Customer customer;
        final int position;

        DeleteTransactionCallback(FamilyAdapter adapter, Customer customer, int position){
            this.adapter = adapter;
            this.customer = customer;
            this.position = position;
        }

        @Override
        public void execute(Realm realm) {
            // Runs inside the transaction; a null customer would throw here and end in the catch
            // in deleteDependent, so no list update is posted.
            customer.deleteFromRealm();


            // The list change is sent to the UI thread; when the transaction runs on that thread,
            // runOnUiThread runs the runnable at once, still inside the transaction.
            adapter.activity.runOnUiThread(new RemoveItemRunnable(this));
        }

        class RemoveItemRunnable implements Runnable{

            final DeleteTransactionCallback callback;

            RemoveItemRunnable(DeleteTransactionCallback callback){
                this.callback = callback;
            }

            @Override
            public void run() {
                // The order is fixed: notifyItemRemoved gets the old position, the item is removed
                // from dependents, and notifyItemRangeChanged then gets the same position with the
                // new, smaller size.
                callback.adapter.notifyItemRemoved(callback.position);
                callback.adapter.dependents.remove(callback.position);

                callback.adapter.notifyItemRangeChanged(callback.position, callback.adapter.dependents.size());
            }
        }

    }
}
