/*
 * Binds claim records from a caller-owned list into availment rows, and lets the caller reorder
 * that list by date or by case type. sortBy sorts the same list object the constructor received,
 * so the caller's list changes order too, and then it redraws every row. Each bind first blanks
 * the LOA label, number and PDF icon, and fills them only for case type 0 (LOA) or 1
 * (Reimbursement). On LOA rows the PDF icon passes the claim type and LOA number to the fragment
 * given as presenter.
 */
package ui.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.benefits.LoaReportFragment;
import logging.Logger;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.ClaimDetail;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class BenefitAvailmentsAdapter extends RecyclerView.Adapter<BenefitAvailmentsAdapter.AvailmentViewHolder> {
    /**
     * Held by reference, not copied. sortBy reorders it in place and getItemCount reads its size,
     * so it must not be null.
     */
    private List<ClaimDetail> benefits;
    private DashboardActivity activity;
    private LoaReportFragment presenter;

    public BenefitAvailmentsAdapter(List<ClaimDetail> benefits, DashboardActivity activity, LoaReportFragment presenter)
    {
        this.benefits = benefits;
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Keys that match no case leave the order unchanged and skip the redraw. Each matched case
     * sorts with its comparator and then calls notifyDataSetChanged, because every position may
     * have moved.
     */
    public void sortBy(String sortOrder){
        switch (sortOrder){
            case "newest_dateavailed":
                Collections.sort(benefits, ClaimDetail.dateDescending);
                notifyDataSetChanged();
                break;
            case "oldest_dateavailed":
                Collections.sort(benefits, ClaimDetail.dateAscending);
                notifyDataSetChanged();
                break;
            case "oldest_casetype":
                Collections.sort(benefits, ClaimDetail.caseTypeAscending);
                notifyDataSetChanged();
                break;
            case "newest_casetype":
                Collections.sort(benefits, ClaimDetail.caseTypeDescending);
                notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    public class AvailmentViewHolder extends RecyclerView.ViewHolder{
        TextView providerName, caseNumber, claimAmount,dateAvailed,description,loaNumber, loaLabel;
        ImageView pdfIcon;
        TextView benefitTitle;

        public AvailmentViewHolder(View view) {
            super(view);

            description =  (TextView) view.findViewById(R.id.txtDescription);
            providerName = (TextView) view.findViewById(R.id.txtProviderName);
            benefitTitle = (TextView) view.findViewById(R.id.txtBenefitTitle);
            caseNumber = (TextView) view.findViewById(R.id.txtCaseNumber);
            claimAmount =  (TextView) view.findViewById(R.id.txtClaimAmount);
            dateAvailed =  (TextView) view.findViewById(R.id.txtDateAvailed);
            loaNumber = (TextView) view.findViewById(R.id.txtLOANo);
            loaLabel =  (TextView) view.findViewById(R.id.lblLOANo);
            pdfIcon = (ImageView) view.findViewById(R.id.imgPDF);
        }
    }

    @Override
    public void onBindViewHolder(AvailmentViewHolder holder, int position) {
        ClaimDetail item = benefits.get(position);
        holder.providerName.setText(StringUtils.toTitleCase(item.providerName));
        // Example: caseNo "A100" with claimType "X" is shown as "A100 (X)".
        String caseNo = item.caseNo + " (" + item.claimType + ")";
        holder.caseNumber.setText(caseNo);
        holder.claimAmount.setText(AppUtils.formatMoneyString(String.valueOf(item.amount)));
        holder.dateAvailed.setText(AppUtils.formatDateLong(item.dateAvailed));

        holder.description.setText(StringUtils.toTitleCase(item.description));
        // Rows are recycled, so these three resets stop a reused LOA row from carrying its label,
        // number or PDF icon into a row of another case type.
        holder.loaLabel.setText("");
        holder.loaNumber.setText("");
        holder.pdfIcon.setVisibility(View.GONE);

        // Case types other than 0 and 1 match neither branch and keep the blank label, the blank
        // number and the hidden icon set above.
        if(item.caseType == 0){ //LOA
            holder.loaLabel.setText("LOA No.");
            holder.loaNumber.setText(item.loaNo);
            holder.pdfIcon.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and replaces the one left by the row's previous
            // item. Rows of other case types may keep an old listener, but their icon is hidden,
            // so it cannot be tapped.
            holder.pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log("PREVIEW LOA");
                    presenter.requestPdfPermission(item.claimType, item.loaNo);
                }
            });
        }
        else if (item.caseType == 1){   //Reimbursement
            // The LOA number slot stays empty here, and the label alone marks the row.
            holder.loaLabel.setText("Reimbursement");
            holder.loaNumber.setText("");
            holder.pdfIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public AvailmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_benefit_availments, parent, false);
        return new AvailmentViewHolder(v);
    }
}
