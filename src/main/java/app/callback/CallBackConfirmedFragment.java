/*
 * Shows a confirmed callback request and lets the user cancel it. onCreateView inflates the layout
 * and then runs bindViews, bindClickListeners and readArguments in that order, because each later
 * step uses the view fields the earlier one set. The cancel button opens a confirmation overlay,
 * and Yes sends the cancel request. Its callbacks post back to the UI thread to hide loading and
 * show either the server's message or a connection alert. Back, Okay and isChecked all leave by
 * the same route, which depends on whether the screen was opened from a notification.
 */
package app.callback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class CallBackConfirmedFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView; every findViewById in bindViews reads from it, so it must be set
     * first.
     */
    private View rootView;
    /**
     * Set in bindViews by casting the host activity, so a host that is not a DashboardActivity
     * throws ClassCastException there.
     */
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView natureOfConcernText, mobileNoText, scheduleText;
    private Button cancelButton;
    /**
     * Taken from the "callno" argument and sent to the server to identify the request to cancel.
     */
    private String callNo;
    /**
     * validationContainer asks for confirmation before cancelling; cancelledContainer shows the
     * server's reply afterwards.
     */
    private ConstraintLayout cancelledContainer, validationContainer;
    private TextView okayText, yesText, noText, messageText;
    /**
     * Chooses the exit route in isChecked and onClick; readArguments overwrites it, and
     * Bundle.getBoolean gives false when "fromnotification" is absent.
     */
    private Boolean fromNotification = false;

    /**
     * Shows loading, then queues the request with callNo and the user number appended as they are,
     * so callNo "123" and userNo "45" give "...cancelcallbackrequest?callno=123&userno=45". Each
     * callback path hides the loading indicator again.
     */
    protected void cancelCallbackRequest() {
        this.activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "cancelcallbackrequest?callno="+callNo+"&userno="+ AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.accessToken)
                .enqueue(new Callback() {
                    // request failed
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // OkHttp calls back on a background thread, so view work is posted to the
                        // activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    // response received
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {

                            // The body is read whatever the HTTP status, so an error response is
                            // still parsed as JSON.
                            String res = response.body().string();

                            Logger.log("print", "cancelcallbackrequest: " + res);

                            // A body that is not JSON, or has no "data" object, throws
                            // JSONException and ends in the same connection alert as a network
                            // failure; a missing "message" gives an empty string instead.
                            final String message = new JSONObject(res)
                                    .getJSONObject("data")
                                    .optString("message");

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    messageText.setText(message);
                                    // The Okay text inside this overlay then leaves the screen
                                    // through onClick.
                                    cancelledContainer.setVisibility(View.VISIBLE);
                                }
                            });

                        } catch (IOException | JSONException e) {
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

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowMoreInfo", false);
        if (fromNotification) {
            // Notification launches open screen 49 with no bundle; other launches switch to tab 1
            // with isShowMoreInfo set to false.
            activity.openScreen(49, null);
        } else {
            activity.switchTab(1, true, bundle);
        }
        return true;
    }

    /**
     * All five views share this fragment's onClick, which dispatches on the view id.
     */
    protected void bindClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okayText.setOnClickListener(this);
        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
    }

    protected void readArguments() {
        // getArguments() is dereferenced directly, so the fragment needs an argument bundle before
        // its view is created.
        fromNotification = getArguments().getBoolean("fromnotification");
        callNo = getArguments().getString("callno");
        natureOfConcernText.setText(getArguments().getString("natureofconcern"));
        mobileNoText.setText(getArguments().getString("contactno"));
        // The raw "calltime" string goes through AppUtils.formatDateTime before it is displayed.
        scheduleText.setText(AppUtils.formatDateTime(getArguments().getString("calltime")));
    }

    protected void bindViews() {
        this.activity = (DashboardActivity) this.getActivity();
        // Gives ApiRequestBuilder the activity before cancelCallbackRequest can build any request.
        ApiRequestBuilder.setAppContext(this.activity);

        backButton = (ImageView) this.rootView.findViewById(R.id.imgBack);
        natureOfConcernText = (TextView) this.rootView.findViewById(R.id.txtNatureOfConcern);
        mobileNoText = (TextView) this.rootView.findViewById(R.id.txtMobileNo);
        scheduleText = (TextView) this.rootView.findViewById(R.id.txtSchedule);
        cancelButton = (Button) this.rootView.findViewById(R.id.btnCancel);

        cancelledContainer = (ConstraintLayout) this.rootView.findViewById(R.id.containerCancelled);
        validationContainer = (ConstraintLayout) this.rootView.findViewById(R.id.containerValidation);
        okayText = (TextView) this.rootView.findViewById(R.id.txtOkay);
        yesText = (TextView) this.rootView.findViewById(R.id.txtYes);
        noText = (TextView) this.rootView.findViewById(R.id.txtNo);
        messageText = (TextView) this.rootView.findViewById(R.id.txtMessage);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Cancelling takes a second tap: this only shows the confirmation overlay.
            case R.id.btnCancel:
                validationContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.txtOkay:
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo", false);
                if (fromNotification) {
                    activity.openScreen(49, null);
                } else {
                    activity.switchTab(1, true, bundle);
                }
                break;

            case R.id.txtNo:
                validationContainer.setVisibility(View.GONE);
                break;

            case R.id.txtYes:
                // The confirmation is hidden before the request starts, so only the loading
                // indicator and then the result overlay appear.
                validationContainer.setVisibility(View.GONE);
                cancelCallbackRequest();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout._1fragment_call_back_appointment_confirmed, container, false);

        this.bindViews();
        this.bindClickListeners();

        // Runs last because it writes into the text views bound above.
        this.readArguments();

        return this.rootView;
    }
}
