/*
 * Drives the Tracker activity and RimaService together under Robolectric, with the local server
 * from TestSupport. Robolectric only records service starts, so tests pull the intents Tracker
 * sends with nextService and deliver them to a service they build themselves. They then feed it
 * sensor events, activity-recognition results and GPS fixes, and read the stored row back from the
 * database. Other cases cover the GPS and permission prompts, the Wi-Fi-only setting, the about
 * page and sign-out.
 */
package com.norsalin.wattrack;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.norsalin.wattrack.RimaCommon.RimaMessageType;
import com.norsalin.wattrack.RimaLists.RimaListItem;
import com.norsalin.wattrack.RimaTripInfo.RimaTripManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends TestSupport {

    private Tracker openTracker() {
        // Idling runs work posted during onCreate, such as the redirect to sign-in, before a test
        // looks at the screen.
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tracker;
    }

    @Test
    public void withoutUserOpensSignIn() {
        Tracker tracker = openTracker();
        assertEquals(StartPageSignUp.class.getName(),
                shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
        // A second call returning null proves exactly one activity was started.
        assertNull(shadowOf(tracker).getNextStartedActivity());
    }

    @Test
    public void mainScreenListsModesAtSavedPositions() throws Exception {
        signedIn();
        // Saving position 4 before the Tracker opens is what lets it restore the mode spinner to
        // that entry.
        RimaTripManager trip = new RimaTripManager();
        trip.intActiveModePos = 4;
        trip.SavePrefrences();

        Tracker tracker = openTracker();
        Spinner modes = (Spinner) tracker.findViewById(R.id.spinnerMode);
        // Ten entries, of which position 0 is the "Select..." prompt, so position 4 is the fourth
        // real mode.
        assertEquals(10, modes.getAdapter().getCount());
        assertEquals("Select...", ((RimaListItem) modes.getAdapter().getItem(0)).strName);
        assertEquals(4, modes.getSelectedItemPosition());
        assertEquals("Subway", ((TextView) modes.getSelectedView().findViewById(R.id.txtName)).getText().toString());
        Spinner from = (Spinner) tracker.findViewById(R.id.spinnerFrom);
        assertEquals("Home", ((RimaListItem) from.getAdapter().getItem(1)).strName);
        assertEquals("Choose how you travel, then press Record.",
                ((TextView) tracker.findViewById(R.id.txtDesc)).getText().toString());
        // The update button stays hidden until the mode changes while recording, as
        // recordChangeAndStopStoresTheTrip shows.
        assertEquals(View.INVISIBLE, tracker.findViewById(R.id.loutUpdateButton).getVisibility());
    }

    /**
     * Consumes and discards started-service intents until one carries the expected message type,
     * and returns null when none does; a test uses that null to show nothing was started. != is
     * enough because an enum constant keeps its identity even after serialization.
     */
    private Intent nextService(Tracker tracker, RimaMessageType expected) {
        Intent intent = shadowOf(tracker).getNextStartedService();
        while (intent != null && intent.getSerializableExtra("com.norsalin.wattrack.ServerMessageType") != expected) {
            intent = shadowOf(tracker).getNextStartedService();
        }
        return intent;
    }

    /**
     * The longitude is fixed at -80.54, so stored entries can be matched on latitude alone; the
     * fix is stamped with both wall-clock and elapsed-realtime time.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-80.54);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void recordChangeAndStopStoresTheTrip() throws Exception {
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Tracker tracker = openTracker();
        Spinner modes = (Spinner) tracker.findViewById(R.id.spinnerMode);
        // Position 2 must reach the service as prefs_ActiveModePos and appears as the mode in the
        // first stored command.
        modes.setSelection(2);

        tracker.findViewById(R.id.track_controller_record).performClick();
        Intent start = nextService(tracker, RimaMessageType.StartService);
        assertEquals(RimaService.class.getName(), start.getComponent().getClassName());
        assertEquals(2, start.getIntExtra("prefs_ActiveModePos", -1));
        assertEquals("Recording", ((TextView) tracker.findViewById(R.id.track_controller_status)).getText().toString());

        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the service is built, so it exists when the service
        // registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ServiceController<RimaService> controller = Robolectric.buildService(RimaService.class, start).create().startCommand(0, 1);
        RimaService service = controller.get();
        // These three values and the high accuracy value of 3 reappear as "0.5,0.25,9.75,3" in the
        // first stored location entry.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 0.25f, 9.75f})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recording", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        Intent activity = new Intent();
        // Two detected activities with confidences 80 and 20; they are stored as "3:80,0:20" at
        // the end of the second location entry.
        activity.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(3, 80), new DetectedActivity(0, 20))));
        // The recognition result is handed to the service directly as its second start command.
        service.onStartCommand(activity, 0, 2);
        shadowOf(locationManager).simulateLocation(fix(43.47));
        // the request asks for a fix every LocationInterval (5) seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(locationManager).simulateLocation(fix(43.48));
        shadowOf(Looper.getMainLooper()).idle();

        // The Tracker only offers an update when RimaService is listed as running.
        setRunning(RimaService.class);
        // Changing to mode 7 while recording must reveal the update button before modifyService is
        // called.
        modes.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.loutUpdateButton).getVisibility());
        tracker.modifyService(null);
        // Start IDs 2, 3 and 4 follow the service's first command, as each delivered intent is a
        // new start.
        service.onStartCommand(nextService(tracker, RimaMessageType.UpdateMode), 0, 3);

        tracker.findViewById(R.id.track_controller_stop).performClick();
        service.onStartCommand(nextService(tracker, RimaMessageType.StopService), 0, 4);
        assertTrue(shadowOf(tracker).getNextStoppedService().getComponent().getClassName().endsWith("RimaService"));
        // Clears the running list before destroy, as the system would once the service has
        // stopped.
        setRunning();
        controller.destroy();
        // After the service is torn down, an upload service start has been queued.
        assertEquals("com.norsalin.wattrack.RimaNetwork.RimaBGNetService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        Cursor row = RimaSingleton.getInstance().getDbHelper().getRecentRecords();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Splitting on "L," yields an empty string before the first entry, so a length of 3 means
        // exactly two location entries.
        String[] locations = row.getString(1).split("L,");
        assertEquals(3, locations.length);
        assertTrue(locations[1], locations[1].contains(";43.47,-80.54,"));
        assertTrue(locations[1], locations[1].contains(",gps;0.5,0.25,9.75,3;"));
        // The second entry ends with the recognition result and the active mode 2.
        assertTrue(locations[2], locations[2].endsWith(";3:80,0:20;0,0,2;"));
        String commands = row.getString(4);
        // One command per action with its mode: start with 2, update with 7, stop with 7; the \d+
        // parts let times vary.
        assertTrue(commands, commands.matches("C,1,\\d+;0,0,2;C,2,\\d+;0,0,7;C,3,\\d+;0,0,7;"));
        row.close();
    }

    @Test
    @Config(instrumentedPackages = "com.norsalin.wattrack.RimaCommon") // so GetUnixTime follows the host's clock
    public void fixAfterTransferIntervalStoresAndUploads() throws Exception {
        signedIn();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The service is started directly, without the Tracker and without granting location
        // permission.
        Intent start = new Intent(context, RimaService.class).putExtra("com.norsalin.wattrack.ServerMessageType", RimaMessageType.StartService);
        Robolectric.buildService(RimaService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(locationManager).simulateLocation(fix(43.47));
        // A first fix alone writes no row.
        assertEquals(0, RimaSingleton.getInstance().getDbHelper().numberOfRows());
        // After sixteen minutes of looper time, the next fix makes the service write a row and
        // upload it; the wait ends only once the server holds one record and the table is empty
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        shadowOf(locationManager).simulateLocation(fix(43.48));
        waitFor(() -> server.records.size() == 1 && RimaSingleton.getInstance().getDbHelper().numberOfRows() == 0);
        // The uploaded message holds two location entries, one per fix.
        assertEquals(3, server.records.get(0).get("Mes").split("L,").length);
    }

    @Test
    public void recordWaitsForGpsAndLocationPermission() throws Exception {
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but GPS is off, so Record must stop at the GPS dialog.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Tracker tracker = openTracker();
        tracker.findViewById(R.id.track_controller_record).performClick();
        assertTrue(dialogText().startsWith("GPS sensor is disabled in your device."));

        // Delivers a denial for request code 300 directly, as the system would after the
        // permission prompt.
        tracker.onRequestPermissionsResult(300, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().startsWith("The app cannot record your trip data without location permission."));
        // After the denial no start intent exists and the status label stays empty.
        assertEquals(null, nextService(tracker, RimaMessageType.StartService));
        assertEquals("", ((TextView) tracker.findViewById(R.id.track_controller_status)).getText().toString());
    }

    private static String dialogText() {
        // Takes whichever dialog was shown last, of any dialog class.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void settingsClickFlipsWifiOnlyAndTellsTheService() throws Exception {
        signedIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox wifi = (CheckBox) settings.findViewById(R.id.chkWifiOnly);
        // The box starts checked, with the label saying cell data may be used; after one click the
        // stored user has UseWifiOnly set.
        assertTrue(wifi.isChecked());
        assertEquals("Uploads use cell data when no Wi-Fi is available.",
                ((TextView) settings.findViewById(R.id.txtCellSetting)).getText().toString());

        // Settings only notify the service with UpdateUserInfo when it is listed as running.
        setRunning(RimaService.class);
        wifi.performClick();
        assertTrue(storedUser().UseWifiOnly);
        assertEquals(RimaMessageType.UpdateUserInfo, shadowOf(settings).getNextStartedService()
                .getSerializableExtra("com.norsalin.wattrack.ServerMessageType"));
    }

    @Test
    public void aboutShowsProjectAndSignOutClearsUser() throws Exception {
        signedIn();
        Tracker tracker = openTracker();
        ShadowActivity shadow = shadowOf(tracker);
        // clickMenuItem invokes the activity's menu handling as a tap on that item would.
        shadow.clickMenuItem(R.id.action_about);
        Intent about = shadow.getNextStartedActivity();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("The trip study records how people travel around the campus.",
                ((TextView) page.findViewById(R.id.txtProjectDescription)).getText().toString());
        // The link handler is called directly, with no view passed.
        page.openPrivacy(null);
        assertEquals("https://www.tripstudy.example/ar/content/privacy/?os=and", shadowOf(page).getNextStartedActivity().getDataString());

        // Sign-out clears the saved user, so the Id reads 0 and UseWifiOnly reads false, and it
        // opens the sign-in screen.
        shadow.clickMenuItem(R.id.action_signout);
        assertEquals(0, storedUser().Id);
        assertEquals(StartPageSignUp.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(storedUser().UseWifiOnly);
    }
}
