/*
 * Schedules and cancels alarms that deliver a LocalNotification broadcast after a delay in
 * seconds, keyed by an integer id.
 */
package com.taltatia.mortar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

class LocalNotificationSender 
{
	public static void ScheduleLocalNotification(int id, String payload, String optional, int seconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, seconds);
		
		Log.d("Creating", "" + seconds);
		
		Intent intent = new Intent(MortarApplication.getContext(), LocalNotification.class);
		
		intent.putExtra("payload", payload);
		// The "o" extra is not read by notify, but it reaches the game activity because notify
		// copies all extras.
		intent.putExtra("o", optional);
		
		// The id is the request code, so each id has its own alarm, and rescheduling an id
		// replaces its extras.
		PendingIntent sender = PendingIntent.getBroadcast(MortarApplication.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device; for example, seconds = 3600
		// fires one hour from now.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	public static void CancelNotification(int id)
	{
		Intent intent = new Intent(MortarApplication.getContext(), LocalNotification.class);
		
		// PendingIntent matching ignores extras, so the same component and id find the scheduled
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(MortarApplication.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
