/*
 * Stand-in for Google Play services, which needs the device's Play services app. Only the members
 * WatTrack calls. Location updates are handed on to android.location.LocationManager.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }
}
