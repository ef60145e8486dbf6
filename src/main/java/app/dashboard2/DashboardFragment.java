/*
 * Drives the member dashboard: it fills card and benefit fields from shared static state, answers
 * every tap in one click handler, and opens other screens through the host DashboardActivity. With
 * no cached plan it runs a request chain in which each success starts the next step: dashboard
 * plan, profile, member record, dependents saved to Realm, wellness settings, then the
 * notification permission prompt. A failing step hides the loading indicator, usually with an
 * alert, and ends the chain. A notification type queued in Paging starts a call-request,
 * reimbursement or LOA lookup, and a Timer re-checks the unread badge every three seconds.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.config.AppState;
import app.config.BenefitPlan;
import app.config.GlobalState;
import app.config.MemberInfo;
import app.config.Paging;
import app.config.UserProfile;
import app.config.UserSession;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.BadgeCounter;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.StringUtils;
import app.util.UserPrefs;

import io.realm.Realm;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.Card;
import ph.com.caldevio.generalimobilekit.activity.DoctorAnywhere;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.WellnessWebActivity;

/**
 * One instance is the click listener for every wired view, and it answers Checkable with a
 * constant. Each response callback that touches views or dialogs moves that work onto the main
 * thread through dashboardActivity.runOnUiThread, because OkHttp delivers responses on its worker
 * threads.
 */
