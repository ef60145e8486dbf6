/*
 * Lets the user browse a city list and search for provider networks. On view creation, and on each
 * swipe refresh, it requests "getnrccities" and binds the parsed CityItem list with CityAdapter.
 * Submitting text in the SearchView sends a hospitals/search request. A non-empty "data" array is
 * converted to ClinicInfo objects and serialized with Gson into LastResponse, after a reset, with
 * searchKey "networks", for HospitalListFragment to read, and the activity then opens screen 3.
 * Each OkHttp callback does its network and parsing work on its own thread and posts UI changes to
 * the UI thread. The back button and isChecked choose the same tab based on
 * AppState.memberInfo.type.
 */
package app.hospitals;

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

import adapter.CityAdapter;
import app.config2.AppConfig;
import logging.Logger;
import model.CityItem;
import model.ClinicInfo;
import app.config.AppState;
import app.config.LastResponse;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class HospitalSearchFragment extends Fragment implements View.OnClickListener , Checkable {
    private DashboardActivity activity;
    private View rootView;
    private ImageView backButton;
    private RecyclerView hospitalList;
    private SearchView searchView;
    private LinearLayout emptyContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;

    @Override
    public boolean isChecked() {
        // Member type 0 goes to switchTab(6, true, null); any other type goes to switchTab(1,
        // true, b), with isShowMoreInfo set to false in the bundle.
        if(AppState.memberInfo.type == 0)
            activity.switchTab(6,true,null);
        else {
            Bundle b = new Bundle();
            b.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1,true,b);
        }
        return true;
    }

    /**
     * Loads the city list on open and on every swipe refresh. Each outcome below hides loading and
     * stops the refresh spinner.
     */
    public void loadNrcCities(){
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getnrccities").startRequest().
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.hideLoading();
                                refreshLayout.setRefreshing(false);
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Read once into a final local: the body can be consumed only once, and
                        // the Runnable needs it later.
                        final String body = response.body().string();
                        Logger.log("print", "getnrccities: " + body);
                        try {
                            // Parsing before posting means unparsable text goes to the catch block
                            // and no Runnable from this block runs.
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The branches are tried in order on the raw text: "success",
                                    // then "message", then "status_code". A body holding both
                                    // "success" and "message" is treated as a success.
                                    if (body.contains("success")) {
                                        JSONArray res = json.optJSONArray("data");
                                        ArrayList<CityItem> cities = CityItem.fromJsonArray(res);
                                        CityAdapter cityAdapter = new CityAdapter(cities, activity);
                                        // The adapter is attached only when it has items. On an
                                        // empty result the adapter already set on the RecyclerView
                                        // stays, and the empty container is shown.
                                        if(cityAdapter.getItemCount() != 0) {
                                            hospitalList.setHasFixedSize(true);
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                                            hospitalList.setLayoutManager(mLayoutManager);
                                            hospitalList.setAdapter(cityAdapter);
                                            emptyContainer.setVisibility(View.GONE);
                                        }
                                        else{
                                            emptyContainer.setVisibility(View.VISIBLE);
                                        }
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                    } else if (body.contains("message")) {
                                        // "error" is tested before "Authorization", so a message
                                        // containing both shows as a plain alert. Unlike the
                                        // bycity handling, an empty message is shown as it is,
                                        // with no fallback text.
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlertAndNavigate(activity.getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        } else {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    }
                                    else if (body.contains("status_code")) {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), activity);
                                    }
                                    else {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(activity.getString(R.string.internet_connection), activity);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Invalid JSON gets the same handling as a network failure.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);
                                    AppUtils.showAlert(activity.getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Searches the networks for the submitted text. This method never touches refreshLayout, but
     * every outcome hides the loading message. Only a non-empty result changes LastResponse and
     * opens a screen.
     */
    public void searchHospitals(String city){
        activity.showLoadingMessage();
        // The text is encoded with Uri.encode, so a query such as "San Juan" is sent as
        // "searchKey=San%20Juan". All other parameters are fixed.
        String req = AppConfig.mobilePortalUrl+"hospitals/search?pageNo=1&rowCtr=0&searchKey="+Uri.encode(city)+"&type=0&sortcol=0&lat=0&lng=0&radius=10000";
        Logger.log("print", req);
        ApiRequestBuilder.create(req).startRequest().
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.hideLoading();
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
                                    // Here no "success" test is made: any body containing
                                    // "message" is treated as an error reply, and every other body
                                    // is read as a result.
                                    if (body.contains("message")) {
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    }
                                    else {
                                        JSONArray res = json.optJSONArray("data");
                                        // A missing or empty "data" array shows a fixed alert and
                                        // leaves LastResponse untouched, so the list screen is not
                                        // opened.
                                        if(res == null || res.length() == 0){
                                            activity.hideLoading();
                                            AppUtils.showAlert("Provider Network not found.",activity);
                                        }
                                        else {
                                            activity.hideLoading();
                                            // Converts the array to ClinicInfo objects so Gson can
                                            // serialize them. HospitalListFragment turns the JSON
                                            // back into ClinicInfo[].
                                            ArrayList<ClinicInfo> clinicInfoArrayList = ClinicInfo.fromJsonArray(res);
                                            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
                                            Bundle b = new Bundle();
                                            // The result is stored twice: in the bundle and in
                                            // LastResponse.networksJson. HospitalListFragment reads
                                            // only LastResponse.networksJson.
                                            b.putString("arraykey", jsonHelper.toJson(clinicInfoArrayList));
                                            b.putString("searchkey", "networks");
                                            // reset runs before the two assignments, so the values
                                            // set after it are the ones the list screen reads.
                                            // searchKey "networks" selects the stored-list branch
                                            // in HospitalListFragment.onCreateView.
                                            LastResponse.reset();
                                            LastResponse.searchKey = "networks";
                                            LastResponse.networksJson = jsonHelper.toJson(clinicInfoArrayList);
                                            // The bundle carries the same JSON and key, but the
                                            // list screen shown reads them from LastResponse.
                                            activity.openScreen(3, b);
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit starts a new request. Returning false tells the SearchView the query
                // was not handled, so it also performs its default action.
                searchHospitals(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return false;
            }
        });

    }

    protected void bindViews() {
        // The host must be a DashboardActivity, or the cast throws ClassCastException.
        activity = (DashboardActivity)getActivity();
        // Gives ApiRequestBuilder the activity context before loadNrcCities sends its first
        // request.
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        hospitalList = rootView.findViewById(R.id.recyclerView);
        emptyContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        titleView = rootView.findViewById(R.id.txtTitle);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        // A tap on the collapsed widget expands it, so the text field opens without a tap on the
        // search icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchView.isIconified()){
                    searchView.setIconified(false);
                }
            }
        });
        // Resources.getFont exists only from API 26. On older devices the search text keeps its
        // default typeface and size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looks up the platform id of the SearchView's inner text field by name, since that
            // field has no id in this app's resources.
            int searchSearchTextId = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            Typeface font = getResources().getFont(R.font.arial);
            TextView searchTextView = searchView.findViewById(searchSearchTextId);
            searchTextView.setTypeface(font);
            searchTextView.setTextSize(14f);
        }
        // Unlike in HospitalListFragment, the refresh layout is set up here, so it exists before
        // loadNrcCities is first called from onCreateView.
        refreshLayout = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only the city list; it does not repeat the last search.
                loadNrcCities();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ph.com.caldevio.generalimobilekit.R.id.imgBack){
            // Same branch as isChecked: member type 0 goes to tab 6, any other type goes to tab 1
            // with isShowMoreInfo false.
            if(AppState.memberInfo.type == 0)
                activity.switchTab(6,true,null);
            else {
                Bundle b = new Bundle();
                b.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1,true,b);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_look_for_hospital, container, false);
        // The order matters: bindViews sets activity, refreshLayout and the views, and
        // loadNrcCities and its callbacks use all of them.
        bindViews();
        setListeners();
        loadNrcCities();
        return  rootView;
    }
}
