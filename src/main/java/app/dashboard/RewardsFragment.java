/*
 * Shows the rewards screen with three tabs, earn, redeem and history, each filled from its own
 * wellness endpoint, plus panels for a how-to-earn banner, a redeem confirmation and a reward
 * code. Every request reads the member code, user number and token from AppState and posts its
 * result back through dashboard.runOnUiThread. A claim runs as a chain: redeemPoints posts the
 * points, then fetchProfile, the member lookup and redeemReward follow through the package's
 * callback and task classes, which reach into the package-private fields here. findViews must run
 * before setListeners and any load, because it sets dashboard and every view.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConstants;
import app.config.AppState;
import app.config2.AppConfig;
import app.model.HistoryItem;
import app.model.RewardItem;
import app.rewards.EarnRewardsAdapter;
import app.rewards.RewardsHistoryAdapter;
import app.rewards.RewardsRedeemAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class RewardsFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    /**
     * Set in findViews from the host activity. Every request, alert and loader call uses it,
     * including those made by the package's callback tasks.
     */
    DashboardActivity dashboard;
    private RecyclerView earnRecycler, historyRecycler;
    /**
     * Package-private so that RedeemRewardResponseTask can rebuild the redeem list after a claim.
     */
    RecyclerView redeemRecycler;
    /**
     * Package-private so that MemberResponseTask can refresh the balance once a claim reaches the
     * member step.
     */
    TextView myPointsText;

    /**
     * A single empty-state panel shared by the earn, redeem and history tabs; whichever list
     * loaded last decides whether it shows.
     */
    LinearLayout noRecordsContainer;
    private LinearLayout earnContainer, redeemContainer, historyContainer;
    private ImageView closeImage, helpImage, closeHowToEarnImage, closeRedeemImage, redeemCloseImage, backImage;
    private View earnLine, redeemLine, historyLine;
    private TextView earnTab, redeemTab, historyTab, redeemMessage;

    private ConstraintLayout howToEarnContainer, howToEarnPointsContainer, redeemCodeContainer;
    /**
     * Package-private so that RedeemResponseTask can close the confirmation panel after a
     * successful redemption.
     */
    ConstraintLayout redeemRewardsContainer;
    private Button yesButton, noButton, cancelButton;
    private TextView rewardTitle, rewardPoints, rewardCode;

    // Back handling: returns to the screen the rewards page was opened from.
    @Override
    public boolean isChecked() {
        // A fromchallenge value of 2 opens screen 60 and 1 opens screen 55. Any other value,
        // including the 0 that getInt returns for a missing key, switches to tab 1 with
        // isShowMoreInfo false. Returning true reports the back press as handled.
        if (getArguments().getInt("fromchallenge") == 2) {
            dashboard.openScreen(60, null);
        } else if (getArguments().getInt("fromchallenge") == 1) {
            dashboard.openScreen(55, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo", false);
            dashboard.switchTab(1, true, bundle);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as Fragment requires; the
        // returned view is attached by the fragment system.
        rootView = inflater.inflate(R.layout._2rewards_dashboard, container, false);
        // findViews must come first, because it sets dashboard and every view that setListeners,
        // updatePoints and loadEarnRewards use.
        findViews();
        setListeners();
        updatePoints();
        // The earn tab is the only list loaded at start; the redeem and history lists load only
        // when their tab is tapped.
        loadEarnRewards();
        return rootView;
    }

    /**
     * Fetches the earn list for the current member code and user number and shows it in
     * earnRecycler. The loader is shown first and every outcome hides it: a network failure or an
     * unparseable body shows the connection alert, a body containing "success" fills the list, and
     * any other body goes through the message checks.
     */
    private void loadEarnRewards() {
        dashboard.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/earnrewards?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // onFailure runs on an OkHttp worker thread, so hiding the loader and
                        // showing the alert are posted to the UI thread.
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // body().string() reads the whole reply on the worker thread; only the
                        // resulting string and JSON are handed to the UI thread.
                        final String responseText = response.body().string();
                        Logger.log("print", "wellness/earnrewards: " + responseText);
                        try {
                            // A body that is not a JSON object throws here and takes the catch
                            // branch below, so json is always parsed before the runnable uses it.
                            final JSONObject json = new JSONObject(responseText);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is a substring test on the raw text, so "success"
                                    // anywhere in the body, in a key or a value, counts as
                                    // success.
                                    if (responseText.contains("success")) {
                                        ArrayList<RewardItem> rewardItems = RewardItem.fromJsonArray(json.optJSONArray("data"));
                                        EarnRewardsAdapter rewardsAdapter = new EarnRewardsAdapter(rewardItems, dashboard);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboard);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        earnRecycler.setNestedScrollingEnabled(false);
                                        earnRecycler.setHasFixedSize(true);
                                        earnRecycler.setLayoutManager(layoutManager);
                                        earnRecycler.setAdapter(rewardsAdapter);
                                        // For example, an empty data array leaves rewardItems
                                        // empty, so the no-records panel shows under the empty
                                        // list.
                                        if (rewardItems.size() > 0) {
                                            noRecordsContainer.setVisibility(View.GONE);
                                        } else {
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                        }
                                        dashboard.hideLoading();
                                    } else {
                                        // A message containing "Authorization" leads to sign-in.
                                        // The "error" test is checked first, so a message
                                        // containing both shows the server text. Any other failure
                                        // text is shown as it is.
                                        if (responseText.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                            } else {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            }
                                        } else {
                                            // A failure body with no message text only hides the
                                            // loader, without any alert.
                                            dashboard.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Follows the same flow as loadEarnRewards for the wellness/historyrewards endpoint, which
     * takes only the member code. Results fill historyRecycler through a RewardsHistoryAdapter
     * that receives this fragment as well as the activity.
     */
    private void loadHistoryRewards() {
        dashboard.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/historyrewards?membercode=" + AppState.profile.memberCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String responseText = response.body().string();
                        // The raw body is logged before parsing, so even a reply that fails to
                        // parse appears in the log.
                        Logger.log("print", "wellness/historyrewards: " + responseText);
                        try {
                            final JSONObject json = new JSONObject(responseText);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same raw-text success test as the earn list; a history
                                    // reply is judged by the same substring rule.
                                    if (responseText.contains("success")) {
                                        ArrayList<HistoryItem> historyItems = HistoryItem.fromJsonArray(json.optJSONArray("data"));
                                        RewardsHistoryAdapter rewardHistoryAdapter = new RewardsHistoryAdapter(historyItems, dashboard, RewardsFragment.this);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboard);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        historyRecycler.setNestedScrollingEnabled(false);
                                        historyRecycler.setHasFixedSize(true);
                                        historyRecycler.setLayoutManager(layoutManager);
                                        historyRecycler.setAdapter(rewardHistoryAdapter);
                                        // An empty history list sets the shared no-records panel
                                        // visible, replacing whatever the earn tab last set.
                                        if (historyItems.size() > 0) {
                                            noRecordsContainer.setVisibility(View.GONE);
                                        } else {
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                        }
                                        dashboard.hideLoading();
                                    } else {
                                        // The message handling matches the earn list: "error" is
                                        // tested before "Authorization", and any other message is
                                        // shown as the server's text.
                                        if (responseText.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                            } else {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            }
                                        } else {
                                            dashboard.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Loads the redeem list from the same URL that redeemReward uses, but handles the reply inline
     * and never announces a claim. The adapter receives this fragment as well as the activity.
     */
    private void loadRedeemRewards() {
        dashboard.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/redeemrewards?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "wellness/redeemrewards: " + responseText);
                        try {
                            final JSONObject json = new JSONObject(responseText);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same success test and list setup as
                                    // RedeemRewardResponseTask, minus the claimed alert and reward
                                    // code panel.
                                    if (responseText.contains("success")) {
                                        ArrayList<RewardItem> rewardItems = RewardItem.fromJsonArray(json.optJSONArray("data"));
                                        RewardsRedeemAdapter rewardRedeemAdapter = new RewardsRedeemAdapter(rewardItems, dashboard, RewardsFragment.this);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboard);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        redeemRecycler.setNestedScrollingEnabled(false);
                                        redeemRecycler.setHasFixedSize(true);
                                        redeemRecycler.setLayoutManager(layoutManager);
                                        redeemRecycler.setAdapter(rewardRedeemAdapter);
                                        // The redeem tab also drives the shared no-records panel,
                                        // so an empty redeem list shows it.
                                        if (rewardItems.size() > 0) {
                                            noRecordsContainer.setVisibility(View.GONE);
                                        } else {
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                        }
                                        dashboard.hideLoading();
                                    } else {
                                        // The failure handling is identical to the earn and
                                        // history lists, including the fixed denial text on
                                        // "Authorization".
                                        if (responseText.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                            } else {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            }
                                        } else {
                                            dashboard.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reloads the redeem list at the end of a claim. The reply goes to RedeemRewardCallback along
     * with the flag and texts to display. Unlike loadRedeemRewards, it leaves rendering and alerts
     * to RedeemRewardResponseTask.
     */
    final void redeemReward(final boolean showClaimed, final String title, final int points, final String rewardCode) {
        dashboard.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/redeemrewards?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new RedeemRewardCallback(this, showClaimed, title, points, rewardCode));
    }

    /**
     * Starts a claim by posting the redemption form to wellness/redeempoints. The loader shown
     * here stays up through the profile and member steps until a later step or an error path hides
     * it. All five fields are sent as strings; for example, amount 500 becomes "500".
     */
    private void redeemPoints(int amount, String description, int points) {
        dashboard.showLoadingMessage();
        // The description here holds the category_id that showRedeemConfirm passes in.
        FormBody formBody = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("points", String.valueOf(points))
                .add("description", description)
                .add("amount", String.valueOf(amount))
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/redeempoints")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new RedeemPointsCallback(this, description, points));
    }

    /**
     * Requests the signed-in user's profile after a successful redemption and hands the reward
     * details to ProfileCallback. It shows no loader of its own, so the loader from redeemPoints
     * is the one still on screen.
     */
    protected void fetchProfile(final String description, final int points, final String rewardCode) {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new ProfileCallback(this, description, points, rewardCode));
    }

    /**
     * Fills the balance label from AppState.profile.points when the view is created; after a
     * claim, MemberResponseTask sets the same label.
     */
    private void updatePoints() {
        myPointsText.setText("" + AppUtils.formatWholeNumber(AppState.profile.points));
        // showHowToEarn is a shared static flag. Closing the banner clears it, so later openings
        // of this screen keep the banner hidden.
        if (AppConstants.showHowToEarn) {
            howToEarnContainer.setVisibility(View.VISIBLE);
        } else {
            howToEarnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends every fixed control to onClick. yesButton is registered here too, but
     * showRedeemConfirm later replaces its listener with one bound to the chosen item.
     */
    protected void setListeners() {
        closeImage.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        earnTab.setOnClickListener(this);
        redeemTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        redeemCloseImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        closeHowToEarnImage.setOnClickListener(this);
        closeRedeemImage.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    /**
     * Opens the confirmation panel for one redeemable item. The Yes listener captures amount,
     * category_id and points, so each call rebinds it to the latest item chosen.
     */
    public void showRedeemConfirm(final int item_id, final int amount, final String category_id, final int points) {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // category_id is sent as the form's description field.
                redeemPoints(amount, category_id, points);
            }
        });
        // The amount goes through formatWholeNumber before it is placed in the fixed sentence.
        redeemMessage.setText("You have chosen to redeem a Php " + AppUtils.formatWholeNumber(amount) + " worth of Sodexo Gift Check. Would you like to proceed availing this item as your reward?");
        redeemRewardsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fills and opens the reward code panel. RedeemRewardResponseTask calls it with the claimed
     * title, an "N Rewards Points" text and the code. The Cancel button or the close icon hides it
     * again.
     */
    public void showRewardCode(String title, String points, String code) {
        rewardTitle.setText(title);
        rewardPoints.setText(points);
        rewardCode.setText(code);
        redeemCodeContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Each id maps to one panel or tab. btnYes has no case, so a press routed here does
        // nothing.
        switch (v.getId()) {
            case R.id.imgCloseRedeeem:
            case R.id.btnNo:
                redeemRewardsContainer.setVisibility(View.GONE);
                break;
            case R.id.btnCancel:
            case R.id.imgRedeemClose:
                redeemCodeContainer.setVisibility(View.GONE);
                break;
            case R.id.imgClose:
                howToEarnPointsContainer.setVisibility(View.GONE);
                break;
            case R.id.imgHelp:
                howToEarnPointsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgBack:
                // The target choice is the same as in isChecked, so the back icon and the back
                // press lead to the same screen.
                if (getArguments().getInt("fromchallenge") == 2) {
                    dashboard.openScreen(60, null);
                } else if (getArguments().getInt("fromchallenge") == 1) {
                    dashboard.openScreen(55, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo", false);
                    dashboard.switchTab(1, true, bundle);
                }
                break;
            case R.id.imgCloseHowToEarn:
                AppConstants.showHowToEarn = false;
                howToEarnContainer.setVisibility(View.GONE);
                break;
            case R.id.txtEarn:
                // On a tab switch, the chosen tab's underline and label turn green and the other
                // two turn grey. Its list is then reloaded and only its container stays visible.
                earnLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.green));
                redeemLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                historyLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                earnTab.setTextColor(ContextCompat.getColor(dashboard, R.color.green));
                redeemTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                historyTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                // The list is reloaded on every tap, so returning to a tab always refetches it and
                // shows the loader again.
                loadEarnRewards();
                earnContainer.setVisibility(View.VISIBLE);
                redeemContainer.setVisibility(View.GONE);
                historyContainer.setVisibility(View.GONE);
                break;
            // The redeem tab follows the same pattern; its list can also be rebuilt by
            // redeemReward after a claim.
            case R.id.txtRedeem:
                earnLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                redeemLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.green));
                historyLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                earnTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                redeemTab.setTextColor(ContextCompat.getColor(dashboard, R.color.green));
                historyTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                loadRedeemRewards();
                earnContainer.setVisibility(View.GONE);
                redeemContainer.setVisibility(View.VISIBLE);
                historyContainer.setVisibility(View.GONE);
                break;
            // The history tab follows the same pattern, loading from the history endpoint into
            // historyRecycler.
            case R.id.txtHistory:
                earnLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                redeemLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.line_gray));
                historyLine.setBackgroundColor(ContextCompat.getColor(dashboard, R.color.green));
                earnTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                redeemTab.setTextColor(ContextCompat.getColor(dashboard, R.color.text_gray));
                historyTab.setTextColor(ContextCompat.getColor(dashboard, R.color.green));
                loadHistoryRewards();
                earnContainer.setVisibility(View.GONE);
                redeemContainer.setVisibility(View.GONE);
                historyContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds every view by id from rootView, so the inflate in onCreateView must have run first. It
     * also sets dashboard, which every other method uses.
     */
    protected void findViews() {
        dashboard = (DashboardActivity) getActivity();
        // This is set before any request is built, so ApiRequestBuilder already has the activity
        // as its context when loadEarnRewards runs.
        ApiRequestBuilder.setAppContext(dashboard);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        closeRedeemImage = (ImageView) rootView.findViewById(R.id.imgCloseRedeeem);
        redeemMessage = (TextView) rootView.findViewById(R.id.lblRedeemMessage);
        redeemRewardsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerRedeemRewards);
        yesButton = (Button) rootView.findViewById(R.id.btnYes);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        myPointsText = (TextView) rootView.findViewById(R.id.txtMyPoints);
        historyRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewHistory);
        redeemRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewRedeem);
        howToEarnContainer = (ConstraintLayout) rootView.findViewById(R.id.containerHowToEarn);
        closeHowToEarnImage = (ImageView) rootView.findViewById(R.id.imgCloseHowToEarn);
        earnRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewEarn);
        earnTab = (TextView) rootView.findViewById(R.id.txtEarn);
        redeemTab = (TextView) rootView.findViewById(R.id.txtRedeem);
        historyTab = (TextView) rootView.findViewById(R.id.txtHistory);
        earnLine = rootView.findViewById(R.id.lineEarn);
        redeemLine = rootView.findViewById(R.id.lineRedeem);
        historyLine = rootView.findViewById(R.id.lineHistory);
        closeImage = (ImageView) rootView.findViewById(R.id.imgClose);
        helpImage = (ImageView) rootView.findViewById(R.id.imgHelp);
        howToEarnPointsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerHowToEarnPoints);
        earnContainer = (LinearLayout) rootView.findViewById(R.id.containerEarn);
        redeemContainer = (LinearLayout) rootView.findViewById(R.id.containerRedeem);
        historyContainer = (LinearLayout) rootView.findViewById(R.id.containerHistory);
        redeemCodeContainer = (ConstraintLayout) rootView.findViewById(R.id.containerRedeemCode);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        redeemCloseImage = (ImageView) rootView.findViewById(R.id.imgRedeemClose);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        rewardTitle = (TextView) rootView.findViewById(R.id.txtRewardTitle);
        rewardPoints = (TextView) rootView.findViewById(R.id.txtRewardPoints);
        rewardCode = (TextView) rootView.findViewById(R.id.txtRewardCode);
    }
}
