/*
 * Lists life benefit plans as rows of plan name and benefit amount, with no click handling. Plan
 * names are title-cased and amounts go through formatMoney.
 */
package ui.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import model.LifeBenefit;

public class LifeBenefitAdapter extends RecyclerView.Adapter<LifeBenefitAdapter.LifeBenefitViewHolder> {
    /**
     * Read by index on bind and by size for the row count; the adapter keeps no other state.
     */
    private List<LifeBenefit> items;


    public LifeBenefitAdapter(List<LifeBenefit> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LifeBenefitViewHolder extends RecyclerView.ViewHolder{
        TextView planName;
        TextView benefitAmount;

        public LifeBenefitViewHolder(View view) {
            super(view);
            planName = (TextView) view.findViewById(R.id.txtPlanName);
            benefitAmount =  (TextView) view.findViewById(R.id.txtBenefitAmount);
        }
    }

    @Override
    public void onBindViewHolder(LifeBenefitViewHolder holder, int position) {
        LifeBenefit item = items.get(position);
        holder.planName.setText(StringUtils.toTitleCase(item.getPlanName()));
        // String.valueOf wraps the formatMoney result before it is set as text.
        holder.benefitAmount.setText( String.valueOf(AppUtils.formatMoney(item.getBenefitAmount())));
    }

    @Override
    public LifeBenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout supplies the two text views the view holder looks up.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_life_benefit, parent, false);
        return new LifeBenefitViewHolder(v);
    }
}
