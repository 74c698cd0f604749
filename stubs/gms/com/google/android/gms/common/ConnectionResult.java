/*
 * Stand-in for Google Play services, which needs the device's Play services app. Only the members
 * WatTrack calls. Location updates are handed on to android.location.LocationManager.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public boolean hasResolution() {
        return false;
    }
}
