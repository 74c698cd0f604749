/*
 * Takes one sample per start. It reads the GPS provider's last known fix when fine location is
 * granted, appends network and battery status, and stores the result as one database recording. It
 * then starts RimaBGNetService to upload and stops itself.
 */
package com.norsalin.wattrack.RimaAlarm;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.norsalin.wattrack.RimaCommon.RimaBatteryManager;
import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaNetwork.RimaBGNetService;
import com.norsalin.wattrack.RimaService;
import com.norsalin.wattrack.RimaSingleton;

/**
 * Interval mode: stores one sample (the last known location, network and battery) in RimaService's
 * record format, starts the upload, and ends.
 */
public class DataCollectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays null without the permission or without a stored GPS fix, and is passed to
        // getLocationRecord as it is.
        Location location = null;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        String strMessage = RimaService.getLocationRecord(location) + RimaService.getNetBatStatus(this, new RimaBatteryManager(this));
        String strSysInfo = "S," + String.valueOf(RimaCommonFunctions.GetUnixTime()) + ";";
        // Count 1 and empty commands and apps; sysinfo holds the current time in seconds as
        // "S,<seconds>;".
        RimaSingleton.getInstance().getDbHelper().insertRecordings(1, strSysInfo, "", strMessage, "");
        startService(new Intent(this, RimaBGNetService.class));
        // Stops only this start's id, so a start already queued keeps the service alive;
        // NOT_STICKY means no restart after the process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
