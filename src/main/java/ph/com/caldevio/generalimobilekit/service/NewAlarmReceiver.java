/*
 * Handles a medicine reminder alarm by looking up the ServiceRecord whose code equals the
 * reminderId extra. Once the record's end date has passed, it stops the reminder; otherwise it
 * posts a notification and books the next alarm. The next time is found by stepping from the
 * record's start date by the interval from frequencyToHours until it is not before now. The alarm
 * is re-armed with a PendingIntent built from this.intent, which carries the same requestCode and
 * reminderId extras so that each firing can repeat the cycle. Finally the record's schedule count
 * is raised and the record is marked notified.
 */
package ph.com.caldevio.generalimobilekit.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.data.ServiceRecord;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class NewAlarmReceiver extends BroadcastReceiver {

    /**
     * Rebuilt on every receive; the alarm set below targets it, so its extras must hold what
     * onReceive reads back.
     */
    Intent intent;
    PendingIntent pendingIntent;
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.US);
    Realm realm;

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminder_ID;

        int requestCode = intent.getIntExtra("requestCode", 0);
        reminder_ID = intent.getStringExtra("reminderId");
        Calendar calendar = Calendar.getInstance();  // gets a calendar using the default time zone and locale.
        Date newDate = calendar.getTime();
        Logger.debug("print", "Reminder ID: " + reminder_ID);

        this.intent = new Intent(context, NewAlarmReceiver.class);
        this.intent.putExtra("requestCode", requestCode);
        this.intent.putExtra("reminderId", reminder_ID);

        pendingIntent = PendingIntent.getBroadcast(context, requestCode, this.intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        realm = Realm.getDefaultInstance();
        // findFirst returns null when no record has this code, and then nothing is posted or
        // rescheduled.
        ServiceRecord serviceRecord = realm.where(ServiceRecord.class)
                .equalTo("code", reminder_ID)
                .findFirst();

        if (serviceRecord != null) {
            String medicineDetails;

            // Name and strength pass through AppUtils.decryptWithKey, and the text takes the form
            // name(strength); dosage, for example Amoxicillin(500mg); 1 capsule.
            medicineDetails = AppUtils.decryptWithKey("medicinename", serviceRecord.getMedicineName())
                    + "(" + AppUtils.decryptWithKey("medicinestrength", serviceRecord.getMedicineStrength()) + ");"
                    + " " + serviceRecord.getDosage();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, this.intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // past the end date: stop the reminder
            if (newDate.after(serviceRecord.getEndDate())) {
                // Cancelling both the PendingIntent and the alarm leaves nothing to fire again. No
                // notification is shown and the record is not updated.
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
            } else {

                int user_selected_frequency = serviceRecord.getFrequency();
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound);
                Intent main = new Intent(context, DashboardActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        main, PendingIntent.FLAG_IMMUTABLE);


                // From Android O a notification channel is required; older versions use the
                // builder without a channel and set fewer options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                    NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", importance);
                    notificationManager.createNotificationChannel(notificationChannel);


                    // The later setContentIntent call replaces the earlier one, so a tap opens the
                    // dashboard. The notification id is the request code, so a new reminder with
                    // the same code replaces the old notification.
                    notificationManager.notify(requestCode,
                            new NotificationCompat.Builder(context, notificationChannel.getId())
                                    .setColor(Color.rgb(86, 86, 86))
                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap._1ic_new_launcher_square)
                                    .setContentTitle("Medicine Reminder")
                                    .setContentText("Take " + medicineDetails)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setContentIntent(contentIntent)
                                    .setShowWhen(true)
                                    .setSound(alarmSound)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Take " + medicineDetails))
                                    .build());


                } else {

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap._1ic_new_launcher_square)
                                    .setContentTitle("Medicine Reminder")
                                    .setContentText("Take " + medicineDetails);

                    builder.setAutoCancel(true);
                    builder.setSound(alarmSound);
                    builder.setContentIntent(contentIntent);
                    builder.setShowWhen(true);
                    notificationManager.notify(requestCode, builder.build());


                }


                Date alarmDate = serviceRecord.getStartDate();
                // The value is used as minutes for frequency 9 and as hours otherwise.
                int nextAlarmHour = frequencyToHours(user_selected_frequency);
                Calendar calendarNext = Calendar.getInstance();
                calendarNext.setTime(serviceRecord.getStartDate());
                // frequency 9 counts in minutes
                if (user_selected_frequency == 9) {
                    calendarNext.add(Calendar.MINUTE, nextAlarmHour);
                } else {
                    calendarNext.add(Calendar.HOUR, nextAlarmHour);
                }
                // nextDate is one interval after the start date, and the loop keeps it one step
                // ahead of alarmDate.
                Date nextDate = calendarNext.getTime();

                // step forward from the start date until the first time not before now
                if (newDate.compareTo(alarmDate) > 0) {
                    // Example: frequency 3 gives 8 hours. With a start of 08:00 and now at 19:00,
                    // alarmDate becomes 16:00, which is still before now, then 00:00 the next day,
                    // which ends the loop. If now is not after the start date, the start date
                    // itself is used.
                    int i = 0;
                    while (true) {
                        Date previousDate = alarmDate;
                        alarmDate = nextDate;
                        // A positive interval steps until the first time not before now; only a
                        // zero interval stops after 25 steps, since its date never advances.
                        if (i > 24 && nextAlarmHour <= 0) {
                            // With a zero interval the result is therefore the start date, as for
                            // a frequency outside 1 to 9.
                            alarmDate = previousDate;
                            break;
                        }
                        Calendar calendarNext2 = Calendar.getInstance();

                        calendarNext2.setTime(alarmDate);
                        if (serviceRecord.getFrequency() == 9) {
                            calendarNext2.add(Calendar.MINUTE, nextAlarmHour);
                        } else {
                            calendarNext2.add(Calendar.HOUR, nextAlarmHour);
                        }

                        nextDate = calendarNext2.getTime();
                        if (newDate.compareTo(alarmDate) <= 0) {
                            break;
                        }
                        i++;
                    }
                }

                // This uses the same request code and an equal intent, so it matches any alarm
                // already booked for the record, which is cancelled before the new one is set.
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, serviceRecord.getRequestCode(), this.intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent2.cancel();
                alarmManager.cancel(pendingIntent2);

                //set a new alarm for next schedule
                pendingIntent = PendingIntent.getBroadcast(context, serviceRecord.getRequestCode(), this.intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. On newer Android
                // versions, set() lets the system deliver later than the exact time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), pendingIntent);


                // serviceRecord is a managed object of this Realm, so the changes must run inside
                // a transaction and are written when it commits.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        int currentScheduleCount = serviceRecord.getScheduleCount() + 1;
                        serviceRecord.setScheduleCount(currentScheduleCount);
                        serviceRecord.setNotified(true);
                    }
                });

            }
        }
    }

    /**
     * Maps a frequency code to an interval length. Codes 1 to 8 give 24, 12, 8, 6, 4, 3, 2 and 1
     * hours, code 9 gives 30 (used as minutes by the caller), and any other value gives 0.
     */
    private int frequencyToHours(int value) {
        int hours = 0;

        switch (value) {
            case 1:
                //daily
                hours = 24;
                break;
            case 2:
                //2x a day
                hours = 12;
                break;
            case 3:
                //3x a day
                hours = 8;
                break;
            case 4:
                //4x a day
                hours = 6;
                break;
            case 5:
                //6x a day
                hours = 4;
                break;
            case 6:
                //8x a day
                hours = 3;
                break;
            case 7:
                //12x a day
                hours = 2;
                break;
            case 8:
                //24x a day
                hours = 1;
                break;

            case 9:
                //30 min
                hours = 30;
                break;
            default:
                break;
        }

        return hours;
    }
}
