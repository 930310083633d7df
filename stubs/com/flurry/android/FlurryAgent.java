/*
 * Stand-in for Flurry's analytics agent, which no registry here serves: only the members that the
 * app calls. It sends nothing; it logs what it is given under the tag FlurryAgent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + apiKey);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }
}
