package adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import model.ClinicInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Providers found by name in the member's provider finder. A tap opens the provider details
 * (screen 4) with numberkey 2 and the provider as Gson JSON.
 */
public class ClinicAdapter extends RecyclerView.Adapter<ClinicAdapter.ClinicViewHolder> {
    private List<ClinicInfo> providers;
    private DashboardActivity activity;

    public ClinicAdapter(List<ClinicInfo> providers, DashboardActivity dashboardActivity) {
        this.providers = providers;
        this.activity = dashboardActivity;
    }

    public class ClinicViewHolder extends RecyclerView.ViewHolder {
        TextView providerName;
        TextView address;
        TextView distance;

        public ClinicViewHolder(View view) {
            super(view);
            this.providerName = (TextView) view.findViewById(R.id.txtProviderName);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.distance = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    @Override
    public ClinicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ClinicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_list_loa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ClinicViewHolder holder, int position) {
        final ClinicInfo clinicInfo = this.providers.get(position);
        holder.providerName.setText(clinicInfo.providerName);
        holder.address.setText(clinicInfo.address.isEmpty() ? "Not Specified" : StringUtils.toTitleCase(clinicInfo.address));
        Double distance = clinicInfo.distance;
        if (distance == null || distance.doubleValue() == 0.0d) {
            holder.distance.setText("Geotag Not Found");
        } else {
            holder.distance.setText(AppUtils.formatMoneyString(String.valueOf(distance.doubleValue() / 1000.0d)) + " km away");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("numberkey", 2);
                bundle.putString("selected_network_key", new Gson().toJson(clinicInfo));
                activity.openScreen(4, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }
}
