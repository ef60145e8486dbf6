/*
 * Lets the user pick a weekly distance goal for cycling, running or swimming on a seek bar and
 * saves it to the wellness service. onCreateView inflates the layout, then bindViews sets the
 * per-activity minimum and bar range, then setupListeners attaches the listeners and calls
 * loadProgressTarget, which fetches the saved target and moves the bar to it. The shared distance
 * field holds half-kilometre units: the seek bar listener rebuilds it from progress plus the
 * minimum, and submitGoal posts it in metres. Network callbacks parse the reply off the UI thread
 * and post view updates, alerts and navigation back with runOnUiThread.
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

public class WeeklyGoalDistanceFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated layout from onCreateView; bindViews looks up every widget in it, so it must be set
     * before bindViews runs.
     */
    private View rootView;
    /**
     * Hosting activity, set in bindViews; used for the loading indicator, alerts, screen
     * navigation and posting network results back to the UI thread.
     */
    private DashboardActivity activity;
    private TextView minimumText;
    private Button setGoalButton;
    private ImageView backImage;
    private TextView distanceText;
    private SeekBar seekBar;
    private TextView descText;
    private TextView linkText;
    private TextView titleText;
    /**
     * Goal in half-kilometre units, so 33 means 16.5 km; bindViews seeds it with the activity's
     * minimum and the seek bar listener keeps it at progress plus that minimum.
     */
    private int distance = 0;

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(66, bundle);
        return true;
    }

    /**
     * Fills the description and source link for the selected activity, then fetches the saved
     * distance target. Codes 1 to 3 map to cycling, running and swimming; any other code leaves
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

        // The metric is fixed to distance, and data is read back as metres, the same unit
        // submitGoal posts.
        String url = AppConfig.mobilePortalUrl+"wellness/getprogresstarget?membercode="+AppState.profile.memberCode+"&userno="+AppState.profile.userNo+"&activity="+param+"&metric=distance";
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
                                // Metres to half-kilometre units with integer division: 16500 m
                                // gives 33000 / 1000 = 33, shown as 16.5. Any remainder under 500
                                // m is dropped.
                                distance = jsonobj.optInt("data") * 2 / 1000;
                                distanceText.setText(""+distance/2.0);

                                // Subtracting the activity's minimum turns the unit count into a
                                // bar position, e.g. cycling 33 - 32 = 1.
                                switch (getArguments().getInt("tempselectedactivity")) {
                                    case 1: {
                                        distance -= 32;
                                        break;
                                    }
                                    case 2: {
                                        distance -= 4;
                                        break;
                                    }
                                    case 3: {
                                        distance -= 9;
                                        break;
                                    }
                                }

                                // When the value changes, setProgress fires onProgressChanged,
                                // which adds the minimum back into distance and rewrites the
                                // label.
                                seekBar.setProgress(distance);

                                // A zero or missing target, or one at or below the minimum, ends
                                // up zero or less here; bindViews then resets distance to the
                                // minimum and the label is set to that minimum in kilometres.
                                if (distance <= 0) {
                                    bindViews();
                                    switch (getArguments().getInt("tempselectedactivity")) {
                                        case 1: {
                                            distanceText.setText("16.0");
                                            break;
                                        }
                                        case 2: {
                                            distanceText.setText("2.0");
                                            break;
                                        }
                                        case 3: {
                                            distanceText.setText("4.5");
                                            break;
                                        }
                                    }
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
     * Posts the current distance as the weekly target in metres; on success a confirmation
     * dialog's Ok button navigates to screen 66.
     */
    protected void submitGoal(){

        // Checked before the loading indicator is shown, so this early return needs no
        // hideLoading.
        if(distance <= 0 ){
            AppUtils.showAlert("Please specify valid Distance.", activity);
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

        // Half-kilometre units back to metres: 33 * 1000 / 2 = 16500. Even counts give whole
        // kilometres; odd counts add 500 m.
        int meters = distance*1000/2;

        FormBody requestBody = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("metric", "distance")
                .add("activity", param)
                .add("target", String.valueOf(meters))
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
     * Wires both buttons to onClick and the seek bar to distance, then starts loadProgressTarget.
     * The listener has to be registered first so that the fetched target's setProgress updates
     * distance.
     */
    protected void setupListeners(){
        setGoalButton.setOnClickListener(WeeklyGoalDistanceFragment.this);
        backImage.setOnClickListener(WeeklyGoalDistanceFragment.this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts from 0 at the activity's minimum, so the offset is added back:
                // cycling progress 8 gives 40 units, shown as 20.0 km. Other codes use progress as
                // is.
                distance = progress;

                switch (getArguments().getInt("tempselectedactivity")) {
                    case 1: {
                        distance += 32;
                        break;
                    }
                    case 2: {
                        distance += 4;
                        break;
                    }
                    case 3: {
                        distance += 9;
                        break;
                    }
                }

                // Dividing as a double keeps the half step: 33 becomes 16.5.
                double kilometers = Double.valueOf(String.valueOf(distance))/2;
                distanceText.setText(""+kilometers);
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
     * Assigns activity, looks up every widget in rootView and sets the per-activity minimum, label
     * and title. It needs rootView inflated, and loadProgressTarget calls it again to reset
     * distance to the minimum.
     */
    protected void bindViews(){
        activity = (DashboardActivity)getActivity();
        ApiRequestBuilder.setAppContext(activity);

        minimumText = (TextView)rootView.findViewById(R.id.txtMinimum);
        setGoalButton = (Button)rootView.findViewById(R.id.btnSetGoal);
        backImage = (ImageView)rootView.findViewById(R.id.imgBack);
        distanceText = (TextView)rootView.findViewById(R.id.txtDistance);
        seekBar = (SeekBar)rootView.findViewById(R.id.seekBar);
        descText = (TextView)rootView.findViewById(R.id.txtDesc);
        linkText = (TextView)rootView.findViewById(R.id.txtLink);
        titleText = (TextView)rootView.findViewById(R.id.txtTitle);

        String headerTitle = "";
        switch (getArguments().getInt("tempselectedactivity")) {
            case 1: {
                distance = 32; // 16 km
                minimumText.setText("16km");
                headerTitle = "Cycling";
                break;
            }
            case 2: {
                distance = 4; // 2 km
                minimumText.setText("2km");
                headerTitle = "Running";
                break;
            }
            case 3: {
                distance = 9; // 4.5 km
                minimumText.setText("4.5km");
                headerTitle = "Swimming";
                break;
            }
        }

        // The bar spans from the minimum up to 80 units, that is 40 km: the max is 48 for cycling,
        // 76 for running and 71 for swimming.
        int toProgress = 80 - distance;
        seekBar.setMax(toProgress);
        titleText.setText("Set Distance for "+headerTitle);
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
        rootView = inflater.inflate(R.layout._2fragment_weekly_goal_distance, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }

}
