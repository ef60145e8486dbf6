/*
 * Lists plan options with a name and a value text, plus an info icon when the option has tooltip
 * text. The constructor used decides the setup. One supplies a DependentEnrollmentFragment for
 * tooltips; the other supplies a DependentEnrollFragment plus a planType that picks which
 * telemedicine call count to show. onBindViewHolder builds the value text in layers, each later
 * rule overriding the earlier ones.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.quatebex.DependentEnrollFragment;
import app.quatebex.DependentEnrollmentFragment;
import app.enrollment.PlanOption;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {
    private ArrayList<PlanOption> plans;
    /**
     * Stays 0 with the DependentEnrollmentFragment constructor. Values 0 and 1 read
     * getEligibleCalls, while 2 to 4 read the 3, 6 and 12 call counts.
     */
    private int planType = 0;

    DependentEnrollFragment infoListener;
    DependentEnrollmentFragment detailListener;

    public PlanAdapter(ArrayList<PlanOption> plans, DependentEnrollmentFragment detailListener) {
        this.plans = plans;
        this.detailListener = detailListener;
    }

    public PlanAdapter(ArrayList<PlanOption> plans, int planType, DependentEnrollFragment infoListener) {
        this.plans = plans;
        this.planType = planType;
        this.infoListener = infoListener;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        final PlanOption plan = plans.get(position);


        // The default text is the formatted limit; a limit of 0 becomes "₱0.00" and -1 becomes "AS
        // CHARGED".
        String display = "₱" + AppUtils.formatAmount(plan.getLimitAmount());

        if (plan.getLimitAmount() == 0) {
            display = "₱0.00";
        } else if (plan.getLimitAmount() == -1) {
            display = "AS CHARGED";
        }

        // The tooltip must be non-blank and one of the listeners set; the click then forwards to
        // whichever listener is non-null. The else branch is needed because holders are recycled.
        if ((plan.getTooltip().trim().isEmpty() == false && detailListener != null) || (plan.getTooltip().trim().isEmpty() == false && infoListener != null)) {
            //Show Info Icon
            holder.infoImage.setVisibility(View.VISIBLE);
            holder.infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoListener != null) {
                        infoListener.showTooltip(plan.getTooltip());
                    }

                    if (detailListener != null) {
                        detailListener.showToolTip(plan.getTooltip());
                    }
                }
            });
        } else {
            //Hide Info Icon
            holder.infoImage.setVisibility(View.GONE);
        }

        if (plan.getSobPlanName().toUpperCase().contains("TELEMED") || plan.getSobPlanName().toUpperCase().contains("TELEMEDICINE")) {
            //Tele Med call info
            int currentCall = 0;

            // A planType outside 0 to 4 leaves currentCall at 0, so the row reads "NO ELIGIBLE
            // CALLS". For example, planType 3 with getEligibleCall6() of 4 shows "4 CALLS", and
            // 999 shows "UNLIMITED CALL". A negative count matches no branch and keeps the limit
            // text.
            if (planType == 1 || planType == 0) {
                currentCall = plan.getEligibleCalls();
            } else if (planType == 2) {
                currentCall = plan.getEligibleCall3();
            } else if (planType == 3) {
                currentCall = plan.getEligibleCall6();
            } else if (planType == 4) {
                currentCall = plan.getEligibleCall12();
            }

            if (currentCall == 999) {
                display = "UNLIMITED CALL";
            } else if (currentCall == 1) {
                display = "1 CALL";
            } else if (currentCall > 0) {
                display = currentCall + " CALLS";
            } else if (currentCall == 0) {
                display = "NO ELIGIBLE CALLS";
            }
        }

        // Checked last, so an option named DENTAL, in any letter case, shows "PLAN A" whatever its
        // limit or call count.
        if (plan.getSobPlanName().equalsIgnoreCase("DENTAL")) {
            display = "PLAN A";
        }

        holder.priceText.setText(display);
        holder.nameText.setText(plan.getSobPlanName());
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_package_plan, parent, false);
        PlanHolder holder = new PlanHolder(view);
        return holder;
    }

    public class PlanHolder extends RecyclerView.ViewHolder {
        TextView priceText, nameText;
        ImageView infoImage;

        public PlanHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtProductName);
            priceText = itemView.findViewById(R.id.txtPrice);
            infoImage = itemView.findViewById(R.id.imgInfo);
        }
    }
}
