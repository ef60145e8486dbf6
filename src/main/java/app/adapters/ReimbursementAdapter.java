/*
 * Lists reimbursement claims, one row per Claim, showing the provider, member name and member
 * number after AppUtils.decryptWithKey, the availed date, the claim number with its status in
 * capitals, the image count and the amount. Tapping a row's view-record text copies that claim's
 * fields into GlobalState and opens screen 20 with extras for a plain list tap. formatDisplayDate
 * turns the claim's posted timestamp into the date text stored for that screen.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.claims.Claim;
import app.config.GlobalState;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class ReimbursementAdapter extends RecyclerView.Adapter<ReimbursementAdapter.ReimbursementViewHolder> {

    private List<Claim> items;
    private DashboardActivity activity;

    public ReimbursementAdapter(List<Claim> items, DashboardActivity activity){
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ReimbursementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_reimbursement_list, parent, false);
        return new ReimbursementViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses at most the first 21 characters. The pattern reads the first 19
     * ("yyyy-MM-ddTHH:mm:ss"), and parse ignores the two extra characters after it. Only the "MMMM
     * d, yyyy" text is returned, for example a full month name, then the day without padding, then
     * the year.
     */
    public String formatDisplayDate(String value){

        Date renderDate = null;

        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing; a value shorter than the 19 characters the pattern needs, such as a date alone
        // or an empty string, throws and comes back unchanged.
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {

            // If parse fails, the exception is printed and the unparsed value is returned as is.
            renderDate = sdfIn.parse(  value.substring(0, Math.min(21, value.length()))  );
        } catch (ParseException e) {
            e.printStackTrace();
            return value;
        }

        // Only this format's result is returned; the month name follows the device's default
        // locale and time zone because none is passed.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a");

        String strDate = outputFormat.format(renderDate);
        String strDay = dayFormat.format(renderDate);
        String strTime = timeFormat.format(renderDate);
        int nHour = Integer.parseInt(strTime.substring(0, 2));

        return strDate;
    }

    @Override
    public void onBindViewHolder(ReimbursementViewHolder holder, int position) {

        final Claim claim = items.get(position);
        // Provider name, member name and member number each go through AppUtils.decryptWithKey
        // with their own key name before display; only the provider name is then title-cased.
        holder.hospital.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("providername", claim.providerName)));
        // The row shows dateAvailed in AppUtils' day-first form, while the record screen receives
        // datePosted through formatDisplayDate.
        holder.dateAvailed.setText(AppUtils.formatDateDayFirst(claim.dateAvailed));
        holder.entryNo.setText(claim.claimNo + " (" + claim.status.toUpperCase() + ")");
        holder.imagesNo.setText( String.valueOf(claim.imageCount));

        holder.amount.setText(AppUtils.formatMoney(claim.amount));
        holder.memberName.setText(AppUtils.decryptWithKey("membername", claim.memberName));
        holder.certificateNo.setText(AppUtils.decryptWithKey("memberno", claim.memberNo));
        holder.viewRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendImageCode is stored as the global count, and SelroLorAdapter sends it as
                // "sendimagecode" when deleting an image. The record screen reads the rest of
                // these globals.
                GlobalState.setReimbursementId( claim.sendImageCode );
                // GlobalState gets the provider name as stored on the claim, not the decrypted
                // text shown in the row.
                GlobalState.setProviderName( claim.providerName );
                GlobalState.setDateAvailed( formatDisplayDate( claim.datePosted ) );
                GlobalState.setStatus( claim.status.toUpperCase() );
                GlobalState.setAmount(claim.amount);
                GlobalState.setStatusDetail( claim.requirementStatusName );

                GlobalState.setOrders( claim.getOrders() );

                Bundle extras = new Bundle();
                // isviewimages 0 and fromnotification false mark this as an ordinary tap from the
                // list for screen 20.
                extras.putInt("isviewimages", 0 );
                extras.putBoolean("fromnotification", false);
                activity.openScreen(20, extras);
            }
        });

    }


    /**
     * Caches the row's text views so each bind only sets text and the view-record listener.
     */
    public class ReimbursementViewHolder extends RecyclerView.ViewHolder{

        TextView hospital;
        TextView dateAvailed;
        TextView entryNo;
        TextView imagesNo;
        TextView amount;
        TextView memberName;
        TextView certificateNo;
        TextView viewRecord;

        public ReimbursementViewHolder(View view) {
            super(view);

            hospital = (TextView)view.findViewById(R.id.txtHospital);
            certificateNo = (TextView)view.findViewById(R.id.txtCertificateNo);
            imagesNo = (TextView)view.findViewById(R.id.txtImagesNo);
            entryNo = (TextView)view.findViewById(R.id.txtEntryNo);
            dateAvailed = (TextView)view.findViewById(R.id.txtDateAvailed);
            amount = (TextView)view.findViewById(R.id.txtAmount);
            memberName = (TextView)view.findViewById(R.id.txtMemberName);
            certificateNo = (TextView)view.findViewById(R.id.txtCertificateNo);
            viewRecord = (TextView)view.findViewById(R.id.txtViewRecord);

        }
    }

}
