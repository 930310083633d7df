/*
 * Handles incoming GCM intents on the IntentService worker thread, sorts them by message type and
 * turns each one into a status-bar notification, then releases the wake lock held by
 * GcmBroadcastReceiver. sendNotification rewrites "key = value;" payload text into JSON and reads
 * the "aps" object and a root "url" into extras on an Intent for MainActivity. It then logs a
 * Flurry event and posts the notification under one fixed ID. Each field is read inside its own
 * try, so a missing or mistyped key drops only that extra.
 */
package com.zalvirex.iconpopsong2;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    /**
     * Every post uses this ID, so a new push replaces the one already shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 3838;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    private static final String TAG = "GCMIntentService";

    /**
     * The name passed to super labels the worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
            super("GCMIntentService");
            }

                @Override
            protected void onHandleIntent(Intent intent) {
                                    Bundle extras = intent.getExtras();
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                                // The getMessageType() intent parameter must be the intent you received
                     // in your BroadcastReceiver.
                   String messageType = gcm.getMessageType(intent);

                    // An empty bundle posts nothing, but control still falls through to release
                    // the wake lock.
                    if (!extras.isEmpty()) {  
                    // For send-error and deleted types, the bundle's toString text goes through
                    // the same JSON parsing; if that fails, the notification shows empty text.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                                            sendNotification("Send error: " + extras.toString());
                                                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                                                    sendNotification("Deleted messages on server: " + extras.toString());
                                                        // If it's a regular GCM message, post a notification to the user.
                                                   } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                                                         // A missing "message" extra becomes "", which fails
                                                         // to parse, giving an empty notification. Other
                                                         // message types post nothing.
                                                         sendNotification(extras.getString("message", ""));
                                                         Log.i(TAG, "Received: " + extras.toString());
                                                   }
                                }
                    // Release the wake lock provided by the WakefulBroadcastReceiver.
                            GcmBroadcastReceiver.completeWakefulIntent(intent);
           }

    // Put the message into a notification and post it.
       private void sendNotification(String msg) {
            mNotificationManager = (NotificationManager) this
                             .getSystemService(Context.NOTIFICATION_SERVICE);
        // Turn "key = value;" text into JSON
        String normalizedContent = msg.replaceAll("(?m)(^\\s*)(\\S+)(\\s*)(=)", "$1\"$2\"$3:");
        // The previous line quoted each line-leading key and replaced "=" with ":", so "giftID =
        // 5;" became "\"giftID\" : 5;". This line turns a line-ending ";" into ",", giving
        // "\"giftID\" : 5,".
        normalizedContent = normalizedContent.replaceAll("(?m)(;)(\\s*$)", ",$2") ;
        // Drops a comma followed only by whitespace or line breaks before "}", e.g. "5,\n}"
        // becomes "5\n}", because JSONObject rejects such trailing commas.
        normalizedContent = normalizedContent.replaceAll("(?m)(,)(\\s*|\\s*$\\s*)([}])", "$2$3") ;

        Intent resultIntent  = new Intent(this, MainActivity.class);
        // Stays "" unless "aps.alert" is read. It is used both as the notification text and as the
        // Flurry parameter.
        String notificationString ="";

        JSONObject jRoot = null;
        // On a parse failure jRoot stays null, so a notification with empty text and no extras is
        // still posted.
        try {
            jRoot = new JSONObject(normalizedContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jRoot != null) {
            JSONObject jAps = null;
            try {
                // Without "aps", none of the alert, gift or letter extras are set, but "url" is
                // still read from the root.
                jAps = jRoot.getJSONObject("aps");
                Log.d(TAG,"Aps got");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jAps != null) {
                try {
                    notificationString =jAps.getString("alert");
                    resultIntent.putExtra("alert",notificationString);
                    Log.d(TAG,"EXTRA_ALERT got");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // getInt throws if the key is absent or not numeric, so only this extra is
                    // skipped.
                    int giftId =jAps.getInt("giftID");
                    resultIntent.putExtra("giftID",giftId);
                    Log.d(TAG,"EXTRA_SOUND got");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int openLetter =jAps.getInt("openLetter");

                    resultIntent.putExtra("openLetter",openLetter);
                    Log.d(TAG,"EXTRA_OPENLETTER got");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int removeLetter =jAps.getInt("removeLetter");

                    resultIntent.putExtra("removeLetter",removeLetter);
                    Log.d(TAG,"EXTRA_REMOVELETTER got");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int skipQuestion =jAps.getInt("skipQuestion");

                    resultIntent.putExtra("skipQuestion",skipQuestion);
                    Log.d(TAG,"EXTRA_SKIPQUESTION got");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String sound =jAps.getString("sound");
                    resultIntent.putExtra("sound",sound);
                    Log.d(TAG,"EXTRA_SOUND got");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                // "url" is read from the root object, not from "aps".
                String url =jRoot.getString("url");
                resultIntent.putExtra("url",url);
                Log.d(TAG,"EXTRA_URL got");
            } catch (Exception e) {
                e.printStackTrace();
            }



        }
        // The Flurry session is opened and closed around this one event.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        MainActivity.flurryLogEvent("GET_PUSH_NOTIFICATION", "COUNT", notificationString);
        FlurryAgent.onEndSession(this);

        // FLAG_CANCEL_CURRENT cancels any matching pending intent, so the tap delivers this
        // payload's extras rather than an earlier one's.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        // The collapsed view shows the content text, and the expanded view shows the full alert
        // through BigTextStyle.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                         .setContentTitle(this.getResources().getString(R.string.app_name))
                          .setStyle(new NotificationCompat.BigTextStyle()
                         .bigText(notificationString))
                         .setContentText(notificationString);
                        mBuilder.setContentIntent(resultPendingIntent);
              mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
      }

   }
