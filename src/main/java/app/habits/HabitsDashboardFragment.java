/*
 * Builds the habits dashboard from three lists: the user's active programs, their completed
 * programs, and the programs still available to join. The requests are chained:
 * loadUserActionPlans fills the first two lists and stores the active programs in actionPlans,
 * then calls loadActionPlans. loadActionPlans fetches every action plan, removes the listed ones
 * with Program.parseNotListed, and passes the rest to loadRewardHabits. loadRewardHabits keeps
 * only the programs named in the member's reward-habit settings. When
 * AppConstants.showHabitsOnboarding is set, onCreateView opens screen 77 instead of starting the
 * chain. The "fromchallenge" argument picks the back destination and is passed on to every
 * adapter.
 */
package app.habits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.habits.CompletedHabitsAdapter;
import app.dashboard.habits.HabitListAdapter;
import app.dashboard.habits.MyHabitsAdapter;

import app.config2.AppConfig;

import app.config.AppConstants;
import app.config.AppState;

import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.ActionPlan;
import vh.Program;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

/**
 * isChecked from Checkable is implemented exactly like the back image: it opens screen 55 or 60
 * and reports true.
 */
public class HabitsDashboardFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    /**
     * Set in bindViews. Every callback in the request chain posts its UI work through it.
     */
    private DashboardActivity activity;

    //variables
    private ArrayList<Program> actionPlans;

    //UI components
    private ImageView backImage;
    private RecyclerView myHabitsRecycler;
    private RecyclerView habitsRecycler;
    /**
     * Made visible only when at least one completed program is returned.
     */
    private LinearLayout completeHabitsContainer;
    private RecyclerView completedHabitsRecycler;
    private ImageView infoImage;




    /**
     * GETs the reward-habit settings from the mobile portal, using the member code and the user
     * auth token rather than the tracker token. It then shows only the entries of programs that
     * match those settings.
     */
    private void loadRewardHabits(ArrayList<Program> programs) {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/settingsrewardshabits" + "?membercode=" + AppState.profile.memberCode)
                .startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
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
                Logger.log("print", "wellness/settingsrewardshabits: "+responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is detected by a substring search for "success" anywhere in
                            // the body, not by reading a field.
                            if(responseString.contains("success")){
                                if(responseString.contains("success")){
                                    ArrayList<ActionPlan> actionPlansApi = ActionPlan.parseAll(json.optJSONArray("data"));
                                    ArrayList<Program> finalActionPlans = new ArrayList<>();
                                    // keep only the programs that appear in the reward settings
                                    for(int x = 0; x < actionPlansApi.size(); x++){
                                        for(int y = 0; y < programs.size(); y++){
                                            if(actionPlansApi.get(x).getActionPlanId() == programs.get(y).getId()){
                                                finalActionPlans.add(programs.get(y));
                                                break;
                                            }
                                        }
                                    }

                                    // When nothing matches, the available-habits recycler gets no
                                    // adapter and stays empty, but the loading message is still
                                    // hidden.
                                    if(finalActionPlans.size() != 0){
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                        HabitListAdapter habitListAdapter = new HabitListAdapter(finalActionPlans, false, getArguments().getBoolean("fromchallenge"), false, activity);
                                        // Nested scrolling is turned off so that this list does
                                        // not scroll on its own inside its parent; the same is
                                        // done for the other two recyclers.
                                        habitsRecycler.setNestedScrollingEnabled(false);
                                        habitsRecycler.setLayoutManager(layoutManager);
                                        habitsRecycler.setAdapter(habitListAdapter);
                                    }
                                    activity.hideLoading();
                                }

                            }else{
                                // The "message" check and the "status_code" check are independent,
                                // so a body containing both words shows two alerts. "status_code"
                                // is read as an object, and its "reason" field is shown. Each path
                                // ends with the loading message hidden.
                                if (responseString.contains("message")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(json.optString("message"), activity,true);
                                }
                                if (responseString.contains("status_code")) {
                                    JSONObject statusJson = json.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(statusJson.optString("reason"), activity, true);
                                } else {
                                    activity.hideLoading();
                                }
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
     * Always returns true after navigating, choosing screen 55 or 60 with the same "fromchallenge"
     * rule as onClick.
     */
    @Override
    public boolean isChecked() {
        if(getArguments().getBoolean("fromchallenge")){
            activity.openScreen(55, null);
        }else{
            activity.openScreen(60, null);
        }
        return true;
    }


    /**
     * Fetches every tracker action plan. It does not show the loading message itself because it
     * only runs as the second step of the chain, while the message from loadUserActionPlans is
     * still up.
     */
    public void loadActionPlans(){
        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"action-plans")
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
                Logger.log("print", "action-plans: "+responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(responseString.contains("error_code")){
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("error_message"), activity);
                            }else{
                                // Programs already in actionPlans are excluded, and the rest are
                                // passed on to the reward-settings filter.
                                ArrayList<Program> programs = Program.parseNotListed(json.optJSONArray("items"), actionPlans);
                                loadRewardHabits(programs);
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
     * First step of the chain: shows the loading message and fetches the user's own action plans
     * with the tracker token.
     */
    public void loadUserActionPlans(){
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"users/" + AppState.profile.userId + "/action-plans")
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
                Logger.log("print", "user action plans: "+responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(responseString.contains("error_code")){
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("error_message"), activity);
                            }else{
                                // The same "items" array is parsed twice, once for active programs
                                // and once for completed ones.
                                JSONArray items = json.optJSONArray("items");
                                actionPlans = Program.parseActive(items);
                                ArrayList<Program> completedPrograms = Program.parseCompleted(items);

                                // An empty active list leaves the my-habits recycler without an
                                // adapter.
                                if(actionPlans.size() != 0){
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    MyHabitsAdapter habitListAdapter = new MyHabitsAdapter(actionPlans, false, getArguments().getBoolean("fromchallenge"), activity);
                                    myHabitsRecycler.setNestedScrollingEnabled(false);
                                    myHabitsRecycler.setLayoutManager(layoutManager);
                                    myHabitsRecycler.setAdapter(habitListAdapter);
                                }
                                if(completedPrograms.size() != 0){
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    CompletedHabitsAdapter completedHabitsAdapter = new CompletedHabitsAdapter(completedPrograms, false, getArguments().getBoolean("fromchallenge"), activity);
                                    completedHabitsRecycler.setNestedScrollingEnabled(false);
                                    completedHabitsRecycler.setLayoutManager(layoutManager);
                                    completedHabitsRecycler.setAdapter(completedHabitsAdapter);
                                    completeHabitsContainer.setVisibility(View.VISIBLE);
                                }
                            }
                            // This call sits outside the if/else, so the second request runs after
                            // both the error branch and the success branch.
                            loadActionPlans();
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
     * Only the back image and the info image are wired here; the list rows are handled by their
     * adapters.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        infoImage.setOnClickListener(this);
    }

    protected void bindViews() {
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        myHabitsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyHabits);
        habitsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewHabits);
        infoImage = (ImageView) rootView.findViewById(R.id.imgInfo);
        completeHabitsContainer = (LinearLayout) rootView.findViewById(R.id.containerCompleteHabits);
        completedHabitsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewCompletedHabits);
    }

    protected void loadOptionalData() {
    }

    /**
     * The info image opens screen 77 with "isinfo" set to true; onCreateView opens the same screen
     * with "isinfo" false, and that flag is the only difference between the two paths.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            if (getArguments().getBoolean("fromchallenge")) {
                activity.openScreen(55, null);
            } else {
                activity.openScreen(60, null);
            }
        } else if (id == R.id.imgInfo) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isinfo", true);
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(77, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews has to run first because setClickListeners and the loading chain both read the
        // bound fields and activity.
        rootView = inflater.inflate(R.layout._2fragment_habits_dashboard, container, false);
        bindViews();
        setClickListeners();
        loadOptionalData();

        // when the flag is set, open the habits info screen instead of loading the plans
        if (AppConstants.showHabitsOnboarding) {
            // "fromchallenge" is forwarded so the info screen receives the same back-navigation
            // context as this fragment.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isinfo", false);
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(77, bundle);
        } else {
            // Starts the three-request chain, which ends in loadRewardHabits.
            loadUserActionPlans();
        }

        return rootView;
    }


}
