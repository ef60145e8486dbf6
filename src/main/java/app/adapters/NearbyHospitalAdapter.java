/*
 * Lists nearby clinics with name, address and distance, using the same row layout, labels and tap
 * behaviour as HospitalListAdapter. An empty address shows "Not Specified", and a null or zero
 * distance shows "Geotag Not Found". Other distances are divided by 1000 and shown in km. A tap
 * stores the clinic's code and name in DashboardData and in the extras, then opens
 * DashboardActivity screen 22.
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
import model.ClinicInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class NearbyHospitalAdapter extends RecyclerView.Adapter<NearbyHospitalAdapter.NearbyHospitalViewHolder> {
    private List<ClinicInfo> nearbyProviders;
    private DashboardActivity dashboard;

    public NearbyHospitalAdapter(List<ClinicInfo> nearbyProviders, DashboardActivity dashboard){
        this.nearbyProviders = nearbyProviders;
        this.dashboard = dashboard;
    }

    public class NearbyHospitalViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, addressView, distanceView;
        public NearbyHospitalViewHolder(View view){
            super (view);
            nameView = (TextView) view.findViewById(R.id.txtProviderName);
            addressView = (TextView) view.findViewById(R.id.txtAddress);
            distanceView = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    @NonNull
    @Override
    public NearbyHospitalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_hospital_list_loa, parent, false);
        NearbyHospitalViewHolder myViewHolder = new NearbyHospitalViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyHospitalViewHolder holder, int position) {
        ClinicInfo provider = nearbyProviders.get(position);
        // Binding reads the public fields directly, while the click handler below uses the
        // getters.
        String providerAddress = StringUtils.toTitleCase(provider.address);
        Double distance = provider.distance;
        String providerDistance;

        // The emptiness check runs on the raw address and overrides the title-cased value computed
        // above.
        if (provider.address.isEmpty()) providerAddress = "Not Specified";
        // Null is tested first, so the unboxing == 0 comparison is never reached with null. For
        // example, a distance of 800 becomes 0.8 before formatMoneyString and " km away".
        if (distance == null || distance == 0) {
            providerDistance = "Geotag Not Found";
        } else {
            Double kilometres = distance / 1000;
            providerDistance = AppUtils.formatMoneyString(kilometres.toString()) + " km away";
        }

        holder.nameView.setText(provider.name);
        holder.addressView.setText(providerAddress);
        holder.distanceView.setText(providerDistance);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putInt("providercode", provider.getCode());
                extras.putString("providername", provider.getName());
                DashboardData.setProviderCode(provider.getCode());
                DashboardData.setProviderName(provider.getName());
                // The values are placed in DashboardData before the screen opens, and they match
                // the extras passed with it.
                dashboard.openScreen(22, extras);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nearbyProviders.size();
    }

}
