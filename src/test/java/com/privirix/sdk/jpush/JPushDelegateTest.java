/*
 * Tests the reminder addition. Sending the game to the background must schedule four alarms 10,
 * 24, 72 and 168 hours ahead, each moved out of the night by daytimePushTime and carrying a title
 * and a content that match its offline span. Returning to the foreground must cancel all of them.
 */
package com.privirix.sdk.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.privirix.sdk.GameTest;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class JPushDelegateTest extends GameTest {
	@Test
	public void remindersWaitWhileTheGameIsInTheBackground() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		JPushDelegate delegate = new JPushDelegate();
		// before and after bracket the pause, so each trigger time has a lowest and a highest
		// possible value. For example, hours[0] = 10 adds 36,000,000 ms to each.
		long before = System.currentTimeMillis();
		splash.pause().stop();
		long after = System.currentTimeMillis();

		// Each alarm's content must contain the string at its index, in the same order as hours.
		String[] offline = { "离线时间已经满了", "1天", "3天", "7天" };
		long[] hours = { 10, 24, 72, 168 };
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(4, scheduled.size());
		for (int i = 0; i < 4; i++) {
			long at = scheduled.get(i).getTriggerAtMs();
			// Checks that the trigger lies between the shifted earliest and latest times the pause
			// could have produced.
			assertTrue(delegate.daytimePushTime(before + hours[i] * 3600000) <= at
					&& at <= delegate.daytimePushTime(after + hours[i] * 3600000));
			Intent intent = shadowOf(scheduled.get(i).operation).getSavedIntent();
			assertEquals("新石器英雄", intent.getStringExtra("title"));
			assertTrue(intent.getStringExtra("content").contains(offline[i]));
		}

		// Coming back to the foreground must cancel every scheduled alarm.
		splash.restart().resume();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	/**
	 * GregorianCalendar months are zero-based, so 11 is December; the time is local.
	 */
	static long at(int day, int hour, int minute, int second) {
		return new GregorianCalendar(2026, 11, day, hour, minute, second).getTimeInMillis();
	}

	@Test
	public void remindersKeepOutOfTheNight() {
		JPushDelegate delegate = new JPushDelegate();
		// Traced examples: 22:30:15 moves to 10:00:15 the next day, and 07:15:20 moves to 10:00:20
		// the same day; the minutes reset but the seconds are kept. 14:05 and 21:00 stay
		// unchanged, so 21:00 still counts as daytime.
		assertEquals(at(17, 10, 0, 15), delegate.daytimePushTime(at(16, 22, 30, 15)));
		assertEquals(at(16, 10, 0, 20), delegate.daytimePushTime(at(16, 7, 15, 20)));
		assertEquals(at(16, 14, 5, 0), delegate.daytimePushTime(at(16, 14, 5, 0)));
		assertEquals(at(16, 21, 0, 0), delegate.daytimePushTime(at(16, 21, 0, 0)));
	}
}
