/*
 * Keeps the trip's chosen mode, origin and destination as three ints in shared preferences and
 * maps them to items of RimaModes and RimaActivities. The constructor reads the ints, defaulting
 * to 0, and SavePrefrences writes them back; both end in AutoLoad. After changing a position, a
 * caller must save or call AutoLoad before the Active items follow it.
 */
package com.norsalin.wattrack.RimaTripInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalin.wattrack.RimaApplication;
import com.norsalin.wattrack.RimaLists.RimaActivities;
import com.norsalin.wattrack.RimaLists.RimaListItem;
import com.norsalin.wattrack.RimaLists.RimaModes;

/**
 * The trip's mode, origin and destination, as positions in the lists. They are kept in
 * "rima_trip" and loaded when the object is made.
 */
public class RimaTripManager {
    private static final String Filed_FilePref = "rima_trip";
    private static final String Filed_ActiveModePos = "prefs_ActiveModePos";
    private static final String Filed_ActiveFromPos = "prefs_ActiveFromPos";
    private static final String Filed_ActiveToPos = "prefs_Filed_ActiveToPos";

    public RimaModes allModes = new RimaModes();
    public RimaActivities allActivities = new RimaActivities();
    public int intActiveModePos;
    public int intActiveFromPos;
    public int intActiveToPos;
    public RimaListItem ActiveMode;
    public RimaListItem ActiveFrom;
    public RimaListItem ActiveTo;

    /**
     * Taken when the object is made, so RimaApplication.onCreate must already have run.
     */
    private Context thecontext = RimaApplication.getAppContext();

    public RimaTripManager() {
        // MODE_MULTI_PROCESS reloads the file on each call so writes from another process are
        // seen; it is deprecated from API 23.
        SharedPreferences sharedPref = thecontext.getSharedPreferences(Filed_FilePref, Context.MODE_MULTI_PROCESS);
        intActiveModePos = sharedPref.getInt(Filed_ActiveModePos, 0);
        intActiveFromPos = sharedPref.getInt(Filed_ActiveFromPos, 0);
        intActiveToPos = sharedPref.getInt(Filed_ActiveToPos, 0);
        AutoLoad();
    }

    public void SavePrefrences() {
        SharedPreferences sharedPref = thecontext.getSharedPreferences(Filed_FilePref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(Filed_ActiveModePos, intActiveModePos);
        editor.putInt(Filed_ActiveFromPos, intActiveFromPos);
        editor.putInt(Filed_ActiveToPos, intActiveToPos);
        // commit writes synchronously and blocks until the file is written.
        editor.commit();
        AutoLoad();
    }

    /**
     * IDs equal positions, so a position picks the item directly.
     */
    public void AutoLoad() {
        // A stored position at or past a container's length throws ArrayIndexOutOfBoundsException
        // here.
        ActiveMode = allModes.RimaModeContainer[intActiveModePos];
        ActiveFrom = allActivities.RimaActivityContainer[intActiveFromPos];
        ActiveTo = allActivities.RimaActivityContainer[intActiveToPos];
    }
}
