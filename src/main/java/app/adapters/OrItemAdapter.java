/*
 * Lists payment orders read-only. Each row shows the order date converted by
 * DateUtils.isoToLongDate, the order number and the money-formatted total. Tapping a row hands
 * that PaymentOrder object to the ReimbursementDetailsFragment's showOrDetails. No row offers
 * deletion, because every holder hides its delete icon.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.attachment.image.ReimbursementDetailsFragment;
import app.claims.PaymentOrder;
import app.util.AppUtils;
import app.util.DateUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class OrItemAdapter extends RecyclerView.Adapter<OrItemAdapter.OrItemViewHolder>{
    private DashboardActivity activity;
    /**
     * Kept by reference, so each row reflects the list's contents at the time it is bound.
     */
    private ArrayList<PaymentOrder> items;

    private ReimbursementDetailsFragment listener;

    public OrItemAdapter(ArrayList<PaymentOrder> items, ReimbursementDetailsFragment listener, DashboardActivity activity) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrItemViewHolder holder, int position) {
        PaymentOrder order = items.get(position);

        holder.orDate.setText(DateUtils.isoToLongDate(order.getOrDate()));
        holder.orNumber.setText(order.getOrNo());
        // String.valueOf wraps the formatted value so that setText always receives a String.
        holder.orAmount.setText(String.valueOf(AppUtils.formatMoney(order.getTotalAmount())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order object itself is passed, not its index, so the detail view does not
                // depend on the row position staying current.
                listener.showOrDetails(order);
            }
        });
    }

    @NonNull
    @Override
    public OrItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._adapter_or_list, parent, false);
        return new OrItemViewHolder(view);
    }

    public class OrItemViewHolder extends RecyclerView.ViewHolder {
        TextView orNumber, orDate, orAmount;
        ImageView deleteButton;

        public OrItemViewHolder(@NonNull View itemView) {
            super(itemView);
            orNumber = itemView.findViewById(R.id.txtORNumber);
            orDate = itemView.findViewById(R.id.txtORDate);
            orAmount = itemView.findViewById(R.id.txtORAmount);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            // No listener is attached to this icon, so hiding it is the only handling it gets.
            deleteButton.setVisibility(View.GONE);
        }
    }
}
