/*
 * Base for the Robolectric tests. Before each test it starts a TripServer, points the app's three
 * endpoint statics at it and reports Wi-Fi as the connected network. After each test it stops the
 * server and resets process-wide state that would otherwise carry into the next test. Helpers
 * drive the sign-in screen, wait on background work while pumping the main looper, read back the
 * saved user and set the services ActivityManager lists as running.
 */
package com.norsalin.wattrack;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tripserver.TripServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in trip server for each test, with the app's server settings pointed at it.
 */
public abstract class TestSupport {
    /**
     * A new server per test; a test may stop it early to make the server unreachable, in which
     * case stopServer stops it a second time.
     */
    protected TripServer server;
    protected String serverUrl;
    /**
     * Null until startServer runs, so helpers may only be used inside a test.
     */
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new TripServer("stubs/users.json");
        // Kept so tests can aim other senders at the same server, as UploadTest does.
        serverUrl = server.start(0);
        RimaStatics.serverURL_Login = serverUrl + "/api/login";
        RimaStatics.serverURL_Sync = serverUrl + "/api/tripmanager";
        RimaStatics.serverURL_GetIP = serverUrl + "/api/getip";
        // Every test starts on Wi-Fi; tests switch to mobile by calling connect again.
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** Makes the given network the connected, active one, as a device reports it. */
    protected void connect(int type, String typeName) {
        // The arguments are detailed state, type, subtype 0, available true and state CONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is set through the private field; code reading
        // getTypeName then sees "WIFI" or "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing all networks and the Wi-Fi entry first means a switch to mobile leaves no
        // connected Wi-Fi behind; when type is Wi-Fi, the last line puts it back.
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setNetworkInfo(type, info);
    }

    @After
    public void stopServer() {
        server.stop();
        // The singleton outlives the test's application.
        ReflectionHelpers.setStaticField(RimaSingleton.class, "mInstance", null);
        // Tests such as IntervalTest change this static, so it is set back to the continuous mode.
        RimaStatics.DATA_COLLECTION_MODE = RimaStatics.DataCollectionModes.Continoius;
    }

    /** Waits for background work, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of real time, giving background threads
        // time to finish while posted main-thread work keeps running.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs whatever the last background step posted; the assertion then fails
        // the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Signs in on the sign-in screen; returns the screen. */
    protected StartPageSignUp signIn(String username, String password) {
        StartPageSignUp page = Robolectric.buildActivity(StartPageSignUp.class).setup().get();
        ((EditText) page.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) page.findViewById(R.id.txtPassword)).setText(password);
        // The click starts the sign-in in the background; callers must wait, as signedIn does.
        page.findViewById(R.id.btnSignIn).performClick();
        return page;
    }

    protected RimaUserManager.UserInfo signedIn() throws InterruptedException {
        StartPageSignUp page = signIn("alice", "secret");
        // The page finishes only after a successful sign-in, so the user is saved by the time
        // storedUser reads it.
        waitFor(page::isFinishing);
        return storedUser();
    }

    protected static RimaUserManager.UserInfo storedUser() {
        // PrefManager is an inner class and needs a RimaUserManager to be created from.
        return new RimaUserManager().new PrefManager().LoadPrefrences();
    }

    /** Plays the system's part: the services that ActivityManager lists as running. */
    protected void setRunning(Class<?>... services) {
        // Replaces the whole list, so calling with no classes makes ActivityManager report no
        // services running.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, service);
            running.add(info);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
