/*
 * Tests local notifications through the alarm manager. Timers set from the engine become
 * RTC_WAKEUP alarms, and their ids are kept as a comma-separated string in the "Alarm"
 * preferences. A fired alarm opens CPC_LocalNotificationDialog showing the message, and single or
 * full cancels remove alarms and ids.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_LocalNotificationTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) m_app.activity().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives "" when nothing was ever stored, which is also what a full cancel must leave.
     */
    private String storedIds() {
        return m_app.activity().getSharedPreferences("Alarm", Context.MODE_PRIVATE).getString("Alarm", "");
    }

    /** The engine sets timer id to go off at when, given in Calendar's fields. */
    private static void setTimer(String id, String message, Calendar when) {
        CPC_LocalNotification.MS_RequestSetTimer(id, "体力", message, when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), when.get(Calendar.SECOND));
    }

    @Test
    public void alarmGoesOffAndShowsTheMessage() {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, 2);
        // Id 3 is set twice. The stored list keeps both ("3,3"), and the fired alarm must show the
        // later message.
        setTimer("3", "まだ", when);
        setTimer("3", "体力が回復しました", when);
        RunningApp.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Compared in whole seconds, since the timer takes seconds while the Calendar also holds
        // milliseconds.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals("3,3", storedIds());

        alarms().fireAlarm(alarm);
        RunningApp.idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CPC_LocalNotificationDialog.class.getName(), opened.getComponent().getClassName());
        ActivityController<CPC_LocalNotificationDialog> dialog_activity = Robolectric.buildActivity(CPC_LocalNotificationDialog.class, opened).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is "Oblenex", not the "体力" title passed to the timer.
        assertEquals("Oblenex", shadowOf(dialog).getTitle().toString());
        assertEquals("体力が回復しました", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle();
        assertTrue(dialog_activity.get().isFinishing());
    }

    @Test
    public void pastTimesSetNothingAndCancelsTakeAlarmsOff() {
        // A time one minute in the past must leave neither an alarm nor a stored id.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        setTimer("1", "past", past);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        setTimer("5", "five", later);
        // later is moved on after timer 5 is set, so after cancelling 5 the one alarm left must
        // match later, which is timer 6's time.
        later.add(Calendar.DAY_OF_MONTH, 1);
        setTimer("6", "six", later);
        RunningApp.idle();
        assertEquals("5,6", storedIds());
        assertEquals(2, alarms().getScheduledAlarms().size());

        CPC_LocalNotification.MS_RequestCancelTimer("5");
        RunningApp.idle();
        List<Long> left = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) left.add(alarm.triggerAtTime / 1000);
        assertEquals(List.of(later.getTimeInMillis() / 1000), left);

        // Cancelling all must clear both the alarms and the stored id string.
        CPC_LocalNotification.MS_RequestCancelTimerAll();
        RunningApp.idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("", storedIds());
    }
}
