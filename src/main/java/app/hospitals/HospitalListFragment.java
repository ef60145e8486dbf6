/*
 * Shows a list of hospitals in one of two modes, chosen by LastResponse.searchKey when the view is
 * created. In "ncr" mode it asks the portal for the hospitals of LastResponse.cityCode. The OkHttp
 * callback parses the reply on its own thread and posts all view changes to the UI thread, which
 * binds the items or shows an alert. In "networks" mode it turns LastResponse.networksJson into
 * ClinicInfo objects with Gson and binds them without a network call. A swipe refresh repeats
 * whichever mode is active, and the back button and isChecked both call activity.openScreen(2,
 * null).
 */
package app.hospitals;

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

import adapter.ClinicAdapter;
import adapter.PharmacyAdapter;
import app.config2.AppConfig;
import logging.Logger;
import model.ClinicInfo;
import model.PharmacyInfo;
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

public class HospitalListFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;
    private ImageView backButton;
    private RecyclerView hospitalList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Filled only in "networks" mode; a refresh in that mode rebinds this same list and does not
     * read LastResponse again.
     */
    private List<ClinicInfo> networkList;
    private LinearLayout emptyContainer;
    private TextView titleView;
    /**
     * Copied from LastResponse.cityCode in onCreateView and read by loadHospitalsByCity to build
     * the query.
     */
    private int cityCode;
    private String listType;

    /**
     * Shows the loading message, then sends the request asynchronously. Every outcome of the
     * callback (failure, success, each error branch, unparsable JSON) hides the loading message
     * and stops the refresh spinner, so a swipe refresh never stays spinning after a reply.
     */
    private void loadHospitalsByCity() {
        activity.showLoadingMessage();
        // Only the city code varies; the coordinates, radius, page and row count are fixed. For
        // example, cityCode 12 gives
        // "hospitals/bycity?citycode=12&lat=0&lng=0&radius=10000&pageno=1&rowctr=0".
        String request = "hospitals/bycity?citycode="+cityCode+"&lat=0&lng=0&radius=10000&pageno=1&rowctr=0";
        Logger.log("print", request);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + request).startRequest().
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
                        // The body is read once here on the callback thread and kept in a final
                        // local, because an OkHttp response body can be consumed only once and the
                        // Runnable below needs it.
                        final String body = response.body().string();
                        Logger.log("print", "hospitals/bycity: " + body);
                        try {
                            // Parsing happens before anything is posted, so a body that is not a
                            // JSON object goes straight to the catch block and this Runnable is
                            // never posted.
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // This is a substring test on the raw text, so any body
                                    // containing the word "success" anywhere takes this branch,
                                    // whatever its fields hold.
                                    if (body.contains("success")) {

                                        // optJSONArray gives null instead of throwing when "data"
                                        // is missing or not an array.
                                        JSONArray res = json.optJSONArray("data");
                                        ArrayList<PharmacyInfo> clinics = PharmacyInfo.fromJsonArray(res);
                                        PharmacyAdapter pharmacyAdapter = new PharmacyAdapter(clinics, activity);

                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);

                                        // A new layout manager and adapter are set on each load,
                                        // so a refresh rebuilds the whole list.
                                        hospitalList.setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                                        hospitalList.setLayoutManager(mLayoutManager);
                                        hospitalList.setAdapter(pharmacyAdapter);
                                        if(pharmacyAdapter.getItemCount()==0){
                                            emptyContainer.setVisibility(View.VISIBLE);
                                        }
                                        else{
                                            emptyContainer.setVisibility(View.GONE);
                                        }
                                    }
                                    else {
                                        // "error" is tested before "Authorization", so a message
                                        // containing both is shown as a plain alert. Any other
                                        // reply hides the loading indicator and the refresh
                                        // spinner and shows a general alert.
                                        if (body.contains("message")) {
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
                                                // An empty message falls back to the connection
                                                // string. For example, {"message":""} shows
                                                // R.string.internet_connection, while
                                                // {"message":"Busy"} shows "Busy".
                                                AppUtils.showAlert(json.optString("message").isEmpty() ? activity.getString(R.string.internet_connection) : json.optString("message"), activity);
                                            }
                                        } else {
                                            // Reached when the body contains neither "success" nor
                                            // "message".
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                                        }
                                    }
                                }

                            });
                        } catch (JSONException e) {
                            // A body that is not valid JSON gets the same handling as a network
                            // failure.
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
     * Binds an already-loaded list with no request and no loading message. The empty container is
     * hidden whatever the list size, and the spinner is stopped so this also works as the end of a
     * refresh.
     */
    private void showHospitals(List<ClinicInfo> hospitals){
        emptyContainer.setVisibility(View.GONE);
        ClinicAdapter clinicAdapter = new ClinicAdapter(hospitals, activity);
        hospitalList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        hospitalList.setLayoutManager(mLayoutManager);
        hospitalList.setAdapter(clinicAdapter);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean isChecked() {
        // Navigates the same way as the back button and always reports true.
        activity.openScreen(2,null);
        return true;
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        // refreshLayout is looked up here, not in bindViews. onCreateView calls this before any
        // load, so the callbacks that call refreshLayout.setRefreshing find it set.
        refreshLayout = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);
        // Both entries use the same color resource, so the spinner shows a single color.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // listType is assigned in onCreateView after this listener is registered, but
                // before any refresh can fire. For a value other than "ncr" or "networks" nothing
                // runs and the spinner is not stopped.
                if(listType.equalsIgnoreCase("ncr"))
                    loadHospitalsByCity();
                else if(listType.equalsIgnoreCase("networks"))
                    showHospitals(networkList);
            }
        });
    }

    protected void bindViews() {
        // The host activity must be a DashboardActivity, or this cast throws ClassCastException.
        activity = (DashboardActivity)getActivity();
        // Gives ApiRequestBuilder the activity context before any request is built.
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        hospitalList = rootView.findViewById(R.id.recyclerView);
        emptyContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        titleView = rootView.findViewById(R.id.txtTitle);
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so any other id is ignored.
        if(view.getId()== ph.com.caldevio.generalimobilekit.R.id.imgBack){
            activity.openScreen(2,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_hospital_list, container, false);
        // bindViews must run first: setListeners uses rootView's children and backButton, which it
        // assigns.
        bindViews();
        setListeners();

       // "ncr" loads the hospitals of the chosen city, "networks" shows the stored search result
       listType = LastResponse.searchKey;
       // LastResponse.searchKey must be non-null here, or equalsIgnoreCase throws
       // NullPointerException.
       if(listType.equalsIgnoreCase("ncr")){
           // The field is set before the load because loadHospitalsByCity reads cityCode, not
           // LastResponse.
           cityCode = LastResponse.cityCode;
           loadHospitalsByCity();
           // The request is asynchronous, so the title is shown before the list arrives.
           titleView.setText(LastResponse.cityName);
       }
       else if(listType.equalsIgnoreCase("networks")){
           com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
           // LastResponse.networksJson is the value HospitalSearchFragment stores from its search
           // result before opening this screen.
           ClinicInfo[] c = jsonHelper.fromJson(LastResponse.networksJson,ClinicInfo[].class);
           // Arrays.asList wraps the array in a fixed-size list backed by it, so the list can be
           // read and rebound but not resized.
           networkList = Arrays.asList(c);
           showHospitals(networkList);
       }
        return  rootView;
    }
}
