/*
 * Lists cities fetched from the getnrccities endpoint and lets the user search provider networks
 * by free text. onCreateView binds views, wires the search box, then loads cities at once;
 * pull-to-refresh reloads only the cities. A submitted query goes to hospitals/search. A non-empty
 * result is serialized with Gson into both a Bundle and the static LastResponse fields (searchKey
 * "networks", networksJson) before dashboard screen 14 opens; HospitalListFragment reads that same
 * pair in its "networks" branch. Replies arrive on an OkHttp background thread, and their view
 * updates are posted through dashboard.runOnUiThread.
 */
package app.loa.request;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import app.selrolor.CityListAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.LastResponse;
import app.config2.AppConfig;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.CityItem;
import model.ClinicInfo;

public class HospitalSearchFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleView;
    private SearchView searchView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Host activity, cast in bindViews; it is used for loading overlays, alerts, navigation and
     * posting UI work, and the cast throws ClassCastException under any other activity type.
     */
    private DashboardActivity dashboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_look_for_hospital, container, false);

        // bindViews must come first: it sets dashboard, searchView, backButton and swipeRefresh,
        // which setupSearch and the loadCities callbacks all use.
        bindViews();
        setupSearch();
        // Cities load as soon as the view is created, without waiting for a pull.
        loadCities();

        return rootView;
    }

    @Override
    public boolean isChecked() {
        // Returns true after opening screen 12, the same screen the back button opens.
        dashboard.openScreen(12, null);
        return true;
    }

    public void loadCities(){
        // Shown before the request; every callback path below calls hideLoading.
        dashboard.showLoadingMessage();
        ApiRequestBuilder call = ApiRequestBuilder
                .create(AppConfig.baseUrl + "getnrccities")
                .startRequest();

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A transport failure hides loading, stops the spinner and shows the
                // internet-connection alert.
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
                // string() consumes the body, so it is read once on the background thread and
                // reused below.
                String responseStr = response.body().string();
                Logger.log("print", "getnrccities: " + responseStr);
                try {
                    // Parsed before posting, so a malformed body goes to the catch block instead
                    // of the branches.
                    final JSONObject json = new JSONObject(responseStr);
                    final String body = responseStr;
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Raw substring tests in a fixed order: "success" first, then
                            // "message", then "status_code". A body that mentions none of them
                            // changes nothing.
                            if (body.contains("success")) {
                                ArrayList<CityItem> trxLists = CityItem.fromJsonArray(json.optJSONArray("data"));
                                final CityListAdapter trxAdapter = new CityListAdapter(trxLists, dashboard);
                                // The adapter is installed only for a non-empty list; an empty
                                // result leaves whatever adapter the RecyclerView already had and
                                // shows the no-records container.
                                if (trxAdapter.getItemCount() != 0) {
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboard);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    recyclerView.setAdapter(trxAdapter);

                                    noRecordsContainer.setVisibility(View.GONE);
                                } else {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                }
                                dashboard.hideLoading();
                                swipeRefresh.setRefreshing(false);
                            } else if (body.contains("message")) {
                                // "error" is tested before "Authorization", so a message holding
                                // both gets a plain alert rather than navigation.
                                if (json.optString("message").contains("error")) {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(json
                                            .optString("message"), dashboard);
                                } else if (json.optString("message").contains("Authorization")) {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    // Shows the fixed authorization-denied text and navigates to
                                    // LandingActivity.
                                    AppUtils.showAlertAndNavigate(
                                            dashboard.getResources().getString(R.string.authorization_denied_message),
                                            dashboard,
                                            LandingActivity.class);
                                } else {
                                    dashboard.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(json.optString("message"), dashboard);
                                }
                            } else if (body.contains("status_code")) {
                                dashboard.hideLoading();
                                swipeRefresh.setRefreshing(false);
                                // Reached only when the body has neither "success" nor "message";
                                // the alert text is the "reason" field of the nested "status_code"
                                // object.
                                AppUtils.showAlert(json.optJSONObject("status_code")
                                        .optString("reason"), dashboard);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure is reported with the same internet-connection text as a
                    // network failure.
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

    /**
     * Runs one search request for the submitted text and either alerts or hands the results to
     * screen 14; it never touches swipeRefresh, because the search is not triggered by a pull.
     */
    public void searchNetworks(String query){
        dashboard.showLoadingMessage();
        // The query is percent-encoded; for "st luke" the request holds "searchKey=st%20luke" with
        // page 1, row count 0, type 0, sort column 0, lat and lng 0 and radius 10000.
        String request = "hospitals/search" +
                "?pageNo=" + 1 +
                "&rowCtr=" + 0 +
                "&searchKey=" + Uri.encode(query) +
                "&type=" + 0 +
                "&sortcol=" + 0 +
                "&lat=" + 0 +
                "&lng=" + 0 +
                "&radius=" + 10000;
        Logger.log("print", request);
        ApiRequestBuilder call = ApiRequestBuilder
                .create((AppConfig.baseUrl + request))
                .startRequest();

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Only hides loading and alerts; unlike loadCities there is no spinner to stop.
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(
                                R.string.internet_connection,
                                dashboard
                        );
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                String responseStr = response.body().string();
                // Unlike the other requests, this response is not logged.
                try {
                    final JSONObject json = new JSONObject(responseStr);
                    final String body = responseStr;
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No "success" test here: a body mentioning "message" always takes the
                            // alert paths, and any other body is treated as a result.
                            if (body.contains("message")) {
                                if (json.optString("message").contains("error")) {
                                    dashboard.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), dashboard);
                                } else if (json.optString("message").contains("Authorization")) {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertAndNavigate(
                                            dashboard.getResources().getString(R.string.authorization_denied_message),
                                            dashboard,
                                            LandingActivity.class);
                                } else {
                                    dashboard.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), dashboard);
                                }
                            } else {
                                JSONArray jsonArray = json.optJSONArray("data");
                                // A missing "data" key (optJSONArray returns null) and an empty
                                // array both give the same fixed "Provider Network not found."
                                // alert.
                                if (jsonArray == null || jsonArray.length() == 0){
                                    dashboard.hideLoading();
                                    AppUtils.showAlert("Provider Network not found.", dashboard);
                                } else {
                                    dashboard.hideLoading();
                                    // The JSON array is converted to ClinicInfo objects and then
                                    // serialized again with Gson; the same string is produced
                                    // twice, once for the Bundle and once for LastResponse.
                                    ArrayList<ClinicInfo> clinicInfos =  ClinicInfo.fromJsonArray(jsonArray);
                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    Bundle data = new Bundle();
                                    data.putString("arraykey", gson.toJson(clinicInfos));
                                    // The Bundle keys "arraykey" and "searchkey" carry the same
                                    // values as networksJson and searchKey below.
                                    data.putString("searchkey", "networks");
                                    // searchKey and networksJson are set after reset(), so that
                                    // call cannot erase them.
                                    LastResponse.reset();
                                    LastResponse.searchKey = "networks";
                                    LastResponse.networksJson = gson.toJson(clinicInfos);
                                    // Opens screen 14 only after LastResponse has been filled, so
                                    // the static fields are in place before the next screen is
                                    // opened.
                                    dashboard.openScreen(14, data);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure hides loading and shows the internet-connection alert.
                    dashboard.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    protected void setupSearch(){
        // Needs backButton from bindViews.
        backButton.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchNetworks(query);
                // Returning false tells SearchView the listener did not fully handle the submit,
                // so the widget's default submit action still runs after the request is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; a search runs only on submit.
                return false;
            }
        });
    }

    protected void bindViews() {
        dashboard = (DashboardActivity) this.getActivity();
        ApiRequestBuilder.setAppContext(dashboard);

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        // Tapping a collapsed search view expands it so the user can type at once.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchView.isIconified()) {
                    searchView.setIconified(false);
                }
            }
        });

        // Resources.getFont needs API 26, so older devices keep the default font and size for the
        // query text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looks up the framework id of the SearchView's inner text field by name, since the
            // app's R class does not define it.
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            Typeface typeface = this.getResources().getFont(R.font.arial);
            TextView textView = searchView.findViewById(id);
            textView.setTypeface(typeface);
            // The single-argument setTextSize is in scaled pixels, so this is 14sp.
            textView.setTextSize(14);
        }

        // swipeRefresh is created here instead of in a separate method, which is why bindViews has
        // to run before loadCities.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(this.getResources().getColor(R.color._1dialog_header),
                this.getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the city list, never the last search.
                loadCities();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            // Back goes to screen 12, as isChecked does.
            dashboard.openScreen(12, null);
        }
    }
}
