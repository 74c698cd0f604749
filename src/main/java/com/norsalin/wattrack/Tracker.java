/*
 * Main screen for recording trips: the user picks a transport mode and a from and to activity in
 * three spinners, then starts, updates or stops background recording. Pressing record runs
 * startService, which may begin app-usage collection, then asks for location permission and ends
 * in StartRecording; that method checks GPS, saves the spinner positions and starts the service
 * for the current collection mode. While recording, changing a spinner shows an Apply row, and
 * modifyService sends an UpdateMode message. The shared state is isRecording, the positions saved
 * in objTripManager and theuserInfo, which is reloaded on every resume. A broadcast receiver is
 * registered in onResume and unregistered in onPause, and it keeps the last-sync label current.
 */
package com.norsalin.wattrack;

import android.Manifest;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.wattrack.RimaAlarm.DataAlarmReceiver;
import com.norsalin.wattrack.RimaAlarm.DataCollectionService;
import com.norsalin.wattrack.RimaAlarm.IntervalService;
import com.norsalin.wattrack.RimaApps.AppManagerService;
import com.norsalin.wattrack.RimaApps.AppUsage;
import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaCommon.RimaMessageType;
import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaLists.RimaListAdaptor;
import com.norsalin.wattrack.RimaNetwork.RimaNetworkReciever;
import com.norsalin.wattrack.RimaSetting.RimaAppSetting;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaTripInfo.RimaTripManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * One listener serves all three spinners, so onItemSelected checks every spinner whichever one
 * changed.
 */
public class Tracker extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {

    /**
     * Reflects whether recording services are active. onResume sets it from isServicesRunning,
     * StartRecording and modifyService set it true, and StopRecording sets it false;
     * onItemSelected uses it to decide whether to show Apply.
     */
    public boolean isRecording= false;
    /**
     * Holds the last saved spinner positions. isUserInputChanged compares the live spinners with
     * these values, and SaveUserSelection overwrites and stores them.
     */
    RimaTripManager objTripManager = new RimaTripManager();
    /**
     * Request codes 49 and 50 go with startActivityForResult for the settings screens, and 51 goes
     * with requestPermissions. onActivityResult acts only on 49.
     */
    private static final int MY_PERMISSIONS_REQUEST_Location = 200;
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 100;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 300;
    private static final String TAG = "TrackerActivity";
    private TextView textViewLastUpdate;
    /**
     * Replaced on every resume. An Id of 0 means no user is stored.
     */
    RimaUserManager.UserInfo theuserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set. Only loads the stored user: onResume, which always
        // follows, opens the sign-up screen when there is none.
        theuserInfo = new RimaUserManager().new PrefManager().LoadPrefrences();

        setContentView(R.layout.activity_tracker);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Lookups must follow setContentView; LoadModeActivity also finds the spinners in this
        // layout.
        textViewLastUpdate=(TextView)findViewById(R.id.track_controller_LastUpdate);

        LoadModeActivity();

        View llLogo = findViewById(R.id.loutLogo);
        llLogo.setVisibility(View.VISIBLE);

        View llFrom = findViewById(R.id.loutChooseFrom);
        llFrom.setVisibility(View.GONE);

        View llTo = findViewById(R.id.loutChooseTo);
        llTo.setVisibility(View.GONE);

        View llChoose = findViewById(R.id.loutChooseActibvity);
        llChoose.setVisibility(View.GONE);

        View llModeText = findViewById(R.id.track_controller_mode);
        llModeText.setVisibility(View.GONE);

        // Starts out GONE; makeApplyVisible later switches it between VISIBLE and INVISIBLE, so
        // after the first switch the row keeps its space in the layout.
        View llApply = findViewById(R.id.loutUpdateButton);
        llApply.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Defaults to false, so the welcome dialog appears only when the caller sets this extra to
        // true.
        boolean blnIsFirstRun = intent.getBooleanExtra("Firstlogin",false);

