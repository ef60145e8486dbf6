/*
 * Shows the inactive habits of the current action plan (ActionPlanHolder.actionPlan) and lets the
 * user put one into a habit slot, either replacing an existing habit or adding a new one,
 * depending on the "isChangeHabit" argument. onCreateView binds the views, wires the buttons and
 * parses the "selectedhabit" argument. It then calls loadHabits, which fetches the plan's habits
 * and gives them to a HabitChangeAdapter that also holds this fragment. showChangeHabitPrompt
 * opens a confirmation panel whose confirm button calls activateHabit, and a successful activation
 * opens screen 62. Back, isChecked and a successful activation all pass the same bundle: the
 * serialized action plan plus the "fromdashboard" and "gobackdashboard" flags.
 */
package app.habits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.habits.HabitChangeAdapter;

import app.config2.AppConfig;

import com.google.gson.Gson;

import app.config.AppState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.ActionPlanHolder;
import vh.Habit;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

/**
 * isChecked from Checkable is implemented as a return to screen 62, the same destination used by
 * the back image and by a successful activation.
 */
public class HabitChangeFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    /**
     * Assigned in bindViews from getActivity(). Every network callback posts its UI work through
     * this field, so bindViews must run before any load or activate call.
     */
    private DashboardActivity activity;

    //variables
    private Habit selectedHabit;

    //UI components
    private ImageView backImage;
    private RecyclerView habitsRecycler;
    /**
     * Confirmation panel. showChangeHabitPrompt makes it visible; the cancel button and the close
     * image hide it again without sending any request.
     */
    private ConstraintLayout changeHabitContainer;
    private Button cancelButton;
    private Button changeHabitButton;
    private ImageView changeCloseImage;
    private TextView titleText;



    /**
     * Shows the loading message, then POSTs the slot number to
     * users/{userId}/action-plans/{planId}/habits/{id} using the tracker bearer token. The client
     * waits up to 60 seconds to connect and 60 seconds to read. Each outcome path (failure, error
     * body, success, unparsable body) hides the loading message.
     */
    public void activateHabit(int id){
        activity.showLoadingMessage();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonBody = new JSONObject();
        // When changing a habit, the slot comes from the habit being replaced. When adding, it
        // comes from the "activeslot" int argument; for example, an "activeslot" of 2 produces the
        // body {"active_slot_number":2}.
        try {
            if(getArguments().getBoolean("isChangeHabit")){
                jsonBody.put("active_slot_number", selectedHabit.getActiveSlotNumber());
            }else{
                jsonBody.put("active_slot_number", getArguments().getInt("activeslot"));
            }
            Logger.log("print", "active slot="+getArguments().getInt("activeslot"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
        Logger.log("print", AppConfig.trackerApiUrl+"users/"+ AppState.profile.userId +"/action-plans/"+ ActionPlanHolder.actionPlan.getId()+"/habits/"+id);
        Request request = new Request.Builder()
                .url(AppConfig.trackerApiUrl+"users/"+ AppState.profile.userId +"/action-plans/"+ ActionPlanHolder.actionPlan.getId()+"/habits/"+id)
                .post(body)
                .header("Authorization", "Bearer "+AppConfig.trackerAuthToken)
                .build();
        // enqueue returns at once, and both callbacks run off the main thread, which is why every
        // view or dialog change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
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
                // The body can be read only once, so it is kept as a string and used for both the
                // logging and the parsing below.
                String responseString = response.body().string();
                Logger.log("print", "activate habit: "+responseString);
                try {
                    // Parsing happens before anything is posted, so a body that is not JSON goes
                    // to the catch block and shows the same connection alert as a network failure.
                    JSONObject json = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An error is detected by a plain substring search for "error_code"
                            // anywhere in the body, not by checking for a key. When it matches,
                            // the server's "error_message" is shown.
                            if(responseString.contains("error_code")){
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("error_message"), activity);
                            }else{
                                // The whole action plan is serialized with Gson under
                                // "selectedhabit", and the navigation flags from this fragment's
                                // arguments are forwarded unchanged.
                                String selectedhabit = new Gson().toJson(ActionPlanHolder.actionPlan);
                                Bundle bundle = new Bundle();
                                bundle.putString("selectedhabit", selectedhabit);
                                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                                bundle.putBoolean("gobackdashboard", getArguments().getBoolean("gobackdashboard"));
                                activity.hideLoading();
                                activity.openScreen(62, bundle);
                            }
                        }
                    });

                } catch (JSONException e) {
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
     * Each call replaces the confirm button's listener, and the listener captures id, so
     * confirming always activates the habit from the most recent prompt.
     */
    public void showChangeHabitPrompt(int id){
        changeHabitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateHabit(id);
            }
        });
        changeHabitContainer.setVisibility(View.VISIBLE);
    }






    /**
     * Builds the same bundle as the back image, opens screen 62 and always returns true.
     */
    @Override
    public boolean isChecked() {
        String selectedhabit = new Gson().toJson(ActionPlanHolder.actionPlan);
        Bundle bundle = new Bundle();
        bundle.putString("selectedhabit", selectedhabit);
        bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
        bundle.putBoolean("gobackdashboard", getArguments().getBoolean("gobackdashboard"));
        activity.openScreen(62, bundle);
        return true;
    }


    /**
     * GETs every habit of the current action plan with the tracker token, then fills the recycler
     * on the main thread. Error handling follows the same pattern as activateHabit.
     */
    public void loadHabits(){
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId + "/action-plans/" + ActionPlanHolder.actionPlan.getId() + "/habits")
                .startRequest().replaceAuthHeader(AppConfig.trackerAuthToken).enqueue(new Callback() {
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
                String responseString = response.body().string();
                Logger.log("print", "habits: "+responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(responseString.contains("error_code")){
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("error_message"), activity);
                            }else{
                                // The list is built from the "items" array by Habit.parseInactive.
                                // The adapter receives this fragment, which gives it access to
                                // showChangeHabitPrompt, and the "isChangeHabit" flag.
                                ArrayList<Habit> habits = Habit.parseInactive(json.optJSONArray("items"));
                                HabitChangeAdapter habitChangeAdapter = new HabitChangeAdapter(habits, HabitChangeFragment.this, getArguments().getBoolean("isChangeHabit"), activity);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                habitsRecycler.setLayoutManager(layoutManager);
                                habitsRecycler.setAdapter(habitChangeAdapter);
                                activity.hideLoading();
                            }
                        }
                    });
                } catch (JSONException e) {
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
     * Back, cancel and close are all routed to onClick. The confirm button is not wired here; it
     * gets its own listener in showChangeHabitPrompt.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        changeCloseImage.setOnClickListener(this);
    }

    /**
     * In add mode (when "isChangeHabit" is false) the title becomes "ADD HABIT"; in change mode
     * the title from the layout is kept.
     */
    protected void loadSelectedHabit(){
        selectedHabit = new Gson().fromJson(getArguments().getString("selectedhabit", ""), Habit.class);
        if(!getArguments().getBoolean("isChangeHabit")){
            titleText.setText("ADD HABIT");
        }
    }


    protected void bindViews() {
        // Stores the activity and registers it as ApiRequestBuilder's app context in one
        // expression, before any request is built.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        habitsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        changeHabitContainer = (ConstraintLayout) rootView.findViewById(R.id.containerChangeHabit);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        changeHabitButton = (Button) rootView.findViewById(R.id.btnChangeHabit);
        changeCloseImage = (ImageView) rootView.findViewById(R.id.imgChangeClose);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
    }

    /**
     * Back returns to screen 62 carrying the plan and the flags. Cancel and close only hide the
     * confirmation panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            String selectedhabit = new Gson().toJson(ActionPlanHolder.actionPlan);
            Bundle bundle = new Bundle();
            bundle.putString("selectedhabit", selectedhabit);
            bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("gobackdashboard", getArguments().getBoolean("gobackdashboard"));
            activity.openScreen(62, bundle);
        } else if (id == R.id.btnCancel || id == R.id.imgChangeClose) {
            changeHabitContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below must stay in this order: views are bound first, because the listener
        // setup, the title change and the habit loading all read those fields.
        rootView = inflater.inflate(R.layout._2fragment_habits_change, container, false);
        bindViews();
        setClickListeners();
        loadSelectedHabit();
        loadHabits();
        return rootView;
    }


}
