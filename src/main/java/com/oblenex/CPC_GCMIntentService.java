/*
 * Turns cloud messages delivered by CPC_GCMBroadcastReceiver into a status-bar notification.
 * onHandleIntent runs on the IntentService worker thread and reads the message type from
 * GoogleCloudMessaging. Only a regular message posts a notification. Its ticker and text come from
 * the "message" extra, and tapping it opens OblenexMainActivity. Every intent that finishes
 * handling, whatever its type, then releases the wake lock that the receiver took.
 */
package com.oblenex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class CPC_GCMIntentService extends IntentService {

    public CPC_GCMIntentService() {
        super(CPC_GCMIntentService.class.getName());
    }

    public CPC_GCMIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // The send-error and deleted-message types fall through and take no action; only
            // MESSAGE_TYPE_MESSAGE produces a notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Intent app_intent = new Intent(this, OblenexMainActivity.class);
                app_intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // The pending intent fires app_intent when the notification is tapped, and
                // setAutoCancel below removes the notification at that moment.
                PendingIntent content_intent = PendingIntent.getActivity(this, 0, app_intent, 0);

                Bitmap large_icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon144);
                Notification notification =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.icon144)
                                .setLargeIcon(large_icon)
                                .setTicker(extras.getString("message"))
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle("ガチボッコ魂")
                                .setContentText(extras.getString("message"))
                                .setContentIntent(content_intent)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                .build();
                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is fixed at 0, so each new message replaces the notification
                // already shown instead of adding a second one.
                nm.notify(0, notification);
            }
        }
        // Releases the wake lock taken by startWakefulService. It sits outside the type checks, so
        // empty extras and ignored message types release the lock as well.
        CPC_GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

}
