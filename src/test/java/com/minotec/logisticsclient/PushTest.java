/*
 * Runs the app's push handling under Robolectric: each test hands a data message to the messaging
 * service, then reads the notification it posted and the Intent saved in that notification's tap
 * PendingIntent. A typed message should open HomeActivity with its payload in the "newOrder"
 * extra, and an untyped one the launcher screen. A later notification must leave an earlier one's
 * tap intact. A last test checks that a token refresh stores a 32-character token in Params and in
 * the account store.
 */
package com.minotec.logisticsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.minotec.logisticsclient.Activity.FlashActivity;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.FCM.MyFirebaseInstanceIDService;
import com.minotec.logisticsclient.FCM.MyFirebaseMessagingService;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set by each deliver call, so a test can read its content text or keep its PendingIntent
     * across a second delivery.
     */
    private static Notification lastPosted;

    /** Delivers a data message to the service as the host does, and answers the notification's tap intent. */
    private static Intent deliver(Intent message) {
        // Cleared first, so a delivery that fails before the lookup leaves no notification from an
        // earlier call.
        lastPosted = null;
        // The message becomes the Intent given to onStartCommand, with flags 0 and start id 1, the
        // way the host would start the service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification in the manager's list; if the service posted none, the test
        // fails here with an index error.
        Notification posted = lastPosted = shadowOf(manager).getAllNotifications().get(0);
        // The saved Intent is the one the PendingIntent was built from, so its target and extras
        // can be checked without firing it.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageNotifiesAndOpensHomeWithPayload() {
        Intent tap = deliver(new Intent().putExtra("notificationType", "RIDE").putExtra("title", "Ride update")
                .putExtra("body", "Your driver is here").putExtra("payLoad", "{\"rideId\":\"7\"}"));
        assertEquals("Your driver is here", shadowOf(lastPosted).getContentText().toString());
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"rideId\":\"7\"}", tap.getStringExtra("newOrder"));
    }

    @Test
    public void anEarlierNotificationKeepsItsTapAndPayload() {
        deliver(new Intent().putExtra("notificationType", "RIDE").putExtra("payLoad", "{\"rideId\":\"7\"}"));
        PendingIntent first = lastPosted.contentIntent;
        deliver(new Intent().putExtra("notificationType", "RIDE").putExtra("payLoad", "{\"rideId\":\"8\"}"));
        // If the second delivery had cancelled or updated the first PendingIntent, this would fail
        // or read ride 8 instead of 7.
        assertFalse(shadowOf(first).isCanceled());
        assertEquals("{\"rideId\":\"7\"}", shadowOf(first).getSavedIntent().getStringExtra("newOrder"));
    }

    @Test
    public void messageWithoutTypeOpensTheLauncher() {
        Intent tap = deliver(new Intent().putExtra("title", "Ride update"));
        assertEquals(FlashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshIsStored() {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        // Only the token's length is fixed, not its value.
        assertEquals(32, Params.FCM_TOKEN.length());
        assertEquals(Params.FCM_TOKEN, DatabaseHelper.getAccountDetails(service, "FCM_TOKEN"));
    }
}
