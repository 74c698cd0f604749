/*
 * A foreground service that records a trip: each start command carries a message type that starts
 * recording, changes the trip mode, stops recording, reloads user settings or delivers an
 * activity-recognition result. Once its Google API client connects, it asks for fused location
 * updates and for activity-recognition results, which come back as intents to this same service.
 * Each location fix becomes one semicolon-separated record of location, accelerometer, network and
 * battery status, latest activity and trip IDs, added to a buffer alongside any command records.
 * When the transfer interval has passed, or on destroy, performSync stores both buffers in the
 * database and clears them; only the timed sync also asks the sender helper to upload.
 */
package com.norsalin.wattrack;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norsalin.wattrack.RimaCommon.RimaBatteryManager;
import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaCommon.RimaMessageType;
import com.norsalin.wattrack.RimaCommon.RimaStringLock;
import com.norsalin.wattrack.RimaNetwork.RimaNetworkReciever;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.ReachibeIP;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.RimaNetRechabiliy;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaTripInfo.RimaTripManager;

import java.text.DateFormat;
import java.util.Date;

public class RimaService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  LocationListener {
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private static final String TAG = "Service";
    /**
     * Fixed ID for the foreground notification, so each call to startForeground replaces the same
     * notification.
     */
    public static int intNotificationID = 58751564;
    private int intCounter =0;
    /**
     * Static, so it can be read without a service instance: isRunning goes true on every start
     * command, and isRecording goes true once location updates are requested after connecting;
     * both go false in onCreate and onDestroy.
     */
    public static boolean isRunning = false;
    public static boolean isRecording = false;
    String strServiceMessage;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    /**
     * strAggMessage gains one record per location fix and strAggCommands one "C," record per
     * start, mode change or stop; performSync empties both.
     */
    String strAggMessage="";
    String strAggCommands="";
    String strLocationProvider = "";
    String strNetBatStatus = "";
    int intAggCount = 0;
    int intMessageCount = 0;
    /**
     * Start of the current aggregation window, in GetUnixTime units, compared against
     * TransferInterval * 60 in onLocationChanged.
     */
    long lastAggUpdate = 0;
    RimaTripManager objTripManager = new RimaTripManager();
    private String mLastUpdateTime;
    boolean stopProcess = true;
    RimaAccelerometer objAcc;
    RimaBatteryManager objBat;
    private  static final String DIALOG_ERROR = "dialog_error";
    private PendingIntent mActivityRecognitionPendingIntent;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private boolean mResolvingError = false;
    RimaUserManager.UserInfo objUserInfo;
    private boolean mRequestingLocationUpdates = true;
    private boolean mRequestingActivityUpdates = true;
    /**
     * Latest activity segment, written by UpdateCurrentActivity and read by onLocationChanged; it
     * holds "0:-1;" until the first recognition result arrives.
     */
    private RimaStringLock ActivityString = new RimaStringLock("0:-1;");
    LocationRequest mLocationRequest;
    @Override
    public void onCreate() {
        intCounter = 100;

        // A HandlerThread gives ServiceHandler its own looper, so the five-second wait in
        // handleMessage blocks that thread instead of the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments");
        thread.start();
        objAcc = new RimaAccelerometer(this);
        objBat = new RimaBatteryManager(this);
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        isRunning = false;
        isRecording = false;
        // Starting the window here means the first timed sync comes one TransferInterval after
        // creation.
        lastAggUpdate = RimaCommonFunctions.GetUnixTime();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        intCounter++;
        // Default icon for the notification when the command does not change the mode.
        int intIcon = objTripManager.ActiveMode.intWhiteIcon;
        // Preferences are reloaded on every command, so the intervals and user ID used later are
        // current and objUserInfo is set before createLocationRequest reads it.
        LoadUserInfo();
        UpdateNetBatStatus();
        String strMessage = "Recording";
        if (!isRunning){
            // Shown only for the first command after creation or destroy, since isRunning is set
            // true further down.
            Toast.makeText(this,"Trip recording Started", Toast.LENGTH_SHORT).show();
        }



        // A sticky restart delivers a null intent
        RimaMessageType theMessageType = intent != null ? (RimaMessageType) intent.getSerializableExtra("com.norsalin.wattrack.ServerMessageType") : null;
        // An intent without this extra, such as the activity-recognition PendingIntent built in
        // createRequestPendingIntent or the null intent of a sticky restart, is treated as
        // UpdateActivity.
        if (theMessageType == null){
            theMessageType = RimaMessageType.UpdateActivity;
        }

        // Command codes are 1 for start, 2 for mode update and 3 for stop; "0" is never appended
        // because updateCommand stays false in the other cases.
        String strCommandType = "0";
        boolean updateCommand = false;
        switch (theMessageType) {
            case StartService:
                UpdateMode(intent);
                 strMessage = "Recording";
                 intIcon = objTripManager.ActiveMode.intWhiteIcon;
                strCommandType = "1";
                updateCommand = true;
                break;
            case UpdateMode:
                UpdateMode(intent);
                strMessage = "Recording";
                intIcon = objTripManager.ActiveMode.intWhiteIcon;
                Toast.makeText(this,"Trip information updated.", Toast.LENGTH_SHORT).show();
                strCommandType = "2";
                updateCommand = true;
                break;
            case StopService:
                strMessage = "Stopping Recording";
                strCommandType = "3";
                updateCommand = true;
                break;
            case UpdateUserInfo:
                LoadUserInfo();
                updateCommand = false;
                break;
            case UpdateActivity:
                // UpdateCurrentActivity ignores a null intent or one without a recognition result,
                // so a sticky restart leaves the activity string unchanged.
                UpdateCurrentActivity(intent);
                updateCommand = false;
                // UpdateActivity runs on into default, which only breaks.
                default:
                break;
        }


        if (updateCommand) {
            // For example, a start at time 1500000000 with from ID 4, to ID 7 and mode 2 appends
            // "C,1,1500000000;4,7,2;".
            strAggCommands += "C,"+ strCommandType + "," + RimaCommonFunctions.GetUnixTime() + ";" + objTripManager.ActiveFrom.ID + "," + objTripManager.ActiveTo.ID + "," + objTripManager.ActiveMode.ID + ";";
        }


        isRunning = true;
        // Each command posts one message carrying its startId to ServiceHandler.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // The client is built once on the first command and reused by later ones.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

        // Connecting triggers onConnected, which starts location and activity updates.
        if (!mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
        };
        startForeground(intNotificationID, createNotificationNew(strMessage,intIcon));

        // START_STICKY asks the system to restart the service with a null intent after it is
        // killed, a case handled above.
        return START_STICKY;
    }