public class DashboardFragment  extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Host activity, assigned inside bindViews from getActivity(). Nearly every method and every
     * network callback dereferences it, so bindViews must run before anything else. The fragment
     * must also be hosted by a DashboardActivity, or the cast in bindViews throws.
     */
    private DashboardActivity dashboardActivity;

    /**
     * Inflated layout root. bindViews looks up every view in it, and onCreateView returns it even
     * on the path that redirects to LandingActivity.
     */
    private View rootView;
    private ConstraintLayout vebContainer;
    /**
     * Tappable areas that setClickListeners wires to this fragment; in onClick their view IDs
     * select the action, so each container needs a matching case there.
     */
    private ConstraintLayout requestLoaContainer, lookForHospitalContainer, submitReimbursementContainer, callMeContainer, notesFromDocContainer, timeToTakeMedsContainer, trackMyStatusContainer;
    private ConstraintLayout availmentHistoryContainer, medicalBenefitContainer, lifeBenefitContainer, benefitAvailmentsContainer, excessOfBenefitsContainer;
    private ConstraintLayout contactUsContainer, askQuestionContainer;
    /**
     * hpdacImage is shown or hidden together with hpCardView, hpContactContainer and
     * dentalContainer, all four following the plan's dental flag in updateMoreInfo.
     */
    private ImageView menuImage, notificationImage, callNowImage,hpdacImage;

    /**
     * Polling state for the unread dot. startPeriodicUpdate replaces timer, initTimer replaces
     * timerTask and handler on each start, and stopTimer clears only timer. onDestroyView uses
     * handler to drop ticks already posted.
     */
    public Timer timer;
    public TimerTask timerTask;
    public Handler handler;
    LinearLayout hpContactContainer;

    /**
     * The unread dot, set visible or gone by updateUnreadVisibility from the badge count kept by
     * BadgeCounter.
     */
    private View unreadView;
    /**
     * titleText, viewMoreInfoText and viewLessInfoText, together with lineDivider below, make up
     * the expanded info mode that bindViews or the view-more tap switch on.
     */
    private TextView policyNoText, cardNoText, memberNameText, companyNameText, titleText, maximumBenefitLimitText, insuranceCoverageText, viewMoreInfoText, viewLessInfoText, wellnessTipsText;
    private View lineDivider;
    private LinearLayout dashboardMainContainer, infoContainer, viewMoreInfoContainer;

    /**
     * Benefit summary values written by both branches of updateMoreInfo. yearLabel follows the
     * maximum benefit limit, while opYearLabel is set gone each time the values are applied.
     */
    private TextView inPatientText, boardRoomText, outPatientText, teleConsultText, mblSignText, yearLabel, opYearLabel;
    private Button cardButton;
    /**
     * Their visibility follows the plan: dentalContainer the dental flag, teleConsultContainer the
     * teleconsult, telemedicine and eligible calls values.
     */
    private LinearLayout dentalContainer, teleConsultContainer;
    /**
     * Shown when either VEB company code in AppState.memberInfo is nonzero; both updateMoreInfo
     * and the member-record step recompute this.
     */
    private CardView vebCard;
    CardView hpCardView;

    /**
     * Read from the isShowMoreInfo argument in bindViews. True opens the fragment already
     * expanded, the same state the view-more tap produces.
     */
    private boolean showMoreInfo = false;

    /**
     * Order matters: bindViews assigns dashboardActivity and the views that setClickListeners and
     * setCardInfo use. setCardInfo runs before the genWellness test, so AppState.memberInfo and
     * its cardNumber must be non-null even when the screen redirects straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._1fragment_dashboard, container, false);
        bindViews();
        setClickListeners();
        setCardInfo();

        // A null genWellness ends this screen: stored preferences are cleared, LandingActivity
        // starts with FLAG_ACTIVITY_CLEAR_TOP and the host finishes. No plan, notification or
        // polling work starts on this path, but the inflated view is still returned.
        if (AppState.memberInfo.genWellness == null){

            new UserPrefs(dashboardActivity).clearSession();
            Intent intent = new Intent(dashboardActivity, LandingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dashboardActivity.finish();

        }
        else{
            // With no cached plan this starts the request chain. When a notification is pending,
            // the request started below runs alongside that chain, and each flow calls hideLoading
            // on its own, so either may hide the indicator first.
            updateMoreInfo();

            // A nonzero notification type means an action was queued before this screen opened;
            // handleNextAction runs it and clears it.
            if (Paging.getNotificationType() != 0) {
                handleNextAction();
            }
            else {
                Paging.reset();
            }

            // Sets the unread dot from the current badge count and starts the polling loop that
            // repeats the check every three seconds.
            updateUnreadVisibility();
        }


        return rootView;
    }

    /**
     * Second link of the chain, called once the dashboard plan is applied. It loads the profile
     * from me, then the member record from members/<code>/v3, saves both with the auth token, and
     * continues with fetchDependents. Loading stays shown throughout, and each branch that stops
     * the chain hides it.
     */
    protected void fetchMemberInfo(){
        String url = AppConfig.mobilePortalUrl + "me";

        ApiRequestBuilder request = ApiRequestBuilder.create(url);

        // The token is read from AppState.authToken when the request is built. enqueue returns at
        // once, so the rest of the chain happens inside the callbacks, on OkHttp worker threads.
        request.startRequest().addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure hides loading and shows the connection alert.
                        // runOnUiThread is needed because OkHttp calls onFailure on a worker
                        // thread, where views and dialogs cannot be touched.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads the whole body in one go. The raw text is kept for
                        // the substring tests and the parsed object for field reads. A body that
                        // is not JSON makes the constructor below throw JSONException, which lands
                        // in the catch and is reported as a connection problem.
                        final String myResponse = response.body().string();

                        try {
                            // Parsing happens on the worker thread; only the results, declared
                            // final, are captured by the UI runnable.
                            final JSONObject jsonObject = new JSONObject(myResponse);
                            JSONObject jsonData = jsonObject.optJSONObject("data");

                            Logger.log("print", "me " + jsonObject.toString());

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The branch tests are substring checks on the raw body, so
                                    // the word anywhere, as a key or inside a value, selects the
                                    // branch. Here a message takes precedence over success, and a
                                    // body with neither word only hides loading.
                                    if (myResponse.contains("message")) {
                                        dashboardActivity.hideLoading();

                                        // setCancelable(false) means back presses and outside taps
                                        // do not close the dialog; only OK dismisses it.
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                                        builder.setCancelable(false);
                                        builder.setMessage(jsonObject.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();

                                    } else {
                                        if (myResponse.contains("success")) {
                                            // AppState.profile is replaced before the member-code
                                            // check, so it holds the new profile even when the
                                            // chain stops because the code is 0.
                                            AppState.profile = new UserProfile(jsonData);

                                            MemberInfo memberInfo = new MemberInfo(jsonObject.optJSONObject("data"));

                                            // The freshly parsed record only decides whether to
                                            // continue; a code of 0 hides loading and ends the
                                            // chain. The URL below is built from the member code
                                            // already held in AppState.memberInfo.
                                            if (memberInfo.memberCode != 0) {

                                                String url = AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3";

                                                ApiRequestBuilder request1 = ApiRequestBuilder.create(url);

                                                request1.startRequest().addAuthHeader(AppState.authToken.token)
                                                        .enqueue(new Callback() {
                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                dashboardActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dashboardActivity.hideLoading();
                                                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onResponse(Call call1, Response response) throws IOException {
                                                                // This myResponse shadows the outer one, so every
                                                                // test inside this callback reads the member-record
                                                                // body, not the profile body.
                                                                final String myResponse = response.body().string();

                                                                try {
                                                                    final JSONObject memberJson = new JSONObject(myResponse);

                                                                    Logger.log("print", "MEMBER: " + memberJson.toString());

                                                                    dashboardActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Messages containing "error" or "Authorization"
                                                                            // are tested in that order. "error" is reported as
                                                                            // a connection problem, "Authorization" sends the
                                                                            // user to LandingActivity, and any other message is
                                                                            // shown as it is.
                                                                            if (myResponse.contains("message")) {

                                                                                if (memberJson.optString("message").contains("error")) {
                                                                                    dashboardActivity.hideLoading();
                                                                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                                } else if (memberJson.optString("message").contains("Authorization")) {
                                                                                    dashboardActivity.hideLoading();
                                                                                    AppUtils.showAlertAndNavigate(memberJson.optString("message"), dashboardActivity, LandingActivity.class);
                                                                                } else {
                                                                                    dashboardActivity.hideLoading();
                                                                                    AppUtils.showAlert(memberJson.optString("message"), dashboardActivity);
                                                                                }

                                                                            } else {

                                                                                // A body without a message but with status_code is
                                                                                // treated as an error whose reason field becomes the
                                                                                // text of a non-cancelable dialog; the chain stops
                                                                                // here.
                                                                                if (myResponse.contains("status_code")) {
                                                                                    JSONObject jsonStatus = memberJson.optJSONObject("status_code");
                                                                                    dashboardActivity.hideLoading();

                                                                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                                                                                    builder.setCancelable(false);
                                                                                    builder.setMessage(jsonStatus.optString("reason"));
                                                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
                                                                                    builder.create().show();

                                                                                } else {
                                                                                    // Only this path replaces AppState.memberInfo. It is
                                                                                    // saved together with the current token and profile,
                                                                                    // the host is told to refresh its member data, and
                                                                                    // fetchDependents then builds its URL from the new
                                                                                    // member code.
                                                                                    AppState.memberInfo = new MemberInfo(memberJson.optJSONObject("data"));

                                                                                    UserPrefs userPrefs = new UserPrefs(dashboardActivity);
                                                                                    userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                                    dashboardActivity.refreshMemberData();

                                                                                    fetchDependents();

                                                                                    // VEB visibility is recomputed from the new record
                                                                                    // with the same rule as updateMoreInfo: a nonzero
                                                                                    // code in either VEB field shows the card.
                                                                                    if (AppState.memberInfo.vebCompCode != 0 || AppState.memberInfo.vebPrepaidCompCode != 0) {
                                                                                        vebCard.setVisibility(View.VISIBLE);
                                                                                    } else {
                                                                                        vebCard.setVisibility(View.GONE);
                                                                                    }
                                                                                }

                                                                            }
                                                                        }
                                                                    });

                                                                } catch (JSONException e) {
                                                                    // Malformed member-record JSON gets the same
                                                                    // connection alert as a network failure, and loading
                                                                    // is hidden.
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


                                            } else {
                                                dashboardActivity.hideLoading();
                                            }
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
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
     * Third link of the chain. On success the dependents list replaces every stored
     * app.data.MemberInfo row in Realm, then fetchWellnessSettings continues. The failure branches
     * follow the member-record step, except that an error message is shown as received.
     */
    protected void fetchDependents() {
        String url = AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/dependents" ;
        ApiRequestBuilder request = ApiRequestBuilder.create(url);
        // Dependents are read for the member code in AppState.memberInfo, which the member-record
        // step has just replaced.
        request.startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardActivity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Logger.log("print", "dependents: " + myResponse);

                try {
                    JSONObject jsonObject = new JSONObject(myResponse);

                    dashboardActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (myResponse.contains("success")) {
                                JSONArray jsonData = jsonObject.optJSONArray("data");

                                // Replace the stored dependents with the fresh list
                                Realm realm = Realm.getDefaultInstance();
                                // These Realm writes run on the main thread inside runOnUiThread.
                                // The delete and each insert commit as separate transactions, so
                                // an exception partway through leaves only the dependents copied
                                // so far. An empty array leaves the table empty and the chain
                                // still continues.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.where(app.data.MemberInfo.class).findAll().deleteAllFromRealm();
                                    }
                                });

                                for (int i = 0; i < jsonData.length(); i++) {

                                    // Each element is converted to a Realm object before its
                                    // transaction, and the final local is what the anonymous
                                    // transaction captures.
                                    final app.data.MemberInfo dependent = new app.data.MemberInfo(jsonData.optJSONObject(i));

                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.copyToRealm(dependent);
                                        }
                                    });

                                }

                                // Runs only after every dependent has been written; loading stays
                                // shown for the next step.
                                fetchWellnessSettings();

                            } else {
                                // Here a message containing error is shown as received rather than
                                // mapped to the connection alert. One containing Authorization
                                // shows the fixed denial text from resources and sends the user to
                                // LandingActivity; any other message is shown as it is.
                                if (myResponse.contains("message")) {

                                    if (jsonObject.optString("message").contains("error")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                    } else if (jsonObject.optString("message").contains("Authorization")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                    } else {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                    }

                                } else {
                                    // A body with neither success nor message only hides loading,
                                    // ending the chain without an alert.
                                    dashboardActivity.hideLoading();
                                }
                            }
                        }
                    });

                } catch (JSONException e) {
                    dashboardActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dashboardActivity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Last step of the chain. It stores two settings values in AppConfig.trackerApiUrl and
     * trackerAuthToken, hides loading, and only then asks for the notification permission.
     */
    protected void fetchWellnessSettings(){
        // The member code comes from AppState.profile, which the me response set earlier in the
        // chain.
        String url = AppConfig.mobilePortalUrl + "wellness/settingstictrac?membercode=" +AppState.profile.memberCode;
        ApiRequestBuilder request = ApiRequestBuilder.create(url);
        request.startRequest().addAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardActivity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Logger.log("print", "wellness/settingstictrac " + myResponse);

                try {

                    final JSONObject jsonObject = new JSONObject(myResponse);

                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myResponse.contains("success")) {
                                if (myResponse.contains("success")) {
                                    JSONObject json = jsonObject.optJSONObject("data");

                                    AppConfig.trackerApiUrl = json.optString("tictracbaseurl");
                                    AppConfig.trackerAuthToken = json.optString("tictractoken");

                                    dashboardActivity.hideLoading();

                                    requestNotificationPermission();
                                }
                            } else {
                                // The message and status_code checks are independent: a body with
                                // both words requests two alerts, and one with only a message
                                // calls hideLoading again in the final else.
                                if (myResponse.contains("message")) {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(jsonObject.optString("message"), dashboardActivity, true);
                                }

                                if (myResponse.contains("status_code")) {
                                    JSONObject jsonData = jsonObject.optJSONObject("status_code");
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertIf(jsonData.optString("reason"), dashboardActivity, true);
                                } else {
                                    dashboardActivity.hideLoading();
                                }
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
     * Linear scan that returns the first index whose key, read through optInt, equals value, or -1
     * when none does. optInt coerces numeric strings and yields 0 for a missing or non-numeric
     * key, so a value of 0 matches the first object lacking the key. Example:
     * [{loacode:5},{loacode:7}] searched for 7 gives 1. A non-object element makes getJSONObject
     * throw JSONException.
     */
    private int indexOfJsonValue(JSONArray jsonArray, String key, int value) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).optInt(key) == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fills the benefit summary. A nonzero cached maximum benefit amount counts as a loaded plan
     * and is applied from BenefitPlan's getters with no network call; otherwise mbldashboardv2 is
     * fetched, applied with the same rules, and fetchMemberInfo starts the rest of the chain.
     * Across amounts, -1 means As Charged, and 0 means As Charged unless the plan is a life
     * account.
     */
    public void updateMoreInfo() {
            Logger.log("print", "getMoreInfoNewer");

            // VEB visibility is set before the plan branch, so it reflects AppState.memberInfo
            // even while a plan request is pending.
            if (AppState.memberInfo.vebCompCode != 0 || AppState.memberInfo.vebPrepaidCompCode != 0) {
                vebCard.setVisibility(View.VISIBLE);
            } else {
                vebCard.setVisibility(View.GONE);
            }

            // A cached benefit plan is shown directly; otherwise it is fetched
            if (BenefitPlan.getMblAmount() != 0.0) {
                // Because the gate is a nonzero maximum amount, a cached -1 counts as loaded,
                // while a cached 0 sends the screen to the server each time it is built.
                insuranceCoverageText.setText(app.util.AppUtils.formatWholeNumber(BenefitPlan.getInsuranceCoverage()));

                // Maximum limit: -1, or 0 on a non-life account, shows As Charged with no currency
                // sign and no year label. Any other amount is formatted as a whole number, with
                // the peso sign and the year label shown.
                if (BenefitPlan.getMblAmount()==-1){
                    maximumBenefitLimitText.setText("As Charged");
                    mblSignText.setText("");
                    yearLabel.setVisibility(View.GONE);
                }
                else if (BenefitPlan.getLifeAccount() == false && BenefitPlan.getMblAmount()==0) {
                    maximumBenefitLimitText.setText("As Charged");
                    mblSignText.setText("");
                    yearLabel.setVisibility(View.GONE);
                } else {
                    maximumBenefitLimitText.setText(app.util.AppUtils.formatWholeNumber(BenefitPlan.getMblAmount()));
                    mblSignText.setText("\u20B1");
                    yearLabel.setVisibility(View.VISIBLE);
                }

                // In-patient uses the same numeric sentinels. A real amount is shown as the peso
                // sign, the formatted amount, then the in-patient limit type text, each separated
                // by a space.
                if (BenefitPlan.getIpAmount()==-1){
                    inPatientText.setText("As Charged");
                }
                else if (BenefitPlan.getLifeAccount() == false && BenefitPlan.getIpAmount()==0) {
                    inPatientText.setText("As Charged");
                } else {
                    String ipAmountText = AppUtils.formatWholeNumber(BenefitPlan.getIpAmount());
                    inPatientText.setText("\u20B1 " + ipAmountText + " " + BenefitPlan.getIpLimitType());
                }

                // Out-patient amounts arrive as text, so the sentinels are matched as strings
                // after trimming: 0 or 0.00, and -1 or -1.00. A zero on a life account shows the
                // trimmed text with the limit type. Other spellings such as 0.0 fall to the last
                // branch and are shown as given, and a blank string leaves the previous text in
                // place.
                if (BenefitPlan.getOpAmountChar().trim().equalsIgnoreCase("0") || BenefitPlan.getOpAmountChar().trim().equalsIgnoreCase("0.00")) {
                    if (BenefitPlan.getLifeAccount() == false) {
                        outPatientText.setText("As Charged");
                    } else {
                        outPatientText.setText(BenefitPlan.getOpAmountChar().trim() + " " + BenefitPlan.getOpLimitType());
                    }
                } else if (BenefitPlan.getOpAmountChar().trim().equalsIgnoreCase("-1") || BenefitPlan.getOpAmountChar().trim().equalsIgnoreCase("-1.00")) {
                    outPatientText.setText("As Charged");
                } else {
                    if (!BenefitPlan.getOpAmountChar().trim().isEmpty()) {
                        outPatientText.setText(BenefitPlan.getOpAmountChar() + " " + BenefitPlan.getOpLimitType());
                    }
                }

                // The out-patient year label is hidden on every pass, whatever the amount.
                opYearLabel.setVisibility(View.GONE);

                // Room and board follows the out-patient string rules but shows no limit type; a
                // blank value again leaves the old text.
                if (BenefitPlan.getRnbAmountChar().trim().equalsIgnoreCase("0") || BenefitPlan.getRnbAmountChar().trim().equalsIgnoreCase("0.00")) {
                    if (BenefitPlan.getLifeAccount() == false) {
                        boardRoomText.setText("As Charged");
                    } else {
                        boardRoomText.setText(BenefitPlan.getRnbAmountChar().trim());
                    }
                } else if (BenefitPlan.getRnbAmountChar().trim().equalsIgnoreCase("-1") || BenefitPlan.getRnbAmountChar().trim().equalsIgnoreCase("-1.00")) {
                    boardRoomText.setText("As Charged");
                } else {
                    if (!BenefitPlan.getRnbAmountChar().trim().isEmpty()) {
                        boardRoomText.setText(BenefitPlan.getRnbAmountChar());
                    }
                }

                // Teleconsult text: -1 shows Unlimited, a positive count is shown as is, and 0
                // defers to the eligible calls count, which shows As Charged when it is 0 on a
                // non-life account.
                if (BenefitPlan.getTeleConsult()==-1) {
                    teleConsultText.setText("Unlimited");
                } else if (BenefitPlan.getTeleConsult() == 0) {
                    if (BenefitPlan.getEligibleCalls() == 0){
                        if (BenefitPlan.getLifeAccount() == false) {
                            teleConsultText.setText("As Charged");
                        }
                        else {
                            teleConsultText.setText("" + BenefitPlan.getEligibleCalls());
                        }
                    }
                    else {
                        teleConsultText.setText("" + BenefitPlan.getEligibleCalls());
                    }
                }
                else {
                    teleConsultText.setText("" + BenefitPlan.getTeleConsult());
                }

                // This second pass can overwrite the text set above. With teleconsult 0 it
                // rewrites the text from eligible calls, so a life account with 0 calls ends as As
                // Charged rather than 0. Trace: teleconsult 0, telemedicine false, eligible calls
                // 2 first hides the container, then shows it again with the text 2.
                if (BenefitPlan.getTeleConsult() != 0) {

                    teleConsultContainer.setVisibility(View.VISIBLE);

                } else {
                    //Telemedicine Feature
                    if (BenefitPlan.getTeleConsult() == 0 && BenefitPlan.getTelemedicine() == false) {
                        teleConsultContainer.setVisibility(View.GONE);
                    } else {
                        teleConsultContainer.setVisibility(View.VISIBLE);
                    }

                    if (BenefitPlan.getEligibleCalls() == 0) {
                        teleConsultText.setText("As Charged");
                    } else {
                        teleConsultText.setText("" + BenefitPlan.getEligibleCalls());
                        teleConsultContainer.setVisibility(View.VISIBLE);
                    }
                }

                // The dental flag toggles four views as one group, so they are never shown apart.
                if (BenefitPlan.getDental() == true) {
                    dentalContainer.setVisibility(View.VISIBLE);

                    hpdacImage.setVisibility(View.VISIBLE);
                    hpCardView.setVisibility(View.VISIBLE);
                    hpContactContainer.setVisibility(View.VISIBLE);

                } else {
                    dentalContainer.setVisibility(View.GONE);

                    hpdacImage.setVisibility(View.GONE);
                    hpCardView.setVisibility(View.GONE);
                    hpContactContainer.setVisibility(View.GONE);
                }
            }
            else {
                // The loading indicator shown here stays up through the whole chain and is hidden
                // by whichever step ends it.
                dashboardActivity.showLoading();

                // The query takes compCode and levelCode from AppState.memberInfo but the member
                // code from AppState.profile, so both must be set before this runs.
                String url = AppConfig.mobilePortalUrl + "members/mbldashboardv2?compcode=" +AppState.memberInfo.compCode + "&membercode=" + AppState.profile.memberCode + "&levelcode=" + AppState.memberInfo.levelCode;

                Logger.log("print",url);
                ApiRequestBuilder request = ApiRequestBuilder.create(url);
                request.startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String myResponse = response.body().string();
                        Logger.log("print", "members/mbldashboardv2: " + myResponse);

                        try {
                            final JSONObject jsonObject = new JSONObject(myResponse);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myResponse.contains("success")) {
                                        JSONObject jsonData = jsonObject.optJSONObject("data");

                                        // A BenefitPlan is constructed from the same data object,
                                        // while the display below uses the raw values read next.
                                        BenefitPlan plan = new BenefitPlan(jsonData);

                                        // optDouble gives NaN for a missing or non-numeric amount;
                                        // NaN equals neither -1 nor 0, so it reaches the
                                        // formatting branch. optInt and optBoolean default to 0
                                        // and false, so a missing teleconsult or lifeaccount
                                        // behaves like 0 or false, and optString gives an empty
                                        // string for missing text.
                                        double mblAmnt = jsonData.optDouble("mblamount");
                                        double ipAmnt = jsonData.optDouble("ipamount");
                                        String opAmnt = jsonData.optString("opamountchar");
                                        String rnbAmnt = jsonData.optString("rnbamountchar");
                                        String ipLimitType = jsonData.optString("iplimittype");
                                        String opLimitType = jsonData.optString("oplimittype");
                                        int teleConsult = jsonData.optInt("teleconsult");
                                        Boolean dental = jsonData.optBoolean("dental");
                                        double insuranceCoverage = jsonData.optDouble("insurancecoverage");
                                        Boolean telemedicine = jsonData.optBoolean("telemedicine");
                                        int eligibleCalls = jsonData.optInt("eligiblecalls");
                                        Boolean lifeAccount = jsonData.optBoolean("lifeaccount");

                                        // The same rules as the cached branch, applied to the
                                        // freshly parsed values.
                                        if (mblAmnt == -1) {
                                            maximumBenefitLimitText.setText("As Charged");
                                            mblSignText.setText("");
                                            yearLabel.setVisibility(View.GONE);
                                        }
                                        else if (lifeAccount == false && mblAmnt == 0) {
                                            maximumBenefitLimitText.setText("As Charged");
                                            mblSignText.setText("");
                                            yearLabel.setVisibility(View.GONE);
                                        } else {
                                            maximumBenefitLimitText.setText(app.util.AppUtils.formatWholeNumber(mblAmnt));
                                            mblSignText.setText("\u20B1");
                                            yearLabel.setVisibility(View.VISIBLE);
                                        }

                                        if (ipAmnt == -1) {
                                            inPatientText.setText("As Charged");
                                        }
                                        else if (lifeAccount == false && ipAmnt == 0) {
                                            inPatientText.setText("As Charged");
                                        } else {
                                            String ipAmountText = AppUtils.formatWholeNumber(ipAmnt);
                                            inPatientText.setText("\u20B1 " + ipAmountText + " " + ipLimitType);
                                        }

                                        if (opAmnt.trim().equalsIgnoreCase("0") || opAmnt.trim().equalsIgnoreCase("0.00")) {
                                            if (lifeAccount == false) {
                                                outPatientText.setText("As Charged");
                                            } else {
                                                outPatientText.setText(opAmnt.trim() + " " + opLimitType);
                                            }
                                        } else if (opAmnt.trim().equalsIgnoreCase("-1") || opAmnt.trim().equalsIgnoreCase("-1.00")) {
                                            outPatientText.setText("As Charged");
                                        } else {
                                            if (!opAmnt.trim().isEmpty()) {
                                                outPatientText.setText(opAmnt.trim() + " " + opLimitType);
                                            }
                                        }

                                        opYearLabel.setVisibility(View.GONE);

                                        insuranceCoverageText.setText(app.util.AppUtils.formatWholeNumber(insuranceCoverage));

                                        if (rnbAmnt.trim().equalsIgnoreCase("0") || rnbAmnt.trim().equalsIgnoreCase("0.00")) {
                                            if (lifeAccount == false) {
                                                boardRoomText.setText("As Charged");
                                            } else {
                                                boardRoomText.setText(BenefitPlan.getRnbAmountChar().trim());
                                            }
                                        } else if (rnbAmnt.trim().equalsIgnoreCase("-1") || rnbAmnt.trim().equalsIgnoreCase("-1.00")) {
                                            boardRoomText.setText("As Charged");
                                        } else {
                                            if (!rnbAmnt.trim().isEmpty()) {
                                                boardRoomText.setText(rnbAmnt);
                                            }
                                        }

                                        if (teleConsult == -1) {
                                            teleConsultText.setText("Unlimited");
                                        } else if (teleConsult == 0) {
                                            if (eligibleCalls == 0){
                                                if (lifeAccount == false) {
                                                    teleConsultText.setText("As Charged");
                                                }
                                                else {
                                                    teleConsultText.setText("" + eligibleCalls);
                                                }
                                            }
                                            else {
                                                teleConsultText.setText("" + eligibleCalls);
                                            }
                                        }
                                        else {
                                            teleConsultText.setText("" + teleConsult);
                                        }

                                        if (teleConsult != 0) {

                                            teleConsultContainer.setVisibility(View.VISIBLE);

                                        } else {
                                            //Telemedicine Feature
                                            if (teleConsult == 0 && telemedicine == false) {
                                                teleConsultContainer.setVisibility(View.GONE);
                                            } else {
                                                teleConsultContainer.setVisibility(View.VISIBLE);
                                            }

                                            if (eligibleCalls == 0){
                                                teleConsultText.setText("As Charged");
                                            } else {
                                                teleConsultText.setText("" + eligibleCalls);
                                                teleConsultContainer.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if (dental == true) {
                                            dentalContainer.setVisibility(View.VISIBLE);

                                            hpdacImage.setVisibility(View.VISIBLE);
                                            hpCardView.setVisibility(View.VISIBLE);
                                            hpContactContainer.setVisibility(View.VISIBLE);

                                        } else {
                                            dentalContainer.setVisibility(View.GONE);

                                            hpdacImage.setVisibility(View.GONE);
                                            hpCardView.setVisibility(View.GONE);
                                            hpContactContainer.setVisibility(View.GONE);
                                        }

                                        // The plan is shown before the profile request starts, so
                                        // the summary stays visible even if a later step fails.
                                        fetchMemberInfo();


                                    } else {

                                        // Message handling matches fetchDependents: error text is
                                        // shown as received, Authorization shows the denial text
                                        // and returns to LandingActivity, and the chain stops.
                                        if (myResponse.contains("message")) {

                                            if (jsonObject.optString("message").contains("error")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                            }

                                        } else {

                                            // A status_code body shows its reason through
                                            // showAlert and ends the chain before the profile
                                            // step; a body with none of the words only hides
                                            // loading.
                                            if (myResponse.contains("status_code")) {
                                                JSONObject jsonStatus = jsonObject.optJSONObject("status_code");
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonStatus.optString("reason"), dashboardActivity);
                                            } else {
                                                dashboardActivity.hideLoading();
                                            }
                                        }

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
    }

    /**
     * Used for notification type 3. It requests the member's LOA list with page 1 and row counter
     * 0 fixed, so only that returned list is searched. The entry whose loacode matches the
     * notification code has its fields copied into UserSession before screen 16 opens; an entry
     * missing from that list is reported as no records.
     */
    protected void fetchLoaRecords() {

        dashboardActivity.showLoading();
        int page = 1;
        int rowCtr = 0;

        String url = AppConfig.mobilePortalUrl + "memberrequestloa?pageno=" + page + "&rowCtr=" + rowCtr + "&membercode=" + AppState.memberInfo.memberCode;

        ApiRequestBuilder request = ApiRequestBuilder.create(url);

        request.startRequest().replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
                    public void onResponse(Call call, Response response) throws IOException {
                        final String myResponse = response.body().string();

                        try {
                            // updateNotificationStatus is enqueued from this worker thread as soon
                            // as any response arrives, before parsing, so the badge request goes
                            // out even when the lookup below fails.
                            updateNotificationStatus();
                            final JSONObject jsonObject = new JSONObject(myResponse);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myResponse.contains("message")) {

                                        if (jsonObject.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        } else if (jsonObject.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        }

                                    } else {
                                        JSONArray jsonData = jsonObject.optJSONArray("data");

                                        try {
                                            // The record to open is the one whose loacode equals
                                            // Paging.getNotificationCode().
                                            int result = indexOfJsonValue(jsonData, "loacode", Paging.getNotificationCode());
                                            if (result != -1)
                                            {
                                                JSONObject json = new JSONObject(jsonData.get(result).toString());

                                                // Both dates go through formatDate, so UserSession
                                                // receives display text in month, day and year form
                                                // rather than the raw timestamps.
                                                UserSession.setVisitDate(formatDate(json.optString("dateavailed")));
                                                UserSession.setDatePosted(formatDate(json.optString("dateposted")));
                                                UserSession.setProviderName(json.optString("providername"));
                                                UserSession.setProviderCode(json.optInt("providercode"));
                                                UserSession.setLoaCode(json.optInt("loacode"));
                                                UserSession.setLoaNo(json.optString("loano"));
                                                UserSession.setImageCount(json.optInt("imagectr"));
                                                UserSession.setStatus(json.optString("status"));
                                                UserSession.setEntryNo(json.optString("entryno"));
                                                UserSession.setLoaConcernDesc(json.optString("loaconcerndesc"));
                                                UserSession.setLoaConcernNo(json.optInt("loaconcernno"));

                                                dashboardActivity.hideLoading();

                                                Bundle args = new Bundle();
                                                args.putInt("isviewimages",0);
                                                args.putBoolean("fromnotification",false);
                                                dashboardActivity.openScreen(16, args);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert( "You have no records to display.", dashboardActivity );
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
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
     * Used for notification type 2. It performs the same first-page lookup as fetchLoaRecords
     * against getsendimage and opens screen 20 for the match. The body is read inside the try
     * here, so an IOException while reading it gets the connection alert.
     */
    protected void fetchSendImages() {

        dashboardActivity.showLoading();
        int page = 1;
        int rowCtr = 0;

        // Same fixed first page as fetchLoaRecords, though this endpoint takes the row parameter
        // as rowctr in lower case.
        String url = AppConfig.mobilePortalUrl + "getsendimage?membercode=" + AppState.memberInfo.memberCode + "&pageno=" + page + "&rowctr=" + rowCtr;

        ApiRequestBuilder request = ApiRequestBuilder.create(url);

        request.startRequest().replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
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
                    public void onResponse(Call call, Response response) {
                        try {
                            // The badge request is sent before the body is read, so it goes out
                            // even when reading or parsing fails.
                            updateNotificationStatus();
                            final String myResponse = response.body().string();
                            final JSONObject jsonObject = new JSONObject(myResponse);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myResponse.contains("message")) {

                                        if (jsonObject.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        } else if (jsonObject.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        }

                                    } else {
                                        JSONArray jsonData = jsonObject.optJSONArray("data");

                                        try {
                                            // The entry to open is the one whose sendimagecode
                                            // equals Paging.getNotificationCode(). Its fields go into
                                            // GlobalState before screen 20 opens.
                                            int result = indexOfJsonValue(jsonData, "sendimagecode", Paging.getNotificationCode());
                                            if (result != -1)
                                            {
                                                JSONObject json = new JSONObject(jsonData.get(result).toString());

                                                GlobalState.setReimbursementId(json.optInt("sendimagecode"));
                                                GlobalState.setProviderName(json.optString("providername"));
                                                GlobalState.setDateAvailed(formatDate(json.optString("dateposted")));
                                                GlobalState.setStatus(json.optString("status").toUpperCase());
                                                GlobalState.setAmount(json.optDouble("amount"));

                                                dashboardActivity.hideLoading();

                                                Bundle args = new Bundle();
                                                args.putInt("isviewimages",0);
                                                args.putBoolean("fromnotification",false);
                                                dashboardActivity.openScreen(20, args);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert( "You have no records to display.", dashboardActivity );
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        } catch (IOException | JSONException e) {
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
     * Turns a server timestamp into display text: full month name, day without padding, comma,
     * four-digit year, in the default locale. The input must start with a yyyy-MM-ddTHH:mm:ss
     * timestamp. Parse and format both use the default time zone, so the calendar day shown is the
     * one written in the string.
     */
    public String formatDate(String assignedDate) {
        // A default SimpleDateFormat parses leniently, so an out-of-range field such as month 13
        // rolls over into the next year instead of failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date myDate = null;
        try {
            // At most the first 21 characters are used. The pattern reads the first 19
            // characters (date, 'T', time), and parse(String) ignores the rest.
            myDate = simpleDateFormat.parse(assignedDate.substring(0, Math.min(21, assignedDate.length())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm a");
        String formattedDate = simpleDateFormat1.format(myDate);
        String dayOfWeek = simpleDateFormat2.format(myDate);
        String time = simpleDateFormat3.format(myDate);
        int hours = Integer.parseInt(time.substring(0, 2));
        boolean isPM = time.contains("PM");

        return formattedDate;
    }

    /**
     * Calls updatenotificationstatus for the current member without waiting. On any response,
     * whatever its content, the badge count kept by BadgeCounter is cleared, and the next
     * three-second poll then hides the unread dot.
     */
    public void updateNotificationStatus() {
        String url = AppConfig.mobilePortalUrl + "updatenotificationstatus?membercode=" + String.valueOf(AppState.memberInfo.memberCode);

        ApiRequestBuilder request = ApiRequestBuilder.create(url);

        request.startRequest().replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure is only logged: no alert, no loading change, and the badge
                        // keeps its count.
                        Logger.log("print", "TEST NOTIF STATUS: " + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String myResponse = response.body().string();

                        Logger.log("print", "TEST NOTIF STATUS: " + myResponse);

                        // This runs on an OkHttp worker thread, not through runOnUiThread.
                        BadgeCounter cBadgeCounter = new BadgeCounter(dashboardActivity);
                        cBadgeCounter.clearBadgeCount();
                    }
                });
    }

    /**
     * Registered in the field initializer, because a result launcher must be registered before the
     * fragment reaches the started state. One call to launch yields one map from each requested
     * permission to whether it was granted.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> results) {

                    for (boolean granted : results.values()) {
                        if (!granted) {
                            break;
                        }
                    }
                }
            });

    /**
     * Last step of the chain. On API level TIRAMISU and above it collects the listed permissions
     * not yet granted and launches one system request for them; below that level the method does
     * nothing, since POST_NOTIFICATIONS exists only from that level on. When every permission is
     * already granted, no request is made.
     */
    private void requestNotificationPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                String[] permissions = { android.Manifest.permission.POST_NOTIFICATIONS };

                List<String> listNeedPermission = new ArrayList<>();

                for (String permission : permissions) {
                    // PermissionChecker reports an app-op denial as a distinct result, and
                    // comparing against PERMISSION_GRANTED treats it as not granted, so such a
                    // permission is requested too.
                    if (PermissionChecker.checkSelfPermission(dashboardActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                        listNeedPermission.add(permission);
                    }
                }

                if (!listNeedPermission.isEmpty()) {
                    // The pending list is copied back into the array, so only missing permissions
                    // are requested.
                    permissions = new String[listNeedPermission.size()];
                    listNeedPermission.toArray(permissions);

                    // Stops at the first permission that needs a rationale
                    for (String perm : permissions) {
                        boolean result = shouldShowRequestPermissionRationale(perm);

                        if (result) {
                            break;
                        }
                    }
                    // One system dialog covers every missing permission, and its answers arrive in
                    // the permissionLauncher callback.
                    permissionLauncher.launch(permissions);
                }

            }
    }

    /**
     * Writes the card header from AppState.memberInfo: certificate number after a fixed prefix,
     * the trimmed card number, member name, and company print name in title case. cardNumber must
     * be non-null, since it is trimmed.
     */
    protected void setCardInfo() {
        policyNoText.setText("Certificate No. " + AppState.memberInfo.memberNo);
        cardNoText.setText(AppState.memberInfo.cardNumber.trim());
        memberNameText.setText(AppState.memberInfo.memberName);
        companyNameText.setText(StringUtils.toTitleCase(AppState.memberInfo.companyNameForPrint));
    }

    /**
     * Every listener is this fragment, so onClick's switch on the view ID decides the action, and
     * each view wired here has a case there. The fields come from bindViews, which must run first.
     */
    protected void setClickListeners() {
        notificationImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        viewMoreInfoText.setOnClickListener(this);
        viewLessInfoText.setOnClickListener(this);
        medicalBenefitContainer.setOnClickListener(this);
        availmentHistoryContainer.setOnClickListener(this);
        lifeBenefitContainer.setOnClickListener(this);
        benefitAvailmentsContainer.setOnClickListener(this);
        excessOfBenefitsContainer.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        lookForHospitalContainer.setOnClickListener(this);
        submitReimbursementContainer.setOnClickListener(this);
        callNowImage.setOnClickListener(this);
        requestLoaContainer.setOnClickListener(this);
        callMeContainer.setOnClickListener(this);
        notesFromDocContainer.setOnClickListener(this);
        timeToTakeMedsContainer.setOnClickListener(this);
        trackMyStatusContainer.setOnClickListener(this);
        wellnessTipsText.setOnClickListener(this);

        contactUsContainer.setOnClickListener(this);
        askQuestionContainer.setOnClickListener(this);
        vebContainer.setOnClickListener(this);
    }

    /**
     * Besides looking up every view, it assigns dashboardActivity, gives the same activity to
     * ApiRequestBuilder, and applies the isShowMoreInfo argument, so it is the first call in
     * onCreateView.
     */
    protected void bindViews() {

        opYearLabel = rootView.findViewById(R.id.lblOPYear);
        yearLabel = rootView.findViewById(R.id.lblYear);
        vebCard = rootView.findViewById(R.id.cardVEB);
        vebContainer = rootView.findViewById(R.id.containerVEB);

        hpdacImage = rootView.findViewById(R.id.imgHPDAC);
        hpCardView = rootView.findViewById(R.id.cardViewHP);
        hpContactContainer = rootView.findViewById(R.id.containerHPContact);

        unreadView = rootView.findViewById(R.id.viewUnread);

        menuImage = rootView.findViewById(R.id.imgMenu);
        notificationImage = rootView.findViewById(R.id.imgNotification);

        policyNoText = rootView.findViewById(R.id.txtPolicyNo);
        cardNoText = rootView.findViewById(R.id.txtCardNo);
        memberNameText = rootView.findViewById(R.id.txtMemberName);
        companyNameText = rootView.findViewById(R.id.txtCompanyName);

        titleText = rootView.findViewById(R.id.txtTitle);

        maximumBenefitLimitText = rootView.findViewById(R.id.txtMaximumBenefitLimit);
        insuranceCoverageText = rootView.findViewById(R.id.txtInsuranceCoverage);
        viewMoreInfoText = rootView.findViewById(R.id.txtViewMoreInfo);
        viewLessInfoText = rootView.findViewById(R.id.txtViewLessInfo);

        lineDivider = rootView.findViewById(R.id.lineDivider);

        callNowImage = rootView.findViewById(R.id.imgCallNow);

        requestLoaContainer = rootView.findViewById(R.id.containerRequestLOA);
        lookForHospitalContainer = rootView.findViewById(R.id.containerLookForHospital);
        submitReimbursementContainer = rootView.findViewById(R.id.containerSubmitReimbursement);
        callMeContainer = rootView.findViewById(R.id.containerCallMe);
        notesFromDocContainer = rootView.findViewById(R.id.containerNotesFromDoc);
        timeToTakeMedsContainer = rootView.findViewById(R.id.containerTimeToTakeMeds);
        trackMyStatusContainer = rootView.findViewById(R.id.containerTrackMyStatus);

        wellnessTipsText = rootView.findViewById(R.id.txtWellnessTips);

        dashboardMainContainer = rootView.findViewById(R.id.containerDashboardMain);
        infoContainer = rootView.findViewById(R.id.containerInfo);
        viewMoreInfoContainer = rootView.findViewById(R.id.containerViewMoreInfo);

        availmentHistoryContainer = rootView.findViewById(R.id.containerAvailmentHistory);
        medicalBenefitContainer = rootView.findViewById(R.id.containerMedicalBenefit);
        lifeBenefitContainer = rootView.findViewById(R.id.containerLifeBenefit);
        benefitAvailmentsContainer = rootView.findViewById(R.id.containerBenefitAvailments);
        excessOfBenefitsContainer = rootView.findViewById(R.id.containerExcessOfBenefits);

        mblSignText = rootView.findViewById(R.id.txtMBLSign);
        inPatientText = rootView.findViewById(R.id.txtInPatient);
        boardRoomText = rootView.findViewById(R.id.txtBoardRoom);
        outPatientText = rootView.findViewById(R.id.txtOutPatient);
        teleConsultText = rootView.findViewById(R.id.txtTeleConsult);

        dentalContainer = rootView.findViewById(R.id.containerDental);
        teleConsultContainer = rootView.findViewById(R.id.containerTeleConsult);

        cardButton = rootView.findViewById(R.id.btnCard);

        contactUsContainer = rootView.findViewById(R.id.containerContactUs);
        askQuestionContainer = rootView.findViewById(R.id.containerAskAQuestion);

        // The assignment inside the argument sets the field and passes the same activity to
        // ApiRequestBuilder; every request in this class is created after this point.
        ApiRequestBuilder.setAppContext(dashboardActivity = ((DashboardActivity) getActivity()));

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly; a missing key defaults to the collapsed view.
        showMoreInfo = getArguments().getBoolean("isShowMoreInfo", false);

        titleText.setVisibility(View.GONE);

        // Expanded mode shows the info sections and hides the main dashboard, the same visibility
        // set the view-more tap applies. titleText is hidden just above, so the collapsed default
        // has no title.
        if (showMoreInfo) {
            titleText.setVisibility(View.VISIBLE);
            lineDivider.setVisibility(View.GONE);
            viewMoreInfoText.setVisibility(View.GONE);
            dashboardMainContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
            viewLessInfoText.setVisibility(View.VISIBLE);
            viewMoreInfoContainer.setVisibility(View.VISIBLE);
            dashboardActivity.resetFooterHighlight();
        }

    }

    protected void openWebsite(String title, String link) {

        Intent intent = new Intent(dashboardActivity, WellnessWebActivity.class);
        intent.putExtra("websitetitle", title);
        intent.putExtra("websitelink", link);
        startActivity(intent);
    }

    /**
     * Dispatches the queued notification type: 1 sends the badge update and runs the call-request
     * flow, 2 looks up a reimbursement entry, 3 an LOA entry. The type is reset to 0 right after
     * the requests are enqueued, before their responses arrive, while the notification code those
     * lookups match is read later in the responses. A nonzero type other than 1 to 3 is only
     * reset.
     */
    protected void handleNextAction() {
        if (Paging.getNotificationType() == 1) {
            updateNotificationStatus();

            requestCall();
        }
        else if (Paging.getNotificationType() == 2) {
            fetchSendImages();
        }
        else if (Paging.getNotificationType() == 3) {
            fetchLoaRecords();
        }

        Paging.setNotificationType(0);
    }

    /**
     * Checkable is answered with a constant false; the fragment keeps no checked state.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    /**
     * Reimbursement is allowed for four statuses compared without case: ACTIVE, Pending New,
     * Pending Renewal and Lapsed. For example, lapsed opens screen 19, while any other status,
     * including an empty one, gets the not-active alert. statusName must be non-null.
     */
    public void openReimbursement() {
        if (AppState.memberInfo.statusName.equalsIgnoreCase("ACTIVE") || AppState.memberInfo.statusName.equalsIgnoreCase("Pending New") || AppState.memberInfo.statusName.equalsIgnoreCase("Pending Renewal") || AppState.memberInfo.statusName.equalsIgnoreCase("Lapsed")) {
            dashboardActivity.openScreen(19, null);
        } else {
            AppUtils.showAlertRes(R.string.message_not_active_member_reimbursement, dashboardActivity);
        }
    }

    /**
     * LOA requests need exactly ACTIVE, ignoring case; a Pending New or Lapsed member gets the
     * alert instead of screen 11.
     */
    public void openRequestLoa() {
        if (AppState.memberInfo.statusName.equalsIgnoreCase("ACTIVE")) {
            dashboardActivity.openScreen(11, null);
        } else {
            AppUtils.showAlertRes(R.string.message_not_active_member_loa, dashboardActivity);
        }
    }

    /**
     * Opens the screen for the member's current call request. An inactive member gets an alert
     * before any request is made. The server's current request then picks screen 6 when there is
     * none, or screen 9 or 10 depending on its status. The error branches match fetchDependents.
     */
    public void requestCall() {
        if (AppState.memberInfo.memberCode != 0) {
            // The field checked depends on memberCode: a nonzero code uses statusName, zero uses
            // status, so the record must carry that field non-null.
            if (!AppState.memberInfo.statusName.equalsIgnoreCase("ACTIVE")) {
                AppUtils.showAlertRes(R.string.message_not_active_member_call_back, dashboardActivity);
                return;
            }
        } else {
            if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
                AppUtils.showAlertRes(R.string.message_not_active_member_call_back, dashboardActivity);
                return;
            }
        }

        // Loading starts only after the status check passes, so the early returns above need no
        // hideLoading.
        dashboardActivity.showLoading();

        // The request is keyed by the profile's userNo rather than the member code.
        String url = AppConfig.mobilePortalUrl + "getcallrequest?userno=" + AppState.profile.userNo;

        ApiRequestBuilder request = ApiRequestBuilder.create(url);

        request.startRequest().replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String myResponse = response.body().string();
                        Logger.log("print", "getcallrequest: " + myResponse);

                        try {
                            final JSONObject jsonObject = new JSONObject(myResponse);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myResponse.contains("success")) {

                                        // Android's org.json optString turns a JSON null into the
                                        // text null, so a data field holding null opens screen 6.
                                        // A missing data key gives an empty string instead and
                                        // goes on to the healthconcern test.
                                        if (jsonObject.optString("data").equalsIgnoreCase("null")) {
                                            dashboardActivity.hideLoading();
                                            dashboardActivity.openScreen(6, null);
                                        } else {
                                            // The healthconcern test is on the raw body, so the
                                            // word anywhere lets the data object be read.
                                            if (myResponse.contains("healthconcern")) {
                                                JSONObject jsonData = jsonObject.optJSONObject("data");
                                                String status = jsonData.optString("status");

                                                dashboardActivity.hideLoading();

                                                // Queued and any unrecognised status both open
                                                // screen 10 with call number, concern, contact
                                                // number and call time; scheduled opens screen 9
                                                // with only the call number and time. Every case
                                                // passes fromnotification false.
                                                if (status.equalsIgnoreCase("queued")) {
                                                    String chosenHealthConcern = jsonData.optString("healthconcern");
                                                    String callNumber = jsonData.optString("callno");
                                                    String callTime = jsonData.optString("calltime");
                                                    String callNow = jsonData.optString("contactno");

                                                    Bundle args = new Bundle();
                                                    args.putString("callno", callNumber);
                                                    args.putString("natureofconcern", chosenHealthConcern);
                                                    args.putString("contactno", callNow);
                                                    args.putString("calltime", callTime);
                                                    args.putBoolean("fromnotification",false);
                                                    dashboardActivity.openScreen(10, args);
                                                } else if (status.equalsIgnoreCase("scheduled")) {
                                                    String callNumber = jsonData.optString("callno");
                                                    String callTime = jsonData.optString("calltime");

                                                    Bundle args = new Bundle();
                                                    args.putString("callno", callNumber);
                                                    args.putString("calltime", callTime);
                                                    args.putBoolean("fromnotification",false);
                                                    dashboardActivity.openScreen(9, args);
                                                } else {
                                                    String chosenHealthConcern = jsonData.optString("healthconcern");
                                                    String callNumber = jsonData.optString("callno");
                                                    String callTime = jsonData.optString("calltime");
                                                    String callNow = jsonData.optString("contactno");

                                                    Bundle args = new Bundle();
                                                    args.putString("callno", callNumber);
                                                    args.putString("natureofconcern", chosenHealthConcern);
                                                    args.putString("contactno", callNow);
                                                    args.putString("calltime", callTime);
                                                    args.putBoolean("fromnotification",false);
                                                    dashboardActivity.openScreen(10, args);
                                                }
                                            }
                                        }
                                    } else {
                                        if (myResponse.contains("message")) {

                                            if (jsonObject.optString("message").contains("error")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                            }

                                        } else {

                                            if (myResponse.contains("status_code")) {
                                                JSONObject jsonStatus = jsonObject.optJSONObject("status_code");

                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonStatus.optString("reason"), dashboardActivity);
                                            } else {
                                                dashboardActivity.hideLoading();
                                            }
                                        }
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
     * Bottom-anchored picker with a transparent window background, built on the framework
     * AlertDialog rather than the appcompat one used elsewhere in this class. Each option stores
     * its record type and opens screen 27.
     */
    private void showHealthDataDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dashboardActivity);
        View dialogView = dashboardActivity.getLayoutInflater().inflate(R.layout.custom_dialog_choose_health_data, null);
        dialogBuilder.setView(dialogView);

        TextView txtGlucose = dialogView.findViewById(R.id.txtGlucose);
        TextView txtBloodPressure = dialogView.findViewById(R.id.txtBloodPressure);
        TextView txtWeight = dialogView.findViewById(R.id.txtWeight);
        TextView txtCholesterol = dialogView.findViewById(R.id.txtCholesterol);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        AlertDialog alertDialog = dialogBuilder.create();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity BOTTOM pins the dialog to the lower edge of the screen, and the transparent
        // background leaves only the inflated layout's own drawing visible.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialog.show();

        // The four options differ only in the value stored in AppConstants.healthRecordType before
        // screen 27 opens. The dialog is dismissed first.
        txtGlucose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                
                //0-GLUC
                AppConstants.healthRecordType = 0;
                
                dashboardActivity.openScreen(27, null);
            }
        });

        txtBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                
                //1-BP
                AppConstants.healthRecordType = 1;
                
                dashboardActivity.openScreen(27, null);
            }
        });

        txtCholesterol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                //2-CHOL
                AppConstants.healthRecordType = 2;

                dashboardActivity.openScreen(27, null);
            }
        });

        txtWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                //3-WT
                AppConstants.healthRecordType = 3;

                dashboardActivity.openScreen(27, null);
            }
        });

        // Cancel only dismisses, so AppConstants.healthRecordType keeps whatever value it had
        // before.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Single dispatcher for every listener wired in setClickListeners, keyed on view ID. A tap
     * either calls a helper in this class or asks dashboardActivity to open a numbered screen,
     * switch tabs or show a main fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imgMenu:
                dashboardActivity.toggleDrawer();
                break;

            case R.id.imgCallNow:
                // The call-now image first requires an email on the profile: a non-empty address
                // goes on to fetchEmailLogs, an empty one offers the email update. emailAddress
                // must be non-null.
                String emailAdd = AppState.profile.emailAddress;
                if (!emailAdd.isEmpty()) {

                    Logger.log("print","EMAIL ADDRESS: " + AppState.profile.emailAddress);

                    fetchEmailLogs();

                } else {
                    // Continue hands over to the host's email update; nothing here re-runs the
                    // email check afterwards.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("To completely access the 24/7 Call-A-Doc, kindly input your email address.");
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dashboardActivity.showEmailUpdateFromDashboard();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;

            case R.id.containerRequestLOA:
                openRequestLoa();
                break;
            // Numbered screens go through dashboardActivity.openScreen, where the number alone
            // picks the destination and null means no arguments.
            case R.id.containerLookForHospital:
                dashboardActivity.openScreen(2, null);
                break;
            case R.id.containerSubmitReimbursement:
                openReimbursement();
                break;
            case R.id.containerCallMe:
                requestCall();
                break;
            case R.id.containerNotesFromDoc:
                dashboardActivity.openScreen(42, null);
                break;
            case R.id.containerTrackMyStatus:
                showHealthDataDialog();
                break;
            case R.id.containerTimeToTakeMeds:
                dashboardActivity.openScreen(38, null);
                break;

            // Expansion happens in place. Collapsing below does not reverse these changes; it goes
            // through switchTab with isShowMoreInfo false instead.
            case R.id.txtViewMoreInfo:
                lineDivider.setVisibility(View.GONE);
                viewMoreInfoText.setVisibility(View.GONE);
                dashboardMainContainer.setVisibility(View.GONE);
                infoContainer.setVisibility(View.VISIBLE);
                viewLessInfoText.setVisibility(View.VISIBLE);
                viewMoreInfoContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                dashboardActivity.resetFooterHighlight();
                break;

            case R.id.txtViewLessInfo:
                // args is declared in this case and the later cases reuse that declaration, which
                // Java allows because the whole switch body is one scope; each of them assigns a
                // new Bundle before using it.
                Bundle args = new Bundle();
                args.putBoolean("isShowMoreInfo", false);
                dashboardActivity.switchTab(1, false, args);
                break;

            case R.id.txtWellnessTips:
                dashboardActivity.openScreen(36, null);
                break;

            // Availment history and benefit availments both open main fragment 3. Every benefits
            // entry passes isFromDashboard true and highlights the benefits tab.
            case R.id.containerAvailmentHistory:
                args = new Bundle();
                args.putBoolean("isFromDashboard", true);
                dashboardActivity.showMainFragment(3, args);
                dashboardActivity.highlightBenefitsTab();
                break;

            case R.id.containerMedicalBenefit:
                args = new Bundle();
                args.putBoolean("isFromDashboard", true);
                dashboardActivity.showMainFragment(1, args);
                dashboardActivity.highlightBenefitsTab();
                break;

            case R.id.containerLifeBenefit:
                args = new Bundle();
                args.putBoolean("isFromDashboard", true);
                dashboardActivity.showMainFragment(2, args);
                dashboardActivity.highlightBenefitsTab();
                break;

            case R.id.containerBenefitAvailments:
                args = new Bundle();
                args.putBoolean("isFromDashboard", true);
                dashboardActivity.showMainFragment(3, args);
                dashboardActivity.highlightBenefitsTab();
                break;

            case R.id.containerExcessOfBenefits:
                args = new Bundle();
                args.putBoolean("isFromDashboard", true);
                dashboardActivity.showMainFragment(4, args);
                dashboardActivity.highlightBenefitsTab();
                break;

            case R.id.imgNotification:
                dashboardActivity.openScreen(49, null);
                break;

            // The card view is a separate activity, started directly rather than through
            // openScreen.
            case R.id.btnCard:
                startActivity(new Intent(dashboardActivity, Card.class));
                break;

            // Both contact entries open the same page in WellnessWebActivity and differ only in
            // the title.
            case R.id.containerContactUs:
                openWebsite("CONTACT US", "https://www.insurer.example/contact-us/");
                break;

            case R.id.containerAskAQuestion:
                openWebsite("ASK A QUESTION", "https://www.insurer.example/contact-us/");
                break;
            case R.id.containerVEB:
                dashboardActivity.openScreen(82, null);
                break;
        }
    }

    // Whole hours from started to ended; negative once ended has passed
    public long hoursBetween(Date started, Date ended){
        // Integer division truncates toward zero, so only whole hours count. Ended 90 minutes
        // after started gives 5,400,000 / 3,600,000 = 1, ended 90 minutes before gives -1, and
        // ended 30 minutes before gives 0, not a negative value.
        long different = ended.getTime() - started.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        return elapsedHours;
    }

    /**
     * Builds a Handler on the calling thread's looper and a TimerTask that posts one re-check to
     * it. The Timer runs the task on its own thread, so the post moves stopTimer and
     * updateUnreadVisibility onto the looper's thread, where views may be touched. The callers
     * reach this from the main thread.
     */
    public void initTimer() {
        handler = new Handler();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick cancels its own timer and updateUnreadVisibility then starts a
                        // fresh one, so the loop continues by re-arming rather than through the
                        // timer's fixed period.
                        stopTimer();
                        updateUnreadVisibility();
                    }
                });
            }
        };
    }

    /**
     * Decides whether the consultation activity may open after the email check. The server's email
     * log decides: no data opens it at once; otherwise it opens only when the current time is at
     * least one full hour past the date DateUtils.plusTwoDays gives for lastupdated, and a wait
     * dialog shows instead.
     */
    private void fetchEmailLogs() {
        dashboardActivity.showLoading();

        String url = AppConfig.mobilePortalUrl + "members/emaillogs?membercode=" + AppState.memberInfo.memberCode;

        ApiRequestBuilder.create(url).startRequest().addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                // Alerts in this flow use the showDashboard variants of AppUtils,
                                // unlike the rest of the class.
                                AppUtils.showDashboardAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String myResponse = response.body().string();
                        Logger.log("print", "members/emaillogs: " + myResponse);

                        try {
                            final JSONObject jsonObject = new JSONObject(myResponse);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A message without error does not stop processing: loading is
                                    // hidden and the status_code and success checks below still
                                    // run.
                                    if (myResponse.contains("message")) {
                                        dashboardActivity.hideLoading();

                                        if (jsonObject.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showDashboardAlert(jsonObject.optString("message"), dashboardActivity);
                                            return;
                                        }
                                    }

                                    if (myResponse.contains("status_code")) {

                                        JSONObject jsonStatus = jsonObject.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showDashboardAlert(jsonStatus.optString("reason"), dashboardActivity);
                                        return;

                                    }

                                    // Unlike the other responses in this class, success is read as
                                    // a JSON boolean here, so a body where success is false or
                                    // missing only hides loading, with no alert.
                                    if (jsonObject.optBoolean("success")) {

                                        JSONObject jsonData = jsonObject.optJSONObject("data");

                                        if (jsonData != null) {
                                            String lastUpdated = jsonData.optString("lastupdated");

                                            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                            // currentDate is taken before parsing. lastupdated is
                                            // read in the device's default time zone and then
                                            // shifted by DateUtils.plusTwoDays.
                                            Date currentDate = Calendar.getInstance().getTime();

                                            dashboardActivity.hideLoading();

                                            try {
                                                // At most 21 characters are used, as in formatDate.
                                                // A ParseException here only prints the
                                                // trace, after loading has already been hidden.
                                                Date dateWithPlusTwo = DateUtils.plusTwoDays(formatter1.parse(lastUpdated.substring(0, Math.min(21, lastUpdated.length()))));

                                                // hourBetween counts whole hours from now to the
                                                // shifted date D. If D was 90 minutes ago the
                                                // difference is -5,400,000 ms, which truncates to -1
                                                // and opens the activity; if D was 30 minutes ago it
                                                // truncates to 0 and the wait dialog shows.
                                                long hourBetween = hoursBetween(currentDate, dateWithPlusTwo);

                                                if (hourBetween < 0) {
                                                    Intent intentD = new Intent(dashboardActivity, DoctorAnywhere.class);
                                                    startActivity(intentD);
                                                } else {
                                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                                                    builder.setMessage("Kindly wait 24 hours for full activation of the 24/7 " + "Call-A-Doc service.");
                                                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.create().show();
                                                }


                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // With no data object there is no log date to wait on,
                                            // so the activity opens at once.
                                            dashboardActivity.hideLoading();
                                            Intent intentD = new Intent(dashboardActivity, DoctorAnywhere.class);
                                            startActivity(intentD);
                                        }

                                    } else {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showDashboardAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows the unread dot when the badge count is nonzero, then re-arms polling. Because each
     * tick calls back here, one call keeps the check repeating about every three seconds until
     * stopTimer runs from onDestroyView.
     */
    public void updateUnreadVisibility() {
        BadgeCounter cBadgeCounter = new BadgeCounter(dashboardActivity);

        if (cBadgeCounter.getBadgeCount() == 0) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
        }

        startPeriodicUpdate();
    }

    /**
     * Any running timer is cancelled first, so repeated calls on the main thread leave at most one
     * timer. schedule asks for a 3000 ms delay and 3000 ms period, but each tick cancels its
     * timer, so in practice a timer runs its task once.
     */
    public void startPeriodicUpdate() {
        stopTimer();
        timer = new Timer();
        initTimer();
        timer.schedule(timerTask, 3000L, 3000L);
    }

    /**
     * Cancelling a Timer discards its scheduled tasks without interrupting one that is already
     * running. The field is cleared so a second call does nothing; timerTask and handler stay
     * until initTimer replaces them.
     */
    public void stopTimer() {
        Timer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
            timer = null;
        }
    }

    /**
     * Stops polling and removes any tick already posted to the handler before the views go away,
     * so updateUnreadVisibility does not run against a destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        stopTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
