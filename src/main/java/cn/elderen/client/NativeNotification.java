/*
 * Schedules a repeating wakeup alarm as soon as an instance is built, and each firing sends a
 * broadcast with the action held in NOTIFICATION_ALARM.
 */
package cn.elderen.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 闹钟提示类
 *
 */
public class NativeNotification {
    public static final String starttime = "firstnotificat";
    public static final String share = "alarm";
    private static final String NOTIFICATION_ALARM = "android.widget.alarm";
    private Context context;

    public NativeNotification(Context context) {
        this.context = context;
        initAlarm();
    }

    private void initAlarm() {
        setAlarmTime(context);
    }

    /**
     * 设置闹钟提醒，每6个小时提醒一次。
     *
     * @param context
     */
    private void setAlarmTime(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(NOTIFICATION_ALARM);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 21600000 ms is 6 × 60 × 60 × 1000. The first trigger is the current elapsedRealtime(),
        // so the first broadcast fires at once and wakes the device if it is asleep.
        int alarm_time = 21600000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), alarm_time, sender);
    }
}
