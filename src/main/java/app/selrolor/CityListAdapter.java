/*
 * Lists cities by title-cased name, with a divider under every row except the last. A tap starts a
 * provider search for that city. The city code, the city name and the fixed search key "ncr" go
 * both into a Bundle and into the shared LastResponse state. The dashboard then opens screen 14.
 */
package app.selrolor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.LastResponse;
import model.CityItem;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    private List<CityItem> cities;
    private DashboardActivity activity;

    public CityListAdapter(List<CityItem> cities, DashboardActivity dashboardActivity) {
        this.cities = cities;
        this.activity = dashboardActivity;
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        View divider;

        public CityViewHolder(View view) {
            super(view);
            this.cityName = (TextView) view.findViewById(R.id.txtCityName);
            this.divider = view.findViewById(R.id.lineDivider);
        }
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_hospital_city, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder cityViewHolder, int position) {
       // Declared final so the click listener created below can capture this row's city.
       final  CityItem city = this.cities.get(position);
        cityViewHolder.cityName.setText(StringUtils.toTitleCase(city.getName()));
        // Only the last row hides its divider (INVISIBLE, so the space is kept). Every other row
        // sets it back to VISIBLE, because recycled holders may carry the hidden state.
        if (position == this.cities.size() - 1) {
            cityViewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            cityViewHolder.divider.setVisibility(View.VISIBLE);
        }
        cityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opened screen receives citycode, cityname and searchkey through this bundle,
                // and the same values also go into LastResponse.
                Bundle searchcity = new Bundle();
                searchcity.putInt("citycode", city.getCode());
                searchcity.putString("cityname", city.getName());
                searchcity.putString("searchkey", "ncr");
                // reset() runs first so no field from an earlier search remains; the three fields
                // are then set for this city.
                LastResponse.reset();
                LastResponse.cityCode = city.getCode();
                LastResponse.cityName = city.getName();
                LastResponse.searchKey = "ncr";
                // LastResponse is filled before openScreen is called, so screen 14 already sees
                // the new city when it starts.
                CityListAdapter.this.activity.openScreen(14, searchcity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.cities.size();
    }
}
