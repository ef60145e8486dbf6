/*
 * Shows claim rows with provider, claim type, date availed and consumption amount, and opens the
 * ClaimDescription activity for the tapped claim. The list is used as passed in, with no sorting
 * or copying. The activity given to the constructor both builds and starts the intent.
 */
package ui.benefit;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.benefit.ClaimDescription;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import model.BenefitClaim;

public class BenefitClaimAblAdapter extends RecyclerView.Adapter<BenefitClaimAblAdapter.BenefitClaimAblViewHolder> {
    /**
     * Caller-owned list, read by position on each bind; its size sets the row count.
     */
    private List<BenefitClaim> items;
    private DashboardActivity activity;

    public BenefitClaimAblAdapter(List<BenefitClaim> items, DashboardActivity activity)
    {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BenefitClaimAblViewHolder extends RecyclerView.ViewHolder{
        TextView providerName, claimType, consumptionAmount, dateAvailed;

        public BenefitClaimAblViewHolder(View view) {
            super(view);
            providerName = (TextView) view.findViewById(R.id.txtProviderName);
            claimType = (TextView) view.findViewById(R.id.txtClaimType);
            consumptionAmount = (TextView) view.findViewById(R.id.txtConsumptionAmount);
            dateAvailed =  (TextView) view.findViewById(R.id.txtDateAvailed);
        }
    }

    @Override
    public void onBindViewHolder(BenefitClaimAblViewHolder holder, int position) {
        BenefitClaim item = items.get(position);
        holder.providerName.setText(StringUtils.toTitleCase(item.providerName));
        holder.claimType.setText(item.claimType);
        holder.dateAvailed.setText(AppUtils.formatDateLong(item.dateAvailed));
        // consumptionAmount is turned into a string before formatting, because formatMoneyString
        // takes text rather than a number.
        holder.consumptionAmount.setText(AppUtils.formatMoneyString(String.valueOf(item.consumptionAmount)));
        // Each bind replaces the listener, so a recycled row always opens the claim it now shows.
        // The claim code travels under the key "claim_code_key", and the receiving activity has to
        // read it by that same name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ClaimDescription.class);
                intent.putExtra("claim_code_key", item.claimCode);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public BenefitClaimAblViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as ClaimAblAdapter.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_benefit_claim_abl, parent, false);
        return new BenefitClaimAblViewHolder(v);
    }
}
