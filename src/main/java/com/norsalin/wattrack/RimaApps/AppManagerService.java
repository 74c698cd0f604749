package com.norsalin.wattrack.RimaApps;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;

import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaSingleton;

/**
 * Stores the installed apps and, with usage access, their usage over the IntervalType's last day,
 * week, month or year as a recording's Apps field: "A,<package>;" for each app and
 * "U,<package>,<time in foreground>,<last used>;" for each usage entry. Duration -1 collects again
 * every TransferInterval minutes until the service is stopped; any other value collects once.
 */
public class AppManagerService extends Service {
    private static final long[] IntervalDays = {1, 7, 30, 365};
    private Handler mHandler = new Handler();
    private int intIntervalType;

    private final Runnable mCollect = new Runnable() {
        @Override
        public void run() {
            CollectApps();
            RimaUserManager theManager = new RimaUserManager();
            RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
            mHandler.postDelayed(this, thePerf.LoadPrefrences().TransferInterval * 60 * 1000L);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent and goes on as before.
        int intDuration = intent != null ? intent.getIntExtra("Duration", -1) : -1;
        intIntervalType = intent != null ? intent.getIntExtra("IntervalType", UsageStatsManager.INTERVAL_WEEKLY) : UsageStatsManager.INTERVAL_WEEKLY;
        mHandler.removeCallbacks(mCollect);
        if (intDuration == -1) {
            mCollect.run();
            return START_STICKY;
        }
        CollectApps();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void CollectApps() {
        String strApps = "";
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            strApps += "A," + app.packageName + ";";
        }
        if (AppUsage.HasPermission(this)) {
            UsageStatsManager usageManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long lngNow = System.currentTimeMillis();
            long lngBegin = lngNow - IntervalDays[intIntervalType] * 24 * 60 * 60 * 1000L;
            for (UsageStats usage : usageManager.queryUsageStats(intIntervalType, lngBegin, lngNow)) {
                strApps += "U," + usage.getPackageName() + "," + usage.getTotalTimeInForeground() + "," + usage.getLastTimeUsed() + ";";
            }
        }
        String strSysInfo = "S," + String.valueOf(RimaCommonFunctions.GetUnixTime()) + ";";
        RimaSingleton.getInstance().getDbHelper().insertRecordings(0, strSysInfo, "", "", strApps);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCollect);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
