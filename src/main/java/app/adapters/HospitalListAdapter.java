/*
 * Lists providers with name, address and distance, and opens the provider screen when a row is
 * tapped. Addresses are title-cased, and an empty raw address is shown as "Not Specified".
 * Distances are divided by 1000 and labelled in km, while a missing or zero distance is shown as
 * "Geotag Not Found". A tap stores the provider code and name and opens DashboardActivity screen
 * 22.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.DashboardData;
import model.PharmacyInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HospitalListAdapter extends RecyclerView.Adapter<HospitalListAdapter.HospitalViewHolder> {
    /**
     * Holds PharmacyInfo items, even though rows use the hospital layout shared with
     * NearbyHospitalAdapter.
     */
    private List<PharmacyInfo> providers;
    private DashboardActivity dashboard;

    public HospitalListAdapter(List<PharmacyInfo> providers, DashboardActivity dashboard){
        this.providers = providers;
        this.dashboard = dashboard;
    }

    public class HospitalViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, addressView, distanceView;
        public HospitalViewHolder(View view){
            super (view);
            nameView = (TextView) view.findViewById(R.id.txtProviderName);
            addressView = (TextView) view.findViewById(R.id.txtAddress);
            distanceView = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    @NonNull
    @Override
    public HospitalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_hospital_list_loa, parent, false);
        HospitalViewHolder myViewHolder = new HospitalViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HospitalViewHolder holder, int position) {
        PharmacyInfo provider = providers.get(position);
        String providerAddress = StringUtils.toTitleCase(provider.getAddress());
        Double distance = provider.getDistance();
        // The emptiness test uses the raw address and overrides the title-cased text computed just
        // above.
        if (provider.getAddress().isEmpty()) providerAddress = "Not Specified";
        String providerDistance;
        // The null test comes first, so the == 0 comparison, which unboxes the Double, is never
        // reached with null.
        if (distance == null || distance == 0) {
            providerDistance = "Geotag Not Found";
        } else {
            // For example, a distance of 2500 gives 2.5, whose text "2.5" is passed through
            // formatMoneyString and followed by " km away".
            Double kilometres = distance / 1000;
            providerDistance = AppUtils.formatMoneyString(kilometres.toString()) + " km away";
        }

        holder.nameView.setText(provider.getName());
        holder.addressView.setText(providerAddress);
        holder.distanceView.setText(providerDistance);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code and name go both into the screen extras and into DashboardData (providerCode
                // and providerName).
                Bundle extras = new Bundle();
                extras.putInt("providercode", provider.getCode());
                extras.putString("providername", provider.getName());
                DashboardData.setProviderCode(provider.getCode());
                DashboardData.setProviderName(provider.getName());
                // Screen 22 is the same one NearbyHospitalAdapter opens, with the same extras
                // keys.
                dashboard.openScreen(22, extras);
            }
        });


    }

    @Override
    public int getItemCount() {
        return providers.size();
    }

}
