/*
 * Fetches and lists the consumption records of one plan for the signed-in member, with
 * pull-to-refresh and a back button. onCreateView inflates the layout, then initViews binds the
 * views and reads the plan code and name from the arguments. setListeners wires the back button,
 * and loadClaims posts the request; swiping down calls loadClaims again. The OkHttp callback
 * parses the body off the main thread and hands each view change to activity.runOnUiThread.
 * initViews must run first, because loadClaims and its callbacks use activity, refreshLayout and
 * planCode, which are set there.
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

import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.ConsumptionRecord;

import ui.benefit.ClaimMblAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class ConsumptionHistoryFragment extends Fragment implements View.OnClickListener, Checkable{

    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Hidden in initViews; nothing in this class makes it visible again.
     */
    public ConstraintLayout footerContainer;
    private ImageView backButton;
    /**
     * Host activity, cast in initViews; it is null until initViews runs.
     */
    private DashboardActivity activity;
    private TextView titleText;
    /**
     * Read from the "plancode" argument, sent as the plancode query parameter and handed to the
     * list adapter along with planName.
     */
    private int planCode;
    private String planName;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noRecordsContainer;


    /**
     * Must follow initViews, since backButton is null before then; clicks arrive in onClick, which
     * dispatches on the view id.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    protected void initViews(){
        // The host must be a DashboardActivity, otherwise this cast throws ClassCastException.
        activity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity before loadClaims builds any request.
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        recyclerView = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        titleText = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtTitle);

        refreshLayout = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);

        // loadClaims reads this title back and passes it to the adapter, so changing it here
        // changes what the adapter receives.
        titleText.setText("CONSUMPTION HISTORY");
        // The same colour is given twice, so the refresh spinner shows a single colour.
        refreshLayout.setColorSchemeColors(getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header),
                getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header));
        // Each swipe reruns the full request, and a successful reply replaces the adapter with a
        // new one.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClaims();
            }
        });
        // getArguments() must be non-null; Bundle.getInt yields 0 and getString yields null when
        // the key is missing, and those values reach the request and the adapter unchecked.
        planCode = getArguments().getInt("plancode");
        planName = getArguments().getString("planname");

        footerContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerFooter);
        footerContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the loading message, builds the query URL, posts the stored auth token as the request
     * body and enqueues the call asynchronously; AppState.memberInfo and AppState.authToken must
     * already be set. Each handled outcome below clears both the loading message and the refresh
     * spinner on the UI thread.
     */
    public void loadClaims() {
        activity.showLoadingMessage();
        // Values are concatenated without encoding; with memberCode 12, principalCode 34 and
        // planCode 5, the path ends
        // "members/getclaimmbl?membercode=12&principalcode=34&plancode=5".
        String url = AppConfig.mobilePortalUrl + "members/getclaimmbl?membercode="+AppState.memberInfo.memberCode+"&principalcode="+AppState.memberInfo.principalCode+"&plancode="+planCode;

        ApiRequestBuilder.create(url)
                .startRequest().postBody(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on a background thread, so the UI work is posted to
                        // the main thread.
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
                        // string() reads the whole body once; the resulting text is captured by
                        // the Runnable below.
                        String responseStr =  response.body().string();
                        Logger.log("print","members/getclaimmbl: "+ responseStr);
                        try {
                            // Parsing happens before posting, so a body that is not a JSON object
                            // goes straight to the catch block and is reported like a connection
                            // failure.
                            JSONObject json = new JSONObject(responseStr);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);
                                    // Matches the raw text, not a status field: "success" anywhere
                                    // in the body, even inside a message, selects this branch.
                                    if (responseStr.contains("success")) {
                                        // optJSONArray returns null when "data" is missing or is
                                        // not an array, and the check below treats that as no
                                        // records.
                                        JSONArray responseArray = json.optJSONArray("data");
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);

                                        // An empty JSON array serialises as "[]", so a missing or
                                        // zero-length data array shows the no-records view.
                                        if (responseArray == null || responseArray.toString().equalsIgnoreCase ("[]")) {
                                            activity.hideLoading();
                                            recyclerView.setVisibility (View.GONE);
                                            noRecordsContainer.setVisibility (View.VISIBLE);

                                        } else {

                                            // A new layout manager and adapter are built on every
                                            // successful load instead of updating the previous
                                            // ones.
                                            ArrayList<ConsumptionRecord> listdata = ConsumptionRecord.fromJsonArray(responseArray);
                                            LinearLayoutManager layoutmanager = new LinearLayoutManager(activity);
                                            layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
                                            // The adapter receives the title text, the parsed
                                            // records, the plan code and name, and the host
                                            // activity.
                                            ClaimMblAdapter adapter = new ClaimMblAdapter(titleText.getText().toString(),listdata,planCode,planName,activity);
                                            recyclerView.setHasFixedSize(true);
                                            recyclerView.setLayoutManager(layoutmanager);
                                            noRecordsContainer.setVisibility (View.GONE);
                                            recyclerView.setVisibility (View.VISIBLE);
                                            recyclerView.setAdapter(adapter);

                                        }
                                    } else if (responseStr.contains("message")){
                                        // "error" is tested first, so a message containing both
                                        // words shows the plain alert rather than navigating away.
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
                                        }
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
        // The target is main fragment 1 with isShowMoreInfo false.
        Bundle b = new Bundle();
        b.putBoolean("isShowMoreInfo", false);
        activity.showMainFragment(1, b);
        return true;
    }

    @Override
    public void onClick(View view) {

        // Only imgBack is handled; clicks from any other view fall through and do nothing.
        switch (view.getId()) {

            case ph.com.caldevio.generalimobilekit.R.id.imgBack:

                Bundle b = new Bundle();
                b.putBoolean("isShowMoreInfo", false);
                activity.showMainFragment(1, b);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view. The
        // three calls below must keep this order, since each one uses fields the previous one set.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_benefit_availments, container, false);
        initViews();
        setListeners();
        loadClaims();
        return rootView;
    }
}
