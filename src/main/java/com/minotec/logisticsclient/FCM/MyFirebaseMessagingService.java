/*
 * Turns each incoming push message's data map into a system notification. onMessageReceived passes
 * the data to sendNotification with no title or body; that method takes them from the "title" and
 * "body" keys, falls back to a default title and an empty body, and opens HomeActivity with any
 * "payLoad" string as the "newOrder" extra. If the data lacks "notificationType" or any later step
 * throws, the catch block posts a similar notification that opens FlashActivity instead.
 */
package com.minotec.logisticsclient.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minotec.logisticsclient.Activity.FlashActivity;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.R;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Log.d("++BG++", "onMessageReceived: " + message.toString());
        // Both start null, so sendNotification knows to take them from the data or use its
        // defaults.
        String message1 = null, title = null;
        Map<String, String> data = message.getData();
        if (data != null) {
            sendNotification(title, message1, data);
        }
    }

    /**
     * The raw map is wrapped in a JSONObject so keys can be probed with has and read with
     * getString.
     */
    public void sendNotification(String notificationTitle, String notificationBody, Map data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when the key is absent, which sends control to the
            // fallback notification in the catch block.
            String notificationType = jsonObject.getString("notificationType");
            if (jsonObject.has("title")) {
                notificationTitle = jsonObject.getString("title");
            }
            if (jsonObject.has("body")) {
                notificationBody = jsonObject.getString("body");
            }

            if (notificationTitle == null) {
                notificationTitle = "TYGR Notification";
            }

            if (notificationBody == null) {
                notificationBody = "";
            }

            if (notificationType != null) {

                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent resultsIntent = new Intent(this, HomeActivity.class);
                if (jsonObject.has("payLoad")) {
                    String payLoadString = jsonObject.getString("payLoad");
                    resultsIntent.putExtra("newOrder", payLoadString);
                }
                // Each notification takes a request code of its own, so FLAG_CANCEL_CURRENT leaves
                // the earlier notifications' tap actions and payloads alive.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultsIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                Bitmap notifyImage = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                // BigTextStyle lets a long body expand past the single collapsed line set by
                // setContentText.
                bigTextStyle.setBigContentTitle(notificationTitle).bigText(notificationBody);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(notifyImage)
                        .setColor(Color.parseColor("#FF009688"))
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationBody)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Random generator = new Random();
                // The cast applies before the modulo, so the first term lies between -9999 and
                // 9999; for example, a cast value of 1234567 gives 4567. Adding a random int gives
                // a different id on almost every call, so each message adds a notification instead
                // of replacing one that shares its id.
                final int id = (int) System.currentTimeMillis() % 10000 + generator.nextInt();
                notificationManager.notify(id, notificationBuilder.build());
            }
        } catch (final Exception e) {
            // Reached when notificationType is missing or any step above throws; the title and
            // body are whatever had been set before the failure and may still be null.
            e.printStackTrace();
            // This intent carries no payload and opens FlashActivity in a fresh task, clearing any
            // existing one.
            Intent intent = new Intent(this, FlashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            Bitmap notifyImage = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(notificationTitle).bigText(notificationBody);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(notifyImage)
                    .setColor(Color.parseColor("#FF009688"))
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .setStyle(bigTextStyle)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Random generator = new Random();
            // Same id scheme as the main path, so fallback notifications do not replace each
            // other.
            final int id = (int) System.currentTimeMillis() % 10000 + generator.nextInt();
            notificationManager.notify(id, notificationBuilder.build());
        }
    }
}
