/*
 * Keeps a small set of app-wide state in the private SharedPreferences file "rima_app_setting":
 * the last sync text, the last update-check time, and the update, recording and sync flags. The
 * save methods either replace all five keys from an AppSetting or change one or two keys. Each
 * save ends with apply(), so the in-memory values change at once and the disk write follows
 * asynchronously. LoadPrefrences reads the keys back into a fresh AppSetting.
 */
package com.norsalin.wattrack.RimaSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalin.wattrack.RimaApplication;

public class RimaAppSetting {

    //This class Keep all of my app setting in prefrences  and return the value of current pref when user asks
    private static final String Filed_FilePref = "rima_app_setting";
    private static final String Filed_LastSyncDT = "app_LastSyncDT";
    private static final String Filed_LastCheckForUpdateTimeStamp = "app_LastCheckForUpdateTimeStamp";
    private static final String Filed_RequireUpdate = "prefs_RequireUpdate";
    private static final String Filed_IsRecording = "prefs_IsRecording";
    private static final String Filed_IsSynced = "prefs_IsSynced";

    /**
     * Captured once when the object is constructed; every method opens the preferences file
     * through this context.
     */
    private Context thecontext =RimaApplication.getAppContext();

    /**
     * All three Boolean fields of objApp must be non-null, because putBoolean unboxes them. A null
     * LastSyncDT is accepted, and, as with any putString of null, it removes that key.
     */
    public void SavePrefrences(AppSetting objApp){
        SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putString(Filed_LastSyncDT, objApp.LastSyncDT);
        editor.putLong(Filed_LastCheckForUpdateTimeStamp, objApp.LastCheckForUpdateTimeStamp);
        editor.putBoolean(Filed_RequireUpdate, objApp.RequireUpdate);
        editor.putBoolean(Filed_IsRecording, objApp.IsRecording);
        editor.putBoolean(Filed_IsSynced, objApp.IsSynced);
        editor.apply();
    }

    public void SaveLastSync(String strLastUpdate){
        SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putString(Filed_LastSyncDT, strLastUpdate);
        editor.apply();
    }

    /**
     * Writes only these two flags and leaves the sync text and the update fields as stored.
     */
    public void SaveIsRecording(boolean IsRecording,boolean IsSynced){
        SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putBoolean(Filed_IsRecording, IsRecording);
        editor.putBoolean(Filed_IsSynced, IsSynced);
        editor.apply();
    }
    public AppSetting LoadPrefrences(){
        AppSetting objApp=new AppSetting();

        // Keys never written fall back to "", 0 and false, so a fresh install loads as not
        // recording, not synced and no update required.
        SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_MULTI_PROCESS);
        objApp.LastSyncDT = sharedPref.getString(Filed_LastSyncDT, "");
        objApp.LastCheckForUpdateTimeStamp = sharedPref.getLong(Filed_LastCheckForUpdateTimeStamp, 0);
        objApp.RequireUpdate = sharedPref.getBoolean(Filed_RequireUpdate, false);
        objApp.IsRecording = sharedPref.getBoolean(Filed_IsRecording, false);
        objApp.IsSynced = sharedPref.getBoolean(Filed_IsSynced, false);

        return objApp;
    }


    /**
     * This is a non-static inner class, so outside code needs a RimaAppSetting instance to create
     * one; LoadPrefrences builds it from inside.
     */
    public  class AppSetting{
        public String LastSyncDT;
        public long LastCheckForUpdateTimeStamp;
        public Boolean RequireUpdate;
        public Boolean IsRecording;
        public Boolean IsSynced;
    }
}
