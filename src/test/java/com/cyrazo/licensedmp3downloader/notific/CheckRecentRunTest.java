/*
 * Runs the CheckRecentRun service directly: it writes reminder settings into "PrefsFile" and
 * creates the service, which does its check in create(). A notification with the saved texts and
 * launcher icon, opening SplashActivity, is posted only when reminders are enabled and the app
 * last ran longer ago than the days setting. In every case an alarm is set two days ahead.
 */
package com.cyrazo.licensedmp3downloader.notific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CheckRecentRunTest extends AppTestBase {
  /**
   * 24 × 60 × 60 × 1000 ms.
   */
  private static final long DAY = 86400000L;
  private final Application app = RuntimeEnvironment.getApplication();

  private CheckRecentRun run(boolean enabled, long lastRun) {
    // commit() writes synchronously, so the service reads these values when it is created on the
    // next line.
    app.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
        .putString("title", "Title").putString("content", "Content").putString("ticker", "Ticker")
        .putInt("days", 2).putBoolean("enabled", enabled).putLong("lastRun", lastRun).commit();
    return Robolectric.buildService(CheckRecentRun.class).create().get();
  }

  /**
   * The service reads the clock between before and now, so the trigger must fall in [before + 2
   * days, now + 2 days]; with before = 1000 the lower bound is 172,801,000.
   */
  private void assertNextRunInTwoDays(long before) {
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    assertTrue(alarm.getTriggerAtMs() >= before + 2 * DAY);
    assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2 * DAY);
  }

  @Test public void remindsWhenTheAppWasNotRunForDays() {
    long before = System.currentTimeMillis();
    // Three days since the last run exceeds the two-day setting, so a reminder is due.
    CheckRecentRun service = run(true, before - 3 * DAY);

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(manager).getNotification(131315);
    assertEquals("Title", shadowOf(n).getContentTitle().toString());
    assertEquals("Content", shadowOf(n).getContentText().toString());
    assertEquals("Ticker", n.tickerText.toString());
    assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    assertNextRunInTwoDays(before);
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test public void recentRunOrDisabledRemindersPostNothingButStillReschedule() {
    long before = System.currentTimeMillis();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    run(true, before - DAY);
    run(false, before - 3 * DAY);

    assertEquals(0, shadowOf(manager).size());
    assertNextRunInTwoDays(before);
  }
}
