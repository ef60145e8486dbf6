package adapter;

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

/**
 * Cities of the member's provider finder. Tapping a row records the city in LastResponse and opens
 * the provider list (screen 3) with the city's code and name and the "ncr" search key.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private List<CityItem> cities;
    private DashboardActivity activity;

    public CityAdapter(List<CityItem> cities, DashboardActivity dashboardActivity) {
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
        final CityItem city = this.cities.get(position);
        cityViewHolder.cityName.setText(StringUtils.toTitleCase(city.getName()));
        cityViewHolder.divider.setVisibility(position == this.cities.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        cityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle searchcity = new Bundle();
                searchcity.putInt("citycode", city.getCode());
                searchcity.putString("cityname", city.getName());
                searchcity.putString("searchkey", "ncr");
                LastResponse.reset();
                LastResponse.cityCode = city.getCode();
                LastResponse.cityName = city.getName();
                LastResponse.searchKey = "ncr";
                activity.openScreen(3, searchcity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.cities.size();
    }
}
