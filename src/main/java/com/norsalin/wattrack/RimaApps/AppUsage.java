/*
 * Checks usage access through app ops, for this app's own uid and package.
 */
package com.norsalin.wattrack.RimaApps;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class AppUsage {

    /**
     * Whether the user has given this app usage access.
     */
    public static boolean HasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
