/*
 * Builds the dashboard for a non-member user: shortcut tiles that open numbered screens of
 * DashboardActivity, a health-data chooser, a settings popup and an inline panel for changing the
 * password. onCreateView inflates the layout, bindViews looks up the views and records the host
 * activity, setListeners routes every tap into onClick, and loadSubscriptionName fills the header.
 * The password panel is opened from the settings menu. updatePassword validates the three fields
 * locally, posts them to the portal and, on success, stores the encrypted new password in
 * AppState.profile and UserPrefs. Network callbacks post their UI work back with runOnUiThread.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;

import app.config.AppConstants;
import app.config.AppState;

import app.config2.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.ProductAndServicesActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.UpdateProfile;

public class NonMemberDashboardFragment extends Fragment implements View.OnClickListener, Checkable
{
    private View rootView;
    private DashboardActivity activity;
    private ImageView menuButton;
    private ImageView notificationButton;
    private TextView memberNameText;
    private ImageView settingsButton;
    private ConstraintLayout productsContainer;
    private ConstraintLayout notesContainer;
    private ConstraintLayout medsContainer;
    private ConstraintLayout familyContainer;
    private ConstraintLayout hospitalContainer;
    private ConstraintLayout trackStatusContainer;
    private TextView wellnessTipsText;
    /**
     * Inline password panel. The settings menu shows it after clearing its fields, and cancel or a
     * successful change hides it with GONE.
     */
    private ConstraintLayout updatePasswordContainer;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button cancelPasswordButton;
    private Button updatePasswordButton;
    private ImageView showPasswordButton;

    /**
     * True while the three password fields show plain text. It starts false and flips on each tap
     * of the show-password icon.
     */
    private boolean passwordVisible = false;

    // ------------------------------------
    //              Methods
    // ------------------------------------

    protected void setListeners()
    {
        // All taps arrive in the single onClick switch; these views come from bindViews, which
        // must run first.
        notificationButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        notesContainer.setOnClickListener(this);
        medsContainer.setOnClickListener(this);
        trackStatusContainer.setOnClickListener(this);
        wellnessTipsText.setOnClickListener(this);
        productsContainer.setOnClickListener(this);
        familyContainer.setOnClickListener(this);
        hospitalContainer.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        cancelPasswordButton.setOnClickListener(this);
        updatePasswordButton.setOnClickListener(this);
    }

    protected void loadSubscriptionName()
    {
        // The stored subscription name goes through AppUtils.decryptWithKey with the fixed label
        // shown before display, and AppState.memberInfo must already be set.
        memberNameText.setText(AppUtils.decryptWithKey("subscriptionname", AppState.memberInfo.subscriptionName));
    }

    protected void bindViews()
    {
        menuButton = rootView.findViewById(R.id.imgMenu);
        notificationButton =  rootView.findViewById(R.id.imgNotification);
        memberNameText = rootView.findViewById(R.id.txtMemberName);
        notesContainer = rootView.findViewById(R.id.containerNotesFromDoc);
        medsContainer = rootView.findViewById(R.id.containerTimeToTakeMeds);
        trackStatusContainer = rootView.findViewById(R.id.containerTrackMyStatus);
        wellnessTipsText = rootView.findViewById(R.id.txtWellnessTips);
        productsContainer = rootView.findViewById(R.id.containerProducts);
        familyContainer = rootView.findViewById(R.id.containerFamily);
        hospitalContainer = rootView.findViewById(R.id.containerHospital);
        settingsButton = rootView.findViewById(R.id.imgSettings);
        updatePasswordContainer = rootView.findViewById(R.id.containerUpdatePassword);
        oldPasswordField = rootView.findViewById(R.id.txtOldPassword);
        newPasswordField = rootView.findViewById(R.id.txtNewPassword);
        confirmPasswordField = rootView.findViewById(R.id.txtConfirmPassword);
        cancelPasswordButton = rootView.findViewById(R.id.btnCancelPassword);
        updatePasswordButton = rootView.findViewById(R.id.btnUpdatePassword);
        showPasswordButton = rootView.findViewById(R.id.imgShowPassword);

        // Records the host activity and gives it to ApiRequestBuilder as its context. This runs
        // during view creation, before any tap can start a request.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
    }

    @Override
    public boolean isChecked()
    {
        // Checkable hook that always returns false and navigates nowhere.
        return false;
    }

    protected void showHealthDataDialog()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog provides the container through setView.
        View v = activity.getLayoutInflater().inflate(R.layout.custom_dialog_choose_health_data, null);
        b.setView(v);

        final TextView glucoseText = v.findViewById(R.id.txtGlucose);
        final TextView bloodPressureText = v.findViewById(R.id.txtBloodPressure);
        final TextView weightText = v.findViewById(R.id.txtWeight);
        final TextView cholesterolText = v.findViewById(R.id.txtCholesterol);
        final Button cancelButton = v.findViewById(R.id.btnCancel);

        final AlertDialog dialog = b.create();
        // Window attributes are changed after create() and before show(). The dialog then sits at
        // the bottom of the screen, and the transparent background leaves only the custom layout
        // visible.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        glucoseText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Each option stores its record type in the static AppConstants.healthRecordType
                // before opening screen 27 with a null bundle: 0 for glucose, 1 for blood
                // pressure, 2 for cholesterol, 3 for weight. The type therefore travels only
                // through that shared field.
                AppConstants.healthRecordType = 0;
                activity.openScreen(27, null);
            }
        });

        bloodPressureText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                AppConstants.healthRecordType = 1;
                activity.openScreen(27, null);
            }
        });

        cholesterolText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                AppConstants.healthRecordType = 2;
                activity.openScreen(27, null);
            }
        });

        weightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                AppConstants.healthRecordType = 3;
                activity.openScreen(27, null);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the chooser and leaves healthRecordType unchanged.
                dialog.dismiss();
            }
        });
    }

    protected void showSettingsMenu(View view)
    {
        // The popup is anchored to the tapped settings icon that onClick passes in.
        final PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_non_member_settings_default, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.action_existing:
                        // Opens UpdateProfile with the trimmed profile email and a flag marking
                        // the dashboard as the caller. AppState.profile.email must be non-null, or
                        // trim() throws.
                        Intent i = new Intent(activity, UpdateProfile.class);
                        i.putExtra("email", AppState.profile.email.trim());
                        i.putExtra("isFromDashboard", true);
                        startActivity(i);

                        return true;
                    case R.id.action_update_password:
                        // Clears any earlier input before revealing the panel, so no previous
                        // attempt is shown.
                        oldPasswordField.setText("");
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                        updatePasswordContainer.setVisibility(View.VISIBLE);

                        return true;
                }
                // Items not matched above are also reported as handled.
                return true;
            }
        });
        popup.show();
    }

    public void updatePassword()
    {
        // Checks run in a fixed order and stop at the first failure, so one message appears at a
        // time: old empty, new empty, forbidden characters, length, strength, confirm empty, reuse
        // of the old password, mismatch. For example, a new password "abc" fails on length (3 < 8)
        // before the strength check is reached.
        if (oldPasswordField.getText().toString().isEmpty())
        {
            AppUtils.showAlert("Please specify old password.", activity);
            return;
        }
        else if (newPasswordField.getText().toString().isEmpty())
        {
            AppUtils.showAlert("Please specify new password.", activity);
            return;
        }
        else if (newPasswordField.getText().toString().contains(" ") || newPasswordField.getText().toString().contains("#") || newPasswordField.getText().toString().contains("'"))
        {
            // Rejects the new password if a space, # or apostrophe appears anywhere in it.
            AppUtils.showAlert("Password should not contain spaces, # and single quote (\u2018).", activity);
            return;
        }
        else if (newPasswordField.getText().toString().length() < 8)
        {
            // The length bounds are inclusive: 8 to 15 characters pass, 7 fails here and 16 fails
            // in the next branch.
            AppUtils.showAlert("Password must contain a minimum of 8 characters and a maximum of 15 characters.", activity);
            return;
        }
        else if (newPasswordField.getText().toString().length() > 15)
        {
            AppUtils.showAlert("Password must contain a minimum of 8 characters and a maximum of 15 characters.", activity);
            return;
        }
        else if (!StringUtils.isStrongPassword(newPasswordField.getText().toString()))
        {
            // The strength rule itself is in StringUtils.isStrongPassword; this branch only shows
            // the message when it returns false.
            AppUtils.showAlert("Password must contain a lowercase letter, an uppercase letter, a number and a special character.", activity);
            return;
        }
        else if (confirmPasswordField.getText().toString().isEmpty())
        {
            AppUtils.showAlert("Please confirm new password.", activity);
            return;
        }
        else if (confirmPasswordField.getText().toString().equals(oldPasswordField.getText().toString()))
        {
            // Confirm is compared with the old password before it is compared with new. Entering
            // the old password in both new and confirm is therefore reported as reuse, not as a
            // mismatch.
            AppUtils.showAlert("New password should not be the same with the Old Password", activity);
            return;
        }
        else if (!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString()))
        {
            AppUtils.showAlert("Confirm Password must be the same with the specified password.", activity);
            return;
        }

        // The confirm value is sent as password_new; it is known to equal the new field once every
        // check above has passed.
        FormBody b = new FormBody.Builder()
                .add("user_no", String.valueOf(AppState.profile.userNo))
                .add("password_old", oldPasswordField.getText().toString())
                .add("password_new", confirmPasswordField.getText().toString())
                .build();

        // The change is posted with the current auth token in place of the default auth header.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/changememberpassword").postBody(b)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // onFailure runs on an OkHttp background thread, so the UI work is posted
                        // to the main thread.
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
                        // The body is read once into a string because it can be consumed only
                        // once; it is searched and parsed below.
                        final String body = response.body().string();
                        try
                        {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Failed: Error thrown
                                    if (body.contains("status_code"))
                                    {
                                        // Here "status_code" is tested before "success", so a body
                                        // containing both is handled as an error, and the alert
                                        // shows the nested reason.
                                        JSONObject obj = json.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(obj.optString("reason"), activity);
                                    }
                                    // Success
                                    else if (body.contains("success"))
                                    {
                                        activity.hideLoading();

                                        // Must run before the fields are cleared below, because it
                                        // reads the confirm field's text. The new password is
                                        // encrypted before it is stored on the in-memory profile,
                                        // and then the auth token, profile and member info are
                                        // persisted together.
                                        AppState.profile.setPassword(AppUtils.encryptWithKey("password", confirmPasswordField.getText().toString()));
                                        UserPrefs preferences = new UserPrefs(activity);
                                        preferences.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                        // The success message comes from the nested data object,
                                        // not the top-level message field.
                                        JSONObject obj = json.optJSONObject("data");
                                        // Hides the panel and empties all three fields, so
                                        // reopening it from the menu starts blank.
                                        updatePasswordContainer.setVisibility(View.GONE);
                                        oldPasswordField.setText("");
                                        newPasswordField.setText("");
                                        confirmPasswordField.setText("");
                                        activity.hideLoading();
                                        AppUtils.showAlert(obj.optString("message"), activity);
                                    }
                                    // Failed: Error returned
                                    else if (json.optString("message").contains("error"))
                                    {
                                        // This branch and the final else show the same top-level
                                        // message and differ only in their condition.
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }
                                    else
                                    {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            // A body that is not a JSON object gets the same connection message as
                            // a network failure.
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

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Cancel discards the input and hides the panel without sending anything.
            case R.id.btnCancelPassword:
                oldPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                updatePasswordContainer.setVisibility(View.GONE);
                break;
            case R.id.btnUpdatePassword:
                updatePassword();
                break;
            case R.id.containerFamily:
                // Family switches to tab 4 and passes a bundle; the other tiles call openScreen
                // with a screen number and no bundle.
                Bundle familyData = new Bundle();
                familyData.putBoolean("isShowMoreInfo", false);
                activity.switchTab(4, false, familyData);
                break;
            case R.id.containerHospital:
                activity.openScreen(2, null);
                break;
            case R.id.containerNotesFromDoc:
                activity.openScreen(42, null);
                break;
            case R.id.containerProducts:
                // Products opens a separate activity rather than a dashboard screen.
                startActivity(new Intent(activity, ProductAndServicesActivity.class));
                break;
            case R.id.containerTimeToTakeMeds:
                activity.openScreen(38, null);
                break;
            case R.id.containerTrackMyStatus:
                showHealthDataDialog();
                break;
            case R.id.imgMenu:
                activity.toggleDrawer();
                break;
            case R.id.imgNotification:
                activity.openScreen(49, null);
                break;
            case R.id.imgSettings:
                showSettingsMenu(view);
                break;
            case R.id.imgShowPassword:
                // A PasswordTransformationMethod masks the text and null shows it plainly. All
                // three fields change together, so they always match passwordVisible.
                if (passwordVisible) {
                    oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());

                    passwordVisible = false;
                } else {
                    oldPasswordField.setTransformationMethod(null);
                    newPasswordField.setTransformationMethod(null);
                    confirmPasswordField.setTransformationMethod(null);

                    passwordVisible = true;
                }
                break;
            case R.id.txtWellnessTips:
                activity.openScreen(36, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // loadSubscriptionName runs last because it writes to memberNameText, which bindViews
        // looks up.
        rootView = inflater.inflate(R.layout._1fragment_dashboard_non_member, container, false);
        bindViews();
        setListeners();
        loadSubscriptionName();

        return rootView;
    }
}
