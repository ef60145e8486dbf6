/*
 * Fills one RecyclerView from one of two sources, picked once in onCreateView. One source is a
 * network request for hospitals in a city, parsed into PharmacyInfo rows for HospitalListAdapter.
 * The other is a ClinicInfo list deserialized with Gson for NearbyHospitalAdapter. bindViews must
 * run before initSwipeRefresh, because the latter uses rootView and backImage. The category,
 * cityCode and networks fields are set in onCreateView and reused by the swipe-refresh listener to
 * reload the same source. Network callbacks make their view changes through runOnUiThread.
 */
package app.attachment.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters.HospitalListAdapter;
import app.adapters.NearbyHospitalAdapter;
import app.config.LastResponse;
import app.config2.AppConfig;
import model.ClinicInfo;
import model.PharmacyInfo;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Shows one of two lists, chosen by LastResponse.searchKey: "ncr" fetches hospitals for a city over
 * the network, and "networks" shows clinics that arrive as JSON. Any other code leaves the list
 * unset.
 */
public class HospitalListFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Host activity, set in bindViews. It is used for the loading message, alerts, navigation and
     * as the adapter context.
     */
    private DashboardActivity activity;
    private View rootView;
    private ImageView backImage;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Copy of LastResponse.searchKey taken in onCreateView. onRefresh compares it
     * case-insensitively with "ncr" and "networks".
     */
    private String category;
    /**
     * Read from LastResponse only when category is "ncr"; otherwise it keeps its default of 0.
     */
    private int cityCode;
    /**
     * Parsed once in onCreateView for "networks". A swipe refresh rebinds this same list instead
     * of parsing the JSON again.
     */
    private List<ClinicInfo> networks;


    /**
     * Requests hospitals for cityCode with fixed coordinates 0/0, radius 10000, pageno 1 and
     * rowctr 0. On success the "data" array becomes a new HospitalListAdapter, and the no-records
     * view follows its item count. The failure callback, the JSONException path and each branch of
     * the success handler hide the loading message and stop the refresh spinner.
     */
    private void loadHospitalsByCity(){
        activity.showLoadingMessage();
        String url=AppConfig.mobilePortalUrl+"hospitals/bycity?citycode="+cityCode+"&lat=0&lng=0&radius=10000&pageno=1&rowctr=0";
        ApiRequestBuilder builder = ApiRequestBuilder.create(url);
        builder.startRequest().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection,activity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read before the try, so an IOException here leaves onResponse
                // through its throws clause and does not reach the JSONException handler below.
                String json = response.body().string();
                Logger.log("print", "hospitals/bycity: " + json);
                try {
                    org.json.JSONObject object = new org.json.JSONObject(json);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This is a substring test on the raw body, so "success" anywhere in
                            // the text selects this branch ahead of the message checks.
                            if (json.contains("success")) {
                                ArrayList<PharmacyInfo> list = PharmacyInfo.fromJsonArray(object.optJSONArray("data"));
                                HospitalListAdapter adapter = new HospitalListAdapter(list, activity);
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(adapter);
                                if(adapter.getItemCount() == 0){
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                }else{
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            } else if (json.contains("message")) {
                                // "error" is tested before "Authorization", so a message
                                // containing both shows that message instead of navigating to
                                // LandingActivity.
                                if (object.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(object.optString("message"), activity);
                                } else if (object.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message),activity, LandingActivity.class);
                                } else {
                                    // Any other message only clears the loading state, and no
                                    // alert is shown.
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                }
                            } else {
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                } catch (org.json.JSONException e) {
                    // A body that is not a JSON object gets the same connection alert as a network
                    // failure.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection),activity);
                        }
                    });
                }

            }
        });
    }

    /**
     * Binds the given clinics to a new NearbyHospitalAdapter with no network call. It hides the
     * no-records view without checking the list size, and stops the spinner so that a
     * pull-to-refresh in this category ends at once.
     */
    private void loadNetworks(List<ClinicInfo> networks){
        noRecordsContainer.setVisibility(View.GONE);
        NearbyHospitalAdapter adapter = new NearbyHospitalAdapter(networks,activity);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Checkable hook: opens screen 24 on the host, the same target as the back button, and returns
     * true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(24,null);
        return true;
    }

    /**
     * Needs bindViews to have run first. A refresh reruns the loader that category selects and
     * does nothing for any other category.
     */
    protected void initSwipeRefresh(){
        backImage.setOnClickListener(this);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(category.equalsIgnoreCase("ncr")){
                    loadHospitalsByCity();
                }else if(category.equalsIgnoreCase("networks")){
                    loadNetworks(networks);
                }
            }
        });
    }

    protected void bindViews(){
        // The value of getActivity() is cast to DashboardActivity; any other type throws ClassCastException
        // here.
        activity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity as context before any request is built.
        ApiRequestBuilder.setAppContext(activity);
        backImage = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
    }

    @Override
    public void onClick(View v) {
       if(v.getId() == R.id.imgBack){
           activity.openScreen(24,null);
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout._1fragment_hospital_list, container, false);

        // Views are bound and the refresh listener is attached before either loader runs, since
        // both loaders touch these views.
        bindViews();
        initSwipeRefresh();

        // A null searchKey throws here. For "ncr", cityCode is used as the city code and
        // cityName as the title. For "networks", networksJson is read as a ClinicInfo array.
        category = LastResponse.searchKey;
        if(category.equalsIgnoreCase("ncr")){
            cityCode = LastResponse.cityCode;
            loadHospitalsByCity();
            titleText.setText(LastResponse.cityName);
        }else if(category.equalsIgnoreCase("networks")){
            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
            // Gson returns an array; Arrays.asList wraps it in a fixed-size list that onRefresh
            // later passes back to loadNetworks.
            networks = Arrays.asList(jsonHelper.fromJson(LastResponse.networksJson,ClinicInfo[].class));
            loadNetworks(networks);
        }
        return rootView;
    }
}