        if (blnIsFirstRun == true)
            showFirstRecordMessage();
    }

    /**
     * Shows the stored sync time only when one is saved; with an empty string the label is left
     * unchanged.
     */
    private void LoadAppSetting(){
        RimaAppSetting objApp = new RimaAppSetting();
        RimaAppSetting.AppSetting objSet = objApp.LoadPrefrences();
        if (objSet.LastSyncDT.length() > 0)
            textViewLastUpdate.setText("Last Sync: " + objSet.LastSyncDT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so updates reach the label only while this
        // screen is in the foreground.
        unregisterReceiver(messageReceiver);
    }

    /**
     * The empty body consumes the back key, so pressing back does not finish this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The user must load first, because SetGPSButtons reads the project descriptions from
        // theuserInfo. If no user is stored, the sign-up screen starts, but the rest of onResume
        // still runs.
        LoadUserInfo();

        LoadAppSetting();

        // Recording state comes from the running services rather than a stored flag, so it is
        // right again after the activity is recreated.
        isRecording = isServicesRunning();

        SetGPSButtons(!isRecording);

        // Only broadcasts with this exact action reach serviceMessageReciever.
        registerReceiver(messageReceiver, new IntentFilter("com.norsalin.wattrack.LastUpdateBroadcast"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tracker, menu);
        return true;
    }

    /**
     * Overload with a View parameter so a layout click can call it; it delegates to the
     * no-argument version.
     */
    public void startService(View view) {
        startService();
    }

    /**
     * When nothing is running, app-info collection starts first if the user's profile enables it,
     * then the location permission flow starts recording. When services already run, a record
     * press is treated as a change of selection.
     */
    public void startService() {
        if (isServicesRunning() == false) {

            if (theuserInfo.CollectAppInfo) {
                StartCollectAppInfo();
            }
            showLocationPermissionDialog();
        } else
            modifyService();
    }

    /**
     * Nothing starts unless GPS is on; otherwise CheckGPS has already shown the enable dialog. The
     * selections are saved before the intent is built because getUserInputIntent reads them from
     * objTripManager. Continuous mode targets RimaService with the positions; the other mode
     * targets IntervalService without them.
     */
    public void StartRecording(){

        if (CheckGPS()) {
            SaveUserSelection();
            isRecording = true;

            Intent theService = null;
            if (RimaStatics.DATA_COLLECTION_MODE == RimaStatics.DataCollectionModes.Continoius)
                theService = getUserInputIntent();
            else {
                theService = new Intent(getBaseContext(), IntervalService.class);
            }

            // The message type tells the receiving service to begin recording.
            theService.putExtra("com.norsalin.wattrack.ServerMessageType", RimaMessageType.StartService);

            startService(theService);

            SetGPSButtons(false);

            RimaAppSetting objAppSetttingManager = new RimaAppSetting();
            // Stores the recording flag so it is kept beyond this activity.
            objAppSetttingManager.SaveIsRecording(true,false);
        }
    }

    public void modifyService(View view) {
         modifyService();
    }

    /**
     * Sends UpdateMode only when at least one spinner differs from the saved positions; with no
     * change it does nothing. If GPS is off, recording is stopped and CheckGPS shows its dialog.
     * The intent always targets RimaService through getUserInputIntent, whatever the collection
     * mode.
     */
    public void modifyService() {
        if (CheckGPS()) {
            boolean isUserInputChanged = isUserInputChanged();
            if (isUserInputChanged) {
                SaveUserSelection();
                isRecording = true;
                Intent theService = getUserInputIntent();

                theService.putExtra("com.norsalin.wattrack.ServerMessageType", RimaMessageType.UpdateMode);
                startService(theService);

                SetGPSButtons(false);
            }
        } else {
            StopRecording();
        }
    }

    /**
     * Sends the three saved positions as extras under these keys; callers must call
     * SaveUserSelection first so the values are current.
     */
    private Intent getUserInputIntent(){
        Intent theService = new Intent(getBaseContext(), RimaService.class);
        theService.putExtra("prefs_ActiveModePos", objTripManager.intActiveModePos);
        theService.putExtra("prefs_ActiveFromPos", objTripManager.intActiveFromPos);
        theService.putExtra("prefs_Filed_ActiveToPos", objTripManager.intActiveToPos);
        return theService;
    }
    /**
     * This button version stores "not recording" before stopping. The no-argument version, used by
     * signout and modifyService, does not store it.
     */
    public void StopRecording(View view) {
        RimaAppSetting objAppSetttingManager = new RimaAppSetting();
        objAppSetttingManager.SaveIsRecording(false,false);
        StopRecording();
    }


    /**
     * Does nothing when no service is running. In continuous mode a StopService message goes to
     * RimaService before haltService stops it. Buttons and isRecording are reset only in the
     * running case.
     */
    public void StopRecording() {
        if (isServicesRunning() == true) {

            if (RimaStatics.DATA_COLLECTION_MODE == RimaStatics.DataCollectionModes.Continoius) {
                Intent theServiceSend = new Intent(getBaseContext(), RimaService.class);
                theServiceSend.putExtra("com.norsalin.wattrack.ServerMessageType", RimaMessageType.StopService);
                startService(theServiceSend);
            }
            haltService();

            SetGPSButtons(true);
            isRecording = false;
        }
    }

    /**
     * Continuous mode checks only RimaService. The other mode counts either service or a pending
     * alarm, so a scheduled alarm between collection runs still reads as recording.
     */
    public boolean isServicesRunning() {
        if (RimaStatics.DATA_COLLECTION_MODE == RimaStatics.DataCollectionModes.Continoius) {
            return RimaCommonFunctions.isMyServiceRunning(RimaService.class, this);
        } else {
            return (RimaCommonFunctions.isMyServiceRunning(IntervalService.class, this) ||
                    RimaCommonFunctions.isMyServiceRunning(DataCollectionService.class, this) ||
                    DataAlarmReceiver.IsAlarmRunning(this)
                    );
        }
    }


    /**
     * In interval mode both services are stopped and the alarm is cancelled as well, so no later
     * collection run is scheduled.
     */
    public void haltService(){
        Intent theService = null;
        if (RimaStatics.DATA_COLLECTION_MODE == RimaStatics.DataCollectionModes.Continoius){
            theService = new Intent(getBaseContext(), RimaService.class);
            stopService(theService);
        }else {
            theService = new Intent(getBaseContext(), IntervalService.class);
            stopService(theService);
            theService = new Intent(getBaseContext(), DataCollectionService.class);
            stopService(theService);

            DataAlarmReceiver alarm = new DataAlarmReceiver();
            alarm.CancelAlarm(this);
        }
    }


    /**
     * blnIsStopped true shows the record button ready and stop pressed, clears the status and mode
     * text, and shows the before-record description. False shows the reverse with "Recording".
     * Either way Apply is hidden, because the choices were just applied or recording is off.
     */
    private void SetGPSButtons(boolean blnIsStopped) {
        ImageButton btnRecord;
        ImageButton btnStopRecord;
        btnRecord = (ImageButton) findViewById(R.id.track_controller_record);
        btnStopRecord = (ImageButton) findViewById(R.id.track_controller_stop);
        TextView txtStatusRecording = (TextView) findViewById(R.id.track_controller_status);
        TextView txtModeText = (TextView) findViewById(R.id.track_controller_mode);
        TextView txtDescText = (TextView) findViewById(R.id.txtDesc);

        if (blnIsStopped) {
            btnRecord.setImageResource(R.drawable.ic_button_record);
            btnStopRecord.setImageResource(R.drawable.ic_button_stop_pressed);
            txtStatusRecording.setText("");
            txtModeText.setText("");
            txtDescText.setText(theuserInfo.ProjectDescBeforRecord);
        } else {
            btnRecord.setImageResource(R.drawable.ic_button_record_pressed);
            btnStopRecord.setImageResource(R.drawable.ic_button_stop);
            txtStatusRecording.setText("Recording");
            txtDescText.setText(theuserInfo.ProjectDescDuringRecord);
        }
        makeApplyVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true; any other id goes to the superclass.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSetting();
                break;
            case R.id.action_sync:
                getSyncData();
                break;
            case R.id.action_signout:
                signout();
                break;
            case R.id.action_about:
                showAbout();
                break;
            default:
                returnVal =  super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    private void showSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a toast for each of the four statuses listed; any other status returned shows nothing,
     * since the switch has no default.
     */
    private void getSyncData() {
        RimaNetworkReciever theReciver = new RimaNetworkReciever();
        RimaNetworkReciever.RimaSyncStatus rimaSyncStatus = theReciver.checkForRemainingPoints(this,theuserInfo);

        switch (rimaSyncStatus){
            case NoWifi:
                Toast.makeText(this,"No Wi-Fi is available to transfer data.", Toast.LENGTH_LONG).show();
                break;
            case NoData:
                Toast.makeText(this, "Data Already Transferred", Toast.LENGTH_SHORT).show();
                break;
            case NoInternet:
                Toast.makeText(this,"Please connect to the internet to be able to sync data." ,Toast.LENGTH_LONG).show();
                break;
            case RecordingData:
                Toast.makeText(this,"The program is recording. It will sync data  automatically." ,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stops recording before clearing the stored user, so services are not left running for a
     * signed-out user, then opens the sign-up screen.
     */
    public void signout() {
        StopRecording();
        RimaUserManager theManager = new RimaUserManager();
        final RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        thePerf.Logout();
        Transfer2LoginActivity();
    }

    public void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * From and To share one adapter over the same activity list. The listener is set before
     * setSelection restores saved positions, so callbacks during setup see isRecording as false
     * and leave Apply hidden.
     */
    public void LoadModeActivity() {
        //Load Mode of Transportation
        RimaListAdaptor myAdapter = new RimaListAdaptor(this, R.layout.row,
                objTripManager.allModes.RimaModeContainer, R.drawable.red);

        Spinner mySpinner = (Spinner) findViewById(R.id.spinnerMode);
        mySpinner.setAdapter(myAdapter);
        mySpinner.setOnItemSelectedListener(this);
        mySpinner.setSelection(objTripManager.intActiveModePos);


        //Load From Activity
        RimaListAdaptor myAdapterActivity = new RimaListAdaptor(this, R.layout.row,
                objTripManager.allActivities.RimaActivityContainer, R.drawable.violet);

        Spinner mySpinnerFrom = (Spinner) findViewById(R.id.spinnerFrom);
        mySpinnerFrom.setAdapter(myAdapterActivity);
        mySpinnerFrom.setOnItemSelectedListener(this);
        mySpinnerFrom.setSelection(objTripManager.intActiveFromPos);

        //Load To Activity
        Spinner mySpinnerTo = (Spinner) findViewById(R.id.spinnerTo);
        mySpinnerTo.setAdapter(myAdapterActivity);
        mySpinnerTo.setOnItemSelectedListener(this);
        mySpinnerTo.setSelection(objTripManager.intActiveToPos);
    }

    /**
     * Any single spinner that differs makes the result true. Example: saved mode 2 and spinner now
     * at 3 gives true even if From and To are unchanged.
     */
    public boolean isUserInputChanged() {
        boolean isUserInputChaged = false;
        Spinner mySpinner;

        //Is Mode Changed
        mySpinner = (Spinner) findViewById(R.id.spinnerMode);
        if (objTripManager.intActiveModePos != mySpinner.getSelectedItemPosition())
            isUserInputChaged = true;

        //Is From activity Changed
        mySpinner = (Spinner) findViewById(R.id.spinnerFrom);
        if (objTripManager.intActiveFromPos != mySpinner.getSelectedItemPosition())
            isUserInputChaged = true;


        //Is To activity Changed
        mySpinner = (Spinner) findViewById(R.id.spinnerTo);
        if (objTripManager.intActiveToPos != mySpinner.getSelectedItemPosition())
            isUserInputChaged = true;


        return isUserInputChaged;
    }

    /**
     * After this call isUserInputChanged returns false until the user picks a different item.
     */
    public void SaveUserSelection() {
        Spinner mySpinner = (Spinner) findViewById(R.id.spinnerMode);
        objTripManager.intActiveModePos = mySpinner.getSelectedItemPosition();

        mySpinner = (Spinner) findViewById(R.id.spinnerFrom);
        objTripManager.intActiveFromPos = mySpinner.getSelectedItemPosition();

        mySpinner = (Spinner) findViewById(R.id.spinnerTo);
        objTripManager.intActiveToPos = mySpinner.getSelectedItemPosition();

        objTripManager.SavePrefrences();
    }

    /**
     * Only shows Apply and never hides it; SetGPSButtons hides it. Example: moving the mode from 2
     * to 3 and back to 2 while recording leaves Apply visible.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        boolean isUserInputChaged = isUserInputChanged();
        if (isRecording && isUserInputChaged)
            makeApplyVisible(true);
    }

    private void makeApplyVisible(boolean isVisble) {
        View theLay = findViewById(R.id.loutUpdateButton);
        if (isVisble) {
            theLay.setVisibility(View.VISIBLE);
        } else {
            theLay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }



    /**
     * Returns false and opens sign-up when the stored user has Id 0; otherwise returns true.
     */
    private boolean LoadUserInfo() {
        boolean returnVal = false;
        RimaUserManager theManager = new RimaUserManager();
        RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        theuserInfo = thePerf.LoadPrefrences();
        returnVal = true;
        if (theuserInfo.Id == 0) {
            returnVal = false;
            Transfer2LoginActivity();
        }
        return returnVal;
    }

    private void Transfer2LoginActivity() {
        Intent intent = new Intent(this, StartPageSignUp.class);
        startActivity(intent);
    }

    /**
     * Returns false and shows the enable-GPS dialog when the GPS provider is off; only the GPS
     * provider is checked, not network location.
     */
    public boolean CheckGPS() {
        boolean isEnables = false;

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
        else {
            isEnables = true;
        }
        return isEnables;
    }

    /**
     * Below Marshmallow location permission is granted at install, so recording starts right away.
     * On newer versions a missing permission is requested, and onRequestPermissionsResult
     * continues the flow.
     */
    private void showLocationPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
            else {
                StartRecording();
            }
        } else {
            StartRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StartRecording();
                } else {
                    if (RimaStatics.DATA_COLLECTION_MODE == RimaStatics.DataCollectionModes.Continoius){
                        // permission denied
                        showDialog("The app cannot record your trip data without location permission. Please start recording again and grant location permission to the app.");
                    }else {
                        StartRecording();
                    }
                }
                return;
            }
        }
    }

    /**
     * Yes opens the system location settings with code 49; when the user returns, onActivityResult
     * calls startService and retries the whole start flow. No only closes the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS sensor is disabled in your device. Would you like to enable it now? Once you have turned your GPS on, please return to the app to activate recording.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), MY_PERMISSIONS_REQUEST_Location);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // Stores the spinner choices before the dialog appears, so they are kept while the user is
        // in the settings screen.
        SaveUserSelection();
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the location-settings return is handled; returning from the usage-access screen
        // (code 100) causes nothing further.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_Location:
                startService();
                break;
        }
    }

    // Check If Permission Is Granted For Collect App Data
    public boolean CheckAppUsagePermission(){
        // Usage access can only be checked from Lollipop on; older versions skip the check. The
        // method returns true in every case and does not wait for the dialog, so callers cannot
        // learn the outcome from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUsage.HasPermission(this)) {
                buildAlertMessageNoAppUsage();
            }
        }
        return true;
    }

    private void StartCollectAppInfo() {
        // Any stored value other than Allowed, including an earlier refusal, shows the consent
        // dialog again on each record press.
        if (theuserInfo.Allowed2CollectAppInfo == RimaStatics.RimaAllow.Allowed)
            StartAppService();
        else
            CheckInstalledAppPermission();
    }

    /**
     * The dialog does not block the caller: startService goes on to the location permission step
     * at once. Yes stores Allowed and starts the app service; No stores NotAllowed.
     */
    public void CheckInstalledAppPermission(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(theuserInfo.InstalledAppConfirmationMessage)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        UpdateUserInstalledAppPermission(RimaStatics.RimaAllow.Allowed);
                        StartAppService();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        UpdateUserInstalledAppPermission(RimaStatics.RimaAllow.NotAllowed);
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Updates the in-memory user and the stored preference together, so this screen and later
     * loads agree.
     */
    public void UpdateUserInstalledAppPermission(RimaStatics.RimaAllow decision){
        theuserInfo.Allowed2CollectAppInfo = decision;
        RimaUserManager theManager = new RimaUserManager();
        final RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        thePerf.updateAllow2CollectAppInfo(decision);
    }

    /**
     * The service starts right after the usage-access check even when that check has just shown
     * its dialog, because the check does not wait. It asks for weekly usage intervals.
     */
    private void StartAppService() {
        CheckAppUsagePermission();
        Intent theService = new Intent(getBaseContext(), AppManagerService.class);
        // -1 runs the app manager continuously
        theService.putExtra("Duration", -1);
        theService.putExtra("IntervalType", UsageStatsManager.INTERVAL_WEEKLY);
        startService(theService);
    }

    /**
     * Yes opens the usage-access settings with code 50; No only closes the dialog.
     */
    private void buildAlertMessageNoAppUsage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(theuserInfo.AppUsageStatistics)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // Stores the spinner choices before showing the dialog, as the other dialogs here do.
        SaveUserSelection();
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Each broadcast sets the label to the device time at receipt, not a time read from the
     * intent. The success toast appears only when no recording service is running.
     */
    public class serviceMessageReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendMsg = "Last Sync: " + DateFormat.getDateTimeInstance().format(new Date());

            textViewLastUpdate.setText(sendMsg);
            if (isServicesRunning() == false) {
                Toast.makeText(context, "Data transferred successfully. ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One receiver is made per activity instance and reused through every onResume and onPause.
     */
    private serviceMessageReciever messageReceiver = new serviceMessageReciever();

    /**
     * Builds the greeting from the stored first and last name plus the welcome message stored with
     * the user, and also saves the current spinner positions.
     */
    private void showFirstRecordMessage() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String strWelecom = "Welcome! " + theuserInfo.FirstName + " " + theuserInfo.LastName + "\n";

        String strMsg = strWelecom + theuserInfo.WelcomeMessage;

        builder.setMessage(strMsg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                });

        SaveUserSelection();
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The OK handler is empty; the dialog still closes, since an AlertDialog button dismisses its
     * dialog when clicked.
     */
    private void showDialog(String strMessage) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(strMessage).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts a notification built from the InvalidUserPassClk2Login string and the bus icon; it is
     * wired for a click from the layout.
     */
    public void TestSync(View view){
        RimaCommonFunctions.createNotificationNew(this, getString(R.string.InvalidUserPassClk2Login) ,R.drawable.ic_directions_bus_white_24dp, 185);
    }

}
