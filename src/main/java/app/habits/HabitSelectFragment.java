/*
 * Shows one habit program, passed in as JSON under the "selectedhabit" argument, and lets the user
 * start it. onCreateView binds the views, wires the back and start buttons, then decodes the habit
 * with Gson and fills in its image, title and description. The start button posts to the tracker
 * API's action-plans path for the habit's id. On success it forwards the same habit JSON and the
 * two navigation flags from the arguments to screen 62. The back button and isChecked share one
 * navigation rule, driven by the "fromdashboard" and "gobackdashboard" arguments.
 */
package app.habits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.AppState;

import app.config2.AppConfig;

import com.google.gson.Gson;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Program;

public class HabitSelectFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity activity;

    private ImageView backButton;
    private ImageView habitImage;
    private TextView titleText;
    private TextView descriptionText;
    private Button startButton;

    private Program habit;

    /**
     * The image loader caches the habit picture both in memory and on disk, so a repeat display
     * can be served from the cache.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Posts to the user's action-plans path for this habit's id, so showHabit must already have
     * set habit and bindViews must have set activity. OkHttp runs the callbacks off the UI thread,
     * so every change to views or dialogs is posted through runOnUiThread.
     */
    public void startHabit(){
        activity.showLoadingMessage();

        // The request carries an empty body with no media type; the only data sent is the ids in
        // the path.
        RequestBody body = RequestBody.create("", null);

        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId+"/action-plans/" + habit.getId())
                .postBody(body)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
                        // The body is read here on the callback thread; OkHttp's string() consumes
                        // the body, so it can be read only once.
                        final String responseString = response.body().string();

                        Logger.log("print", "select habits: "+responseString);

                        try{
                            // The body is parsed before any branch is chosen, so a body that is
                            // not a JSON object throws and ends in the connection alert below
                            // rather than in the error or success branch.
                            JSONObject jsonObject = new JSONObject(responseString);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any body that contains the text error_code counts as an API
                                    // error, and its error_message is shown; if the key is
                                    // missing, optString gives an empty string.
                                    if(responseString.contains("error_code")){
                                        activity.hideLoading();

                                        AppUtils.showAlert(jsonObject.optString("error_message"), activity);
                                    }else{
                                        activity.hideLoading();

                                        // The habit is serialized back to JSON so that the next
                                        // screen receives it under the same "selectedhabit" key
                                        // this fragment reads. Both flags are copied unchanged, so
                                        // the next screen can make the same back decision.
                                        String jsonString = new Gson().toJson(habit);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("selectedhabit",jsonString);
                                        bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
                                        bundle.putBoolean("gobackdashboard",getArguments().getBoolean("gobackdashboard"));

                                        activity.openScreen(62, bundle);
                                    }
                                }
                            });
                        }catch (JSONException ex){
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

    protected void setListeners(){
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Does the same navigation as the back button and returns true. With fromdashboard set, it
     * switches to tab 5 with isShowMoreInfo false; otherwise it opens screen 64 and passes
     * gobackdashboard on as "fromchallenge".
     */
    @Override
    public boolean isChecked() {
        if(getArguments().getBoolean("fromdashboard")){
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo",false);
            activity.switchTab(5, true, bundle);
        }else{
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromchallenge",getArguments().getBoolean("gobackdashboard"));
            activity.openScreen(64, bundle);
        }

        return true;
    }

    /**
     * Requires the arguments to hold the habit JSON under "selectedhabit". Gson returns null for a
     * null string, and the habit getters below would then throw. It writes to views bound in
     * bindViews, so it must run after bindViews.
     */
    protected void showHabit(){
        String jsonString = getArguments().getString("selectedhabit");

        habit = new Gson().fromJson(jsonString, Program.class);

        ImageLoader.getInstance().displayImage(habit.getImage(), habitImage, imageOptions);
        titleText.setText(habit.getTitle());
        descriptionText.setText(habit.getDescription());

    }

    protected void bindViews(){

        // Assigns activity and hands it to ApiRequestBuilder as its context in one expression. The
        // navigation, loading and alert calls elsewhere all go through activity, so this must run
        // first.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());

        backButton = rootView.findViewById(R.id.imgBack);
        habitImage = rootView.findViewById(R.id.imgView);
        titleText = rootView.findViewById(R.id.txtTitle);
        descriptionText = rootView.findViewById(R.id.txtDescription);
        startButton = rootView.findViewById(R.id.btnStartHabit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack:
                if(getArguments().getBoolean("fromdashboard")){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo",false);
                    activity.switchTab(5, true, bundle);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromchallenge",getArguments().getBoolean("gobackdashboard"));
                    activity.openScreen(64, bundle);
                }
                break;
            case R.id.btnStartHabit:
                startHabit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // The order matters: views are bound before listeners are set on them and before showHabit
        // writes to them.
        rootView = inflater.inflate(R.layout._2fragment_habits_select, parent, false);
        bindViews();
        setListeners();
        showHabit();

        return rootView;
    }
}
