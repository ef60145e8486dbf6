/*
 * Lets the user pick a weekly step target with a seek bar and stores it on the mobile portal.
 * onCreateView inflates the layout and bindViews caches the activity and views. setupListeners
 * then wires the controls and calls loadTargetProgress, which fetches the saved target and moves
 * the seek bar to it. The target lives in the field targetSteps: the seek bar listener and the
 * load response write it, and saveTargetProgress reads it when the set-goal button is tapped. Both
 * requests hand their results to the UI thread, and back, isChecked and the dialog after a
 * successful save all open screen 66, carrying "fromchallenge".
 */
package app.wellness;

import android.content.DialogInterface;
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
import java.text.DecimalFormat;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class StepGoalFragment extends Fragment implements View.OnClickListener, Checkable{

    private ImageView backButton;
    private View rootView;
    private Button setGoalButton;
    private TextView stepsText;
    private SeekBar stepsSeekBar;
    private DashboardActivity activity;
    /**
     * Starts at 60,000, the value that seek bar progress 0 maps to, so an untouched bar and the
     * field agree.
     */
    private int targetSteps = 60000;

    /**
     * Same navigation as the back control: opens screen 66 and forwards "fromchallenge", which is
     * false when the argument is absent. Always reports true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(66, bundle);
        return true;
    }

    /**
     * Shows the loading indicator, then GETs the stored step target with the member code and user
     * number as query parameters. OkHttp runs the callbacks off the main thread, so every view
     * update is posted through runOnUiThread.
     */
    protected void loadTargetProgress() {
        activity.showLoadingMessage();

        final String url = AppConfig.mobilePortalUrl + "wellness/getprogresstarget" + "?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&activity=steps&metric=steps";
        ApiRequestBuilder builder = ApiRequestBuilder.create(url);
        builder.startRequest().addAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body as a string. A body that is not JSON throws
                    // JSONException on the next parse and ends in the connection alert below.
                    final String body = response.body().string();
                    Logger.log("print", "wellness/getprogresstarget" + " : " + body);

                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Branches on substrings of the raw body rather than on parsed fields,
                            // tested in this order, so a body containing "success" takes this
                            // branch even if it also carries "message".
                            if (body.contains("success")) {
                                // optInt yields 0 when "data" is missing or not a number, which
                                // leads to the fallback label below.
                                targetSteps = json.optInt("data");
                                DecimalFormat df=new DecimalFormat("#,###,###");
                                stepsText.setText(""+ df.format(targetSteps));

                                // Inverts the seek bar mapping with integer division: progress =
                                // (target - 60000) / 1000, so 75,500 gives 15 and 60,000 gives 0.
                                // When the progress changes, setProgress calls the listener, which
                                // rewrites targetSteps and the label from the whole-thousand value
                                // (75,000).
                                int progress = targetSteps - 60000;

                                stepsSeekBar.setProgress(progress / 1000);
                                // For a zero or negative target, this branch sets only the label,
                                // to 60,000.
                                if (targetSteps <= 0){
                                    stepsText.setText(""+ df.format(60000));
                                }
                                activity.hideLoading();

                            } else if (body.contains("message")) {

                                String message = json.optString("message");
                                activity.hideLoading();
                                AppUtils.showAlert(message, activity);

                            } else if (body.contains("status_code")) {

                                // Error bodies carry an object under "status_code", and its
                                // "reason" string becomes the alert text.
                                JSONObject errorData = json.optJSONObject("status_code");
                                activity.hideLoading();
                                String errorMessage = errorData.optString("reason");
                                AppUtils.showAlert(errorMessage, activity);

                            }
                        }
                    });
                } catch (JSONException jme) {
                    // Malformed JSON is reported with the same connection message as a network
                    // failure.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this when the request could not complete; the loading indicator is
                // hidden before the alert.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                    }
                });
            }
        });
    }

    /**
     * Checks targetSteps, maps the "tempselectedactivity" argument to an activity name, and POSTs
     * the target as a form to the portal.
     */
    protected void saveTargetProgress() {

        // The guard runs before the loading indicator is shown, so the early return leaves no
        // indicator to hide.
        if (targetSteps <= 0) {
            AppUtils.showAlert("Please specify valid Steps.", activity);
            return;
        }

        activity.showLoadingMessage();

        String item = "";
        // getInt returns 0 when the argument is absent. Both 0 and any value outside 1 to 4 leave
        // item empty, and an empty item takes the distance branch below.
        int selectedWellness = getArguments().getInt("tempselectedactivity");

        switch (selectedWellness){
            case 1:
                item = "cycling";
                break;
            case 2:
                item = "running";
                break;
            case 3:
                item = "swimming";
                break;
            case 4:
                item = "steps";
                break;
        }

        FormBody requestBody;

        // Only "steps" is sent with metric "steps"; cycling, running, swimming and an empty item
        // send metric "distance". The same targetSteps value is sent as the target in both cases.
        if (item.equalsIgnoreCase("steps")) {
            requestBody = new FormBody.Builder()
                    .add("membercode", String.valueOf(AppState.profile.memberCode))
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("metric", "steps")
                    .add("activity", item)
                    .add("target", String.valueOf(targetSteps))
                    .build();
        } else {
            requestBody = new FormBody.Builder()
                    .add("membercode", String.valueOf(AppState.profile.memberCode))
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("metric", "distance")
                    .add("activity", item)
                    .add("target", String.valueOf(targetSteps))
                    .build();
        }
        Logger.log("print", "membercode: " + AppState.profile.memberCode + "userno: " + AppState.profile.userNo + "metric: steps" + "activity: steps" + "target: " + targetSteps);
        ApiRequestBuilder builder = ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updateprogresstarget");
        builder.postBody(requestBody).addAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String body = response.body().string();
                    Logger.log("print", "wellness/updateprogresstarget" + ": " + body);

                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The second test is needed because "unsuccessful" contains "success".
                            // Such bodies fall through to the message or status_code branches.
                            if (body.contains("success") && !body.toLowerCase().contains("unsuccessful")) {
                                activity.hideLoading();
                                // The dialog cannot be cancelled, so after a save the user leaves
                                // only by tapping Ok, which navigates to screen 66.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else if (body.contains("message")) {

                                String message = json.optString("message");
                                activity.hideLoading();
                                AppUtils.showAlert(message, activity);

                            } else if (body.contains("status_code")) {

                                JSONObject errorData = json.optJSONObject("status_code");
                                activity.hideLoading();
                                String errorMessage = errorData.optString("reason");
                                AppUtils.showAlert(errorMessage, activity);

                            }
                        }
                    });
                } catch (JSONException jme) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }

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
        });
    }

    /**
     * The seek bar listener is attached before loadTargetProgress runs, so it sees the setProgress
     * made by the load response.
     */
    protected void setupListeners() {
        setGoalButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        final DecimalFormat df=new DecimalFormat("#,###,###");

        stepsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to steps in 1,000-step increments above 60,000: progress 0 gives
                // 60,000 and progress 25 gives 85,000.
                targetSteps = progress * 1000;
                targetSteps = targetSteps + 60000;
                stepsText.setText(""+ df.format(targetSteps));
            }
        });
        loadTargetProgress();
    }

    /**
     * Must run before setupListeners, which dereferences every field set here.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        // ApiRequestBuilder gets the activity before either request in this class is built.
        ApiRequestBuilder.setAppContext(activity);
        setGoalButton = (Button) rootView.findViewById(R.id.btnSetGoal);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        stepsText = (TextView) rootView.findViewById(R.id.txtSteps);
        stepsSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
    }

    @Override
    public void onClick(View v) {
        // Set goal saves the target. Back opens screen 66 without saving and forwards
        // "fromchallenge".
        int id = v.getId();
        if (id == R.id.btnSetGoal) {
            saveTargetProgress();
        } else if (id == R.id.imgBack) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(66, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._2fragment_weekly_goal_steps, container, false);
        // bindViews runs first, then setupListeners, which also starts the target fetch.
        bindViews();
        setupListeners();

        return rootView;
    }
}
