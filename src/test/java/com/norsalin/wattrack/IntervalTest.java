/*
 * Follows interval-mode recording end to end. After a signed-in user presses Record, the Tracker
 * starts IntervalService, which schedules a repeating alarm. Firing that alarm by hand leads to
 * DataCollectionService storing one recording row and queuing an upload, and pressing Stop cancels
 * the alarm. Robolectric only records service starts, so the test builds each service from the
 * captured intent itself; TestSupport's teardown puts the static collection mode back for later
 * tests.
 */
package com.norsalin.wattrack;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.widget.TextView;

import com.norsalin.wattrack.RimaAlarm.DataAlarmReceiver;
import com.norsalin.wattrack.RimaAlarm.DataCollectionService;
import com.norsalin.wattrack.RimaAlarm.IntervalService;
import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaNetwork.RimaBGNetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntervalTest extends TestSupport {

    @Test
    public void alarmCollectsSamplesUntilStopped() throws Exception {
        signedIn();
        // The static mode decides which service Record starts; in the default mode TrackerTest
        // sees RimaService started instead.
        RimaStatics.DATA_COLLECTION_MODE = RimaStatics.DataCollectionModes.Interval;
        // Location permission and an enabled GPS provider are both needed, or Record shows a
        // dialog rather than starting a service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();

        tracker.findViewById(R.id.track_controller_record).performClick();
        Intent start = shadowOf(tracker).getNextStartedService();
        assertEquals(IntervalService.class.getName(), start.getComponent().getClassName());
        // The started service is not run automatically, so it is built from the captured intent
        // and given a start command here.
        Robolectric.buildService(IntervalService.class, start).create().startCommand(0, 1);
        assertTrue(DataAlarmReceiver.IsAlarmRunning(context));
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // 15 × 60 × 1000 = 900000 ms, a fifteen-minute repeat.
        assertEquals(15 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);
        assertTrue(tracker.isServicesRunning());

        // Sends the alarm's PendingIntent as if it fired; idling the main looper then delivers the
        // broadcast and lets the receiver start its service.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent collect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // getNextStartedService consumes each intent it returns, so any other services started
        // along the way are skipped until DataCollectionService appears.
        while (!collect.getComponent().getClassName().equals(DataCollectionService.class.getName())) {
            collect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(DataCollectionService.class, collect).create().startCommand(0, 1);
        Cursor row = RimaSingleton.getInstance().getDbHelper().getRecentRecords();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Column 1 holds the stored message; the pattern fixes its layout while the \d+ parts let
        // time-dependent numbers vary.
        assertTrue(row.getString(1), row.getString(1).matches("L,\\d+;0,0,0,0,0,0,0;\\d+;1,0,.*"));
        row.close();
        // Storing the row also queues the upload service.
        assertEquals(RimaBGNetService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Stop must undo everything Record set up: the alarm, the running-services check and the
        // status label.
        tracker.findViewById(R.id.track_controller_stop).performClick();
        assertFalse(DataAlarmReceiver.IsAlarmRunning(context));
        assertFalse(tracker.isServicesRunning());
        assertEquals("", ((TextView) tracker.findViewById(R.id.track_controller_status)).getText().toString());
    }
}
