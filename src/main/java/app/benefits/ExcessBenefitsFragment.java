/*
 * Fetches and lists excess-of-benefits summaries for the signed-in member, with pull-to-refresh
 * and a back button. onCreateView inflates the layout, and initViews binds the views and copies
 * the member code from AppState. setListeners wires the back button, loadEobMembers posts the
 * request, and only then is isFromDashboard read from the arguments. The OkHttp callback parses
 * the body off the main thread and posts every view change through activity.runOnUiThread. Back
 * navigation, by button or by isChecked, picks its tab from isFromDashboard, so that flag matters
 * only after onCreateView returns.
 */
package app.benefits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.ClaimSummary;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import ui.benefit.ExcessBenefitsAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class ExcessBenefitsFragment extends Fragment implements View.OnClickListener, Checkable{

    private RecyclerView recyclerView;
    private View rootView;
    public ConstraintLayout footerContainer;
    private ImageView backButton;
    private DashboardActivity activity;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noRecordsContainer;
    /**
     * Stays 0 when reading the member code throws, and the request is then still sent with
     * membercode=0.
     */
    private int memberCode = 0;
    /**
     * Set from the "isFromDashboard" argument, default false, at the end of onCreateView; it
     * chooses between tab 1 and tab 3 on back.
     */
    private boolean isFromDashboard = false;


    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    protected void initViews(){
        // The host must be a DashboardActivity, otherwise this cast throws ClassCastException.
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        recyclerView = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        titleText = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtTitle);
        titleText.setText("EXCESS OF BENEFITS");
        refreshLayout = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header),
                getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header));
        // Each swipe reruns loadEobMembers, which builds a fresh adapter on success.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEobMembers();
            }
        });

        // Catches any exception, such as a NullPointerException when AppState.memberInfo is not
        // set.
        try{
            memberCode = AppState.memberInfo.memberCode;
        }catch (Exception e){

            // initViews runs on the main thread, where runOnUiThread runs the Runnable at once;
            // setup and the request then carry on after the alert is shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertAndNavigate(getResources().getString(ph.com.caldevio.generalimobilekit.R.string.authorization_denied_message),activity, LandingActivity.class);

                }
            });

        }


        // Hidden here; nothing in this class shows it again.
        footerContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerFooter);
        footerContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the loading message, builds the query URL, posts the stored auth token as the body and
     * enqueues the call; AppState.profile and AppState.authToken must already be set. Each handled
     * outcome below clears both the loading message and the refresh spinner on the UI thread.
     */
    public void loadEobMembers(){
        activity.showLoadingMessage();
        // No encoding is applied; with memberCode 12 and userNo 7, the path ends
        // "eob/members?membercode=12&userno=7".
        String url = AppConfig.mobilePortalUrl + "eob/members?membercode=" + memberCode + "&userno=" +
                AppState.profile.userNo;

        ApiRequestBuilder.create(url)
                .startRequest().postBody(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp reports the failure on a background thread, so the alert is
                        // posted to the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                refreshLayout.setRefreshing(false);
                                AppUtils.showAlertRes( ph.com.caldevio.generalimobilekit.R.string.internet_connection,activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() consumes the body; the text is logged, parsed and captured by
                        // the Runnable.
                        String responseStr =  response.body().string();
                        Logger.log("print","eob/members: "+ responseStr);
                        try {
                            // A body that is not a JSON object jumps to the catch block and gets
                            // the connection alert.
                            JSONObject json = new JSONObject(responseStr);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw body text is matched, so "success" appearing
                                    // anywhere in the response selects this branch when data
                                    // holds an array.
                                    JSONArray arr = json.optJSONArray("data");
                                    // Worked cases: {"status":"success","data":[]} shows the
                                    // no-records view, while {"status":"success","message":"x"}
                                    // has no data array and so falls through to the message
                                    // branch.
                                    if (responseStr.contains("success") && arr != null) {
                                        // An empty JSONArray serialises as "[]", so this picks out
                                        // a zero-length list.
                                        if (arr.toString().equalsIgnoreCase ("[]")) {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            recyclerView.setVisibility (View.GONE);
                                            noRecordsContainer.setVisibility (View.VISIBLE);
                                        } else {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            // The parsed summaries go to an adapter that takes
                                            // only the list, on a new vertical layout manager.
                                            ArrayList<ClaimSummary> listdata = ClaimSummary.fromJsonArray(arr);
                                            LinearLayoutManager layoutmanager = new LinearLayoutManager(activity);
                                            layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
                                            ExcessBenefitsAdapter adapter = new ExcessBenefitsAdapter(listdata);
                                            recyclerView.setHasFixedSize(true);
                                            recyclerView.setLayoutManager(layoutmanager);
                                            recyclerView.setAdapter(adapter);
                                            noRecordsContainer.setVisibility (View.GONE);
                                            recyclerView.setVisibility (View.VISIBLE);

                                        }
                                    } else if (responseStr.contains("message")){
                                        if (json.optString("message").contains("error")){
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlert(json.optString("message"),activity);
                                        }else if(json.optString("message").contains("Authorization")){
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            // Shows the denial text, then navigates to
                                            // LandingActivity through AppUtils.
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString( ph.com.caldevio.generalimobilekit.R.string.authorization_denied_message),activity,LandingActivity.class);
                                        }else{
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            AppUtils.showAlert(json.optString("message"),activity);
                                        }
                                    } else {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlertRes( ph.com.caldevio.generalimobilekit.R.string.internet_connection,activity);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed body gets the same connection alert as a network
                            // failure.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);
                                    AppUtils.showAlertRes( ph.com.caldevio.generalimobilekit.R.string.internet_connection,activity);
                                }
                            });
                        }
                    }
                });
    }


    // Navigates back like the back button and returns true.
    @Override
    public boolean isChecked() {
        // From the dashboard, this switches to tab 1 with isShowMoreInfo true; otherwise it
        // switches to tab 3 with the second argument true and isShowMoreInfo false.
        if(isFromDashboard) {
            Bundle b = new Bundle();
            b.putBoolean("isShowMoreInfo", true);
            activity.switchTab(1, false, b);
        }else{
            Bundle b = new Bundle();
            b.putBoolean("isShowMoreInfo", false);
            activity.switchTab(3, true, b);
        }
        return true;
    }

    @Override
    public void onClick(View view) {

        // Only imgBack is handled, and its branches mirror isChecked; other views do nothing.
        switch (view.getId()) {

            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                if(isFromDashboard) {
                    Bundle b = new Bundle();
                    b.putBoolean("isShowMoreInfo", true);
                    activity.switchTab(1, false, b);
                }else{
                    Bundle b = new Bundle();
                    b.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(3, true, b);
                }

                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the consumption history screen, so it must contain every id that
        // initViews looks up.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_benefit_availments, container, false);
        initViews();
        setListeners();
        loadEobMembers();
        // getArguments() must be non-null here. The flag is read after loadEobMembers has enqueued
        // its request, which does not use it.
        isFromDashboard = getArguments().getBoolean("isFromDashboard", false);
        return rootView;
    }
}
