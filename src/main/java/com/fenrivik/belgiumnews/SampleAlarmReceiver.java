package com.fenrivik.belgiumnews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the repeating alarm and hands the work to SampleSchedulingService under a wake lock.
 * setAlarm and cancelAlarm schedule or remove that alarm and turn the boot receiver on or off to
 * match.
 */
public class SampleAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    // Called when the alarm goes off
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SampleSchedulingService.class);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);
    }

    public void setAlarm(Context context) {
        Settings setting = new Settings(context);

        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        // Request code 0 and an intent for this same class let cancelAlarm find this PendingIntent
        // again, because PendingIntents match on the intent and the request code, not the flags.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        int interval = setting.getIntervalTimer();
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. The first run
        // comes 5 minutes (300000 ms) after this call, then one run every interval minutes. For
        // example, 30 gives 1800000 ms.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5*60*1000L, interval*60*1000, alarmIntent);

        // Enable {@code SampleBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel the alarm.
        alarmMgr.cancel(pendingIntent);
        // Cancelling the PendingIntent itself, not only the alarm, makes the next setAlarm build a
        // fresh one.
        pendingIntent.cancel();

        // Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
