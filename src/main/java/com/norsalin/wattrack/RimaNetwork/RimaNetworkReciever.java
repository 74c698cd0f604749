/*
 * Decides, when a broadcast arrives, whether to start the background sync service, and reports the
 * reason as a RimaSyncStatus. The checks run in a fixed order: internet connection, whether
 * RimaService is still recording, whether the database has rows, and then the Wi-Fi-only
 * preference. The first check that fails picks the status, and nothing is started.
 */
package com.norsalin.wattrack.RimaNetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.RimaNetRechabiliy;
import com.norsalin.wattrack.RimaService;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaSingleton;

public class RimaNetworkReciever extends BroadcastReceiver {
    private boolean isRecording;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The stored user is passed so that the Wi-Fi-only preference applies here too.
        checkForRemainingPoints(context, new RimaUserManager().new PrefManager().LoadPrefrences());
    }

    public RimaSyncStatus checkForRemainingPoints(Context context, RimaUserManager.UserInfo objUser) {
        RimaSyncStatus result;

        if (RimaNetRechabiliy.isInternetConnected(context)) {
            isRecording = RimaCommonFunctions.isMyServiceRunning(RimaService.class, context);

            if (!isRecording) {

                if (RimaSingleton.getInstance().getDbHelper().numberOfRows() > 0) {

                    // A null user means no preference is known, so any internet connection is
                    // accepted.
                    boolean onlyWifi = false;
                    if (objUser != null) {
                        onlyWifi = objUser.UseWifiOnly;
                    }


                    if (!onlyWifi || RimaNetRechabiliy.isWifiConnected(context)) {
                        result = RimaSyncStatus.Sync;
                        // Only the Sync outcome starts RimaBGNetService, and stopSysncService
                        // stops that same service.
                        Intent bgintent = new Intent(context, RimaBGNetService.class);
                        context.startService(bgintent);
                    } else {
                        result = RimaSyncStatus.NoWifi;
                    }
                } else {
                    result = RimaSyncStatus.NoData;
                }

            } else {
                result = RimaSyncStatus.RecordingData;
            }
        } else {
            result = RimaSyncStatus.NoInternet;
        }

        return result;
    }


    public void stopSysncService(Context context) {
        Intent bgintent = new Intent(context, RimaBGNetService.class);
        context.stopService(bgintent);
    }


    /**
     * Holds one value per outcome of checkForRemainingPoints. For example, NoWifi results when
     * there are rows to send and nothing is recording, but the user allows Wi-Fi only and the
     * device is not on Wi-Fi.
     */
    public enum RimaSyncStatus {
        NoInternet,
        RecordingData,
        NoData,
        Sync,
        NoWifi
    }
}
