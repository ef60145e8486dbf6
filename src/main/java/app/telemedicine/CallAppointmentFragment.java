/*
 * Lets the signed-in member ask for a call back at a phone number. onCreateView inflates the
 * layout, looks up the views, wires the clicks and pre-fills the field from the stored profile. A
 * tap on either submit view runs submitRequest. That method needs a token already placed in
 * AppState.clientInfo, checks the trimmed input with validateNumber, and enqueues an authorized
 * request to the client's RequestCallback endpoint. OkHttp calls back on a worker thread, so every
 * outcome is posted to the hosting DashboardActivity, which hides the loader and shows an alert.
 */
package app.telemedicine;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CallAppointmentFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private ImageView backButton;
    private TextView submitLabel;
    private TextView submitText;
    private EditText contactInput;

    /**
     * Host activity, set in initViews by a cast from getActivity(). The cast throws
     * ClassCastException if the fragment sits in any other activity. Every callback below goes
     * through this field.
     */
    private DashboardActivity activity;

    /**
     * With no stored token, or when validation fails, this shows an alert and makes no network
     * call. AppState.clientInfo is set by TokenResponseRunnable after a successful token exchange,
     * so a request can only go out once that exchange has completed.
     */
    private void submitRequest() {
        if (AppState.clientInfo == null) {
            AppUtils.showAlertRes(R.string.internet_connection, activity);
            return;
        }

        final String input = contactInput.getText().toString().trim();

        // validateNumber returns the literal "pass" on success and the message to show otherwise,
        // so one string serves as both status and alert text.
        String validation = validateNumber(input);

        if (validation.equalsIgnoreCase("pass")) {
            activity.showLoadingMessage();

            // The logged URL holds the raw input. The request below passes the same input through
            // Uri.encode, so characters such as '+' or spaces survive in the query string.
            Logger.log("print", AppState.clientInfo.getBaseUrl() + "/RequestCallback?memberId=" + AppState.memberInfo.memberId + "&provider=" + AppConfig.brandName + "&phoneNumber=" + input);

            // memberId and brandName are concatenated as they are; only the phone number is
            // encoded. The access token from the stored ClientInfo is attached by
            // withAuthorization.
            ApiRequestBuilder.create(AppState.clientInfo.getBaseUrl() + "/RequestCallback?memberId=" + AppState.memberInfo.memberId + "&provider=" + AppConfig.brandName + "&phoneNumber=" + Uri.encode(input))
                    .startRequest()
                    .withAuthorization(AppState.clientInfo.getAccessToken())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network failure. The handling is posted to the UI thread because
                            // OkHttp calls back on a worker thread and views may only be touched
                            // from the main thread.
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
                            // The body is read here on the worker thread; string() consumes it, so
                            // it can be read only once.
                            final String res = response.body().string();
                            Logger.log("print", "/RequestCallback: " + res);

                            try {
                                // Parsing happens before the UI post, so a malformed body reaches
                                // the catch below rather than failing inside the runnable.
                                final JSONObject json = new JSONObject(res);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // optBoolean yields false for a missing key, so a body
                                        // without isSuccess takes the error branch. On success,
                                        // the server's data string is shown as the message.
                                        if (json.optBoolean("isSuccess")) {
                                            String message = json.optString("data");

                                            activity.hideLoading();
                                            AppUtils.showAlert(message, activity);
                                        } else {
                                            JSONObject error = json.optJSONObject("error");

                                            activity.hideLoading();
                                            // Without an error object, the generic connection
                                            // message is shown instead.
                                            if (error != null) {
                                                AppUtils.showAlert(error.optString("message"), activity);
                                            } else {
                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A body that is not JSON is reported as a connection problem.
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
            AppUtils.showAlert(validation, activity);
        }
    }

    /**
     * Returns "pass", or the message for the first rule that fails. Length counts characters of
     * the trimmed string: "0917123" (7) passes, "123456" (6) gets the minimum message, and a
     * 12-character entry gets the maximum one.
     */
    private String validateNumber(String number) {
        if (number.equalsIgnoreCase("")) {
            return "Please specify the mobile | phone number.";
        }

        if (number.length() < 7) {
            return "Mobile | Phone number must have a minimum 7 digits.";
        }

        if (number.length() > 11) {
            return "Mobile | Phone number must have a maximum 11 digits.";
        }

        return "pass";
    }

    /**
     * Copies the stored profile contact number into the field only when it is non-empty.
     * AppState.profile and its contactNo are read without a null check.
     */
    private void prefillNumber() {
        if (!(AppState.profile.contactNo.isEmpty())) {
            contactInput.setText(AppState.profile.contactNo);
        }
    }

    /**
     * Both the label and the text of the submit control lead to submitRequest through onClick.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        submitLabel.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    /**
     * Opens screen 5, the same target as the back image, and always returns true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(5, null);
        return true;
    }

    /**
     * Must run before setClickListeners and prefillNumber, which use the views it looks up. It
     * also hands the activity to ApiRequestBuilder as its context.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        submitLabel = (TextView) rootView.findViewById(R.id.lblSubmit);
        submitText = (TextView) rootView.findViewById(R.id.txtSubmit);
        contactInput = (EditText) rootView.findViewById(R.id.txtContactNo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back image opens screen 5, either submit view sends the request, and any other id is
        // ignored.
        if (id != R.id.imgBack) {
            if (id == R.id.lblSubmit
                    || id == R.id.txtSubmit) {
                submitRequest();
            }
        } else {
            activity.openScreen(5, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_call_appointment, container, false);

        // Order matters: the views must be found before the listeners and the pre-fill use them.
        initViews();
        setClickListeners();
        prefillNumber();

        return rootView;
    }

}
