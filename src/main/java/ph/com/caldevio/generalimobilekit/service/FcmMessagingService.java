/*
 * Turns each incoming push message into a system notification that opens LandingActivity.
 * onMessageReceived raises the stored badge count and saves the message's category and categoryNo
 * in fields. It then calls showNotification, which reads those fields to pick the intent extras,
 * so the fields must be set before it runs. The notification id is drawn once per service
 * instance.
 */
package ph.com.caldevio.generalimobilekit.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

import java.util.Random;

import app.util.BadgeCounter;

import app.config.AppConstants;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

public class FcmMessagingService extends FirebaseMessagingService {
    String category;
    int categoryNo;

    PendingIntent pendingIntent;

    Random random = new Random();
    /**
     * nextInt(8999) gives 0 to 8998, so the id lies between 1000 and 9998. Notifications posted by
     * the same instance share this id and replace one another.
     */
    int notificationId = random.nextInt(8999) + 1000;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The badge recount on resume is turned off every time a message arrives.
        AppConstants.recountBadgeOnResume = false;

        BadgeCounter badgeCounter = new BadgeCounter(this);
        int badgeCount = badgeCounter.getBadgeCount();

        badgeCount++;
        badgeCounter.setBadgeCount(badgeCount);


        // Both data keys must be present, and categoryNo must be a decimal integer or parseInt
        // throws NumberFormatException.
        category = (remoteMessage.getData().get("category")).trim();
        categoryNo = Integer.parseInt(remoteMessage.getData().get("categoryNo"));

        // The title is passed as messageBody and the body as messageTitle. showNotification uses
        // the first as the content title and the second, trimmed, as the text, ticker and expanded
        // text, so the title still shows as the title.
        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.debug("NEW_TOKEN", "Token received");
    }

    public void showNotification(String messageBody, String messageTitle) {
        Intent intent = new Intent(this, LandingActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Substring tests run in this order and the first match wins; a category matching none
        // adds no notificationType extra. For example, REIMBURSEMENT CLAIM APPROVED gives 2.
        if (category.contains("CALL BACK REQUEST")) {
            intent.putExtra("notificationType", 1);
        } else if (category.contains("REIMBURSEMENT CLAIM")) {
            intent.putExtra("notificationType", 2);
        } else if (category.contains("REQUEST LOA")) {
            intent.putExtra("notificationType", 3);
        } else if (category.contains("VEB ENROLLEE")) {
            intent.putExtra("notificationType", 4);
        }

        intent.putExtra("category_no", categoryNo);

        // Every call uses request code 0 and the same target activity, so all notifications share
        // one PendingIntent. FLAG_UPDATE_CURRENT puts the newest message's extras into it.
        pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Logger.debug("print", "createNotification ");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", importance);
            // Creating a channel whose id already exists keeps that channel's current settings, so
            // repeating this on every message does not reset them.
            manager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

        }

        notificationBuilder
                .setColor(Color.rgb(86, 86, 86))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.push_small_icon)
                .setTicker(messageTitle.trim())
                .setContentTitle(messageBody)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(messageTitle.trim())
                .setSound(notificationSound)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageTitle.trim()));

        manager.notify(notificationId, notificationBuilder.build());
    }
}
