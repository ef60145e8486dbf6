package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import model.PharmacyInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Providers of a city in the provider search before sign-in. A tap shows the provider details
 * (fragment 3 of LandingActivity) with numberkey 3 and the provider as Gson JSON.
 */
public class PharmacyAdapter extends RecyclerView.Adapter<PharmacyAdapter.PharmacyViewHolder> {
    private List<PharmacyInfo> providers;
    private LandingActivity activity;

    public PharmacyAdapter(List<PharmacyInfo> providers, LandingActivity landingActivity) {
        this.providers = providers;
        this.activity = landingActivity;
    }

    public class PharmacyViewHolder extends RecyclerView.ViewHolder {
        TextView providerName;
        TextView address;
        TextView distance;

        public PharmacyViewHolder(View view) {
            super(view);
            this.providerName = (TextView) view.findViewById(R.id.txtProviderName);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.distance = (TextView) view.findViewById(R.id.txtKM);
        }
    }

    @Override
    public PharmacyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PharmacyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_list_loa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PharmacyViewHolder holder, int position) {
        final PharmacyInfo pharmacyInfo = this.providers.get(position);
        holder.providerName.setText(pharmacyInfo.getName());
        holder.address.setText(pharmacyInfo.getAddress().isEmpty() ? "Not Specified" : StringUtils.toTitleCase(pharmacyInfo.getAddress()));
        Double distance = pharmacyInfo.getDistance();
        if (distance == null || distance.doubleValue() == 0.0d) {
            holder.distance.setText("Geotag Not Found");
        } else {
            holder.distance.setText(AppUtils.formatMoneyString(String.valueOf(distance.doubleValue() / 1000.0d)) + " km away");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("numberkey", 3);
                bundle.putString("selected_network_key", new Gson().toJson(pharmacyInfo));
                activity.showFragment(3, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.providers.size();
    }
}
