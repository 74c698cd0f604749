/*
 * Covers how stored recording rows reach the server. RimaBGNetService uploads and deletes them
 * while the Tracker label shows the sync time, and a rejected token leaves rows in place. The Sync
 * menu explains why nothing is sent, and a connectivity broadcast starts the upload service unless
 * Wi-Fi-only blocks it. An older form-based sender also deletes acknowledged rows, and the
 * reachability helper reports interface type and IP. Rows are written straight into the database
 * with store, and server.records lists what the server accepted.
 */
package com.norsalin.wattrack;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.norsalin.wattrack.RimaDataBase.RimaDBHelper;
import com.norsalin.wattrack.RimaNetwork.RecordingsVelleyOld.RimaRecordSendHelper;
import com.norsalin.wattrack.RimaNetwork.RimaBGNetService;
import com.norsalin.wattrack.RimaNetwork.RimaNetworkReciever;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.ReachibeIP;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.RimaNetRechabiliy;
import com.norsalin.wattrack.RimaSetting.RimaAppSetting;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TestSupport {

    /**
     * Writes rows numbered 1 to rows, each with its own command and message text so uploads can be
     * told apart; for rows = 2, row 2 gets "C,1,1;0,0,2;" and "L,1;row 2;".
     */
    private RimaDBHelper store(int rows) {
        RimaDBHelper db = RimaSingleton.getInstance().getDbHelper();
        for (int i = 1; i <= rows; i++) {
            db.insertRecordings(i, "S,1;", "C,1,1;0,0," + i + ";", "L,1;row " + i + ";", "");
        }
        return db;
    }

    @Test
    public void storedRowsGoUpAndTheLabelShowsTheSync() throws Exception {
        signedIn();
        RimaDBHelper db = store(2);
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();
        TextView label = (TextView) tracker.findViewById(R.id.track_controller_LastUpdate);

        // The upload service is built and started directly rather than through the Tracker.
        Robolectric.buildService(RimaBGNetService.class).create().startCommand(0, 1);
        // Waits both for the table to empty and for the label to show the sync time, since the
        // label is updated after the uploads.
        waitFor(() -> db.numberOfRows() == 0 && label.getText().toString().startsWith("Last Sync: "));

        assertEquals(2, server.records.size());
        // Records arrive in row order: record 0 carries row 1's message and record 1 carries row
        // 2's commands.
        assertEquals("L,1;row 1;", server.records.get(0).get("Mes"));
        assertEquals("C,1,1;0,0,2;", server.records.get(1).get("COM"));
        // uid is the signed-in user's Id, the same 17 that SignInTest checks.
        assertEquals("17", server.records.get(1).get("uid"));
        assertTrue(new RimaAppSetting().LoadPrefrences().LastSyncDT.length() > 0);
    }

    @Test
    public void forgedTokenKeepsRowsAndAsksToSignIn() throws Exception {
        RimaUserManager.UserInfo user = signedIn();
        // Only this in-memory copy is changed; passing it to syncData makes the request carry the
        // wrong token while the saved user stays intact.
        user.Token = "forged";
        RimaDBHelper db = store(1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(NotificationManager.class);

        RimaSingleton.getInstance().getSenderHelper().syncData(context, user);
        // Notification 185 is the sign-in prompt the sender posts here once the server turns the
        // token down.
        waitFor(() -> shadowOf(notifications).getNotification(185) != null);

        // The row is kept, nothing is recorded on the server and no sync time is saved.
        assertEquals(1, db.numberOfRows());
        assertTrue(server.records.isEmpty());
        assertEquals("", new RimaAppSetting().LoadPrefrences().LastSyncDT);
    }

    @Test
    public void menuSyncTellsWhyNothingGoes() throws Exception {
        signedIn();
        // Wi-Fi-only on while the active network is mobile.
        new RimaUserManager().new PrefManager().updateWifiPrefrences(true);
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        Tracker tracker = Robolectric.buildActivity(Tracker.class).setup().get();

        // Each click meets a different blocker, in order: no rows, no Wi-Fi, recording running;
        // none of them starts a service.
        shadowOf(tracker).clickMenuItem(R.id.action_sync);
        assertEquals("Data Already Transferred", ShadowToast.getTextOfLatestToast());
        store(1);
        shadowOf(tracker).clickMenuItem(R.id.action_sync);
        assertEquals("No Wi-Fi is available to transfer data.", ShadowToast.getTextOfLatestToast());
        setRunning(RimaService.class);
        shadowOf(tracker).clickMenuItem(R.id.action_sync);
        assertEquals("The program is recording. It will sync data  automatically.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tracker).getNextStartedService());

        setRunning();
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        // With Wi-Fi back, nothing running and one row stored, the click finally starts the upload
        // service.
        shadowOf(tracker).clickMenuItem(R.id.action_sync);
        assertEquals(RimaBGNetService.class.getName(), shadowOf(tracker).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reconnectingStartsTheUploadOfRemainingRows() {
        store(1);
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // The receiver is invoked directly with a connectivity broadcast instead of waiting for
        // the system to send one.
        new RimaNetworkReciever().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RimaBGNetService.class.getName(), started.getComponent().getClassName());

        // With Wi-Fi-only on while on mobile, the same broadcast starts nothing.
        new RimaUserManager().new PrefManager().updateWifiPrefrences(true);
        new RimaNetworkReciever().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void volleyFormUploadDeletesAcknowledgedRow() throws Exception {
        RimaUserManager.UserInfo user = signedIn();
        RimaDBHelper db = store(1);
        RimaRecordSendHelper sender = new RimaRecordSendHelper();
        // The sender holds its address in a private field, which reflection points at the local
        // server.
        ReflectionHelpers.setField(sender, "serverURL", serverUrl + "/api/TripManager");

        // syncData returns once the upload is under way; the row is deleted later, when the
        // server's reply is handled.
        assertTrue(sender.syncData(context, user));
        waitFor(() -> db.numberOfRows() == 0);
        assertEquals("L,1;row 1;", server.records.get(0).get("Mes"));
        assertEquals("1", server.records.get(0).get("NP"));
    }

    @Test
    public void connectionFactsComeFromTheNetworkAndTheServer() {
        ReachibeIP wifi = RimaNetRechabiliy.getInternetRechableInterface(context, true);
        // On Wi-Fi with the server up, the helper reports type 1 and the loopback address the
        // local server is reached on.
        assertEquals(1, wifi.InterfaceType);
        assertEquals("127.0.0.1", wifi.IP);

        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // On mobile with the server stopped, the type becomes -2 but a network name is still
        // given.
        server.stop();
        ReachibeIP mobile = RimaNetRechabiliy.getInternetRechableInterface(context, true);
        assertEquals(-2, mobile.InterfaceType);
        assertNotNull(mobile.NetworkName);
    }
}
