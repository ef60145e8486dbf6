/*
 * Lets a member confirm their account by entering a certificate number and birthdate, which are
 * posted to the members/updateregistration endpoint. onCreate binds the views and reads the
 * "isFromDashboard" extra, which onClick uses to choose one of two submit paths.
 * submitVerification calls updateFirstAccess on success and then closes the screen.
 * submitRegistrationRelogin asks the user to re-login on success, and logoutAndRestart then clears
 * the stored session and returns to LandingActivity. The shared calendar field seeds the date
 * picker and, through dateSetListener and formatBirthdate, fills the birthdate text. Each request
 * callback moves its view work onto the UI thread with runOnUiThread, and the loadingContainer
 * overlay is visible while a submit or logout request is pending.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import util.EditTextFormatter;
import app.util.StringUtils;
import app.util.SuccessDialog;
import app.util.UserPrefs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Acts as its own click listener for the back, calendar and continue views; the view fields below
 * are filled in onCreate and must not be used before it runs.
 */
public class UpdateProfile extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton, calendarButton;
    ConstraintLayout continueContainer, loadingContainer;
    EditText birthDateEdit, certificateNoEdit;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Starts at the current date and time; onDateSet overwrites only year, month and day, and both
     * the date picker and formatBirthdate read from this same instance.
     */
    Calendar calendar = Calendar.getInstance();
    String email = "";
    /**
     * True only when the launching intent carries isFromDashboard=true; it makes the continue
     * button use the re-login flow instead of plain verification.
     */
    Boolean fromDashboard = false;

    /**
     * Renders calendar as MM/dd/yyyy with Locale.US so the digits and order don't depend on the
     * device locale. For example, picking 5 March 1990 gives "03/05/1990", replacing anything the
     * user typed.
     */
    private void formatBirthdate() {
        String dateFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        birthDateEdit.setText(sdf.format(calendar.getTime()));
    }
    /**
     * Checks that both fields are non-empty before sending; the check uses the untrimmed text, so
     * a field holding only spaces passes and is sent as an empty string after trim().
     */
    protected void submitRegistrationRelogin() {
        if(certificateNoEdit.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify certificate no.", this  );
            return;
        }

        if(birthDateEdit.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify birthdate.", this);
            return;
        }

        // Shown before the request starts; every callback branch below hides it again.
        showLoading();

        // memberno is sent as the value returned by StringUtils.encryptWithKey rather than the raw
        // text, userno comes from the shared AppState profile, and birthdate is sent exactly as
        // displayed (MM/dd/yyyy when chosen from the picker).
        FormBody formBody = new FormBody.Builder()
                .add("memberno", StringUtils.encryptWithKey("memberno", certificateNoEdit.getText().toString().trim()))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("birthdate", birthDateEdit.getText().toString().trim())
                .build();

        // enqueue is asynchronous, so this method returns at once and the outcome arrives only
        // through the callback below.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updateregistration")
                .postBody(formBody)
                .addAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                AppUtils.showAlert(getResources().getString(R.string.internet_connection), UpdateProfile.this  );
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        try {
                            // The body can be read only once, so its text is kept in responseText
                            // for both the substring checks and the JSON parse.
                            final String responseText = response.body().string();
                            Logger.log("print", "members/updateregistration: " + responseText);
                            // A body that is not a JSON object throws here and ends in the catch
                            // below, which shows the same connection message as a network failure.
                            final JSONObject json = new JSONObject(responseText);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The checks are substring tests on the raw body, and
                                    // "message" is tested first, so a body with both keys shows
                                    // the message. Only a body containing neither word counts as
                                    // success: {"status_code":{"reason":"Invalid"}} shows
                                    // "Invalid", while {"data":{}} opens the success dialog.
                                    if(responseText.contains("message")) {
                                        hideLoading();
                                        AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                    } else if(responseText.contains("status_code")) {
                                        JSONObject statusCode = json.optJSONObject("status_code");
                                        hideLoading();
                                        AppUtils.showAlert(statusCode.optString("reason"), UpdateProfile.this  );
                                    } else {
                                        hideLoading();
                                        // The overlay is hidden before the dialog appears; tapping
                                        // the dialog's button starts logoutAndRestart, which shows
                                        // the overlay again.
                                        Dialog dialog = new SuccessDialog(UpdateProfile.this, "", "Your Account was successfully verified. Kindly re-login your account.", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                 logoutAndRestart();
                                            }
                                        });

                                        // Removes the default window background so only the
                                        // dialog's own layout is drawn.
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    AppUtils.showAlert(getResources().getString(R.string.internet_connection), UpdateProfile.this  );
                                }
                            });
                        }
                    }
                });
    }
    protected void hideLoading()
    {
        loadingContainer.setVisibility(View.GONE);
    }
    protected void showLoading()
    {
        loadingContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Sends the logout request for the current userNo, which is appended directly to the query
     * string. Only a response whose body contains "success" clears the stored session and leaves
     * for LandingActivity; every other outcome keeps the user on this screen with an alert.
     */
    public void logoutAndRestart() {
        showLoading();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/logoutgcm?userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, UpdateProfile.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Read outside the try, so an IOException while reading the body leaves
                        // onResponse instead of reaching the JSONException handler.
                        final String responseText = response.body().string();

                        try {
                            final JSONObject json = new JSONObject(responseText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body without "success" but with "message" is classified by
                                    // its top-level message text. "error" is tested before
                                    // "Authorization", so a message containing both words is shown
                                    // as-is. A message containing only "Authorization" shows the
                                    // authorization-denied text and navigates to LandingActivity.
                                    if(!responseText.contains("success") && responseText.contains("message")) {
                                        if(json.optString("message").contains("error")) {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                        } else if(json.optString("message").contains("Authorization")) {
                                            hideLoading();
                                            AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), UpdateProfile.this, LandingActivity.class);
                                        } else {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                        }
                                    } else {
                                        // "status_code" is tested before "success" here, so a body
                                        // containing both shows the reason. A body containing
                                        // neither only hides the overlay and shows nothing.
                                        if(responseText.contains("status_code")) {
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            hideLoading();
                                            AppUtils.showAlert(statusCode.optString("reason"), UpdateProfile.this);
                                        } else if(responseText.contains("success")) {
                                            // The session is cleared before LandingActivity
                                            // starts, so it opens without the stored login.
                                            UserPrefs userPrefs = new UserPrefs(UpdateProfile.this);
                                            userPrefs.clearSession();
                                            hideLoading();

                                            Intent intent = new Intent(UpdateProfile.this, LandingActivity.class);
                                            // With CLEAR_TOP, an existing LandingActivity in the
                                            // task has the activities above it finished, and
                                            // finish() also removes this screen.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                            // Called after finish() so the custom animation
                                            // applies to this screen's exit.
                                            overridePendingTransition(R.anim.middle_from_middle, R.anim.middle_to_middle);
                                        } else {
                                            hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    AppUtils.showAlert(getResources().getString(R.string.internet_connection), UpdateProfile.this);
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Fire-and-forget request that neither shows nor hides the loading overlay; the user sees an
     * alert only on failure or when the body contains "status_code".
     */
    protected void updateFirstAccess() {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updatefirstaccess?userno=" + AppState.profile.userNo)
                .startRequest()
                .addAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlertRes(R.string.internet_connection, UpdateProfile.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        try {
                            final String responseText = response.body().string();
                            Logger.log("print", "members/updatefirstaccess: " + responseText);
                            final JSONObject json = new JSONObject(responseText);

                            // This check runs on the callback thread, and only the alert is posted
                            // to the UI thread; the success branch touches no views, so it needs
                            // no runOnUiThread.
                            if(responseText.contains("status_code")) {
                                final JSONObject statusCode = json.optJSONObject("status_code");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showAlert(statusCode.optString("reason"),
                                                UpdateProfile.this);
                                    }
                                });
                            } else if(responseText.contains("success")) {
                                // getJSONObject throws when "data" is absent or not an object, so
                                // a "success" body without it ends in the catch and shows the
                                // connection message.
                                JSONObject data = json.getJSONObject("data");
                                String message = data.optString("message");
                                Logger.log("print", "message: " + message);

                                if(message.equalsIgnoreCase("True")) {

                                }
                            }
                        } catch (JSONException jsonex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showAlertRes(R.string.internet_connection,
                                            UpdateProfile.this);
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Validates and sends the same form to the same endpoint as submitRegistrationRelogin, but
     * reads the response differently, and on success it closes the screen instead of logging out.
     */
    protected void submitVerification() {
        if(certificateNoEdit.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify certificate no.", this  );
            return;
        }

        if(birthDateEdit.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify birthdate.", this);
            return;
        }

        showLoading();

        FormBody formBody = new FormBody.Builder()
                .add("memberno", StringUtils.encryptWithKey("memberno", certificateNoEdit.getText().toString().trim()))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("birthdate", birthDateEdit.getText().toString().trim())
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updateregistration")
                .postBody(formBody)
                .addAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                AppUtils.showAlert(getResources().getString(R.string.internet_connection), UpdateProfile.this  );
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        try {
                            final String responseText = response.body().string();
                            final JSONObject json = new JSONObject(responseText);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bodies without "success" but with "message" are classified
                                    // as in logoutAndRestart. Otherwise any "message" in the raw
                                    // text still wins, then "status_code", and only a body
                                    // containing neither is success. For example,
                                    // {"status_code":{"reason":"Not found"}} has neither "success"
                                    // nor "message", so it shows "Not found".
                                    if(!responseText.contains("success") && responseText.contains("message")) {
                                        if(json.optString("message").contains("error")) {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                        } else if(json.optString("message").contains("Authorization")) {
                                            hideLoading();
                                            AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), UpdateProfile.this, LandingActivity.class);
                                        } else {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                        }
                                    } else {
                                        if(responseText.contains("message")) {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("message"), UpdateProfile.this);
                                        } else {
                                            if (responseText.contains("status_code")) {
                                                JSONObject statusCode = json.optJSONObject("status_code");
                                                hideLoading();
                                                AppUtils.showAlert(statusCode.optString("reason"), UpdateProfile.this);
                                            } else {
                                                hideLoading();
                                                // Started alongside the success dialog and not
                                                // awaited, so its result never blocks the dialog;
                                                // its own failure alert can appear over it.
                                                updateFirstAccess();
                                                Dialog dialog = new SuccessDialog(UpdateProfile.this, "", "Your Account was successfully verified.", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Closing returns the user to whichever activity
                                                        // launched this screen.
                                                        finish();
                                                        overridePendingTransition(R.anim.middle_from_middle, R.anim.middle_to_middle);
                                                    }
                                                });

                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.show();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    AppUtils.showAlert(getResources().getString(R.string.internet_connection), UpdateProfile.this  );
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Back simply closes this screen, the same as the back image.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id, since this one listener is shared by the continue container, the
        // back image and the calendar image.
        int id = v.getId();

        switch (id) {
            case R.id.containerContinue:
                if(fromDashboard)
                    submitRegistrationRelogin();
                else
                    submitVerification();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgCalendar:
                // Seeded from calendar, so the picker opens on today the first time and on the
                // last picked date afterwards. Calendar.MONTH and DatePicker both count months
                // from zero, so the value is passed unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(UpdateProfile.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_update_profile);
        getSupportActionBar().hide();
        AppUtils.setStatusBarColor(this);
        // Runs in onCreate before any listener is attached, so it comes before every request this
        // screen can make.
        ApiRequestBuilder.setAppContext(this);

        backButton = (ImageView) findViewById(R.id.imgBack);
        continueContainer = (ConstraintLayout) findViewById(R.id.containerContinue);
        birthDateEdit = (EditText) findViewById(R.id.txtBirthdate);
        certificateNoEdit =(EditText) findViewById(R.id.txtCertificateNo);
        calendarButton = (ImageView) findViewById(R.id.imgCalendar);
        loadingContainer = (ConstraintLayout) findViewById(R.id.containerLoading);

        // setElevation exists only from API 21 (LOLLIPOP), so older devices skip the call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            birthDateEdit.setElevation(0f);
        }

        backButton.setOnClickListener(this);
        continueContainer.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        new EditTextFormatter(birthDateEdit);
        // isFromDashboard defaults to false, so a launch without that extra takes the
        // submitVerification path.
        email = getIntent().getExtras().getString("email");
        fromDashboard = getIntent().getExtras().getBoolean("isFromDashboard",false);

        // Writes the picked day into the shared calendar, keeping its time of day, then re-renders
        // the field. For example, picking year 1990, monthOfYear 2, day 5 stores March 5, 1990 and
        // shows "03/05/1990".
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                formatBirthdate();
            }
        };
    }
}
