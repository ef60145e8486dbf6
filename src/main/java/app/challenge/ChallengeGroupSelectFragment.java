/*
 * Shows one challenge, which arrives as Gson JSON in the "selectedchallenge" argument, and lists
 * its teams fetched from the mobile portal. onCreateView inflates the layout and then runs
 * bindViews, setListeners and populateChallenge in that order, because populateChallenge fills the
 * views bindViews finds, and loadTeamAccount uses the activity bindViews caches and the challenge
 * populateChallenge decodes. The team request runs through OkHttp, and every view change in its
 * callbacks is posted back with runOnUiThread. isChecked and the back image share the same
 * routing, which picks the next screen from the isViewOnly, fromdashboard and fromchallenge
 * arguments and the challenge status, and forwards those arguments.
 */
package app.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenges.adapters.ChallengeTeamsAdapter;
import app.config.AppConstants;
import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import tracking.ChallengeTeam;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class ChallengeGroupSelectFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;

    private ImageView challengeImage;
    /**
     * These options are shared by the one image load in populateChallenge. The image is cached
     * both in memory and on disk, so reopening the screen can reuse it.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private ImageView backImage;
    private TextView titleText;
    private TextView durationText;
    private TextView descriptionText;
    private RecyclerView teamsRecyclerView;
    /**
     * Decoded by populateChallenge and read by isChecked, onClick and loadTeamAccount, so each of
     * them assumes onCreateView has already run.
     */
    private Challenge challenge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout._2fragment_challenges_group_select, viewGroup, false);
        bindViews();
        setListeners();
        populateChallenge();
        return rootView;
    }

    protected void bindViews() {
        // The cast assumes the host is DashboardActivity; any other host throws ClassCastException
        // here, before any view is bound.
        activity = (DashboardActivity) getActivity();

        // The activity must be handed to ApiRequestBuilder before loadTeamAccount builds its
        // request.
        ApiRequestBuilder.setAppContext(activity);
        teamsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        challengeImage = (ImageView) rootView.findViewById(R.id.imgView);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        durationText = (TextView) rootView.findViewById(R.id.txtDuration);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
    }


    protected void setListeners() {
        backImage.setOnClickListener(this);
    }

    protected void populateChallenge() {
        // Arguments must be set. A missing key makes Gson return null, and the next dereference of
        // challenge then throws.
        String gcResult = getArguments().getString("selectedchallenge");
        com.google.gson.Gson jh = new com.google.gson.Gson();
        challenge = jh.fromJson(gcResult, Challenge.class);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(challenge.getImageUrl(), challengeImage, imageOptions);

        titleText.setText(challenge.getTitle());
        descriptionText.setText(challenge.getDescription());

        // format1 reads the server's timestamps without a zone, so they are interpreted in the
        // device's default zone. format writes the full month name, day and year in the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate, endDate;


        DecimalFormat df = new DecimalFormat("#.#");
        df.format(challenge.getTarget()/1000);

        // If either date fails to parse, the duration keeps the layout's text, and the team list
        // still loads below.
        try {
            startDate = format1.parse(challenge.getStartDate());
            endDate = format1.parse(challenge.getEndDate());

            String dateValue = format.format(startDate) + " - " + format.format(endDate) ;
            durationText.setText(dateValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The request runs last so that challenge is already set when its code goes into the URL.
        loadTeamAccount();

    }
    @Override
    public boolean isChecked() {

        // The status is only checked when isViewOnly is true, because && short-circuits. Completed
        // challenges open screen 81 and ongoing ones open screen 58, and both screens get the
        // challenge re-serialized plus the two origin flags. Any other status falls through to the
        // plain routing below.
        if (getArguments().getBoolean("isViewOnly", false) &&
                challenge.getStatus().equals("complete")) {
            String result = new com.google.gson.Gson().toJson(challenge);
            Bundle extras = new Bundle();
            extras.putString("selectedchallenge", result);
            extras.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(81, extras);

        } else if (getArguments().getBoolean("isViewOnly", false) &&
                challenge.getStatus().equals("ongoing")) {

            String result = new com.google.gson.Gson().toJson(challenge);
            Bundle extras = new Bundle();
            extras.putString("selectedchallenge", result);
            extras.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(58, extras);

        } else {
            // A dashboard origin returns to the screen chosen by wellnessGoal. Any other origin
            // opens screen 56 and forwards only fromchallenge; getBoolean gives false when that
            // key is absent.
            if (getArguments().getBoolean("fromdashboard")) {

                // Only wellnessGoal 1 and 2 navigate. Any other value stays here, though true is
                // still returned.
                switch (AppConstants.wellnessGoal) {
                    case 1:
                        activity.openScreen(55, null);
                        break;

                    case 2:
                        activity.openScreen(60, null);
                        break;
                }

            } else {

                Bundle extras = new Bundle();
                extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(56, extras);
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // imgClose and btnOkay share one branch. It opens screen 58 with the re-serialized
        // challenge, the same as the ongoing view-only route.
        switch (v.getId()) {
            case R.id.imgClose:
            case R.id.btnOkay:
                String result = new com.google.gson.Gson().toJson(challenge);
                Bundle extras1 = new Bundle();
                extras1.putString("selectedchallenge", result);
                extras1.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                extras1.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(58, extras1);
                break;

            case R.id.btnViewRewards: {
                Bundle extras = new Bundle();
                // The int wellnessGoal is stored under "fromchallenge", where other screens
                // store a boolean. Screen 71 has to read it with getInt.
                extras.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, extras);
            }
            break;

            // btnNo forwards the original argument JSON string unchanged rather than
            // re-serializing challenge.
            case R.id.btnNo:
                Bundle extras = new Bundle();
                extras.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                extras.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(53, extras);
                break;
            // This mirrors isChecked step for step, so the back image and isChecked reach the same
            // screen for the same arguments and status.
            case R.id.imgBack:
                if (getArguments().getBoolean("isViewOnly", false) &&
                        challenge.getStatus().equals("complete")) {
                    String result1 = new com.google.gson.Gson().toJson(challenge);
                    Bundle extras2 = new Bundle();
                    extras2.putString("selectedchallenge", result1);
                    extras2.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    extras2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(81, extras2);
                } else if (getArguments().getBoolean("isViewOnly", false) &&
                        challenge.getStatus().equals("ongoing")) {

                    String result1 = new com.google.gson.Gson().toJson(challenge);
                    Bundle extras2 = new Bundle();
                    extras2.putString("selectedchallenge", result1);
                    extras2.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    extras2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(58, extras2);
                } else {
                    if (getArguments().getBoolean("fromdashboard")) {

                        switch (AppConstants.wellnessGoal) {
                            case 1:
                                activity.openScreen(55, null);
                                break;

                            case 2:
                                activity.openScreen(60, null);
                                break;
                        }

                    } else {

                        Bundle extras2 = new Bundle();
                        extras2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                        activity.openScreen(56, extras2);
                    }
                    break;
                }
        }

    }


    /**
     * Shows the loading message and requests the teams for this member, company and challenge. On
     * the UI thread it then either fills the recycler view or hides the loading message and shows
     * an alert. Every branch handled below hides the loading message.
     */
    public void loadTeamAccount() {
        activity.showLoadingMessage();

        String URL;
        // The v2 flag changes only the path; the query parameters stay the same. The values are
        // concatenated without encoding, so the member, company and challenge codes must not
        // contain characters such as & or spaces.
        if (AppConfig.apiV2Enabled) {
            URL = AppConfig.mobilePortalUrl + "wellness/getchallengeteamsaccount/v2?membercode="
                    + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.companyCode
                    + "&challengecode=" + challenge.getChallengeCode();
        } else {
            URL = AppConfig.mobilePortalUrl + "wellness/getchallengeteamsaccount?membercode="
                    + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.companyCode
                    + "&challengecode=" + challenge.getChallengeCode();
        }

        // The full request URL, including the member and company codes, is logged under the
        // "print" tag.
        Logger.log("print", "Team Account" + URL);
        ApiRequestBuilder.create(URL)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures hide the loading message and show the connection alert.
                        // The work is posted to the main thread because OkHttp calls back on a
                        // background thread.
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
                        // The body is read here on the background thread, because string() does
                        // blocking I/O and an OkHttp body can be consumed only once.
                        final String responseBody = response.body().string();
                        Logger.log("print", "wellness/getchallengeteamsaccount: " + responseBody);

                        try {
                            // Parsing happens before anything is posted, so malformed JSON jumps
                            // to the catch below and shows the same connection alert as a network
                            // failure.
                            final JSONObject json = new JSONObject(responseBody);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The branches test the raw text, not parsed fields, so the
                                    // first word found wins, in this order: success, message,
                                    // Message, status_code. For example, a body holding both
                                    // "success" and "message" anywhere is treated as success.
                                    if (responseBody.contains("success")) {

                                        // optJSONArray returns null when data is absent or not an
                                        // array, and that null is passed to parseTeams as is.
                                        ArrayList<ChallengeTeam> arrayList = ChallengeTeam.parseTeams(json.optJSONArray("data"));

                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                                        // Nested scrolling is turned off so the list moves with
                                        // its scrolling parent instead of scrolling on its own.
                                        teamsRecyclerView.setHasFixedSize(true);
                                        teamsRecyclerView.setLayoutManager(mLayoutManager);
                                        teamsRecyclerView.setVisibility(View.VISIBLE);
                                        teamsRecyclerView.setNestedScrollingEnabled(false);
                                        // The adapter receives the challenge target, the original
                                        // argument JSON and both origin flags along with the
                                        // parsed teams.
                                        ChallengeTeamsAdapter adapter = new ChallengeTeamsAdapter(
                                                challenge.getTarget(),
                                                true,
                                                getArguments().getString("selectedchallenge"),
                                                getArguments().getBoolean("fromdashboard"),
                                                getArguments().getBoolean("fromchallenge"),
                                                arrayList, activity);
                                        teamsRecyclerView.setAdapter(adapter);
                                        activity.hideLoading();

                                    } else if (responseBody.contains("message")) {

                                        activity.hideLoading();

                                        AppUtils.showAlert(json.optString("message"), activity);

                                    } else if (responseBody.contains("Message")) {

                                        activity.hideLoading();

                                        AppUtils.showAlert(json.optString("Message"), activity);

                                    } else if (responseBody.contains("status_code")) {
                                        // status_code is expected to be an object that carries the
                                        // reason shown in the alert.
                                        JSONObject obj = json.optJSONObject("status_code");

                                        activity.hideLoading();

                                        AppUtils.showAlert(obj.optString("reason"), activity);
                                    } else {
                                        // Any other body only hides the loading message and shows
                                        // no alert.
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
}
