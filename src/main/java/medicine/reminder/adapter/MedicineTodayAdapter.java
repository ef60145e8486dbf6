/*
 * Lists today's reminders, each row showing name, decrypted strength, who it is for, an alarm
 * switch and, for scheduled reminders, the dose time due now or next plus the following one when
 * it falls before endOfDay. That time is found by stepping from the reminder's start time by
 * intervalHours until reaching the present. Pressing the switch finds the matching ServiceRecord
 * in Realm, schedules or cancels a repeating broadcast to NewAlarmReceiver through AlarmManager
 * using intervalMinutes, saves the flag and asks the fragment to reload. The Realm field is set in
 * onCreateViewHolder, so binding and toggling need a created holder first.
 */
package medicine.reminder.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Customer;
import app.data.MemberInfo;
import app.data.ServiceRecord;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import model.MedicineReminder;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.service.NewAlarmReceiver;

import app.reminder.MedicineReminderDashboardFragment;

import app.util.AppUtils;
import app.util.StringUtils;

public class MedicineTodayAdapter extends RecyclerView.Adapter<MedicineTodayAdapter.TodayViewHolder> {

    /**
     * Backing list, the caller's own object; setReminders swaps it.
     */
    public List<MedicineReminder> reminders;
    private DashboardActivity activity;
    /**
     * Replaced by each scheduleAlarm or cancelAlarm call.
     */
    private PendingIntent alarmIntent;
    MedicineReminderDashboardFragment listener;
    /**
     * Set from Realm.getDefaultInstance() whenever a holder is created; null before the first one.
     */
    private Realm realm;
    /**
     * Scratch state for buildReminderForText, reset on each call.
     */
    private String reminderForText = "";
    private ArrayList<String> memberCodes = new ArrayList<>();

    public class TodayViewHolder extends RecyclerView.ViewHolder {

        TextView dosageText;
        TextView nameText;
        TextView intakeText;
        TextView forText;
        SwitchCompat alarmSwitch;

        /**
         * Rows here carry no delete control; only the text views and the switch are cached.
         */
        public TodayViewHolder(View itemView) {

            super(itemView);
            dosageText = itemView.findViewById(R.id.txtDosage);
            nameText = itemView.findViewById(R.id.txtName);
            intakeText = itemView.findViewById(R.id.txtIntakeMeasurement);
            forText = itemView.findViewById(R.id.txtMedicineFor);
            alarmSwitch = itemView.findViewById(R.id.alarmSwitch);
        }
    }

    public MedicineTodayAdapter(List<MedicineReminder> Reminders, MedicineReminderDashboardFragment listender, DashboardActivity act) {
        this.reminders = Reminders;
        this.activity = act;
        this.listener = listender;
    }

