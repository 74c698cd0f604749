/*
 * Stand-in for Google Play services, which needs the device's Play services app. Only the members
 * WatTrack calls. Location updates are handed on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognition {
    public static final Api API = new Api();
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    /**
     * Keeps the PendingIntents that results are sent to; with no recognizer here, a result is
     * sent by whoever has one (see ActivityRecognitionResult).
     */
    public static class ActivityRecognitionApi {
        public final List<PendingIntent> pendingIntents = new ArrayList<>();

        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            pendingIntents.add(callbackIntent);
        }

        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            pendingIntents.remove(callbackIntent);
        }
    }
}
