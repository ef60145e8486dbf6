/*
 * Lists medical benefit plans with their limits and sends a tap to a dashboard screen chosen by
 * plan type. Binding picks the limit label from the plan name and the limit text from the amount;
 * a zero amount is shown as "As Charged", and both paths append the unit. On tap, MBL and DDL
 * plans open screen 7 and ABL plans open screen 5, each with the plan code and name in a bundle,
 * while other plan types do nothing.
 */
package ui.benefit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import model.MedicalBenefit;

public class MedicalBenefitAdapter extends RecyclerView.Adapter<MedicalBenefitAdapter.MedicalBenefitViewHolder> {
    private List<MedicalBenefit> items;
    private DashboardActivity activity;


    public MedicalBenefitAdapter(List<MedicalBenefit> items, DashboardActivity activity)
    {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MedicalBenefitViewHolder extends RecyclerView.ViewHolder{
        TextView planName;
        TextView benefitTitle;
        TextView limitType;
        TextView limitAmount;
        TextView info;
        TextView limitAmountLabel;

        public MedicalBenefitViewHolder(View view) {
            super(view);
            planName = (TextView) view.findViewById(R.id.txtPlanName);
            benefitTitle =  (TextView) view.findViewById(R.id.txtBenefitTitle);
            limitType =  (TextView) view.findViewById(R.id.txtLimitType);
            limitAmount = (TextView) view.findViewById(R.id.txtLimitAmount);
            info = (TextView) view.findViewById(R.id.txtInfo);
            limitAmountLabel = (TextView) view.findViewById(R.id.lblLimitAmount);
        }
    }

    @Override
    public void onBindViewHolder(MedicalBenefitViewHolder holder, int position) {
        MedicalBenefit item = items.get(position);
        holder.planName.setText(item.getPlanName());
        holder.limitType.setText(StringUtils.toTitleCase(item.getLimitType()));
        // Grouping pattern with no decimal places. Amounts are rounded to whole numbers
        // (half-even) and grouped by thousands, so 25000.0 shows as "25,000".
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        // Only the label differs between APE and the other plans, and the APE check ignores case.
        // The limit text is built the same way in both branches.
        if(item.getPlanName().equalsIgnoreCase("APE")){
            holder.limitAmountLabel.setText("Benefit");
            // A zero limit shows "As Charged" in place of a number. Example with unit "visit":
            // zero gives "As Charged/Visit" once title-cased, and 1500 gives "1,500/Visit".
            if(item.getLimitAmount() == 0){
                holder.limitAmount.setText("As Charged" +"/"+ StringUtils.toTitleCase(item.getUnit()));
            }
            else {
                String amount = decimalFormat.format(item.getLimitAmount());
                holder.limitAmount.setText(amount + "/" + StringUtils.toTitleCase(item.getUnit()));
            }
        }else {
            holder.limitAmountLabel.setText("Limit Amount");
            if(item.getLimitAmount() == 0){
                holder.limitAmount.setText("As Charged" +"/"+ StringUtils.toTitleCase(item.getUnit()));
            }
            else {
                String amount = decimalFormat.format(item.getLimitAmount());
                holder.limitAmount.setText(amount + "/" + StringUtils.toTitleCase(item.getUnit()));
            }
        }
        // Every row gets the same fixed title, whatever the plan.
        holder.benefitTitle.setText("Medical Benefit");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plan type comparison is case-sensitive, unlike the APE check on the name
                // above.
                if(item.getPlanType().equals("MBL") || item.getPlanType().equals("DDL")){
                    Bundle b = new Bundle();
                    b.putInt("plancode",item.getPlanCode());
                    b.putString("planname", item.getPlanName());
                    activity.showMainFragment(7, b);
                }
                else if (item.getPlanType().equals("ABL")){
                    Bundle b = new Bundle();
                    b.putInt("plancode",item.getPlanCode());
                    b.putString("planname", item.getPlanName());
                    // Only the ABL route adds "limittype", and it carries the plan type rather
                    // than the limit type shown in the row.
                    b.putString("limittype", item.getPlanType());
                    activity.showMainFragment(5, b);
                }

            }
        });

    }

    @Override
    public MedicalBenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_medical_benefit, parent, false);
        return new MedicalBenefitViewHolder(v);
    }
}
