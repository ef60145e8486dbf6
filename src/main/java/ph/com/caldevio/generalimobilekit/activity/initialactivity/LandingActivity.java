package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import app.data.CodeEntry;
import app.data.LabeledCount;
import app.config.AppState;
import app.config.AuthToken;
import app.config.MemberInfo;
import app.config.Paging;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.hospital.HospitalListFragment;
import app.hospital.LookForHospitalFragment;
import app.hospital.ProviderDetailsFragment;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;

import io.realm.Realm;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.LandingFAQActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.PrivacyPolicy;

/**
 * The launcher: sign-in with a one-time PIN, forgot password, the ways to registration, FAQ and
 * privacy policy, and the provider search before sign-in (fragments 1 to 3 over the page).
 * Sign-in asks for an access token with the credentials, has a PIN texted with it, and on Verify
 * asks for a new token and verifies the PIN with that one; then it loads the profile and opens
 * DashboardActivity, with membership verification (UpdateProfile) over it on the account's first access.
 */
public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    EditText usernameInput;
    EditText passwordInput;
    EditText otpInput;
    EditText resetOtpInput;
    EditText newPasswordInput;
    EditText confirmNewPasswordInput;
    View containerForgotPassword;
    EditText txtForgotPassword;
    View otpContainer;
    View resetPasswordContainer;
    View fragmentContainer;
    View loadingContainer;
    /**
     * The username whose password is being reset, set when the portal has texted a PIN for it.
     */
    String lastUsername = "";
    /**
     * Set by the profile answer of a sign-in: the account's first access opens membership verification.
     */
    boolean firstAccess;

    /**
     * Posts the credentials to accesstoken; the callback hands the token to the next step.
     */
    protected void requestAccessToken(String username, String password, AccessTokenCallback callback) {
        String encodedUsername = "";
        String encodedPassword = "";
        try {
            encodedUsername = URLEncoder.encode(username, "utf-8");
            encodedPassword = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FormBody formBody = new FormBody.Builder()
                .add("username", AppUtils.encryptWithKey("username", encodedUsername))
                .add("password", AppUtils.encryptWithKey("password", encodedPassword))
                .add("grant_type", "password")
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "accesstoken")
                .postBody(formBody)
                .enqueue(callback);
    }

    protected void signIn() {
        if (usernameInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please enter your email address or mobile number.", this);
        } else if (passwordInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please enter your password.", this);
        } else {
            AppUtils.hideKeyboard(this);
            showLoading();
            requestAccessToken(usernameInput.getText().toString().trim(), passwordInput.getText().toString(),
                    new AccessTokenCallback(this, true, false));
        }
    }

    /**
     * Has the portal text a one-time PIN to the user, then shows the PIN entry.
     */
    void sendOtpToMobile(String accessToken) {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/sendotp")
                .postBody(new FormBody.Builder().build())
                .replaceAuthHeader(accessToken)
                .enqueue(new PortalCallback("members/sendotp") {
                    @Override
                    void onSuccess(JSONObject json) {
                        hideLoading();
                        otpInput.setText("");
                        otpContainer.setVisibility(View.VISIBLE);
                        AppUtils.showAlert("We sent a one-time PIN to your mobile number. Please enter it to sign in.", LandingActivity.this);
                    }
                });
    }

    protected void verifyOtp() {
        if (otpInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please enter the one-time PIN.", this);
        } else {
            AppUtils.hideKeyboard(this);
            showLoading();
            requestAccessToken(usernameInput.getText().toString().trim(), passwordInput.getText().toString(),
                    new AccessTokenCallback(this, false, false));
        }
    }

    /**
     * Verifies the PIN the user entered with the new token; a verified token signs the user in.
     */
    void verifyOtpForSignIn(final String accessToken) {
        FormBody formBody = new FormBody.Builder()
                .add("otp", otpInput.getText().toString().trim())
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/verifyotp")
                .postBody(formBody)
                .replaceAuthHeader(accessToken)
                .enqueue(new PortalCallback("members/verifyotp") {
                    @Override
                    void onSuccess(JSONObject json) {
                        AppState.authToken = new AuthToken(new JSONObject(Collections.singletonMap("access_token", accessToken)));
                        loadProfile();
                    }
                });
    }

    /**
     * "me" gives the profile and, for a non-member, the member details; a member's details come
     * from members/{membercode}/v3.
     */
    protected void loadProfile() {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new PortalCallback("me") {
                    @Override
                    void onSuccess(JSONObject json) {
                        AppState.profile = new UserProfile(json.optJSONObject("data"));
                        firstAccess = json.optJSONObject("data").optBoolean("firstaccess");
                        AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                        if (AppState.memberInfo.memberCode == 0) {
                            openDashboard();
                            return;
                        }
                        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                .startRequest()
                                .addAuthHeader(AppState.authToken.token)
                                .enqueue(new PortalCallback("members/v3") {
                                    @Override
                                    void onSuccess(JSONObject json) {
                                        AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                        openDashboard();
                                    }
                                });
                    }
                });
    }

    protected void openDashboard() {
        new UserPrefs(this).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
        saveDeviceLists();
        hideLoading();
        startActivity(new Intent(this, DashboardActivity.class));
        if (firstAccess) {
            startActivity(new Intent(this, UpdateProfile.class).putExtra("email", AppState.profile.email.trim()));
        }
        finish();
    }

    /**
     * The call-back screen's concerns and the journal's image tags are lists kept on the device: the first sign-in
     * stores them.
     */
    private void saveDeviceLists() {
        Realm realm = Realm.getDefaultInstance();
        final String[] concerns = realm.where(CodeEntry.class).findAll().size() > 0
                ? new String[0] : getResources().getStringArray(R.array.callback_concerns);
        final String[] tags = realm.where(LabeledCount.class).findAll().size() > 0
                ? new String[0] : getResources().getStringArray(R.array.image_tags);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                for (int i = 0; i < concerns.length; i++) {
                    CodeEntry entry = new CodeEntry();
                    entry.setCode(i + 1);
                    entry.setCodeName(concerns[i]);
                    r.copyToRealm(entry);
                }
                for (int i = 0; i < tags.length; i++) {
                    LabeledCount tag = new LabeledCount();
                    tag.setCount(i + 1);
                    tag.setLabel(tags[i]);
                    r.copyToRealm(tag);
                }
            }
        });
    }

    protected void sendPasswordReset() {
        final String username = txtForgotPassword.getText().toString().trim();
        if (username.isEmpty()) {
            AppUtils.showAlert("Please enter your email address or mobile number.", this);
            return;
        }
        String encodedUsername = "";
        try {
            encodedUsername = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppUtils.hideKeyboard(this);
        showLoading();
        FormBody formBody = new FormBody.Builder()
                .add("username", AppUtils.encryptWithKey("username", encodedUsername))
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updatepasswordnonemail")
                .postBody(formBody)
                .enqueue(new PasswordResetCallback(this, username));
    }

    /**
     * A PIN was texted for lastUsername: OK swaps the forgot-password form for the reset form.
     */
    void showOtpInstructionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("We sent a one-time PIN to your mobile number. Enter it with your new password to reset your password.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                containerForgotPassword.setVisibility(View.GONE);
                txtForgotPassword.setText("");
                resetOtpInput.setText("");
                newPasswordInput.setText("");
                confirmNewPasswordInput.setText("");
                resetPasswordContainer.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        AppUtils.styleAlertButtons(alertDialog, this);
    }

    /**
     * The texted PIN serves as the password of a reset-only access token.
     */
    protected void resetPassword() {
        String newPassword = newPasswordInput.getText().toString();
        if (resetOtpInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please enter the one-time PIN.", this);
        } else if (newPassword.isEmpty()) {
            AppUtils.showAlert("Please specify new password.", this);
        } else if (!StringUtils.isStrongPassword(newPassword)) {
            AppUtils.showAlert("Password must contain a lowercase letter, an uppercase letter, a number and a special character.", this);
        } else if (!confirmNewPasswordInput.getText().toString().equals(newPassword)) {
            AppUtils.showAlert("Your new password does not match your confirm password.", this);
        } else {
            AppUtils.hideKeyboard(this);
            showLoading();
            requestAccessToken(lastUsername, resetOtpInput.getText().toString().trim(), new AccessTokenCallback(this, false, true));
        }
    }

    void verifyOtpForPasswordReset(String accessToken) {
        String encodedPassword = "";
        try {
            encodedPassword = URLEncoder.encode(newPasswordInput.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FormBody formBody = new FormBody.Builder()
                .add("otp", resetOtpInput.getText().toString().trim())
                .add("password", AppUtils.encryptWithKey("password", encodedPassword))
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/resetpassword")
                .postBody(formBody)
                .replaceAuthHeader(accessToken)
                .enqueue(new PortalCallback("members/resetpassword") {
                    @Override
                    void onSuccess(JSONObject json) {
                        hideLoading();
                        resetPasswordContainer.setVisibility(View.GONE);
                        usernameInput.setText(lastUsername);
                        passwordInput.setText("");
                        AppUtils.showAlert(json.optJSONObject("data").optString("message"), LandingActivity.this);
                    }
                });
    }

    /**
     * Shows a fragment of the provider search over the page: 1 the cities and name search, 2 the
     * provider list, 3 a provider's details.
     */
    public void showFragment(int index, Bundle bundle) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new LookForHospitalFragment();
                break;
            case 2:
                fragment = new HospitalListFragment();
                break;
            case 3:
                fragment = new ProviderDetailsFragment();
                break;
            default:
                return;
        }
        fragment.setArguments(bundle);
        fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    public void hideFragmentContainer() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // the provider search fragments step back themselves
        if (fragmentContainer.getVisibility() == View.VISIBLE && fragment instanceof Checkable) {
            ((Checkable) fragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignIn:
                signIn();
                break;
            case R.id.btnVerifyOtp:
                verifyOtp();
                break;
            case R.id.btnCancelOtp:
                otpContainer.setVisibility(View.GONE);
                otpInput.setText("");
                break;
            case R.id.lblForgotPassword:
                containerForgotPassword.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSendResetPassword:
                sendPasswordReset();
                break;
            case R.id.btnCancelForgotPassword:
                containerForgotPassword.setVisibility(View.GONE);
                txtForgotPassword.setText("");
                break;
            case R.id.btnResetPassword:
                resetPassword();
                break;
            case R.id.btnCancelResetPassword:
                resetPasswordContainer.setVisibility(View.GONE);
                break;
            case R.id.txtRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.txtLookForHospital:
                showFragment(1, null);
                break;
            case R.id.txtFaq:
                startActivity(new Intent(this, LandingFAQActivity.class));
                overridePendingTransition(R.anim.anim_left_to_right_1, R.anim.anim_left_to_right_2);
                break;
            case R.id.txtPrivacyPolicy:
                startActivity(new Intent(this, PrivacyPolicy.class));
                break;
        }
    }

    protected void bindViews() {
        usernameInput = findViewById(R.id.txtUsername);
        passwordInput = findViewById(R.id.txtPassword);
        containerForgotPassword = findViewById(R.id.containerForgotPassword);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        otpContainer = findViewById(R.id.containerOtp);
        otpInput = findViewById(R.id.txtOtp);
        resetPasswordContainer = findViewById(R.id.containerResetPassword);
        resetOtpInput = findViewById(R.id.txtResetOtp);
        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmNewPasswordInput = findViewById(R.id.txtConfirmNewPassword);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        loadingContainer = findViewById(R.id.containerLoading);

        int[] clickable = {R.id.btnSignIn, R.id.btnVerifyOtp, R.id.btnCancelOtp, R.id.lblForgotPassword,
                R.id.btnSendResetPassword, R.id.btnCancelForgotPassword, R.id.btnResetPassword,
                R.id.btnCancelResetPassword, R.id.txtRegister, R.id.txtLookForHospital, R.id.txtFaq, R.id.txtPrivacyPolicy};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_landing);
        getSupportActionBar().hide();
        AppUtils.setStatusBarColor(this);
        ApiRequestBuilder.setAppContext(this);
        bindViews();

        // A tapped push notification: after sign-in DashboardFragment.handleNextAction opens the
        // call back (1), reimbursement claim (2) or LOA (3) whose code is category_no.
        Paging.setNotificationType(getIntent().getIntExtra("notificationType", 0));
        Paging.setNotificationCode(getIntent().getIntExtra("category_no", 0));
    }

    /**
     * A portal answer: a true "success" field goes to onSuccess on the UI thread; a status_code
     * reason or a message is shown; a body that is not JSON or no answer gets the connection alert.
     */
    abstract class PortalCallback implements Callback {
        final String path;

        PortalCallback(String path) {
            this.path = path;
        }

        abstract void onSuccess(JSONObject json);

        @Override
        public void onFailure(Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, LandingActivity.this);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final String responseBody = response.body().string();
            Logger.log("print", path + ": response received");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        if (json.optBoolean("success")) {
                            onSuccess(json);
                        } else if (responseBody.contains("status_code")) {
                            hideLoading();
                            AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), LandingActivity.this);
                        } else {
                            hideLoading();
                            AppUtils.showAlert(json.optString("message"), LandingActivity.this);
                        }
                    } catch (JSONException e) {
                        hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, LandingActivity.this);
                    }
                }
            });
        }
    }
}
