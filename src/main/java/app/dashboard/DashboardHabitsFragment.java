/*
 * Builds the habits dashboard screen. It binds the layout's views, sends every tap through one
 * click handler to other screens of the host DashboardActivity, and fills the habit and challenge
 * lists from a chain of asynchronous HTTP calls. The chain starts in onCreateView and runs
 * loadUserActionPlans, loadActionPlans, loadRecommendedHabits, loadOngoingChallenges,
 * loadChallengeDetails and loadUpcomingChallenges in that order, each starting the next from its
 * UI-thread success handler. Results pass forward through method parameters and through the fields
 * userActionPlans and challenges. The visibility of the my-habits section, set at the first step,
 * later decides whether a featured habit is shown. A transport failure or unparseable body at any
 * step ends the chain with a connection alert, and so does the server-error branch of every step
 * after the first.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import challenge.adapters.ChallengeAdapter;

import logging.Logger;

import com.google.gson.Gson;

import app.dashboard.habits.HabitListAdapter;
import app.dashboard.habits.MyHabitsAdapter;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;

import app.config.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import app.config2.AppConfig;

import vh.ActionPlan;
import vh.Challenge;
import vh.Program;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Implements View.OnClickListener so that every view registered in setClickListeners shares
 * onClick. It also implements Checkable, whose isChecked here always returns false. The host must
 * be a DashboardActivity, because bindViews casts getActivity() to that type.
 */
