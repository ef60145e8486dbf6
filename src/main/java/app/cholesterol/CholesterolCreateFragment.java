/*
 * Lets the user enter or edit one cholesterol reading (LDL, HDL and TG from three seek bars, a
 * measurement date and time, and notes) and stores it as a Contact object in Realm. onCreateView
 * binds the views, wires the clicks and then calls populateFields, which looks up the record named
 * by the cholesterol_id argument; when one is found, the form switches to edit mode and is filled
 * from it. The seek bars write their values into labels, and the pickers write into
 * measuredCalendar and the date and time labels. validateAndSave reads those labels back to reject
 * zero values and duplicate timestamps before saveNewRecord or updateExistingRecord writes to
 * Realm and opens screen 27. A separate path, checkEmailLogs, asks the portal for the member's
 * email log and, from its last update time, either starts the doctor activity or asks the user to
 * wait.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.config2.AppConfig;
import app.data.Contact;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.DoctorAnywhere;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Also serves as the fragment's Checkable, so isChecked supplies its back-style navigation.
 */
public class CholesterolCreateFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Opened in populateFields and used later by both save paths, so populateFields must run
     * before any save.
     */
    private Realm realmInstance;
    /**
     * Null means the form is creating a new reading; non-null switches labels, validation and
     * saving to edit mode.
     */
    private Contact existingRecord;

    // UI
    private CardView talkToDoctorCard;
    /**
     * Their progress values are exactly what is stored: LDL as score, HDL as weight, TG as limit.
     */
    private SeekBar ldlSeekBar, hdlSeekBar, tgSeekBar;
    private TextView ldlValueLabel, hdlValueLabel, tgValueLabel;
    private EditText notesInput;

    private TextView saveButton;
    private TextView dateText, timeText;

    /**
     * Holds the picked measurement moment; the pickers change its fields and setDefaultDateTime
     * renders it into the labels.
     */
    private Calendar measuredCalendar = Calendar.getInstance();

    private String selectedTimeString, selectedDateString;
    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView backButton;
    /**
     * Captured once when the fragment object is created and used only to tell whether the picked
     * date is today.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private TextView charCountLabel;
    private TextView descriptionLabel;
    /**
     * Set just before a save starts so that repeated taps on Save are ignored; nothing in this
     * class clears it, and both save paths navigate away.
     */
    private boolean saveInProgress = false;

    // Container Clicks
    private ConstraintLayout talkToDoctorContainer, wellnessTipsContainer, dateTimeContainer;

    /**
     * Routes every click registered in setClickListeners by view id; the date/time container has
     * its own listener in setupDateTimePicker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.containerTalkToADoctor:
                // A non-empty profile email is required before the email-log check; otherwise the
                // user is offered the email update screen instead.
                if (!AppState.profile.email.isEmpty()) {

                    Logger.debug("print", "EMAIL ADDRESS: " + AppState.profile.email);
                    checkEmailLogs();

                } else { // No Email Address

                    new AlertDialog.Builder(dashboardActivity)
                            .setMessage("To completely access the 24/7 Call-A-Doc, kindly input your email address.")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dashboardActivity.showEmailUpdateFromDashboard();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
            case R.id.containerWellnessTips:
                // Screen numbers are passed straight to DashboardActivity.openScreen; 36 is
                // reached only from here.
                dashboardActivity.openScreen(36, null);
                break;
            case R.id.imgBack:
                dashboardActivity.openScreen(27, null);
                break;
            case R.id.txtSave:
                // Prevents a second validation and write while the first save is still running.
                if (!saveInProgress) {
                    validateAndSave();
                }
                break;
        }
    }

    /**
     * Shows the loading indicator, then fetches the member's email logs asynchronously; every
     * outcome below hides the indicator, and each UI change is posted back with runOnUiThread
     * because OkHttp calls back on a worker thread.
     */
    private void checkEmailLogs() {
        dashboardActivity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl + "members/emaillogs?membercode=" + AppState.memberInfo.code;
        ApiRequestBuilder.create(url)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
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

                        // The body is read on the worker thread, since reading it is blocking I/O,
                        // and is kept as a string for the substring checks below.
                        final String body = response.body().string();
                        Logger.debug("print", "members/emaillogs: " + body);

                        try {
                            // A body that is not a JSON object throws here and ends in the
                            // connection alert of the catch block below.
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is a substring test on the raw body, so a "message" key
                                    // whose value has no "error" text falls through to the later
                                    // checks.
                                    if (body.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showDashboardAlert(json.optString("message"), dashboardActivity);
                                            return;
                                        }
                                    }

                                    // Show Error
                                    if (body.contains("status_code")) {
                                        // Any body containing "status_code" is treated as an
                                        // error, and its nested reason is shown before success is
                                        // even looked at.
                                        JSONObject statusObject = json.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showDashboardAlert(statusObject.optString("reason"), dashboardActivity);
                                        return;
                                    }

                                    // A missing or false "success" only hides the loading
                                    // indicator, with no message to the user.
                                    if (json.optBoolean("success")) {  // Success

                                        JSONObject dataObject = json.optJSONObject("data");
                                        // Without a data object the member is treated as already
                                        // activated and the doctor activity starts at once.
                                        if (dataObject != null) {
                                            String lastUpdated = dataObject.optString("lastupdated");
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                            Date givenDate;

                                            Calendar cal = Calendar.getInstance();
                                            Date currentDate = cal.getTime();

                                            // Hidden before parsing so that a ParseException below
                                            // still leaves no spinner on screen.
                                            dashboardActivity.hideLoading();

                                            try {
                                                // SimpleDateFormat.parse reads only the leading
                                                // yyyy-MM-dd'T'HH:mm:ss part, so any characters kept
                                                // past the seconds are ignored. At most 21
                                                // characters are kept.
                                                givenDate = dateFormat.parse(lastUpdated.substring(0, Math.min(21, lastUpdated.length())));

                                                // ACTIVATION PERIOD
                                                Date plusTwo = DateUtils.plusTwoDays(givenDate);

                                                // GET TIME DIFFERENCE
                                                long diff = hoursBetween(currentDate, plusTwo);

                                                // Activation period is over
                                                if (diff < 0) {
                                                    // hoursBetween truncates toward zero, so this branch
                                                    // runs only once the activation end is at least one
                                                    // full hour in the past; anything later or less than
                                                    // an hour past shows the wait dialog.
                                                    Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                                    intent.putExtra("activity", "cholesterol");
                                                    startActivity(intent);

                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                                    builder.setMessage("Kindly wait 24 hours for full activation of the 24/7 Call-A-Doc service.");
                                                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.create().show();

                                                }
                                            } catch (ParseException e) {
                                                // A malformed lastupdated value is only printed; the
                                                // user sees neither a dialog nor navigation.
                                                e.printStackTrace();
                                            }

                                        } else {
                                            dashboardActivity.hideLoading();
                                            Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                            intent.putExtra("activity", "cholesterol");
                                            startActivity(intent);
                                        }
                                    } else {
                                        // Reached when success is false or absent.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // Parse failures are reported with the same text as a network failure.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showDashboardAlert(dashboardActivity.getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds a new Contact from the form and inserts it in one Realm transaction on realmInstance,
     * then always opens screen 27, even when the insert fails, since the finally block runs in
     * both cases.
     */
    private void saveNewRecord() {

        // Variables for Cholesterol
        final String id = UUID.randomUUID().toString();
        // Read before the transaction so that the transaction body touches no views.
        final int ldl = this.ldlSeekBar.getProgress();
        final int hdl = this.hdlSeekBar.getProgress();
        final int tg = this.tgSeekBar.getProgress();
        final String dateTime = this.dateText.getText() + ", " + this.timeText.getText();

        // Use the notes, or a default remark when they are empty
        String remarks;
        // Remarks are always stored encrypted under the "remarks" key; empty notes are replaced by
        // a generated sentence that names the formatted measurement date.
        if (!notesInput.getText().toString().isEmpty()) {
            remarks = AppUtils.encryptWithKey("remarks", notesInput.getText().toString());
        } else {
            remarks = AppUtils.encryptWithKey("remarks", "Cholesterol captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dateTime)));
        }

        try {

            // executeTransaction commits when execute returns and rolls back if it throws; the
            // exception then reaches the catch below.
            realmInstance.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // New cholesterol record
                    Contact contact = new Contact();
                    // The record is tied to the current profile through rank, which the duplicate
                    // checks filter on.
                    contact.setRank(AppState.profile.code);
                    contact.setName(id);
                    contact.setQuantity(0);
                    contact.setScore(ldl);
                    contact.setWeight(hdl);
                    contact.setLimit(tg);
                    contact.setLabel(remarks);
                    contact.setUpdatedAt(Calendar.getInstance().getTime());
                    contact.setCreatedAt(DateUtils.parseDateTimeAlt(dateTime));
                    // New records are stored disabled; updateExistingRecord sets enabled to true.
                    contact.setEnabled(false);
                    contact.setArchived(false);

                    // copyToRealm stores a managed copy; the local Contact object itself stays
                    // unmanaged.
                    realm.copyToRealm(contact);
                }
            });

        } catch (Exception e) {
            // Failures are only logged; the user still leaves the screen through the finally
            // block.
            Logger.error("INFO", "Insert Cholesterol to realm error: " + e);

        } finally {
            // Return to Cholesterol Stats Screen
            dashboardActivity.openScreen(27, null);
        }
    }

    /**
     * Rejects any value whose label reads "0" (labels mirror seek bar progress, so a bar left at
     * zero fails), then runs the duplicate check that fits the mode before saving or updating.
     */
    private void validateAndSave() {

        // Validate Empty Cholesterol
        if (ldlValueLabel.getText().toString().equalsIgnoreCase("0")) {
            AppUtils.showAlert("Please specify valid LDL.", dashboardActivity);
            return;

        } else if (hdlValueLabel.getText().toString().equalsIgnoreCase("0")) {
            AppUtils.showAlert("Please specify valid HDL.", dashboardActivity);
            return;

        } else if (tgValueLabel.getText().toString().equalsIgnoreCase("0")) {
            AppUtils.showAlert("Please specify valid TG.", dashboardActivity);
            return;
        }


        try {
            // New Entry
            if (existingRecord == null) {

                // A new reading is a duplicate when this profile already has a record with the
                // same createdAt.
                boolean hasDuplicate = isDuplicateByDate();

                if (hasDuplicate) {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                } else {
                    // Save New Record
                    this.saveInProgress = true;
                    // saveInProgress is set on the preceding line so that later taps are ignored
                    // while this runs.
                    saveNewRecord();
                }

            } else { // Update Record

                // In edit mode the record being edited is excluded by its name, so keeping its own
                // time is not reported as a duplicate.
                boolean hasDuplicate = isDuplicateByCode(existingRecord.getName());
                if (hasDuplicate) {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                } else {
                    // Update Existing Cholesterol
                    this.saveInProgress = true;
                    updateExistingRecord();
                }
            }

        } catch (RealmException e) {
            // Realm errors raised by the duplicate queries are only logged, and no alert is shown.
            Logger.error("TAG", e.toString());
        }
    }

    /**
     * Overwrites the values, remarks, measurement time and flags of the record being edited, found
     * by its name, which is the UUID set at creation; like saveNewRecord, it always opens screen
     * 27 afterwards.
     */
    private void updateExistingRecord() {
        final int ldl = this.ldlSeekBar.getProgress();
        final int hdl = this.hdlSeekBar.getProgress();
        final int tg = this.tgSeekBar.getProgress();
        final String dateTime = this.dateText.getText() + ", " + this.timeText.getText();
        String remarks;

        if (!notesInput.getText().toString().isEmpty()) {
            remarks = AppUtils.encryptWithKey("remarks", notesInput.getText().toString());
        } else {
            remarks = AppUtils.encryptWithKey("remarks", "Cholesterol captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dateTime)));
        }

        // Must find the record; a null result here would fail inside the transaction and end up in
        // the catch below.
        Contact contactToUpdate = realmInstance.where(Contact.class).equalTo("name", this.existingRecord.getName()).findFirst();

        // The transaction runs on a separately obtained default instance.
        final Realm realm = Realm.getDefaultInstance();
        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Save Updates Cholesterol record
                    contactToUpdate.setScore(ldl);
                    contactToUpdate.setWeight(hdl);
                    contactToUpdate.setLimit(tg);
                    contactToUpdate.setLabel(remarks);
                    contactToUpdate.setCreatedAt(DateUtils.parseDateTimeAlt(dateTime));
                    // Edited records are marked enabled and un-archived whatever their earlier
                    // flags were.
                    contactToUpdate.setEnabled(true);
                    contactToUpdate.setArchived(false);
                }
            });

        } catch (Exception e) {
            Logger.error("INFO", "Update Cholesterol to realm error: " + e);

        } finally {
            // Return to Cholesterol Stats Screen
            dashboardActivity.openScreen(27, null);
        }

    }

    /**
     * Zeroes the seconds and milliseconds, then renders measuredCalendar into the two labels, for
     * example 14:07 as "02:07 PM" with the "hh:mm a" pattern.
     */
    private void setDefaultDateTime() {

        // Sub-minute parts are cleared because the labels show minutes only, so the stored time
        // matches what is displayed.
        measuredCalendar.set(Calendar.SECOND, 0);
        measuredCalendar.set(Calendar.MILLISECOND, 0);

        // Both formats use the device's default locale and time zone; the labels are parsed back
        // later, so these patterns must stay in step with the DateUtils parsers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");

        // These two strings are the only place the chosen date and time reach the save and
        // duplicate logic, which read them back from the labels.
        selectedDateString = simpleDateFormat.format(measuredCalendar.getTime());
        selectedTimeString = simpleTimeFormat.format(measuredCalendar.getTime());

        dateText.setText(selectedDateString);
        timeText.setText(selectedTimeString);
    }

    /**
     * Opens screen 27, the same screen both save paths return to, and reports true to the caller.
     */
    @Override
    public boolean isChecked() {
        dashboardActivity.openScreen(27, null);
        return true;
    }

    /**
     * Returns true when the current profile already has a record whose createdAt equals the parsed
     * label date and time.
     */
    public boolean isDuplicateByDate() {
        boolean hasDuplicate = false;

        // Date and time are joined with ", ", as saving joins them, so the parse gives the stored
        // time.
        final String dateTime = this.dateText.getText() + ", " + this.timeText.getText();

        // A private default instance is opened and closed here, so the query does not depend on
        // realmInstance.
        Realm localRealm = Realm.getDefaultInstance();

        // equalTo on createdAt is an exact match to the millisecond, which is why the seconds are
        // zeroed before display and storage.
        Contact data = localRealm.where(Contact.class).equalTo("createdAt", DateUtils.parseDateTime(dateTime)).equalTo("rank", AppState.profile.code).findFirst();
        if (data != null) {
            hasDuplicate = true;
        }

        localRealm.close();

        return hasDuplicate;
    }

    /**
     * Like isDuplicateByDate, but it skips the record whose name is code so that an edited record
     * is not matched against itself.
     */
    public boolean isDuplicateByCode(String code) {
        boolean hasDuplicate = false;

        final String dateTime = this.dateText.getText() + " " + this.timeText.getText();

        Realm localRealm = Realm.getDefaultInstance();

        // Another record of this member at the same date and time
        Contact data = localRealm.where(Contact.class).notEqualTo("name", code).equalTo("rank", AppState.profile.code).equalTo("createdAt", DateUtils.parseDateTime(dateTime)).findFirst();
        // Any one match is enough; findFirst stops at the first record.
        if (data != null) {
            hasDuplicate = true;
        }

        localRealm.close();

        return hasDuplicate;
    }

    /**
     * Returns the whole hours from startDate to endDate, truncated toward zero. For example, an
     * end time 90 minutes in the past gives -5,400,000 ms / 3,600,000 = -1, while 30 minutes past
     * gives 0 and 30 minutes ahead also gives 0.
     */
    public long hoursBetween(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;

        // Long division keeps the sign, so a negative span yields a negative or zero hour count.
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        return elapsedHours;
    }


    // Helper Methods

    protected void setClickListeners() {
        // Only these four views go through onClick; the date/time container is wired separately.
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.talkToDoctorContainer.setOnClickListener(this);
        this.wellnessTipsContainer.setOnClickListener(this);
    }

    /**
     * Makes the date/time row open a date picker capped at today and then a 12-hour time picker,
     * writing each choice into measuredCalendar and refreshing the labels.
     */
    public void setupDateTimePicker() {

        measuredCalendar.set(Calendar.SECOND, 0);

        // A new pair of dialogs is built on every tap, so a time limit set for one tap does not
        // carry over to the next.
        dateTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built before the date is chosen, so it opens at the hour and minute held before
                // this tap; false selects 12-hour mode.
                final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                                // Only hour and minute change here; setDefaultDateTime then zeroes
                                // the seconds and rewrites both labels.
                                measuredCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                measuredCalendar.set(Calendar.MINUTE, minute);

                                setDefaultDateTime();
                            }

                        }, measuredCalendar.get(Calendar.HOUR_OF_DAY), measuredCalendar.get(Calendar.MINUTE), false);


                // Writes the picked day into measuredCalendar first, then decides whether to cap
                // the time and opens the time picker.
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // The month from DatePickerDialog is zero-based, matching Calendar.MONTH,
                        // so it is stored without adjustment.
                        measuredCalendar.set(Calendar.YEAR, year);
                        measuredCalendar.set(Calendar.MONTH, monthOfYear);
                        measuredCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Same day as today: pass the current time to the time picker
                        if (measuredCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                                && measuredCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                            Logger.debug("print", "Same Date");
                            // When the picked day is today, times later than the current minute
                            // cannot be chosen, so the measurement can never lie in the future;
                            // other days leave the time unrestricted.
                            timePickerDialog.setMaxTime(
                                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                    Calendar.getInstance().get(Calendar.MINUTE),
                                    0);
                        }

                        // The time picker is a support DialogFragment and needs the hosting
                        // activity's support fragment manager.
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        timePickerDialog.show(fragmentManager, "TimePickerDialog");
                    }
                };


                // Taken at tap time, so the maximum date is the current moment rather than when
                // the fragment was created.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(dashboardActivity, onDateSetListener,

                        measuredCalendar.get(Calendar.YEAR),
                        measuredCalendar.get(Calendar.MONTH),
                        measuredCalendar.get(Calendar.DAY_OF_MONTH));

                // Future dates cannot be picked, which together with the same-day time cap keeps
                // the measurement in the past.
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dialog.show();
            }
        });
    }

    /**
     * Each listener copies its bar's progress into the matching label; validateAndSave checks
     * those labels, not the bars, so a bar and its label must stay linked.
     */
    public void setupSeekBars() {

        // onProgressChanged also fires for setProgress calls made in code, so populateFields only
        // needs to set the bars after these listeners are attached.
        ldlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ldlValueLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        hdlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hdlValueLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tgValueLabel.setText(String.valueOf(progress));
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
     * Opens realmInstance, loads the record named by the cholesterol_id argument, styles and wires
     * the seek bars and pickers, fills in the current time and, in edit mode, copies the stored
     * values into the form.
     */
    protected void populateFields() {
        // Check if Existing
        this.realmInstance = Realm.getDefaultInstance();
        // The argument holds the record's name, the UUID given in saveNewRecord; when no record
        // matches, the form stays in create mode.
        this.existingRecord = this.realmInstance.where(Contact.class).equalTo("name", getArguments().getString("cholesterol_id")).findFirst();

        // In edit mode the action button reads "UPDATE"; onClick still reaches it by the same id.
        if (this.existingRecord != null) {
            this.saveButton.setText("UPDATE");
        }

        // Tints the three thumbs with the dialog header colour; SRC_ATOP keeps the thumb's shape
        // and replaces its colour.
        this.ldlSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);
        this.hdlSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);
        this.tgSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);

        // The listeners are attached before the stored values are applied so that the labels
        // follow the bars.
        setupSeekBars();
        setupDateTimePicker();

        // Day and Time Display
        setDefaultDateTime();

        // In edit mode the current time shown by setDefaultDateTime is replaced by the record's
        // own measurement time.
        if (this.existingRecord != null) {

            this.descriptionLabel.setText("Edit your status");

            this.ldlValueLabel.setText(this.existingRecord.getScore() + "");
            this.hdlValueLabel.setText(this.existingRecord.getWeight() + "");
            this.tgValueLabel.setText(this.existingRecord.getLimit() + "");

            // Progress is clamped to each bar's maximum, while the labels above show the raw
            // stored value.
            this.ldlSeekBar.setProgress(this.existingRecord.getScore());
            this.hdlSeekBar.setProgress(this.existingRecord.getWeight());
            this.tgSeekBar.setProgress(this.existingRecord.getLimit());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");

            // measuredCalendar is not moved to this time, so the pickers still open at the current
            // date and time.
            selectedDateString = simpleDateFormat.format(this.existingRecord.getCreatedAt());
            selectedTimeString = simpleTimeFormat.format(this.existingRecord.getCreatedAt());

            this.dateText.setText(selectedDateString);
            this.timeText.setText(selectedTimeString);
            // Remarks are stored encrypted, so they are decrypted with the same "remarks" key
            // before display.
            this.notesInput.setText(AppUtils.decryptWithKey("remarks", this.existingRecord.getLabel()));

            // The remaining-count label is set here because setText before it counts toward 200 in
            // the same way as typing does; for example, 35 characters shows 165.
            String remainingCount = String.valueOf(200 - notesInput.getText().length());
            this.charCountLabel.setText(remainingCount);
        }
    }

    /**
     * Must run first in onCreateView; every other setup method reads the views and
     * dashboardActivity bound here.
     */
    protected void bindViews() {
        // The cast assumes this fragment is hosted only by DashboardActivity, whose methods the
        // whole class relies on.
        dashboardActivity = (DashboardActivity) getActivity();
        talkToDoctorCard = (CardView) rootView.findViewById(R.id.cardTalkToADoctor);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);

        ldlValueLabel = (TextView) rootView.findViewById(R.id.txtLDL);
        hdlValueLabel = (TextView) rootView.findViewById(R.id.txtHDL);
        tgValueLabel = (TextView) rootView.findViewById(R.id.txtTG);

        notesInput = (EditText) rootView.findViewById(R.id.txtNotes);

        dateText = (TextView) rootView.findViewById(R.id.txtDate);
        timeText = (TextView) rootView.findViewById(R.id.txtTime);

        // Container
        talkToDoctorContainer = (ConstraintLayout) rootView.findViewById(R.id.containerTalkToADoctor);
        wellnessTipsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerWellnessTips);
        dateTimeContainer = (ConstraintLayout) rootView.findViewById(R.id.containerDateAndTime);

        // Character Label
        charCountLabel = (TextView) rootView.findViewById(R.id.txtCount);

        // Seekbars
        ldlSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarLDL);
        hdlSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarHDL);
        tgSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarTG);

        // Action Button
        this.saveButton = (TextView) rootView.findViewById(R.id.txtSave);

        // Fragment Header
        this.descriptionLabel = (TextView) rootView.findViewById(R.id.lblDesc);

        // Hide 24/7 when there is no member code
        if (AppState.memberInfo.code == 0) {
            talkToDoctorCard.setVisibility(View.GONE);
        }

        // Count EditText Characters
        notesInput.addTextChangedListener(new TextWatcher() {

            // Holds the last computed count; it is recalculated after every edit.
            String remainingCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts from the EditText itself, so any change, typed or pasted, updates the
                // label.
                remainingCount = String.valueOf(200 - notesInput.getText().length());
                charCountLabel.setText(remainingCount);
            }
        });
    }

    /**
     * Inflates the layout and then binds, wires and fills it in that order, since populateFields
     * needs the bound views and dashboardActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._1fragment_stats_cholesterol_create, container, false);

        // The layout is inflated without attaching to container; the fragment framework adds the
        // returned view.
        bindViews();
        setClickListeners();
        populateFields();

        return rootView;
    }
}
