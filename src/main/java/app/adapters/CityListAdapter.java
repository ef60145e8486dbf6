/*
 * Shows a list of cities as tappable rows inside the dashboard. Each bound row gets its name in
 * title case, a divider hidden only on the final row, and a click handler. The handler records the
 * chosen city both in a Bundle of screen extras and in the static LastResponse fields, then asks
 * DashboardActivity to open screen 25 with those extras.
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

import app.config.LastResponse;
import model.CityItem;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    private List<CityItem> cities;
    private DashboardActivity dashboard;

    public CityListAdapter(List<CityItem> cities, DashboardActivity dashboard){
        this.cities = cities;
        this.dashboard = dashboard;
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        View divider;
        public CityViewHolder(View view){
            super (view);
            cityName = (TextView) view.findViewById(R.id.txtCityName);
            divider = view.findViewById(R.id.lineDivider);
        }
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_hospital_city, parent, false);
        CityViewHolder myViewHolder = new CityViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        CityItem city = cities.get(position);
        holder.cityName.setText(StringUtils.toTitleCase(city.getName()));

        // The else branch is needed because holders are recycled: a view that was the last row
        // earlier may be reused mid-list and must show its divider again. INVISIBLE, unlike GONE,
        // keeps the divider's space, so the last row stays the same height as the others.
        if (position == this.cities.size() - 1) holder.divider.setVisibility(View.INVISIBLE);
        else holder.divider.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putInt("citycode", city.getCode());
                extras.putString("cityname", city.getName());
                extras.putString("searchkey", "ncr");
                // reset runs before the three assignments, so the new city code, name and search
                // key are what remain afterwards. The same values also go into the extras above,
                // with the search key fixed to "ncr".
                LastResponse.reset();
                LastResponse.cityCode = city.getCode();
                LastResponse.cityName = city.getName();
                LastResponse.searchKey = "ncr";
                dashboard.openScreen(25, extras);
            }
        });


    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

}
