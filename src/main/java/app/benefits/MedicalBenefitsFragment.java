/*
 * Shows the current member's medical benefit plans in a list. onCreateView inflates the layout and
 * calls initViews, setupListeners and loadBenefits in that order. initViews binds the views and
 * reads the member code from AppState. loadBenefits fetches members/benefitplans on an OkHttp
 * background thread and posts the result to the UI thread, which fills the RecyclerView, shows the
 * empty panel or shows an alert. Pulling down to refresh runs loadBenefits again, and the back
 * button and isChecked both switch the host DashboardActivity to a tab picked by the
 * isFromDashboard argument.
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
import model.MedicalBenefit;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import ui.benefit.MedicalBenefitAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * isChecked is answered by doing the back navigation, so a caller that checks this fragment also
 * leaves it.
 */
public class MedicalBenefitsFragment extends Fragment implements View.OnClickListener,Checkable{
    private ImageView backButton;
    private RecyclerView benefitsList;
    private LinearLayout emptyContainer;

    /**
     * Cast from getActivity() in initViews, so the fragment only works inside a DashboardActivity;
     * any other host throws ClassCastException there.
     */
    private DashboardActivity activity;

    /**
     * Stays 0 when AppState.memberInfo can't be read. initViews then shows the authorization
     * alert, and onCreateView still calls loadBenefits with membercode=0.
     */
    private int memberCode = 0;
    private View rootView;

    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(R.id.imgBack);
        benefitsList = rootView.findViewById(R.id.recyclerView);
        emptyContainer = rootView.findViewById(R.id.containerNoRecords);
        titleView = rootView.findViewById(R.id.txtTitle);
        noteView = rootView.findViewById(R.id.txtNote);

        titleView.setText("MEDICAL BENEFITS");

        // getArguments() must return a Bundle, or this throws NullPointerException; a Bundle
        // without the key gives false.
        isFromDashboard = getArguments().getBoolean("isFromDashboard", false);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Both arguments are the same color resource, so the refresh spinner shows one color.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        // Each pull re-runs loadBenefits, whose callbacks turn the spinner off in every branch
        // that handles a response, a parse error or a network failure.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBenefits();
            }
        });

        // A null AppState.memberInfo makes this throw NullPointerException. The catch takes any
        // Exception and shows the authorization-denied alert, then opens LandingActivity. Because
        // this runs from onCreateView on the UI thread, runOnUiThread runs the alert at once
        // rather than queuing it.
        try{
            memberCode = AppState.memberInfo.memberCode;
        } catch (Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                }
            });
        }

    }
    /**
     * True sends back navigation to tab 0x1 with isShowMoreInfo true; false sends it to tab 0x3
     * with isShowMoreInfo false.
     */
    private boolean isFromDashboard = false;
    private TextView titleView;
    private TextView noteView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Needs backButton from initViews; clicks go to onClick.
     */
    protected void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * AppState.profile and AppState.authToken must be set, since both are dereferenced while the
     * request is built. For userNo 12 and memberCode 345 the query is
     * members/benefitplans?userno=12&membercode=345 on AppConfig.mobilePortalUrl, sent with the
     * auth header replaced by the current access token. enqueue returns at once and runs the
     * callback on an OkHttp thread, so each view change below is posted with runOnUiThread.
     */
    protected void loadBenefits() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl +"members/benefitplans?userno=" + AppState.profile.userNo + "&membercode=" + memberCode).startRequest().replaceAuthHeader(AppState.authToken.accessToken).enqueue(new Callback() {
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
                // string() reads the whole body and can be consumed only once, so the text is kept
                // in this local and reused below.
                String body = response.body().string();
                Logger.log("print", "members/benefitplans: " + body);
                try {
                    // A body that isn't a JSON object throws JSONException, which the catch
                    // answers with the same connection alert as a network failure.
                    JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONArray resultArray = json.optJSONArray("data");
                            // Three cases: an empty "data" array, a non-empty one, or none at all
                            // (missing or not an array), which falls through to the message
                            // checks. The outer if has no braces, so the first else pairs with the
                            // emptiness test and the second with this null check. Emptiness is
                            // tested on the serialized text, so {"data":[]} gives the empty panel.
                            if (json.optJSONArray("data") != null)
                                if (json.optJSONArray("data").toString().equalsIgnoreCase("[]")) {
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);
                                    benefitsList.setVisibility(View.GONE);
                                    emptyContainer.setVisibility(View.VISIBLE);
                                } else {
                                    // A new layout manager and adapter are set on each load, so a
                                    // refresh replaces the list instead of adding to it.
                                    ArrayList<MedicalBenefit> benefits = MedicalBenefit.parseList(resultArray);

                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                                    MedicalBenefitAdapter adapter = new MedicalBenefitAdapter(benefits, activity);

                                    benefitsList.setHasFixedSize(true);
                                    benefitsList.setLayoutManager(layoutManager);
                                    emptyContainer.setVisibility(View.GONE);
                                    benefitsList.setVisibility(View.VISIBLE);
                                    benefitsList.setAdapter(adapter);
                                    // The note is made visible only here, when the data array is
                                    // non-empty.
                                    noteView.setVisibility(View.VISIBLE);
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);

                                }
                            else {
                                // Tests the raw body text, so "message" appearing anywhere in it,
                                // as a key or inside a value, enters this branch.
                                if (body.contains("message")) {
                                    // Checks are case-sensitive and run in order. A message
                                    // containing "error" is shown as sent, even if it also
                                    // contains "Authorization". A message like "Authorization has
                                    // been denied" gives the authorization-denied alert and opens
                                    // LandingActivity. Anything else, including "" when the key is
                                    // absent, is shown as sent.
                                    if (json.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }

                                    else if (json.optString("message").contains("Authorization")) {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);

                                    }

                                    else {
                                        activity.hideLoading();
                                        refreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }

                                }
                                else{
                                    // No data array and no message: shown the same way as an empty
                                    // result.
                                    activity.hideLoading();
                                    refreshLayout.setRefreshing(false);
                                    benefitsList.setVisibility(View.GONE);
                                    emptyContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            refreshLayout.setRefreshing(false);
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });

                }
            }
        });
    }

    /**
     * Only the back button is handled. The tab id, the second argument and isShowMoreInfo all
     * follow isFromDashboard: either 0x1, false and true, or 0x3, true and false.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            if(isFromDashboard) {
                Bundle data = new Bundle();
                data.putBoolean("isShowMoreInfo", true);
                activity.switchTab(0x1, false, data);
            }else {
                Bundle data = new Bundle();
                data.putBoolean("isShowMoreInfo", false);
                activity.switchTab(0x3,true,data);
            }
        }
    }

    /**
     * Does the same tab switch as the back button, so calling it navigates away, then returns
     * true.
     */
    @Override
    public boolean isChecked() {
        if(isFromDashboard) {
            Bundle data = new Bundle();
            data.putBoolean("isShowMoreInfo", true);
            activity.switchTab(0x1, false, data);
        }else {
            Bundle data = new Bundle();
            data.putBoolean("isShowMoreInfo", false);
            activity.switchTab(0x3,true,data);
        }
        return true;
    }

    /**
     * Order matters: initViews needs rootView, setupListeners needs backButton from initViews, and
     * loadBenefits needs the activity, the views and memberCode. A fresh request starts each time
     * the view is created. attachToRoot is false because the fragment manager attaches the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_medical_benefits, container, false);

        initViews();
        setupListeners();
        loadBenefits();

        return rootView;
    }



}
