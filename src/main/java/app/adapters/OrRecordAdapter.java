/*
 * Lists the official receipt groups entered for a new reimbursement, one row per BillingGroup
 * showing its number, date and formatted total. A row tap asks the ReimbursementCreateFragment to
 * edit the entry at that index. The delete icon asks for confirmation before removing the group
 * from DashboardData and rebinding. When a removal leaves no groups, the fragment's
 * resetOrImages() is called.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.attachment.image.ReimbursementCreateFragment;
import app.config.BillingGroup;
import app.config.DashboardData;
import app.util.AppUtils;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class OrRecordAdapter extends RecyclerView.Adapter<OrRecordAdapter.OrRecordViewHolder>{
    private DashboardActivity activity;
    private ArrayList<BillingGroup> records;
    private ReimbursementCreateFragment listener;

    public OrRecordAdapter(ArrayList<BillingGroup> records, ReimbursementCreateFragment listener, DashboardActivity activity) {
        this.activity = activity;
        this.records = records;
        this.listener = listener;
    }

    /**
     * Removes from DashboardData.getOfficialReceipts(), not from records, so the row disappears on refresh
     * only when both are the same list.
     */
    private void confirmRemove(int position){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Are you sure you want to remove this record?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The position is the one captured when the row was last bound.
                // notifyDataSetChanged() then rebinds every row so that each click listener picks
                // up its shifted index. For example, removing index 0 of three moves the other two
                // to 0 and 1.
                DashboardData.getOfficialReceipts().remove(position);
                notifyDataSetChanged();

                // Only the removal that empties the list reaches resetOrImages(); removing one
                // group of several leaves the fragment as it is.
                if(DashboardData.getOfficialReceipts().size() == 0){
                    listener.resetOrImages();
                }
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The builder goes to AppUtils.styleAlertButtons along with the activity; this method
        // never calls create() or show() itself.
        AppUtils.styleAlertButtons(alert, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull OrRecordViewHolder holder, int position) {
        BillingGroup record = records.get(position);

        // getOrDate() fills the date field and getOrNumber() the number field. The total is formatted
        // as money from a string.
        holder.orAmount.setText(AppUtils.formatMoneyString(record.getTotal()));
        holder.orDate.setText(record.getOrDate());
        holder.orNumber.setText(record.getOrNumber());

        // Logs each group's detail count on every bind, and binding runs again after each
        // notifyDataSetChanged().
        Logger.log("print", "main or size: " + record.getDetails().size());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is passed, not the group, so the fragment looks up the entry itself.
                // The index is the one from the latest bind.
                listener.editOrEntry(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove(position);
            }
        });
    }

    @NonNull
    @Override
    public OrRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._adapter_or_list, parent, false);
        return new OrRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class OrRecordViewHolder extends RecyclerView.ViewHolder {
        TextView orNumber, orDate, orAmount;
        ImageView deleteButton;

        public OrRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            orNumber = itemView.findViewById(R.id.txtORNumber);
            orDate = itemView.findViewById(R.id.txtORDate);
            orAmount = itemView.findViewById(R.id.txtORAmount);
            // The delete icon's visibility is not changed here, so it follows the layout.
            deleteButton = itemView.findViewById(R.id.imgDelete);
        }
    }
}
