/*
 * Shows the details of a pending callback request, its concern and contact number, and lets the
 * user cancel it. onCreateView inflates the layout, binds views, attaches click listeners and
 * reads arguments, in that order, since each step uses fields set by the one before. Cancel opens
 * a confirmation overlay. Yes sends the cancel request, and its callbacks switch to the UI thread
 * to show the server's message or a connection alert. Every exit, whether Back, Okay or isChecked,
 * switches to tab 1 with isShowMoreInfo set to false.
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

public class CallBackDetailsFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView and read by every findViewById in bindViews.
     */
    private View rootView;
    /**
     * Cast from getActivity() in bindViews; a host other than DashboardActivity throws
     * ClassCastException.
     */
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView natureOfConcernText, mobileNoText;
    private Button cancelButton;
    /**
     * Read from the "callno" argument and placed in the cancel URL.
     */
    private String callNo;
    /**
     * validationContainer is the confirm prompt; cancelledContainer shows the server's message
     * once cancelling succeeds.
     */
    private ConstraintLayout cancelledContainer, validationContainer;
    private TextView okayText, yesText, noText, messageText;

    /**
     * Shows loading, then queues the request with callNo and the user number concatenated without
     * encoding; callNo "77" and userNo "9" give "...cancelcallbackrequest?callno=77&userno=9".
     * Each outcome hides the loading indicator.
     */
    protected void cancelCallbackRequest() {
        this.activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "cancelcallbackrequest?callno="+callNo+"&userno="+AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.accessToken)
                .enqueue(new Callback() {
                    // request failed
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Callbacks arrive on an OkHttp worker thread, so view updates are posted
                        // to the UI thread.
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

                            // Read regardless of HTTP status, so a server error body is parsed
                            // like a success.
                            String res = response.body().string();

                            Logger.log("print", "cancelcallbackrequest: " + res);

                            // Unparseable JSON or a missing "data" object throws JSONException and
                            // shows the connection alert; a missing "message" yields an empty
                            // string.
                            final String message = new JSONObject(res)
                                    .getJSONObject("data")
                                    .optString("message");

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    messageText.setText(message);
                                    // Okay inside this overlay leaves the screen.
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
        activity.switchTab(1, true, bundle);
        return true;
    }

    /**
     * Each listener is this fragment, and onClick tells the views apart by id.
     */
    protected void bindClickListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okayText.setOnClickListener(this);
        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
    }

    protected void readArguments() {
        // getArguments() must not be null here, so the fragment has to be created with an argument
        // bundle.
        callNo = getArguments().getString("callno");
        natureOfConcernText.setText(getArguments().getString("natureofconcern"));
        mobileNoText.setText(getArguments().getString("contactno"));
    }

    protected void bindViews() {
        this.activity = (DashboardActivity) this.getActivity();
        // Passes the activity to ApiRequestBuilder so cancelCallbackRequest can build its request.
        ApiRequestBuilder.setAppContext(this.activity);

        backButton = (ImageView) this.rootView.findViewById(R.id.imgBack);
        natureOfConcernText = (TextView) this.rootView.findViewById(R.id.txtNatureOfConcern);
        mobileNoText = (TextView) this.rootView.findViewById(R.id.txtMobileNo);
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

            // Shows only the confirmation overlay; nothing is sent until Yes.
            case R.id.btnCancel:
                validationContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.txtOkay:
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1, true, bundle);
                break;

            case R.id.txtNo:
                validationContainer.setVisibility(View.GONE);
                break;

            case R.id.txtYes:
                // Hides the prompt before the request so the loading indicator and then the result
                // overlay take its place.
                validationContainer.setVisibility(View.GONE);
                cancelCallbackRequest();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        this.rootView = inflater.inflate(R.layout._1fragment_call_back_appointment_details, container, false);

        this.bindViews();
        this.bindClickListeners();

        // Must follow bindViews because it writes into the bound text views.
        this.readArguments();

        return this.rootView;
    }
}
