/*
 * Exercises the sign-in screen against the local server from TestSupport. A correct password
 * stores the returned user and leads to the Tracker's welcome dialog, and a wrong one shows the
 * server's message as a toast. A stopped server yields a connection error, and the sign-up and
 * forgot-password links start view intents. Sign-in runs in the background, so each case polls
 * with waitFor, which also pumps the main looper, before asserting.
 */
package com.norsalin.wattrack;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norsalin.wattrack.RimaSetting.RimaUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestSupport {

    @Test
    public void rightPasswordStoresUserAndWelcomes() throws Exception {
        StartPageSignUp page = signIn("alice", "secret");
        // The page finishes itself only after a successful sign-in, so this is the signal that the
        // user has been saved.
        waitFor(page::isFinishing);

        RimaUserManager.UserInfo user = storedUser();
        assertEquals(17, user.Id);
        assertEquals(36, user.Token.length());
        assertEquals(10, user.ActivityRecInterval);
        assertEquals("tripstudy.example", user.ProjectUserDomain);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Tracker.class.getName(), next.getComponent().getClassName());
        // The Firstlogin extra is what makes the Tracker built next show the welcome dialog read
        // below.
        assertTrue(next.getBooleanExtra("Firstlogin", false));
        Robolectric.buildActivity(Tracker.class, next).setup();
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) welcome.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Welcome! Alice Walker\n"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStoresNothing() throws Exception {
        StartPageSignUp page = signIn("alice", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Username or password is not valid.", ShadowToast.getTextOfLatestToast());
        // An Id of 0 is what storedUser reports when no user is saved, as after sign-out in
        // TrackerTest.
        assertEquals(0, storedUser().Id);
        assertFalse(page.isFinishing());
    }

    @Test
    public void unreachableServerShowsConnectionError() throws Exception {
        // Stopping the server before the click makes the request fail to connect, and the toast
        // carries the exception's class name.
        server.stop();
        signIn("alice", "secret");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertEquals(0, storedUser().Id);
    }

    @Test
    public void linksOpenTheProjectPages() {
        StartPageSignUp page = Robolectric.buildActivity(StartPageSignUp.class).setup().get();
        // The link handlers are called directly, with no view passed.
        page.openSignUp(null);
        assertEquals("https://www.sampleproject.example/ar/mainaccount/signup.aspx?os=and",
                shadowOf(page).getNextStartedActivity().getDataString());
        page.openForgot(null);
        // Only the action is checked for the forgot-password link, not its address.
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }
}
