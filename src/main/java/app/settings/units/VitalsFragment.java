/*
 * Collects a member's height and weight in the units named by the fragment arguments, shows a live
 * BMI as the user types, and saves it through a chain of asynchronous requests. The Save button
 * runs saveBmi; when that succeeds, submitProfile posts the member's profile and units to the
 * tracker service. The id it gets back goes to updateTictracUserId, which then calls fetchProfile
 * or fetchProfileWithPoints to reload and store the profile and member. Each step starts the next
 * only from its UI-thread success branch, and every failure or error branch hides the loading
 * indicator. The bound views, bmi and activity are shared by the watchers, the click handler and
 * all request callbacks, while AppState supplies the user, member and tokens.
 */
package app.settings.units;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import logging.Logger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Handles clicks for its four clickable views and answers Checkable by opening screen 72, the same
 * target as the imgBack view.
 */
public class VitalsFragment
        extends Fragment
        implements View.OnClickListener, Checkable {

    /**
     * The layout inflated in onCreateView; bindViews looks every view up in it, so it must be set
     * first.
     */
    private View rootView;

    /**
     * Host activity cast in bindViews, used for navigation, the loading indicator, alerts and for
     * getting back to the UI thread from request callbacks.
     */
    private DashboardActivity activity;

    /**
     * heightInput holds feet in feet mode and centimeters otherwise; inchesInput is read only in
     * feet mode.
     */
    private EditText heightInput, weightInput, inchesInput;
    /**
     * bmiText shows the live BMI; rewardsMessage gets the points text at the end of
     * fetchProfileWithPoints.
     */
    private TextView bmiText, rewardsMessage;
    /**
     * closeImage is bound to R.id.imgBack and backImage to R.id.imgClose; onClick switches on the
     * view id, so the id, not the field name, decides the target screen.
     */
    private ImageView closeImage, backImage;
    private Button saveButton, okayButton;
    /**
     * Last rounded BMI from the height watcher. It stays 0 until a full valid set of inputs is
     * typed, and it keeps its old value when later input stops parsing, so saveBmi sends whatever
     * was last computed, "0.0" if nothing was.
     */
    private double bmi = 0;
    /**
     * Hidden until fetchProfileWithPoints finishes, then made visible with the points message.
     */
    private ConstraintLayout pointsContainer;

    /**
     * Must run after rootView is inflated and before setupListeners, which dereferences these
     * fields. The cast requires the fragment to be hosted by DashboardActivity; any other host
     * throws ClassCastException here.
     */
    protected void bindViews() {

        activity = (DashboardActivity) getActivity();
        // Hands the activity to ApiRequestBuilder before any request this fragment builds.
        ApiRequestBuilder.setAppContext(activity);

        closeImage = rootView.findViewById(R.id.imgBack);
        heightInput = rootView.findViewById(R.id.txtHeight);
        weightInput = rootView.findViewById(R.id.txtWeight);
        bmiText = rootView.findViewById(R.id.txtBMI);
        saveButton = rootView.findViewById(R.id.btnSave);
        inchesInput = rootView.findViewById(R.id.txtInches);
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessage = rootView.findViewById(R.id.lblRewardsMessage);
        backImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
    }

    /**
     * BMI is recomputed on every keystroke in height, inches or weight, all through the height
     * watcher.
     */
    protected void setupListeners() {

        // All four views route to onClick, which tells them apart by view id.
        backImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        final TextWatcher heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence heightText, int start, int before, int count) {
                // Both height and weight must be non-empty; if either is empty, bmi and the label
                // stay as they were.
                if (heightText.length() != 0 && weightInput.getText().toString().length() != 0) {
                    // Text that is no number yet, such as ".", keeps the old bmi and label.
                    try {
                        // The parsed values are discarded: these calls only test that each field
                        // holds a number before the branches below parse them again. Inches are
                        // tested only in feet mode and only when non-empty.
                        Double.parseDouble(heightInput.getText().toString().trim());
                        Double.parseDouble(weightInput.getText().toString().trim());
                        // heightMatrix is read without a null check here and below, so the
                        // fragment's arguments must carry heightMatrix and weightMatrix.
                        if (getArguments().getString("heightMatrix").equalsIgnoreCase("ft") && !inchesInput.getText().toString().trim().isEmpty())
                            Double.parseDouble(inchesInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    double totalHeight;
                    if (getArguments().getString("heightMatrix").equalsIgnoreCase("ft")) {
                        // inches are required in feet mode; wait until they are entered
                        if (inchesInput.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        // convert to meters (for computation)
                        double feetToCm = Double.parseDouble(heightInput.getText().toString().trim()) / 3.281;
                        double inchesToCm = Double.parseDouble(inchesInput.getText().toString().trim()) / 39.37;
                        // Example: 5 ft and 7 in give 5 / 3.281 ≈ 1.5239 plus 7 / 39.37 ≈ 0.1778,
                        // about 1.7017 m in total.
                        totalHeight = feetToCm + inchesToCm;
                    } else {
                        // Any heightMatrix other than "ft" is treated as centimeters, so 170
                        // becomes 1.70 m.
                        totalHeight = Double.parseDouble(heightInput.getText().toString().trim()) / 100;
                    }

                    double weight;
                    // Pounds are divided by 2.205 to get kilograms, so 150 lbs becomes about 68.03
                    // kg; any other weightMatrix is treated as kilograms.
                    if (getArguments().getString("weightMatrix").equalsIgnoreCase("lbs"))
                        weight = Double.parseDouble(weightInput.getText().toString().trim()) / 2.205;
                    else
                        weight = Double.parseDouble(weightInput.getText().toString().trim());

                    // a zero height gives no BMI
                    if (totalHeight == 0) {
                        // Returning before the division keeps bmi finite; dividing by zero would
                        // give Infinity or NaN for the label and the saved value.
                        return;
                    }

                    // apply the BMI formula
                    bmi = weight / (totalHeight * totalHeight);

                    // Example: 68.03 kg at 1.7017 m gives 68.03 / 2.8958 ≈ 23.49. "#.##" keeps at
                    // most two decimals, using DecimalFormat's default half-even rounding, and
                    // drops trailing zeros, so 22.4913 becomes "22.49". Locale.US fixes '.' as the
                    // decimal separator, which Double.valueOf on the next line needs; a
                    // comma-decimal locale would give text it cannot parse.
                    DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // bmi itself is stored rounded, so the label and the bmiresult that saveBmi
                    // sends carry the same two-decimal value.
                    bmi = Double.valueOf(decimalFormat.format(bmi));
                    bmiText.setText("Current BMI: " + bmi);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // Only height edits reach this watcher directly; the other two fields reach it through
        // rerunWatcher below.
        heightInput.addTextChangedListener(heightWatcher);

        // An inches or weight edit reruns the height watcher with the current height text.
        TextWatcher rerunWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the live height text, so the length test in the height watcher checks
                // height rather than the field that changed; the position arguments are not used
                // there.
                heightWatcher.onTextChanged(heightInput.getText(), 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        inchesInput.addTextChangedListener(rerunWatcher);
        weightInput.addTextChangedListener(rerunWatcher);
    }

    /**
     * In feet mode the inches field is made visible. In centimeter mode its visibility is left as
     * the layout set it, and the BMI and validation code ignore it.
     */
    protected void updateHeightWeightHints() {

        if (getArguments().getString("heightMatrix").equalsIgnoreCase("ft")) {
            heightInput.setHint("ft");
            inchesInput.setVisibility(View.VISIBLE);
        } else
            heightInput.setHint("cm");

        if (getArguments().getString("weightMatrix").equalsIgnoreCase("lbs"))
            weightInput.setHint("lbs");
        else
            weightInput.setHint("kg");
    }

    /**
     * Opens screen 72 unconditionally and reports true, the same navigation as the imgBack click.
     */
    @Override
    public boolean isChecked() {

        activity.openScreen(72, null);

        return true;
    }

    @Override
    public void onClick(View view) {

        Bundle bundle;

        // Any other view id falls through the switch and does nothing.
        switch (view.getId()) {

            case R.id.imgBack:
                activity.openScreen(72, null);

                break;
            case R.id.btnSave:
                saveBmi();
                break;

            case R.id.btnOkay:
            case R.id.imgClose:

                // Both btnOkay and imgClose open screen 54 with fromchallenge set to 0, the same
                // bundle fetchProfile uses after a successful reload.
                bundle = new Bundle();
                bundle.putInt("fromchallenge", 0);
                activity.openScreen(54, bundle);

                break;
        }
    }

    /**
     * Validates the inputs, then posts the height and weight as typed, with their unit codes and
     * the last computed bmi; the numbers are not converted to metric first. A success body hands
     * on to submitProfile, which keeps the loading indicator up.
     */
    public void saveBmi() {

        // In feet mode the feet and inches messages come first, and the generic height check below
        // then only catches an empty centimeter height. Validation checks only for empty fields,
        // so non-numeric text passes and is sent as is.
        if (getArguments().getString("heightMatrix").equalsIgnoreCase("ft")) {
            if (heightInput.getText().toString().trim().isEmpty()) {
                AppUtils.showAlert("Please specify feet.", activity);
                return;
            }
            if (inchesInput.getText().toString().trim().isEmpty()) {
                AppUtils.showAlert("Please specify inches.", activity);
                return;
            }
        }

        if (heightInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify height.", activity);
            return;
        }

        if (weightInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify weight.", activity);
            return;
        }

        // The indicator shown here is hidden by whichever later step ends the chain, on success or
        // failure.
        activity.showLoadingMessage();

        // userno and membercode come from AppState.profile. The three unit codes are sent exactly
        // as received in the arguments, whereas submitProfile expands them into words.
        FormBody formBody = new FormBody.Builder()
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("height", heightInput.getText().toString().trim())
                .add("weight", weightInput.getText().toString().trim())
                .add("heightmetric", getArguments().getString("heightMatrix"))
                .add("weightmetric", getArguments().getString("weightMatrix"))
                .add("distancemetric", getArguments().getString("distanceMatrix"))
                .add("bmiresult", String.valueOf(bmi))
                .build();

        // OkHttp's enqueue runs the call off the main thread and calls the callback on a
        // background thread, which is why every branch posts its UI work through runOnUiThread.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updatebmi")
                .postBody(formBody).replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // The outer runnable only posts the inner one again; the inner one hides
                        // the indicator and shows the connection alert.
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
                        // string() reads and closes the body, so it is read once here; both the
                        // raw text and the parsed object below come from this one string.
                        final String responseBody = response.body().string();
                        Logger.log("print", "members/bmi: " + responseBody);

                        try {
                            JSONObject json = new JSONObject(responseBody);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // These tests are substring matches on the raw body, so
                                    // "success" anywhere, in a key or a value, counts as success,
                                    // and it is checked before "message".
                                    if (responseBody.contains("success")) {
                                        submitProfile();
                                    } else {
                                        if (responseBody.contains("message")) {
                                            // A message containing "error" is shown as is. One
                                            // containing "Authorization" sends the user to
                                            // LandingActivity. Any other message is shown as is.
                                            if (json.optString("message").contains("error")) {

                                                activity.hideLoading();

                                                AppUtils.showAlert(json.optString("message"), activity);
                                            } else if (json.optString("message").contains("Authorization")) {

                                                activity.hideLoading();

                                                // The server's Authorization text is replaced by a
                                                // string resource, and the alert then moves the user
                                                // to LandingActivity.
                                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                            } else {
                                                activity.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), activity);
                                            }
                                        } else if (responseBody.contains("status_code")) {

                                            // status_code must be an object holding reason; that
                                            // reason is the alert text.
                                            JSONObject object = json.optJSONObject("status_code");

                                            activity.hideLoading();

                                            AppUtils.showAlert(object.optString("reason"), activity);
                                        } else {
                                            // A body with none of the three markers only hides the
                                            // indicator and shows no alert.
                                            activity.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A response that cannot be parsed gets the same connection message as
                            // a network failure.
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
     * Stores the tracker user id from submitProfile on the member record. Its success branch picks
     * the reload, fetchProfileWithPoints when onboarding points are granted and fetchProfile
     * otherwise; its error branches match saveBmi's.
     */
    public void updateTictracUserId(final int UserID) {

        // Shows the indicator again, though submitProfile left it showing; hiding it is left to
        // the step that ends the chain.
        activity.showLoadingMessage();

        // The id is sent as decimal text. When the tracker reply has no id, submitProfile passes
        // 0, which is sent as "0".
        FormBody formBody = new FormBody.Builder()
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("tictracuserid", "" + UserID)
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updatetictracuserid")
                .postBody(formBody).replaceAuthHeader(AppState.authToken.token)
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
                        final String responseBody = response.body().string();
                        Logger.log("print", "members/updatetictracuserid: " + responseBody);

                        try {
                            final JSONObject json = new JSONObject(responseBody);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (responseBody.contains("success")) {
                                        // Points are 0 when data or onboardingpoints is missing, so a
                                        // missing value takes the fetchProfile path.
                                        JSONObject data = json.optJSONObject("data");
                                        int Points = data == null ? 0 : data.optInt("onboardingpoints");
                                        // Example: onboardingpoints of 25 leads to
                                        // fetchProfileWithPoints(25) and later the text "With this
                                        // you have earned 25pts.".
                                        if (Points > 0)
                                            fetchProfileWithPoints(Points);
                                        else
                                            fetchProfile();
                                    } else {
                                        if (responseBody.contains("message")) {
                                            if (json.optString("message").contains("error")) {

                                                activity.hideLoading();

                                                AppUtils.showAlert(json.optString("message"), activity);
                                            } else if (json.optString("message").contains("Authorization")) {

                                                activity.hideLoading();

                                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                            } else {
                                                activity.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), activity);
                                            }
                                        } else if (responseBody.contains("status_code")) {

                                            JSONObject object = json.optJSONObject("status_code");

                                            activity.hideLoading();

                                            AppUtils.showAlert(object.optString("reason"), activity);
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
     * Reloads the user profile from me and then the member record, stores both in AppState and
     * saved preferences, and finishes on screen 54. Unlike the other handlers, a body containing
     * "message" is treated as a failure before "success" is tested.
     */
    protected void fetchProfile() {
        // The indicator from the earlier steps is still up. Every ending of this method hides it,
        // except the non-zero member code path, which leaves that to the member request.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest().addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideLoading();

                                AppUtils.showAlertRes(R.string.internet_connection, activity);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        final String responseBody = response.body().string();

                        try {
                            // Parsing happens on the background thread, so a non-JSON body goes to
                            // the catch and never reaches the UI runnable.
                            final JSONObject json = new JSONObject(responseBody);
                            // Null when data is absent; UserProfile receives it as is.
                            final JSONObject dataObject = json.optJSONObject("data");

                            Logger.log("print", "me " + json.toString());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Any "message" text in the body, even alongside success,
                                    // brings up a non-cancelable dialog whose OK only dismisses
                                    // it; the chain stops there.
                                    if (responseBody.contains("message")) {

                                        activity.hideLoading();


                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setCancelable(false);

                                        builder.setMessage(json.optString("message"));

                                        builder.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        dialog.dismiss();
                                                    }
                                                });

                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } else if (responseBody.contains("success")) {

                                        // The profile is replaced in AppState before the member
                                        // request starts, so it stays updated even if that request
                                        // fails.
                                        AppState.profile = new UserProfile(dataObject);

                                        // The freshly parsed member code is only tested for
                                        // non-zero; the URL below uses the code already held in
                                        // AppState.memberInfo, which is replaced only after the
                                        // member response arrives. With a code of 0 the chain ends
                                        // with the indicator hidden, no alert and no navigation.
                                        if (new MemberInfo(json.optJSONObject("data")).memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl
                                                    + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest().addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    activity.hideLoading();

                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {

                                                            // Shadows the outer responseBody and json, so the
                                                            // tests below look only at the member response.
                                                            final String responseBody = response.body().string();

                                                            try {
                                                                final JSONObject json = new JSONObject(responseBody);

                                                                Logger.log("print", "MEMBER: " + json.toString());

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        if (responseBody.contains("message")) {
                                                                            // Here a message containing "error" brings the
                                                                            // connection alert rather than the message itself.
                                                                            // An Authorization message is shown word for word
                                                                            // before moving to LandingActivity.
                                                                            if (json.optString("message").contains("error")) {

                                                                                activity.hideLoading();

                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (json.optString("message").contains("Authorization")) {

                                                                                activity.hideLoading();

                                                                                AppUtils.showAlertAndNavigate(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }
                                                                        } else if (responseBody.contains("status_code")) {

                                                                            JSONObject object = json.optJSONObject("status_code");

                                                                            activity.hideLoading();


                                                                            // Non-cancelable, so the user must press OK; the
                                                                            // text is the reason from the status_code object.
                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);

                                                                            builder.setMessage(object.optString("reason"));

                                                                            builder.setPositiveButton("OK",
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {

                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });

                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();

                                                                        } else {

                                                                            // The member from data replaces AppState.memberInfo,
                                                                            // and saveUserData persists token, profile and
                                                                            // member together so the stored copies match
                                                                            // AppState.
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            AppUtils.showAlert("Updating of Profile UserID Successful", activity);

                                                                            activity.hideLoading();

                                                                            // After the success alert, screen 54 opens with
                                                                            // fromchallenge 0, the same target as btnOkay.
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putInt("fromchallenge", 0);
                                                                            activity.openScreen(54, bundle);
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
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        // A body with neither message nor success is reported as a
                                        // connection problem.
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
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
     * Runs the same two-request reload as fetchProfile, with the same branches. The only
     * difference is the final success, which stays on this screen and reveals the points panel
     * instead of opening screen 54. In this class it is called only with a positive Points value.
     */
    protected void fetchProfileWithPoints(final int Points) {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest().addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideLoading();

                                AppUtils.showAlertRes(R.string.internet_connection, activity);

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        final String responseBody = response.body().string();

                        try {
                            final JSONObject json = new JSONObject(responseBody);
                            final JSONObject dataObject = json.optJSONObject("data");

                            Logger.log("print", "me " + json.toString());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Same order as fetchProfile: any message text ends the chain
                                    // in a dialog before success is tested.
                                    if (responseBody.contains("message")) {

                                        activity.hideLoading();


                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setCancelable(false);

                                        builder.setMessage(json.optString("message"));

                                        builder.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        dialog.dismiss();
                                                    }
                                                });

                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } else if (responseBody.contains("success")) {

                                        AppState.profile = new UserProfile(dataObject);

                                        // As in fetchProfile, only the zero test uses the fresh
                                        // member data, while the URL uses AppState.memberInfo.
                                        if (new MemberInfo(json.optJSONObject("data")).memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl
                                                    + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest().addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    activity.hideLoading();

                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {

                                                            final String responseBody = response.body().string();

                                                            try {
                                                                final JSONObject json = new JSONObject(responseBody);

                                                                Logger.log("print", "MEMBER: " + json.toString());

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        if (responseBody.contains("message")) {
                                                                            // A message containing "error" gets the connection
                                                                            // alert; an Authorization message moves to
                                                                            // LandingActivity with the server's own text.
                                                                            if (json.optString("message").contains("error")) {

                                                                                activity.hideLoading();

                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (json.optString("message").contains("Authorization")) {

                                                                                activity.hideLoading();

                                                                                AppUtils.showAlertAndNavigate(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }
                                                                        } else if (responseBody.contains("status_code")) {

                                                                            JSONObject object = json.optJSONObject("status_code");

                                                                            activity.hideLoading();


                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);

                                                                            builder.setMessage(object.optString("reason"));

                                                                            builder.setPositiveButton("OK",
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {

                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });

                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();

                                                                        } else {

                                                                            // The member is stored and persisted before the
                                                                            // panel appears, so the saved data is current even
                                                                            // if the user leaves the screen.
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            AppUtils.showAlert("Updating of Profile UserID Successful", activity);

                                                                            activity.hideLoading();

                                                                            // Points is joined with no space before "pts", so 25
                                                                            // reads "With this you have earned 25pts.".
                                                                            rewardsMessage.setText("With this you have earned " + Points + "pts.");
                                                                            // The panel stays visible until btnOkay or imgClose
                                                                            // opens screen 54 through onClick.
                                                                            pointsContainer.setVisibility(View.VISIBLE);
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
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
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
     * Inflates without attaching to the container, then binds views, wires listeners and applies
     * unit hints in that order, since each later step uses fields the earlier one sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vitals, container, false);


        bindViews();
        setupListeners();
        updateHeightWeightHints();

        return rootView;
    }

    /**
     * Registers the member with the tracker service as JSON, using the tracker URL and token from
     * AppConfig rather than the member's auth token. Its success hands the returned id to
     * updateTictracUserId; in this class saveBmi calls it only after the BMI save succeeds.
     */
    public void submitProfile() {

        activity.showLoadingMessage();

        // The JSON body built below is sent with this content type and UTF-8 charset.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObjectUnits = new JSONObject();
        try {
            // Only "cm", "kg" and "km", in any case, map to metric words; every other value, such
            // as "ft", "lbs" or "mi", maps to feet, pound or mile. distanceMatrix must also be
            // present in the arguments.
            String heightUnit = (getArguments().getString("heightMatrix").equalsIgnoreCase("cm")) ? "centimeter" : "feet";
            String weightUnit = (getArguments().getString("weightMatrix").equalsIgnoreCase("kg")) ? "kilogram" : "pound";
            String distanceUnit = (getArguments().getString("distanceMatrix").equalsIgnoreCase("km")) ? "kilometer" : "mile";
            jsonObjectUnits.put("height", heightUnit);
            jsonObjectUnits.put("weight", weightUnit);
            jsonObjectUnits.put("distance", distanceUnit);
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {

            // The member's name, birth date and gender are read without null checks, so
            // AppState.memberInfo must already be loaded.
            jsonObject.put("first_name", AppState.memberInfo.firstName.trim());
            jsonObject.put("last_name", AppState.memberInfo.lastName.trim());
            jsonObject.put("language", "en-us");
            jsonObject.put("birth_date", AppUtils.formatDateIso(AppState.memberInfo.birthDate));
            // "M" in either case maps to male; any other gender value, including an empty one, is
            // sent as female.
            jsonObject.put("gender", (AppState.memberInfo.gender.equalsIgnoreCase("M")) ? "male" : "female");
            jsonObject.put("email", AppState.profile.email);
            jsonObject.put("units", jsonObjectUnits);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The text is encoded as UTF-8, the charset named in the media type.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users")
                .postBody(body).replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {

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
                        final String responseBody = response.body().string();
                        Logger.log("print", "users: " + responseBody);

                        try {
                            final JSONObject json = new JSONObject(responseBody);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any body containing error_code counts as an error and its
                                    // error_message is shown; this reply is not tested for a
                                    // success marker.
                                    if (responseBody.contains("error_code")) {

                                        activity.hideLoading();

                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {

                                        Logger.log("print", "id: " + json.optInt("id"));
                                        // optInt returns 0 when id is missing or not a number, and
                                        // that 0 is still passed on.
                                        updateTictracUserId(json.optInt("id"));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A tracker reply that cannot be parsed gets the connection alert, and
                            // the chain stops before updateTictracUserId.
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
