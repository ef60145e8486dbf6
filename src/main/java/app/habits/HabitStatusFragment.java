/*
 * Shows progress through one habit program (an action plan) and keeps up to three of its habits
 * active. onCreateView decodes the plan from the "selectedhabit" argument and stores it in
 * ActionPlanHolder. loadHabits then fetches the plan's habits and shows either the completed list
 * or the open habits with a progress line. While fewer than three habits are open, loadHabits
 * picks a free slot and calls activateHabit on the first inactive habit; on success activateHabit
 * calls loadHabits again, so slots fill one per round trip. endHabit deletes the plan. The back
 * button, isChecked and the end dialog's Ok share one navigation rule, driven by the
 * "fromdashboard" and "gobackdashboard" arguments.
 */
package app.habits;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.dashboard.habits.CompletedHabitAdapter;
import app.dashboard.habits.DashboardHabitAdapter;
import app.dashboard.habits.IconAdapter;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.AppConstants;
import app.config.AppState;

import app.config2.AppConfig;

import com.google.gson.Gson;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.ActionPlanHolder;
import vh.Habit;
import vh.Program;

public class HabitStatusFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView titleText;
    private TextView progressText;
    private RecyclerView iconRecycler;
    private RecyclerView habitRecycler;

    private Program habit;
    private int retryCount = 0;
    private CardView settingsCard;
    private TextView endHabitText;
    private ConstraintLayout settingsPanel;
    private ImageView settingsIcon;
    /**
     * In this class the points panel is only ever hidden, by btnOkay or imgClose, which also
     * reload the habits; nothing here shows it or writes rewardsMessage.
     */
    public ConstraintLayout pointsPanel;
    public TextView rewardsMessage;
    private Button okayButton;
    private Button viewRewardsButton;
    private ImageView closeButton;

    /**
     * Shown after a reload finds the plan complete while completionPending is set; btnOkayDone and
     * imgCloseDone hide it again.
     */
    private ConstraintLayout completePanel;
    private Button doneOkayButton;
    private ImageView doneCloseButton;
    private LinearLayout doneLabel;

    /**
     * Set by markCompletionPending and cleared by loadHabits at the moment it shows completePanel,
     * so each mark shows the panel at most once.
     */
    private Boolean completionPending = false;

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
     * Activates one habit of the current plan in a given slot by posting a JSON body
     * {"active_slot_number": n} to that habit's path under the plan. Unlike the other requests, it
     * builds its own OkHttpClient with 60-second connect and read timeouts. It takes the plan id
     * from ActionPlanHolder, which loadHabit sets.
     */
    public void activateHabit(int habitId, int slotNumber){
        activity.showLoadingMessage();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // loadHabits passes 0 when its slot-sum switch matches no case; for example, with no open
        // habits the sum is 0. Slot 0 is turned into slot 1 here.
        if(slotNumber == 0){
            slotNumber = 1;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("active_slot_number",slotNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("print", "active_slot_number: "+slotNumber);

        RequestBody body = RequestBody.create(JSON, payload.toString());

        Request request = new Request.Builder()
                .url(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId+"/action-plans/" + ActionPlanHolder.actionPlan.getId()+"/habits/" + habitId)
                .post(body)
                .header("Authorization","Bearer "+ AppConfig.trackerAuthToken)
                .build();

        client.newCall(request)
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
                        // The body is read on OkHttp's callback thread; string() consumes it, so
                        // it is read only once.
                        final String responseString = response.body().string();

                        Logger.log("print", "activate habit: "+responseString);

                        try{
                            // Parsing happens first, so a non-JSON body lands in the catch block
                            // and shows the connection alert instead of reaching either branch.
                            JSONObject jsonObject = new JSONObject(responseString);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(responseString.contains("error_code")){
                                        activity.hideLoading();

                                        // A "Request conflict" message, compared without regard to
                                        // case, only hides the loading message; no alert is shown
                                        // and no reload follows. Other error messages are shown.
                                        if(!jsonObject.optString("error_message").equalsIgnoreCase("Request conflict")){
                                            AppUtils.showAlert(jsonObject.optString("error_message"), activity);
                                        }
                                    }else{
                                        // Success reloads the habit list, which shows the loading
                                        // message again, redraws, and may activate the next
                                        // inactive habit. Activations therefore chain until three
                                        // habits are open or none is inactive.
                                        loadHabits();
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

    /**
     * Ends the current action plan (a DELETE of it), whose id comes from ActionPlanHolder set in
     * loadHabit. On success it shows a dialog whose Ok leaves the screen like the back button.
     */
    public void endHabit(){
        activity.showLoadingMessage();

        // The path uses ActionPlanHolder's plan id, the same id loadHabits reads from habit.
        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId+"/action-plans/" + ActionPlanHolder.actionPlan.getId())
                .delete()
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
                        final String responseString = response.body().string();

                        Logger.log("print", "endHabit: "+responseString);

                        try{
                            JSONObject jsonObject = new JSONObject(responseString);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Like the other requests, any body that contains the text
                                    // error_code is treated as an API error.
                                    if(responseString.contains("error_code")){
                                        activity.hideLoading();

                                        AppUtils.showAlert(jsonObject.optString("error_message"), activity);
                                    }else{
                                        activity.hideLoading();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        // The dialog cannot be cancelled, so the user leaves the
                                        // screen only through its Ok button.
                                        builder.setCancelable(false);
                                        builder.setMessage("Successfully ended habit.");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(getArguments().getBoolean("fromdashboard")){
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("isShowMoreInfo",false);
                                                    activity.switchTab(5, true, bundle);
                                                }else{
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("fromchallenge",getArguments().getBoolean("gobackdashboard"));
                                                    activity.openScreen(64, bundle);
                                                }
                                            }
                                        });

                                        builder.create().show();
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

    /**
     * Fetches every habit of the plan whose id comes from habit, so loadHabit must have run first.
     * It is called from onCreateView, after a successful activation, and when the points panel is
     * closed. Each call redraws both recyclers.
     */
    public void loadHabits(){

        activity.showLoadingMessage();

        Logger.log("print", AppConfig.trackerApiUrl+"users/" + AppState.profile.userId+"/action-plans/" + habit.getId()+"/habits");

        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId+"/action-plans/" + habit.getId()+"/habits")
                .startRequest()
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
                        final String responseString = response.body().string();

                        Logger.log("print", "habits: "+responseString);

                        try{
                            JSONObject jsonObject = new JSONObject(responseString);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body containing error_code shows its error_message and
                                    // leaves the current lists as they are.
                                    if(responseString.contains("error_code")){
                                        activity.hideLoading();

                                        AppUtils.showAlert(jsonObject.optString("error_message"), activity);
                                    }else{
                                        // The items array is read three ways by Habit's parse
                                        // helpers: all habits, the active ones and the completed
                                        // ones. optJSONArray gives null if items is missing.
                                        JSONArray array = jsonObject.optJSONArray("items");

                                        ArrayList<Habit> habits = Habit.parseAll(array);
                                        ArrayList<Habit> openHabits = Habit.parseActive(array);
                                        ArrayList<Habit> completedHabits = Habit.parseComplete(array);

                                        // The completed view appears only when the completed count
                                        // equals the plan's required count exactly. For example, 5
                                        // of 5 hides the settings icon, progress text and icon
                                        // row, shows the done label, and lists the completed
                                        // habits.
                                        if(completedHabits.size() == habit.getRequiredHabitCount()){
                                            settingsIcon.setVisibility(View.GONE);

                                            CompletedHabitAdapter completedHabitAdapter = new CompletedHabitAdapter(completedHabits);

                                            progressText.setVisibility(View.GONE);
                                            doneLabel.setVisibility(View.VISIBLE);
                                            iconRecycler.setVisibility(View.GONE);

                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                            habitRecycler.setLayoutManager(linearLayoutManager);
                                            habitRecycler.setAdapter(completedHabitAdapter);
                                            activity.hideLoading();

                                            // The completion panel shows only if a completion was
                                            // marked before this reload; clearing the flag keeps
                                            // later reloads from showing it again.
                                            if(completionPending) {
                                                completionPending = false;
                                                completePanel.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            // Plan not yet complete: the settings icon is shown so
                                            // the plan can be ended, the icon row shows all
                                            // habits, and the main list shows the open ones.
                                            settingsIcon.setVisibility(View.VISIBLE);

                                            IconAdapter iconAdapter = new IconAdapter(habits, activity);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                            iconRecycler.setLayoutManager(layoutManager);
                                            iconRecycler.setAdapter(iconAdapter);
                                            // The icon row is frozen after its adapter is set, so
                                            // while frozen it takes no layout passes or scrolls.
                                            iconRecycler.setLayoutFrozen(true);

                                            // The adapter gets the same two navigation flags, the
                                            // plan id and this fragment, so list items can act on
                                            // this screen.
                                            DashboardHabitAdapter adapter = new DashboardHabitAdapter(openHabits, getArguments().getBoolean("fromdashboard"), getArguments().getBoolean("gobackdashboard"), habit.getId(), HabitStatusFragment.this, activity);

                                            Logger.log("print", "size: "+openHabits.size());

                                            // Fewer than three open habits means a slot is free.
                                            // Only the slot numbers of the first two open habits
                                            // are read.
                                            if(openHabits.size() < 3){
                                                int tempSlotNumber2 = 0;
                                                int tempSlotNumber3 = 0;
                                                int slotNumber = 0;

                                                boolean slotsAreNotOccupied = true;

                                                ArrayList<Object> slots = new ArrayList<>();

                                                for(int i=0; i<openHabits.size(); i++){
                                                    slots.add(openHabits.get(i).getActiveSlotNumber());
                                                }

                                                // Copies the first open habit's slot into
                                                // tempSlotNumber2 and the second's into
                                                // tempSlotNumber3. With one open habit,
                                                // tempSlotNumber3 stays 0; with none, both stay 0.
                                                for(int i=0; i<slots.size(); i++){
                                                    if(i == 0){
                                                        tempSlotNumber2 = (int)slots.get(i);
                                                    }

                                                    if(i == 1){
                                                        tempSlotNumber3 = (int)slots.get(i);
                                                    }
                                                }

                                                // slotsAreNotOccupied turns false only when two open
                                                // habits both have non-zero slots. It is used to
                                                // tell apart the two ways of reaching sum 3.
                                                if(tempSlotNumber2 != 0 && tempSlotNumber3 != 0){
                                                    slotsAreNotOccupied = false;
                                                }

                                                // the sum of the occupied slot numbers tells which slot is still free
                                                switch ((tempSlotNumber2+tempSlotNumber3)){
                                                    // Worked cases: slots {1} sum to 1 and give 2; {2}
                                                    // gives 3; {3} alone gives 1; {1,2} also sum to 3
                                                    // and give 3; {1,3} sum to 4 and give 2; {2,3} sum
                                                    // to 5 and give 1. Any other sum leaves 0, which
                                                    // activateHabit turns into 1.
                                                    case 1: slotNumber = 2; break;
                                                    case 2: slotNumber = 3; break;
                                                    case 3: if(slotsAreNotOccupied){ slotNumber = 1; }else{ slotNumber = 3; } break;
                                                    case 4: slotNumber = 2; break;
                                                    case 5: slotNumber = 1; break;
                                                }

                                                // Only the first inactive habit, in list order, is
                                                // activated per load; the break limits each load to
                                                // one request, and the follow-up reload handles the
                                                // next one.
                                                for(int i=0; i<habits.size(); i++){
                                                    if(habits.get(i).getStatus().equalsIgnoreCase("inactive")){
                                                        activateHabit(habits.get(i).getHabitId(), slotNumber);
                                                        break;
                                                    }
                                                }
                                            }

                                            // For example, 2 completed habits with a required
                                            // count of 5 reads "2 out of 5 completed".
                                            progressText.setText(completedHabits.size()+" out of "+habit.getRequiredHabitCount()+" completed");

                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                            habitRecycler.setLayoutManager(linearLayoutManager);
                                            habitRecycler.setAdapter(adapter);
                                            // The loading message is hidden here even when an
                                            // activation request was just sent; that request shows
                                            // its own loading message, which stays up until it
                                            // completes.
                                            activity.hideLoading();

                                        }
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
        settingsPanel.setOnClickListener(this);
        endHabitText.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        doneOkayButton.setOnClickListener(this);
        doneCloseButton.setOnClickListener(this);
    }

    /**
     * Public hook that sets the flag. Its only effect is on the next loadHabits that finds the
     * plan complete.
     */
    public void markCompletionPending(){
        completionPending = true;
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
            // The settings icon shows both the panel and its card. The panel itself is clickable
            // as containerCloseSettings, so tapping it hides both again.
            case R.id.imgSettings:
                settingsPanel.setVisibility(View.VISIBLE);
                settingsCard.setVisibility(View.VISIBLE);
                break;
            case R.id.containerCloseSettings:
                settingsPanel.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);
                break;
            // Asks for confirmation in a dialog that cannot be cancelled. Yes calls endHabit; No
            // also closes the settings panel and card.
            case R.id.txtEndHabit:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("Are you sure you want to end this habit?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endHabit();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        settingsPanel.setVisibility(View.GONE);
                        settingsCard.setVisibility(View.GONE);
                    }
                });
                builder.create().show();
                break;
            // Both the points panel's Okay button and its close icon hide the panel and reload the
            // habits.
            case R.id.btnOkay:
            case R.id.imgClose:
                pointsPanel.setVisibility(View.GONE);
                loadHabits();
                break;

            case R.id.btnViewRewards:
                // Here "fromchallenge" carries an int, AppConstants.wellnessGoal, not the boolean
                // that the back navigation puts under the same key.
                Bundle bundle = new Bundle();
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle);
                break;

            case R.id.btnOkayDone:
            case R.id.imgCloseDone:
                completePanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Decodes the plan from "selectedhabit" and publishes it to the static
     * ActionPlanHolder.actionPlan. activateHabit and endHabit build their paths from that id, so
     * this must run before any request; a missing argument makes Gson return null, and getTitle
     * would then throw.
     */
    protected void loadHabit(){
        String jsonString = getArguments().getString("selectedhabit");

        habit = new Gson().fromJson(jsonString, Program.class);

        ActionPlanHolder.actionPlan = habit;

        titleText.setText(habit.getTitle());
    }

    protected void bindViews(){
        // Assigns activity and hands it to ApiRequestBuilder as its context in one expression;
        // every request and navigation in this class goes through activity, so this must run
        // first.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());

        doneLabel = rootView.findViewById(R.id.containerDoneLabel);
        completePanel = rootView.findViewById(R.id.containerComplete);
        doneOkayButton = rootView.findViewById(R.id.btnOkayDone);
        doneCloseButton = rootView.findViewById(R.id.imgCloseDone);
        backButton = rootView.findViewById(R.id.imgBack);
        titleText = rootView.findViewById(R.id.txtTitle);
        progressText = rootView.findViewById(R.id.txtProgress);
        iconRecycler = rootView.findViewById(R.id.recyclerViewIcons);
        habitRecycler = rootView.findViewById(R.id.recyclerView);
        settingsCard = rootView.findViewById(R.id.containerSettings);
        endHabitText = rootView.findViewById(R.id.txtEndHabit);
        settingsPanel = rootView.findViewById(R.id.containerCloseSettings);
        settingsIcon = rootView.findViewById(R.id.imgSettings);
        pointsPanel = rootView.findViewById(R.id.containerPoints);
        rewardsMessage = rootView.findViewById(R.id.lblRewardsMessage);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        closeButton = rootView.findViewById(R.id.imgClose);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // The order matters: views are bound before listeners and text are set, and loadHabit sets
        // habit and ActionPlanHolder before loadHabits reads the plan id.
        rootView = inflater.inflate(R.layout._2fragment_habits_status, parent, false);
        bindViews();
        setListeners();
        loadHabit();
        loadHabits();

        return rootView;
    }
}
