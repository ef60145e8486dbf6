/*
 * Lets the user enter or edit a blood pressure reading, store it as a Realm Event, and reach a
 * doctor or wellness screen from the same form. onCreateView inflates the layout and then runs
 * bindViews, setClickListeners and populateFields in that order, because each step uses views or
 * the activity set by the one before. Two seek bars give the systolic and diastolic values, the
 * date and time pickers write into the shared calendar field, and resetDateTime copies that field
 * into the date and time labels. On save, validateAndSave checks the values and looks for
 * duplicates, then saveNewBloodPressure or updateBloodPressure rebuilds the measurement time from
 * those labels and writes it in a Realm transaction before moving to screen 27.
 */
package app.cholesterol;

import android.app.DatePickerDialog;
import androidx.fragment.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.config.AppState;
import app.config2.AppConfig;
import app.data.Contact;
import app.data.Event;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.DoctorAnywhere;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as its own click listener for the back, save, doctor and wellness views, and as a Checkable
 * whose isChecked moves the user to screen 27.
 */
public class BloodPressureCreateFragment extends Fragment implements View.OnClickListener, Checkable {

    private DashboardActivity dashboardActivity;
    private ImageView backButton;
    private EditText notesInput;
    private TextView dateText, timeText, saveText, charCountText, systolicText, diastolicText, descriptionText;
    private ConstraintLayout talkToDoctorContainer, wellnessTipsContainer, dateTimeContainer;
    private SeekBar systolicSeekBar, diastolicSeekBar;
    private CardView talkToDoctorCard;
    private View rootView;
    /**
     * Realm instance opened in populateFields and used by both save transactions; the two
     * duplicate checks open and close their own instances instead.
     */
    private Realm realm;
    /**
     * Record looked up by the bp_id argument; null means a new reading is being created, and
     * non-null switches both the form labels and the save path into edit mode.
     */
    private Event existingBloodPressure;
    private String dateString, timeString;

    /**
     * Holds the measurement date and time chosen in the pickers; its value reaches storage only
     * through the labels that resetDateTime writes from it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Captured once when the fragment is created and used only to compare weekday names in the
     * date listener.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    /**
     * Set just before a save or update starts, so onClick ignores further taps on Save; both save
     * paths then leave the screen.
     */
    private boolean saving = false;

