/*
 * Builds a screen for entering or editing one weight reading, keeps it in a local Realm database,
 * and also links to a doctor-call service gated by a web request. The view is inflated, fields are
 * bound and listeners attached, and then initData decides between create mode and edit mode by
 * whether a stored record matches the "weight_id" argument. The user sets a whole-number weight on
 * a seek bar and a date and time through two chained pickers, and both save paths read those
 * values back from the text views. The date and time values are held in two shared calendars, and
 * the saving flag guards against repeated saves.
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
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.config2.AppConfig;
import app.data.Contact;
import app.data.ScheduleRecord;
import app.util.AppUtils;
import app.util.ApiRequestBuilder;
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

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.DoctorAnywhere;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the click listener for the fragment's back, save, doctor and tips views, and implements
 * Checkable so its host can ask it to leave the screen.
 */
public class WeightCreateFragment extends Fragment implements View.OnClickListener, Checkable
{
    private View rootView;
    private DashboardActivity dashboardActivity;

    private CardView cardTalkToADoctor;
    private ImageView backButton;
    private SeekBar weightSeekBar;
    private TextView weightText;
    private TextView dateText;
    private TextView timeText;
    private TextView countText;
    private TextView saveText;
    private TextView descText;
    private EditText notesEdit;
    private Spinner mealSpinner;
    private RadioButton beforeMealRadio;
    private RadioButton afterMealRadio;
    private String dateString;
    private String timeString;

    private ConstraintLayout talkToDoctorContainer;
    private ConstraintLayout wellnessTipsContainer;
    private ConstraintLayout dateAndTimeContainer;

    /**
     * Holds the date and time the user picked, with seconds and milliseconds zeroed by
     * updateDateTimeText; starts at the moment the fragment is created.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Fixed at fragment creation and used only to test whether the picked day is today, so it is
     * not refreshed while the screen stays open.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Opened by initData; existingWeight is a live object from this instance, so edits to it must
     * run in this realm's transactions.
     */
    private Realm realm;
    /**
     * Null means create mode; otherwise the matched record that updateExistingWeight modifies in
     * place.
     */
    private ScheduleRecord existingWeight;
    /**
     * Set just before a save begins, so onClick ignores further taps on save; it is reset only
     * when inserting a new record throws.
     */
    private boolean saving = false;

