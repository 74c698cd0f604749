/*
 * Drives interval mode's repeating wakeup alarm. SetAlarm schedules broadcasts to this receiver,
 * and each delivery starts DataCollectionService. CancelAlarm and IsAlarmRunning find the same
 * alarm by rebuilding an identical PendingIntent.
 */
package com.norsalin.wattrack.RimaAlarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The interval mode's alarm: each time it fires, one sample is taken by DataCollectionService.
 */
public class DataAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DataCollectionService.class));
    }

    /**
     * Same component, request code 0 and no extras each time, so every call matches one
     * PendingIntent; with FLAG_NO_CREATE the result is null when none exists.
     */
    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, DataAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public void SetAlarm(Context context, int intMinutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: 15 minutes gives 15*60 = 900, then *1000L = 900000 ms as a long.
        long lngInterval = intMinutes * 60 * 1000L;
        // The first delivery comes one interval from now, not at once. Elapsed-realtime timing
        // ignores clock changes, and WAKEUP wakes a sleeping device. A second call replaces the
        // earlier alarm because the PendingIntent matches.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + lngInterval,
                lngInterval, getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void CancelAlarm(Context context) {
        PendingIntent alarmIntent = getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null,
            // which IsAlarmRunning relies on.
            alarmIntent.cancel();
        }
    }

    public static boolean IsAlarmRunning(Context context) {
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
