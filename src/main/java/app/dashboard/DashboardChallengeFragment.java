/*
 * Builds the challenge dashboard. It inflates the layout, binds the views, routes clicks, and then
 * loads data in three stages: first the member's own challenges, then the company's challenges
 * checked against that list, then the upcoming list taken from that same response. The loading
 * indicator is shown when the chain starts. It is hidden only when the chain finishes or when any
 * stage fails. OkHttp runs the callbacks off the main thread, so every view update goes through
 * runOnUiThread. Clicks open other screens through DashboardActivity.openScreen with a
 * "fromchallenge" flag, and the activity cards record selectedActivity for the duration and
 * distance screens.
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

import app.challenges.adapters.RankedChallengeAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;
import challenge.adapters.ChallengeAdapter;
import challenge.adapters.FeaturedChallengeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import logging.Logger;
import vh.Challenge;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;

public class DashboardChallengeFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    DashboardActivity dashboardActivity;
    private TextView pointsText;
    private TextView progressSeeAll;
    private LinearLayout challengesContainer;
    private LinearLayout libraryContainer;
    private LinearLayout progressContainer;
    private LinearLayout plansContainer;
    private ImageView menuButton;
    private ImageView settingsButton;
    private ConstraintLayout otherChallengesContainer;
    RecyclerView featuredRecycler;
    private RecyclerView challengesRecycler;
    private RecyclerView ongoingRecycler;
    private TextView otherChallengesSeeAll;
    private TextView challengesTitle;
    private TextView nameText;
    private Challenge featuredChallenge;
    private CardView cardViewDuration;
    private CardView cardViewDistance;
    private CardView cardAddCycling;
    private CardView cardAddRunning;
    private CardView cardAddSwimming;
    private CardView cardAddSteps;
    LinearLayout featureChallengeContainer;
    /**
     * Stays 0 until an activity card is tapped. Cycling sets 1, running 2, swimming 3 and steps 4.
     * Only the last tap is kept, and it is sent as "tempselectedactivity" to the duration,
     * distance and steps screens.
     */
    private int selectedActivity = 0;
    private ConstraintLayout subMenuContainer;
    /**
     * Set by loadChallenges to the featured list. loadOngoingChallenges declares a local list with
     * the same name, which hides this field inside that callback.
     */
    ArrayList<Challenge> ongoingChallenges;
    private ConstraintLayout startHabitContainer;
    private ConstraintLayout readArticleContainer;
    TextView availableChallengeLabel;
    private Button seeAllRewardsButton;
    private TextView viewRewardsText;
    private ConstraintLayout ongoingContainer;
    private DisplayImageOptions requestOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * First stage of the loading chain. It shows the loading indicator and deliberately does not
     * hide it on success, because showUpcomingChallenges hides it at the end of the chain. Any
     * failure or non-success response hides it here instead.
     */
    protected void loadOngoingChallenges() {
        dashboardActivity.showLoadingMessage();
        String urlMethod = "";

        // The two endpoints differ only in the "/v2" path segment. Both send status and type as a
        // single space, pageno=1 and rowctr=0.
        if (AppConfig.useV2Api) {
            urlMethod = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges/v2?membercode="
                    + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo
                    + "&status= &type= &pageno=1&rowctr=0";
        }else {
            urlMethod = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges?membercode="
                    + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo
                    + "&status= &type= &pageno=1&rowctr=0";
        }

        Logger.log("print", "ongoing challenge: " + urlMethod);
        // enqueue is asynchronous and this method returns at once. The callbacks below run on an
        // OkHttp worker thread, so views may only be touched inside runOnUiThread.
        ApiRequestBuilder.create(urlMethod).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure ends the chain: the indicator is hidden and a connection alert
                // is shown.
                dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept as a String and used both for the
                // substring checks and for JSON parsing.
                final String responseString = response.body().string();
                Logger.log("print", "my ongoing challenges: " + responseString);
                final JSONObject json;
                try {
                    // Parsing happens on the worker thread. A malformed body jumps to the catch
                    // block and is reported with the same connection alert as a network failure.
                    json = new JSONObject(responseString);
                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is judged by the raw text containing "success" anywhere, not
                            // by a parsed field. Otherwise the chain stops here: the "message"
                            // text is shown if the body has one, then the "reason" inside
                            // "status_code" if that key appears. The indicator is hidden in every
                            // branch.
                            if (!responseString.contains("success")) {

                                if (responseString.contains("message")) {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(json.optString("message"), dashboardActivity, true);
                                }

                                if (responseString.contains("status_code")) {
                                    JSONObject status_code = json.optJSONObject("status_code");

                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(status_code.optString("reason"), dashboardActivity, true);
                                } else {
                                    dashboardActivity.hideLoading();
                                }
                                return;
                            }

                            if (responseString.contains("success")) {
                                // Only entries from "data" that parseNotEnded keeps end up in the
                                // "my ongoing" section.
                                ArrayList<Challenge> ongoingChallenges = Challenge.parseNotEnded(json.optJSONArray("data"));

                                // An empty list hides the ongoing section, but the chain still
                                // goes on, so the featured and upcoming sections load anyway.
                                if (ongoingChallenges.size() != 0) {
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
                                    RankedChallengeAdapter Adapter = new RankedChallengeAdapter(ongoingChallenges, true, true, dashboardActivity);
                                    // Nested scrolling is turned off so this list does not take
                                    // part in nested scrolling with its parent.
                                    ongoingRecycler.setNestedScrollingEnabled(false);
                                    ongoingRecycler.setLayoutManager(linearLayoutManager);
                                    ongoingRecycler.setAdapter(Adapter);
                                    ongoingContainer.setVisibility(View.VISIBLE);
                                } else {
                                    ongoingContainer.setVisibility(View.GONE);
                                }

                                // Passes the member's challenges to the second stage, which needs
                                // them to filter the company list.
                                loadChallenges(ongoingChallenges);
                            }
                        }
                    });

                } catch (JSONException e) {
                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboardActivity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                        }
                    });
                }
            }
        });
    }


    /**
     * Second stage, called only from the success path of loadOngoingChallenges. This request uses
     * the company code and has no userno and no v2 variant. Its error handling matches the first
     * stage and also ends the chain.
     */
    protected void loadChallenges(final ArrayList<Challenge> challenges) {
        String urlMethod = AppConfig.mobilePortalUrl + "wellness/getchallenges?membercode="
                + AppState.profile.memberCode + "&status= &type= &pageno=1&rowctr=0&compcode=" + AppState.memberInfo.companyCode;

        Logger.log("print", urlMethod);

        ApiRequestBuilder.create(urlMethod).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                final String responseString = response.body().string();
                Logger.log("print", "challenges ongoing: " + responseString);
                final JSONObject json;
                try {
                    json = new JSONObject(responseString);
                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!responseString.contains("success")) {

                                if (responseString.contains("message")) {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(json.optString("message"), dashboardActivity, true);
                                }

                                if (responseString.contains("status_code")) {
                                    JSONObject status_code = json.optJSONObject("status_code");

                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(status_code.optString("reason"), dashboardActivity, true);
                                } else {
                                    dashboardActivity.hideLoading();
                                }
                                return;
                            }

                            if (responseString.contains("success")) {
                                // Builds the featured list from "data", checked against the
                                // member's challenges passed in and tagged "ongoing". The result
                                // is stored in the field.
                                ongoingChallenges = Challenge.parseNotJoinedActiveNotEnded(json.optJSONArray("data"), challenges, "ongoing");

                                if (ongoingChallenges.size() != 0) {
                                    featureChallengeContainer.setVisibility(View.VISIBLE);
                                } else {
                                    featureChallengeContainer.setVisibility(View.GONE);
                                }

                                // The featured list scrolls horizontally.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity, RecyclerView.HORIZONTAL, false);
                                // The adapter is replaced even when the list is empty, so items
                                // from an earlier load do not stay on screen.
                                FeaturedChallengeAdapter Adapter = new FeaturedChallengeAdapter(ongoingChallenges, true, true, dashboardActivity);
                                featuredRecycler.setNestedScrollingEnabled(false);
                                featuredRecycler.setLayoutManager(linearLayoutManager);
                                featuredRecycler.setAdapter(Adapter);
                                // The label is singular for 0 or 1 items and plural from 2 up.
                                // With 0 items the container is already hidden, so the singular
                                // text is not visible.
                                if (ongoingChallenges.size()<=1)
                                    availableChallengeLabel.setText("Available Challenge");
                                else
                                    availableChallengeLabel.setText("Available Challenges");

                                // The same "data" array is reused for the upcoming section, so no
                                // third request is made.
                                showUpcomingChallenges(json.optJSONArray("data"));
                            }
                        }
                    });

                } catch (JSONException e) {
                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboardActivity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Final stage. It runs on the UI thread because it is called from inside loadChallenges'
     * runnable. It parses the entries tagged "upcoming" and always hides the loading indicator at
     * the end.
     */
    protected void showUpcomingChallenges(JSONArray jsonArray) {
        ArrayList<Challenge> challenges = Challenge.parseActiveNotEnded(jsonArray, "upcoming");
        if (challenges.size() != 0) {
            // The upcoming list is also horizontal and is rebuilt with a new adapter each time it
            // loads.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity, RecyclerView.HORIZONTAL, false);
            ChallengeAdapter challengeAdapter = new ChallengeAdapter(challenges, true, true, dashboardActivity);
            challengesRecycler.setNestedScrollingEnabled(false);
            challengesRecycler.setLayoutManager(linearLayoutManager);
            challengesRecycler.setAdapter(challengeAdapter);

            // A single upcoming challenge gets the singular title; two or more get the plural.
            if (challenges.size() <= 1) {
                challengesTitle.setText("Genwellness Challenge");
            } else {
                challengesTitle.setText("Genwellness Challenges");
            }

            if (challenges.size() == 0) {
                otherChallengesContainer.setVisibility(View.GONE);
            } else {
                otherChallengesContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // With no upcoming challenges the whole section is hidden, and the recycler keeps
            // whatever adapter it had before.
            otherChallengesContainer.setVisibility(View.GONE);
        }

        // This hides the indicator that loadOngoingChallenges showed, closing the chain on its
        // success path.
        dashboardActivity.hideLoading();
    }

    // Extension point; nothing extra to set up on this screen.
    protected void setupExtras() {

    }

    /**
     * Every listener is this fragment, so all taps arrive in onClick. It must run after bindViews,
     * because these fields are null until then.
     */
    protected void setClickListeners() {
        otherChallengesSeeAll.setOnClickListener(this);
        challengesContainer.setOnClickListener(this);
        plansContainer.setOnClickListener(this);
        libraryContainer.setOnClickListener(this);
        progressContainer.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        subMenuContainer.setOnClickListener(this);
        cardAddCycling.setOnClickListener(this);
        cardAddRunning.setOnClickListener(this);
        cardAddSwimming.setOnClickListener(this);
        cardAddSteps.setOnClickListener(this);
        cardViewDuration.setOnClickListener(this);
        cardViewDistance.setOnClickListener(this);
        progressSeeAll.setOnClickListener(this);
        readArticleContainer.setOnClickListener(this);
        startHabitContainer.setOnClickListener(this);
        viewRewardsText.setOnClickListener(this);
        seeAllRewardsButton.setOnClickListener(this);
    }

    /**
     * Must run first in onCreateView. It stores the host activity and registers it as the request
     * context before any request is sent. It also reads AppState.profile and AppState.memberInfo,
     * so both must already be filled in.
     */
    protected void bindViews() {
        ApiRequestBuilder.setAppContext(dashboardActivity = (DashboardActivity) getActivity());
        pointsText = (TextView) rootView.findViewById(R.id.txtPoints);
        availableChallengeLabel = (TextView) rootView.findViewById(R.id.lblAvailableChallenge);
        seeAllRewardsButton = (Button) rootView.findViewById(R.id.btnSeeAllRewards);
        viewRewardsText = (TextView) rootView.findViewById(R.id.txtViewRewards);
        readArticleContainer = (ConstraintLayout) rootView.findViewById(R.id.containerReadArticle);
        startHabitContainer = (ConstraintLayout) rootView.findViewById(R.id.containerStartHabit);
        progressSeeAll = (TextView) rootView.findViewById(R.id.txtProgressSeeAll);
        otherChallengesContainer = (ConstraintLayout) rootView.findViewById(R.id.containerLblOtherChallenges);
        subMenuContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSubMenu);
        cardViewDuration = (CardView) rootView.findViewById(R.id.cardViewDuration);
        cardViewDistance = (CardView) rootView.findViewById(R.id.cardViewDistance);
        cardAddCycling = (CardView) rootView.findViewById(R.id.cardAddCycling);
        cardAddRunning = (CardView) rootView.findViewById(R.id.cardAddRunning);
        cardAddSwimming = (CardView) rootView.findViewById(R.id.cardAddSwimming);
        cardAddSteps = (CardView) rootView.findViewById(R.id.cardAddSteps);
        featureChallengeContainer = (LinearLayout) rootView.findViewById(R.id.containerFeatureChallenge);
        challengesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewChallenges);
        featuredRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewFeaturedChallenges);
        otherChallengesSeeAll = (TextView) rootView.findViewById(R.id.txtOtherChallengesSeeAll);
        challengesTitle = (TextView) rootView.findViewById(R.id.lblGenwellnessChallenges);
        challengesContainer = (LinearLayout) rootView.findViewById(R.id.containerChallenges);
        libraryContainer = (LinearLayout) rootView.findViewById(R.id.containerLibrary);
        plansContainer = (LinearLayout) rootView.findViewById(R.id.containerPlans);
        ongoingContainer = (ConstraintLayout) rootView.findViewById(R.id.containerMyOngoingChallenges);
        ongoingRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyOngoingChallenges);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.containerProgress);
        menuButton = (ImageView) rootView.findViewById(R.id.imgMenu);
        settingsButton = (ImageView) rootView.findViewById(R.id.imgSettings);
        nameText = (TextView) rootView.findViewById(R.id.txtName);
        // The formatted points are joined with an empty string to turn the result into a String
        // for setText.
        pointsText.setText(AppUtils.formatWholeNumber(AppState.profile.points) + "");
        // The member name is title-cased and placed between "Hello, " and a final period.
        nameText.setText("Hello, " + StringUtils.toTitleCase(AppState.memberInfo.name) + ".");
    }

    @Override
    public void onClick(View view) {
        Bundle receivedBundle;
        Bundle bundle;
        // Dispatch is by view id. Ids with no case are ignored.
        switch (view.getId()) {
            // Both reward controls open screen 71. Here "fromchallenge" is put as the int 1, while
            // most other cases put a boolean, so the receiving screen must read it with the
            // matching type.
            case R.id.txtViewRewards:
            case R.id.btnSeeAllRewards:
                bundle = new Bundle();
                bundle.putInt("fromchallenge", 1);
                dashboardActivity.openScreen(71, bundle);
                break;

            // Cycling, running and swimming only record the activity and show the sub-menu. The
            // next screen is chosen there, through the duration or distance card.
            case R.id.cardAddCycling:
                selectedActivity = 1;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.cardAddRunning:
                selectedActivity = 2;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;

            // Steps skips the sub-menu and opens screen 75 directly with selectedActivity already
            // set to 4.
            case R.id.cardAddSteps:
                selectedActivity = 4;
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                bundle.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(75, bundle);
                break;

            case R.id.cardAddSwimming:
                selectedActivity = 3;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;

            // Sends the last recorded activity, or 0 if no activity card has been tapped since the
            // fragment was created.
            case R.id.cardViewDuration:
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                bundle.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(69, bundle);
                break;

            case R.id.cardViewDistance:
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                bundle.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(70, bundle);
                break;

            case R.id.txtProgressSeeAll:
            case R.id.containerProgress:
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                dashboardActivity.openScreen(66, bundle);
                break;

            // Stores "individual" as the challenge key in user preferences before the challenge
            // list screen opens.
            case R.id.txtOtherChallengesSeeAll:
            case R.id.containerChallenges:
                UserPrefs prefs = new UserPrefs(dashboardActivity);
                prefs.setChallengeKey("individual");
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                dashboardActivity.openScreen(56, bundle);
                break;

            case R.id.containerPlans:
            case R.id.containerStartHabit:
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                dashboardActivity.openScreen(64, bundle);
                break;

            case R.id.containerLibrary:
            case R.id.containerReadArticle:
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", true);
                dashboardActivity.openScreen(65, bundle);
                break;

            // Tapping the sub-menu's own container dismisses it. selectedActivity keeps its value.
            case R.id.containerSubMenu:
                subMenuContainer.setVisibility(View.GONE);
                break;

            // The featured challenge is serialized with Gson and sent as "selectedchallenge". Type
            // "team" opens screen 91 and "individual" opens screen 59, both compared without
            // regard to case. Any other type does nothing.
            case R.id.cardFeaturedChallenge:
                if (featuredChallenge.getType().equalsIgnoreCase("team")) {
                    Gson jsonHelper = new Gson();
                    String jsonStr = jsonHelper.toJson(featuredChallenge);

                    receivedBundle = new Bundle();
                    receivedBundle.putString("selectedchallenge", jsonStr);
                    receivedBundle.putBoolean("fromdashboard", true);
                    receivedBundle.putBoolean("fromchallenge", true);
                    dashboardActivity.openScreen(91, receivedBundle);
                } else if (featuredChallenge.getType().equalsIgnoreCase("individual")) {
                    Gson jsonHelper = new Gson();
                    String jsonStr = jsonHelper.toJson(featuredChallenge);

                    receivedBundle = new Bundle();
                    receivedBundle.putString("selectedchallenge", jsonStr);
                    receivedBundle.putBoolean("fromdashboard", true);
                    receivedBundle.putBoolean("fromchallenge", true);
                    dashboardActivity.openScreen(59, receivedBundle);
                }
                break;

            // The menu icon opens or closes the activity's drawer and does not navigate anywhere.
            case R.id.imgMenu:
                dashboardActivity.toggleDrawer();
                break;

            // Settings also sends "fromchallenge" as the int 1, like the rewards case.
            case R.id.imgSettings:
                bundle = new Bundle();
                bundle.putInt("fromchallenge", 1);
                dashboardActivity.openScreen(54, bundle);
                break;
        }
    }

    /**
     * Views are bound before listeners are set and before loading starts, because those steps use
     * the bound fields. A fresh load starts every time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_dashboard_challenge, container, false);
        bindViews();
        setClickListeners();
        setupExtras();
        loadOngoingChallenges();
        return rootView;
    }

    /**
     * Always reports false and has no side effects.
     */
    @Override
    public boolean isChecked() {
        return false;
    }
}