    /**
     * Fetches the member's email log record and decides whether to open the doctor-call screen or
     * show a wait notice. The request runs on OkHttp's thread, so every UI change is posted back
     * through runOnUiThread.
     */
    private void checkEmailLogs()
    {
        dashboardActivity.showLoadingMessage();

        // The member id goes into the query string and the auth token into a header, so both
        // AppState values must be loaded before this is called.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/emaillogs?membercode=" + AppState.memberInfo.id)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    // A network failure never reaches the JSON handling; it only hides the spinner
                    // and shows the connection message.
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        dashboardActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dashboardActivity.hideLoading();
                                AppUtils.showDashboardAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The body can be read only once, so it is kept in a final local for the
                        // UI-thread runnable and the substring checks below.
                        final String body = response.body().string();

                        Logger.debug("print", "members/emaillogs: " + body);

                        try
                        {
                            // A body that is not valid JSON throws here, before anything is
                            // posted, and ends in the connection alert in the catch block.
                            final JSONObject json = new JSONObject(body);

                            dashboardActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This is a raw substring test on the whole body, so a
                                    // "message" value without "error" falls through to the status
                                    // and success checks.
                                    if (body.contains("message"))
                                    {
                                        dashboardActivity.hideLoading();

                                        if (json.optString("message").contains("error"))
                                        {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showDashboardAlert(json.optString("message"), dashboardActivity);
                                            return;
                                        }
                                    }

                                    // Any body that contains "status_code" stops here with that
                                    // object's "reason" text, even if "success" is also true.
                                    if (body.contains("status_code"))
                                    {
                                        final JSONObject object = json.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showDashboardAlert(object.optString("reason"), dashboardActivity);
                                        return;
                                    }

                                    // Only a true "success" reaches the date logic; any other
                                    // reply just hides the spinner.
                                    if (json.optBoolean("success"))
                                    {
                                        final JSONObject object = json.optJSONObject("data");

                                        if (object != null)
                                        {
                                            final String lastUpdated = object.optString("lastupdated");
                                            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                            Date currentDate = (Calendar.getInstance()).getTime();

                                            dashboardActivity.hideLoading();

                                            try
                                            {
                                                // SimpleDateFormat.parse reads only as much of the
                                                // string as the "yyyy-MM-dd'T'HH:mm:ss" pattern
                                                // needs (19 characters) and ignores the rest of the
                                                // prefix of at most 21 characters.
                                                Date emailLoggedDate = dateFormat.parse(lastUpdated.substring(0, Math.min(21, lastUpdated.length())));

                                                // hoursBetween truncates toward zero, so diff turns
                                                // negative only once at least a full hour has passed
                                                // after nextDate. For example, 30 minutes past gives
                                                // -1800000 / 3600000 = 0 and shows the notice, while
                                                // 90 minutes past gives -1 and opens the call
                                                // screen.
                                                Date nextDate = DateUtils.plusTwoDays(emailLoggedDate);

                                                long diff = hoursBetween(currentDate, nextDate);

                                                if (diff < 0)
                                                {
                                                    final Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                                    intent.putExtra("activity", "weight");
                                                    startActivity(intent);
                                                }
                                                else
                                                {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                                    builder.setMessage("Kindly wait 24 hours for full activation of the 24/7 Call-A-Doc service.");
                                                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            }
                                            catch (ParseException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // A success reply with no "data" object goes straight
                                            // to the call screen with no waiting check.
                                            dashboardActivity.hideLoading();
                                            final Intent intent = new Intent(dashboardActivity, DoctorAnywhere.class);
                                            intent.putExtra("activity", "weight");
                                            startActivity(intent);
                                        }
                                    }
                                    else
                                    {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON is reported with the same connection message used for
                            // network failures.
                            dashboardActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showDashboardAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds a new record from the on-screen values and inserts it in one Realm transaction, then
     * returns to screen 27.
     */
    private void saveNewWeight()
    {
        // A fresh random sync code is made for each save, so two saves of the same reading still
        // become two separate records.
        String weightCode = UUID.randomUUID().toString();

        final ScheduleRecord weight = new ScheduleRecord();
        final String weightString = weightText.getText().toString();
        // Date and time texts are joined as "<date>, <time>". The same string feeds both the
        // default remark (through parseDateTime) and dateMeasured (through parseDateTimeAlt).
        final String dateTimeString = dateText.getText() + ", " + timeText.getText();

        String encryptedRemarks;

        // An empty notes field is replaced by a generated "Weight captured on ..." remark, so
        // stored remarks are never empty. Both kinds pass through AppUtils.encryptWithKey under
        // the "remarks" key name.
        if (notesEdit.getText().toString().isEmpty())
        {
            encryptedRemarks = AppUtils.encryptWithKey("remarks", "Weight captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dateTimeString)));

        } else
        {

            encryptedRemarks = AppUtils.encryptWithKey("remarks", notesEdit.getText().toString());
        }

        final String remarks = encryptedRemarks;

        try
        {
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    // The transaction's realm parameter shadows the field; values are set on the
                    // unmanaged object and only copied into the database by insertOrUpdate.
                    weight.setMemberCode(AppState.profile.memberCode);
                    weight.setSyncCode(weightCode);
                    weight.setMealCode(0);
                    weight.setWeightValue(weightString);
                    weight.setRemarks(remarks);
                    weight.setDateMeasured(DateUtils.parseDateTimeAlt(dateTimeString));
                    weight.setCreatedAt(Calendar.getInstance().getTime());
                    weight.setSynced(false);
                    weight.setDeleted(false);

                    realm.insertOrUpdate(weight);
                }
            });
        }
        catch (Exception e)
        {
            Logger.info("INFO", "Insert weight to realm error: " + e);
            // saving is cleared only on this failure path, so after a failed insert the save
            // button works again.
            saving = false;
        }
        finally
        {
            // Runs whether or not the transaction succeeded, so the user always leaves this screen
            // after a save attempt.
            dashboardActivity.openScreen(27, null);
        }
    }

    /**
     * Validates the input, runs the duplicate check that fits the mode, and then sends control to
     * the create or update path.
     */
    private void saveWeight()
    {
        // A progress of 0 is the only value rejected; any value from 1 up to the bar's maximum is
        // accepted.
        if (weightSeekBar.getProgress() == 0)
        {
            AppUtils.showAlert("Please specify valid Weight.", dashboardActivity);
            return;
        }

        try
        {
            if (existingWeight == null)
            {
                // In create mode, a stored record for this member at the same parsed date and time
                // blocks the save.
                if (hasDuplicateWeight())
                {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                }

                // The flag is raised only after the checks pass, so a rejected attempt leaves the
                // save button active.
                saving = true;
                saveNewWeight();
            }
            else
            {
                // In edit mode, the check receives the record's own sync code so that the record
                // does not count as its own duplicate.
                if (hasDuplicateSyncCode(existingWeight.getSyncCode()))
                {
                    AppUtils.showAlert("The information inputted already exist.", dashboardActivity);
                    return;
                }

                saving = true;
                updateExistingWeight();
            }
        }
        catch (RealmException e)
        {
            // Realm errors thrown by the duplicate queries land here and are only logged, with
            // saving still false.
            Logger.error("LOG", e.toString());
        }
    }

    /**
     * Writes selectedCalendar into the date and time text views, which are the values that the
     * save and duplicate checks read back.
     */
    private void updateDateTimeText()
    {
        // Seconds and milliseconds are zeroed so that readings taken in the same minute share the
        // exact time the duplicate check compares.
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);

        // Produces a full month name, two-digit day and four-digit year, plus 12-hour time with a
        // marker such as "02:30 PM"; parseDateTime must accept these exact layouts.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        dateString = dateFormat.format(selectedCalendar.getTime());
        timeString = timeFormat.format(selectedCalendar.getTime());

        dateText.setText(dateString);
        timeText.setText(timeString);
    }

    /**
     * Changes the managed existing record in place inside a transaction; the sync code, member
     * code and creation time are kept as they were.
     */
    private void updateExistingWeight()
    {
        // existingWeight belongs to the realm field's instance, so it can be modified only inside
        // that instance's transaction.
        final ScheduleRecord weight = existingWeight;
        String dateTimeString = dateText.getText() + ", " + timeText.getText();
        String encryptedRemarks;

        if (notesEdit.getText().toString().isEmpty())
        {
            encryptedRemarks = AppUtils.encryptWithKey("remarks", "Weight captured on " + DateUtils.formatMonthDayYear(DateUtils.parseDateTime(dateTimeString)));
        }
        else
        {

            encryptedRemarks = AppUtils.encryptWithKey("remarks", notesEdit.getText().toString());
        }

        final String weightString = weightText.getText().toString();
        final String remarks = encryptedRemarks;
        final String dateTime = dateTimeString;

        try
        {
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    weight.setWeightValue(weightString);
                    weight.setRemarks(remarks);
                    weight.setDateMeasured(DateUtils.parseDateTimeAlt(dateTime));
                    weight.setSynced(true);
                    weight.setDeleted(false);
                }
            });
        }
        catch (Exception e)
        {
            Logger.info("INFO", "Insert weight to realm error: " + e);
        }
        finally
        {
            // Like the create path, this returns to screen 27 even if the transaction threw.
            dashboardActivity.openScreen(27, null);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id among back, save, the doctor container and the tips container; any
        // other id does nothing.
        switch (view.getId())
        {
            case R.id.imgBack:
                dashboardActivity.openScreen(27, null);
                break;
            case R.id.txtSave:
                // Ignores taps while a save is running, which prevents double inserts from rapid
                // taps.
                if (!saving)
                {
                    saveWeight();
                }
                break;
            case R.id.containerTalkToADoctor:
                // The doctor flow needs an email on file; without one the user is asked to add it
                // before checkEmailLogs can run.
                if (!AppState.profile.email.isEmpty())
                {
                    Logger.debug("print", "EMAIL ADDRESS: " + AppState.profile.email);
                    checkEmailLogs();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("To completely access the 24/7 Call-A-Doc, kindly input your email address.");
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dashboardActivity.showEmailUpdateFromDashboard();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.containerWellnessTips:
                dashboardActivity.openScreen(36, null);
                break;
            default:
                break;
        }
    }

    /**
     * Navigates to screen 27 and reports true to its caller.
     */
    @Override
    public boolean isChecked()
    {
        dashboardActivity.openScreen(27, null);
        return true;
    }

    /**
     * Reports whether this member already has a record at the date and time now on screen.
     */
    public boolean hasDuplicateWeight()
    {
        // Joined with ", " as the save paths do, so it resolves to the stored dateMeasured.
        String dateTime = dateText.getText() + ", " + timeText.getText();

        // Uses its own default instance, separate from the field, and closes it when done.
        Realm realm = Realm.getDefaultInstance();

        ScheduleRecord result = realm.where(ScheduleRecord.class)
                .equalTo("startDate", DateUtils.parseDateTime(dateTime))
                .equalTo("endHour", AppState.profile.memberCode)
                .findFirst();

        // The result is read as a boolean before close, since a Realm object cannot be used after
        // its instance closes.
        boolean hasDuplicate = (result != null);

        realm.close();

        return hasDuplicate;
    }

    /**
     * Looks for a Contact whose name differs from the given sync code, whose rank equals the
     * member code, and whose createdAt equals the parsed screen date and time.
     */
    public boolean hasDuplicateSyncCode(String syncCode)
    {
        // Date and time are joined by a single space here, and that string is what parseDateTime
        // receives.
        String dateMeasured = dateText.getText() + " " + timeText.getText();

        Realm realm = Realm.getDefaultInstance();

        Contact result = realm.where(Contact.class)
                .notEqualTo("name", syncCode)
                .equalTo("rank", AppState.profile.memberCode)
                .equalTo("createdAt", DateUtils.parseDateTime(dateMeasured))
                .findFirst();

        boolean hasDuplicate = (result != null);

        realm.close();

        return hasDuplicate;
    }

    /**
     * Returns the whole hours from startDate to endDate, truncated toward zero and negative when
     * endDate is earlier. For example, a gap of 150 minutes, or 9000000 ms, gives 2.
     */
    public long hoursBetween(Date startDate, Date endDate)
    {
        long diff = endDate.getTime() - startDate.getTime();
        long diffHours = diff / 3600000L;
        long hourRemainder = diff % 3600000L;
        long diffMinutes = hourRemainder / 60000L;
        long diffMillis = hourRemainder % 60000L;

        return diffHours;
    }

    /**
     * bindViews must run first; it fills the view fields used here.
     */
    protected void setClickListeners()
    {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        talkToDoctorContainer.setOnClickListener(this);
        wellnessTipsContainer.setOnClickListener(this);
    }

    /**
     * Opens a date picker and then a time picker, together limited so that no future reading can
     * be picked.
     */
    public void setupDatePicker()
    {
        selectedCalendar.set(Calendar.SECOND, 0);

        dateAndTimeContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new time picker is made on each tap and starts at the current selection in
                // 12-hour mode (the last argument is false). Seconds from the picker are ignored.
                final TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                    {
                        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedCalendar.set(Calendar.MINUTE, minute);

                        updateDateTimeText();
                    }
                }, selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), false);

                // Setting the date first and only then showing the time picker keeps the two steps
                // in order, so the time limit can depend on the chosen day.
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        selectedCalendar.set(Calendar.YEAR, year);
                        selectedCalendar.set(Calendar.MONTH, monthOfYear);
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // DAY_OF_YEAR together with YEAR identifies one calendar day, so this is
                        // true only for the day the fragment was opened.
                        boolean sameDate = selectedCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                                && selectedCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR);

                        if (sameDate)
                        {
                            Logger.debug("print", "Same Date");
                            // On today's date the time is capped at the present minute, read fresh
                            // from a new Calendar rather than from currentCalendar.
                            timePicker.setMaxTime(
                                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                    Calendar.getInstance().get(Calendar.MINUTE),
                                    0);
                        }

                        // getActivity must be non-null here; the picker is shown through the
                        // activity's support fragment manager.
                        FragmentManager fragmentmanager = getActivity().getSupportFragmentManager();
                        timePicker.show(fragmentmanager, "TimePickerDialog");
                    }
                };

                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(dashboardActivity, datePickerListener,
                        selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH),
                        selectedCalendar.get(Calendar.DAY_OF_MONTH));
                // The date picker's upper bound is the current moment, so future days are
                // unselectable.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Mirrors the seek bar's integer progress into weightText, which is the string both save paths
     * store as the weight.
     */
    public void setupSeekBar()
    {
        weightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                weightText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    /**
     * Opens the realm, picks create or edit mode, wires the pickers, and prefills the form when
     * editing.
     */
    protected void initData()
    {
        realm = Realm.getDefaultInstance();
        // getArguments must be non-null. A missing or unmatched "weight_id" leaves existingWeight
        // null and the screen in create mode.
        existingWeight = realm.where(ScheduleRecord.class).equalTo("title", getArguments().getString("weight_id")).findFirst();

        if (existingWeight != null)
        {
            saveText.setText("UPDATE");
        }

        weightSeekBar.getThumb().setColorFilter(ContextCompat.getColor(dashboardActivity, R.color._1dialog_header), PorterDuff.Mode.SRC_ATOP);

        setupSeekBar();
        setupDatePicker();

        // This fills the date and time for create mode; in edit mode the block below then
        // overwrites these texts with the stored values.
        updateDateTimeText();

        if (existingWeight != null)
        {
            descText.setText("Edit your status");
            // The stored weight must be a plain integer string, or parseInt throws; the seek bar
            // listener then also refreshes weightText.
            weightSeekBar.setProgress(Integer.parseInt(existingWeight.getWeight()));
            weightText.setText(String.valueOf(existingWeight.getWeight()));

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

            dateString = dateFormat.format(existingWeight.getDateMeasured());
            timeString = timeFormat.format(existingWeight.getDateMeasured());

            dateText.setText(dateString);
            timeText.setText(timeString);
            notesEdit.setText(AppUtils.decryptWithKey("remarks", existingWeight.getRemarks()));
            // The counter shows characters left out of 200, so prefilled notes of 35 characters
            // show 165.
            String notesCountString = String.valueOf(200 - notesEdit.getText().length());
            countText.setText(notesCountString);
        }
    }

    /**
     * Must run before the other setup methods, since it sets dashboardActivity and every view
     * field they use.
     */
    protected void bindViews()
    {
        dashboardActivity = (DashboardActivity) getActivity();

        cardTalkToADoctor = rootView.findViewById(R.id.cardTalkToADoctor);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        weightSeekBar = (SeekBar) rootView.findViewById(R.id.seekbarWeight);
        weightText = (TextView) rootView.findViewById(R.id.txtWeight);
        notesEdit = (EditText) rootView.findViewById(R.id.txtNotes);
        dateText = (TextView) rootView.findViewById(R.id.txtDate);
        timeText = (TextView) rootView.findViewById(R.id.txtTime);
        talkToDoctorContainer = (ConstraintLayout) rootView.findViewById(R.id.containerTalkToADoctor);
        wellnessTipsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerWellnessTips);
        dateAndTimeContainer = (ConstraintLayout) rootView.findViewById(R.id.containerDateAndTime);
        countText = (TextView) rootView.findViewById(R.id.txtCount);
        saveText = (TextView) rootView.findViewById(R.id.txtSave);
        descText = (TextView) rootView.findViewById(R.id.lblDesc);
        mealSpinner = (Spinner) rootView.findViewById(R.id.spinnerMeal);
        beforeMealRadio = (RadioButton) rootView.findViewById(R.id.rbnBefore);
        afterMealRadio = (RadioButton) rootView.findViewById(R.id.rbnAfter);

        // A member id of 0 hides the doctor card, so its container click cannot be reached.
        if (AppState.memberInfo.id == 0)
        {
            cardTalkToADoctor.setVisibility(View.GONE);
        }

        // Updates the remaining-characters counter after every edit, using the same
        // 200-minus-length rule as initData.
        notesEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            String notesCountString;

            @Override
            public void afterTextChanged(Editable editable)
            {
                notesCountString = String.valueOf(200 - notesEdit.getText().length());
                countText.setText(notesCountString);
            }
        });
    }

    /**
     * Binding comes first, then listeners, then data, because the later steps read the bound views
     * and the activity reference.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout._1fragment_stats_weight_create, container, false);

        bindViews();
        setClickListeners();
        initData();

        return rootView;
    }
}
