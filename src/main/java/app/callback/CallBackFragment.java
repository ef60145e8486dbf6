/*
 * Presents a callback request form inside the dashboard activity, where the user picks a date and
 * time, a concern from a list loaded from Realm, and a contact number, then posts it to the mobile
 * portal. onCreateView binds views, wires clicks, fills the concern spinner and sets up both
 * pickers in that order, because each later step reads fields the earlier ones set. The shared
 * calendar and selectedDate fields carry the chosen moment from the picker listeners to the check
 * at submit time. Submitting validates locally, shows a loading message, sends a form request off
 * the main thread and returns to the UI thread to show either an alert or the submitted panel.
 */
package app.callback;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.data.CodeEntry;

import app.config.AppState;
import app.config2.AppConfig;

import logging.Logger;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * Clicks from the back, okay, submit and set-date/time views all go to onClick, which tells them
 * apart by view id.
 */
public class CallBackFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView imgBack;
    private TextView dateText;
    private TextView timeText;
    private TextView setDateText;
    private TextView setTimeText;
    private Spinner concernSpinner;
    private EditText phoneEdit;
    private EditText otherConcernsEdit;
    private TextView countText;
    private TextView submitText;
    private TextView submitLabel;

    /**
     * Holds the chosen date and time. The date and time listeners each write only their own fields
     * into it, so picking one keeps the other. initDateTimePickers replaces this instance with a
     * clone set to now plus 30 minutes.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Parallel arrays filled from the same Realm results, so index i of each belongs to the same
     * CodeEntry.
     */
    private String[] concernIds, concernNames;
    /**
     * The moment compared with the current time on submit. It is written by initDateTimePickers,
     * updateTimeText and the date listener, each time from the full calendar value.
     */
    private Date selectedDate;
    /**
     * Built in initDateTimePickers, so showDatePicker and the set-time click need that method to
     * have run first.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Created once and reused, so a minimum time set by the date listener stays in force for later
     * openings.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Hidden until the server reply carries a success key; its okay button navigates back.
     */
    private ConstraintLayout submittedContainer;
    private TextView okayText;
    private TextView othersLabel;
    private ConstraintLayout othersContainer;

    /**
     * Called after the time picker writes hour and minute. It stores the whole calendar moment,
     * date included, in selectedDate and shows only the time, so 14:05 appears as 2:05 PM.
     */
    private void updateTimeText() {
        DateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
        selectedDate = calendar.getTime();
        timeText.setText(formatter.format(calendar.getTime()));
    }

    /**
     * Performs the same tab switch as the back and okay buttons, passing isShowMoreInfo as false,
     * and always returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowMoreInfo", false);
        dashboardActivity.switchTab(1, true, bundle);
        return true;
    }

    public void loadConcernOptions() {
        // Reads every CodeEntry in the default Realm. An empty result leaves both arrays empty and
        // the spinner with no items.
        RealmResults<CodeEntry> list = Realm.getDefaultInstance()
                .where(CodeEntry.class)
                .findAll();

        int index;
        concernIds = new String[0];
        concernNames = new String[0];
        concernIds = new String[list.size()];
        concernNames = new String[list.size()];
        for (index = 0; index < list.size(); index++) {
            concernIds[index] = String.valueOf(list.get(index).getId());
            concernNames[index] = list.get(index).getName();

        }

        // Both overrides return the views that ArrayAdapter builds, unchanged, so each row shows
        // its concernNames string in the given layouts.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                dashboardActivity, R.layout.spinner_simple_item, concernNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View selectedView = super.getView(position, convertView, parent);

                return selectedView;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        concernSpinner.setAdapter(spinnerArrayAdapter);
        concernSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The match is on the displayed name text, so only a concern named exactly Others
                // reveals the free-text field. The submit check later relies on this visibility.
                if (parent.getItemAtPosition(pos).toString().equals("Others")) {
                    othersLabel.setVisibility(View.VISIBLE);
                    othersContainer.setVisibility(View.VISIBLE);

                } else {
                    othersLabel.setVisibility(View.GONE);
                    othersContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        otherConcernsEdit.addTextChangedListener(new TextWatcher() {
            String countLabel;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 200, so 57 characters gives 57/200; the watcher
                // only reports the count.
                countLabel = otherConcernsEdit.getText().length() + "/200";
                countText.setText(countLabel);
            }
        });
    }

    protected void setClickListeners() {
        imgBack.setOnClickListener(this);
        setDateText.setOnClickListener(this);
        setTimeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        submitLabel.setOnClickListener(this);
        okayText.setOnClickListener(this);
    }

    public void initDateTimePickers() {
        // Prefills the number from the stored profile; the user may edit it before submitting.
        phoneEdit.setText(AppState.profile.contactNumber);

        // Uses the same patterns as the date listener and updateTimeText, so the text later sent
        // as calltime keeps one format.
        DateFormat formatTime = new SimpleDateFormat("h:mm a", Locale.US);
        DateFormat formatDate = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();

        // Default call time is 30 minutes from now
        cal.add(Calendar.MINUTE, 30);
        selectedDate = cal.getTime();
        Date time = cal.getTime();
        String timeText = formatTime.format(time);

        String dateText = formatDate.format(time);
        this.dateText.setText(dateText);
        this.timeText.setText(timeText);
        // calendar starts at the displayed now plus 30 minutes, so both pickers start from the
        // displayed date and time.
        calendar = (Calendar) cal.clone();
        // The dialog opens at calendar's hour and minute; the final false selects 12-hour mode to
        // match the h:mm a text.
        timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Only hour and minute change; the picked date stays in calendar.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        updateTimeText();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker passes a zero-based month, which is what Calendar.MONTH expects, so
                // it is stored as given.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // A fresh now is compared by year and day of year. Picking today at 9:10 gives a
                // minimum time of 9:40, while any later day allows any time from midnight.
                Calendar minCalendar = Calendar.getInstance();
                // Selected day is today
                if (calendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == minCalendar.get(Calendar.DAY_OF_YEAR)) {
                    Logger.log("print", "Same Date");
                    // For today, the time picker is given the hour and minute 30 minutes from now.
                    minCalendar.add(Calendar.MINUTE, 30);
                    timePickerDialog.setMinTime(minCalendar.get(Calendar.HOUR_OF_DAY), minCalendar.get(Calendar.MINUTE), 0);
                } else {
                    timePickerDialog.setMinTime(0, 0, 0);
                }

                DateFormat formatDate = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
                // Keeps the time fields already in calendar, so selectedDate becomes the new day
                // at the time chosen earlier.
                selectedDate = calendar.getTime();
                CallBackFragment.this.dateText.setText(formatDate.format(calendar.getTime()));
            }
        };
    }

    protected void bindViews() {
        // Casts the host activity, so the fragment must sit in a DashboardActivity, which it later
        // uses for navigation, dialogs, loading and UI-thread work. ApiRequestBuilder receives
        // that activity before any request is built.
        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboardActivity);

        imgBack = rootView.findViewById(R.id.imgBack);
        dateText = rootView.findViewById(R.id.txtDate);
        timeText = rootView.findViewById(R.id.txtTime);
        setDateText = rootView.findViewById(R.id.txtSetDate);
        setTimeText = rootView.findViewById(R.id.txtSetTime);
        concernSpinner = rootView.findViewById(R.id.spinnerNatureOfConcern);
        phoneEdit = rootView.findViewById(R.id.txtPhoneNumber);
        otherConcernsEdit = rootView.findViewById(R.id.txtOtherConcerns);
        countText = rootView.findViewById(R.id.txtCount);
        submitText = rootView.findViewById(R.id.txtSubmit);
        submitLabel = rootView.findViewById(R.id.lblSubmit);
        submittedContainer = rootView.findViewById(R.id.containerSubmitted);
        okayText = rootView.findViewById(R.id.txtOkay);
        othersLabel = rootView.findViewById(R.id.lblOthers);
        othersContainer = rootView.findViewById(R.id.containerOthers);
    }

    protected void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // Opens on the date held in calendar. The minimum date is the current moment, so earlier
        // days cannot be picked.
        DatePickerDialog dp = new DatePickerDialog(
                dashboardActivity, dateSetListener,
                calendar.get(calendar.YEAR), calendar.get(calendar.MONTH),
                calendar.get(calendar.DAY_OF_MONTH));
        dp.getDatePicker().setMinDate(c.getTimeInMillis());
        dp.show();
    }

    @Override
    public void onClick(View v) {
        // Back and okay share one case and both submit views share another; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.imgBack:
            case R.id.txtOkay:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo", false);
                dashboardActivity.switchTab(1, true, bundle);
                break;
            case R.id.lblSubmit:
            case R.id.txtSubmit:
                submitCallbackRequest();
                break;
            case R.id.txtSetDate:
                showDatePicker();
                break;
            case R.id.txtSetTime:
                // Shown through the activity's support fragment manager because this library
                // picker is a dialog fragment.
                timePickerDialog.show(dashboardActivity.getSupportFragmentManager(), "TimePickerDialog");
                break;
        }
    }

    protected void submitCallbackRequest() {
        // The checks run in the order time, phone, other concern, and the first failure shows an
        // alert and returns before any request is made.
        Date oldDate = Calendar.getInstance().getTime();
        // calltime is sent as this displayed text, in the pattern EEEE, MMMM d, yyyy followed by
        // h:mm a, not as selectedDate.
        String selectedDateString = dateText.getText().toString() + " " + timeText.getText().toString();

        // Minutes are truncated, and the threshold of 29 lets the preset of now plus 30 survive
        // the time spent on the form. If the form opens at 10:00 with 10:30 preset, a submit at
        // 10:00:45 gives 29 minutes 15 seconds, truncated to 29, which passes, while a submit at
        // 10:01:30 gives 28 and is refused.
        long diff = selectedDate.getTime() - oldDate.getTime();
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (diffMinutes < 29) {
            AppUtils.showAlertIf("Kindly give us at least 30 minutes to call you back.", dashboardActivity, true);
            return;
        }
        if (phoneEdit.getText().toString().isEmpty()) {
            AppUtils.showAlertIf("Kindly specify Contact Number", dashboardActivity, true);
            return;
        } else if (othersContainer.getVisibility() == View.VISIBLE && otherConcernsEdit.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Kindly specify Other Concerns", dashboardActivity);
            return;
        } else {
            // For Others the server receives the trimmed free text instead of the spinner label.
            String mConcern = concernSpinner.getSelectedItem().toString();
            if (concernSpinner.getSelectedItem().equals("Others")) {
                mConcern = otherConcernsEdit.getText().toString().trim();
            }

            // Each callback path below calls hideLoading, so the loading message is cleared on
            // failure, on replies that can't be parsed and on both reply outcomes.
            dashboardActivity.showLoadingMessage();
            FormBody body = new FormBody.Builder()
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("calltime", selectedDateString)
                    .add("contactno", phoneEdit.getText().toString())
                    .add("healthconcern", mConcern)
                    .add("web", "FALSE")
                    .build();

            Logger.log("print", "userno:" + AppState.profile.userNo +
                    "\ncalltime:" + selectedDateString +
                    "\ncontactno:" + phoneEdit.getText().toString() +
                    "\nhealthconcern:" + mConcern);

            // The URL is the portal base with the endpoint name appended, and the request carries
            // the current auth token. OkHttp runs enqueue callbacks on a background thread, so
            // every view change below is posted with runOnUiThread.
            ApiRequestBuilder
                    .create(AppConfig.mobilePortalUrl + "insertcallbackrequest")
                    .postBody(body)
                    .replaceAuthHeader(AppState.authToken.token)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertResIf(R.string.internet_connection, dashboardActivity, true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read once, here, as a string and reused both for parsing
                            // and for the raw contains checks below.
                            String responseBody = response.body().string();
                            Logger.log("print", "insertcallbackrequest: " + responseBody);
                            try {
                                JSONObject json = new JSONObject(responseBody);

                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The outcome is decided by the parsed "success" key; the
                                        // message and reason are found by searching the raw body.
                                        if (!json.has("success")) {
                                            dashboardActivity.hideLoading();
                                            // When the raw body contains both message and
                                            // status_code, showAlertIf is called twice, one call
                                            // after the other.
                                            if (responseBody.contains("message")) {
                                                dashboardActivity.hideLoading();
                                                String message = json.optString("message");
                                                AppUtils.showAlertIf(message, dashboardActivity, true);
                                            }
                                            if (responseBody.contains("status_code")) {
                                                JSONObject statusObject = json.optJSONObject("status_code");
                                                String reason = statusObject.optString("reason");
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlertIf(reason, dashboardActivity, true);
                                            }
                                        } else {
                                            if (json.has("success")) {
                                                dashboardActivity.hideLoading();
                                                submittedContainer.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });

                            } catch (JSONException ex) {
                                // A reply that is not a JSON object is reported with the same
                                // connection message used for network failures.
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertIf(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity, true);
                                    }
                                });
                            }
                        }
                    });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as a fragment requires, and
        // the calls below depend on rootView being set first.
        rootView = inflater.inflate(R.layout._1fragment_call_back_appointment_entry, container, false);

        bindViews();
        setClickListeners();
        loadConcernOptions();
        initDateTimePickers();
        return rootView;
    }

}
