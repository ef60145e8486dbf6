/*
 * Lets the user create or change a repeating medicine reminder, saves it in Realm as a
 * ServiceRecord and sets a matching repeating alarm. loadData reads the fragment arguments and
 * fills the form from a BillingRecord for a new reminder, or from a stored ServiceRecord when
 * editing. The pickers write formatted dates into the start and stop text views. saveReminder
 * parses those texts back, checks the spinners and hands off to createReminder or updateReminder,
 * and each of those writes the record in a transaction, calls scheduleAlarm and opens screen 38.
 * The chosen people live in the shared StringLists.ids and StringLists.names lists, which the
 * dependents list, the Done button and both label builders read and reset.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import medicine.reminder.adapter.DependentsAdapter;
import app.config.AppState;
import app.config.StringLists;
import app.data.BillingRecord;
import app.data.Customer;
import app.data.MemberInfo;
import app.data.ServiceRecord;
import logging.Logger;
import model.MemberItem;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.service.NewAlarmReceiver;

/**
 * Implements Checkable so its host can call isChecked, which navigates the same way as the back
 * image.
 */
public class MedicineReminderFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Set in bindViews and used for alerts, dialogs, the alarm service and navigation, so
     * bindViews must run before any of those.
     */
    DashboardActivity activity;
    private View rootView;
    private EditText reminderForEdit;
    private TextView medicineNameText, startDateText, stopDateText;
    private ImageView backImage;
    private Spinner intervalSpinner, dosageSpinner, measurementSpinner;
    private Button doneButton, submitButton;
    private RecyclerView dependentRecycler;
    private ConstraintLayout dependentContainer;
    /**
     * Opened in loadData with Realm.getDefaultInstance; every query and transaction in this
     * fragment except those in updateMedicineForLabel goes through it.
     */
    private Realm realmStore;
    /**
     * The record found by the reminder_id argument; when it is non-null, saveReminder updates it
     * instead of creating a new one.
     */
    private ServiceRecord reminder;
    /**
     * The record found by the medicine_id argument; when present, the medicine fields are taken
     * from it rather than from the reminder.
     */
    private BillingRecord medicine;
    private DependentsAdapter dependentAdapter;
    private RealmResults<Customer> dependentResults;
    /**
     * Regenerated by every saveReminder call; only createReminder uses it, as the record number
     * and the alarm's reminderId extra.
     */
    private String newReminderId;
    /**
     * Filled only by buildMedicineForNames with the ids of a stored reminder, in stored order.
     */
    private ArrayList<String> selectedMemberCodes = new ArrayList<>();
    /**
     * medicineForIds holds the chosen ids joined with "_", such as "12_34", and becomes "0" when
     * nobody was chosen; medicineForName is the matching display label.
     */
    private String medicineForName = "Me", medicineForIds = "", medicineId = "", medicineName = "", medicineNotes = "", medicineStrength = "", dose = "", medicineType = "";
    private Double medicineQuantity = 0.0;
    /**
     * dateTimeFormatNumeric uses the same pattern as updateDateTimeText, so the start text
     * round-trips; shortDateFormat parses the stop text and longDateFormat shows a stored end
     * date. Locale.US keeps month names English whatever the device language.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.US),
            dateTimeFormatNumeric = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US),
            shortDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US),
            longDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    /**
     * Shared by both pickers: each one sets fields on this calendar and then formats it, so the
     * stop picker keeps the time of day last chosen in the start picker.
     */
    Calendar calendar = Calendar.getInstance();
    private Date startDate = null, endDate = null;
    /**
     * Receives the computed dose count on save; the stored record's frequency gets the interval
     * position instead.
     */
    private int frequency = 0;
    /**
     * Indexed by interval spinner position minus one: position 1 ("once a day") gives 86400 s and
     * position 8 ("1 hour") gives 3600 s.
     */
    private final long[] intervalSeconds = {86400L,43200L,28800L,21600L,14400L,10800L,7200L,3600L};
    private String startDateLabel, stopDateLabel, startTimeLabel, stopTimeLabel;
    /**
     * Read from the arguments; it only decides where back navigation goes.
     */
    private Boolean isEdit = false;

    /**
     * The last broadcast token passed to setRepeating.
     */
    private PendingIntent alarmIntent;

    /**
     * Checks the form in a fixed order and stops at the first failure with an alert, so nothing is
     * stored or scheduled until every check passes.
     */
    private void saveReminder() {
        //validation
        if (startDateText.getText().toString().equals("choose date")) {
            AppUtils.showAlert("Kindly specify start date.", activity);
            return;
        }

        // Position 0 is the "dosage" hint. The check is skipped when measurement position 5
        // ("Drops") is chosen, the same position whose listener disables the dosage spinner.
        if(dosageSpinner.getSelectedItemPosition() == 0 && measurementSpinner.getSelectedItemPosition() != 5) {
            AppUtils.showAlert("Kindly specify dosage.", activity);
            return;
        }

            // Position 0 is the "measurement" hint.
            if (measurementSpinner.getSelectedItemPosition() == 0) {
                AppUtils.showAlert("Kindly specify measurement.", activity);
                return;
            }

        // Position 0 is the "choose interval" hint; rejecting it also keeps the later
        // intervalSeconds index (position minus one) from going negative.
        if (intervalSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Kindly specify interval.", activity);
            return;
        }

        if (stopDateText.getText().toString().equals("choose date")) {
            AppUtils.showAlert("Kindly specify ending date.", activity);
            return;
        }

        // Matches a typed "Me" in any letter case.
        if(reminderForEdit.getText().toString().equalsIgnoreCase("Me")) {
            medicineForName = "0";
        }

        // The start text uses the "MM/dd/yyyy hh:mm a" form; the stop text carries a full month
        // name from updateDateText, and SimpleDateFormat accepts full month names when parsing an
        // MMM field.
        try {
            startDate = dateTimeFormatNumeric.parse(String.valueOf(startDateText.getText()));
            endDate = shortDateFormat.parse(String.valueOf(stopDateText.getText()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The stop date parses to midnight, so a start at 08:00 on the 12th with a stop on the
        // 12th is refused because midnight of the 12th is before 08:00.
        if (endDate.before(startDate)) {
            AppUtils.showAlert("Start date should not be more than the stop date.", activity);
            return;
        }

        // Drops seconds and milliseconds so the alarm fires on the minute and the duplicate query
        // compares minute-level values.
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        startDate = c.getTime();


        // Reuses the same Calendar to bring the end date to the top of its hour; after a date-only
        // parse that is midnight.
        c.setTime(endDate);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        endDate = c.getTime();

        dateTimeFormat.format(endDate);

        // Gives a string such as "2 Tablet"; with Drops the dosage spinner sits at position 0,
        // giving "dosage Drops". loadData reads the first and last words back.
        dose  = dosageSpinner.getSelectedItem().toString() + " " + measurementSpinner.getSelectedItem().toString();
        newReminderId = UUID.randomUUID().toString();

        // A null or empty id list is stored and compared as "0".
        if (medicineForIds != null) {
            if (medicineForIds.isEmpty()) medicineForIds = "0";
        } else {
            medicineForIds = "0";
        }

        // Looks for a stored record whose serviceDesc, serviceGroup, dates, comment, unitCount and
        // provider equal this medicine name, strength, dates, dose, interval position and people.
        ServiceRecord exists = realmStore.where(ServiceRecord.class)
                .equalTo("serviceDesc", medicineName)
                .equalTo("serviceGroup", medicineStrength).equalTo("startDate", startDate).equalTo("endDate", endDate)
                        .equalTo("comment", dose).equalTo("unitCount", (intervalSpinner.getSelectedItemPosition()))
                .equalTo("provider", medicineForIds)
                .findFirst();

        // Editing skips the duplicate check, so saving an edit with unchanged values still goes
        // through.
        if (reminder != null) {
            updateReminder();
        } else {
            if(exists != null) {
                AppUtils.showAlert("This reminder already exist.", activity);
                return;
            }
            createReminder();
        }
    }

    /**
     * interval is the spinner position; intervalToMinutes turns it into the repeat length.
     */
    private void scheduleAlarm(Date startDate, int interval, int requestCode, String medicineName, String reminderId) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The request code, reminder number and label travel as extras on the broadcast to
        // NewAlarmReceiver.
        Intent intent = new Intent(activity, NewAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("reminderId", reminderId);
        intent.putExtra("medicineName", medicineName);

        // PendingIntent matching ignores extras, so this returns the token from any earlier
        // schedule with the same receiver and request code, and cancelling it clears that old
        // token before a new one is made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();

        // A fresh token carrying the current extras.
        alarmIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Position 2 gives 720 minutes, 720 * 60 * 1000 = 43,200,000 ms; the largest case, 1440
        // minutes, is 86,400,000 ms and still fits in an int.
        int intervalMillis = intervalToMinutes(interval) * 60 * 1000;
        // RTC_WAKEUP takes wall-clock time and wakes the device; the first firing is at startDate
        // and then once per interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startDate.getTime(), intervalMillis, alarmIntent);
    }

    /**
     * Needs reminder non-null and its stored record present, then copies the form values onto that
     * record.
     */
    private void updateReminder() {

        // Finds the stored record whose code is the reminder number and whose rank is the sync
        // number.
        final ServiceRecord oldReminder = realmStore.where(ServiceRecord.class)
                .equalTo("code", reminder.getReminderNo())
                .equalTo("rank", reminder.getSyncReminderNo())
                .findFirst();


        // Keeps the request code from creation, so scheduleAlarm's cancel reaches the alarm that
        // was set back then.
        int requestCode = oldReminder.getRequestCode();

        try {
            // executeTransaction commits when execute returns and cancels and rethrows if it
            // throws; the outer catch takes that exception.
            realmStore.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A RealmException from a setter is logged and swallowed here, so execute
                    // returns and the fields set before it are still committed.
                    try {
                        oldReminder.setStartDate(startDate);
                        oldReminder.setEndDate(endDate);
                        oldReminder.setMeasurement(String.valueOf(measurementSpinner.getSelectedItem()));
                        oldReminder.setIntervalCtr(intervalSpinner.getSelectedItemPosition());
                        oldReminder.setSyncReminderNo(reminder.getSyncReminderNo());
                        oldReminder.setMedicineName(medicineName);
                        oldReminder.setMedicineStrength(medicineStrength);
                        oldReminder.setActive(true);
                        oldReminder.setMedicineFor(medicineForIds);
                        oldReminder.setMemberCode(String.valueOf(AppState.profile.memberCode));
                        oldReminder.setMedicineName(medicineName);
                        oldReminder.setMedicineStrength(medicineStrength);
                        oldReminder.setDose(dose);
                        oldReminder.setMedicineQuantity(medicineQuantity);
                        oldReminder.setMedicineType(medicineType);
                        // Marks the record as changed and not yet synced; a new record gets
                        // updated false instead.
                        oldReminder.setUpdated(true);
                        oldReminder.setSynced(false);
                        oldReminder.setRequestCode(requestCode);

                        // The dose count runs from the start time up to midnight after the stop
                        // day (the record's frequency keeps the interval code, which the lists and
                        // NewAlarmReceiver read). Formatting and reparsing with shortDateFormat
                        // drops any time of day.
                        // Example: start at 08:00 on the 10th, stop on the 12th, twice a day.
                        // The end becomes 00:00 on the 13th, which is 64 h = 230400 s, and 230400
                        // / 43200 = 5, since integer division drops the remaining 0.33.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(endDate);
                        cal.add(Calendar.DATE, 1);
                        Date date = new Date();
                        String newEndDte = shortDateFormat.format(cal.getTime());
                        try {
                            date = shortDateFormat.parse(newEndDte);
                            Logger.debug("print", "enddate " + date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long diff = date.getTime() - startDate.getTime();
                        long days = TimeUnit.MILLISECONDS.toSeconds(diff);
                        long frequency = days / intervalSeconds[intervalSpinner.getSelectedItemPosition()-1];
                        int numericFrequency = Integer.parseInt("" + frequency);
                        Logger.debug("print", "frequency: " + frequency);
                        Logger.debug("print", "totalseconds: " + days);
                        Logger.debug("print", "interval: " + intervalSeconds[intervalSpinner.getSelectedItemPosition()-1]);
                        MedicineReminderFragment.this.frequency = numericFrequency;
                        oldReminder.setFrequency(intervalSpinner.getSelectedItemPosition());
                        // Editing restarts the taken count at zero.
                        oldReminder.setTakenCount(0);
                        // Clears the shared selection so the next screen starts empty.
                        StringLists.ids = new ArrayList<>();
                        StringLists.names = new ArrayList<>();
                    } catch (RealmException re){
                        Logger.info("INFO", "Update Reminder error: " + re.toString());
                    }
                }
            });
        } catch (Exception e) {
            // the alarm is scheduled in finally either way
        } finally {
            // Runs whether or not the transaction succeeded; the label is the decrypted name and
            // strength joined by a space.
            scheduleAlarm(startDate, intervalSpinner.getSelectedItemPosition(), requestCode, AppUtils.decryptWithKey("medicinaname", medicineName) + " " + AppUtils.decryptWithKey("medicinestrength", medicineStrength), oldReminder.getReminderNo());
            activity.openScreen(38, null);
        }
    }

    /**
     * Maps an interval spinner position to minutes; for positions 1 to 8 this equals
     * intervalSeconds[position - 1] / 60.
     */
    private int intervalToMinutes(int interval) {
        switch (interval) {
            case 1:
                return 1440;

            case 2:
                return 720;

            case 3:
                return 480;

            case 4:
                return 360;

            case 5:
                return 240;

            case 6:
                return 180;

            case 7:
                return 120;

            case 8:
                return 60;

            case 9:
                return 30;

            // Any other value gives a zero-length repeat.
            default:
                return 0;
        }
    }

    /**
     * Rebuilds the people label for a stored reminder; with "12_34", for example, both ids are
     * added to selectedMemberCodes and to StringLists.ids.
     */
    private String buildMedicineForNames(ServiceRecord record) {
        String[] arrValues = record.getMedicineFor().split("_");

        for (int i = 0 ; i < arrValues.length ; i++)
        {
            // loadData clears StringLists.ids first, so index i points to the same id in both
            // lists.
            selectedMemberCodes.add(String.valueOf(arrValues[i].trim()));
            StringLists.ids.add(String.valueOf(arrValues[i].trim()));
        }

        // Each id is looked up first as a Customer label, then as a MemberInfo member number, and
        // is shown as "Me" when it matches neither.
        for (int i = 0 ; i < selectedMemberCodes.size() ; i++) {
            Customer customer = realmStore.where(Customer.class)
                    .equalTo("label", selectedMemberCodes.get(i)).findFirst();

            if (customer != null) {
                // The first match starts the label and the id string; later ones are appended with
                // ", " and "_", so a customer then an unknown id gives "<first name>, Me" and
                // "12_34".
                if (i == 0) {
                    medicineForName = AppUtils.decryptWithKey("firstname", customer.getEmail());
                    if (StringLists.ids.size() > 0) {
                        medicineForIds = StringLists.ids.get(i);
                    }
                }
                else {
                    medicineForName = medicineForName + ", " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                    if (StringLists.ids.size() > 0) {
                        medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                    }
                }
            } else {
                MemberInfo members = realmStore.where(MemberInfo.class).equalTo("memberNo", selectedMemberCodes.get(i)).findFirst();

                if (members != null) {
                    // Member full names come in "Last, First" form. The part after the first comma
                    // (or the whole name when it has none) is lowercased and then capitalised, so
                    // "DELA CRUZ, JUAN" becomes "Juan".
                    String[] nameParts = members.getFullName().split(",");
                    String firstName = nameParts[nameParts.length > 1 ? 1 : 0].toLowerCase().trim();
                    String capitalized = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);

                    if (i == 0) {
                        medicineForName = capitalized;

                        if (StringLists.ids.size() > 0) {
                            medicineForIds = StringLists.ids.get(i);
                        }
                    }
                    else{
                        medicineForName = medicineForName + ", " + capitalized;

                        if (StringLists.ids.size() > 0) {
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                        }
                    }
                } else {
                    if (i == 0) {
                        medicineForName = "Me";

                        if (StringLists.ids.size() > 0)
                            medicineForIds = StringLists.ids.get(i);
                    }
                    else{
                        medicineForName = medicineForName + ", " + "Me";

                        if (StringLists.ids.size() > 0)
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                    }
                }
            }
        }

        // Builds the same candidate list as showDependentList: dependents sorted by joinedAt, then
        // members under the same principal code.
        RealmResults<MemberInfo> members = realmStore.where(MemberInfo.class)
                .equalTo("sourceCode", AppState.memberInfo.principalCode)
                .findAll();

        RealmResults<Customer> customer = realmStore.where(Customer.class)
                .equalTo("vip", false)
                .equalTo("age", AppState.profile.memberCode)
                .findAll().sort("joinedAt", Sort.ASCENDING);

        ArrayList<MemberItem> lstMembers  = new ArrayList<>();

        for (Customer dependent : customer) {
            lstMembers.add(new MemberItem(dependent));
        }

        for (MemberInfo temp3 : members) {
            lstMembers.add(new MemberItem(temp3));
        }

        // For each chosen id, the first candidate whose code matches ignoring case supplies its
        // name; an id without a match adds no name, so names can end up shorter than ids.
        for (int i = 0 ; i < StringLists.ids.size() ; i++) {
            for (int j = 0 ; j < lstMembers.size() ; j++) {
                if (lstMembers.get(j).getCode().equalsIgnoreCase(StringLists.ids.get(i))) {
                    StringLists.names.add(lstMembers.get(j).name);
                    break;
                }
            }
        }
        // Returns the label; medicineForIds has also been rebuilt along the way.
        return medicineForName;
    }

    /**
     * Inserts a new record from the form fields and schedules its alarm.
     */
    private void createReminder() {
        Calendar c = Calendar.getInstance();
        // The request code comes from the current time via DateUtils.toNumericStamp and is stored
        // on the record so later edits reuse it.
        final int requestCode = DateUtils.toNumericStamp(c.getTime());

        if (medicineForIds.isEmpty()) {
            medicineForIds = "0";
        }

        try {

            realmStore.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // Built unmanaged and filled in full before insertOrUpdate copies it into
                    // Realm.
                    ServiceRecord newReminder = new ServiceRecord();
                    newReminder.setStartDate(startDate);
                    newReminder.setEndDate(endDate);
                    newReminder.setMeasurement(String.valueOf(measurementSpinner.getSelectedItem()));
                    newReminder.setIntervalCtr(intervalSpinner.getSelectedItemPosition());
                    // Uses the UUID generated by saveReminder just before this call.
                    newReminder.setReminderNo(newReminderId);
                    newReminder.setSyncReminderNo(0);
                    newReminder.setMedicineNotes(medicineNotes);
                    newReminder.setMedicineName(medicineName);
                    newReminder.setMedicineStrength(medicineStrength);
                    newReminder.setActive(true);
                    newReminder.setMedicineFor(medicineForIds);
                    newReminder.setMemberCode(String.valueOf(AppState.profile.memberCode));
                    newReminder.setMedicineName(medicineName);
                    newReminder.setMedicineStrength(medicineStrength);
                    newReminder.setDose(dose);
                    newReminder.setTakenCount(0);

                    // Same dose count as updateReminder: seconds from the start to midnight
                    // after the stop day, divided by the interval length.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);
                    cal.add(Calendar.DATE, 1);
                    Date date = new Date();
                    String newEndDte = shortDateFormat.format(cal.getTime());
                    try {
                        date = shortDateFormat.parse(newEndDte);
                        Logger.debug("print", "enddate " + date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long diff = date.getTime() - startDate.getTime();
                    long days = TimeUnit.MILLISECONDS.toSeconds(diff);
                    long frequency = days / intervalSeconds[intervalSpinner.getSelectedItemPosition()-1];
                    int numericFrequency = Integer.parseInt("" + frequency);
                    Logger.debug("print", "frequency: " + frequency);
                    Logger.debug("print", "totalseconds: " + days);
                    Logger.debug("print", "interval: " + intervalSeconds[intervalSpinner.getSelectedItemPosition()-1]);
                    MedicineReminderFragment.this.frequency = numericFrequency;
                    // As in updateReminder, the record's frequency holds the interval position,
                    // not the computed count.
                    newReminder.setFrequency(intervalSpinner.getSelectedItemPosition());
                    newReminder.setMedicineQuantity(medicineQuantity);
                    newReminder.setMedicineType(medicineType);
                    newReminder.setUpdated(false);
                    newReminder.setSynced(false);
                    newReminder.setDateCreated(Calendar.getInstance().getTime());
                    newReminder.setRequestCode(requestCode);
                    // Writes the new record; the transaction commits when execute returns.
                    realm.insertOrUpdate(newReminder);

                    // Clears the shared selection once the record is written.
                    StringLists.ids = new ArrayList<>();
                    StringLists.names = new ArrayList<>();

                    // Navigates from inside the transaction; the finally block navigates again
                    // after scheduling.
                    activity.openScreen(38, null);
                }
            });
        } catch (Exception e) {
            // the alarm is scheduled in finally either way
        } finally {
            // Runs even when the transaction failed, with the new UUID as the alarm's reminder
            // number.
            scheduleAlarm(startDate, intervalSpinner.getSelectedItemPosition(), requestCode, AppUtils.decryptWithKey("medicinaname", medicineName) + " " + AppUtils.decryptWithKey("medicinestrength", medicineStrength), newReminderId);
            activity.openScreen(38, null);
        }
    }

    /**
     * Lists dependents (non-VIP customers whose age field equals the profile member code, oldest
     * joinedAt first) followed by members under the principal code, and shows the overlay.
     */
    private void showDependentList() {
        RealmResults<MemberInfo> members = realmStore.where(MemberInfo.class)
                .equalTo("sourceCode", AppState.memberInfo.principalCode)
                .findAll();


        dependentResults = realmStore.where(Customer.class)
                .equalTo("vip", false)
                .equalTo("age", AppState.profile.memberCode)
                .findAll().sort("joinedAt", Sort.ASCENDING);

        ArrayList<MemberItem> lstMembers  = new ArrayList<>();

        for (Customer dependent : dependentResults) {
            lstMembers.add(new MemberItem(dependent));
        }

        for (MemberInfo member : members) {
            lstMembers.add(new MemberItem(member));
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The adapter gets the shared StringLists.ids list itself, which onClick seeds and
        // updateMedicineForLabel reads.
        dependentAdapter = new DependentsAdapter(lstMembers, StringLists.ids, activity);
        dependentRecycler.setHasFixedSize(true);
        dependentRecycler.setLayoutManager(linearLayoutManager);
        dependentRecycler.setAdapter(dependentAdapter);
        // The overlay stays visible until btnDone hides it.
        dependentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * bindViews runs first because the other two use its views; setClickListeners runs before
     * loadData because loadData replaces the start and stop text listeners with picker listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout._1fragment_medicine_reminder_create, container, false);

        this.bindViews();
        this.setClickListeners();
        this.loadData();

        return this.rootView;
    }

    /**
     * The cast needs the host activity to be a DashboardActivity.
     */
    protected void bindViews() {
        activity = (DashboardActivity) this.getActivity();
        backImage = (ImageView) this.rootView.findViewById(R.id.imgBack);
        medicineNameText = (TextView) this.rootView.findViewById(R.id.txtMedicineName);
        startDateText = (TextView) this.rootView.findViewById(R.id.txtStartDate);
        stopDateText = (TextView) this.rootView.findViewById(R.id.txtStopDate);
        dosageSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerDosage);
        intervalSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerIntake);
        measurementSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerMeasurement);
        reminderForEdit = (EditText) this.rootView.findViewById(R.id.txtReminderFor);
        dependentContainer = (ConstraintLayout) this.rootView.findViewById(R.id.containerDependent);
        dependentRecycler = (RecyclerView) this.rootView.findViewById(R.id.recyclerViewDependent);
        doneButton = (Button) this.rootView.findViewById(R.id.btnDone);
        submitButton = (Button) this.rootView.findViewById(R.id.btnSubmit);
    }

    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        // These two listeners are replaced in loadData, so the fragment's own onClick never
        // handles the date texts.
        startDateText.setOnClickListener(this);
        stopDateText.setOnClickListener(this);
        reminderForEdit.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Needs non-null arguments and either a medicine_id that finds a BillingRecord or a
     * reminder_id that finds a ServiceRecord.
     */
    protected void loadData() {
        realmStore = Realm.getDefaultInstance();

        isEdit = getArguments().getBoolean("isEdit");

        medicineId = getArguments().getString("medicine_id");
        String reminderId = getArguments().getString("reminder_id");

        //view context
        reminder = realmStore.where(ServiceRecord.class).equalTo("code", reminderId).findFirst();
        //create context
        medicine = realmStore.where(BillingRecord.class).equalTo("reference", medicineId).findFirst();
        // Clears the shared lists so choices from an earlier screen do not carry over.
        StringLists.ids.clear();
        StringLists.names.clear();

        // A found BillingRecord takes precedence over the reminder for the medicine fields.
        if(medicine != null) {
            medicineName = medicine.getMedicineName();
            medicineStrength = medicine.getMedicineStrength();
            medicineType = medicine.getMedicineType();
            medicineQuantity = medicine.getMedicineQuantity();
            medicineNotes = medicine.getMedicineNotes();
            StringLists.names = new ArrayList<>();
            StringLists.ids = new ArrayList<>();
        } else {
            // Edit path; medicineForIds is read here and then rebuilt by buildMedicineForNames.
            medicineName = reminder.getMedicineName();
            medicineStrength = reminder.getMedicineStrength();
            medicineType = reminder.getMedicineType();
            medicineQuantity = reminder.getMedicineQuantity();
            medicineForIds = reminder.getMedicineFor();
            medicineForName = buildMedicineForNames(reminder);
            medicineNotes = reminder.getMedicineNotes();
        }

        // The title argument is used only when neither record was found.
        if(medicine != null)
        medicineNameText.setText(AppUtils.decryptWithKey("medicinename", medicine.getMedicineName()));
        else if(reminder != null)
            medicineNameText.setText(AppUtils.decryptWithKey("medicinename", reminder.getMedicineName()));
        else
            medicineNameText.setText(getArguments().getString("title"));

        // Positions matter: "1/2" is 1, "1" to "10" are 2 to 11, and the dose switch below relies
        // on this order.
        String[] dosage = new String[]
                {"dosage", "1/2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

        ArrayAdapter<String> dosageAdapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item_gray, dosage);
        dosageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        dosageSpinner.setAdapter(dosageAdapter);

        // Position 5 is "Drops" and position 6 is "As needed", matching the checks in saveReminder
        // and the listener below.
        String[] measurement = new String[]
                {"measurement", "Capsule", "Tablet", "Tablespoon", "Teaspoon", "Drops", "As needed"};

        ArrayAdapter<String> measurementAdapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item_gray, measurement);
        measurementAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        measurementSpinner.setAdapter(measurementAdapter);

        // Choosing Drops resets dosage to its hint and locks it; any other choice unlocks it
        // again.
        measurementSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 5) {
                            dosageSpinner.setSelection(0,true);
                            dosageSpinner.setEnabled(false);
                        } else {
                            dosageSpinner.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        dosageSpinner.setEnabled(true);
                    }
                });


        // Positions 1 to 8 index intervalSeconds and intervalToMinutes.
        String[] interval = new String[]
                {"choose interval", "once a day", "twice a day", "8 hours", "6 hours",
                        "4 hours", "3 hours", "2 hours", "1 hour"};

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item_gray, interval);
        intervalAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        intervalSpinner.setAdapter(intervalAdapter);
        // Attaches the picker listeners; the label fields passed in are not read by them.
        bindStartDateTimePicker(startDateText, startDateLabel, startTimeLabel);
        bindStopDatePicker(stopDateText, stopDateLabel, stopTimeLabel);

        if (reminder != null) {
            medicineNameText.setText(AppUtils.decryptWithKey("medicinename", medicineName));
            // The stored start is shown in the numeric form saveReminder parses, and the end in
            // the long month-name form.
            startDateText.setText(dateTimeFormatNumeric.format(reminder.getStartDate()));
            stopDateText.setText(longDateFormat.format(reminder.getEndDate()));

            // A dose such as "2 Tablet" splits into "2" and "Tablet". The first part picks the
            // dosage position and the last picks the measurement ("needed" in "2 As needed").
            String[] newDose = reminder.getDose().split(" ");

            // A 30-character label becomes its first 25 characters plus "...", 28 in all; this
            // affects the display only.
            if (medicineForName.length() >= 25) {
                String truncatedName = "";

                for (int i = 0; i < 25; i++) {
                    truncatedName = truncatedName + (medicineForName.charAt(i));
                }

                medicineForName = truncatedName + "...";
            }

            reminderForEdit.setText(medicineForName);

            // The first dose word picks the dosage position; a word not listed leaves the hint
            // selected.
            switch (newDose[0]) {
                case "1":
                    dosageSpinner.setSelection(2);
                    break;
                case "2":
                    dosageSpinner.setSelection(3);
                    break;
                case "3":
                    dosageSpinner.setSelection(4);
                    break;
                case "4":
                    dosageSpinner.setSelection(5);
                    break;
                case "5":
                    dosageSpinner.setSelection(6);
                    break;
                case "6":
                    dosageSpinner.setSelection(7);
                    break;
                case "7":
                    dosageSpinner.setSelection(8);
                    break;
                case "8":
                    dosageSpinner.setSelection(9);
                    break;
                case "9":
                    dosageSpinner.setSelection(10);
                    break;
                case "10":
                    dosageSpinner.setSelection(11);
                    break;
                case "1/2":
                    dosageSpinner.setSelection(1);
                    break;
            }

            // The last word is lowercased, so "As needed" matches as "needed".
            switch (newDose[newDose.length - 1].trim().toLowerCase()) {
                case "teaspoon":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(4, true);
                    dosageSpinner.setEnabled(true);
                    break;
                case "tablespoon":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(3, true);
                    dosageSpinner.setEnabled(true);
                    break;
                case "needed":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(6, true);
                    dosageSpinner.setEnabled(false);
                    break;
                case "tablet":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(2, true);
                    dosageSpinner.setEnabled(true);
                    break;
                case "drops":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(5, true);
                    dosageSpinner.setEnabled(false);
                    break;
                case "capsule":
                    Logger.debug("print", newDose[1]);
                    measurementSpinner.setSelection(1, true);
                    dosageSpinner.setEnabled(true);
                    break;
            }

            // Stored interval values 1 to 8 map to the same spinner position; any other value
            // leaves the hint, which saveReminder then rejects.
            switch (reminder.getIntervalCtr()) {
                case 1:
                    intervalSpinner.setSelection(1);
                    break;
                case 2:
                    intervalSpinner.setSelection(2);
                    break;
                case 3:
                    intervalSpinner.setSelection(3);
                    break;
                case 4:
                    intervalSpinner.setSelection(4);
                    break;
                case 5:
                    intervalSpinner.setSelection(5);
                    break;
                case 6:
                    intervalSpinner.setSelection(6);
                    break;
                case 7:
                    intervalSpinner.setSelection(7);
                    break;
                case 8:
                    intervalSpinner.setSelection(8);
                    break;
            }
        }
    }

    /**
     * Navigates back the same way as the back image and always returns true.
     */
    @Override
    public boolean isChecked() {
        if(isEdit) {
            activity.openScreen(38, null);
        } else {
            Bundle data = new Bundle();
            data.putBoolean("isCreate", true);
            activity.openScreen(39, data);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtReminderFor:
                // With nothing chosen yet, the user's own member code is added as "Me" so the list
                // opens with them selected.
                if (StringLists.ids.size() == 0) {
                    StringLists.ids.add(String.valueOf(AppState.profile.memberCode));
                    StringLists.names.add("Me");
                }

                showDependentList();
                break;

            case R.id.btnDone:
                if (StringLists.ids.size() == 0) {
                    StringLists.ids.add(String.valueOf(AppState.profile.memberCode));
                    StringLists.names.add("Me");
                }

                // Hides the overlay, then rebuilds the label from the shared lists.
                dependentContainer.setVisibility(View.GONE);
                updateMedicineForLabel();
                break;

            case R.id.btnSubmit:
                saveReminder();
                break;

            case R.id.imgBack:

                // Editing returns to screen 38; creating opens screen 39 with isCreate set.
                if (isEdit) {
                    activity.openScreen(38, null);
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("isCreate", true);
                    activity.openScreen(39, data);
                }
                break;
        }
    }

    /**
     * Rebuilds the label and id string from StringLists.ids, but only when at least one name is
     * present.
     */
    protected void updateMedicineForLabel() {
        if (StringLists.names.size() > 0) {
            medicineForName = "";
            medicineForIds = "";
            for (int i = 0; i < StringLists.ids.size(); i++) {
                Customer constCustomer = Realm.getDefaultInstance().where(Customer.class)
                        .equalTo("label", StringLists.ids.get(i)).findFirst();

                if (constCustomer != null) {
                    // Exactly two ids are joined with " and ", giving "Ann and Ben"; any other
                    // count uses ", ", giving "Ann, Ben, Cy".
                    if (StringLists.ids.size() == 2) {
                        if (i == 0) {
                            medicineForName = AppUtils.decryptWithKey("firstname", constCustomer.getEmail());
                            medicineForIds = StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(i)));
                        } else {
                            medicineForName = medicineForName + " and " + AppUtils.decryptWithKey("firstname", constCustomer.getEmail());
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", constCustomer.getEmail()));
                        }
                    } else {
                        if (i == 0) {
                            medicineForName = AppUtils.decryptWithKey("firstname", constCustomer.getEmail());
                            medicineForIds = StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(i)));
                        } else {
                            medicineForName = medicineForName + ", " + AppUtils.decryptWithKey("firstname", constCustomer.getEmail());
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", constCustomer.getEmail()));
                        }
                    }
                } else {
                    // An id that is not a dependent code is looked up as a member number with a
                    // "Last, First" full name; an id matching neither is shown as "Me".
                    MemberInfo members = realmStore.where(MemberInfo.class).equalTo("memberNo", StringLists.ids.get(i)).findFirst();
                    // An id matching neither table falls back to "me", which the capitalising
                    // below turns into "Me".
                    String[] nameParts = members != null ? members.getFullName().split(",") : new String[] {"me"};
                    String firstName = nameParts[nameParts.length > 1 ? 1 : 0].toLowerCase().trim();
                    String capitalized = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);

                    if (StringLists.ids.size() == 2) {
                        if (i == 0) {
                            medicineForName = capitalized;
                            medicineForIds = StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(i)));
                        } else {
                            medicineForName = medicineForName + " and " + capitalized;
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + capitalized);
                        }
                    } else {
                        if (i == 0) {
                            medicineForName = capitalized;
                            medicineForIds = StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(i)));
                        } else {
                            medicineForName = medicineForName + ", " + capitalized;
                            medicineForIds = medicineForIds + "_" + StringLists.ids.get(i);
                            Logger.debug("print", "MedicineFor ID: " + StringLists.ids.get(i));
                            Logger.debug("print", "MedicineFor Name: " + capitalized);
                        }
                    }
                }
            }

            // Same 25-character truncation as loadData.
            if (medicineForName.length() >= 25) {
                String truncatedName = "";

                for (int i = 0; i < 25; i++) {
                    truncatedName = truncatedName + (medicineForName.charAt(i));
                }

                medicineForName = truncatedName + "...";
            }

            reminderForEdit.setText(medicineForName);
        }
    }

    /**
     * Attaches the date-then-time picker to the start date text.
     */
    public void bindStartDateTimePicker(final TextView view, String startDateLabel, String startTimeLabel) {
        view.setOnClickListener(new DateTimeClickListener(this, view));
    }

    /**
     * Opens a date dialog and then a time dialog; both write to the fragment's shared calendar
     * before the text is updated.
     */
    class DateTimeClickListener implements View.OnClickListener {

        final MedicineReminderFragment fragment;
        final TextView view;

        DateTimeClickListener(MedicineReminderFragment fragment, TextView textView) {
            super();
            this.fragment = fragment;
            view = textView;
        }

        public void onClick(View view) {
            // The time dialog starts at the shared calendar's time; it is built now but shown only
            // after a date is set.
            int hour = fragment.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = fragment.calendar.get(Calendar.MINUTE);


            DateSetListener dateSetListener = new DateSetListener(this, (new TimePickerDialog(fragment.activity, new TimeSetListener(this), hour, minute, DateFormat.is24HourFormat(fragment.activity))));
            DatePickerDialog dateDialog = new DatePickerDialog(fragment.activity, dateSetListener, fragment.calendar.get(Calendar.YEAR), fragment.calendar.get(Calendar.MONTH), fragment.calendar.get(Calendar.DAY_OF_MONTH));
            // The minimum date is one second before now, so today stays selectable and earlier
            // days do not.
            dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            dateDialog.show();
        }

        class DateSetListener implements DatePickerDialog.OnDateSetListener {

            final DateTimeClickListener listener;
            final TimePickerDialog timeDialog;

            DateSetListener(DateTimeClickListener listener, TimePickerDialog timePickerDialog) {
                super();
                this.listener = listener;
                timeDialog = timePickerDialog;
            }

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Sets only the date fields and then opens the time dialog; if that dialog is
                // dismissed, the calendar date has changed but the text has not.
                listener.fragment.calendar.set(Calendar.YEAR, year);
                listener.fragment.calendar.set(Calendar.MONTH, month);
                listener.fragment.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                timeDialog.show();
            }
        }

        class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

            final DateTimeClickListener listener;

            TimeSetListener(DateTimeClickListener listener) {
                super();
                this.listener = listener;
            }

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Completes the date and time and writes the numeric text that saveReminder
                // parses.
                listener.fragment.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                listener.fragment.calendar.set(Calendar.MINUTE, minute);
                listener.fragment.updateDateTimeText(listener.view);
            }
        }
    }

    /**
     * Date-only picker for the stop date.
     */
    class DateClickListener implements View.OnClickListener {

        final MedicineReminderFragment fragment;
        final TextView view;

        DateClickListener(MedicineReminderFragment fragment, TextView textView) {
            super();
            this.fragment = fragment;
            view = textView;
        }

        public void onClick(View view) {
            int hour = fragment.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = fragment.calendar.get(Calendar.MINUTE);

            EndDateSetListener endDateSetListener = new EndDateSetListener(this);
            // The dialog opens on tomorrow and tomorrow is also its minimum date, so the stop date
            // is always after today.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.DAY_OF_YEAR, 1);
            Date newDate = newCalendar.getTime();
            DatePickerDialog dateDialog = new DatePickerDialog(fragment.activity, endDateSetListener, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.getDatePicker().setMinDate(newDate.getTime());
            dateDialog.show();
        }

        class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

            final DateClickListener listener;

            EndDateSetListener(DateClickListener listener) {
                super();
                this.listener = listener;
            }

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Sets only the date fields; the shared calendar keeps its earlier time, but
                // updateDateText writes no time.
                listener.fragment.calendar.set(Calendar.YEAR, year);
                listener.fragment.calendar.set(Calendar.MONTH, month);
                listener.fragment.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                listener.fragment.updateDateText(listener.view);
            }
        }
    }

    /**
     * Its pattern must stay the same as dateTimeFormatNumeric, or saveReminder cannot parse the
     * start text.
     */
    final void updateDateTimeText(TextView view) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        view.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Same pattern as longDateFormat, and it shares the month-name field that shortDateFormat
     * parses in saveReminder.
     */
    final void updateDateText(TextView view) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        view.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Attaches the date-only picker to the stop date text.
     */
    public void bindStopDatePicker(final TextView view, String stopDateLabel, String stopTimeLabel) {
        view.setOnClickListener(new DateClickListener(this, view));
    }
}
