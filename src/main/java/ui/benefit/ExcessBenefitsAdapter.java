/*
 * Shows a read-only list of claim summaries, each row giving provider, case number, claim type,
 * excess amount and date availed. No row is clickable, and only the amount and the date are
 * reformatted.
 */
package ui.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.AppUtils;

import ph.ClaimSummary;
import ph.com.caldevio.generalimobilekit.R;

public class ExcessBenefitsAdapter extends RecyclerView.Adapter<ExcessBenefitsAdapter.ExcessBenefitViewHolder> {
    /**
     * The caller's list, used in place. The row count follows its size, and the caller must notify
     * the adapter after changing it.
     */
    private List<ClaimSummary> items;


    public ExcessBenefitsAdapter(List<ClaimSummary> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExcessBenefitViewHolder extends RecyclerView.ViewHolder{
        TextView providerName, caseNumber, claimType, excessAmount,dateAvailed;

        public ExcessBenefitViewHolder(View view) {
            super(view);
            providerName = (TextView) view.findViewById(R.id.txtProviderName);
            excessAmount =  (TextView) view.findViewById(R.id.txtExcessAmount);
            claimType =  (TextView) view.findViewById(R.id.txtClaimType);
            caseNumber = (TextView) view.findViewById(R.id.txtCaseNumber);
            dateAvailed =  (TextView) view.findViewById(R.id.txtDateAvailed);
        }
    }

    @Override
    public void onBindViewHolder(ExcessBenefitViewHolder holder, int position) {
        ClaimSummary item = items.get(position);
        // The provider name is shown as stored, without the title casing the availments adapter
        // applies.
        holder.providerName.setText(item.providerName);
        holder.caseNumber.setText(item.caseNo);
        // The excess column is filled from eobAmount, which is passed to formatMoney as a number.
        holder.excessAmount.setText(AppUtils.formatMoney(item.eobAmount));
        holder.claimType.setText(item.claimType);
        holder.dateAvailed.setText(AppUtils.formatDateLong(item.dateAvailed));

    }

    @Override
    public ExcessBenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, as RecyclerView
        // expects.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_excess_benefits, parent, false);
        return new ExcessBenefitViewHolder(v);
    }
}
