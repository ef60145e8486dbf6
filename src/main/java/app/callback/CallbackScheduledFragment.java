/*
 * Drives a screen for one already scheduled callback. It reads the call number and time from the
 * fragment arguments, then lets the user take the call, cancel it or move it to a new time.
 * onCreateView binds the views, registers this fragment as the click listener, reads the arguments
 * and builds the date and time pickers. Each action in onClick ends in one of three HTTP calls
 * that share the request builder, the stored auth token and the user number. Responses arrive off
 * the UI thread, so each handler reads the body there and posts its view changes through
 * runOnUiThread.
 */
package app.callback;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Acts as the single click listener for its own controls. Its Checkable isChecked performs the
 * same navigation as the back arrow and the okay text.
 */
public class CallbackScheduledFragment extends Fragment implements View.OnClickListener, Checkable {


    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView callTimeLabel;
    private EditText callTimeInput;
    private TextView okayText;
    private TextView yesText;
    private TextView noText;
    private TextView messageText;
    private Button takeCallButton;
    private Button reschedButton;
    private Button cancelButton;
    /**
     * callNo identifies the callback in every request; callTime is the raw argument string, shown
     * formatted in the label and resent unchanged when rescheduling without a new time.
     */
    private String callNo;
    private String callTime;
    private ConstraintLayout messageContainer;
    private ConstraintLayout validationContainer;
    private ConstraintLayout callTimeDialog;
    /**
     * Set only by showDefaultCallTime and updateCallTimeText, so it stays null until one of them
     * has run; btnSubmitResched and reschedule(false) both read it.
     */
    private Date selectedDate;
    private Button cancelReschedButton;
    private Button submitReschedButton;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog timePickerDialog;
    /**
     * Working value for the pickers: readArguments resets it to now, onDateSet overwrites the
     * year, month and day, and onTimeSet overwrites the hour and minute.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Captured once when the fragment instance is created and never refreshed; onDateSet compares
     * against it to decide whether the picked day is "today".
     */
    private Calendar today = Calendar.getInstance();
    /**
     * Chooses the navigation target for the back arrow, the okay text and isChecked:
     * openScreen(49) when true, otherwise switchTab(1) with isShowMoreInfo false.
     */
    private Boolean fromNotification = false;

    /**
     * Copies calendar into selectedDate and shows it in the same US pattern that reschedule(false)
     * sends, so the visible text and the submitted value agree.
     */
    private void updateCallTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a", Locale.US);
        selectedDate = calendar.getTime();
        callTimeInput.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public boolean isChecked() {
        // Same branch as the imgBack and txtOkay cases in onClick; the method always returns true
        // after navigating.
        if(fromNotification){
            activity.openScreen(49,null);
        }else{
            Bundle args = new Bundle();
            args.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1, true, args);
        }

