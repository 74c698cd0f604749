/*
 * Signs a user in. signIn builds a request from the two fields and the device model, LoginTask
 * posts it off the main thread, and LoginCompleted parses the reply on the main thread. A
 * transport error or a reply with HasErrors shows a toast and keeps the screen. Otherwise the
 * parsed user replaces the stored one, Tracker starts and this screen finishes. The user loaded in
 * onCreate only supplies the sign-up and reset addresses.
 */
package com.norsalin.wattrack;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaNetwork.RimaNetworkResponse;
import com.norsalin.wattrack.RimaNetwork.RimaSendHttp;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

import java.lang.reflect.Type;

/**
 * Sign-in screen. A user the server accepts is stored and Tracker opens with Firstlogin=true.
 */
public class StartPageSignUp extends AppCompatActivity {
    /**
     * One manager serves both the inner objects made here and the Gson instance creator, since
     * each needs an enclosing instance.
     */
    private final RimaUserManager theManager = new RimaUserManager();
    private RimaUserManager.UserInfo theuserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page_sign_up);
        // Loaded before any sign-in, so its links come from whatever user is stored, or from what
        // LoadPrefrences returns when there is none.
        theuserInfo = theManager.new PrefManager().LoadPrefrences();
    }

    public void signIn(View view) {
        String strUsername = ((EditText) findViewById(R.id.txtUsername)).getText().toString();
        String strPassword = ((EditText) findViewById(R.id.txtPassword)).getText().toString();
        // The platform is fixed as "Android", and Build.MODEL names the device.
        RimaUserManager.LoginRequest request = theManager.new LoginRequest(strUsername, strPassword, "Android", Build.MODEL, RimaStatics.RimaLoginReuqestType.Login);
        new LoginTask().execute(request);
    }

    public void openSignUp(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theuserInfo.serverURL_signup())));
    }

    public void openForgot(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theuserInfo.serverURL_forgot())));
    }

    private void LoginCompleted(RimaNetworkResponse result) {
        // A null Response with no error also ends here, and shows ErrMessage as it is.
        if (result.HasError || result.Response == null) {
            Toast.makeText(this, result.ErrMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // UserInfo is an inner class, so Gson is told how to make one.
        Gson gson = new GsonBuilder().registerTypeAdapter(RimaUserManager.UserInfo.class, new InstanceCreator<RimaUserManager.UserInfo>() {
            @Override
            public RimaUserManager.UserInfo createInstance(Type type) {
                return theManager.new UserInfo();
            }
        }).create();
        // Fields missing from the JSON keep the values that UserInfo's constructor set.
        RimaUserManager.UserInfo objUser = gson.fromJson(result.Response, RimaUserManager.UserInfo.class);
        // HasErrors is the server's verdict inside a delivered reply, separate from the
        // transport's HasError.
        if (objUser.HasErrors) {
            Toast.makeText(this, objUser.Message, Toast.LENGTH_LONG).show();
            return;
        }
        theManager.new PrefManager().SavePrefrences(objUser);
        Intent intent = new Intent(this, Tracker.class);
        intent.putExtra("Firstlogin", true);
        startActivity(intent);
        // finish removes the sign-in screen, so Back from Tracker does not return to it.
        finish();
    }

    private class LoginTask extends AsyncTask<RimaUserManager.LoginRequest, Void, RimaNetworkResponse> {
        @Override
        protected RimaNetworkResponse doInBackground(RimaUserManager.LoginRequest... params) {
            // Runs off the main thread, so no views are touched here.
            return RimaSendHttp.Post(RimaStatics.serverURL_Login, params[0]);
        }

        @Override
        protected void onPostExecute(RimaNetworkResponse result) {
            // onPostExecute runs on the main thread, where toasts and starting an activity are
            // allowed.
            LoginCompleted(result);
        }
    }
}
