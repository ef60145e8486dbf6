/*
 * Draws a list of rider rows from three parallel lists, each row showing the rider name and a
 * price text. For some riders the price text is replaced by a label. The replacement rules run in
 * order on each bind, and later ones overwrite earlier ones.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;

public class RiderAdapter extends RecyclerView.Adapter<RiderAdapter.RiderViewHolder> {

    /**
     * riderNames and riderPrices are read at the same position. The row count comes from
     * riderNames, so riderPrices must be at least as long.
     */
    private ArrayList<String> riderNames, riderPrices;
    /**
     * Read only for telemedicine rows, at the same position as the rider name.
     */
    private ArrayList<Integer> callCounts;

    public class RiderViewHolder extends RecyclerView.ViewHolder {

        TextView riderText, priceText;
        public RiderViewHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.txtPrice);
            riderText = (TextView) view.findViewById(R.id.txtRider);
        }
    }

    public RiderAdapter(ArrayList<String> riderNames, ArrayList<String> riderPrice, ArrayList<Integer> callCounts) {
        this.riderNames = riderNames;
        this.riderPrices = riderPrice;
        this.callCounts = callCounts;
    }
    @Override
    public int getItemCount() {
        return riderNames.size();
    }

    @Override
    public void onBindViewHolder(RiderViewHolder holder, int position) {
        holder.priceText.setText(riderPrices.get(position));
        holder.riderText.setText(riderNames.get(position));
        // A formatted limit of minus one pesos is shown as "AS CHARGED".
        if (riderPrices.get(position).contains("₱-1.00")) {
            holder.priceText.setText("AS CHARGED");
        }
        // Telemedicine rows show a call count instead of a price: 999 gives "UNLIMITED CALL", 1
        // gives "1 CALL", 4 gives "4 CALLS", 0 gives "NO ELIGIBLE CALLS", and a negative count
        // leaves the text empty.
        if (riderNames.get(position).toUpperCase().contains("TELEMED") || riderNames.get(position).toUpperCase().contains("TELEMEDICINE")) {
            String message = "";
            if ( callCounts.get(position) == 999 ) {
                message = "UNLIMITED CALL";
            } else if ( callCounts.get(position) == 1) {
                message = "1 CALL";
            } else if ((callCounts.get(position) > 0)) {
                message = String.valueOf(callCounts.get(position)) + " CALLS";
            } else if ( callCounts.get(position) == 0 ) {
                message = "NO ELIGIBLE CALLS";
            }
            holder.priceText.setText(message);
        }
        // Checked last, so a rider named DENTAL in any letter case always shows "PLAN A".
        if (riderNames.get(position).equalsIgnoreCase("DENTAL")) {
            holder.priceText.setText("PLAN A");
        }
    }

    @Override
    public RiderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_veb_rider, parent, false);
        return new RiderViewHolder(itemView);
    }
}
