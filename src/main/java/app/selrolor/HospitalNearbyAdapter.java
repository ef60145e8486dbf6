/*
 * Binds HospitalInfo providers into the shared provider row: the name, the address or "Not
 * Specified", and a distance line. Tapping a row puts the provider code and name in a Bundle. The
 * dashboard opens screen 18 while UserSession reports a request change, and screen 15 otherwise.
 * The address is shown before the distance is worked out, but the result on screen matches
 * HospitalListAdapter.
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
import models.HospitalInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HospitalNearbyAdapter extends RecyclerView.Adapter<HospitalNearbyAdapter.HospitalNearbyViewHolder> {
    private DashboardActivity activity;
    private List<HospitalInfo> providers;

    public class HospitalNearbyViewHolder extends RecyclerView.ViewHolder {
        TextView address;
        TextView distance;
        TextView providerName;

        public HospitalNearbyViewHolder(View view) {
            super(view);
            this.providerName = (TextView) view.findViewById(R.id.txtProviderName);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.distance = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    public HospitalNearbyAdapter(List<HospitalInfo> providers, DashboardActivity dashboardActivity) {
        this.providers = providers;
        this.activity = dashboardActivity;
    }

    @Override
    public HospitalNearbyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HospitalNearbyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_list_loa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HospitalNearbyViewHolder hospitalNearbyViewHolder, int position) {
        final HospitalInfo hospitalInfo = this.providers.get(position);
        // The address is title-cased before the empty check, so getAddress() must return a
        // non-null string.
        String titleCasedAddress = StringUtils.toTitleCase(hospitalInfo.getAddress());
        Double distance = hospitalInfo.getDistance();
        // Fallback text used only when the address is exactly the empty string.
        String addressText = "Not Specified";
        if (!hospitalInfo.getAddress().isEmpty()) {
            addressText = titleCasedAddress;
        }
        hospitalNearbyViewHolder.providerName.setText(hospitalInfo.getName());
        hospitalNearbyViewHolder.address.setText(addressText);
        String distanceText;
        // Null and exactly 0.0 both give "Geotag Not Found"; any other value, even 1.0, becomes a
        // km line, in that case built from 0.001.
        if (distance == null || distance.doubleValue() == 0.0d) {
            distanceText = "Geotag Not Found";
        } else {
            // Example: 1234.0 / 1000 gives 1.234, so formatMoneyString receives "1.234" and " km
            // away" is appended to its result.
            Double kilometres = Double.valueOf(distance.doubleValue() / 1000.0d);
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.formatMoneyString(kilometres.toString()));
            sb.append(" km away");
            distanceText = sb.toString();
        }
        hospitalNearbyViewHolder.distance.setText(distanceText);
        hospitalNearbyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider code and name are the only values passed on; the address and
                // distance shown in the row are not included.
                Bundle bundle = new Bundle();
                bundle.putInt("providercode", hospitalInfo.getCode());
                bundle.putString("providername", hospitalInfo.getName());
                // The change check happens when tapped, so the destination follows the request at
                // that moment rather than at bind time.
                if (UserSession.getChangingRequest()) {
                    HospitalNearbyAdapter.this.activity.openScreen(18, bundle);
                } else {
                    HospitalNearbyAdapter.this.activity.openScreen(15, bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }
}
