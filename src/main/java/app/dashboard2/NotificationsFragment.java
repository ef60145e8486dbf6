/*
 * Shows the member's notification list on the dashboard and fetches single records by code for
 * their detail screens. onCreateView inflates the layout, bindViews wires the views and takes the
 * hosting DashboardActivity, and loadNotifications fills the list; pull-to-refresh runs that load
 * again. loadSendImage, loadCallRequest and loadMemberLoa each request a list from mobilePortalUrl
 * with the auth token and pick one entry by its code. The image and LOA replies go to separate
 * callback classes, which use findIndexByCode and formatDate from here. Each network reply is
 * moved to the UI thread before views or the dashboard are touched.
 */
package app.dashboard2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.notifications.NotificationAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.BadgeCounter;
import app.util.Checkable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.NotificationItem;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import static app.config.AppState.authToken;
import static app.config.AppState.memberInfo;
import static app.config.AppState.profile;
import static app.config2.AppConfig.mobilePortalUrl;

/**
 * Checkable is implemented through isChecked, which moves the dashboard back to a tab in the same
 * way as the back button.
 */
public class NotificationsFragment extends Fragment implements Checkable {


    private RecyclerView recyclerView;
    private LinearLayout noRecordsLayout;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;

    private View rootView;

    /**
     * Set in bindViews. Every load method and callback reaches the activity through this field, so
     * none of them may run before onCreateView has called bindViews.
     */
    DashboardActivity dashboard;


    /**
     * A linear scan that returns the index of the first row whose key, read with optInt, equals
     * value, or -1 if none does. optInt gives 0 for a missing or non-numeric key, so a value of 0
     * matches the first row that lacks the key. Example: keys 4, 7, 7 searched for 7 return 1.
     * getJSONObject throws JSONException for a row that is not an object, and the callers catch
     * it.
     */
    final int findIndexByCode(JSONArray array, String key, int value) throws JSONException {
        for(int i = 0; i < array.length(); i++){
            JSONObject row = array.getJSONObject(i);
            int id = row.optInt(key);
            if(id == value){
                return i;
            }
        }
        return -1;
    }



    /**
     * Switches to tab 6 when memberInfo.memberCode is 0, and otherwise to tab 1 with
     * isShowMoreInfo false. It returns true on both paths.
     */
    @Override
    public boolean isChecked() {
        if (memberInfo.memberCode == 0) {
            dashboard.switchTab(6, true, null);
        } else {
            Bundle args = new Bundle();
            args.putBoolean("isShowMoreInfo", false);
            dashboard.switchTab(1, true, args);
        }

        return true;
    }

