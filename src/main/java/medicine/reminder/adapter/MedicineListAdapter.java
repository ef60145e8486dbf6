/*
 * Binds a list of medicine reminders to RecyclerView rows showing name, decrypted strength, who it
 * is for, a frequency summary, an alarm switch and a swipe-revealed delete panel. Pressing the
 * switch finds the matching ServiceRecord in Realm, schedules or cancels a repeating AlarmManager
 * broadcast to NewAlarmReceiver keyed by the record's request code, stores the flag and asks the
 * dashboard fragment to reload. Delete runs through DeleteClickListener into deleteReminder, which
 * drops the row, cancels the alarm and deletes the record. The Realm field is first set in
 * onCreateViewHolder, so binding, toggling and deleting depend on a created holder.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Customer;
import app.data.MemberInfo;
import app.data.ServiceRecord;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import logging.Logger;

import model.MedicineReminder;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.service.NewAlarmReceiver;

import app.reminder.MedicineReminderDashboardFragment;

import app.util.AppUtils;
import app.util.SwipeTouchListener;

public class MedicineListAdapter extends RecyclerView.Adapter<MedicineListAdapter.ReminderViewHolder> {

    /**
     * Backing list, the same object the caller passed in; sortReminders reorders it in place and
     * deleteReminder removes from it.
     */
    public ArrayList<MedicineReminder> reminders;
    private PendingIntent alarmIntent;
    /**
     * Package-visible so DeleteClickListener can build its dialog on this activity; also used for
     * the alarm service and screen navigation.
     */
    DashboardActivity activity;
    private MedicineReminderDashboardFragment listener;
    /**
     * Reassigned from Realm.getDefaultInstance() for every created holder and null before the
     * first one; all queries and transactions go through it.
     */
    private Realm realm;
    /**
     * Scratch values for buildReminderForText, reset at the start of each call, so they only
     * reflect the row bound last.
     */
    private String patientNames = "";
    private ArrayList<String> memberCodes = new ArrayList<>();
    /**
     * Holds one delete panel per created holder, each stored at the position it is bound to.
     * hideItem and showItem index into it.
     */
    private ArrayList<RelativeLayout> itemLayouts = new ArrayList<>();
    /**
     * Read on every bind to show or hide the delete panel, overriding swipe state a recycled
     * holder still carries; a change shows only after rows rebind.
     */
    public boolean editMode = false;

    /**
     * Does by index what a right swipe does on the row itself; index must be below
     * itemLayouts.size() or get throws.
     */
    public void hideItem(int index) {
        itemLayouts.get(index).animate().translationX(itemLayouts.get(index).getWidth());
        itemLayouts.get(index).setVisibility(View.GONE);
    }

    /**
     * Reverse of hideItem, matching a left swipe: the panel is made visible before it slides back
     * to its resting place.
     */
    public void showItem(int index) {
        itemLayouts.get(index).setVisibility(View.VISIBLE);
        itemLayouts.get(index).animate().translationX(0);
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder {

        TextView dosageText;
        TextView nameText;
        TextView intakeText;
        TextView stopDateText;
        TextView forText;
        SwitchCompat alarmSwitch;
        Button deleteButton;
        RelativeLayout editLayout;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            dosageText = itemView.findViewById(R.id.txtDosage);
            nameText = itemView.findViewById(R.id.txtName);
            intakeText = itemView.findViewById(R.id.txtIntakeMeasurement);
            stopDateText = itemView.findViewById(R.id.txtStopDate);
            forText = itemView.findViewById(R.id.txtMedicineFor);
            alarmSwitch = itemView.findViewById(R.id.alarmSwitch);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editLayout = itemView.findViewById(R.id.layoutEdit);

            itemLayouts.add(editLayout);
        }
    }

    public MedicineListAdapter(ArrayList<MedicineReminder> Reminders, MedicineReminderDashboardFragment listener, DashboardActivity act) {
        this.reminders = Reminders;
        this.activity = act;
        this.listener = listener;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Opened here, so the field is set before the first bind uses it for name lookups.
        realm = Realm.getDefaultInstance();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_medicine_reminder, viewGroup, false);

        return new ReminderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final ReminderViewHolder reminderViewHolder, final int index) {
        final MedicineReminder reminder = reminders.get(index);
        // Pads with nulls so the set below has a slot: size 2 and index 4 adds three nulls, giving
        // size 5, then slot 4 takes this holder's panel.
        while (itemLayouts.size() <= index)
            itemLayouts.add(null);
        itemLayouts.set(index, reminderViewHolder.editLayout);
        String patientName = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

        // Needs realm and rewrites the shared patientNames and memberCodes fields.
        patientName = buildReminderForText(reminder);

        reminderViewHolder.nameText.setText(AppUtils.capitalizeWords(reminder.getMedicineName()).trim());
        // Strength goes through AppUtils.decryptWithKey before display; the leading space
        // separates it from the name.
        reminderViewHolder.dosageText.setText(" " + AppUtils.decryptWithKey("medicinestrength", reminder.getMedicineStrength()));
        reminderViewHolder.forText.setText("Reminder for " + patientName);

        if (editMode) {
            reminderViewHolder.editLayout.setVisibility(View.VISIBLE);
        } else {
            reminderViewHolder.editLayout.setVisibility(View.GONE);
        }

        // This may fire a listener a recycled holder kept from its last bind, but that listener
        // acts only while the switch is pressed, so no alarm changes.
        reminderViewHolder.alarmSwitch.setChecked(reminder.isAlarmEnabled());

        String frequency = "";

        // Codes 1 to 8 pick a label; any other value, 0 and 9 included, leaves frequency empty and
        // the row reads as having no reminder.
        switch (reminder.getFrequency()) {
            case 1:
                frequency = "once a day";
                break;
            case 2:
                frequency = "twice a day";
                break;
            case 3:
                frequency = "8 hours";
                break;
            case 4:
                frequency = "6 hours";
                break;
            case 5:
                frequency = "4 hours";
                break;
            case 6:
                frequency = "3 hours";
                break;
            case 7:
                frequency = "2 hours";
                break;
            case 8:
                frequency = "1 hour";
                break;
        }

        if (frequency.isEmpty()) {
            reminderViewHolder.intakeText.setText("No reminder setup");
            reminderViewHolder.stopDateText.setText("");
        } else {
            // For example frequency 3 and intake "1 tablet" gives "Take every 8 hours; 1 tablet".
            reminderViewHolder.intakeText.setText("Take every " + frequency + "; " + reminder.getIntakeMeasurement());
            reminderViewHolder.stopDateText.setText("Stop taking until " + sdf.format(reminder.getStopDate()));
        }

        if (reminder.isAlarmEnabled()) {
            reminderViewHolder.alarmSwitch.setChecked(true);
        } else {
            reminderViewHolder.alarmSwitch.setChecked(false);
        }

        // Replaces any touch listener from an earlier bind: a tap opens the edit screen, a left
        // swipe slides the delete panel in, a right swipe slides it out and hides it.
        reminderViewHolder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // logic goes here

                final Bundle args = new Bundle();
                args.putString("reminder_id", reminder.getReminderNo());
                args.putBoolean("isEdit", true);
                activity.openScreen(41, args);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                reminderViewHolder.editLayout.setVisibility(View.VISIBLE);
                reminderViewHolder.editLayout.animate().translationX(0);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                reminderViewHolder.editLayout.animate().translationX(reminderViewHolder.editLayout.getWidth());
                reminderViewHolder.editLayout.setVisibility(View.GONE);
            }
        });

        // Index is captured now; after a delete, notifyItemRangeChanged rebinds later rows so they
        // get the shifted indices.
        reminderViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, reminder, index));
        reminderViewHolder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses toggle alarms; state set during binding leaves the alarm and
                // the database alone.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        Logger.log("print", "set true");
                        toggleReminder(reminder, Boolean.TRUE);
                    } else {
                        Logger.log("print", "set false");
                        toggleReminder(reminder, Boolean.FALSE);
                    }
                }
            }
        });
    }

    private void toggleReminder(MedicineReminder reminder, Boolean isEnabled) {
        updateReminderAlarm(reminder, isEnabled);
    }

    // method to update DB
    private Boolean updateReminderAlarm(final MedicineReminder reminder, final Boolean isEnabled) {
        // Matches on both the reminder number and the sync number; a matching record must exist,
        // as its fields are read below with no null check.
        final ServiceRecord record = realm.where(ServiceRecord.class).equalTo("code", reminder.getReminderNo()).equalTo("rank", reminder.getSyncReminderNo()).findFirst();
        // Alarm label put into the broadcast: the plain medicine name, a space, then the decrypted
        // strength.
        String alarmName = reminder.getMedicineName() + " " + AppUtils.decryptWithKey("medicinestrength", reminder.getMedicineStrength());

        // For setting on / off of alarm
        if (isEnabled) {
            // Schedule and cancel take start date, frequency, request code and reminder id from
            // the stored record, not from the reminder object.
            scheduleAlarm(record.getStartDate(), record.getFrequency(), record.getRequestCode(), alarmName, record.getReminderId());
        } else {
            cancelAlarm(record.getStartDate(), record.getFrequency(), record.getRequestCode(), alarmName, record.getReminderId());
        }

        // Every return gives TRUE, the catch branches included; exceptions from the lookup or
        // alarm calls above the try are not caught here.
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    record.setAlarmEnabled(isEnabled);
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

    /**
     * Replaces any earlier alarm for this request code with one repeating from StartDate at the
     * frequency's interval.
     */
    private void scheduleAlarm(Date StartDate, int frequency, int requestCode, String medicineName, String reminderId) {
        Logger.log("alarm", "setup alarm");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, NewAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("reminderId", reminderId);
        intent.putExtra("medicineName", medicineName);

        PendingIntent restartIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // PendingIntents match on request code and intent, extras aside, so FLAG_UPDATE_CURRENT
        // would reuse the existing one; cancelling it first makes the next getBroadcast create a
        // fresh one.
        restartIntent.cancel();

        alarmIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Minutes to milliseconds: frequency 3 gives 480 × 60 × 1000 = 28,800,000; a code outside
        // 1 to 9 gives 0.
        int millis = minutesForFrequency(frequency) * 60 * 1000;

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, StartDate.getTime(), millis, alarmIntent);
    }

    /**
     * Rebuilds the same intent and request code so getBroadcast returns the PendingIntent
     * scheduleAlarm registered, then cancels it and removes it from AlarmManager.
     */
    private void cancelAlarm(Date StartDate, int frequency, int requestCode, String medicineName, String reminderId) {
        Intent intent = new Intent(activity, NewAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("reminderId", reminderId);
        intent.putExtra("medicineName", medicineName);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        alarmIntent.cancel();
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Maps a frequency code to its repeat interval in minutes, 1 giving 1440 and 9 giving 30; any
     * other code returns 0.
     */
    private int minutesForFrequency(int frequency) {
        int millis = 0;

        switch (frequency) {
            case 1:
                millis = 1440;
                break;
            case 2:
                millis = 720;
                break;
            case 3:
                millis = 480;
                break;
            case 4:
                millis = 360;
                break;
            case 5:
                millis = 240;
                break;
            case 6:
                millis = 180;
                break;
            case 7:
                millis = 120;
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

    // method to build medicine entry for page
    private String buildReminderForText(MedicineReminder reminder) {

        // Without this reset memberCodes would keep the previous row's codes, and an empty code
        // list would return the previous row's names.
        patientNames = "";
        memberCodes = new ArrayList<>();

        // Codes are joined by underscores: "A_B" yields two codes, "" yields one empty code, and
        // "_" yields none.
        String arr[] = reminder.getMemberCodes().split("_");
        for (int i = 0; i < arr.length; i++) {
            memberCodes.add(arr[i]);
        }

        //if there are family members, put their names
        for (int i = 0; i < memberCodes.size(); i++) {

            Customer customer = realm.where(Customer.class).equalTo("label", memberCodes.get(i)).findFirst();

            Logger.log("print", memberCodes.get(i));

            if (customer != null) {
                // Exactly two codes are joined with " and ", any other count with ", ", so three
                // found customers read "A, B, C".
                if (memberCodes.size() == 2) {
                    if (i == 0) {
                        patientNames = AppUtils.decryptWithKey("firstname", customer.getEmail());
                    } else {
                        patientNames = patientNames + " and " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                    }
                } else {
                    if (i == 0) {
                        patientNames = AppUtils.decryptWithKey("firstname", customer.getEmail());
                    } else {
                        patientNames = patientNames + ", " + AppUtils.decryptWithKey("firstname", customer.getEmail());
                    }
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
                            patientNames = scap;
                        } else {
                            patientNames = patientNames + " and " + scap;
                        }
                    } else {
                        if (i == 0) {
                            patientNames = scap;
                        } else {
                            patientNames = patientNames + ", " + scap;
                        }
                    }
                } else {
                    // An unresolved code becomes "Me", always joined with ", ", so a found
                    // customer A followed by an unknown code gives "A, Me".
                    if (i == 0) {
                        patientNames = "Me";
                    } else {
                        patientNames = patientNames + ", Me";
                    }
                }
            }
        }

        // Reached when no code was produced, as with "_", giving "Me".
        if (patientNames.isEmpty()) {
            patientNames = "Me";
        }

        return patientNames;
    }

    // replace the reminders and refresh the list
    public void setReminders(ArrayList<MedicineReminder> reminders) {
        this.reminders = reminders;
        this.notifyDataSetChanged();
    }

    /**
     * Sorts the backing list in place with a comparator from MedicineReminder; an unknown key
     * changes nothing and triggers no refresh.
     */
    public void sortReminders(String key) {
        switch (key) {
            case "newest_medicine":
                Collections.sort(reminders, MedicineReminder.NEWEST_FIRST);
                this.notifyDataSetChanged();
                break;

            case "oldest_medicine":
                Collections.sort(reminders, MedicineReminder.OLDEST_FIRST);
                this.notifyDataSetChanged();
                break;

            case "medicine_name":
                Collections.sort(reminders, MedicineReminder.BY_NAME);
                this.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Finds the record by code alone, removes the row, cancels the alarm, then deletes the record;
     * the record must exist, and its fields are read before deleteFromRealm. The stored medicine
     * name differs from the scheduled label, but extras play no part in PendingIntent matching.
     */
    final void deleteReminder(MedicineReminder reminder, int position) {

        final ServiceRecord record = realm.where(ServiceRecord.class).equalTo("code", reminder.getReminderNo()).findFirst();
        reminders.remove(position);
        notifyItemRemoved(position);
        // Rebinds from the removed position on so later rows pick up new indices; deleting index 1
        // of four leaves three rows, and rows 1 and 2 rebind.
        notifyItemRangeChanged(position, reminders.size());

        //cancel alarm
        cancelAlarm(record.getStartDate(), record.getFrequency(), record.getRequestCode(), record.getMedicineName(), record.getReminderId());

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                record.deleteFromRealm();
            }
        });
    }
}
