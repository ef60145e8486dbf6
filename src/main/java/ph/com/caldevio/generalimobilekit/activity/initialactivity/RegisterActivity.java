/*
 * Drives member registration through two paths that share one loading overlay and one alert
 * helper. In the manual path, registerUser validates the name, email-or-mobile and password fields
 * and posts them, with the names and password encrypted, to members/register. Separately, leaving
 * the email field runs checkEmailOrMobile as an availability check. In the Google path, onClick
 * starts the sign-in intent and onActivityResult passes the account to handleGoogleSignInResult,
 * then verifyEmailAddress. Its EmailCheckCallback stores the account's email and names in this
 * activity and opens the create-password panel, and submitNewPassword then registers with those
 * stored values. Network callbacks arrive off the main thread and post every view change through
 * runOnUiThread.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.SuccessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.PDFViewerAssets;
import ph.com.caldevio.generalimobilekit.activity.webactivity.PrivacyPolicy;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View references filled by bindViews. They stay null until onCreate has called it, so no
     * handler may run earlier.
     */
    TextView privacyPolicyText;
    EditText lastNameInput;
    EditText firstNameInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    ImageView showPasswordImage;
    ImageView showCreatePasswordImage;
    ConstraintLayout loadingContainer;
    ConstraintLayout createPasswordContainer;
    EditText emailOrMobileInput;
    EditText newPasswordInput;
    EditText confirmNewPasswordInput;
    ImageView backImage;
    TextView signInText;
    /**
     * True while passwordInput and confirmPasswordInput show plain text. Only the show-password
     * image in onClick flips it.
     */
    boolean passwordVisible = false;
    /**
     * Same flag for the create-password pair. EmailCheckResultRunnable resets it to false when it
     * reopens the panel.
     */
    boolean newPasswordVisible = false;
    /**
     * email, firstName and lastName hold the Google account values copied in by
     * EmailCheckResultRunnable after a successful check. submitNewPassword sends these rather than
     * the form fields, so they stay empty until that check succeeds.
     */
    String email = "";
    String firstName = "";
    String lastName = "";
    /**
     * Set to true when an availability response contains "success" and to false when it contains
     * "status_code". A response with neither leaves it unchanged.
     */
    Boolean emailExists = false;
    Button cancelPasswordButton;
    Button updatePasswordButton;
    ConstraintLayout continueContainer;
    ConstraintLayout googleSignInContainer;
    /**
     * The same value starts the Google sign-in intent and identifies its result in
     * onActivityResult. The Integer is unboxed for the == comparison there.
     */
    Integer signInRequestCode = 0;
    GoogleSignInClient googleSignInClient;
    /**
     * The last account returned by a successful Google sign-in.
     */
    GoogleSignInAccount googleAccount;
    /**
     * Set by the email-or-mobile classification in checkEmailOrMobile and registerUser. The
     * availability alert and the register success dialog read it when they run, so they see the
     * most recent classification.
     */
    boolean isMobile = false;

    /**
     * getResult throws ApiException when the sign-in did not succeed. That case is only logged,
     * and no alert or loading state is shown. The account goes on to verifyEmailAddress only when
     * the email, given name and family name are all non-null.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleAccount = account;
            String email = account.getEmail();
            String familyName = account.getFamilyName();
            String givenName = account.getGivenName();

            if (givenName != null && email != null && familyName != null) {
                verifyEmailAddress(email, givenName, familyName);
            }

            Logger.log("print", account.getEmail() + " " + account.getDisplayName() + " " + account.getFamilyName() + " " + account.getGivenName());
        } catch (ApiException e) {
            Logger.log("print", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Checks the create-password fields in a fixed order and stops at the first failure with an
     * alert. The new password must be non-empty, contain no space, # or single quote, and pass
     * isStrongPassword; the confirmation must be non-empty and equal to it. Only after all of
     * these pass is the overlay shown and the request sent.
     */
    protected void submitNewPassword() {
        if (newPasswordInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify new password.", this);
        } else if (newPasswordInput.getText().toString().contains(" ")) {
            AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
        } else if (newPasswordInput.getText().toString().contains("#")) {
            AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
        } else if (newPasswordInput.getText().toString().contains("'")) {
            AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
        } else if (!StringUtils.isStrongPassword(newPasswordInput.getText().toString())) {
            AppUtils.showAlert("Password must contain a lowercase letter, an uppercase letter, a number and a special character.", this);
        } else if (confirmNewPasswordInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please confirm your new password.", this);
        } else if (!confirmNewPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
            AppUtils.showAlert("Your new password does not match your confirm password.", this);
        } else {
            showLoading();

            // These start as empty strings, so if encoding threw, empty values would still be
            // encrypted and posted.
            String updatedLastName = "";
            String updatedFirstName = "";
            String updatedPassword = "";

            try {
                // Each value is URL-encoded with UTF-8 before being encrypted with its form field
                // name as the key. For example, "Dela Cruz" becomes "Dela+Cruz" and a hyphen stays
                // as it is.
                updatedLastName = URLEncoder.encode(this.lastName, "utf-8");
                updatedFirstName = URLEncoder.encode(this.firstName, "utf-8");
                // The confirmation text is sent, which the check above has already made equal to
                // the new password.
                updatedPassword = URLEncoder.encode(confirmNewPasswordInput.getText().toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Unlike the other three fields, the email address goes into the form unencrypted.
            FormBody formBody = new FormBody.Builder()
                    .add("lastname", StringUtils.encryptWithKey("lastname", updatedLastName))
                    .add("firstname", StringUtils.encryptWithKey("firstname", updatedFirstName))
                    .add("password", StringUtils.encryptWithKey("password", updatedPassword))
                    .add("emailaddress", this.email)
                    .build();
            // OkHttp runs the callbacks on a background thread, so each branch posts its view work
            // to the UI thread.
            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/register").postBody(formBody).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        final String responseBody = response.body().string();
                        final JSONObject json = new JSONObject(responseBody);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("response", "members/register " + json.toString());
                                // The branch is chosen by substring tests on the raw body, checked
                                // in order: "message" first, then "status_code". Any other body,
                                // including one without "success", is treated as a completed
                                // registration.
                                if (responseBody.contains("message")) {
                                    hideLoading();
                                    AppUtils.showAlert(json.optString("message"), RegisterActivity.this);
                                } else if (responseBody.contains("status_code")) {
                                    JSONObject statusCode = json.optJSONObject("status_code");
                                    hideLoading();
                                    AppUtils.showAlert(statusCode.optString("reason"), RegisterActivity.this);
                                } else {
                                    hideLoading();

                                    // Pressing the dialog's button opens LandingActivity with
                                    // CLEAR_TOP, finishes this screen and plays the
                                    // middle-to-middle transition.
                                    Dialog dialog = new SuccessDialog(RegisterActivity.this, "Great, we're getting you all setup.", "To complete your registration, please access your email and click on the link we sent for you to start using this app.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(RegisterActivity.this, LandingActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.middle_from_middle, R.anim.middle_to_middle);
                                        }
                                    });
                                    // Clears the window's default background so that only the
                                    // dialog's own layout is drawn.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                    dialog.show();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not JSON gets the same connection alert as a network
                        // failure, and the overlay is hidden first.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                            }
                        });
                    }
                }
            });
        }
    }

    protected void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Availability check run when the email field loses focus. It classifies the input with the
     * same rules as registerUser and then queries members/checkemailaddress. It never shows the
     * loading overlay, so its callbacks only show alerts or set emailExists.
     */
    protected void checkEmailOrMobile() {
        // If the text becomes numeric once '+' is stripped but contains a '+', it is rejected. For
        // example, "+639171234567" strips to "639171234567", which is numeric, so the input fails.
        String input = emailOrMobileInput.getText().toString().replace("+", "");
        if (StringUtils.isNumeric(input)) {
            if (emailOrMobileInput.getText().toString().contains("+")) {
                AppUtils.showAlert("Please enter a valid Mobile Number.", this);

                return;
            }
        }
        // Numeric text is handled as a mobile number. Any value that StringUtils.isNumeric accepts
        // but isDigitsOnly rejects is refused.
        if (StringUtils.isNumeric(emailOrMobileInput.getText().toString())) {
            if (!StringUtils.isDigitsOnly(emailOrMobileInput.getText().toString())) {
                AppUtils.showAlert("Please enter a valid Mobile Number.", this);
                return;
            } else {
                // The allowed length is 11 to 20 characters inclusive. "09171234567" has 11
                // characters and passes; 10 digits fail.
                if (emailOrMobileInput.getText().toString().length() < 11) {
                    AppUtils.showAlert("Mobile No. must have a minimum of 11 digits.", this);
                    return;
                } else if (emailOrMobileInput.getText().toString().length() > 20) {
                    AppUtils.showAlert("Mobile No. should not be greater than 20 digits.", this);
                    return;
                }
                isMobile = true;
            }
        } else {
            Pattern special = Pattern.compile("[$&+,:;=\\\\?#|/'<>^*()%!]");
            if (!StringUtils.isEmail(emailOrMobileInput.getText().toString()) || special.matcher(emailOrMobileInput.getText().toString()).find()) {
                AppUtils.showAlert("Please enter a valid Email Address.", this);
                return;
            }
            isMobile = false;
        }

        // The trimmed text is appended to the query as typed, while the checks above ran on the
        // untrimmed text.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/checkemailaddress?emailaddress=" + emailOrMobileInput.getText().toString().trim()).startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    Logger.log("print", "members/checkemailaddress: " + responseBody);
                    final JSONObject json = new JSONObject(responseBody);
                    // A "status_code" in the body means the value is already taken. The alert's
                    // wording follows isMobile as read when the Runnable runs.
                    if (responseBody.contains("status_code")) {
                        json.optJSONObject("status_code");
                        // Written on OkHttp's background thread, not through runOnUiThread.
                        emailExists = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(isMobile ? "Mobile No. already exists. Please try another one." : "Email already exists. Please try another one.", RegisterActivity.this);
                            }
                        });
                    } else {
                        // Availability is recorded without any message to the user.
                        if (responseBody.contains("success")) {
                            emailExists = true;
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON shows the connection alert. No overlay was shown, so
                    // there is nothing to hide.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Validates the manual form in a fixed order and stops at the first alert. The order is last
     * name, first name, email-or-mobile, the same email/mobile classification as
     * checkEmailOrMobile (with a different email message), then password length, forbidden
     * characters, strength, and confirmation. Only when every check passes does it show the
     * overlay and post to members/register.
     */
    public void registerUser() {
        if (lastNameInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify Last Name.", this);
            return;
        } else if (firstNameInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify First Name.", this);
            return;
        } else if (emailOrMobileInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify Email Address or Mobile Number.", this);
            return;
        } else {
            // The field is read again and again below instead of through this variable, so each
            // check sees the live field text.
            String emailOrMobile = emailOrMobileInput.getText().toString();

            String input = emailOrMobile.replace("+", "");
            if (StringUtils.isNumeric(input)) {
                if (emailOrMobileInput.getText().toString().contains("+")) {
                    AppUtils.showAlert("Please enter a valid Mobile Number.", this);
                    return;
                }
            }
            if (StringUtils.isNumeric(emailOrMobileInput.getText().toString())) {
                if (!StringUtils.isDigitsOnly(emailOrMobileInput.getText().toString())) {
                    AppUtils.showAlert("Please enter a valid Mobile Number.", this);
                    return;
                } else {
                    if (emailOrMobileInput.getText().toString().length() < 11) {
                        AppUtils.showAlert("Mobile No. must have a minimum of 11 digits.", this);
                        return;
                    } else if (emailOrMobileInput.getText().toString().length() > 20) {
                        AppUtils.showAlert("Mobile No. should not be greater than 20 digits.", this);
                        return;
                    }
                    isMobile = true;
                }
            } else {
                Pattern special = Pattern.compile("[$&+,:;=\\\\?#|/'<>^*()%!]");
                if (!StringUtils.isEmail(emailOrMobileInput.getText().toString()) || special.matcher(emailOrMobileInput.getText().toString()).find()) {
                    AppUtils.showAlert("Your email address is invalid.", this);
                    return;
                }
                isMobile = false;
            }

            Logger.log("print", "isMobile: " + isMobile);

            // At least 8 characters are required, so "Abc1!xyz" passes the length check. Each of
            // the three forbidden characters then has its own test with the same message.
            if (passwordInput.getText().toString().length() < 8) {
                AppUtils.showAlert("Password must have a minimum of 8 characters.", this);
            } else if (passwordInput.getText().toString().contains(" ")) {
                AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
            } else if (passwordInput.getText().toString().contains("#")) {
                AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
            } else if (passwordInput.getText().toString().contains("'")) {
                AppUtils.showAlert("Password should not contain spaces, # and single quote (‘).", this);
            } else {
                if (!StringUtils.isStrongPassword(passwordInput.getText().toString())) {
                    AppUtils.showAlert("Password must contain a lowercase letter, an uppercase letter, a number and a special character.", this);
                } else if (confirmPasswordInput.getText().toString().isEmpty()) {
                    AppUtils.showAlert("Kindly confirm your password.", this);
                } else if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                    AppUtils.showAlert("Password does not match.", this);
                } else {
                    // Shown only after every check has passed. Each path of the register callback
                    // posts its own call to hideLoading.
                    showLoading();

                    String updatedLastName = "";
                    String updatedFirstName = "";
                    String updatedPassword = "";

                    try {
                        // Values are trimmed before URL encoding. Spaces are already rejected in
                        // the password, so trimming it only removes other leading or trailing
                        // control characters.
                        updatedLastName = URLEncoder.encode(lastNameInput.getText().toString().trim(), "utf-8");
                        updatedFirstName = URLEncoder.encode(firstNameInput.getText().toString().trim(), "utf-8");
                        updatedPassword = URLEncoder.encode(passwordInput.getText().toString().trim(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The email-or-mobile value is sent under "emailaddress" whichever it is,
                    // trimmed and unencrypted.
                    FormBody formBody = new FormBody.Builder()
                            .add("lastname", StringUtils.encryptWithKey("lastname", updatedLastName))
                            .add("firstname", StringUtils.encryptWithKey("firstname", updatedFirstName))
                            .add("password", StringUtils.encryptWithKey("password", updatedPassword))
                            .add("emailaddress", this.emailOrMobileInput.getText().toString().trim())
                            .build();

                    // These log lines encrypt the trimmed names without URL encoding, so for names
                    // with encodable characters the logged value differs from the one posted.
                    Logger.log("print", "lastname: " + StringUtils.encryptWithKey("lastname", this.lastNameInput.getText().toString().trim()));
                    Logger.log("print", "firstname: " + StringUtils.encryptWithKey("firstname", this.firstNameInput.getText().toString().trim()));
                    Logger.log("print", "emailaddress: " + this.emailOrMobileInput.getText().toString().trim());

                    // As in submitNewPassword, the callbacks run off the main thread and post
                    // their view changes with runOnUiThread.
                    ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/register").postBody(formBody).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            try {
                                final String responseBody = response.body().string();
                                final JSONObject json = new JSONObject(responseBody);
                                Logger.log("print", "members/register: " + responseBody);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This path tests for "Message" with a capital M, while
                                        // submitNewPassword tests for "message". contains is
                                        // case-sensitive. The order is "Message", then
                                        // "status_code", then "success".
                                        if (responseBody.contains("Message")) {
                                            hideLoading();
                                            AppUtils.showAlert(json.optString("Message"), RegisterActivity.this);
                                        } else if (responseBody.contains("status_code")) {
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            hideLoading();
                                            AppUtils.showAlert(statusCode.optString("reason"), RegisterActivity.this);
                                        } else {
                                            // Only a body containing "success" closes the overlay
                                            // with a success dialog.
                                            if (responseBody.contains("success")) {
                                                // The dialog text depends on isMobile: a mobile
                                                // registration is told to use the OTP at sign-in,
                                                // and an email registration is told to click the
                                                // emailed link.
                                                if (isMobile) {
                                                    hideLoading();

                                                    // Both dialogs lead to the same place:
                                                    // LandingActivity with CLEAR_TOP, then this activity
                                                    // finishes with the middle transition.
                                                    Dialog dialog = new SuccessDialog(RegisterActivity.this, "Great, we're getting you all setup.", "To complete your registration, please access your mobile and enter the OTP during sign-in to start using this app.", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(RegisterActivity.this, LandingActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                            finish();
                                                            overridePendingTransition(R.anim.middle_from_middle, R.anim.middle_to_middle);
                                                        }
                                                    });
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                                    dialog.show();
                                                } else {
                                                    hideLoading();

                                                    Dialog dialog = new SuccessDialog(RegisterActivity.this, "Great, we're getting you all setup.", "To complete your registration, please access your email and click on the link we sent for you to start using this app.", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(RegisterActivity.this, LandingActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                            finish();
                                                            overridePendingTransition(R.anim.middle_from_middle, R.anim.middle_to_middle);
                                                        }
                                                    });
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A body that is not JSON hides the overlay and shows the
                                // connection alert.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, RegisterActivity.this);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the overlay and checks availability of the given email, which is appended to the query
     * unencoded. The names travel with the EmailCheckCallback, so the result Runnable can store
     * all three together only if the check succeeds. In the shown code it is called from
     * handleGoogleSignInResult.
     */
    public void verifyEmailAddress(String email, String firstName, String lastName) {
        showLoading();

        // Every outcome of EmailCheckCallback hides the overlay shown here.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/checkemailaddress?emailaddress=" + email).startRequest()
                .enqueue(new EmailCheckCallback(this, email, firstName, lastName));
    }

    /**
     * Routes every clickable view to onClick, which branches on the view id. The views must
     * already be bound, so this must run after bindViews.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        continueContainer.setOnClickListener(this);
        googleSignInContainer.setOnClickListener(this);
        showPasswordImage.setOnClickListener(this);
        signInText.setOnClickListener(this);
        showCreatePasswordImage.setOnClickListener(this);
        cancelPasswordButton.setOnClickListener(this);
        updatePasswordButton.setOnClickListener(this);
        showCreatePasswordImage.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    protected void bindViews() {
        // Every lookup depends on the layout set by setContentView, so bindViews must run after it
        // in onCreate.
        privacyPolicyText = findViewById(R.id.txtPrivacyPolicy);
        lastNameInput = findViewById(R.id.txtLastname);
        firstNameInput = findViewById(R.id.txtFirstname);
        emailOrMobileInput = findViewById(R.id.txtEmailAddresOrMobile);
        passwordInput = findViewById(R.id.txtPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        continueContainer = findViewById(R.id.containerContinue);
        googleSignInContainer = findViewById(R.id.containerGoogleSignIn);
        backImage = findViewById(R.id.imgBack);
        showPasswordImage = findViewById(R.id.imgShowPassword);
        signInText = findViewById(R.id.txtSignIn);
        loadingContainer = findViewById(R.id.containerLoading);
        createPasswordContainer = findViewById(R.id.containerCreatePassword);
        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmNewPasswordInput = findViewById(R.id.txtConfirmNewPassword);
        showCreatePasswordImage = findViewById(R.id.imgShowCreatePassword);
        cancelPasswordButton = findViewById(R.id.btnCancelPassword);
        updatePasswordButton = findViewById(R.id.btnUpdatePassword);

        // Check availability of the entered email or mobile number when the field loses focus
        emailOrMobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs the check only when focus leaves the field and the field holds text.
                if (!hasFocus) {
                    if (!emailOrMobileInput.getText().toString().isEmpty()) {
                        checkEmailOrMobile();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying signInRequestCode is treated as a Google sign-in result.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a fade instead of the default back transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view. Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.btnUpdatePassword:
                submitNewPassword();
                break;
            case R.id.containerContinue:
                registerUser();
                break;
            case R.id.containerGoogleSignIn:
                // In Free Access modes, ask before using mobile data for Google sign-in
                if (GeneraliMobileKit.sponsoredDataMode == 1 || GeneraliMobileKit.sponsoredDataMode == 2) {
                    // The dialog cannot be dismissed, so the user must answer Yes or No. Only Yes
                    // starts the sign-in.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterActivity.this);
                    dialog.setCancelable(false);
                    dialog.setMessage("This feature is not covered by Free Access. Use your data instead?");
                    dialog.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Signing out first clears the previously chosen account, so
                                    // the account picker appears again instead of reusing it.
                                    googleSignInClient.signOut();
                                    Intent signInIntent = googleSignInClient.getSignInIntent();
                                    startActivityForResult(signInIntent, signInRequestCode);
                                }
                            });
                    // No only closes the dialog.
                    dialog.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialog.create().show();
                } else {
                    // Same sign-in start as the Yes button, without the prompt.
                    googleSignInClient.signOut();
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, signInRequestCode);
                }
                break;
            case R.id.btnCancelPassword:
                // Closes the create-password panel and clears its two fields. The stored email and
                // names stay in place until the next check succeeds.
                createPasswordContainer.setVisibility(View.GONE);
                newPasswordInput.setText("");
                confirmNewPasswordInput.setText("");
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgShowCreatePassword:
                // A null transformation method shows plain text, and a
                // PasswordTransformationMethod masks it again. Both fields of the pair always
                // change together.
                if (newPasswordVisible) {
                    newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    confirmNewPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    newPasswordVisible = false;
                } else {
                    newPasswordInput.setTransformationMethod(null);
                    confirmNewPasswordInput.setTransformationMethod(null);
                    newPasswordVisible = true;
                }
                break;
            case R.id.imgShowPassword:
                // Same toggle for the registration form's password pair, tracked by
                // passwordVisible.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                } else {
                    passwordInput.setTransformationMethod(null);
                    confirmPasswordInput.setTransformationMethod(null);
                    passwordVisible = true;
                }
                break;
            case R.id.txtPrivacyPolicy:
                // Opens the privacy policy screen on top of this one, so this activity stays in
                // place.
                startActivity(new Intent(this, PrivacyPolicy.class));
                break;
            case R.id.txtSignIn:
                // Finishes this activity, which returns to whatever screen opened registration.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView, then bindViews, then setClickListeners, so each view
        // reference is set before a listener is attached to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_register);
        getSupportActionBar().hide();
        AppUtils.setStatusBarColor(this);
        // Gives ApiRequestBuilder this activity as its context before any request can be started.
        ApiRequestBuilder.setAppContext(this);
        bindViews();
        setClickListeners();

        // The client asks for the account email, which handleGoogleSignInResult needs before
        // verifyEmailAddress can run.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        // Show the terms of use before registration
        Intent intent = new Intent(this, PDFViewerAssets.class);
        // The viewer is started on top of this activity each time onCreate runs, so it appears
        // before the form.
        intent.putExtra("filename", "termsofuseandconditions.pdf");
        intent.putExtra("isTerms", true);
        startActivity(intent);
    }

    protected void showLoading() {
        // Covers the screen while a register or Google email check request is in flight.
        // hideLoading undoes it.
        loadingContainer.setVisibility(View.VISIBLE);
    }
}
