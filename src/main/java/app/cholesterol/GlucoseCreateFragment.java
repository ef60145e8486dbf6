/*
 * A form for one glucose reading: slider value, meal, before/after flag, notes and measured date
 * and time, saved in the local Realm as a Booking object. It either creates a new record or edits
 * the one whose code arrives in the "glucose_id" argument. onCreateView runs bindViews,
 * setClickListeners and populateForm in that order, and populateForm opens the Realm instance that
 * later writes go through. The date and time labels are both what the user sees and the source of
 * the saved timestamp: the pickers fill measuredCalendar, setCurrentDateTime formats it into the
 * labels, and the save and duplicate checks parse the label text back. The doctor tile checks a
 * member email-log endpoint before opening DoctorAnywhere.
 */
package app.cholesterol;

import android.app.DatePickerDialog;
import androidx.fragment.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.config2.AppConfig;
import app.data.Booking;
import app.data.Contact;
import logging.Logger;
import app.config.AppState;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.DoctorAnywhere;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class GlucoseCreateFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Set by the cast in bindViews. Every dialog, loading indicator and screen change in this
     * class goes through it.
     */
    private DashboardActivity activity;

    private View rootView;
    private ImageView backButton;
    private SeekBar glucoseSeekBar;
    private TextView glucoseValueText;
    private TextView countText;
    private EditText notesEditText;
    private TextView dateText;
    private TextView timeText;
    private TextView saveText;
    private ConstraintLayout talkToDoctorContainer;
    private ConstraintLayout wellnessTipsContainer;
    private ConstraintLayout dateAndTimeContainer;

    private CardView talkCardView;

    private Spinner mealSpinner;
    private RadioButton beforeRadio;
    private RadioButton afterRadio;

    /**
     * Date and time chosen for the reading. It starts at the moment the fragment is built and is
     * changed only by the date and time pickers.
     */
    private Calendar measuredCalendar = Calendar.getInstance();
    /**
     * Fixed at construction. onDateSet compares its weekday name with the picked one.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    private String dateString;
    private String timeString;

    /**
     * Set to true just before a save or update starts, so that onClick ignores repeated taps on
     * Save. It is set back to false only in the failure paths.
     */
    private boolean saving = false;

    /**
     * Opened in populateForm. glucoseRecord is a managed object from this instance, so
     * updateGlucose must write through this instance's transaction.
     */
    private Realm realm;

    /**
     * Null means create mode. Non-null means edit mode, which changes the button label, the
     * prefilled fields and which duplicate check runs.
     */
    private Booking glucoseRecord;

    private TextView descriptionText;

    /**
     * Shows the loading indicator and sends an authorized request for the member's email logs.
     * OkHttp callbacks run off the UI thread, so every UI step is posted with runOnUiThread. The
     * possible outcomes are an error alert, an alert with a failure reason, the DoctorAnywhere
     * activity, a waiting dialog, or only hiding the loader.
     */
    private void checkEmailLogs() {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/emaillogs?membercode=" + AppState.memberInfo.id)
                .startRequest()
                .addAuthHeader(AppState.authToken.value)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showDashboardAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // string() consumes the body, so it is read once here on the callback
                        // thread and captured by the runnable.
                        final String res = response.body().string();
                        Logger.debug("print", "members/emaillogs: " + res);
                        // Parsing happens before posting to the UI thread. A body that is not JSON
                        // falls to the catch below, which shows the internet_connection alert.
                        try {
                            final JSONObject obj = new JSONObject(res);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These checks test the raw body text, not parsed keys. A
                                    // "message" value that contains "error" stops here with an
                                    // alert. Any other message only hides the loader and falls
                                    // through to the next checks.
                                    if (res.contains("message")) {
                                        activity.hideLoading();
                                        if (obj.optString("message").contains("error")){
                                            activity.hideLoading();
                                            AppUtils.showDashboardAlert(obj.optString("message"), activity);
                                            return;
                                        }
                                    }

                                    // Any body whose text contains "status_code" is handled as a
                                    // failure object, and its "reason" is shown.
                                    if (res.contains("status_code")) {
                                        JSONObject data = obj.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showDashboardAlert(data.optString("reason"), activity);
                                        return;
                                    }


                                    // A true success flag with a data object leads to the timing
                                    // check. Success with no data opens DoctorAnywhere directly.
                                    // Without a success flag, the loader is only hidden.
                                    if (obj.optBoolean("success")) {
                                        JSONObject data = obj.optJSONObject("data");
                                        if (data != null) {
                                            String dateValue = data.optString("lastupdated");

                                            // No zone in the pattern, so the time is read in the
                                            // device's default zone.
                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                            Date currentDate = Calendar.getInstance().getTime();

                                            activity.hideLoading();

                                            try {
                                                // At most 21 characters of lastupdated are kept.
                                                // The pattern reads only its first 19, so any
                                                // extra characters are ignored by parse.
                                                String substringDate = dateValue.substring(0, Math.min(21, dateValue.length()));
                                                Date lastEmailDate = df.parse(substringDate);

                                                // hoursBetweenDate is the number of whole hours from
                                                // now until the deadline returned by
                                                // DateUtils.plusTwoDays. Division truncates toward
                                                // zero. If now is 30 minutes past the deadline, the
                                                // gap is -0.5 h, which gives 0 and still shows the
                                                // waiting dialog. Only from one full hour past the
                                                // deadline is the value negative, which opens
                                                // DoctorAnywhere.
                                                Date date2Days = DateUtils.plusTwoDays(lastEmailDate);

                                                long hoursBetweenDate = getHoursBetween(currentDate, date2Days);

                                                if (hoursBetweenDate < 0) {
                                                    // Activation wait is over
                                                    Intent intent = new Intent(activity, DoctorAnywhere.class);
                                                    intent.putExtra("activity", "glucose");
                                                    startActivity(intent);
                                                } else {
                                                    // Activation still pending
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
                                                // The loader was already hidden above, so a parse
                                                // failure leaves the user with no dialog and no
                                                // screen change.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            activity.hideLoading();
                                            Intent intent = new Intent(activity, DoctorAnywhere.class);
                                            intent.putExtra("activity", "glucose");
                                            startActivity(intent);
                                        }
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showDashboardAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Creates a new Booking keyed by a random UUID. The form fields map onto its setters: nights
     * gets the member id, rooms the slider value, guestName the meal label, paid the before flag,
     * note the encrypted remarks, checkInAt the current time and checkOutAt the measured time
     * parsed from the labels. Confirmed starts as false here, while updateGlucose sets it to true.
     */
    private void saveNewGlucose() {
        final String generatedMealCode = UUID.randomUUID().toString();
        final int sliderValue = glucoseSeekBar.getProgress();

        final int progress = sliderValue;

        // Joins the labels with ", " so the text matches the form read by parseDateTime and
        // parseDateTimeAlt: a "MMMM dd, yyyy" date, then ", ", then a "hh:mm a" time.
        String dates = dateText.getText() + ", " + timeText.getText();
        final String uuid = generatedMealCode;
        // Notes are stored encrypted under the key "remarks", and populateForm decrypts them with
        // the same key. An empty note is replaced by generated text built from the measured date.
        final String remarks = !notesEditText.getText().toString().isEmpty()
                ? AppUtils.encryptWithKey("remarks", notesEditText.getText().toString())
                : AppUtils.encryptWithKey("remarks", "Glucose captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dates)));
        final boolean isBefore = beforeRadio.isChecked();
        try {
            // executeTransaction commits if execute returns normally. If execute throws, it
            // cancels the write and rethrows, which the catch below handles.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Booking contact = new Booking();
                    contact.setNights(AppState.profile.memberId);
                    contact.setCode(uuid);
                    contact.setGuests(0);
                    contact.setRooms(progress);
                    // Stores the meal's label text, not its index. populateForm finds the spinner
                    // position again with getPosition on this text.
                    contact.setGuestName(mealSpinner.getSelectedItem().toString());
                    contact.setPaid(isBefore);
                    contact.setNote(remarks);
                    contact.setCheckInAt(Calendar.getInstance().getTime());
                    contact.setCheckOutAt(DateUtils.parseDateTimeAlt(dates));
                    contact.setConfirmed(false);
                    contact.setCancelled(false);
                    realm.copyToRealm(contact);
                }
            });
        } catch (Exception e) {
            Logger.error("INFO", "Insert weight to realm error: " + e);
            saving = false;
        } finally {
            // In finally, so the app goes to screen 27 whether or not the insert worked.
            activity.openScreen(27, null);
        }
    }

    /**
     * Checks run in this order: a before/after choice is required, the slider must not be 0, then
     * a duplicate check chosen by mode. The save or update runs only after every check passes. A
     * RealmException thrown by the checks or writes clears the saving flag.
     */
    private void validateAndSave() {
        if (!beforeRadio.isChecked() && !afterRadio.isChecked()) {
            AppUtils.showAlert("Kindly specify if meal is before or after.", activity);
            return;
        }

        if (glucoseSeekBar.getProgress() == 0) {
            AppUtils.showAlert("Please specify valid Glucose.", activity);
        } else {
            try {
                if (glucoseRecord == null) {
                    // In create mode, the input counts as a duplicate when this member already has
                    // a Booking whose checkOutAt equals the time in the labels.
                    if (isDuplicateByDate()) {
                        AppUtils.showAlert("The information inputted already exist.", activity);
                    } else {
                        saving = true;
                        saveNewGlucose();
                    }
                } else {
                    if (isDuplicateByCode(glucoseRecord.getCode())) {
                        AppUtils.showAlert("The information inputted already exist.", activity);
                    } else {
                        saving = true;
                        updateGlucose();
                    }
                }
            } catch (RealmException e) {
                Logger.warning("LOG", "Save Glucose Error: " + e.toString());
                saving = false;
            }
        }
    }

    /**
     * Edits the managed glucoseRecord in place inside a transaction, because Realm only allows
     * changes to managed objects during a write. The code and nights fields are left alone.
     * checkInAt is refreshed to now, and confirmed becomes true.
     */
    private void updateGlucose() {
        final String code = glucoseRecord.getCode();

        final Booking updateGlucose = glucoseRecord;
        final int progress = glucoseSeekBar.getProgress();

        final boolean isBefore = beforeRadio.isChecked();

        String dates = dateText.getText() + ", " + timeText.getText();
        final String remarks = !notesEditText.getText().toString().isEmpty()
                ? AppUtils.encryptWithKey("remarks", notesEditText.getText().toString())
                : AppUtils.encryptWithKey("remarks", "Glucose captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dates)));
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    updateGlucose.setRooms(progress);
                    updateGlucose.setGuestName(mealSpinner.getSelectedItem().toString());
                    updateGlucose.setPaid(isBefore);
                    updateGlucose.setNote(remarks);
                    updateGlucose.setCheckInAt(Calendar.getInstance().getTime());
                    updateGlucose.setCheckOutAt(DateUtils.parseDateTimeAlt(dates));
                    // Update marks the record confirmed. A newly created one starts unconfirmed.
                    updateGlucose.setConfirmed(true);
                    updateGlucose.setCancelled(false);
                }
            });
        } catch (Exception e) {
            Logger.error("INFO", "Insert weight to realm error: " + e);
        } finally {
            // Like the insert path, it navigates away in finally even after a failed write.
            activity.openScreen(27, null);
        }
    }

    /**
     * Seconds and milliseconds are cleared so the stored time has minute precision, matching the
     * labels. The labels are later parsed back by the save and duplicate checks, so whatever these
     * patterns produce is the input those parsers get.
     */
    private void setCurrentDateTime() {
        measuredCalendar.set(Calendar.SECOND, 0);
        measuredCalendar.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        // A 12-hour clock with an AM/PM marker in the default locale. For example, 14:05 shows as
        // 02:05 with the PM marker.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        dateString = dateFormat.format(measuredCalendar.getTime());
        timeString = timeFormat.format(measuredCalendar.getTime());

        dateText.setText(dateString);
        timeText.setText(timeString);
    }

    // Goes back to the glucose tracker screen
    @Override
    public boolean isChecked() {
        activity.openScreen(27, null);
        return true;
    }

    /**
     * Opens its own default Realm instance and closes it before returning, so only the boolean
     * leaves this method.
     */
    public boolean isDuplicateByDate() {
        String datetime = dateText.getText() + ", " + timeText.getText();
        Realm realm = Realm.getDefaultInstance();
        Booking byCode = realm.where(Booking.class)
                .equalTo("checkOutAt", DateUtils.parseDateTime(datetime))
                .equalTo("nights", AppState.profile.memberId)
                .findFirst();
        boolean present = byCode != null;
        realm.close();
        return present;
    }

    /**
     * Looks in Contact for a row where name is the given code, rank is the member id and createdAt
     * is the label date and time. Here the labels are joined with a single space.
     */
    public boolean isDuplicateByCode(String code) {
        String datetime = dateText.getText() + " " + timeText.getText();
        Realm realm = Realm.getDefaultInstance();
        Contact byCode = realm.where(Contact.class)
                .equalTo("name", code)
                .equalTo("rank", AppState.profile.memberId)
                .equalTo("createdAt", DateUtils.parseDateTime(datetime))
                .findFirst();
        boolean present = byCode != null;
        realm.close();
        return present;
    }

    /**
     * Returns d2 minus d1 in whole hours, truncated toward zero, so it is positive when d2 is
     * later. For example, a difference of 5,400,000 ms (1.5 h) gives 1, and -5,400,000 ms gives
     * -1.
     */
    public long getHoursBetween(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        long SECONDS = 1000;
        long HOURS = SECONDS * 60 * 60;
        long MINUTES = SECONDS * 60;
        long hours = diff / HOURS;
        diff = diff % HOURS;
        long minutes = diff / MINUTES;
        diff = diff % MINUTES;
        long seconds = diff / SECONDS;
        return hours;
    }

    /**
     * Sends these four views to this class's onClick. The date and time container gets its own
     * listener in setupDateTimePicker.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        talkToDoctorContainer.setOnClickListener(this);
        wellnessTipsContainer.setOnClickListener(this);
    }

    /**
     * Tapping the date/time area first opens a date dialog that cannot go past today. Choosing a
     * date then opens the time picker, which was built beforehand with measuredCalendar's hour and
     * minute in 12-hour mode.
     */
    public void setupDateTimePicker() {
        measuredCalendar.set(Calendar.SECOND, 0);

        dateAndTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TimePickerDialog timePicker =
                        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                                // Only the hour and minute are set here; the date was set earlier
                                // in onDateSet. If the time picker is closed without a choice,
                                // measuredCalendar keeps the new date but the labels, which are
                                // what saving reads, still show the old values.
                                measuredCalendar.set(Calendar.HOUR_OF_DAY, hour);
                                measuredCalendar.set(Calendar.MINUTE, minute);
                                setCurrentDateTime();
                            }
                        }, measuredCalendar.get(Calendar.HOUR_OF_DAY),
                                measuredCalendar.get(Calendar.MINUTE), false);

                DatePickerDialog.OnDateSetListener onDateSet =
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                measuredCalendar.set(Calendar.YEAR, year);
                                measuredCalendar.set(Calendar.MONTH, month);
                                measuredCalendar.set(Calendar.DAY_OF_MONTH, day);
                                // Compares weekday names only, so any picked day with the same
                                // weekday as the fragment's start day qualifies. When it matches,
                                // the time picker's start position moves to the current hour and
                                // minute.
                                if (measuredCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                                        .equalsIgnoreCase(currentCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()))) {
                                    Logger.debug("print", "Same Date");
                                    timePicker.setStartTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                            Calendar.getInstance().get(Calendar.MINUTE),
                                            0);
                                }
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                timePicker.show(fragmentManager, "TimePickerDialog");
                            }
                        };

                Calendar now = Calendar.getInstance();
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(activity, onDateSet,
                                measuredCalendar.get(Calendar.YEAR),
                                measuredCalendar.get(Calendar.MONTH),
                                measuredCalendar.get(Calendar.DAY_OF_MONTH)
                        );
                // Blocks future days. Times later today are not limited here.
                datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Copies the slider value into the number text. Android also calls this for setProgress made
     * in code, so the edit-mode prefill in populateForm updates the text through this listener
     * too.
     */
    public void setupSeekBar() {
        glucoseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                glucoseValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                activity.openScreen(27, null);
                break;
            case R.id.txtSave:
                // Stops a second tap from starting another save while the flag is still set.
                if (!saving) validateAndSave();
                break;
            case R.id.containerTalkToADoctor:
                // With an email on file, the email-log check runs. Without one, a dialog offers to
                // open the email update in the dashboard.
                if (!AppState.profile.email.isEmpty()) {
                    Logger.debug("print", "EMAIL ADDRESS: " + AppState.profile.email);
                    checkEmailLogs();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("To completely access the 24/7 Call-A-Doc, kindly input your email address.");
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.showEmailUpdateFromDashboard();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

                break;
            case R.id.containerWellnessTips:
                // Wellness tips open as screen 36.
                activity.openScreen(36, null);
                break;
            default:
                break;
        }
    }

    /**
     * getArguments() must hold "glucose_id". Widgets are set up and the labels are set to now
     * before the edit-mode block, so in edit mode the stored time replaces them. measuredCalendar
     * is not loaded from the record, so the pickers still start at the current time.
     */
    protected void populateForm() {
        realm = Realm.getDefaultInstance();

        glucoseRecord = realm.where(Booking.class).equalTo("code", getArguments().getString("glucose_id")).findFirst();

        if (glucoseRecord != null) {
            saveText.setText("UPDATE");
        }

        // Tints the slider thumb with the dialog header color.
        Drawable thumb = glucoseSeekBar.getThumb();
        thumb.setColorFilter(
                ContextCompat.getColor(activity, R.color._1dialog_header),
                PorterDuff.Mode.SRC_ATOP);

        // The stored guestName is matched against these labels. A value not in this list gives
        // getPosition -1.
        String[] meal = new String[]{"Breakfast", "Lunch", "Dinner"};

        ArrayAdapter<String> mealAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, meal);
        mealAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        mealSpinner.setAdapter(mealAdapter);

        setupSeekBar();
        setupDateTimePicker();
        setCurrentDateTime();

        if (glucoseRecord != null) {
            descriptionText.setText("Edit your status");

            glucoseSeekBar.setProgress(glucoseRecord.getRooms());
            glucoseValueText.setText(String.valueOf(glucoseRecord.getRooms()));

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

            dateString = dateFormat.format(glucoseRecord.getCheckOutAt());
            timeString = timeFormat.format(glucoseRecord.getCheckOutAt());

            dateText.setText(dateString);
            timeText.setText(timeString);

            // Decrypts with the same "remarks" key used when saving.
            notesEditText.setText(AppUtils.decryptWithKey("remarks", glucoseRecord.getNote()));

            // paid true is shown as "before the meal", and false as "after the meal".
            if (glucoseRecord.isPaid()) {
                beforeRadio.setChecked(true);
            } else {
                afterRadio.setChecked(true);
            }

            mealSpinner.setSelection(mealAdapter.getPosition(glucoseRecord.getGuestName()));

            // Shows how many of 200 characters are left. For example, a 35-character note shows
            // 165.
            String count = String.valueOf(200 - notesEditText.getText().length());
            countText.setText(count);

        }
    }

    /**
     * The host must be a DashboardActivity, because the cast throws a ClassCastException
     * otherwise. It runs first because every later step reads these fields.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();

        backButton = rootView.findViewById(R.id.imgBack);

        glucoseSeekBar = rootView.findViewById(R.id.seekbarGlucose);
        glucoseValueText = rootView.findViewById(R.id.txtGlucose);

        notesEditText = rootView.findViewById(R.id.txtNotes);

        dateText = rootView.findViewById(R.id.txtDate);
        timeText = rootView.findViewById(R.id.txtTime);

        talkToDoctorContainer = rootView.findViewById(R.id.containerTalkToADoctor);
        wellnessTipsContainer = rootView.findViewById(R.id.containerWellnessTips);
        dateAndTimeContainer = rootView.findViewById(R.id.containerDateAndTime);

        countText = rootView.findViewById(R.id.txtCount);

        saveText = rootView.findViewById(R.id.txtSave);

        descriptionText = rootView.findViewById(R.id.lblDesc);

        mealSpinner = rootView.findViewById(R.id.spinnerMeal);

        beforeRadio = rootView.findViewById(R.id.rbnBefore);
        afterRadio = rootView.findViewById(R.id.rbnAfter);

        talkCardView = rootView.findViewById(R.id.cardTalkToADoctor);

        // Member id 0 hides the doctor card, which blocks the email-log request that uses this id
        // in its URL.
        if (AppState.memberInfo.id == 0)
            talkCardView.setVisibility(View.GONE);

        notesEditText.addTextChangedListener(new TextWatcher() {
            String count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only reports the count and does not limit the text. A 210-character note would
                // show -10.
                count = String.valueOf(200 - notesEditText.getText().length());
                countText.setText(count);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._1fragment_stats_glucose_create, container, false);

        bindViews();
        setClickListeners();
        populateForm();

        return rootView;
    }
}
