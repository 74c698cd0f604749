/*
 * Screen for the Wi-Fi-only setting and the cell-data text: on create it loads the saved user info
 * and, if a user ID exists, fills the checkbox and text view. A checkbox click stores the new
 * setting and, if RimaService is running, sends it an UpdateUserInfo command so it reloads
 * preferences.
 */
package com.norsalin.wattrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaCommon.RimaMessageType;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

public class SettingActivity extends AppCompatActivity {
    private RimaUserManager.UserInfo objUserInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LoadUserInfo();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean LoadUserInfo (){
        RimaUserManager theManager = new RimaUserManager();
        RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        objUserInfo = thePerf.LoadPrefrences();
        // With no stored user ID the views are left as the layout defines them.
        if (objUserInfo.Id != 0) {
            CheckBox theWifiSetting = (CheckBox) findViewById(R.id.chkWifiOnly);
            // The checkbox shows the inverse of UseWifiOnly, so checked means cellular data is
            // allowed.
            theWifiSetting.setChecked(!objUserInfo.UseWifiOnly);



            TextView theTextView = (TextView) findViewById(R.id.txtCellSetting);
            theTextView.setText(objUserInfo.SettingsCellData);
            return true;
        } else {
            return false;
        }

    }



    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        RimaUserManager theManager = new RimaUserManager();
        RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        // The same inversion is applied when saving: checked stores UseWifiOnly as false.
        thePerf.updateWifiPrefrences(!checked);
        // Sent only to a running service, since startService on a stopped one would run
        // onStartCommand and begin foreground recording.
        if (RimaCommonFunctions.isMyServiceRunning(RimaService.class, this)) {
            Intent intent = new Intent(this, RimaService.class);
            intent.putExtra("com.norsalin.wattrack.ServerMessageType", RimaMessageType.UpdateUserInfo);
            startService(intent);
        }

    }





}
