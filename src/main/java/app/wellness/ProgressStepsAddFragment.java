/*
 * A screen for entering a manual step count and posting it to wellness/updateprogress, sent in a
 * form body as a JSON array. Once the success dialog is acknowledged, a positive totalpoints in
 * the response starts awardPoints. awardPoints refreshes the profile from me, then the member
 * record from members/{code}/v3, saves them to UserPrefs and shows the points panel. Otherwise the
 * screen opens screen 67 with the fromchallenge, activity and metric arguments copied forward, as
 * do the back, close and OK controls and isChecked. Network callbacks run off the UI thread and
 * post their UI work through runOnUiThread. onCreateView must bind the views before any click
 * reaches these methods.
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

import androidx.appcompat.app.AlertDialog.Builder;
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

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class ProgressStepsAddFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    /**
     * Set in bindViews. Every callback uses it for loading, alerts and navigation, so it must be
     * set before saveProgress or awardPoints run.
     */
    private DashboardActivity activity;
    private Button saveButton;
    private ImageView backImage;
    /**
     * Its trimmed text is inserted unquoted into the progress JSON, where it stands as the numeric
     * value.
     */
    private TextView valueInput;
    /**
     * Made visible only at the end of awardPoints, after the member record is saved.
     */
    private ConstraintLayout pointsContainer;
    private TextView rewardsMessageLabel;
    private Button okButton;
    private Button viewRewardsButton;
    private ImageView closeImage;

    /**
     * points appears only in the label text; neither request sends it. The chain is two
     * authenticated GETs, and the second starts only from the first one's success branch.
     */
    protected void awardPoints(final int points) {
        // Loading stays up across both requests. Each handled path in the callbacks below calls
        // hideLoading.
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before parsing so the raw text can still be tested for
                        // substrings on the UI thread.
                        final String body = response.body().string();
                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");
                            Logger.log("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // message is tested before success, so a me response carrying
                                    // a message is shown in a non-cancelable dialog and the chain
                                    // stops.
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        Builder builder = new Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else if (body.contains("success")) {
                                        // The profile is replaced before the member request, so it
                                        // stays updated even if that request fails.
                                        AppState.profile = new UserProfile(data);
                                        // Parsed from the same data object only to test
                                        // memberCode. A zero code ends the chain with loading
                                        // hidden and no points panel.
                                        final MemberInfo member = new MemberInfo(json.optJSONObject("data"));
                                        if (member.memberCode != 0) {
                                            // The path uses the code held in AppState.memberInfo,
                                            // the value stored before this call, rather than
                                            // member.memberCode.
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/"+ AppState.memberInfo.memberCode +"/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, final IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }
                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            // These shadow the outer body and json, so the
                                                            // checks below see only the member response.
                                                            final String body = response.body().string();
                                                            try {
                                                                final JSONObject json = new JSONObject(body);
                                                                Logger.log("print", "MEMBER: " + json.toString());
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // A message containing error is shown as a
                                                                        // connection problem. One containing Authorization
                                                                        // sends the user to LandingActivity. Any other
                                                                        // message is shown as it is.
                                                                        if (body.contains("message")) {
                                                                            if (json.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (json.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            // The status_code reason is shown in a
                                                                            // non-cancelable dialog, and the chain stops without
                                                                            // saving.
                                                                            final JSONObject statusCode = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            Builder builder = new Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(statusCode.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.create().show();
                                                                        } else {
                                                                            // Success here is any body with neither message nor
                                                                            // status_code. Its data becomes the member record,
                                                                            // and the token, profile and member are saved
                                                                            // together.
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                            new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                            activity.showPointsText();
                                                                            activity.hideLoading();
                                                                            // With points 25 the label reads "With this you have
                                                                            // earned 25pts." followed by the rewards note.
                                                                            rewardsMessageLabel.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                            pointsContainer.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            } catch (JSONException ex) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        activity.hideLoading();
                                                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    });
                                        } else {
                                            activity.hideLoading();
                                        }

                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException ex) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
        bundle.putString("activity",getArguments().getString("activity"));
        bundle.putString("metric",getArguments().getString("metric"));
        activity.openScreen(67,bundle);
        return true;
    }

    protected void saveProgress() {
        // Only empty or whitespace-only text is refused. Any other text is sent as typed.
        if (valueInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify value.", activity);
            return;
        }
        activity.showLoadingMessage();
        Date date = Calendar.getInstance().getTime();
        // Two-digit month and day and a four-digit year, taken from the device clock in its
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String timeText = dateFormat.format(date);
        // The activity argument must be present, or toLowerCase throws before any request is made.
        String activityName = getArguments().getString("activity").toLowerCase();
        String progresslist = "[";
        // Only "steps" adds an entry. For input 1200 the list becomes
        // [{"activity":"steps","metric":"steps","value": 1200,"progressdate": "<today>" }]. Any
        // other activity leaves "[]", which is still posted.
        switch (activityName) {
            case "steps":
                progresslist += "{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": " + valueInput.getText().toString().trim() + ",\"progressdate\": \"" + timeText + "\" }";
                break;
        }
        progresslist += "]";
        // membercode and userno come from AppState.profile, so the profile must already be loaded.
        FormBody formBody = new FormBody.Builder().add("membercode", String.valueOf(AppState.profile.memberCode)).add("userno", String.valueOf(AppState.profile.userNo)).add("progresslist", progresslist).build();
        Logger.log("print", "progresslist = " + progresslist);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updateprogress").postBody(formBody).replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.d("print", "updateprogress: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any body containing success takes this branch, even if it also
                            // contains message or status_code.
                            if (body.contains("success")) {
                                if (body.contains("success")) {
                                    activity.hideLoading();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Recorded Successfully.")
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                // totalpoints is read only when the user taps Ok. If
                                                // data is missing, the call throws and the catch
                                                // opens screen 67, just as for zero points. For
                                                // example, 15 calls awardPoints(15) and 0 returns to
                                                // screen 67.
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    try {
                                                        int totalpointsgained = json.optJSONObject("data").optInt("totalpoints");
                                                        if (totalpointsgained > 0) {
                                                            awardPoints(totalpointsgained);
                                                        } else {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                            bundle.putString("activity", getArguments().getString("activity"));
                                                            bundle.putString("metric", getArguments().getString("metric"));
                                                            activity.openScreen(67, bundle);
                                                        }
                                                    } catch (Exception e) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                        bundle.putString("activity", getArguments().getString("activity"));
                                                        bundle.putString("metric", getArguments().getString("metric"));
                                                        activity.openScreen(67, bundle);
                                                    }
                                                }
                                            });
                                    AlertDialog alert11 = builder.create();
                                    alert11.show();
                                }
                            } else {
                                // message and status_code are checked separately, so a body
                                // containing both shows two alerts.
                                if (body.contains("message")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(json.optString("message"), activity, true);
                                }
                                if (body.contains("status_code")) {
                                    JSONObject status_code = json.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(status_code.optString("reason"), activity, true);
                                } else {
                                    activity.hideLoading();
                                }
                            }

                        }
                    });

                } catch (JSONException ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the views found in bindViews, so it must run after them.
     */
    protected void setClickListeners() {
        saveButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    protected void bindViews() {
        // The value from getActivity() must be a DashboardActivity, or this cast throws.
        activity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity context before this screen builds any request.
        ApiRequestBuilder.setAppContext(activity);
        saveButton = rootView.findViewById(R.id.btnSave);
        backImage = rootView.findViewById(R.id.imgBack);
        valueInput = rootView.findViewById(R.id.txtValue);
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessageLabel = rootView.findViewById(R.id.lblRewardsMessage);
        okButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        closeImage = rootView.findViewById(R.id.imgClose);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveProgress();
                break;
            case R.id.imgBack:
            // Back, OK and close all return to screen 67 with the same three arguments that
            // isChecked uses.
            case R.id.btnOkay:
            case R.id.imgClose:
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
                bundle.putString("activity",getArguments().getString("activity"));
                bundle.putString("metric",getArguments().getString("metric"));
                activity.openScreen(67,bundle);
                break;
            case R.id.btnViewRewards:
                bundle = new Bundle();
                // Puts AppConstants.wellnessGoal under fromchallenge as an int, while the
                // screen-67 bundles store a boolean under that key.
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle);
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._2fragment_progress_steps_add, container, false);
        // Views are bound first because setClickListeners attaches listeners to the fields
        // bindViews fills.
        bindViews();
        setClickListeners();
        return rootView;
    }
}