    public void UpdateNetBatStatus(){
            strNetBatStatus = getNetBatStatus(this, objBat);
    }

    /**
     * Builds three segments: network type; the reachable interface's type, IP and network name;
     * and battery status, level and charging plug, each ending in ";".
     */
    public static String getNetBatStatus(Context context, RimaBatteryManager objBat){
            String strNetBatStatus = String.valueOf(RimaNetRechabiliy.getNetworkType(context)) + ";";
            ReachibeIP objInterface = RimaNetRechabiliy.getInternetRechableInterface(context,false);
            strNetBatStatus += String.valueOf(objInterface.InterfaceType) + "," + objInterface.IP + "," + objInterface.NetworkName + ";";
            strNetBatStatus += String.valueOf(objBat.getBatteryStatus()) + "," + String.valueOf(objBat.getBatteryLevel()) + "," + String.valueOf(objBat.getChargingPlug()) + ";";
            return strNetBatStatus;
    }

    public void UpdateCurrentActivity(Intent intent){
        if (intent != null) {
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                int intModesCount = result.getProbableActivities().size();
                // Only the first three probable activities are kept.
                if (intModesCount > 3){
                    intModesCount = 3;
                }
                String strResult = "";
                for (int i =0;i<intModesCount;i++){
                    DetectedActivity objMode = result.getProbableActivities().get(i);
                    strResult += String.valueOf(objMode.getType()) + ":" + String.valueOf(objMode.getConfidence()) + ",";
                }
                // The trailing comma is replaced by ";", so two results of type 3 at 70 and type 0
                // at 20 give "3:70,0:20;".
                strResult = strResult.substring(0,strResult.length()-1) + ";";
                ActivityString.setMessage(strResult);
            }
            else{
                Log.d(TAG, "Activity Update No Result");
            }
        }

    }

    /**
     * Positions default to 0 when an extra is missing; AutoLoad then runs, and the ActiveFrom,
     * ActiveTo and ActiveMode fields read elsewhere are set from it.
     */
    public void UpdateMode(Intent intent){
        objTripManager.intActiveModePos = intent.getIntExtra("prefs_ActiveModePos",0);
        objTripManager.intActiveFromPos = intent.getIntExtra("prefs_ActiveFromPos",0);
        objTripManager.intActiveToPos = intent.getIntExtra("prefs_Filed_ActiveToPos",0);
        objTripManager.AutoLoad();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Flushes the remaining buffers into the database without uploading, then lets the network
        // receiver handle points still waiting to be sent.
        performSync(false);
        startNetService();
        objAcc.unregister();
        // Activity updates are removed before disconnect because removeActivityUpdates uses the
        // connected client.
        stopActivityUpdates();
        mGoogleApiClient.disconnect();
        // Stops the HandlerThread's looper so the thread can finish.
        mServiceLooper.quit();
        Toast.makeText(this,"Trip recording paused", Toast.LENGTH_SHORT).show();
        stopProcess = true;
        isRunning = false;
        isRecording = false;


    }

    void startNetService()
    {
        RimaNetworkReciever theReciver = new RimaNetworkReciever();
        theReciver.checkForRemainingPoints(this,objUserInfo);

    }

    private boolean LoadUserInfo (){
        RimaUserManager theManager = new RimaUserManager();
        RimaUserManager.PrefManager thePerf = theManager.new PrefManager();
        objUserInfo = thePerf.LoadPrefrences();
        // True when a user ID is stored; callers in this file ignore the result.
        return objUserInfo.Id != 0;
    }

    public PendingIntent getRequestPendingIntent() {
        return mActivityRecognitionPendingIntent;
    }

    public void setRequestPendingIntent(PendingIntent intent) {
        mActivityRecognitionPendingIntent = intent;
    }

    /**
     * The PendingIntent is cached so stopActivityUpdates removes the same one that
     * startActivityUpdates registered; it targets this service with no extras, so results arrive
     * in onStartCommand as UpdateActivity.
     */
    private PendingIntent createRequestPendingIntent() {
        PendingIntent pendingIntent;
        if (getRequestPendingIntent() != null) {
            pendingIntent = mActivityRecognitionPendingIntent;
        } else {
            Intent intent = new Intent(this, RimaService.class);

            pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            setRequestPendingIntent(pendingIntent);
        }
        return pendingIntent;


    }
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener( this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();
    }
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // LocationInterval is in seconds, so a value of 5 gives a 5000 ms interval; fastest
        // updates are capped at 500 ms.
        mLocationRequest.setInterval(objUserInfo.LocationInterval * 1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A DistanceFilter of zero or less leaves the request without a minimum displacement.
        if (objUserInfo.DistanceFilter > 0) {
            mLocationRequest.setSmallestDisplacement(objUserInfo.DistanceFilter);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Both flags start true and are not changed in this file, so every connection starts both
        // kinds of update.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
            isRecording = true;
        }
        if (mRequestingActivityUpdates) {
            startActivityUpdates();
        }
    }

    protected void startLocationUpdates() {
        createLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void startActivityUpdates() {
        // ActivityRecInterval is in seconds, converted to milliseconds for the API.
        int intUpdateInterval = objUserInfo.ActivityRecInterval * 1000;
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                mGoogleApiClient,
                intUpdateInterval,
                createRequestPendingIntent()
        );

    }

    protected void stopActivityUpdates() {
        // Nothing is removed if updates were never requested, because the PendingIntent is only
        // created then.
        if (getRequestPendingIntent() != null) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    mGoogleApiClient,
                    getRequestPendingIntent());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastUpdateTime = DateFormat.getDateTimeInstance().format(new Date());
        // A record has five parts in order: location, accelerometer x, y, z and accuracy, network
        // and battery status, activity segment, and the from, to and mode IDs.
        String strMessage = getLocationRecord(location);

        //Accelerometer
        strMessage += objAcc.getACCx() + "," + objAcc.getACCy() + "," + objAcc.getACCz() +  "," + objAcc.getAccAccuracy() + ";";

        //Network status
        strMessage += strNetBatStatus;

        //Activity Update
        strMessage += ActivityString.getMessage();

        //Trip Settings
        strMessage += String.valueOf(objTripManager.ActiveFrom.ID)+  ",";
        strMessage += String.valueOf(objTripManager.ActiveTo.ID) + ",";
        strMessage += String.valueOf(objTripManager.ActiveMode.ID) + ";";

        strAggMessage += strMessage;
        intAggCount++;
        // TransferInterval is in minutes; with 5, a sync runs on the first fix more than 300 time
        // units after lastAggUpdate.
        if (RimaCommonFunctions.GetUnixTime() - lastAggUpdate > (objUserInfo.TransferInterval * 60)){
            performSync(true);
        }
    }

    /**
     * "L,<time>;" and the location, or zeros without one.
     */
    public static String getLocationRecord(Location location) {
        String strMessage = "L," + String.valueOf(RimaCommonFunctions.GetUnixTime()) + ";";
        if (location != null) {
            strMessage += String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getAltitude()) + "," + String.valueOf(location.getAccuracy()) + "," + String.valueOf(location.getSpeed()) + "," + String.valueOf(location.getBearing()) + "," + location.getProvider() + ";";
        }else {
            // Seven zeros keep the same field count as the seven location fields above.
            strMessage +=  "0,0,0,0,0,0,0;";
        }
        return strMessage;
    }

    private void performSync(boolean sendRightNow){
        // Refreshing the status here means records after this sync carry fresh network and battery
        // values.
        UpdateNetBatStatus();
        // The counter increases even when nothing is stored.
        intMessageCount++;
        // A row is inserted, with an "S,<time>;" prefix, only when some commands or records are
        // buffered.
        if (strAggCommands.length() > 0 || strAggMessage.length()> 0) {
            String strSysInfo = "S," + String.valueOf(RimaCommonFunctions.GetUnixTime()) + ";";
            RimaSingleton.getInstance().getDbHelper().insertRecordings(intMessageCount, strSysInfo, strAggCommands, strAggMessage, "");
            if (sendRightNow) {
                RimaSingleton.getInstance().getSenderHelper().syncData(this, objUserInfo);
            }
        }
        // The window and buffers are reset in every case, including when the buffers were empty.
        lastAggUpdate = RimaCommonFunctions.GetUnixTime();
        strAggMessage = "";
        strAggCommands = "";
        strLocationProvider = "";
        intAggCount = 0;
    }

    /**
     * Sends the LastUpdateBroadcast action with no extras.
     */
    private void sendBrod(){
        Intent i = new Intent("com.norsalin.wattrack.LastUpdateBroadcast");
        this.sendBroadcast(i);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        isRecording = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        isRecording = false;
        // Once a failure without a resolution is seen, mResolvingError stays true and later
        // failures return at once.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (!result.hasResolution()) {

            mResolvingError = true;
        }
    }




    /**
     * Runs on the HandlerThread; each message blocks that thread for about five seconds.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Waits for 5 seconds.
            long endTime = System.currentTimeMillis() + 5*1000;
            // Recomputing the remaining time on each pass keeps early wakeups or swallowed
            // exceptions from shortening the wait.
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private Notification createNotificationNew(String strMessage,int intIcon){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(intIcon)
                .setContentTitle("WatTrack")
                .setContentText(strMessage);

        // Tapping the notification opens Tracker in a new task with the old task cleared.
        Intent notifyIntent = new Intent(this, Tracker.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // Request code 0 with FLAG_UPDATE_CURRENT means every call updates one shared
        // PendingIntent.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(notifyPendingIntent);
        return builder.build();

    }




}
