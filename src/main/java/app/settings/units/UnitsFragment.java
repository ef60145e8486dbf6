/*
 * Lets the user choose units for height, weight and distance, then passes them to the next screen.
 * It first requires that the profile has an email address. Whenever the view is created, or Next
 * is pressed, with a blank email, a dialog that cannot be cancelled appears. Its OK button reveals
 * an inline form for a new address. Submitting the form validates the input and sends it to the
 * member portal. On success, the email is stored in the shared AppState profile and saved through
 * UserPrefs. After that the form hides and Next goes on to screen 73 with the chosen units.
 */
package app.settings.units;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.regex.Pattern;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class UnitsFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity activity;

    /**
     * This must run after bindViews, since all four views are null until then. The fragment itself
     * is the one listener, and onClick tells the views apart by id.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        updateEmailButton.setOnClickListener(this);

    }

    /**
     * Answers the Checkable query by opening screen 52, the same screen the back button opens, and
     * always reports true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(52, null);
        return true;
    }

    private ImageView backButton;

    private RadioButton cmRadio, kgRadio, lbsRadio, kmRadio, miRadio;

    private Button nextButton;
    private ConstraintLayout emailContainer;
    private EditText newEmailInput, confirmEmailInput;

    private Button cancelButton, updateEmailButton;


    /**
     * Casting the host to DashboardActivity throws if the fragment sits in any other activity.
     * Handing it to ApiRequestBuilder makes it the context for this fragment's requests.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = rootView.findViewById(R.id.imgBack);
        cmRadio = rootView.findViewById(R.id.rbnCm);
        kgRadio = rootView.findViewById(R.id.rbnKg);
        lbsRadio = rootView.findViewById(R.id.rbnLbs);
        kmRadio = rootView.findViewById(R.id.rbnKm);
        miRadio = rootView.findViewById(R.id.rbnMi);
        nextButton = rootView.findViewById(R.id.btnNext);

        emailContainer = rootView.findViewById(R.id.containerUpdateEmailAddress);

        newEmailInput = rootView.findViewById(R.id.txtNewEmailAddress);
        confirmEmailInput = rootView.findViewById(R.id.txtConfirmEmailAddress);

        cancelButton = rootView.findViewById(R.id.btnCancelEmailAddress);
        updateEmailButton = rootView.findViewById(R.id.btnUpdateEmailAddress);
    }

    /**
     * Checks run in a fixed order and the first failure shows its alert and stops: new address
     * empty, then format or special character, then confirmation empty, then mismatch, then
     * unchanged. Only input that passes all of them reaches the network.
     */
    protected void submitEmailUpdate() {

        if (newEmailInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify new email address.", activity);
            return;
        }


        // Special Character Validation
        Pattern p = Pattern.compile("[$&+,:;=\\\\?#|/'<>^*()%!]");
        // Invalid Email Format


        if (AppUtils.isValidEmail(newEmailInput.getText().toString()) && !p.matcher(newEmailInput.getText().toString()).find()) {

            // This branch runs only when the new address passes isValidEmail and contains none of
            // the characters in the pattern above. For example, an address with a plus sign or an
            // apostrophe skips this branch and gets the invalid-address alert at the end.
            if (confirmEmailInput.getText().toString().isEmpty()) {
                AppUtils.showAlert("Please confirm your new email address.", activity);
                return;
            }

            if (!confirmEmailInput.getText().toString().equals(newEmailInput.getText().toString())) {
                AppUtils.showAlert("Your new email does not match your confirm email.", activity);
                return;
            }

            // This is an exact, case-sensitive comparison, so the current address typed in
            // different case passes and is submitted.
            if (newEmailInput.getText().toString().equals(AppState.profile.email)) {
                AppUtils.showAlert("Email Address is the same with the old one, kindly try again.", activity);
                return;
            }

            // The loading message goes up before the request, and each of the branches below that
            // reports a result hides it again.
            activity.showLoadingMessage();
            // The new address is appended to the query string exactly as typed, after the user
            // number taken from the profile.
            String url = AppConfig.mobilePortalUrl + "members/" + "updateemailadd" + "?userno=" + AppState.profile.userNo + "&emailaddress=" + newEmailInput.getText().toString();
            ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value)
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
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once here on the OkHttp thread; the main-thread code below
                    // reuses this string and the parsed object.
                    final String body = response.body().string();
                    Logger.log("print", "members/updateemailadd: " + body);

                    try {
                        final JSONObject json = new JSONObject(body);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "status_code" is tested before "success", so a body that
                                // contains both is treated as a rejection, and the server's reason
                                // text is shown.
                                if (body.contains("status_code")) {
                                    JSONObject status = json.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlert(status.optString("reason"), activity);

                                } else if (body.contains("success")) {
                                    // The field is read when the answer arrives, not when Update
                                    // was pressed. The profile is then written to UserPrefs
                                    // together with the auth token and member info, so the new
                                    // address survives a restart.
                                    AppState.profile.setEmail(newEmailInput.getText().toString());
                                    new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                    JSONObject values = json.optJSONObject("data");
                                    // Hiding the form is enough to unblock the user, because the
                                    // Next check now sees a non-blank email in AppState.
                                    emailContainer.setVisibility(View.GONE);

                                    activity.hideLoading();
                                    AppUtils.showAlert(values.optString("message"), activity);
                                }

                            }
                        });
                    } catch (final JSONException e) {
                        // A body that is not valid JSON gets the same connection alert as a failed
                        // request.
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

            AppUtils.showAlert("Your email address is invalid.", activity);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                activity.openScreen(52, null);
                break;

            case R.id.btnNext:
                // Trimming means an email of only spaces counts as missing. The dialog can only be
                // closed with OK, which reveals the email form instead of moving on.
                if (AppState.profile.email.trim().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("It seems that you have not set your email address. You need to update your email address to continue using Healthmate.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emailContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.create().show();
                } else {


                    // Each unit depends on one radio button alone, so lbsRadio and miRadio are
                    // never read. For example, with cm checked, kg unchecked and km checked, the
                    // bundle carries cm, lbs and km.
                    String height = "";
                    if (cmRadio.isChecked())
                        height = "cm";
                    else
                        height = "ft";

                    String weight = "";
                    if (kgRadio.isChecked())
                        weight = "kg";
                    else
                        weight = "lbs";

                    String distance = "";
                    if (kmRadio.isChecked())
                        distance = "km";
                    else
                        distance = "mi";

                    // The three unit strings travel under these keys to screen 73, which must read
                    // the same keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("heightMatrix", height);
                    bundle.putString("weightMatrix", weight);
                    bundle.putString("distanceMatrix", distance);
                    activity.openScreen(73, bundle);
                }
                break;


            case R.id.btnCancelEmailAddress:
                // Cancel only hides the form; whatever was typed in the two fields stays there if
                // the form is shown again.
                emailContainer.setVisibility(View.GONE);
                break;

            case R.id.btnUpdateEmailAddress:
                submitEmailUpdate();
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_units, container, false);
        // bindViews sets activity, which the dialog builder below needs, and setClickListeners
        // needs the views it binds, so these two calls must come first and in this order.
        bindViews();
        setClickListeners();

        // This check runs each time the view is created, so returning to this fragment with a
        // still-blank email shows the dialog again.
        if (AppState.profile.email.trim().isEmpty()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("It seems that you have not set your email address. You need to update your email address to continue using Healthmate.");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    emailContainer.setVisibility(View.VISIBLE);
                }
            });
            builder.create().show();
        }

        return rootView;

    }
}
