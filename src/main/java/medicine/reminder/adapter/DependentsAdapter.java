/*
 * Lists family members as rows with a name, a photo and a checkbox, and keeps the ticked members
 * in the shared static lists StringLists.ids and StringLists.names. onCreateViewHolder inflates a
 * row and opens the default Realm. onBindViewHolder decrypts and shows the name, attaches the
 * checkbox listener, sets the starting tick through markChecked and then picks the photo. Tapping
 * anywhere on a row flips its checkbox, and that runs the same listener, so the shared lists
 * follow what the user sees.
 */
package medicine.reminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppState;
import app.config.StringLists;
import app.util.AppUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;

import model.MemberItem;

public class DependentsAdapter extends RecyclerView.Adapter<DependentsAdapter.DependentViewHolder> {
    private List<MemberItem> dependents;
    public ArrayList<String>selectedNames;
    public ArrayList<String>checkedNames;
    /**
     * markChecked compares member ids against this list, so it has to hold ids and not display
     * names for a row to start ticked.
     */
    public ArrayList<String>allNames;
    Activity activity;
    Realm realm;

    public DependentsAdapter(List<MemberItem> items, ArrayList<String> names, Context context) {
        this.dependents = items;
        this.selectedNames = new ArrayList<String>();
        this.checkedNames = new ArrayList<String>();
        this.allNames = names;
        // The cast means the context passed in must be an Activity; any other Context fails here
        // with a ClassCastException.
        this.activity = (Activity) context;
    }

    /**
     * Does nothing when id is null. An id found in allNames is always ticked; any other id is
     * ticked only if StringLists.ids already has it, so ids in allNames are never unticked here.
     */
    private void markChecked(CheckBox checkbox, String id) {
        if (id != null && dependents != null) {
            // Checks allNames, not selectedNames. Otherwise the box follows whether the id is
            // recorded in StringLists.
            if (allNames.contains(id)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(StringLists.ids.contains(id));
            }
        }
    }

    @Override
    public DependentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs once per new row view, so each call opens the default Realm again and replaces the
        // reference kept in the field.
        realm = Realm.getDefaultInstance();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_medicine_reminder_dependents, parent, false);
        return new DependentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DependentViewHolder holder, int position) {
        final MemberItem member = dependents.get(position);

            if (dependents != null) {
                String firstNameKey = "firstname";
                String lastNameKey = "lastname";
                String name = "";

                // When the decrypted last name is empty, the raw stored first and last names are
                // shown as "first, last". Otherwise both are decrypted and joined with a space.
                if(AppUtils.decryptWithKey(lastNameKey,member.getLastName()).isEmpty()){
                    name = member.getFirstName()+ ", " + member.getLastName();
                } else {
                    name = AppUtils.decryptWithKey(firstNameKey,member.getFirstName()) +" "+ AppUtils.decryptWithKey(lastNameKey,member.getLastName());
                }

                //if member item is currently user
                if(member.getLastName() == null){
                    name = "ME";
                }

                holder.nameView.setText(name);
                // The listener is set before markChecked, so the starting setChecked on a recycled
                // row runs this member's listener and not the one left from the row's previous
                // member. Ticking adds the first name and id only if the id is absent, and
                // unticking removes them only if it is present, so repeated events cannot add
                // duplicates.
                holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if(!StringLists.ids.contains(member.getId()) ){
                                StringLists.names.add(member.getFirstName());
                                StringLists.ids.add(member.getId());
                            }
                        } else {
                            if(StringLists.ids.contains(member.getId())){
                                StringLists.names.remove(member.getFirstName());
                                StringLists.ids.remove(member.getId());
                            }
                        }
                    }
                });

                markChecked(holder.selectCheckBox, member.getId());

                // Clears the photo so a recycled row does not keep the previous member's picture
                // when this member has none.
                holder.photoView.setImageDrawable(null);
                //if member has a profile picture
                if(member.getProfilePicture() != null){
                    //if member is the current user
                    if(name.equalsIgnoreCase("Me")) {
                        // The current user's picture comes from AppState.memberInfo and is trimmed
                        // before decoding; an empty or null value leaves the photo cleared.
                        if(AppState.memberInfo.profilePicture != null && !AppState.memberInfo.profilePicture.isEmpty()){
                            holder.photoView.setImageBitmap(AppUtils.decodeBase64Bitmap(AppState.memberInfo.profilePicture.trim()));
                        }
                    } else { //otherwise use the member's own picture
                        Logger.log("print", "base64 profile: " + member.getProfilePicture());
                        if(!member.getProfilePicture().equals("")){
                            holder.photoView.setImageBitmap(AppUtils.decodeBase64Bitmap(member.getProfilePicture()));
                        }
                    }
                }

                //current user's picture is set even when the member has no profile picture
                if(name.equalsIgnoreCase("Me")) {
                    if(AppState.memberInfo.profilePicture != null && !AppState.memberInfo.profilePicture.isEmpty()){
                        holder.photoView.setImageBitmap(AppUtils.decodeBase64Bitmap(AppState.memberInfo.profilePicture.trim()));
                    }
                }
            }
            // setChecked raises the checked-change listener above, so a tap on the row updates
            // StringLists the same way as a tap on the box.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.selectCheckBox.isChecked()) {
                        holder.selectCheckBox.setChecked(false);
                    } else {
                        holder.selectCheckBox.setChecked(true);
                    }
                }
            });
        }

    @Override
    public int getItemCount() {
        // Assumes the list passed to the constructor is not null.
        return dependents.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the base class's item id.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the base class's view type, so every row shares one layout.
        return super.getItemViewType(position);
    }

    public class DependentViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectCheckBox;
        TextView nameView;
        ImageView photoView;

        public DependentViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.txtName);
            photoView = v.findViewById(R.id.imgProfile);
            selectCheckBox = v.findViewById(R.id.checkboxSelected);
        }
    }
}
