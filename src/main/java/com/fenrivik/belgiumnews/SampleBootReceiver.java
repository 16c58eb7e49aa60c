package com.fenrivik.belgiumnews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the download alarm again after a reboot. SampleAlarmReceiver enables this receiver when it
 * sets the alarm and disables it when it cancels the alarm.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SampleAlarmReceiver().setAlarm(context);
        }
    }
}
