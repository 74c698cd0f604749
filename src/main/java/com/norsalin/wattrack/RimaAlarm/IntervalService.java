/*
 * Holds no state between starts. Any command other than StartService, a null intent or a missing
 * extra leaves the alarm as it is and only stops the service.
 */
package com.norsalin.wattrack.RimaAlarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norsalin.wattrack.RimaCommon.RimaMessageType;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

/**
 * Interval mode: on StartService it sets the alarm to collect every TransferInterval minutes, then
 * ends.
 */
public class IntervalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted start can bring a null intent; the cast expects the extra, when present, to
        // be a RimaMessageType.
        RimaMessageType theMessageType = intent != null ? (RimaMessageType) intent.getSerializableExtra("com.norsalin.wattrack.ServerMessageType") : null;
        if (theMessageType == RimaMessageType.StartService) {
            RimaUserManager theManager = new RimaUserManager();
            RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
            new DataAlarmReceiver().SetAlarm(this, thePerf.LoadPrefrences().TransferInterval);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