    /**
     * Returns only the "MMMM d, yyyy" part, in the device's default locale and time zone. An empty
     * string returns "" without parsing. Any other input must start with the pattern; parse stops
     * after the seconds, so a fraction such as .000 is ignored.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatDate(String date) {
        // Callers pass optString results, which are "" for a missing field, so that case never
        // reaches the parser.
        if (date.isEmpty()) {
            return "";
        }

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date parsedDate = null;
        try {
            parsedDate = inSDF.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        @SuppressLint("SimpleDateFormat")SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM d, yyyy");
        String currentDate = outputFormat.format(parsedDate);

        outputFormat = new SimpleDateFormat("EEEE");
        String day = outputFormat.format(parsedDate);

        outputFormat = new SimpleDateFormat("HH:mm a");
        String time = outputFormat.format(parsedDate);
        int hour = Integer.parseInt(time.substring(0, 2));
        boolean isMorning = false;

        if (time.contains("PM")) {
            isMorning = false;
        } else {
            isMorning = true;
        }

        return currentDate;
    }

    /**
     * Fetches the first page of notifications and rebuilds the RecyclerView from it.
     * Pull-to-refresh also runs this method, so every reply branch below clears both the loading
     * message and the swipe spinner.
     */
    public void loadNotifications() {
        dashboard.showLoadingMessage();



        // profile.avatarUrl is sent as the userno value. pageno and rowctr are fixed, so only page
        // 1 is ever requested.
        String endPoint = "getnotificationlist?userno=" + String.valueOf(profile.avatarUrl) + "&pageno=1&rowctr=0";
        ApiRequestBuilder.create(mobilePortalUrl + endPoint)
                .buildRequest()
                .addAuthHeader(authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                refreshLayout.setRefreshing(false);
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read on OkHttp's worker thread. The raw text is kept for the
                        // substring checks inside the UI-thread runnable.
                        final String body = response.body().string();
                        Logger.log("print", body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "message" anywhere in the text, even inside a notification,
                                    // routes the reply here before "success" is checked. Error
                                    // wins over Authorization when a message contains both.
                                    if (body.contains("message")) {
                                        if (json.optString("message").contains("error")) {
                                            refreshLayout.setRefreshing(false);
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            refreshLayout.setRefreshing(false);
                                            dashboard.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                        } else {
                                            // Any other message only stops the indicators; no
                                            // alert is shown.
                                            refreshLayout.setRefreshing(false);
                                            dashboard.hideLoading();
                                        }
                                    } else {

                                        // Without "message", the list is built only if the text
                                        // contains "success"; otherwise the indicators are just
                                        // stopped.
                                        if (body.contains("success")) {

                                            // This runs before the array is checked, so the badge
                                            // count is cleared even when the list turns out empty.
                                            showHelpDialog();

                                            // Get the array
                                            JSONArray array = json.optJSONArray("data");

                                            // optJSONArray gives null when data is missing or not
                                            // an array; that case and an empty array both show the
                                            // no-records layout.
                                            if (array == null || array.toString().equalsIgnoreCase("[]")) {
                                                noRecordsLayout.setVisibility(View.VISIBLE);
                                                refreshLayout.setRefreshing(false);
                                                dashboard.hideLoading();
                                            } else {

                                                ArrayList<NotificationItem> notification = NotificationItem.fromJsonArray(array);
                                                // A new layout manager and adapter are set on every
                                                // load, so a refresh replaces the whole list rather
                                                // than updating it in place.
                                                LinearLayoutManager layoutMgr = new LinearLayoutManager(dashboard);
                                                layoutMgr.setOrientation(RecyclerView.VERTICAL);

                                                NotificationAdapter adapter = new NotificationAdapter(notification, NotificationsFragment.this);

                                                recyclerView.setHasFixedSize(true);
                                                recyclerView.setLayoutManager(layoutMgr);
                                                recyclerView.setAdapter(adapter);

                                                noRecordsLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);

                                                refreshLayout.setRefreshing(false);
                                                dashboard.hideLoading();
                                            }

                                        } else {
                                            refreshLayout.setRefreshing(false);
                                            dashboard.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();

                                    refreshLayout.setRefreshing(false);
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });

    }
    /**
     * Requests the member's send-image list by memberInfo.memberCode. SendImageCallback then picks
     * the row whose sendimagecode equals sendImageCode and opens screen 20, or shows a no-records
     * alert.
     */
    public void loadSendImage(int sendImageCode) {
        dashboard.showLoadingMessage();

        String endPoint = "getsendimage?membercode=" + memberInfo.memberCode + "&pageno=1&rowctr=0";
        ApiRequestBuilder.create(mobilePortalUrl + endPoint)
                    .buildRequest()
                    .replaceAuthHeader(authToken.token)
                    .enqueue(new SendImageCallback(this, sendImageCode));

        }

    /**
     * Fetches the user's current call request and opens a call-back screen when its callno equals
     * callNo and the body names a health concern. Status queued, or any unrecognised status, opens
     * screen 10 with the concern details; scheduled opens screen 9 with only the call number and
     * time. Most other outcomes hide the loading indicator and show an alert.
     */
    public void loadCallRequest(final int callNo) {

        // Check the member information
        if(memberInfo.memberCode != 0){
            // Members with a code are judged by statusName, others by status, both compared
            // case-insensitively with ACTIVE. The inactive return happens before
            // showLoadingMessage, so there is no loading indicator to hide.
            if(!memberInfo.statusName.equalsIgnoreCase("ACTIVE")){
                AppUtils.showAlertRes(R.string.message_not_active_member_call_back, dashboard);
                return;
            }
        }else{
            if(!memberInfo.status.equalsIgnoreCase("ACTIVE")){
                AppUtils.showAlertRes(R.string.message_not_active_member_call_back, dashboard);
                return;
            }
        }

        dashboard.showLoadingMessage();

        // Unlike the list requests, this one carries no paging parameters and identifies the user
        // by profile.avatarUrl alone.
        ApiRequestBuilder.create(mobilePortalUrl + "getcallrequest" + "?userno=" + profile.avatarUrl)
                .buildRequest()
                .replaceAuthHeader(authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "getcallrequest: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The error branches run only when "success" is absent, so a
                                    // body with "success" goes straight to reading data even if it
                                    // also has a message.
                                    if (!body.contains("success")) {
                                        if (body.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                            } else {
                                                dashboard.hideLoading();
                                            }
                                            return;
                                        } else if (body.contains("status_code")) {
                                            // Without "message", a status_code object supplies the
                                            // reason shown. A body with neither key falls through
                                            // to read data below.
                                            JSONObject dataObj = json.optJSONObject("status_code");

                                            dashboard.hideLoading();
                                            AppUtils.showAlert(dataObj.optString("reason"), dashboard);

                                            return;
                                        }
                                    }

                                    JSONObject dataObj = json.optJSONObject("data");


                                    // This matches data that is JSON null, missing or not an
                                    // object.
                                    if (dataObj == null) {
                                        // The call request has already been rendered
                                        dashboard.hideLoading();
                                        AppUtils.showAlert("Call Back Request has already been rendered.", dashboard);
                                    } else {


                                        // optInt gives 0 when callno is missing, so a missing
                                        // callno matches only a callNo of 0.
                                        if (dataObj.optInt("callno") == callNo) {
                                            if (json.optString("data").equalsIgnoreCase("null")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert("Call Back request has already been cancelled or rendered.", dashboard);
                                            } else {

                                                String jsonScheds = body;

                                                // The whole body text is searched, so
                                                // "healthconcern" anywhere counts, not only inside
                                                // data.
                                                if (jsonScheds.contains("healthconcern")) {

                                                    dataObj = json.optJSONObject("data");
                                                    String status = dataObj.optString("status");

                                                    // Loading is hidden once here for all three status
                                                    // branches that follow.
                                                    dashboard.hideLoading();

                                                    // Status is compared case-insensitively. Queued and
                                                    // any status other than scheduled get identical
                                                    // bundles and screen 10.
                                                    if (status.equalsIgnoreCase("queued")) {

                                                        String hcNature = dataObj.optString("healthconcern");
                                                        String hCallNo = dataObj.optString("callno");
                                                        String hCallTime = dataObj.optString("calltime");
                                                        String hContactNumber = dataObj.optString("contactno");

                                                        Bundle parameters = new Bundle();
                                                        parameters.putString("callno", hCallNo);
                                                        parameters.putString("natureofconcern", hcNature);
                                                        parameters.putString("contactno", hContactNumber);
                                                        parameters.putString("calltime", hCallTime);
                                                        parameters.putBoolean("fromnotification", true);

                                                        dashboard.openScreen(10, parameters);

                                                    } else if (status.equalsIgnoreCase("scheduled")) {
                                                        // Only callno and calltime are passed for a
                                                        // scheduled request; the concern and contact number
                                                        // are not read.
                                                        String hCallNo = dataObj.optString("callno");
                                                        String hCallTime = dataObj.optString("calltime");

                                                        Bundle parameters = new Bundle();
                                                        parameters.putString("callno", hCallNo);
                                                        parameters.putString("calltime", hCallTime);
                                                        parameters.putBoolean("fromnotification", true);

                                                        dashboard.openScreen(9, parameters);

                                                    } else {

                                                        // Any status other than queued or scheduled falls
                                                        // here and is handled exactly like queued.
                                                        String hcNature = dataObj.optString("healthconcern");
                                                        String hCallNo = dataObj.optString("callno");
                                                        String hCallTime = dataObj.optString("calltime");
                                                        String hContactNumber = dataObj.optString("contactno");

                                                        Bundle parameters = new Bundle();
                                                        parameters.putString("callno", hCallNo);
                                                        parameters.putString("natureofconcern", hcNature);
                                                        parameters.putString("contactno", hContactNumber);
                                                        parameters.putString("calltime", hCallTime);
                                                        parameters.putBoolean("fromnotification", true);

                                                        dashboard.openScreen(10, parameters);
                                                    }
                                                } else {
                                                    dashboard.hideLoading();

                                                    AppUtils.showAlert("Call Back request has already been cancelled or rendered.", dashboard);

                                                }

                                            }

                                        } else {
                                            // A current request with a different callno gets the
                                            // same cancelled-or-rendered alert as a missing one.
                                            dashboard.hideLoading();
                                            AppUtils.showAlert("Call Back request has already been cancelled or rendered.", dashboard);
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Requests the member's LOA list. LoaCallback then picks the row whose loacode equals loaCode,
     * copies it into UserSession and opens screen 16.
     */
    public void loadMemberLoa(final int loaCode) {
        dashboard.showLoadingMessage();

        ApiRequestBuilder.create(mobilePortalUrl + "memberrequestloa?pageno=1&rowCtr=0&membercode=" + memberInfo.memberCode)
                .buildRequest()
                .replaceAuthHeader(authToken.token)
                .enqueue(new LoaCallback(this, loaCode));
    }

    /**
     * Looks up views in rootView, so it must run after inflation in onCreateView. It also sets
     * dashboard and the ApiRequestBuilder context, which each load method needs before it builds a
     * request.
     */
    protected void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsLayout = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Both spinner colours come from the same resource, so the spinner shows a single colour.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is stopped by the setRefreshing(false) calls in
                // loadNotifications's reply branches.
                loadNotifications();
            }
        });

        // The cast requires the fragment to be hosted by DashboardActivity; any other host throws
        // ClassCastException here.
        dashboard = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboard);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tab choice as isChecked: tab 6 without a member code, otherwise tab 1 with
                // isShowMoreInfo false.
                if (memberInfo.memberCode == 0) {
                    dashboard.switchTab(6, true, null);
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    dashboard.switchTab(1, true, args);
                }
            }
        });
    }

    public void showHelpDialog() {
        // Creates a BadgeCounter on the dashboard and clears its count. loadNotifications calls
        // this after a reply containing "success".
        BadgeCounter bCounter = new BadgeCounter(dashboard);
        bCounter.clearBadgeCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._1fragment_notifications, container, false);
        // bindViews must come before loadNotifications, which reads dashboard and refreshLayout as
        // set there.
        bindViews();
        loadNotifications();

        return rootView;
    }
}
