/*
 * Lists billing lines as rows of a title-cased label and a formatted amount, each with a delete
 * icon that asks for confirmation before removing the line. The rows come from the items list, but
 * removal acts on the lists in DashboardData: for mode 0 or 1 the breakdown items, for any other
 * mode the details of the official receipt at sourceIndex. After a removal every row is rebound,
 * modes 0 and 1 also call updateTotalAmount on the create fragment, and hideOrList is called once
 * the edited list has no entries left.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.attachment.image.ReimbursementCreateFragment;
import app.claims.BillingItem;
import app.config.DashboardData;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class BillingItemAdapter extends RecyclerView.Adapter<BillingItemAdapter.BreakdownViewHolder> {

    /**
     * Rows shown and counted by getItemCount; removals go to the DashboardData list chosen by
     * mode, not through this field.
     */
    public ArrayList<BillingItem> items;
    private ReimbursementCreateFragment createFragment;
    private DashboardActivity activity;

    /**
     * 0 or 1 selects the breakdown list; any other value selects the receipt details at
     * sourceIndex.
     */
    private int mode = 0;
    private int sourceIndex = 0;

    public BillingItemAdapter(ArrayList<BillingItem> items,  ReimbursementCreateFragment createFragment, DashboardActivity activity, int mode, int sourceIndex){

        this.activity = activity;
        this.createFragment = createFragment;
        this.items = items;

        this.mode = mode;
        this.sourceIndex = sourceIndex;

    }

    /**
     * The position comes from the row's last bind and indexes the DashboardData list chosen by
     * mode; for example, with mode 2 and sourceIndex 1, position 3 removes the fourth detail of
     * the second official receipt.
     */
    private void confirmRemoveItem(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to remove this item?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                dialog.dismiss();

                if( mode == 1 || mode == 0) {
                    DashboardData.getBreakdownItems().remove(position);
                    createFragment.updateTotalAmount();
                }else{
                    DashboardData.getOfficialReceipts().get(sourceIndex).getDetails().remove(position);
                }
                // Rebinding every row renews the positions captured by the delete listeners, which
                // shift down by one after each removal.
                notifyDataSetChanged();

                if( mode == 1 || mode == 0) {

                    if( DashboardData.getBreakdownItems().size() == 0 ){
                        createFragment.hideOrList();
                    }

                }else{

                    if( DashboardData.getOfficialReceipts().get(sourceIndex).getDetails().size() == 0 ){
                        createFragment.hideOrList();
                    }
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        AppUtils.styleAlertButtons( builder, activity );
    }
    
    @Override
    public void onBindViewHolder(BreakdownViewHolder holder, final int position) {

        BillingItem item = items.get(position);

        holder.amount.setText( AppUtils.formatMoney( item.getAmount() ) );
        holder.description.setText( StringUtils.toTitleCase(item.getLabel())  );
        // The listener keeps the position from this bind; it stays in step because each removal
        // rebinds the whole list.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                confirmRemoveItem( position );
            }
        });

    }

    @Override
    public BreakdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_or_breakdown_list, parent, false);
        return new BreakdownViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class BreakdownViewHolder extends RecyclerView.ViewHolder{
        
        TextView description;
        TextView amount;
        
        ImageView deleteIcon;

        public BreakdownViewHolder(View view) {
            super(view);
            
            description = (TextView)view.findViewById(R.id.txtDescription);
            amount = (TextView)view.findViewById(R.id.txtAmount);
            
            deleteIcon = (ImageView)view.findViewById(R.id.imgDelete);

        }
    }
}
