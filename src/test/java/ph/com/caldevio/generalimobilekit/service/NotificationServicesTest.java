package ph.com.caldevio.generalimobilekit.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * A push message becomes a notification that opens the launcher with the record to show (the
 * medicine alarm is tested from the reminders screen, app/reminder/MedicineReminderJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    @Test
    public void pushMessageNotifiesAndOpensLandingWithTheRecord() {
        Bundle bundle = new Bundle();
        bundle.putString("category", "REQUEST LOA ");
        bundle.putString("categoryNo", "42");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", "LOA update");
        bundle.putString("gcm.notification.body", "Your LOA request was approved.");
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(bundle));

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your LOA request was approved.", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LandingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("notificationType", 0));
        assertEquals(42, opened.getIntExtra("category_no", 0));
    }
}
