/*
 * Robolectric tests of the app-info consent question on Tracker's record control. Tapping yes must
 * store Allowed and start AppManagerService in repeating mode (Duration -1). The recording the
 * service then makes, with usage access granted and one fake weekly usage entry, must hold both
 * the app list and the usage line and reach the test server unchanged. Tapping no must store
 * NotAllowed and start no service.
 */
package com.norsalin.wattrack;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norsalin.wattrack.RimaApps.AppManagerService;
import com.norsalin.wattrack.RimaCommon.RimaStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest extends TestSupport {

    /**
     * Checks that the latest dialog is the app-info question, so a different dialog fails here
     * rather than at a later step.
     */
    private AlertDialog askOnRecord(Tracker tracker) {
        tracker.findViewById(R.id.track_controller_record).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("May the study collect which apps are installed and how they are used?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        return question;
    }

    @Test
    public void yesStoresAllowedAndCollectedAppsAreUploaded() throws Exception {
        signedIn();
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();
        askOnRecord(tracker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, so the click's effects land before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RimaStatics.RimaAllow.Allowed, storedUser().Allowed2CollectAppInfo);
        Intent start = shadowOf(tracker).getNextStartedService();
        assertEquals(AppManagerService.class.getName(), start.getComponent().getClassName());
        // Default 0 here, so a missing extra fails instead of passing as -1.
        assertEquals(-1, start.getIntExtra("Duration", 0));

        // Usage access is granted after the start intent was captured but before the service runs,
        // so CollectApps includes usage lines.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        // One weekly entry with 120000 ms in the foreground, last used a minute ago. The service
        // queries INTERVAL_WEEKLY, its default when no IntervalType is given.
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_WEEKLY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("org.maps").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setTotalTimeInForeground(120000).setLastTimeUsed(now - 60000).build());
        // Built from the captured intent, so the service sees Duration -1, collects at once and
        // posts its next run on the handler.
        Robolectric.buildService(AppManagerService.class, start).create().startCommand(0, 1);

        Cursor row = RimaSingleton.getInstance().getDbHelper().getRecentRecords();
        row.moveToFirst();
        // Column 5 is apps in the table's order, and moveToFirst picks the oldest row.
        String apps = row.getString(5);
        row.close();
        // The app's own package is among the installed apps Robolectric reports.
        assertTrue(apps, apps.contains("A,com.norsalin.wattrack;"));
        // Expected form: U,<package>,<foreground ms>,<last used ms>;.
        assertTrue(apps, apps.contains("U,org.maps,120000," + (now - 60000) + ";"));

        // Uploads directly rather than through RimaBGNetService.
        RimaSingleton.getInstance().getSenderHelper().syncData(context, storedUser());
        // The upload finishes later, so the check waits until the fake server holds one record.
        waitFor(() -> server.records.size() == 1);
        // The server must receive the Apps field exactly as it was stored.
        assertEquals(apps, server.records.get(0).get("Apps"));
    }

    @Test
    public void noStoresNotAllowedAndStartsNothing() throws Exception {
        signedIn();
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();
        askOnRecord(tracker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RimaStatics.RimaAllow.NotAllowed, storedUser().Allowed2CollectAppInfo);
        // No service started at all, so app collection cannot have begun.
        assertNull(shadowOf(tracker).getNextStartedService());
    }
}
