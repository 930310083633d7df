package com.zalvirex.iconpopsong2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each GCM push and hands it to GcmIntentService, holding a wake lock until the
 * service releases it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
        setResultCode(Activity.RESULT_OK);
    }
}
