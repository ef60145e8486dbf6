/*
 * Binds ClinicInfo search results into the shared provider row, reading the address, distance and
 * shown name straight from the item's fields. An empty address shows "Not Specified", and a null
 * or zero distance shows "Geotag Not Found". Any other distance is divided by 1000 and shown in
 * km. A tap gives the dashboard a Bundle with the provider code and name, opening screen 18 during
 * a request change and screen 15 otherwise.
 */
package app.selrolor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.UserSession;
import model.ClinicInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HospitalSearchAdapter extends RecyclerView.Adapter<HospitalSearchAdapter.HospitalSearchViewHolder> {
    private DashboardActivity activity;
    private List<ClinicInfo> providers;

    public class HospitalSearchViewHolder extends RecyclerView.ViewHolder {
        TextView address;
        TextView distance;
        TextView providerName;

        public HospitalSearchViewHolder(View view) {
            super(view);
            this.providerName = (TextView) view.findViewById(R.id.txtProviderName);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.distance = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    public HospitalSearchAdapter(List<ClinicInfo> providers, DashboardActivity dashboardActivity) {
        this.providers = providers;
        this.activity = dashboardActivity;
    }

    @Override
    public HospitalSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HospitalSearchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_list_loa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HospitalSearchViewHolder hospitalSearchViewHolder, int position) {
        final ClinicInfo clinicInfo = this.providers.get(position);
        // The address field is title-cased before it is checked, so it must not be null.
        String titleCasedAddress = StringUtils.toTitleCase(clinicInfo.address);
        Double distance = clinicInfo.distance;
        String addressText = "Not Specified";
        // Only an empty string falls back to "Not Specified".
        if (!clinicInfo.address.isEmpty()) {
            addressText = titleCasedAddress;
        }
        String distanceText;
        if (distance == null || distance.doubleValue() == 0.0d) {
            distanceText = "Geotag Not Found";
        } else {
            // Example: 750.0 / 1000 gives 0.75, so the line is formatMoneyString("0.75") followed
            // by " km away".
            Double kilometres = Double.valueOf(distance.doubleValue() / 1000.0d);
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.formatMoneyString(kilometres.toString()));
            sb.append(" km away");
            distanceText = sb.toString();
        }
        // The row shows the providerName field, while the tap bundle below is built from
        // getName().
        hospitalSearchViewHolder.providerName.setText(clinicInfo.providerName);
        hospitalSearchViewHolder.address.setText(addressText);
        hospitalSearchViewHolder.distance.setText(distanceText);
        hospitalSearchViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("providercode", clinicInfo.getCode());
                bundle.putString("providername", clinicInfo.getName());
                // Checked at tap time: a change of provider goes to screen 18, a new request to
                // screen 15, with the same bundle either way.
                if (UserSession.getChangingRequest()) {
                    HospitalSearchAdapter.this.activity.openScreen(18, bundle);
                } else {
                    HospitalSearchAdapter.this.activity.openScreen(15, bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }
}
