/*
 * Lets the user pick a weekly duration goal in minutes for cycling, running or swimming on a seek
 * bar and saves it to the wellness service. onCreateView inflates the layout, then bindViews sets
 * the per-activity minimum and bar range, then setupListeners attaches the listeners and calls
 * loadProgressTarget, which fetches the saved target and moves the bar. The shared duration field
 * holds minutes: the seek bar listener rebuilds it from progress plus the minimum, showDuration
 * splits it into hours and minutes, and submitGoal posts it unchanged. Network callbacks parse off
 * the UI thread and post view updates, alerts and navigation back with runOnUiThread.
 */
package app.wellness;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.config.AppState;
import app.config2.AppConfig;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.WellnessWebActivity;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

public class WeeklyGoalDurationFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;
    private TextView minimumText;
    private Button setGoalButton;
    private ImageView backImage;
    /**
     * Hour and minute parts of the current duration, both written only by showDuration.
     */
    private TextView hourText;
    private TextView minText;
    private SeekBar seekBar;
    private TextView descText;
    private TextView linkText;
    private TextView titleText;
    /**
     * Goal in minutes; bindViews seeds it with the activity's minimum and the seek bar listener
     * sets it to progress plus that minimum.
     */
    private int duration = 0;

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(66, bundle);
        return true;
    }

    /**
     * Splits a minute count into hours and leftover minutes: 125 shows 2 and 5. Values under 60,
     * including 0, show 0 hours and the value as minutes.
     */
    protected void showDuration(int value){
        if(value >= 60){
            int _hour = value/60;
            int _min = value % 60;

            hourText.setText(String.valueOf(_hour));
            minText.setText(String.valueOf(_min));

        } else {
            hourText.setText("0");
            minText.setText(String.valueOf(value));
        }
    }

    /**
     * Fills the description and source link for the selected activity, then fetches the saved
     * duration target. Codes 1 to 3 map to cycling, running and swimming; any other code leaves
     * param empty and the texts unchanged.
     */
    protected void loadProgressTarget(){
        activity.showLoadingMessage();

        String param = "";
        switch (getArguments().getInt("tempselectedactivity")) {
            case 1: {
                param = "cycling";
                descText.setText("In general, the average bike riding speed of commuters is 11-18 mph (18-29 km/h). If your commute is 8 miles (13 km) each way, the estimated time spent on the bike will be roughly 25-45 minutes each way.");
                linkText.setText("via www.bikecommuterhero.com");
                linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebsite("BIKECOMMUTERHERO", "https://www.bikecommuterhero.com");
                    }
                });
                break;
            }
            case 2: {
                param = "running";
                descText.setText("Beginning runners should start with two to four runs per week at about 20 to 30 minutes (or roughly 1 to 3 km) per run.");
                linkText.setText("via https://www.active.com");
                linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebsite("ACTIVE", "https://www.active.com");
                    }
                });
                break;
            }
            case 3: {
                param = "swimming";
                descText.setText("Swimmers on average swim at speed of 2 minutes per 100 meters.");
                linkText.setText("via https://www.swimmo.com");
                linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebsite("SWIMMO", "https://www.swimmo.com");
                    }
                });
                break;
            }
        }

        // The metric is fixed to duration, and data is read back as minutes, the unit submitGoal
        // posts.
        String url = AppConfig.mobilePortalUrl+"wellness/getprogresstarget?membercode="+AppState.profile.memberCode+"&userno="+AppState.profile.userNo+"&activity="+param+"&metric=duration";
        ApiRequestBuilder.create(url)
                .startRequest().addAuthHeader(AppState.authToken.token).enqueue(new Callback() {

            // The callback runs off the UI thread, so hiding the loader and showing the connection
            // alert are posted to it.
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try{
                    // The body is read and parsed on the callback thread; only view changes go
                    // through runOnUiThread. A body that is not a JSON object throws JSONException
                    // and ends in the connection alert below.
                    String responseBody = response.body().string();
                    Logger.log("print", "wellness/getprogresstarget : "+responseBody);
                    JSONObject jsonobj = new JSONObject(responseBody);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The outcome is chosen by substring search on the raw body, in order:
                            // success, then message, then status_code. A body with none of them
                            // leaves the loading indicator showing.
                            if (responseBody.contains("success")) {
                                // optInt yields 0 when data is missing or not numeric, which the
                                // zero check below handles.
                                duration = jsonobj.optInt("data");
                                showDuration(duration);

                                // The bar position is the target minus the activity's minimum,
                                // e.g. 120 minutes for cycling gives 70. A negative result is
                                // clamped to 0 by the seek bar, and when the value changes the
                                // listener recomputes duration from it.
                                switch (getArguments().getInt("tempselectedactivity")) {
                                    case 1: {
                                        seekBar.setProgress(duration-50);
                                        break;
                                    }
                                    case 2: {
                                        seekBar.setProgress(duration-60);
                                        break;
                                    }
                                    case 3: {
                                        seekBar.setProgress(duration-90);
                                        break;
                                    }
                                }

                                // Only an exact 0 re-runs bindViews, restoring the minimum
                                // duration, bar range and label.
                                if(duration == 0){
                                    bindViews();
                                }

                                activity.hideLoading();

                            } else if (responseBody.contains("message")) {
                                activity.hideLoading();
                                AppUtils.showAlert(jsonobj.optString("message"), activity);
                            } else if (responseBody.contains("status_code")) {

                                // status_code is read as an object whose reason field becomes the
                                // alert text.
                                JSONObject jsonArr = jsonobj.optJSONObject("status_code");

                                activity.hideLoading();
                                AppUtils.showAlert(jsonArr.optString("reason"), activity);
                            }
                        }
                    });
                } catch(JSONException ex){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the source page in WellnessWebActivity, passing the title and link as extras.
     */
    protected void openWebsite(String title, String link){
        Intent intent = new Intent(activity, WellnessWebActivity.class);
        intent.putExtra("websitetitle", title);
        intent.putExtra("websitelink", link);
        startActivity(intent);

    }

    /**
     * Posts the current duration as the weekly target in minutes; on success a confirmation
     * dialog's Ok button navigates to screen 66.
     */
    protected void submitGoal(){

        // Checked before the loading indicator is shown, so this early return needs no
        // hideLoading.
        if(duration <= 0 ){
            AppUtils.showAlert("Please specify valid Duration.", activity);
            return;
        }

        activity.showLoadingMessage();

        String param = "";
        switch (getArguments().getInt("tempselectedactivity")) {
            case 1: {
                param = "cycling";
                break;
            }
            case 2: {
                param = "running";
                break;
            }
            case 3: {
                param = "swimming";
                break;
            }
            // Code 4 maps to steps only here; bindViews and loadProgressTarget give it no minimum,
            // title or description.
            case 4: {
                param = "steps";
                break;
            }
        }

        // The target is sent in minutes with no conversion, matching how loadProgressTarget reads
        // data.
        FormBody requestBody = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("metric", "duration")
                .add("activity", param)
                .add("target", String.valueOf(duration))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl+"wellness/updateprogresstarget")
                .postBody(requestBody).addAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try{
                    String responseBody = response.body().string();
                    Logger.log("print", "wellness/updateprogresstarget: "+responseBody);
                    JSONObject jsonobj = new JSONObject(responseBody);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The word unsuccessful itself contains success, so a body containing
                            // it in any letter case is kept out of the success branch.
                            if (responseBody.contains("success") && !responseBody.toLowerCase().contains("unsuccessful")) {

                                activity.hideLoading();

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // Not cancelable, so Ok is the only way out, and it navigates away
                                // the same way the back button does.
                                builder.setMessage("Your weekly goal has been created.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                activity.openScreen(66, bundle);
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            } else if (responseBody.contains("message")) {
                                activity.hideLoading();
                                AppUtils.showAlert(jsonobj.optString("message"), activity);
                            } else if (responseBody.contains("status_code")) {

                                JSONObject jsonArr = jsonobj.optJSONObject("status_code");

                                activity.hideLoading();
                                AppUtils.showAlert(jsonArr.optString("reason"), activity);
                            }
                        }
                    });
                } catch(JSONException ex){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires both buttons to onClick and the seek bar to duration, then starts loadProgressTarget.
     * The listener has to be registered first so that the fetched target's setProgress updates
     * duration.
     */
    protected void setupListeners(){
        setGoalButton.setOnClickListener(WeeklyGoalDurationFragment.this);
        backImage.setOnClickListener(WeeklyGoalDurationFragment.this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 is the activity's minimum: running progress 30 gives 90 minutes,
                // shown as 1 h 30 m. Other codes leave duration unchanged.
                switch (getArguments().getInt("tempselectedactivity")) {
                    case 1: {
                        duration = progress + 50;
                        break;
                    }
                    case 2: {
                        duration = progress + 60;
                        break;
                    }
                    case 3: {
                        duration = progress + 90;
                        break;
                    }
                }

                showDuration(duration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        loadProgressTarget();
    }

    /**
     * Assigns activity, looks up every widget in rootView and sets the per-activity minimum,
     * labels and title. It needs rootView inflated, and loadProgressTarget calls it again when the
     * fetched target is 0.
     */
    protected void bindViews(){
        activity = (DashboardActivity)getActivity();
        ApiRequestBuilder.setAppContext(activity);

        minimumText = (TextView)rootView.findViewById(R.id.txtMinimum);
        setGoalButton = (Button)rootView.findViewById(R.id.btnSetGoal);
        backImage = (ImageView)rootView.findViewById(R.id.imgBack);
        hourText = (TextView)rootView.findViewById(R.id.txtHour);
        minText = (TextView)rootView.findViewById(R.id.txtMin);
        seekBar = (SeekBar)rootView.findViewById(R.id.seekBar);
        descText = (TextView)rootView.findViewById(R.id.txtDesc);
        linkText = (TextView)rootView.findViewById(R.id.txtLink);
        titleText = (TextView)rootView.findViewById(R.id.txtTitle);

        String headerTitle = "";
        switch (getArguments().getInt("tempselectedactivity")) {
            case 1: {
                duration = 50; // minutes
                minimumText.setText("0h 50m");
                headerTitle = "Cycling";
                break;
            }
            case 2: {
                duration = 60; // minutes
                minimumText.setText("1h 0m");
                headerTitle = "Running";
                break;
            }
            case 3: {
                duration = 90; // minutes
                minimumText.setText("1h 30m");
                headerTitle = "Swimming";
                break;
            }
        }

        // The bar tops out at 600 minutes, 10 hours: the max is 550 for cycling, 540 for running
        // and 510 for swimming.
        int toProgress = 600 - duration;
        seekBar.setMax(toProgress);

        // Shows the minimum until loadProgressTarget's reply replaces it.
        showDuration(duration);
        titleText.setText("Set Duration for "+headerTitle);
    }

    @Override
    public void onClick(View view) {
        // Only the set-goal and back buttons are given this listener; the link text gets its own
        // listeners in loadProgressTarget.
        switch (view.getId()){
            case R.id.btnSetGoal : {
                submitGoal();
                break;
            }
            case R.id.imgBack : {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(66, bundle);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_weekly_goal_duration, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }

}
