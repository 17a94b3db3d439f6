/*
 * Service that does all its work in onCreate. It reads notification text and an interval in days
 * from the app's shared preferences. If the stored lastRun timestamp is older than that interval,
 * it posts a reminder. It then schedules itself again by alarm for the same interval and stops, so
 * each alarm gives one check.
 */
package com.cyrazo.licensedmp3downloader.notific;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.activity.SplashActivity;

public class CheckRecentRun extends Service {
    private static final String TAG = "CheckRecentPlay";
    private static Long MILLISECS_PER_DAY = 86400000L;
    private static Long MILLISECS_PER_MIN = 60000L;

    /**
     * Starts at three days, but onCreate overwrites it from the stored days value before setAlarm
     * reads it.
     */
    private static long delay = MILLISECS_PER_DAY * 3L;

    private String content, ticker, title;
    private int days = 1;

    public CheckRecentRun() {}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "Service started");

        SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS, Context.MODE_PRIVATE);

        content = settings.getString("content", "");
        ticker = settings.getString("ticker", "");
        title = settings.getString("title", "");

        days = settings.getInt("days", 3);
        delay = MILLISECS_PER_DAY * days; // overrides default

        boolean enabled = settings.getBoolean("enabled", true);

        if(enabled) {
            /* lastRun is a timestamp; notify if it is older than the configured number of days */
            long lastRun = settings.getLong("lastRun", Long.MAX_VALUE);

            // A missing lastRun reads as Long.MAX_VALUE, so nothing is sent until a timestamp is
            // stored. Example: days = 3 gives a delay of 259,200,000 ms, so a lastRun more than
            // three days old triggers the notification.
            if(lastRun < System.currentTimeMillis() - delay){
                sendNotification();
            }

        }else{
            Log.i(TAG, "Notifications are disabled");
        }
        // Rescheduling happens even when notifications are disabled, so a later change to the
        // enabled flag is still seen.
        setAlarm();

        Log.v(TAG, "Service stopped");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /* Schedule this service to run again after the delay, replacing any pending alarm */
    public void setAlarm() {
        Intent service = new Intent(this, CheckRecentRun.class);
        // The fixed request code combined with FLAG_CANCEL_CURRENT makes each new alarm replace
        // the pending one rather than add a second.
        PendingIntent pending = PendingIntent.getService(this, 131313, service, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delay, pending);

        Log.v(TAG, "Alarm set");
    }

    public void sendNotification() {
        Intent i = new Intent(this, SplashActivity.class);
        // Tapping the notification opens SplashActivity, and auto-cancel removes the notification
        // on that tap.
        Notification n = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 131314, i, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_ALL) // requires VIBRATE permission
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis()).getNotification();

        NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id makes a new notification replace one that is still showing.
        mgr.notify(131315, n);

        Log.v(TAG, "Notification sent");
    }
}
