/*
 * Shows the app label with its version name and the stored user's project description.
 * openLearnMore and openPrivacy open the user's two addresses through an ACTION_VIEW intent. The
 * user is loaded once in onCreate, so both handlers depend on onCreate having run first.
 */
package com.norsalin.wattrack;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norsalin.wattrack.RimaSetting.RimaUserManager;

/**
 * The app's name and version and the stored user's project, with its links.
 */
public class AboutActivity extends AppCompatActivity {
    private RimaUserManager.UserInfo theuserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        RimaUserManager theManager = new RimaUserManager();
        theuserInfo = theManager.new PrefManager().LoadPrefrences();

        // Stays empty when the lookup below fails, so the label then reads the app name and a
        // trailing space.
        String strVersion = "";
        try {
            strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.txtAppName)).setText(getString(R.string.app_name) + " " + strVersion);
        ((TextView) findViewById(R.id.txtProjectDescription)).setText(theuserInfo.ProjectDescription);
    }

    /**
     * Takes a View so it can serve as a click handler; the address comes from the user loaded in
     * onCreate.
     */
    public void openLearnMore(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theuserInfo.serverURL_LearnMore())));
    }

    public void openPrivacy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theuserInfo.serverURL_PrivacyPolict())));
    }
}
