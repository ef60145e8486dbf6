/*
 * Shows a list of hospitals in a RecyclerView and picks its source from the static LastResponse
 * fields when the view is created. For the "ncr" key it fetches hospitals for
 * LastResponse.cityCode over HTTP. For the "networks" key it parses a ClinicInfo array already
 * stored as JSON in LastResponse.networksJson. onCreateView must call bindViews before
 * initSwipeRefresh, and both must run before any request, because the callbacks use dashboard and
 * swipeRefresh. Network replies arrive on a background thread, and each view change is posted back
 * through dashboard.runOnUiThread.
 */
package app.loa.request;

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

import app.selrolor.HospitalListAdapter;
import app.selrolor.HospitalSearchAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.LastResponse;
import app.config2.AppConfig;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.ClinicInfo;
import model.PharmacyInfo;

public class HospitalListFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated layout; every findViewById in bindViews and initSwipeRefresh searches it, so it
     * must be set before either runs.
     */
    private View rootView;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Host activity, cast in bindViews; it shows and hides loading, shows alerts, navigates, and
     * is the thread that UI work is posted to. The cast throws ClassCastException under any other
     * activity type.
     */
    private DashboardActivity dashboard;
    /**
     * Copied from LastResponse.searchKey and matched case-insensitively against "ncr" and
     * "networks"; any other value loads nothing. The refresh listener reads it again on each pull.
     */
    private String searchType;
    /**
     * Parsed only in the "networks" case and kept so a refresh can rebind the same list without
     * parsing again; Arrays.asList gives a fixed-size list.
     */
    private List<ClinicInfo> networks;
    private int cityCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_hospital_list, container, false);

        bindViews();
        initSwipeRefresh();

        // Read after initSwipeRefresh has installed its listener, which is fine because the
        // listener only reads searchType when the user pulls.
        searchType = LastResponse.searchKey;
        if (searchType.equalsIgnoreCase("ncr")){
            cityCode = LastResponse.cityCode;
            loadHospitalsByCity();
            // The title is set after the request starts; the request is asynchronous, so the title
            // appears before any result.
            titleView.setText(LastResponse.cityName);
        } else if (searchType.equalsIgnoreCase("networks")){
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Gson maps the stored JSON array straight to ClinicInfo[], so networksJson must hold
            // a JSON array, not an object.
            networks = Arrays.asList(gson.fromJson(LastResponse.networksJson, ClinicInfo[].class));
            showNetworks(networks);
        }

        return rootView;
    }

    private void loadHospitalsByCity() {
        dashboard.showLoadingMessage();
        // For cityCode 5 this builds
        // "hospitals/bycity?citycode=5&lat=0&lng=0&radius=10000&pageno=1&rowctr=0"; only the city
        // code varies.
        String request = "hospitals/bycity" + "?citycode=" +
                cityCode + "&lat=" + 0 + "&lng=" + 0 + "&radius=" + 10000 + "&pageno=" + 1 + "&rowctr=" + 0;
        Logger.log("print", request);
        ApiRequestBuilder call = ApiRequestBuilder
                .create((AppConfig.baseUrl + request))
                .startRequest();

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A transport failure hides the loading view, stops the pull-to-refresh spinner
                // and shows the internet-connection alert.
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showAlertRes(
                                R.string.internet_connection,
                                dashboard
                        );
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                // string() consumes the body, so it is read once here on the background thread and
                // kept in responseStr for the parse and the text checks.
                String responseStr = response.body().string();
                Logger.log("print", "hospitals/bycity: " + responseStr);
                try {
                    // Parsing happens before posting to the UI thread, so a malformed body throws
                    // here and ends in the catch block's internet-connection alert.
                    final JSONObject json = new JSONObject(responseStr);
                    final String body = responseStr;
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A plain substring test on the raw text: any occurrence of "success"
                            // takes the list path, and it is tested before "message". A body with
                            // neither word matches no branch.
                            if (body.contains("success")) {
                                ArrayList<PharmacyInfo> trxLists = PharmacyInfo.fromJsonArray(json.optJSONArray("data"));
                                final HospitalListAdapter trxAdapter = new HospitalListAdapter(trxLists, dashboard);

                                dashboard.hideLoading();
                                swipeRefresh.setRefreshing(false);

                                // A new layout manager and adapter replace the previous ones on
                                // every successful load, including refreshes.
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboard);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setAdapter(trxAdapter);

                                // An empty "data" array still installs the adapter but shows the
                                // no-records container; a non-empty one hides it.
                                if (trxAdapter.getItemCount() == 0)
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                else
                                    noRecordsContainer.setVisibility(View.GONE);
                            } else if (body.contains("message")) {
                                // "error" is tested before "Authorization", so a message
                                // containing both gets a plain alert. The first and last branches
                                // behave the same.
                                if (json.optString("message").contains("error")) {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(json
                                            .optString("message"), dashboard);
                                } else if (json.optString("message").contains("Authorization")) {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    // Shows the fixed authorization-denied text instead of the
                                    // server message, then navigates to LandingActivity.
                                    AppUtils.showAlertAndNavigate(
                                            dashboard.getResources().getString(R.string.authorization_denied_message),
                                            dashboard,
                                            LandingActivity.class);
                                } else {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(json
                                            .optString("message"), dashboard);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboard.hideLoading();
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    private void showNetworks(List<ClinicInfo> infos){
        // The list is already in memory, so the no-records container is hidden without checking
        // whether infos is empty.
        noRecordsContainer.setVisibility(View.GONE);
        HospitalSearchAdapter searchAdapter = new HospitalSearchAdapter(infos, dashboard);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboard);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(searchAdapter);

        // Stops the spinner at once, since a refresh here makes no network call.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean isChecked() {
        // Returns true after opening screen 13, the same screen the back button opens.
        dashboard.openScreen(13, null);
        return true;
    }

    protected void initSwipeRefresh() {
        // Needs backButton from bindViews, which is why bindViews runs first.
        backButton.setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               if (searchType.equalsIgnoreCase("ncr")){
                    loadHospitalsByCity();
               } else if (searchType.equalsIgnoreCase("networks")){
                   showNetworks(networks);
               }
            }
        });
    }

    protected void bindViews() {
        dashboard = (DashboardActivity) this.getActivity();
        // Gives ApiRequestBuilder the activity as context before any request is built in this
        // fragment.
        ApiRequestBuilder.setAppContext(dashboard);

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            dashboard.openScreen(13, null);
        }
    }
}
