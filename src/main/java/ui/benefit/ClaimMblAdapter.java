/*
 * Lists the consumption records of one plan and, on tap, opens dashboard screen 6 with the plan
 * code, title, plan name and the record's amounts. Dates arrive as timestamp strings, and
 * formatDate rewrites them in a long month form. The title, plan code and plan name are fixed for
 * each adapter and copied into every tap's bundle. The intervening number and the amounts come
 * from the tapped record.
 */
package ui.benefit;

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
import java.util.Locale;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import model.ConsumptionRecord;

public class ClaimMblAdapter extends RecyclerView.Adapter<ClaimMblAdapter.ClaimMblViewHolder> {
    /**
     * Package-private fields, set once in the constructor. title, planCode and planName are used
     * only in the tap bundle.
     */
    List<ConsumptionRecord> items;
    DashboardActivity activity;
    String title;
    int planCode;
    String planName;
    public ClaimMblAdapter(String title, List<ConsumptionRecord> items, int planCode, String planName, DashboardActivity activity){
        this.items=items;
        this.activity=activity;
        this.title=title;
        this.planCode=planCode;
        this.planName=planName;

    }

    /**
     * Parses the first 22 characters with a pattern that covers date and time to the second. parse
     * stops where the pattern ends, so anything after the seconds is ignored. The input must be at
     * least 22 characters long. Example: "2021-03-05T14:30:00.000" gives "March 5, 2021", with the
     * month name in the device's default locale.
     */
    private String formatDate(String date) {
        SimpleDateFormat nativeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date dateFromNative = null;
        try {
            dateFromNative = nativeFormat.parse(date.substring(0, 22));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatterDateFormat = new SimpleDateFormat("MMMM d, yyyy");

        return formatterDateFormat.format(dateFromNative);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ClaimMblViewHolder holder, int position) {
        final ConsumptionRecord item= items.get(position);
        holder.category.setText(item.category);
        holder.dateAvailed.setText(formatDate(item.dateAvailed));
        // a 1900 date is shown as no discharge date
        if (!formatDate(item.dateDischarged).contains("1900"))
            holder.dateDischarged.setText(formatDate(item.dateDischarged));
        else
            holder.dateDischarged.setText("");
        // basicAmount is passed to formatMoney as a number, unlike the string-based formatter used
        // in the ABL adapters.
        holder.consumptionAmount.setText(AppUtils.formatMoney(item.basicAmount));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any screen that reads this bundle has to use these exact key spellings,
                // including "interviningno" and "basicmmount".
                Bundle b = new Bundle();
                b.putInt("plancode",planCode);
                b.putString("title",title);
                b.putString("planname", planName);
                b.putString("interviningno", item.interveningNo);
                b.putDouble("basicmmount",item.basicAmount);
                b.putDouble("remainingamount",item.remainingAmount);

                activity.showMainFragment(6, b);
            }
        });
    }

    @Override
    public ClaimMblViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_benefit_claim_mbl, parent, false);
        return new ClaimMblViewHolder(v);
    }

    public class ClaimMblViewHolder extends RecyclerView.ViewHolder{
        TextView category, dateAvailed, dateDischarged, consumptionAmount;

        public ClaimMblViewHolder(View view) {
            super(view);
            category = (TextView) view.findViewById(R.id.txtCategory);
            dateAvailed = (TextView) view.findViewById(R.id.txtDateAvailed);
            dateDischarged = (TextView) view.findViewById(R.id.txtDateDischarged);
            consumptionAmount = (TextView) view.findViewById(R.id.txtConsumptionAmount);
        }
    }
}
