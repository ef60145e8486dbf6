/*
 * Lets the user log one value for a running, cycling, swimming or steps activity, posts it to the
 * wellness update-progress endpoint and, when the reply reports points, reloads the profile and
 * member records and shows a points panel. onCreateView inflates the layout, bindViews finds the
 * views and stores the host DashboardActivity, and setListeners routes every click to onClick.
 * Save leads to saveProgress, whose success dialog either calls awardPoints or returns to the
 * screen this fragment came from. OkHttp callbacks run off the main thread, so each view change is
 * posted through runOnUiThread. The requests read and replace shared state in AppState: authToken,
 * profile and memberInfo.
 */
package app.wellness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.config.AppState;
import app.config.AppConstants;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DurationProgressFragment extends Fragment implements View.OnClickListener, Checkable {

    private Button saveButton, viewRewardsButton, okButton;

    private ImageView backButton, closeButton;

    private EditText valueInput;

    private ConstraintLayout pointsContainer;

    private TextView titleText, rewardsMessage;

    /**
     * Set in onCreateView before bindViews runs, because every findViewById call below reads from
     * it.
     */
    private View rootView;
    /**
     * Assigned in bindViews. Each network callback, alert and navigation goes through it, so
     * bindViews must run before any click or request.
     */
    private DashboardActivity activity;

    // Reloads the profile and member data, then shows the earned points.
    protected void awardPoints(final int points)
    {
        // The branches below call hideLoading before they show an alert or the points panel, so
        // the loading message is cleared only when a request finishes.
        activity.showLoadingMessage();

        // Requests the "me" endpoint with the stored token. Profile data comes first, and member
        // data is fetched only after it arrives.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me").startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The body can be read only once, so it is kept in a final local that the
                        // UI runnable can also use.
                        final String body = response.body().string();

                        try
                        {
                            // A body that is not valid JSON throws here and ends in the connection
                            // alert in the outer catch block.
                            final JSONObject json = new JSONObject(body);

                            final JSONObject data = json.optJSONObject("data");

                            Logger.log("print", "me " + json.toString());

                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // These are substring tests on the raw body text, not key
                                    // lookups. Any body containing the text "message" anywhere
                                    // takes this branch and stops before "success" is tested.
                                    if (body.contains("message"))
                                    {
                                        activity.hideLoading();

                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                                        builder.setCancelable(false)
                                                .setMessage(json.optString("message"))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        androidx.appcompat.app.AlertDialog alert = builder.create();
                                        alert.show();

                                        return;
                                    }

                                    if (body.contains("success"))
                                    {
                                        // The profile is replaced before any member check. A
                                        // success reply therefore updates AppState.profile even
                                        // when no member request follows.
                                        AppState.profile = new UserProfile(data);

                                        // A separate MemberInfo is parsed from the same "data"
                                        // object to test its code. A zero code skips the member
                                        // request and only hides the loading message.
                                        final MemberInfo mi = new MemberInfo(json.optJSONObject("data"));

                                        if (mi.memberCode != 0)
                                        {
                                            // Second, nested request for the member record. Its
                                            // callbacks repeat the same failure and parse-error
                                            // handling as the outer request.
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3").startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback()
                                                    {
                                                        @Override
                                                        public void onFailure(Call call, IOException e)
                                                        {
                                                            activity.runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException
                                                        {
                                                            // Read once and kept final, so that the runnable
                                                            // below can test the raw text as well as the parsed
                                                            // object.
                                                            final String memberBody = response.body().string();

                                                            try
                                                            {
                                                                final JSONObject json = new JSONObject(memberBody);

                                                                Logger.log("print", "MEMBER: " + json.toString());

                                                                activity.runOnUiThread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        // "error" is tested before "Authorization", so a
                                                                        // message containing both words gets the connection
                                                                        // alert. A message containing neither is shown as it is.
                                                                        if (memberBody.contains("message"))
                                                                        {
                                                                            if (json.optString("message").contains("error"))
                                                                            {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            }

                                                                            else if (json.optString("message").contains("Authorization"))
                                                                            {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(json.optString("message"), activity, LandingActivity.class);
                                                                            }
                                                                            else
                                                                            {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }

                                                                            return;
                                                                        }

                                                                        // Reached only when the body has no "message" text.
                                                                        // The server's "reason" is shown in a dialog that
                                                                        // cannot be cancelled, and nothing is stored.
                                                                        if (memberBody.contains("status_code"))
                                                                        {
                                                                            final JSONObject statusCode = json.optJSONObject("status_code");
                                                                            activity.hideLoading();

                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                                                                            builder.setCancelable(false)
                                                                                    .setMessage(statusCode.optString("reason"))
                                                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which)
                                                                                        {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
                                                                            androidx.appcompat.app.AlertDialog alert = builder.create();
                                                                            alert.show();
                                                                            return;
                                                                        }

                                                                        // Runs only when neither "message" nor "status_code"
                                                                        // appears in the body. Member info is replaced, then
                                                                        // the token, profile and member info are saved
                                                                        // together through UserPrefs.
                                                                        AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                        UserPrefs userPrefs = new UserPrefs(activity);
                                                                        userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                        activity.showPointsText();

                                                                        activity.hideLoading();
                                                                        // The points value is placed directly before "pts"
                                                                        // with no space, so 25 reads "earned 25pts.". The
                                                                        // panel's OK and close buttons then lead back
                                                                        // through onClick.
                                                                        rewardsMessage.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                        pointsContainer.setVisibility(View.VISIBLE);
                                                                    }
                                                                });
                                                            }
                                                            catch (JSONException e)
                                                            {
                                                                activity.runOnUiThread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        activity.hideLoading();
                                                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                    }
                                                                });
                                                            }
                                                        }

                                                    });
                                        }
                                        else
                                        {
                                            activity.hideLoading();
                                        }
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Copies the three arguments this fragment was opened with into a new bundle and opens screen
     * 67, just as the back, close and OK buttons do. It returns true after navigating.
     */
    @Override
    public boolean isChecked()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        bundle.putString("activity", getArguments().getString("activity"));
        bundle.putString("metric", getArguments().getString("metric"));

        activity.openScreen(67, bundle);

        return true;
    }

    protected void saveProgress()
    {
        // Empty or whitespace-only input stops here with an alert. No loading message is shown and
        // no request is made.
        if (valueInput.getText().toString().trim().isEmpty())
        {
            AppUtils.showAlert("Please specify value.", activity);

            return;
        }

        BigDecimal progressValue;

        try
        {
            // BigDecimal keeps the typed decimal exactly, so "12.50" keeps its two decimal places.
            // Text such as "abc" or "1,000" throws NumberFormatException and reuses the same
            // alert. A minus sign or an exponent such as "1e3" still parses.
            progressValue = new BigDecimal(valueInput.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            AppUtils.showAlert("Please specify value.", activity);

            return;
        }

        // The device's current local date, formatted month/day/year with zero padding. For
        // example, day 5 of month 3 becomes "03/05/" followed by the four-digit year.
        Date dateNow = Calendar.getInstance().getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        String progressDate = dateformat.format(dateNow);

        // Progress list is sent as a JSON array string
        JSONArray progressArray = new JSONArray();
        // The "activity" argument must be present, or toLowerCase throws. Matching ignores case,
        // so "Running" and "RUNNING" both take the running case.
        String activityType = getArguments().getString("activity").toLowerCase();

        try
        {
            // The three timed activities send metric "duration" and steps sends metric "steps".
            // The "metric" argument is not used here. Any other activity name matches no case, the
            // array stays empty, and "[]" is still posted.
            switch (activityType)
            {
                case "running":
                    progressArray.put(progressEntry("running", "duration", progressValue, progressDate));
                    break;
                case "cycling":
                    progressArray.put(progressEntry("cycling", "duration", progressValue, progressDate));
                    break;
                case "swimming":
                    progressArray.put(progressEntry("swimming", "duration", progressValue, progressDate));
                    break;
                case "steps":
                    progressArray.put(progressEntry("steps", "steps", progressValue, progressDate));
                    break;
            }
        }
        catch (JSONException e)
        {
            // Any JSONException thrown while building the entry is reported with the same message
            // as invalid input.
            AppUtils.showAlert("Please specify value.", activity);

            return;
        }

        // Loading starts only after every validation step. The early returns above therefore never
        // leave a loading message to clear.
        activity.showLoadingMessage();

        String progressList = progressArray.toString();

        // Three form fields: the member code and user number from AppState.profile, and
        // progresslist holding the array as text, such as
        // [{"activity":"steps","metric":"steps","value":...,"progressdate":...}].
        FormBody bodyList = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("progresslist", progressList)
                .build();

        Logger.log("print", "progresslist = " + progressList);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updateprogress").postBody(bodyList).replaceAuthHeader(AppState.authToken.token).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Failure runs before any body exists. The nested runnable ends on the main
                // thread, hiding the loading message and showing the connection alert.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Kept as raw text so that the substring tests below can run on it, alongside the
                // parsed JSONObject.
                final String body = response.body().string();

                Log.d("print", "updateprogress: " + body);

                try
                {
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Any body lacking the text "success" counts as an error. The
                            // "message" test and the "status_code" test are separate ifs, so a
                            // body containing both words triggers both alerts, one after the
                            // other.
                            if (!body.contains("success"))
                            {
                                if (body.contains("message"))
                                {
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(json.optString("message"), activity, true);
                                }

                                if (body.contains("status_code"))
                                {
                                    final JSONObject statusCode = json.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlertIf(statusCode.optString("reason"), activity, true);
                                }
                                else
                                {
                                    activity.hideLoading();
                                }

                                return;
                            }

                            if (body.contains("success"))
                            {
                                activity.hideLoading();

                                // This dialog cannot be cancelled, so the user has to press Ok,
                                // and the Ok handler chooses the next screen.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("Recorded Successfully.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                try
                                                {
                                                    // If "data" is absent, optJSONObject returns null
                                                    // and optInt throws. The catch below handles that by
                                                    // navigating back. A missing "totalpoints" reads as
                                                    // 0, which also navigates back.
                                                    int totalPoints = json.optJSONObject("data").optInt("totalpoints");

                                                    // Only a positive total triggers the profile and
                                                    // member reload. For example, totalpoints 15 leads
                                                    // to awardPoints(15), which later shows "earned
                                                    // 15pts".
                                                    if (totalPoints > 0)
                                                    {
                                                        awardPoints(totalPoints);
                                                    }

                                                    else
                                                    {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                        bundle.putString("activity", getArguments().getString("activity"));
                                                        bundle.putString("metric", getArguments().getString("metric"));
                                                        activity.openScreen(67, bundle);
                                                    }
                                                }

                                                catch (Exception e)
                                                {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                    bundle.putString("activity", getArguments().getString("activity"));
                                                    bundle.putString("metric", getArguments().getString("metric"));
                                                    activity.openScreen(67, bundle);
                                                }
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });
                }

                catch (JSONException e)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one progress object with four keys. The value is stored as the BigDecimal object, so
     * it is written as a JSON number rather than a quoted string.
     */
    private JSONObject progressEntry(String activityName, String metric, BigDecimal value, String progressDate) throws JSONException
    {
        JSONObject entry = new JSONObject();
        entry.put("activity", activityName);
        entry.put("metric", metric);
        entry.put("value", value);
        entry.put("progressdate", progressDate);
        return entry;
    }

    /**
     * Must run after bindViews, or these fields are still null. All five buttons share this
     * fragment as listener, and onClick tells them apart by view id.
     */
    protected void setListeners()
    {
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The title uses the upper-cased activity argument, so "running" becomes "LOG RUNNING".
        // This also needs the "activity" argument to be present.
        titleText.setText("LOG " + getArguments().getString("activity").toUpperCase());
    }

    protected void bindViews()
    {
        // The assignment inside the call argument stores the host both in the field and as the
        // request builder's app context. The cast throws ClassCastException if the host is not a
        // DashboardActivity.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());

        saveButton = rootView.findViewById(R.id.btnSave);
        backButton = rootView.findViewById(R.id.imgBack);
        titleText = rootView.findViewById(R.id.txtTitle);
        valueInput = rootView.findViewById(R.id.txtValue);
        pointsContainer = rootView.findViewById(R.id.containerPoints);

        rewardsMessage = rootView.findViewById(R.id.lblRewardsMessage);

        okButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        closeButton = rootView.findViewById(R.id.imgClose);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // All three ids fall through to the same navigation, which rebuilds the bundle from
            // this fragment's arguments so that screen 67 opens with the same activity and metric.
            case R.id.btnOkay:
            case R.id.imgClose:
            case R.id.imgBack:

                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putString("activity", getArguments().getString("activity"));
                bundle.putString("metric", getArguments().getString("metric"));
                activity.openScreen(67, bundle);
                break;

            // Only Save starts a request. The other buttons navigate without touching the network.
            case R.id.btnSave:

                saveProgress();
                break;

            case R.id.btnViewRewards:

                // Unlike the other bundles, this one stores an int under "fromchallenge", set from
                // AppConstants.wellnessGoal, and opens screen 71 instead of 67.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle1);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it, as the fragment contract requires.
        // bindViews must come before setListeners, because listeners and the title need the views
        // it finds.
        rootView = inflater.inflate(R.layout._2fragment_progress_duration_add, container, false);

        bindViews();
        setListeners();

        return rootView;
    }
}
