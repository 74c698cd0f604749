/*
 * Static helpers shared by services and screens. They give the current time in whole seconds and
 * the local UTC offset, check whether a service class has a running instance, and post a
 * notification that leads to the sign-in screen.
 */
package com.norsalin.wattrack.RimaCommon;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.norsalin.wattrack.StartPageSignUp;

import java.util.TimeZone;

public class RimaCommonFunctions {

    /**
     * In seconds.
     */
    public static long GetUnixTime() {
        // Truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The local zone's present offset from UTC, in seconds.
     */
    public static int GetTimeOffset() {
        // Uses the offset at this moment, so it follows daylight saving; a zone at UTC+2 gives
        // 7200.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices is deprecated from API 26, and there it returns only the caller's own
        // services, which still covers this app's own.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares full class names, package included.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the message under the given id; tapping it opens the sign-in screen.
     */
    public static void createNotificationNew(Context context, String strMessage, int intIcon, int intID) {
        Intent notifyIntent = new Intent(context, StartPageSignUp.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // empties the task so the sign-in screen stands alone.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
        // PendingIntent.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(intIcon)
                .setContentTitle("WatTrack")
                .setContentText(strMessage)
                .setAutoCancel(true)
                .setContentIntent(notifyPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        mNotificationManager.notify(intID, builder.build());
    }
}
