/*
 * Schedules, records and cancels alarms that fire CPC_LocalNotificationReceiver with an id, title
 * and message. Each MS_Request method packs its arguments into a message for the activity's main
 * thread, while the matching MS_ method does the work with the AlarmManager. Scheduled ids are
 * appended to a comma-separated list under the key "Alarm" in the "Alarm" preferences, which
 * MS_CancelTimerAll walks and then empties. MS_SetActivity must be called first, as every method
 * uses the stored activity.
 */
package obnetra.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import java.util.Calendar;
import java.util.HashMap;

public class CPC_LocalNotification
{
	// --------------------------------------------------------------------
	// [data member]
	// --------------------------------------------------------------------
	private static CPC_MainActivity ms_activity = null;
	
	// --------------------------------------------------------------------
	// [method]
	// --------------------------------------------------------------------
	public static void MS_SetActivity(CPC_MainActivity activity)
	{
		ms_activity = activity;
	}

	/**
	 * The id must be a decimal integer string, since it also becomes the PendingIntent request
	 * code. month is zero-based as in Calendar, so 0 is January. A time earlier than now is
	 * dropped without scheduling or recording.
	 */
	public static void MS_SetTimer(String id, String title, String message, int year, int month, int day, int hour, int minute, int second)
	{
		Calendar cur_time = Calendar.getInstance();
		Calendar start_time = Calendar.getInstance();
		// Milliseconds are not set here and keep the current time's value.
		start_time.set(year, month, day, hour, minute, second);
		
		if (start_time.getTimeInMillis() >= cur_time.getTimeInMillis()) {
			Intent boot_intent = new Intent(ms_activity, CPC_LocalNotificationReceiver.class);
			boot_intent.putExtra("notificationId", id);
			boot_intent.putExtra("title", title);
			boot_intent.putExtra("message", message);
			// The type makes intents for different ids distinct when PendingIntents are matched,
			// since extras are not compared.
			boot_intent.setType(id);
			
			PendingIntent sender;
			// An existing matching PendingIntent gets this title and message.
			sender = PendingIntent.getBroadcast(ms_activity, Integer.parseInt(id), boot_intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarm_manager = (AlarmManager)ms_activity.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			alarm_manager.set(AlarmManager.RTC_WAKEUP, start_time.getTimeInMillis(), sender);
			
			// idの登録（キャンセル用）
			SharedPreferences pref = ms_activity.getSharedPreferences("Alarm", Context.MODE_PRIVATE);
			String alarm_list = pref.getString("Alarm","");
			if (alarm_list.length() > 0) {
				alarm_list += ",";
			}
			// For example "" becomes "7", then "7,12" after a second timer; setting the same id
			// twice records it twice.
			alarm_list += id;
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("Alarm", alarm_list);
			editor.commit();
		}
	}
	
	public static void MS_RequestSetTimer(String id, String title, String message, int year, int month, int day, int hour, int minute, int second)
	{
		// Handlerを使用して、メイン スレッドにローカル通知のタイマ設定指令を送信する
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "LocalNotificationSetTimer");
		params.put("id", id);
		params.put("title", title);
		params.put("message", message);
		params.put("year", new Integer(year));
		params.put("month", new Integer(month));
		params.put("day", new Integer(day));
		params.put("hour", new Integer(hour));
		params.put("minute", new Integer(minute));
		params.put("second", new Integer(second));
		msg.obj = params;
		ms_activity.M_SendMessage(msg); 
	}

	/**
	 * Rebuilds an intent with the same class, type and request code as MS_SetTimer so it matches
	 * the scheduled PendingIntent. The id stays in the saved list; only MS_CancelTimerAll clears
	 * that.
	 */
	public static void MS_CancelTimer(String id)
	{
		if (id.equals("")) return;

		Intent boot_intent = new Intent(ms_activity, CPC_LocalNotificationReceiver.class);
		boot_intent.setType(id);

		PendingIntent sender;
		sender = PendingIntent.getBroadcast(ms_activity, Integer.parseInt(id), boot_intent, 0);

		if (sender == null) return;

		AlarmManager alarm_manager = (AlarmManager) ms_activity.getSystemService(Context.ALARM_SERVICE);

		if (alarm_manager == null) return;

		alarm_manager.cancel(sender);
	}

	public static void MS_RequestCancelTimer(String id)
	{
		// Handlerを使用して、メイン スレッドにローカル通知のタイマ解除指令を送信する
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "LocalNotificationCancelTimer");
		params.put("id", id);
		msg.obj = params;
		ms_activity.M_SendMessage(msg); 
	}
 	
	public static void MS_CancelTimerAll()
	{
	    SharedPreferences pref = ms_activity.getSharedPreferences("Alarm", Context.MODE_PRIVATE);
		if (pref == null) return;

		String alarm_list = pref.getString("Alarm","");
		
		// Splitting "7,12" gives "7" and "12"; an empty list gives one empty string, which
		// MS_CancelTimer ignores.
		String[] alarm_list_s = alarm_list.split(",");
		int alarm_list_length = alarm_list_s.length;
		for (int i=0; i<alarm_list_length; ++i) {
			MS_CancelTimer(alarm_list_s[i]);
		}

		// タイマ列をクリア
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Alarm", "");
		editor.commit();
	}

	public static void MS_RequestCancelTimerAll()
	{
		// Handlerを使用して、メイン スレッドにローカル通知の全タイマ解除指令を送信する
		Message msg = new Message();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", "LocalNotificationCancelTimerAll");
		msg.obj = params;
		ms_activity.M_SendMessage(msg); 
	}
 };
