/*
 * Each getter reads the sticky ACTION_BATTERY_CHANGED broadcast again. Registering a null receiver
 * only returns the last broadcast and registers nothing, so there is nothing to unregister.
 */
package com.norsalin.wattrack.RimaCommon;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery from the sticky battery broadcast; -1 while there is none.
 */
public class RimaBatteryManager {
    private Context mContext;

    public RimaBatteryManager(Context context) {
        mContext = context;
    }

    private int getExtra(String strName) {
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryStatus == null ? -1 : batteryStatus.getIntExtra(strName, -1);
    }

    public int getBatteryStatus() {
        return getExtra(BatteryManager.EXTRA_STATUS);
    }

    /**
     * In percent.
     */
    public int getBatteryLevel() {
        int intLevel = getExtra(BatteryManager.EXTRA_LEVEL);
        int intScale = getExtra(BatteryManager.EXTRA_SCALE);
        // Example: level 45 on scale 50 gives 45*100/50 = 90, with integer division truncating. A
        // missing scale (-1) returns the raw level, and no broadcast at all gives -1.
        return intScale > 0 ? intLevel * 100 / intScale : intLevel;
    }

    public int getChargingPlug() {
        return getExtra(BatteryManager.EXTRA_PLUGGED);
    }
}
