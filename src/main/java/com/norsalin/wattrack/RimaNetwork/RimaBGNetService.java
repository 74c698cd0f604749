/*
 * Each start reads the stored user and hands it, with this context, to the shared sender's
 * syncData. It then stops only this start's id, and it is not restarted if the process dies.
 */
package com.norsalin.wattrack.RimaNetwork;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaSingleton;

/**
 * Starts the upload of the stored records for the stored user, then ends.
 */
public class RimaBGNetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RimaUserManager theManager = new RimaUserManager();
        RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        RimaSingleton.getInstance().getSenderHelper().syncData(this, thePerf.LoadPrefrences());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
