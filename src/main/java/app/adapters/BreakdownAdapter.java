/*
 * Shows a read-only list of payment breakdown lines, one row per PaymentBreakdown, with the amount
 * formatted as money and the description in title case. Rows come from the list passed to the
 * constructor and are never edited here. For that reason every holder hides the row layout's
 * delete icon.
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

import app.claims.PaymentBreakdown;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class BreakdownAdapter extends RecyclerView.Adapter<BreakdownAdapter.BreakdownViewHolder>{
    /**
     * Held by reference, not copied. getItemCount() and onBindViewHolder read it directly, so
     * outside changes appear only after the owner notifies the adapter.
     */
    private ArrayList<PaymentBreakdown> items;

    public BreakdownAdapter(ArrayList<PaymentBreakdown> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BreakdownViewHolder holder, int position) {
        PaymentBreakdown breakdown = items.get(position);
        holder.amount.setText(AppUtils.formatMoney(breakdown.getAmount()));
        holder.description.setText(StringUtils.toTitleCase(breakdown.getSaDescription()));
    }

    @NonNull
    @Override
    public BreakdownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_or_breakdown_list, parent, false);
        return new BreakdownViewHolder(view);
    }

    public class BreakdownViewHolder extends RecyclerView.ViewHolder {
        TextView description, amount;
        ImageView deleteButton;

        public BreakdownViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.txtDescription);
            amount = itemView.findViewById(R.id.txtAmount);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            // No click listener is attached to this icon, so hiding it is the only handling it
            // gets.
            deleteButton.setVisibility(View.GONE);
        }
    }
}
