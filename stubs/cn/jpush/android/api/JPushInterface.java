/*
 * Stand-in for JPush's Android SDK, a push-server client that no registry serves. Local
 * notifications are scheduled with AlarmManager; what talks to the push server does nothing.
 */
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_LOCAL_NOTIFICATION = "cn.jpush.android.intent.LOCAL_NOTIFICATION";
	/**
	 * onResume and onPause do nothing here, while JPush's own calls feed its usage statistics.
	 */
	private static final Set<Integer> scheduled = new LinkedHashSet<Integer>();

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The builder id is ignored here, while JPush uses it to pick the notification's style.
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		int id = (int) notification.getNotificationId();
		Intent intent = new Intent(ACTION_LOCAL_NOTIFICATION).setPackage(context.getPackageName())
				.putExtra("title", notification.getTitle()).putExtra("content", notification.getContent());
		alarms(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), pending(context, id, intent));
		scheduled.add(id);
	}

	/**
	 * This cancels only the alarms that this process added, because the set lives in memory; JPush
	 * clears every local notification it holds.
	 */
	public static void clearLocalNotifications(Context context) {
		for (int id : scheduled)
			alarms(context).cancel(pending(context, id,
					new Intent(ACTION_LOCAL_NOTIFICATION).setPackage(context.getPackageName())));
		scheduled.clear();
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, int id, Intent intent) {
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