        return true;
    }

    /**
     * Sends callno and userno as query parameters with the stored auth token, then shows either
     * the server's data.message in the message panel or an alert.
     */
    protected void cancelCallbackRequest() {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "cancelcallbackrequest?callno=" + callNo + "&userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.value)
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
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read and parsed on the callback thread, so a read or parse
                    // failure reaches the catch below and shows the same connection alert as
                    // onFailure.
                    final String responseBody = response.body().string();
                    Logger.log("print", "cancelcallbackrequest: " + responseBody);
                    final JSONObject json = new JSONObject(responseBody);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tests the raw text, so "success" appearing anywhere in the body
                            // picks this branch ahead of the message and status_code checks.
                            if (responseBody.contains("success")){
                                activity.hideLoading();
                                String message = json.optJSONObject("data").optString("message");
                                messageText.setText(message);
                                messageContainer.setVisibility(View.VISIBLE);
                            } else if (responseBody.contains("message")) {
                                // All three branches hide the loading view and show the top-level
                                // message text as an alert.
                                if (json.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                } else if (json.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                } else {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                }
                            } else if(responseBody.contains("status_code")){
                                JSONObject status = json.optJSONObject("status_code");
                                activity.hideLoading();
                                AppUtils.showAlert(status.optString("reason"), activity);
                            } else {
                                activity.hideLoading();
                            }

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

    /**
     * With reloadCurrentCallTime true the callback is resubmitted at its existing time; with false
     * the time picked on this screen is posted.
     */
    protected void reschedule(Boolean reloadCurrentCallTime) {
        activity.showLoadingMessage();

        FormBody body;
        // The true branch sends callTime exactly as received in the arguments. The false branch
        // formats selectedDate, so one of its setters must have run first.
        if (reloadCurrentCallTime) {
            body = new FormBody.Builder()
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("calltime", callTime)
                    .add("callno", callNo)
                    .build();
        } else {
            // Locale.US keeps the month name and the AM/PM marker in English whatever the device
            // locale is: full month name, two-digit day, four-digit year, then 12-hour time.
            DateFormat df = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a", Locale.US);
            body = new FormBody.Builder()
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("calltime", df.format(selectedDate))
                    .add("callno", callNo)
                    .build();
        }

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "reschedcallbackrequest")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.value)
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
            public void onResponse(Call call, Response response) {
                try {
                    String responseBody = response.body().string();
                    Logger.log("print", "reschedcallbackrequest: " + responseBody);
                    final JSONObject json = new JSONObject(responseBody);
                    // A body containing "success" shows data.message; any other body shows its
                    // status_code reason or message.
                    if (responseBody.contains("success")) {
                        // getJSONObject throws JSONException when data is absent, which lands in
                        // the catch and shows the connection alert rather than a server message.
                        final String message = json.getJSONObject("data").optString("message");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                messageText.setText(message);
                                messageContainer.setVisibility(View.VISIBLE);

                            }
                        });
                    } else {
                        JSONObject status = json.optJSONObject("status_code");
                        // For a body like {"status_code":{"reason":"X"}} the alert shows X.
                        // Without status_code it shows the top-level message, or an empty string
                        // when that is absent.
                        final String errorMessage = status != null ? status.optString("reason") : json.optString("message");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlert(errorMessage, activity);
                            }
                        });
                    }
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

    /**
     * Opens the in-screen call time panel prefilled with now plus 30 minutes; at 14:50 the text
     * reads "03:20 PM" after the date. The local Calendar shadows the field, so the pickers still
     * start from the field's value. This formatter uses the default locale, unlike
     * updateCallTimeText.
     */
    public void showDefaultCallTime() {
        callTimeDialog.setVisibility(View.VISIBLE);
        DateFormat df = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a");
        Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MINUTE, 30);

        selectedDate = calendar.getTime();

        String defaultCalltime = df.format(calendar.getTime());

        callTimeInput.setText(defaultCalltime);
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okayText.setOnClickListener(this);
        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
        reschedButton.setOnClickListener(this);
        takeCallButton.setOnClickListener(this);
        cancelReschedButton.setOnClickListener(this);
        submitReschedButton.setOnClickListener(this);
        callTimeInput.setOnClickListener(this);
    }

    /**
     * getArguments() must be non-null, and bindViews must already have run because callTimeLabel
     * is written here.
     */
    protected void readArguments() {
        fromNotification = getArguments().getBoolean("fromnotification");
        callNo = getArguments().getString("callno");
        callTime = getArguments().getString("calltime");

        callTimeLabel.setText(AppUtils.formatDateTimeWithDay(callTime));
        calendar = Calendar.getInstance();

        // The last argument false puts the time picker in 12-hour mode. Its initial hour and
        // minute come from calendar, which was reset to now on the line above.
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateCallTimeText();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        // Choosing a date does not finish the pick: it stores the day in calendar and then opens
        // the time picker, whose onTimeSet completes the value through updateCallTimeText.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // For today the earliest time is now plus 30 minutes, so at 13:45 the picker
                // starts at 14:15. Any other day allows times from midnight.
                Calendar minTime = Calendar.getInstance();
                minTime.add(Calendar.MINUTE, 30);
                if(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)){
                    Logger.log("print","Same Date");
                    timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY),minTime.get(Calendar.MINUTE),0);
                } else {
                    timePickerDialog.setMinTime(0,0,0);
                }
                timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");
            }
        };
    }

    /**
     * Assigns activity before anything else uses it and casts the host to DashboardActivity, so
     * hosting this fragment in another activity throws ClassCastException here.
     */
    protected void bindViews() {
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
        backButton = rootView.findViewById(R.id.imgBack);
        callTimeLabel = rootView.findViewById(R.id.lblCallTime);
        takeCallButton = rootView.findViewById(R.id.btnTakeCall);
        reschedButton = rootView.findViewById(R.id.btnReSched);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        messageContainer = rootView.findViewById(R.id.containerMessage);
        validationContainer = rootView.findViewById(R.id.containerValidation);
        okayText = rootView.findViewById(R.id.txtOkay);
        yesText = rootView.findViewById(R.id.txtYes);
        noText = rootView.findViewById(R.id.txtNo);
        messageText = rootView.findViewById(R.id.txtMessage);
        callTimeDialog = rootView.findViewById(R.id.containerCallTimeDialog);
        callTimeInput = rootView.findViewById(R.id.txtCallTime);
        cancelReschedButton = rootView.findViewById(R.id.btnCancelResched);
        submitReschedButton = rootView.findViewById(R.id.btnSubmitResched);
    }

    /**
     * Opens on calendar's current year, month and day. The minimum date of now disables every
     * earlier day, and the time limit for today is applied later in onDateSet.
     */
    protected void showDatePicker() {
        Calendar currentDate = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Follows the same response classification as cancelCallbackRequest, but on success shows
     * data.disclaimer rather than data.message.
     */
    public void confirmCallbackRequest() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "confirmcallbackrequest?callno=" + callNo + "&userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.value)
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
            public void onResponse(Call call, Response response) {
                try {
                    final String responseBody = response.body().string();
                    Logger.log("confirmcallbackrequest: ", responseBody);
                    final JSONObject json = new JSONObject(responseBody);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(responseBody.contains("success")){
                                String message =json.optJSONObject("data").optString("disclaimer");
                                activity.hideLoading();
                                messageText.setText(message);
                                messageContainer.setVisibility(View.VISIBLE);
                            }else if (responseBody.contains("message")) {
                                if (json.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                } else if (json.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                } else {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                }
                            } else if(responseBody.contains("status_code")){
                                JSONObject status = json.optJSONObject("status_code");
                                activity.hideLoading();
                                AppUtils.showAlert(status.optString("reason"), activity);
                            } else {
                                activity.hideLoading();
                            }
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
    public void onClick(View view) {
        // Every control registered in setListeners is routed through this switch by its view id.
        switch (view.getId()) {
            // Cancel only shows the confirmation panel; the request is sent from txtYes, and txtNo
            // just hides the panel again.
            case R.id.btnCancel :
                validationContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtYes:
                validationContainer.setVisibility(View.GONE);
                cancelCallbackRequest();
                break;
            case R.id.txtNo:
                validationContainer.setVisibility(View.GONE);
                break;
            case R.id.imgBack:
                if(fromNotification){
                    activity.openScreen(49, null);
                }else{
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, args);
                }
                break;
            case R.id.txtOkay:
                if(fromNotification){
                    activity.openScreen(49,null);
                }else{
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, args);
                }
                break;
            case R.id.btnTakeCall:
                confirmCallbackRequest();
                break;
            case R.id.btnReSched:

                // YES opens the call time panel for a new date and time. NO resubmits the callback
                // at its current time straight away.
                final AlertDialog.Builder reschedAlert = new AlertDialog.Builder(activity);
                reschedAlert.setMessage("Do you want to specify date and time?");
                reschedAlert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDefaultCallTime();
                    }
                });

                reschedAlert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reschedule(true);
                    }
                });

                AppUtils.styleAlertButtons(reschedAlert, activity);
                break;
            case R.id.btnCancelResched:
                callTimeDialog.setVisibility(View.GONE);
                break;
            case R.id.txtCallTime:
                showDatePicker();
                break;
            case R.id.btnSubmitResched:
                // toMinutes truncates, so a default of now plus 30 submitted a few seconds later
                // gives 29 and still passes, while 28 minutes 59 seconds gives 28 and is refused.
                // A time already in the past gives a negative count and is refused too.
                java.util.Date date = Calendar.getInstance().getTime();
                long diff = selectedDate.getTime() - date.getTime();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

                if (minutes < 29) {
                    String message = "Kindly give us at least 30 minutes to call you back.";
                    AppUtils.showAlert(message, activity);
                } else {
                    reschedule(false);
                }
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews sets activity and the views, setListeners needs those
        // views, and readArguments writes callTimeLabel and builds pickers that later use
        // activity.
        rootView = inflater.inflate(R.layout._1fragment_call_back_appointment_scheduled, container, false);

        bindViews();
        setListeners();

        readArguments();
        return rootView;
    }
}