    @Override
    public TodayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        realm = Realm.getDefaultInstance();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout._1adapter_medicine_reminder_today, viewGroup, false);

        return new TodayViewHolder(v);
    }

    /**
     * Step size for the schedule walk in onBindViewHolder: hours for codes 1 to 8, but code 9
     * gives 30, which the caller adds as minutes; any other code gives 0.
     */
    private int intervalHours(int frequency) {

        int millis = 0;

        switch (frequency) {
            case 1:
                millis = 24;
                break;

            case 2:
                millis = 12;
                break;

            case 3:
                millis = 8;
                break;

            case 4:
                millis = 6;
                break;

            case 5:
                millis = 4;
                break;

            case 6:
                millis = 3;
                break;

            case 7:
                millis = 2;
                break;

            case 8:
                millis = 1;
                break;
            case 9:
                millis = 30;
                break;
        }

        return millis;
    }


    /**
     * Repeat interval in minutes for scheduleAlarm: code 4 gives 60 × 6 = 360, code 9 gives 30,
     * unknown codes 0.
     */
    private int intervalMinutes(int frequency) {

        int millis = 0;

        switch (frequency) {
            case 1:
                millis = 60 * 24;
                break;

            case 2:
                millis = 60 * 12;
                break;

            case 3:
                millis = 60 * 8;
                break;

            case 4:
                millis = 60 * 6;
                break;

            case 5:
                millis = 60 * 4;
                break;

            case 6:
                millis = 60 * 3;
                break;

            case 7:
                millis = 60 * 2;
                break;

            case 8:
                millis = 60;
                break;
            case 9:
                millis = 30;
                break;
        }

        return millis;
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public void onBindViewHolder(TodayViewHolder personViewHolder, int position) {

        MedicineReminder reminder = reminders.get(position);
        try {
            personViewHolder.nameText.setText(StringUtils.toTitleCase(reminder.getMedicineName()).trim());
            personViewHolder.dosageText.setText(" " + AppUtils.decryptWithKey("medicinestrength", reminder.getMedicineStrength()));
        } catch (Exception e) {
            personViewHolder.nameText.setText(StringUtils.toTitleCase(reminder.getMedicineName()).trim());
            personViewHolder.dosageText.setText(" " + AppUtils.decryptWithKey("medicinestrength", reminder.getMedicineStrength()));
        }

        // Builds the names from Realm, so realm must already be open, and overwrites the shared
        // scratch fields.
        personViewHolder.forText.setText("Reminder for: " + buildReminderForText(reminder));

        String stopReminder = "";

        // A frequency of 0 means there is no schedule, so the time text is cleared and the switch
        // gets no listener in this bind.
        if (reminder.getFrequency() != 0) {

            // 12-hour time with an AM/PM marker, such as "04:00 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

            Date deviceTime = Calendar.getInstance().getTime();
            // Starts at the stored start time, which must be set, and ends as the dose time shown.
            Date currentTime = reminder.getStartTime();

            // Holds minutes, not hours, when frequency is 9; the adds below pick MINUTE or HOUR to
            // match.
            int hours = intervalHours(reminder.getFrequency());

            Calendar xcal = Calendar.getInstance();
            xcal.setTime(currentTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(currentTime);
            if (reminder.getFrequency() == 9)
                cal.add(Calendar.MINUTE, hours);
            else
                cal.add(Calendar.HOUR, hours);
            // nextTime starts one interval after the start time; when the start is still in the
            // future the loop is skipped and these two are shown as they are.
            Date nextTime = cal.getTime();

            // Calcuate next reminder based on schedule
            if (deviceTime.compareTo(currentTime) > 0) {

                // Steps forward from the start time one interval at a time until currentTime is at
                // or after now; nextTime stays one interval later. With start 08:00, frequency 3
                // and now 13:00, the first step gives currentTime 16:00 and nextTime 00:00. Only a
                // zero interval, whose time never advances, stops when j reaches 25, with the last
                // step undone.
                for (int j = 0; ; j++) {
                    Date tempTime = currentTime;
                    currentTime = nextTime;

                    // Without this exit a zero step would leave currentTime unchanged and the loop
                    // would never end when the start lies in the past; an unmapped code such as 10
                    // gives hours 0.
                    if (j > 24 && hours <= 0) {
                        nextTime = currentTime;
                        currentTime = tempTime;

                        break;
                    }

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(currentTime);
                    if (reminder.getFrequency() == 9)
                        cal2.add(Calendar.MINUTE, hours);
                    else
                        cal2.add(Calendar.HOUR, hours);
                    nextTime = cal2.getTime();

                    // Stops at the first dose time not earlier than now; otherwise another
                    // interval is added.
                    if (deviceTime.compareTo(currentTime) <= 0) {
                        break;
                    }
                }
            }

            // Set before this bind attaches its listener; a listener left from an earlier bind
            // ignores it because it acts only while the switch is pressed.
            personViewHolder.alarmSwitch.setChecked(reminder.isAlarmEnabled());

            //if its still today, check for the next reminder, otherwise only date
            if (endOfDay().compareTo(nextTime) > 0) {
                // With start 08:00, frequency 3 and now 13:00, currentTime 16:00 and nextTime
                // 00:00 the next day fall before endOfDay, so the text reads "Take <intake> at
                // 04:00 PM (next 12:00 AM)".
                stopReminder = "Take " + reminder.getIntakeMeasurement() + " at " + sdf.format(currentTime.getTime()) + " (next " + sdf.format(nextTime.getTime()) + ")";
            } else {
                // When the next dose is not before endOfDay only the current dose time is shown.
                stopReminder = "Take " + reminder.getIntakeMeasurement() + " at " + sdf.format(currentTime.getTime());
            }

            personViewHolder.intakeText.setText(stopReminder);

            personViewHolder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                int frequency;

                {
                    frequency = reminder.getFrequency();
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user presses change the alarm; programmatic setChecked calls pass
                    // through untouched.
                    if (buttonView.isPressed()) {
                        if (isChecked) {
                            toggleReminder(reminder, Boolean.TRUE);
                        } else {
                            toggleReminder(reminder, Boolean.FALSE);
                        }
                    }
                }
            });
        } else {
            // Cleared before setChecked so a listener kept from the holder's previous bind cannot
            // run on this reminder; the intake text becomes the empty stopReminder.
            personViewHolder.alarmSwitch.setOnCheckedChangeListener(null);
            personViewHolder.alarmSwitch.setChecked(reminder.isAlarmEnabled());
            personViewHolder.intakeText.setText(stopReminder);
        }

        personViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Bundle args = new Bundle();
                args.putString("reminder_id", reminder.getReminderNo());
                args.putBoolean("isEdit", true);
                // Opens screen 41 of the activity with the reminder number and the edit flag.
                activity.openScreen(41, args);
            }
        });
    }

    private void toggleReminder(MedicineReminder reminder, Boolean isEnabled) {
        updateReminderAlarm(reminder, isEnabled);
    }

    // method to update DB
    private Boolean updateReminderAlarm(final MedicineReminder reminder, final Boolean isEnabled) {
        // Matches code and rank to the reminder and sync numbers; the record must exist, since its
        // fields are read with no null check.
        final ServiceRecord record = realm.where(ServiceRecord.class).equalTo("code", reminder.getReminderNo()).equalTo("rank", reminder.getSyncReminderNo()).findFirst();
        // Alarm label: plain medicine name, a space, then the decrypted strength.
        String alarmName = reminder.getMedicineName() + " " + AppUtils.decryptWithKey("medicinestrength", reminder.getMedicineStrength());

        // For setting on / off of alarm
        if (isEnabled) {
            scheduleAlarm(record.getStartDate(), record.getFrequency(), record.getRequestCode(), alarmName, record.getReminderId());
        } else {
            cancelAlarm(record.getStartDate(), record.getFrequency(), record.getRequestCode(), alarmName, record.getReminderId());
        }

        // All three returns give TRUE and toggleReminder ignores it; a failed transaction only
        // skips the fragment reload.
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    record.setAlarmEnabled(isEnabled);
                    // Saved in the same transaction as the flag: synced, not dirty.
                    record.setSynced(true);
                    record.setDirty(false);
                }
            });

            listener.loadAllReminders();
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.TRUE;
        } catch (Throwable e) {
            return Boolean.TRUE;
        }
    }

    private void scheduleAlarm(Date StartDate, int frequency, int requestCode, String medicineName, String reminderId) {

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, NewAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("reminderId", reminderId);
        intent.putExtra("medicineName", medicineName);

        PendingIntent restartIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // With FLAG_UPDATE_CURRENT a PendingIntent with the same request code and intent, extras
        // aside, would be reused; cancelling it first makes the next getBroadcast create a new
        // one.
        restartIntent.cancel();

        alarmIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Code 9 gives 30 × 60 × 1000 = 1,800,000 ms; an unknown code gives an interval of 0.
        int millis = intervalMinutes(frequency) * 60 * 1000;

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, StartDate.getTime(), millis, alarmIntent);
    }

    private void cancelAlarm(Date StartDate, int frequency, int requestCode, String medicineName, String reminderId) {
        // Same intent and request code as scheduleAlarm, so getBroadcast resolves to the
        // registered PendingIntent, which is cancelled and removed from AlarmManager.
        Intent intent = new Intent(activity, NewAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("reminderId", reminderId);
        intent.putExtra("medicineName", medicineName);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        alarmIntent.cancel();
        alarmManager.cancel(alarmIntent);
    }

    // method to build medicine entry for page
    private String buildReminderForText(MedicineReminder reminder) {

        reminderForText = "";
        // Without this reset memberCodes would keep growing across rows, and an empty code list
        // would return the previous row's text.
        memberCodes = new ArrayList<>();

        // Underscore-separated codes: "A_B" gives two, "" one empty code, "_" none.
        String arr[] = reminder.getMemberCodes().split("_");
        for (int i = 0; i < arr.length; i++) {
            memberCodes.add(arr[i]);
        }

        //if there are family members, put there names
        for (int i = 0; i < memberCodes.size(); i++) {
            // Customers are matched on title here, and found customers are always joined with ",
            // ", while member names use " and " when there are exactly two codes.
            Customer customer = realm.where(Customer.class).equalTo("title", memberCodes.get(i)).findFirst();

            if (customer != null) {
                if (i == 0) {
                    reminderForText = AppUtils.decryptWithKey("firstname", customer.getEmail());
                } else {
                    reminderForText = reminderForText + ", " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                }
            } else {
                MemberInfo memberInfo = realm.where(MemberInfo.class).equalTo("memberNo", memberCodes.get(i)).findFirst();
                if (memberInfo != null) {
                    // The text after the comma is used, or the whole name when it has no comma;
                    // only blanks after the comma make substring throw. For example "LAST, FIRST"
                    // becomes "First".
                    String names[] = memberInfo.getFullName().split(",");

                    String owner = names[names.length > 1 ? 1 : 0].toLowerCase().trim();
                    String scap = owner.substring(0, 1).toUpperCase() + owner.substring(1);

                    if (memberCodes.size() == 2) {
                        if (i == 0) {
                            reminderForText = scap;
                        } else {
                            reminderForText = reminderForText + " and " + scap;
                        }
                    } else {
                        if (i == 0) {
                            reminderForText = scap;
                        } else {
                            reminderForText = reminderForText + ", " + scap;
                        }
                    }
                } else {
                    // Unresolved codes read "Me", joined with ", " regardless of the code count.
                    if (i == 0) {
                        reminderForText = "Me";
                    } else {
                        reminderForText = reminderForText + ", Me";
                    }
                }
            }
        }

        // Covers the no-code case, such as "_", so the returned text is never empty.
        if (reminderForText.isEmpty()) {
            reminderForText = "Me";
        }

        return reminderForText;
    }


    /**
     * Calendar.HOUR is the 12-hour field, so with the lenient default calendar 24 rolls past
     * midnight: called before noon this gives 00:59 the next day, after noon 12:59 the next day,
     * with seconds kept from now.
     */
    private Date endOfDay() {

        Date today = Calendar.getInstance().getTime();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.set(Calendar.HOUR, 24);
        c.set(Calendar.MINUTE, 59);
        return c.getTime();
    }

    // replace the reminders and refresh the list
    public void setReminders(ArrayList<MedicineReminder> reminders) {
        // Takes an ArrayList but stores it in the List field, then rebinds every row.
        this.reminders = reminders;
        this.notifyDataSetChanged();
    }
}
