/*
 * Launches the app under Robolectric the way a device's launcher would, against a local
 * TripServer, and writes a PNG of each screen it opens. start points the app's login, sync and IP
 * endpoints at that server before any activity is built. It then resolves the launcher activity
 * from the package manager and, if that activity at once starts another, opens that one too. open
 * drives an activity through its lifecycle and drains the main looper, then hands the window's
 * decor view to save, which draws it into a bitmap.
 */
package com.norsalin.wattrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norsalin.wattrack.RimaCommon.RimaStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tripserver.TripServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (not a test): the stand-in trip server runs, the app's server
 * settings point at it, and the launcher intent opens the app as a device would. Each screen shown
 * is saved as target/screens/NAME.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TripServer server = new TripServer("stubs/users.json");
        // start returns the base URL that the three endpoint statics below are built from; they
        // must be set before the first activity is built, or its requests would miss the local
        // server.
        String url = server.start(0);
        RimaStatics.serverURL_Login = url + "/api/login";
        RimaStatics.serverURL_Sync = url + "/api/tripmanager";
        RimaStatics.serverURL_GetIP = url + "/api/getip";

        Context context = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity; its class is then loaded by name, so no
        // screen class is named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity tracker = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // With no user stored, Tracker opens the sign-in screen.
        Intent next = shadowOf(tracker).getNextStartedActivity();
        // Only one hop is followed: a screen started by the second activity is neither opened nor
        // saved.
        if (next != null) {
            open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        server.stop();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setup runs create, start and resume, and visible attaches the window so views are laid
        // out; without layout, getWidth and getHeight in save would be zero and createBitmap would
        // throw.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // Runs tasks posted to the main thread during startup so the saved image shows their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), screen.getSimpleName());
        return activity;
    }

    private static void save(View view, String name) throws Exception {
        // Under the w360dp-h640dp-xhdpi qualifier the density factor is 2, so the decor view is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory and keyed by simple class name, so a rerun
        // overwrites the same file.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
