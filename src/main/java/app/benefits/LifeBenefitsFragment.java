/*
 * Fetches and lists the life benefit plans of the signed-in member, with pull-to-refresh and a
 * back button. onCreateView inflates the medical benefits layout, and initViews binds the views,
 * hides the note text and copies the member code from AppState. setListeners wires the back
 * button, loadLifeBenefits posts the request, and the isFromDashboard argument is read last. The
 * OkHttp callback parses the body off the main thread and posts every view change through
 * activity.runOnUiThread. Back navigation, by button or by isChecked, chooses tab 1 or tab 3 from
 * isFromDashboard.
 */
package app.benefits;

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

import model.LifeBenefit;

import ui.benefit.LifeBenefitAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class LifeBenefitsFragment extends Fragment implements View.OnClickListener, Checkable{

    private RecyclerView recyclerView;
    private View rootView;
    private ImageView backButton;
    /**
     * Bound from the layout and hidden in initViews; nothing else here uses it.
     */
    private TextView noteText;
    private DashboardActivity activity;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noRecordsContainer;
    /**
     * Stays 0 when reading the member code throws, and the request then goes out with
     * membercode=0.
     */
    private int memberCode = 0;
    /**
     * Set from the "isFromDashboard" argument, default false, at the end of onCreateView; it
     * decides the back target.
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
        noteText = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtNote);

        titleText.setText("LIFE BENEFIT PLANS");
        // The layout must contain txtNote, or this call throws a NullPointerException.
        noteText.setVisibility(View.GONE);
        refreshLayout = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);

        refreshLayout.setColorSchemeColors(getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header),
                getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header));
        // Each swipe reruns loadLifeBenefits, which installs a new adapter on success.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLifeBenefits();
            }
        });

        // Catches any exception, such as a NullPointerException when AppState.memberInfo is not
        // set.
        try{
            memberCode = AppState.memberInfo.memberCode;
        }catch (Exception e){

            // On the main thread runOnUiThread runs this at once; initViews then continues and the
            // request is still sent.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertAndNavigate(getResources().getString(ph.com.caldevio.generalimobilekit.R.string.authorization_denied_message),activity, LandingActivity.class);

                }
            });

        }

    }

    /**
     * Shows the loading message, builds the query URL, posts the stored auth token as the body and
     * enqueues the call; AppState.profile and AppState.authToken must already be set. Each handled
     * outcome below clears the loading message and the refresh spinner on the UI thread.
     */
    public void loadLifeBenefits(){
        activity.showLoadingMessage();
        // No encoding is applied; with userNo 7 and memberCode 12, the path ends
        // "members/lifebenefits?userno=7&membercode=12".
        String url = AppConfig.mobilePortalUrl + "members/lifebenefits?userno=" + AppState.profile.userNo + "&membercode=" + memberCode;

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
                        Logger.log("print","members/lifebenefits: "+ responseStr);
                        try {
                            // A body that is not a JSON object jumps to the catch block and gets
                            // the connection alert.
                            JSONObject json = new JSONObject(responseStr);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Null when "data" is missing or is not an array.
                                    JSONArray responseArray = json.optJSONArray("data");
                                    // Matches the raw text. A success body without a data array
                                    // shows the no-records view here rather than reaching the
                                    // message branch.
                                    if (responseStr.contains("success")) {
                                        if (responseArray == null || responseArray.toString().equalsIgnoreCase ("[]")) {
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                            recyclerView.setVisibility (View.GONE);
                                            noRecordsContainer.setVisibility (View.VISIBLE);
                                        } else {

                                            // A new layout manager and adapter are built on every
                                            // successful load.
                                            ArrayList<LifeBenefit> listdata = LifeBenefit.fromJsonArray(responseArray);
                                            LinearLayoutManager layoutmanager = new LinearLayoutManager(activity);
                                            layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
                                            LifeBenefitAdapter adapter = new LifeBenefitAdapter(listdata);
                                            recyclerView.setHasFixedSize(true);
                                            recyclerView.setLayoutManager(layoutmanager);
                                            noRecordsContainer.setVisibility (View.GONE);
                                            recyclerView.setVisibility (View.VISIBLE);
                                            recyclerView.setAdapter(adapter);
                                            // Loading is cleared only after the list has been
                                            // installed.
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                        }
                                    } else if (responseStr.contains("message")){
                                        // "error" is tested before "Authorization", so a message
                                        // with both words shows the plain alert rather than
                                        // navigating away.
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
                                        } else {
                                            // Any other message only clears loading and shows no
                                            // alert.
                                            activity.hideLoading();
                                            refreshLayout.setRefreshing(false);
                                        }
                                    } else {
                                        // The body has neither "success" nor "message": loading is
                                        // cleared silently, and the list or empty view stays as it
                                        // was.
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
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
        // Uses the medical benefits layout, which must provide txtNote along with the ids shared
        // with the other lists; this screen has no footer handling.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_medical_benefits, container, false);
        initViews();
        setListeners();
        loadLifeBenefits();
        // getArguments() must be non-null here; the flag is read after the request has been
        // enqueued, which does not use it.
        isFromDashboard = getArguments().getBoolean("isFromDashboard", false);
        return rootView;
    }
}
