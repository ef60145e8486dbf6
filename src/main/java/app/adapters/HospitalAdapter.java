/*
 * Shows hospital providers as rows of name, address, coordinator and phone, and opens screen 22
 * when a row is tapped. The tap stores the provider's code and name both in DashboardData and in a
 * Bundle passed to DashboardActivity.openScreen.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.DashboardData;
import models.HospitalInfo;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.HospitalViewHolder> {

    private List<HospitalInfo> items;
    private DashboardActivity activity;

    public HospitalAdapter(List<HospitalInfo> items, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HospitalViewHolder holder, int position) {

        final HospitalInfo info = items.get(position);

        // Address and coordinator are title-cased first; the checks below then put "Not Specified"
        // for any of the three fields whose raw value is empty, while the provider name is shown
        // unchanged.
        String address = StringUtils.toTitleCase(info.getAddress());
        String coordinator = StringUtils.toTitleCase(info.getCoordinator());
        String phone = info.getPhone();

        if(info.getAddress().isEmpty()) address = "Not Specified";
        if(info.getCoordinator().isEmpty()) coordinator = "Not Specified";
        if(info.getPhone().isEmpty()) phone = "Not Specified";

        holder.providerName.setText( info.getProviderName() );
        holder.address.setText( address );
        holder.coordinator.setText( coordinator );
        holder.phone.setText( phone );
        // The listener is replaced on each bind and reads the final info captured here, so a tap
        // reports the provider last bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle extras = new Bundle();
                extras.putInt("providercode", info.getProviderCode());
                extras.putString("providername", info.getProviderName());

                // The shared state is set before the screen opens, so it already holds this
                // provider when screen 22 starts.
                DashboardData.setProviderCode(  info.getProviderCode() );
                DashboardData.setProviderName( info.getProviderName() );

                activity.openScreen(22, extras);
            }
        });

    }

    @Override
    public HospitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_hospital_list_reimbursement, parent, false);
        return new HospitalViewHolder(itemView);
    }

    /**
     * Looks up the four text views once per inflated row so each bind only sets text and the click
     * listener.
     */
    public class HospitalViewHolder extends RecyclerView.ViewHolder{

        TextView providerName;
        TextView address;
        TextView coordinator;
        TextView phone;

        public HospitalViewHolder(View view) {
            super(view);

            phone = (TextView)view.findViewById(R.id.txtPhone);
            providerName = (TextView)view.findViewById(R.id.txtProviderName);
            address = (TextView)view.findViewById(R.id.txtAddress);
            coordinator = (TextView)view.findViewById(R.id.txtCoordinator);
        }
    }

}