public class DashboardHabitsFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    /**
     * Host activity, assigned in bindViews and null until then. Every request callback uses it to
     * post work to the UI thread, to show and hide the loading indicator, and to open other
     * screens.
     */
    DashboardActivity activity;
    private ImageView menuImage,settingsImage;
    private TextView nameText,pointsText;

    private Button startFeaturedHabitButton;
    private RecyclerView challengesRecycler,habitsRecycler,myHabitsRecycler;

    private TextView viewRewardsText,otherChallengesSeeAllText,featuredTitleText,featuredDescText,seeAllHabitsText;
    private LinearLayout challengesContainer,plansContainer,libraryContainer,progressContainer,recommendedHabitsContainer,myHabitsContainer;
    private ConstraintLayout popularHabitsContainer;
    /**
     * The user's active plans. loadUserActionPlans replaces this list on each load, and
     * loadActionPlans then reads it as the second argument when it parses the full plan list.
     */
    private ArrayList<Program> userActionPlans;
    /**
     * Habit shown in the recommended card and serialized by the start button.
     * loadRecommendedHabits assigns it only when the my-habits section is hidden; otherwise it
     * keeps its earlier value.
     */
    private Program featuredHabit;

    /**
     * List shown in the horizontal challenges recycler. loadChallengeDetails creates it and
     * loadUpcomingChallenges then extends it in place, so the second call must run after the
     * first.
     */
    ArrayList<Challenge> challenges;



    //popup layouts
    private ConstraintLayout subMenuContainer;
    private CardView runningCard,cyclingCard,swimmingCard,stepsCard,distanceCard,durationCard;
    private TextView progressSeeAllText;
    private Button seeAllRewardsButton;

    private ConstraintLayout readArticleContainer,completeChallengesContainer;
    /**
     * Activity type picked from the add cards: 1 for cycling, 2 for running, 3 for swimming, 4 for
     * steps, and 0 before any pick. It survives submenu dismissal, and the distance and duration
     * cards pass it as tempselectedactivity.
     */
    private int selectedActivity=0;






    /**
     * Empty hook that onCreateView calls after views and listeners are set up and before the first
     * request. A subclass can override it to read arguments or adjust views before loading starts.
     */
    protected void initExtras() {

    }


    /**
     * Fetches the member's settings habits and keeps the plans in actionPlans whose id matches a
     * returned action plan id, then shows them as popular habits. On success it continues the
     * chain with loadOngoingChallenges. actionPlans comes from loadActionPlans. This call must
     * follow loadUserActionPlans, because it reads the my-habits visibility that step set.
     */
    protected void loadRecommendedHabits(final ArrayList<Program> actionPlans){
        // Raises the loading indicator again. It stays up through the following steps until a step
        // ends the chain, and the success path hides it in loadUpcomingChallenges.
        activity.showLoadingMessage();
        // The member code from the stored profile goes into the query string. Mobile portal calls
        // authenticate with AppState.authToken, while tracker calls use
        // AppConfig.trackerAuthToken.
        String apiUrl = AppConfig.mobilePortalUrl + "wellness/settingsrewardshabits?membercode=" + AppState.profile.memberCode;
        ApiRequestBuilder.create(apiUrl)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // onFailure runs on an OkHttp background thread, so the alert is posted to
                        // the UI thread. The inner runOnUiThread is then called from the UI thread
                        // and runs its runnable at once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection,activity);

                                    }
                                });
                            }
                        });

                    }
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Reads the body on the background thread. An OkHttp body can be consumed
                        // only once, so the UI runnable inspects this captured string.
                        final String body = response.body().string();
                        // Each step of the chain logs its full raw response under the print tag in
                        // the same way.
                        Logger.log("print", "wellness/settingsrewardshabits: " + body);
                        try {
                            // Parses before posting, so a body that is not a JSON object lands in
                            // the catch below and shows the connection alert without touching any
                            // view.
                            JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {
                                    // Success is a substring test on the raw body, so the word
                                    // appearing anywhere in the text, as a key or a value, counts.
                                    // On the other side, a message field and a status_code reason
                                    // may each raise an alert, and the chain stops here.
                                    if(!body.contains("success")){
                                        if(body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonObj.optString("message") , activity, true);
                                        }
                                        if(body.contains("status_code")) {
                                            JSONObject status= jsonObj.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(status.optString("reason"), activity, true);
                                        }
                                        else {
                                            activity.hideLoading();
                                        }
                                    }
                                    else {
                                        if(body.contains("success")) {
                                            // Each returned habit is matched to the first plan in
                                            // actionPlans with the same id. popularHabits
                                            // therefore follows the server's order and skips
                                            // habits that have no plan. For example, habit ids 7,
                                            // 3, 9 against plan ids 3, 9, 12 give plans 3 and 9.
                                            ArrayList<ActionPlan> myHabits = ActionPlan.parseAll(jsonObj.optJSONArray("data"));
                                            ArrayList<Program> popularHabits = new ArrayList<>();
                                            for(int i=0;i<myHabits.size();i++){
                                                for(int j=0;j<actionPlans.size();j++){
                                                    if(myHabits.get(i).getActionPlanId()==actionPlans.get(j).getId()){
                                                        popularHabits.add(actionPlans.get(j));
                                                        break;
                                                    }
                                                }
                                            }
                                            // isAddHabit is never changed, so the adapter is
                                            // always built with this flag false.
                                            Boolean isAddHabit=false;
                                            if(popularHabits.size()!=0) {
                                                Boolean isRecommendedHabit=false;
                                                // loadUserActionPlans hid this section only when the
                                                // user had no active plans. Only then is the last
                                                // popular habit featured and its card shown; in the
                                                // example above, plan 9 becomes featuredHabit.
                                                if(myHabitsContainer.getVisibility()==View.GONE) {
                                                    featuredHabit=popularHabits.get(popularHabits.size()-1);
                                                    Logger.log("print","wew: "+featuredHabit.getTitle());
                                                    Logger.log("print",featuredHabit.getDescription());
                                                    featuredTitleText.setText(featuredHabit.getTitle());
                                                    featuredDescText.setText(featuredHabit.getDescription());
                                                    isRecommendedHabit=true;
                                                    recommendedHabitsContainer.setVisibility(View.VISIBLE);
                                                }
                                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                                // isRecommendedHabit is true only when a featured
                                                // habit was just picked, and that value is handed to
                                                // the adapter.
                                                HabitListAdapter adapter = new HabitListAdapter(popularHabits, true,isAddHabit, isRecommendedHabit,activity);
                                                habitsRecycler.setNestedScrollingEnabled(false);
                                                habitsRecycler.setLayoutManager(layoutManager);
                                                habitsRecycler.setAdapter(adapter);
                                            }
                                            else{
                                                // With no matches the whole popular-habits section
                                                // is hidden, but the chain still continues on the
                                                // next line.
                                                popularHabitsContainer.setVisibility(View.GONE);
                                            }
                                            // Reached on both the matched and the empty path, so
                                            // challenges load whenever this response reports
                                            // success.
                                            loadOngoingChallenges();
                                        }
                                    }
                                }
                            };

                            // All view work is done inside this runnable, because OkHttp calls
                            // onResponse off the UI thread.
                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });
                        }

                    }
                });
    }



    /**
     * Fetches the full action-plan list from the tracker API and parses its items with
     * Program.parseNotListed, passing userActionPlans. It hands the result to
     * loadRecommendedHabits. It raises no loading indicator of its own and relies on the one shown
     * by loadUserActionPlans.
     */
    public void loadActionPlans(){
        String  apiUrl = AppConfig.trackerApiUrl + "action-plans";
        ApiRequestBuilder.create(apiUrl)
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "action-plans: " + body);
                        try {
                            JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {

                                    // Tracker errors are detected by the substring error_code in
                                    // the raw body. The error_message is then shown and the chain
                                    // ends here.
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsonObj.optString("error_message") , activity);
                                    }
                                    else{
                                        // userActionPlans is read here, after loadUserActionPlans
                                        // has assigned it on its success path.
                                        ArrayList<Program> userPlans = Program.parseNotListed(jsonObj.optJSONArray("items"),userActionPlans);
                                        loadRecommendedHabits(userPlans);
                                    }

                                }
                            };


                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });
                        }
                    }
                });
    }




    /**
     * Dispatches each registered view by its id. Most branches build a Bundle and open a screen of
     * the host activity by a numeric screen id. The key fromchallenge is put as an int in the
     * rewards and settings branches and as a boolean everywhere else, so each target screen must
     * read the type its branch sends.
     */
    @Override
    public void onClick(View v) {
        Bundle b;
        switch (v.getId()) {
            case R.id.txtViewRewards:
            case R.id.btnSeeAllRewards:
                b = new Bundle();
                b.putInt("fromchallenge",2);
                activity.openScreen(71,b);
                break;

            // Serializes featuredHabit to JSON with Gson and passes it as selectedhabit, together
            // with fromdashboard set to true. The habit is whatever loadRecommendedHabits last
            // featured.
            case R.id.btnStartFeaturedHabit:
                Gson jsonHelper;
                jsonHelper = new Gson();
                String habitJson = jsonHelper.toJson(featuredHabit);
                b = new Bundle();
                b.putString("selectedhabit",habitJson);
                b.putBoolean("fromdashboard",true);
                activity.openScreen(61,b);
                break;

            case R.id.containerChallenges:
            case R.id.containerCompleteChallenges:
                // Before the challenges screen opens, the stored challenge key is set to
                // individual. The other-challenges see-all link below does the same before opening
                // the same screen.
                UserPrefs userPrefs=new UserPrefs(activity);
                userPrefs.setChallengeKey("individual");
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                activity.openScreen(56,b);
                break;
            case R.id.containerLibrary:
            case R.id.containerReadArticle:
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                activity.openScreen(65,b);
                break;
            case R.id.containerPlans:
            case R.id.txtSeeAllHabits:
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                activity.openScreen(64,b);
                break;
            case R.id.containerProgress:
            case R.id.txtProgressSeeAll:
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                activity.openScreen(66,b);
                break;
            case R.id.imgSettings:
                b = new Bundle();
                b.putInt("fromchallenge",2);
                activity.openScreen(54,b);
                break;
            case R.id.imgMenu:
                activity.toggleDrawer();
                break;
            // The steps card opens its screen directly with selectedActivity set to 4, skipping
            // the submenu that the other activity cards use.
            case R.id.cardAddSteps:
                selectedActivity=4;
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                b.putInt("tempselectedactivity",selectedActivity);
                activity.openScreen(75,b);
                break;
            case R.id.txtOtherChallengesSeeAll:
                UserPrefs userPrefs2=new UserPrefs(activity);
                userPrefs2.setChallengeKey("individual");
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                activity.openScreen(56,b);
                break;
            // Distance and duration pass the current selectedActivity. Tapping the running card
            // and then distance sends 2; tapping distance before any card was picked sends 0.
            case R.id.cardViewDistance:
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                b.putInt("tempselectedactivity",selectedActivity);
                activity.openScreen(70,b);
                break;
            case R.id.cardViewDuration:
                b = new Bundle();
                b.putBoolean("fromchallenge",false);
                b.putInt("tempselectedactivity",selectedActivity);
                activity.openScreen(69,b);
                break;
            // Tapping the submenu's own background hides it, while selectedActivity keeps its
            // value.
            case R.id.containerSubMenu:
                subMenuContainer.setVisibility(View.GONE);
                break;

            // Cycling, running and swimming only record their type and open the submenu, where the
            // distance or duration card completes the choice.
            case R.id.cardAddCycling:
                selectedActivity=1;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.cardAddRunning:
                selectedActivity=2;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.cardAddSwimming:
                selectedActivity=3;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * First step of the loading chain. It fetches the user's tracker action plans, keeps the
     * active ones in userActionPlans, and either lists them in the my-habits section or hides that
     * section when there are none. That visibility is what loadRecommendedHabits later checks
     * before choosing a featured habit.
     */
    public void loadUserActionPlans(){
        activity.showLoadingMessage();

        // The user id from the profile forms part of the path, and the request uses the tracker
        // token.
        String  apiUrl = AppConfig.trackerApiUrl + "users/"+AppState.profile.userId +"/action-plans";
        ApiRequestBuilder.create(apiUrl)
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "user action plans: " + body);
                        try {
                            JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {

                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsonObj.optString("error_message") , activity);
                                    }
                                    else{
                                        JSONArray jsonArray = jsonObj.optJSONArray("items");
                                        // Program.parseActive builds the list from items. An empty
                                        // result hides the my-habits section, which later lets
                                        // loadRecommendedHabits feature a habit.
                                        userActionPlans = Program.parseActive(jsonArray);
                                        if(userActionPlans.size()!=0) {
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                            // The adapter receives the same list object that
                                            // userActionPlans now holds.
                                            MyHabitsAdapter adapter = new MyHabitsAdapter(userActionPlans,true,false,activity);
                                            myHabitsRecycler.setNestedScrollingEnabled(false);
                                            myHabitsRecycler.setLayoutManager(layoutManager);
                                            myHabitsRecycler.setAdapter(adapter);
                                            myHabitsContainer.setVisibility(View.VISIBLE);
                                        }
                                        else{
                                            myHabitsContainer.setVisibility(View.GONE);
                                        }
                                    }
                                    // Placed after the if/else, so the chain moves on to
                                    // loadActionPlans even when the body reported error_code.
                                    loadActionPlans();
                                }
                            };

                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the member's own challenges from the mobile portal and parses data with
     * Challenge.parseNotEnded. It passes the result to loadChallengeDetails without displaying it.
     */
    protected void loadOngoingChallenges(){
        activity.showLoadingMessage();
        // the built client is not used for the request below
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L,TimeUnit.SECONDS)
                .build();
        String apiUrl;
        // AppConfig.useChallengesV2 selects the v2 endpoint. Both URLs carry the same member code,
        // user number, blank status and type, page 1 and a row counter of 0.
        if(AppConfig.useChallengesV2 ){
            apiUrl = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges/v2?membercode=" + AppState.profile.memberCode + "&userno="+AppState.profile.userNo+"&status= &type= &pageno=1&rowctr=0";
        }
        else{
            apiUrl = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges?membercode=" + AppState.profile.memberCode + "&userno="+AppState.profile.userNo+"&status= &type= &pageno=1&rowctr=0";
        }
        Logger.log("print","ongoing challenge: "+apiUrl);
        ApiRequestBuilder.create(apiUrl)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "my ongoing challenges: " + body);
                        try {
                            final JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same substring success test as
                                    // loadRecommendedHabits. On the failure side, message and
                                    // status_code may each show an alert, and nothing further
                                    // loads.
                                    if(!body.contains("success")){
                                        if(body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonObj.optString("message") , activity, true);
                                        }
                                        if(body.contains("status_code")) {
                                            JSONObject status= jsonObj.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(status.optString("reason"), activity, true);
                                        }
                                        else {
                                            activity.hideLoading();
                                        }
                                    }
                                    else {
                                        if(body.contains("success")) {
                                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                                            ArrayList<Challenge> ongoingChallenges = Challenge.parseNotEnded(jsonArray);
                                            loadChallengeDetails(ongoingChallenges);
                                        }
                                    }
                                }
                            };

                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });

                        }

                    }
                });
    }
    /**
     * Fetches the company's ongoing challenges. It stores in challenges the result of
     * Challenge.parseNotJoinedNotEnded, given the member's list from loadOngoingChallenges, then
     * continues with loadUpcomingChallenges. It raises no loading indicator itself and relies on
     * the one from loadOngoingChallenges.
     */
    public void loadChallengeDetails(final ArrayList<Challenge> ongoingChallenges){
        // The company code comes from AppState.memberInfo, which must already be loaded when this
        // screen runs; bindViews also reads its name.
        final String apiUrl= AppConfig.mobilePortalUrl+"wellness/getchallenges?membercode="+ AppState.profile.memberCode+"&status=ongoing&type= &pageno=1&rowctr=0&compcode="+ AppState.memberInfo.companyCode;
        ApiRequestBuilder.create(apiUrl)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "challenges ongoing: " + body);
                        try {
                            final JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the other handlers, a message or Message field shows
                                    // a plain alert and returns at once, so at most one alert
                                    // appears. The status_code check is reached only when neither
                                    // key occurs in the body.
                                    if(!body.contains("success")){
                                        if(body.contains("message")) {
                                            activity.hideLoading(); AppUtils.showAlert(jsonObj.optString("message") , activity);
                                            return;
                                        }
                                        if(body.contains("Message")) {
                                            activity.hideLoading(); AppUtils.showAlert(jsonObj.optString("Message") , activity);
                                            return;
                                        }
                                        if(body.contains("status_code")) {
                                            JSONObject status= jsonObj.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlert(status.optString("reason"), activity);
                                        }
                                        else {
                                            activity.hideLoading();
                                        }
                                    }
                                    else {
                                        JSONArray jsonArray = jsonObj.optJSONArray("data");
                                        // challenges is replaced here rather than appended to, so
                                        // any list from an earlier load is discarded before the
                                        // upcoming ones are added.
                                        challenges = Challenge.parseNotJoinedNotEnded(jsonArray,ongoingChallenges);
                                        Logger.log("print","challenge size: "+ongoingChallenges.size());
                                        loadUpcomingChallenges();
                                    }
                                }
                            };

                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });

                        }

                    }
                });
    }



    /**
     * Last step of the chain. It fetches the company's upcoming challenges, appends those parsed
     * by Challenge.parseNotEnded to challenges, and shows the combined list in a horizontal
     * recycler. It dereferences challenges, so it must run after loadChallengeDetails has assigned
     * it.
     */
    public void loadUpcomingChallenges(){
        activity.showLoadingMessage();
        // Same query as loadChallengeDetails except for status=upcoming.
        final String apiUrl= AppConfig.mobilePortalUrl+"wellness/getchallenges?membercode="+ AppState.profile.memberCode+"&status=upcoming&type= &pageno=1&rowctr=0&compcode="+ AppState.memberInfo.companyCode;
        ApiRequestBuilder.create(apiUrl)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "challenges upcoming: " + body);
                        try {
                            final JSONObject jsonObj = new JSONObject(body);
                            Runnable r= new Runnable() {
                                @Override
                                public void run() {
                                    if(!body.contains("success")){
                                        if(body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonObj.optString("message") , activity, true);
                                        }
                                        if(body.contains("status_code")) {
                                            JSONObject status= jsonObj.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(status.optString("reason"), activity, true);
                                        }
                                        else {
                                            activity.hideLoading();
                                        }
                                    }
                                    else {
                                        if(body.contains("success")) {
                                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                                            ArrayList<Challenge> upcomingChallenges = Challenge.parseNotEnded(jsonArray);
                                            // Upcoming challenges follow the ongoing ones, so 2
                                            // ongoing and 3 upcoming give a recycler of 5 items in
                                            // that order.
                                            challenges.addAll(upcomingChallenges);

                                            // An empty combined list leaves the recycler without a
                                            // new adapter. The loading indicator is hidden either
                                            // way, which ends the chain on its success path.
                                            if(challenges.size()!=0) {
                                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                ChallengeAdapter adapter = new ChallengeAdapter(challenges, false, true, activity);
                                                challengesRecycler.setNestedScrollingEnabled(false);
                                                challengesRecycler.setLayoutManager(layoutManager);
                                                challengesRecycler.setAdapter(adapter);
                                            }

                                            activity.hideLoading();
                                        }
                                    }
                                }
                            };

                            activity.runOnUiThread(r);

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,activity);
                                }
                            });

                        }

                    }
                });
    }


    /**
     * Must run after bindViews, because every view registered here is a field that bindViews
     * assigns. Each registered view sends its taps to onClick.
     */
    protected void setClickListeners() {
        otherChallengesSeeAllText.setOnClickListener(this);
        startFeaturedHabitButton.setOnClickListener(this);
        seeAllHabitsText.setOnClickListener(this);
        otherChallengesSeeAllText.setOnClickListener(this);
        challengesContainer.setOnClickListener(this);
        plansContainer.setOnClickListener(this);
        libraryContainer.setOnClickListener(this);
        progressContainer.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);

        subMenuContainer.setOnClickListener(this);
        cyclingCard.setOnClickListener(this);
        runningCard.setOnClickListener(this);
        swimmingCard.setOnClickListener(this);
        stepsCard.setOnClickListener(this);
        durationCard.setOnClickListener(this);
        distanceCard.setOnClickListener(this);

        progressSeeAllText.setOnClickListener(this);
        readArticleContainer.setOnClickListener(this);
        completeChallengesContainer.setOnClickListener(this);
        viewRewardsText.setOnClickListener(this);
        seeAllRewardsButton.setOnClickListener(this);
    }

    /**
     * The first statement sets activity from getActivity() and gives ApiRequestBuilder that
     * context, so requests made afterwards use this host. The method then looks up each view in
     * rootView, which onCreateView must inflate first.
     */
    protected void bindViews() {
        ApiRequestBuilder.setContext(activity=(DashboardActivity)getActivity());

        pointsText=(TextView) rootView.findViewById(R.id.txtPoints);
        seeAllRewardsButton=(Button)rootView.findViewById(R.id.btnSeeAllRewards);
        viewRewardsText=(TextView)rootView.findViewById(R.id.txtViewRewards);

        subMenuContainer=(ConstraintLayout) rootView.findViewById(R.id.containerSubMenu);
        durationCard=(CardView)rootView.findViewById(R.id.cardViewDuration);
        distanceCard=(CardView)rootView.findViewById(R.id.cardViewDistance);
        cyclingCard=(CardView)rootView.findViewById(R.id.cardAddCycling);
        runningCard=(CardView)rootView.findViewById(R.id.cardAddRunning);
        swimmingCard=(CardView)rootView.findViewById(R.id.cardAddSwimming);
        stepsCard=(CardView)rootView.findViewById(R.id.cardAddSteps);

        completeChallengesContainer=(ConstraintLayout)rootView.findViewById(R.id.containerCompleteChallenges);
        readArticleContainer=(ConstraintLayout)rootView.findViewById(R.id.containerReadArticle);

        progressSeeAllText=(TextView)rootView.findViewById(R.id.txtProgressSeeAll);


        recommendedHabitsContainer=(LinearLayout)rootView.findViewById(R.id.containerRecommendedHabits);
        featuredTitleText=(TextView)rootView.findViewById(R.id.txtFeaturedTitle);
        featuredDescText=(TextView)rootView.findViewById(R.id.txtFeaturedDesc);
        startFeaturedHabitButton=(Button)rootView.findViewById(R.id.btnStartFeaturedHabit);


        habitsRecycler=(RecyclerView)rootView.findViewById(R.id.recyclerViewHabits);
        seeAllHabitsText=(TextView)rootView.findViewById(R.id.txtSeeAllHabits);
        challengesRecycler=(RecyclerView)rootView.findViewById(R.id.recyclerViewChallenges);
        otherChallengesSeeAllText=(TextView)rootView.findViewById(R.id.txtOtherChallengesSeeAll);
        myHabitsRecycler=(RecyclerView)rootView.findViewById(R.id.recyclerViewMyHabits);
        myHabitsContainer=(LinearLayout)rootView.findViewById(R.id.containerMyHabits);

        challengesContainer=(LinearLayout)rootView.findViewById(R.id.containerChallenges);
        libraryContainer=(LinearLayout)rootView.findViewById(R.id.containerLibrary);
        plansContainer=(LinearLayout)rootView.findViewById(R.id.containerPlans);
        popularHabitsContainer=(ConstraintLayout)rootView.findViewById(R.id.containerPopularHabits);
        progressContainer=(LinearLayout)rootView.findViewById(R.id.containerProgress);
        menuImage=(ImageView)rootView.findViewById(R.id.imgMenu);
        settingsImage=(ImageView)rootView.findViewById(R.id.imgSettings);
        nameText=(TextView)rootView.findViewById(R.id.txtName);

        // Points and name come from AppState, so the profile and memberInfo must be loaded before
        // this fragment's view is created.
        pointsText.setText(""+ AppUtils.formatWholeNumber(AppState.profile.points));
        // The stored member name passes through StringUtils.toTitleCase and is wrapped into the
        // greeting.
        nameText.setText("Hello, "+ StringUtils.toTitleCase(AppState.memberInfo.name) +".");




    }

    /**
     * Order matters here: inflate, bind views, attach listeners, run the extras hook, then start
     * the loading chain, whose callbacks write into the bound views. A new chain starts each time
     * the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._2fragment_dashboard_habits,container,false);
        bindViews();
        setClickListeners();
        initExtras();
        loadUserActionPlans();
        return rootView;
    }


    /**
     * Always reports false for the Checkable interface.
     */
    @Override
    public boolean isChecked() {
        return false;
    }
}