    /**
     * Needs bindViews to have run first, or these fields are still null.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        talkToDoctorContainer.setOnClickListener(this);
        wellnessTipsContainer.setOnClickListener(this);
    }

    /**
     * Besides looking up views, this hides the doctor card when the member id is 0 and starts the
     * remaining-character counter for the notes.
     */
    protected void bindViews() {
        // The cast assumes the fragment is hosted by DashboardActivity; any other host throws a
        // ClassCastException here.
        dashboardActivity = (DashboardActivity) getActivity();
        talkToDoctorCard = rootView.findViewById(R.id.cardTalkToADoctor);
        backButton = rootView.findViewById(R.id.imgBack);
        systolicSeekBar = rootView.findViewById(R.id.seekBarSYS);
        diastolicSeekBar = rootView.findViewById(R.id.seekBarDIA);
        notesInput = rootView.findViewById(R.id.txtNotes);
        dateText = rootView.findViewById(R.id.txtDate);
        timeText = rootView.findViewById(R.id.txtTime);
        talkToDoctorContainer = rootView.findViewById(R.id.containerTalkToADoctor);
        wellnessTipsContainer = rootView.findViewById(R.id.containerWellnessTips);
        dateTimeContainer = rootView.findViewById(R.id.containerDateAndTime);
        charCountText = rootView.findViewById(R.id.txtCount);
        systolicText = rootView.findViewById(R.id.txtSYS);
        diastolicText = rootView.findViewById(R.id.txtDIA);
        saveText = rootView.findViewById(R.id.txtSave);
        descriptionText = rootView.findViewById(R.id.lblDesc);

        // A member id of 0 hides the doctor card, although its container still gets a click
        // listener in setClickListeners.
        if (AppState.memberInfo.id == 0) {
            talkToDoctorCard.setVisibility(View.GONE);
        }

        notesInput.addTextChangedListener(new TextWatcher() {
            String txtCount;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows 200 minus the current length, so 35 typed characters display 165;
                // populateFields repeats the same formula for loaded notes.
                txtCount = String.valueOf(200 - notesInput.getText().length());
                charCountText.setText(txtCount);
            }
        });

    }

    /**
     * Loads the record named by the bp_id argument and prepares the form; getArguments must be
     * non-null here or the lookup throws.
     */
    protected void populateFields() {
        realm = Realm.getDefaultInstance();
        String bloodPressureId = getArguments().getString("bp_id");

        // Matched on the code field, which saveNewBloodPressure fills with a random UUID, so
        // findFirst returns at most the one record with that code.
        existingBloodPressure = realm.where(Event.class).equalTo("code", bloodPressureId).findFirst();
        if (existingBloodPressure != null) {
            saveText.setText("UPDATE");
        }
        diastolicSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);
        systolicSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);

        // Listeners are attached before the progress is set below, so setProgress also refreshes
        // the SYS and DIA labels through onProgressChanged.
        setupSeekBarListeners();
        setupDatePicker();
        // Fills the labels from calendar first; for an existing record the block below overwrites
        // the labels with the stored start date, while calendar itself keeps its current time.
        resetDateTime();

        // IF EDIT BP EXIST
        if (existingBloodPressure != null) {
            descriptionText.setText("Edit your status");
            // priority holds the systolic value and level the diastolic one, the same mapping both
            // save paths use.
            systolicText.setText(String.valueOf(existingBloodPressure.getPriority()));
            diastolicText.setText(String.valueOf(existingBloodPressure.getLevel()));
            diastolicSeekBar.setProgress(existingBloodPressure.getLevel());
            systolicSeekBar.setProgress(existingBloodPressure.getPriority());


            // Same patterns as resetDateTime, so a loaded record's labels look the same as ones
            // set by the pickers.
            SimpleDateFormat formatDate = new SimpleDateFormat("MMMM dd, yyyy");
            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");

            dateString = formatDate.format(existingBloodPressure.getStartDate());
            timeString = formatTime.format(existingBloodPressure.getStartDate());

            dateText.setText(dateString);
            timeText.setText(timeString);

            // The title is stored through AppUtils.encryptWithKey with the key "remarks", so it is
            // read back with decryptWithKey and that same key.
            notesInput.setText(AppUtils.decryptWithKey("remarks", existingBloodPressure.getTitle()));
            String txtCount  = String.valueOf(200 - notesInput.getText().length());
            charCountText.setText(txtCount);
        }
    }

    /**
     * Each bar's listener mirrors its progress into the matching label; only onProgressChanged
     * does any work.
     */
    public void setupSeekBarListeners() {
        systolicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                systolicText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        diastolicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                diastolicText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Tapping the date and time row opens a date picker first and then a time picker; both write
     * into calendar, and the time step ends with resetDateTime.
     */
    public void setupDatePicker() {
        calendar.set(Calendar.SECOND, 0);

        dateTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Created before the date picker so the date listener can adjust its start time
                // and then show it; the last argument turns off 24-hour mode, matching the hh:mm a
                // label.
                final TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                        new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                                // Only hour and minute are taken; resetDateTime zeroes the seconds
                                // again, so the stored time is a whole minute.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                resetDateTime();
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Compares localized weekday names, not full dates: if today is a Tuesday,
                        // any picked Tuesday takes this branch and the time picker starts at the
                        // current clock time instead of the calendar's time.
                        if (calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                                .equalsIgnoreCase(currentCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()))){

                            Logger.debug("print", "Same Date");
                            timePickerDialog.setStartTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), 0);

                        }

                        // getActivity must still return the host when the date is set, or this
                        // line throws.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        timePickerDialog.show(fm, "TimePickerDialog");

                    }
                };

                Calendar c = Calendar.getInstance();

                DatePickerDialog datePicker = new DatePickerDialog(dashboardActivity,
                        dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // Caps the selectable date at the moment the dialog opens, so future dates cannot
                // be picked; the time picker has no such limit.
                datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePicker.show();
            }
        });
    }

    /**
     * Rejects a zero on either bar, then branches on existingBloodPressure: a new reading is
     * checked with isDuplicateRecord, an edit with hasDuplicateCholesterol excluding the record's
     * own code.
     */
    private void validateAndSave(){
        if (systolicSeekBar.getProgress() == 0){
            AppUtils.showAlert("Please specify valid SYS.", dashboardActivity);
            return;
        }

        if (diastolicSeekBar.getProgress() == 0){
            AppUtils.showAlert("Please specify valid DIA.", dashboardActivity);
            return;
        }

        try {
            if (existingBloodPressure == null) {
                // A new record counts as a duplicate if any Event for this member has the same
                // measurement time.
                if (isDuplicateRecord()) {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                } else {
                    // Set before the call so a second tap during the transaction is ignored.
                    saving = true;
                    saveNewBloodPressure();
                }
            } else {
                if (hasDuplicateCholesterol(existingBloodPressure.getCode())) {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                } else {
                    saving = true;
                    updateBloodPressure();
                }
            }
        } catch (RealmException re) {
            // Only RealmException is caught here; both save methods catch their own transaction
            // errors.
            Logger.error("LOG", "Save Glucose Error: " + re.toString());
        }
    }


    /**
     * Builds a new Event from the bars, labels and notes and inserts it, then moves to screen 27
     * through finally, even if the transaction failed.
     */
    private void saveNewBloodPressure(){

        final String generatedBloodPressureId = UUID.randomUUID().toString();
        final int sys = systolicSeekBar.getProgress();
        final int dia = diastolicSeekBar.getProgress();

        // Empty notes get a generated remark: the labels are joined, parsed with
        // DateUtils.parseDateTime, reformatted with formatMonthDayYear and prefixed with "Blood
        // Pressure captured on".
        String defaultRemarks = dateText.getText() + ", " + timeText.getText();
        final String remarks;

        if (!notesInput.getText().toString().isEmpty()){
             remarks = AppUtils.encryptWithKey("remarks", notesInput.getText().toString());
        } else {
            remarks = AppUtils.encryptWithKey("remarks", "Blood Pressure captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(defaultRemarks)));
        }

        // Rebuilt from the visible labels, not from calendar, so whatever populateFields or
        // resetDateTime last wrote is what gets stored.
        final String dateMeasured = dateText.getText() + ", " + timeText.getText();
        try {
            // Values are copied into final locals first because the anonymous transaction can only
            // read effectively final variables.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Event newBloodPressure = new Event();
                    // sequence holds the member code and is the field isDuplicateRecord filters
                    // on; endDate records the insert time, while startDate holds the measurement
                    // time.
                    newBloodPressure.setSequence(AppState.profile.memberCode);
                    newBloodPressure.setCode(generatedBloodPressureId);
                    newBloodPressure.setDuration(0);
                    newBloodPressure.setPriority(sys);
                    newBloodPressure.setLevel(dia);
                    newBloodPressure.setTitle(remarks);
                    newBloodPressure.setEndDate(Calendar.getInstance().getTime());
                    newBloodPressure.setStartDate(DateUtils.parseDateTimeAlt(dateMeasured));
                    // New records are stored with visible and active both false;
                    // updateBloodPressure later sets visible to true.
                    newBloodPressure.setVisible(false);
                    newBloodPressure.setActive(false);
                    // copyToRealmOrUpdate requires Event to have a primary key; an existing object
                    // with the same key is updated instead of duplicated.
                    realm.copyToRealmOrUpdate(newBloodPressure);
                }
            });
        } catch (Exception ex) {
            Logger.info("INFO", "Insert weight to realm error: " + ex);
        } finally {
            dashboardActivity.openScreen(27, null);
        }
    }

    /**
     * Edits the managed existingBloodPressure in place; Realm objects may only be changed inside a
     * write transaction, and the change is committed when execute returns.
     */
    private void updateBloodPressure(){

        final int sys = systolicSeekBar.getProgress();
        final int dia = diastolicSeekBar.getProgress();

        // Same managed object loaded in populateFields through the realm field, which is also the
        // instance running the transaction below.
        final Event bloodPressure = existingBloodPressure;
        final String dateMeasured = dateText.getText() + ", " + timeText.getText();

        String defaultRemarks = dateText.getText() + ", " + timeText.getText();
        final String remarks;

        if (!notesInput.getText().toString().isEmpty()){
            remarks = AppUtils.encryptWithKey("remarks", notesInput.getText().toString());
        } else {
            remarks = AppUtils.encryptWithKey("remarks", "Blood Pressure captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(defaultRemarks)));
        }
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    bloodPressure.setPriority(sys);
                    bloodPressure.setLevel(dia);
                    bloodPressure.setTitle(remarks);
                    bloodPressure.setStartDate(DateUtils.parseDateTimeAlt(dateMeasured));
                    // Unlike a new record, an edited one is marked visible; active stays false.
                    bloodPressure.setVisible(true);
                    bloodPressure.setActive(false);
                }
            });
        } catch (Exception ex) {
            Logger.info("INFO", "Update weight to realm error: " + ex);
        } finally {
            // Navigation happens in finally, so a failed update still leaves the form.
            dashboardActivity.openScreen(27, null);
   }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id for the four views wired in setClickListeners.
        switch (view.getId()) {
            case R.id.imgBack:
                dashboardActivity.openScreen(27, null);
                break;

            case R.id.containerTalkToADoctor:
                // A non-empty profile email is required before the doctor check; otherwise a
                // dialog offers DashboardActivity's email update screen.
                if (!AppState.profile.email.isEmpty()) {
                    Logger.debug("print", "EMAIL ADDRESS: " + AppState.profile.email);
                    checkEmailLogsAndOpenDoctor();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("To completely access the 24/7 Call-A-Doc, kindly input your email address.");
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dashboardActivity.showEmailUpdateFromDashboard();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;

            case R.id.containerWellnessTips:
                dashboardActivity.openScreen(36, null);
                break;

            case R.id.txtSave:
                // Ignored once saving is set, so one tap starts at most one save.
                if (!saving) {
                    validateAndSave();
                }
                break;

        }
    }

    /**
     * Asks the portal for the member's email log with the auth header and, from the reply, opens
     * the doctor activity, shows the server's message, or asks the user to wait. OkHttp runs the
     * callbacks off the main thread, so every view change is posted with runOnUiThread.
     */
    private void checkEmailLogsAndOpenDoctor() {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/emaillogs?membercode=" +  AppState.memberInfo.id)
                .startRequest().addAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showDashboardAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a string once, since an OkHttp response body can
                        // only be consumed once; the JSON parse and the contains checks all reuse
                        // this string.
                        final String body = response.body().string();
                        Logger.debug("print", "members/emaillogs: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checks run in order: a message containing "error" shows that
                                    // message, a status_code object shows its reason, otherwise
                                    // success decides. A message without "error" falls through to
                                    // the later checks.
                                    if (body.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showDashboardAlert(json.optString("message"), dashboardActivity);
                                            return;
                                        }
                                    }
                                    if (body.contains("status_code")) {
                                        JSONObject statusCodeObj = json.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showDashboardAlert(statusCodeObj.optString("reason"), dashboardActivity);
                                        return;
                                    }
                                    // With success true, missing data opens the doctor activity at
                                    // once; present data goes through the lastupdated timing
                                    // check.
                                    if (json.optBoolean("success")) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            String notificationDate = data.optString("lastupdated");
                                            SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                            Date notificationNow = Calendar.getInstance().getTime();
                                            dashboardActivity.hideLoading();
                                            try {
                                                // At most the first 21 characters of lastupdated
                                                // are passed in. parse reads the 19-character
                                                // pattern from the start and ignores the rest.
                                                Date serverNotificationDateDisplay = DateUtils.plusTwoDays(sm.parse(notificationDate.substring(0, Math.min(21, notificationDate.length()))));
                                                // hoursBetween truncates toward zero, so the doctor
                                                // activity opens only when the shifted date is at
                                                // least a full hour before now: 30 minutes behind
                                                // gives 0 and shows the wait dialog, 90 minutes
                                                // behind gives -1 and opens it.
                                                long notificationBetweenNowAndHours = hoursBetween(notificationNow, serverNotificationDateDisplay);
                                                if (notificationBetweenNowAndHours < 0) {
                                                    Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                                    // Same extra as the no-data branch below, so both
                                                    // routes open the doctor activity the same way.
                                                    intent.putExtra("activity", "bp");
                                                    startActivity(intent);
                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                                    builder.setMessage("Kindly wait 24 hours for full activation of the 24/7 Call-A-Doc service.");
                                                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    AlertDialog emailLogsAlert = builder.create();
                                                    emailLogsAlert.show();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            dashboardActivity.hideLoading();
                                            Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                            intent.putExtra("activity", "bp");
                                            startActivity(intent);
                                        }
                                    } else {
                                        // A false or absent success only hides the loader, with no
                                        // message shown.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Unparseable JSON is reported with the same connection message as a
                            // network failure.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showDashboardAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Opens and closes its own Realm instance for the query. A match needs exactly the same
     * startDate down to the millisecond, which stored readings can share because resetDateTime
     * zeroes seconds and milliseconds before the labels are written.
     */
    public boolean isDuplicateRecord() {

        // Joined with ", " and parsed with parseDateTimeAlt, the same way the save paths do.
        String dateMeasured = dateText.getText() + ", " + timeText.getText();

        Realm realm = Realm.getDefaultInstance();
        // Filtering on sequence limits the match to the current member's records.
        Event cholesterol = realm.where(Event.class).equalTo("startDate", DateUtils.parseDateTimeAlt(dateMeasured))
                .equalTo("sequence", AppState.profile.memberCode)
                .findFirst();
        boolean ret = cholesterol != null;
        realm.close();
        return ret;
    };

    /**
     * Used for edits: looks for a Contact, not an Event, whose rank is the member code and whose
     * createdAt equals the labels joined by a single space and parsed with
     * DateUtils.parseDateTime, skipping any whose name equals the given code.
     */
    public boolean hasDuplicateCholesterol(String chlstrlcode) {
        String dateMeasured = dateText.getText() + " " + timeText.getText();

        Realm realm = Realm.getDefaultInstance();
        Contact cholesterol = realm.where(Contact.class)
                .notEqualTo("name", chlstrlcode)
                .equalTo("rank", AppState.profile.memberCode)
                .equalTo("createdAt", DateUtils.parseDateTime(dateMeasured))
                .findFirst();
        boolean ret = cholesterol != null;
        realm.close();
        return ret;
    }

    /**
     * Returns whole hours from start to end, negative when end is earlier; integer division drops
     * the remainder, so 2.5 hours gives 2 and -1.5 hours gives -1.
     */
    public long hoursBetween(Date start, Date end) {
        long diff = end.getTime() - start.getTime();
        long hours = diff / (1000 * 60 * 60);
        diff -= hours * (1000 * 60 * 60);
        long minutes = diff / (1000 * 60);
        diff -= minutes * (1000 * 60);
        return hours;

    }
    /**
     * Zeroes seconds and milliseconds, then writes calendar into the date and time labels and the
     * matching string fields; the save and duplicate paths read those labels, not calendar.
     */
    private void resetDateTime(){
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Formatters are created on each call with the default locale, using the same patterns as
        // the existing-record branch in populateFields.
        SimpleDateFormat formatDate = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");

        dateString = formatDate.format(calendar.getTime());
        timeString = formatTime.format(calendar.getTime());

        dateText.setText(dateString);
        timeText.setText(timeString);
    }

    /**
     * Opens screen 27 and returns true on every call.
     */
    @Override
    public boolean isChecked() {
        dashboardActivity.openScreen(27, null);
        return true;
    }

    /**
     * Order matters: bindViews needs rootView, setClickListeners needs the bound views, and
     * populateFields needs dashboardActivity plus the bars and labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_stats_blood_pressure_create, container, false);
        bindViews();
        setClickListeners();
        populateFields();
        return rootView;
    }
}
