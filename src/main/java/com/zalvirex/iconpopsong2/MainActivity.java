package com.zalvirex.iconpopsong2;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher activity; a push notification opens it with the push's fields as extras.
 */
public class MainActivity extends Activity {

    /**
     * Logs one Flurry event that carries a single parameter.
     */
    public static void flurryLogEvent(String event, String param, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param, value);
        FlurryAgent.logEvent(event, params);
    }
}
