/*
 * Robolectric tests for push handling. The first test needs the registration token to reach the
 * engine as a global variable. The deliver helper sends a GCM receive broadcast, checks that it
 * starts CPC_GCMIntentService while a wake lock is held, runs that service by hand and checks that
 * the lock is then released. The tests then check the notification that was posted, or that none
 * was posted for a deleted-messages broadcast.
 */
package com.oblenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_GCMIntentServiceTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    private final Application m_application = RuntimeEnvironment.getApplication();

    /** GCM delivers a message; the receiver hands it to the service, which Android then runs. */
    private NotificationManager deliver(Intent message) {
        // The action and the package category give the broadcast the shape of a GCM receive intent
        // for this app.
        m_application.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.oblenex"));
        // The broadcast is handled on the main looper, so it must be drained before the started
        // service is looked up.
        RunningApp.idle();
        Intent started = shadowOf(m_application).getNextStartedService();
        assertEquals(CPC_GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and drives it itself.
        Robolectric.buildIntentService(CPC_GCMIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return (NotificationManager) m_application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The token returned for the same sender id must be the one the app sent to the engine as
     * g_device_token.
     */
    @Test
    public void startRegistersAndAMessageIsNotified() throws IOException {
        String token = GoogleCloudMessaging.getInstance(m_application).register("YOUR_GCM_SENDER_ID");
        assertEquals("SetGlobalVariable;g_device_token;" + token + ";", RunningApp.waitForCommand("SetGlobalVariable;g_device_token;"));

        // Notification id 0 must carry the message as both content text and ticker, with icon144
        // as its small icon.
        Notification notification = shadowOf(deliver(new Intent().putExtra("message", "イベント開始"))).getNotification(0);
        assertEquals(List.of("イベント開始", "イベント開始", R.drawable.icon144),
                List.of(shadowOf(notification).getContentText(), notification.tickerText, notification.getSmallIcon().getResId()));
        // Tapping the notification must open OblenexMainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OblenexMainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void deletedMessagesPostNothing() {
        // A message text is present, so an empty list shows that the deleted type alone stops the
        // notification.
        NotificationManager manager = deliver(new Intent().putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED).putExtra("message", "x"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
