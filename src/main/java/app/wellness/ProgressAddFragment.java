/*
 * Lets the user log one value for the activity named in the fragment arguments and submit it as
 * today's progress. onCreateView inflates the layout, then runs bindViews before setListeners,
 * because the listeners and the title use the views that bindViews finds. Saving validates the
 * text, builds a one-entry JSON array and posts it to wellness/updateprogress. A positive
 * totalpoints in the reply leads to showEarnedPoints, which reloads the profile through "me" and
 * the member through "members/<code>/v3", saves both and reveals the points panel. Back, close,
 * Okay, isChecked and a zero-points success all return to screen 67 with the same three arguments
 * taken from this fragment's own.
 */
package app.wellness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;

import app.config2.AppConfig;

import logging.Logger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

public class ProgressAddFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Set in onCreateView before bindViews, which looks up every view through it.
     */
    private View rootView;
    private DashboardActivity dashboard;
    private ImageView backImage;
    private Button saveButton;
    private TextView valueField;
    private TextView titleText;

    /**
     * Points panel, revealed by showEarnedPoints only after both profile requests succeed; its
     * Okay and close buttons lead back to screen 67.
     */
    private ConstraintLayout pointsContainer;
    private TextView rewardsMessage;
    private Button okayButton, viewRewardsButton;
    private ImageView closeImage;

    protected void setListeners() {
        saveButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);

        // An "activity" of "running" gives the title "LOG RUNNING"; a missing argument throws
        // NullPointerException here, since it is upper-cased without a check.
        titleText.setText("LOG " + getArguments().getString("activity").toUpperCase());
    }

    protected void bindViews() {

        // The host must be a DashboardActivity or this cast throws ClassCastException; every
        // navigation and loading call in this fragment goes through it.
        dashboard = (DashboardActivity) getActivity();
        // Hands the activity to ApiRequestBuilder before either request method here builds a
        // request.
        ApiRequestBuilder.setAppContext(dashboard);

        saveButton = rootView.findViewById(R.id.btnSave);
        backImage = rootView.findViewById(R.id.imgBack);
        valueField = rootView.findViewById(R.id.txtValue);
        titleText = rootView.findViewById(R.id.txtTitle);

        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessage = rootView.findViewById(R.id.lblRewardsMessage);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        closeImage = rootView.findViewById(R.id.imgClose);
    }

    @Override
    public void onClick(View v) {

        // Each id handled here has its listener set in setListeners; a click from any other view
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btnSave:
                submitProgress();
                break;

            // Opens screen 71 with only AppConstants.wellnessGoal under "fromchallenge"; unlike
            // the return paths, the activity and metric are not passed on.
            case R.id.btnViewRewards:

                Bundle b2 = new Bundle();
                b2.putInt("fromchallenge", AppConstants.wellnessGoal);
                dashboard.openScreen(71, b2);
                break;

            // These three ids share one return path. It rebuilds the bundle from this fragment's
            // own arguments, so screen 67 reopens for the same activity and metric.
            case R.id.btnOkay:
            case R.id.imgBack:
            case R.id.imgClose:

                Bundle b = new Bundle();
                b.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                b.putString("activity", getArguments().getString("activity"));
                b.putString("metric", getArguments().getString("metric"));
                dashboard.openScreen(67, b);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._2fragment_progress_distance_add, container, false);

        bindViews();
        setListeners();
        return rootView;
    }


    @Override
    public boolean isChecked() {
        Bundle b = new Bundle();
        b.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        b.putString("activity", getArguments().getString("activity"));
        b.putString("metric", getArguments().getString("metric"));
        dashboard.openScreen(67, b);
        return true;
    }


    /**
     * The loading indicator is shown only after the input passes both checks, so an early return
     * leaves nothing to hide.
     */
    protected void submitProgress() {

        // Text made only of whitespace counts as empty because of the trim.
        if (valueField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify value.", dashboard);
            return;
        }
        // So does text that is no number, such as ".".
        try {
            // Parsed here only as a test; the value is read from the field again at each use
            // below.
            Double.parseDouble(valueField.getText().toString().trim());
        } catch (NumberFormatException e) {
            AppUtils.showAlert("Please specify value.", dashboard);
            return;
        }

        dashboard.showLoadingMessage();

        // The date comes from the device clock in the default time zone, formatted month/day/year
        // with a two-digit month and day.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        String displayDate = formatter.format(date);

        // The JSON is built by string concatenation into an array holding one object. An activity
        // outside the four cases leaves it as "[]", which is still posted.
        String progressData = "[";

        // Lower-casing lets "Running" or "RUNNING" in the arguments match the case labels.
        String activity = getArguments().getString("activity").toLowerCase();

        switch (activity) {

            case "swimming":
                // A distance is typed in km and sent in metres, as every reader takes it: 3.5 gives 3500.
                progressData += "{\"activity\":\"swimming\",\"metric\":\"distance\",\"value\": " + Math.round(Double.parseDouble(valueField.getText().toString().trim()) * 1000) + ",\"progressdate\": \"" + displayDate + "\" }";
                break;

            case "running":
                // Math.round gives whole metres: 2.3456 km becomes 2345.6 and is sent as 2346.
                progressData += "{\"activity\":\"running\",\"metric\":\"distance\",\"value\": " + Math.round(Double.parseDouble(valueField.getText().toString().trim()) * 1000) + ",\"progressdate\": \"" + displayDate + "\" }";
                break;

            case "cycling":
                progressData += "{\"activity\":\"cycling\",\"metric\":\"distance\",\"value\": " + Math.round(Double.parseDouble(valueField.getText().toString().trim()) * 1000) + ",\"progressdate\": \"" + displayDate + "\" }";
                break;

            case "steps":
                // Steps are inserted as typed, with no scaling or rounding, so "1200" is sent as
                // 1200 and "12.5" as 12.5.
                progressData += "{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": " + valueField.getText().toString().trim() + ",\"progressdate\": \"" + displayDate + "\" }";
                break;
        }

        progressData += "]";

        // Needs AppState.profile to be set. Its member code and user number go into the form as
        // text, and the whole JSON array travels as one form field.
        FormBody formBody = new FormBody.Builder()
                .add("membercode", AppState.profile.memberCode + "")
                .add("userno", AppState.profile.userNo + "")
                .add("progresslist", "" + progressData)
                .build();

        Logger.d("print", "progresslist = " + progressData);
        // enqueue returns at once and the callbacks run on an OkHttp background thread, which is
        // why every UI change below is posted through runOnUiThread.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updateprogress").postBody(formBody).replaceAuthHeader(AppState.authToken.accessToken).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure, with no reply at all, ends the loading indicator and shows
                // the internet_connection alert.
                dashboard.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept in res and used both for the
                // substring checks and for the parse.
                String res = response.body().string();
                Log.d("print", "updateprogress: " + res);

                try {

                    // Parsing on the background thread means a reply that is not JSON reaches the
                    // JSONException handler below and never runs the UI runnable.
                    final JSONObject obj = new JSONObject(res);

                    dashboard.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Looks for the word anywhere in the raw reply, not in a particular
                            // field, so any body containing "success" takes this branch.
                            if (res.contains("success")) {

                                if (res.contains("success")) {

                                    dashboard.hideLoading();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboard);
                                    // The dialog cannot be cancelled by back or an outside tap, so
                                    // the points check always runs through its Ok button.
                                    builder.setMessage("Recorded Successfully.").
                                            setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {

                                                // optInt returns 0 when "totalpoints" is absent. A
                                                // missing "data" object makes optJSONObject return
                                                // null, and the NullPointerException that follows is
                                                // caught below and leads to the same return to
                                                // screen 67.
                                                int points = obj.optJSONObject("data").optInt("totalpoints");

                                                if (points > 0) {

                                                    // Only a positive total, such as 10, leads to the
                                                    // points panel; 0 or a negative value returns to
                                                    // screen 67.
                                                    showEarnedPoints(points);
                                                }
                                                else {

                                                    Bundle b = new Bundle();
                                                    b.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                    b.putString("activity", getArguments().getString("activity"));
                                                    b.putString("metric", getArguments().getString("metric"));
                                                    dashboard.openScreen(67, b);
                                                }
                                            }
                                            catch (Exception ex) {

                                                Bundle b = new Bundle();
                                                b.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                b.putString("activity", getArguments().getString("activity"));
                                                b.putString("metric", getArguments().getString("metric"));
                                                dashboard.openScreen(67, b);
                                            }
                                        }
                                    });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                            else {

                                // The two checks are independent: a reply with both "message" and
                                // "status_code" shows both alerts, and one with neither only hides
                                // loading.
                                if (res.contains("message")) {

                                    dashboard.hideLoading();

                                    AppUtils.showAlertIf(obj.optString("message"), dashboard, true);
                                }

                                if (res.contains("status_code")) {

                                    // The reason text is read from the nested status_code object
                                    // rather than from the top level.
                                    JSONObject status = obj.optJSONObject("status_code");
                                    dashboard.hideLoading();
                                    AppUtils.showAlertIf(status.optString("reason"), dashboard, true);
                                }
                                else {
                                    dashboard.hideLoading();
                                }
                            }
                        }
                    });
                }
                catch (JSONException ex) {

                    // A reply that is not valid JSON is reported with the same connection alert as
                    // a network failure.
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
     * Runs after a successful save with a positive total and chains two GET requests: "me"
     * refreshes the profile, then the member record is fetched and saved before the panel is
     * shown. A failure at any step hides loading and shows an alert instead, so the panel appears
     * only when both requests succeed.
     */
    protected void showEarnedPoints(int points) {


        // Shown again because the save callback hid it before its dialog appeared.
        dashboard.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me").startRequest().addAuthHeader(AppState.authToken.accessToken).enqueue(new okhttp3.Callback() {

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

                final String res = response.body().string();

                try {

                    final JSONObject obj = new JSONObject(res);
                    // May be null when the reply has no "data" object; it is used only in the
                    // success branch.
                    JSONObject data = obj.optJSONObject("data");
                    Logger.d("print", "me " + obj.toString());

                    dashboard.runOnUiThread(new Runnable() {

                        public void run() {
                            // "message" is tested before "success", so a reply containing both
                            // words is handled as an error and shown in a dialog.
                            if (res.contains("message")) {

                                dashboard.hideLoading();

                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboard);
                                builder.setCancelable(false);
                                builder.setMessage(obj.optString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });

                                androidx.appcompat.app.AlertDialog al = builder.create();
                                al.show();
                            }
                            else if (res.contains("success")) {

                                // The profile is replaced here, before the member request, so it
                                // stays updated even if that request fails.
                                AppState.profile = new UserProfile(data);
                                final MemberInfo info = new MemberInfo(obj.optJSONObject("data"));

                                // A member code of 0 skips the second request, hides loading and
                                // leaves the panel hidden.
                                if (info.memberCode != 0) {

                                    // The URL takes the code already held in AppState.memberInfo;
                                    // the info parsed above only decides whether the call is made.
                                    ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3").startRequest().addAuthHeader(AppState.authToken.accessToken).enqueue(new okhttp3.Callback() {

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

                                            // These res and obj shadow the outer ones and hold the
                                            // member reply.
                                            final String res = response.body().string();

                                            try {

                                                final JSONObject obj = new JSONObject(res);

                                                Logger.d("print", "MEMBER: " +obj.toString());

                                                dashboard.runOnUiThread(new Runnable() {

                                                    public void run() {

                                                        if (res.contains("message")) {

                                                            // A message containing "error" is shown as a
                                                            // connection problem. One containing "Authorization"
                                                            // sends the user to LandingActivity. Any other
                                                            // message is shown as it is.
                                                            if (obj.optString("message").contains("error")) {

                                                                dashboard.hideLoading();
                                                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);

                                                            }
                                                            else if (obj.optString("message").contains("Authorization")) {

                                                                dashboard.hideLoading();
                                                                AppUtils.showAlertAndNavigate(obj.optString("message"), dashboard, LandingActivity.class);
                                                            }
                                                            else {

                                                                dashboard.hideLoading();
                                                                AppUtils.showAlert(obj.optString("message"), dashboard);
                                                            }
                                                        }
                                                        else if (res.contains("status_code")) {


                                                            // The reason from the nested status_code object is
                                                            // shown in a dialog that only OK can close.
                                                            JSONObject status = obj.optJSONObject("status_code");

                                                            dashboard.hideLoading();

                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboard);
                                                            builder.setCancelable(false);
                                                            builder.setMessage(status.optString("reason"));
                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            androidx.appcompat.app.AlertDialog al = builder.create();
                                                            al.show();
                                                        }
                                                        else {

                                                            // A reply with neither key is taken as the member
                                                            // record and stored in AppState before it is saved.
                                                            final MemberInfo info = new MemberInfo(obj.optJSONObject("data"));
                                                            AppState.memberInfo = info;

                                                            UserPrefs prefs = new UserPrefs(dashboard);
                                                            // Saves the token, the profile refreshed above and
                                                            // the member info just set, all in one call.
                                                            prefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                            dashboard.showPointsText();


                                                            dashboard.hideLoading();

                                                            // For 25 points the text reads "With this you have
                                                            // earned 25pts." followed by a pointer to the
                                                            // Rewards page; the panel's buttons are handled in
                                                            // onClick.
                                                            rewardsMessage.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                            pointsContainer.setVisibility(View.VISIBLE);
                                                        }

                                                    }
                                                });
                                            }
                                            catch (JSONException ex) {

                                                dashboard.runOnUiThread(new Runnable() {

                                                    public void run() {

                                                        dashboard.hideLoading();
                                                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                                    }

                                                });
                                            }
                                        }
                                    });
                                } else {
                                    dashboard.hideLoading();
                                }
                            }
                            else {
                                // A "me" reply with neither "message" nor "success" only hides
                                // loading, so no points are shown.
                                dashboard.hideLoading();
                            }
                        }
                    });
                }
                catch (JSONException ex) {

                    // A "me" reply that is not valid JSON gets the same connection alert as a
                    // network failure.
                    dashboard.runOnUiThread(new Runnable() {

                        public void run() {

                            dashboard.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboard);

                        }
                    });
                }
            }
        });
    }


}
