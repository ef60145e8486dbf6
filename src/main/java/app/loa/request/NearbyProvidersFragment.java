package app.loa.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import app.config.UserSession;
import app.config2.AppConfig;
import app.selrolor.HospitalNearbyAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import models.HospitalInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Screen 12: the providers near the device, to choose where an LOA is requested. A tap opens the
 * new request (15), or the request being changed (18) when UserSession.getChangingRequest(). The search
 * icon opens the city / name search (13). Without the location permission it asks for it with
 * request code 123, which DashboardActivity answers by opening this screen again or the LOA list.
 */
public class NearbyProvidersFragment extends Fragment implements View.OnClickListener, Checkable {

    private static final int locationRequestCode = 123;

    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton, searchButton;
    private RecyclerView providerList;
    private LinearLayout noRecordsContainer;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_loa_nearby_providers, container, false);
        bindViews();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loadNearbyProviders();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
        }
        return rootView;
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(R.id.imgBack);
        searchButton = rootView.findViewById(R.id.imgSearch);
        providerList = rootView.findViewById(R.id.recyclerView);
        providerList.setLayoutManager(new LinearLayoutManager(activity));
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNearbyProviders();
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * The last known position of the GPS or network provider; null when there is none or the
     * permission is missing.
     */
    private Location lastLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.log("print", "no location: " + e);
            return null;
        }
    }

    /**
     * Providers within 10 km of the device, nearest first; without a position lat and lng are 0.
     */
    public void loadNearbyProviders() {
        activity.showLoadingMessage();
        Location location = lastLocation();
        double lat = location == null ? 0 : location.getLatitude();
        double lng = location == null ? 0 : location.getLongitude();
        String request = AppConfig.mobilePortalUrl + "hospitals/search?pageNo=1&rowCtr=0&searchKey=&type=0&sortcol=1&lat=" + lat + "&lng=" + lng + "&radius=10000";
        Logger.log("print", request);
        ApiRequestBuilder.create(request).startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "hospitals/search: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideLoading();
                            swipeRefresh.setRefreshing(false);
                            if (body.contains("success")) {
                                ArrayList<HospitalInfo> providers = HospitalInfo.fromJsonArray(json.optJSONArray("data"));
                                providerList.setAdapter(new HospitalNearbyAdapter(providers, activity));
                                providerList.setVisibility(providers.isEmpty() ? View.GONE : View.VISIBLE);
                                noRecordsContainer.setVisibility(providers.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if (json.optJSONObject("status_code") != null) {
                                AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), activity);
                            } else {
                                AppUtils.showAlert(json.optString("message"), activity);
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.hideLoading();
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Back from a change of provider returns to the request's details (as the change form's back
     * does); back from a new request returns to the LOA list.
     */
    protected void goBack() {
        if (UserSession.getChangingRequest()) {
            UserSession.setChangingRequest(false);
            Bundle bundle = new Bundle();
            bundle.putInt("isviewimages", 0);
            bundle.putBoolean("fromnotification", false);
            activity.openScreen(16, bundle);
        } else {
            activity.openScreen(11, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            goBack();
        } else if (view.getId() == R.id.imgSearch) {
            activity.openScreen(13, null);
        }
    }

    @Override
    public boolean isChecked() {
        goBack();
        return true;
    }
}
