/*
 * Checks NotificationsManager through Robolectric's alarm and notification shadows.
 * TriggerNotification schedules an RTC_WAKEUP alarm whose pending intent carries a slot request
 * code, and firing that alarm posts the notification under the same id. Slots start at 80000 and
 * cycle through ten values, and ClearAllNotification cancels the scheduled alarms so numbering
 * starts from the first slot again. IsNotificationEnabled follows the system setting, even after
 * the activity is destroyed.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Looper;

import com.obsavik.food.GameHarness;
import com.obsavik.food.MainActivity;
import com.obsavik.food.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest extends GameHarness
{
	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Request codes of all scheduled alarms, sorted so that they can be compared with a plain list
	 * whatever order the shadow keeps them in.
	 */
	private List<Integer> slots()
	{
		List<Integer> cSlots = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm cAlarm : alarms().getScheduledAlarms()) {
			cSlots.add(shadowOf(cAlarm.operation).getRequestCode());
		}
		cSlots.sort(null);
		return cSlots;
	}

	@Test
	public void alarmPostsTheNotificationThatOpensTheGame()
	{
		long lNow = System.currentTimeMillis();
		NotificationsManager.TriggerNotification("Your food is ready", "Kitchen", 60, true);
		ShadowAlarmManager.ScheduledAlarm cAlarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, cAlarm.type);
		// The delay is in seconds: 60 gives a trigger 60000 ms after now, with one second of slack
		// for the time the call takes.
		assertTrue(Math.abs(cAlarm.triggerAtTime - (lNow + 60000)) < 1000);
		// The first slot is 80000, and the notification posted when the alarm fires uses the same
		// id.
		assertEquals(80000, shadowOf(cAlarm.operation).getRequestCode());

		alarms().fireAlarm(cAlarm);
		// Idling lets the work queued by the fired alarm run, so the notification is posted before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification cNotification = shadowOf(notifications()).getNotification(80000);
		assertEquals("Kitchen", cNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your food is ready", cNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.mipmap.ic_notification, cNotification.getSmallIcon().getResId());
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), cNotification.sound);
		assertEquals(MainActivity.class.getName(),
				shadowOf(cNotification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The second trigger takes slot 80001, and false posts the notification without a sound.
		NotificationsManager.TriggerNotification("Quiet", "Kitchen", 5, false);
		ShadowAlarmManager.ScheduledAlarm cQuiet = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(cQuiet);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notifications()).getNotification(80001).sound);
	}

	@Test
	public void slotsCycleThroughTenAndClearingCancelsThem()
	{
		// Eleven triggers leave only the ten slots 80000 to 80009, so the eleventh reuses a slot
		// instead of adding 80010.
		for (int i = 0; i < 11; i++) {
			NotificationsManager.TriggerNotification("m" + i, "t", 100 + i, false);
		}
		List<Integer> cExpected = new ArrayList<Integer>();
		for (int nSlot = 80000; nSlot < 80010; nSlot++) {
			cExpected.add(nSlot);
		}
		assertEquals(cExpected, slots());

		NotificationsManager.ClearAllNotification();
		assertTrue(slots().isEmpty());
		// After clearing, numbering starts again at 80000.
		NotificationsManager.TriggerNotification("again", "t", 10, false);
		assertEquals(List.of(80000), slots());
	}

	@Test
	public void notificationsEnabledFollowsTheSystemSetting()
	{
		assertTrue(NotificationsManager.IsNotificationEnabled());
		shadowOf(notifications()).setNotificationsEnabled(false);
		assertFalse(NotificationsManager.IsNotificationEnabled());
		// Destroying the activity does not change the answer, which still reflects the disabled
		// setting.
		controller.pause().stop().destroy();
		assertFalse(NotificationsManager.IsNotificationEnabled());
	}
}
