/*
 * Lists providers from PharmacyInfo items, showing the name, a title-cased address or "Not
 * Specified", and a distance in kilometres or "Geotag Not Found". A tap puts the provider code and
 * name in a Bundle. The dashboard then opens screen 18 when UserSession reports a request change,
 * and screen 15 otherwise. HospitalNearbyAdapter and HospitalSearchAdapter bind the same row
 * layout in the same way for other item types.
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
import model.PharmacyInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HospitalListAdapter extends RecyclerView.Adapter<HospitalListAdapter.HospitalListViewHolder> {
    private DashboardActivity activity;
    private List<PharmacyInfo> providers;

    public HospitalListAdapter(List<PharmacyInfo> providers, DashboardActivity dashboardActivity) {
        this.providers = providers;
        this.activity = dashboardActivity;
    }

    public class HospitalListViewHolder extends RecyclerView.ViewHolder {
        TextView address;
        TextView distance;
        TextView providerName;

        public HospitalListViewHolder(View view) {
            super(view);
            this.providerName = (TextView) view.findViewById(R.id.txtProviderName);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.distance = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    @Override
    public HospitalListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HospitalListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_list_loa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HospitalListViewHolder hospitalListViewHolder, int position) {
        final PharmacyInfo pharmacyInfo = this.providers.get(position);
        // Title-casing runs before the empty check, so getAddress() must not be null even when the
        // fallback text is used.
        String titleCasedAddress = StringUtils.toTitleCase(pharmacyInfo.getAddress());
        Double distance = pharmacyInfo.getDistance();
        // Only an empty string selects this fallback; an address made only of spaces is not
        // treated as empty.
        String addressText = "Not Specified";
        if (!pharmacyInfo.getAddress().isEmpty()) {
            addressText = titleCasedAddress;
        }
        // A null or exactly zero distance means no geotag. Otherwise distance is divided by 1000.
        // For example, 2500.0 becomes "2.5", goes through formatMoneyString, and gets " km away"
        // appended.
        String distanceText;
        if (distance == null || distance.doubleValue() == 0.0d) {
            distanceText = "Geotag Not Found";
        } else {
            // Another example: 1234.0 / 1000 gives 1.234, whose toString "1.234" is what
            // formatMoneyString receives.
            Double kilometres = Double.valueOf(distance.doubleValue() / 1000.0d);
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.formatMoneyString(kilometres.toString()));
            sb.append(" km away");
            distanceText = sb.toString();
        }
        // The name is shown as it comes, unlike the address, which is title-cased.
        hospitalListViewHolder.providerName.setText(pharmacyInfo.getName());
        hospitalListViewHolder.address.setText(addressText);
        hospitalListViewHolder.distance.setText(distanceText);
        hospitalListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both target screens receive the same providercode and providername keys; only
                // the screen number differs.
                Bundle bundle = new Bundle();
                bundle.putInt("providercode", pharmacyInfo.getCode());
                bundle.putString("providername", pharmacyInfo.getName());
                // The change flag is read at tap time, not bind time, so the target screen follows
                // the current request.
                if (UserSession.getChangingRequest()) {
                    HospitalListAdapter.this.activity.openScreen(18, bundle);
                } else {
                    HospitalListAdapter.this.activity.openScreen(15, bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }
}
