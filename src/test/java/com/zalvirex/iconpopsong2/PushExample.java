/*
 * Delivers one push from a file the way GCM does, through the app's receiver and service under
 * Robolectric, and prints the notification and its tap extras. It then taps the notification and
 * prints which activity opens and with what extras. The tests reuse deliver.
 */
package com.zalvirex.iconpopsong2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

/**
 * A start for the app with Robolectric as its host: delivers one push the way GCM does and
 * prints what the app made of it.
 * mvn -q test -Dtest=PushExample -Dpush=FILE [-Dtype=MESSAGE_TYPE]
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    /**
     * Sends a push as GCM does, runs the service that the receiver started, and returns the
     * notification that it posted, or null.
     */
    static Notification deliver(String type, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The category names the app's package, as GCM's intents do; message_type is set only when
        // given, since a push without one counts as a plain message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", message);
        if (type != null) {
            push.putExtra("message_type", type);
        }
        // Idling the main looper lets the ordered broadcast reach the wakeful receiver.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service that startWakefulService asked for instead of running
        // it, so the service is built here and its handler is called directly with that same
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the service's notification id; this is null when nothing was posted.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /**
     * Keys are sorted so the printout is stable; the leading space of " none" follows the caller's
     * colon.
     */
    static String describe(Bundle extras) {
        if (extras == null) {
            return " none";
        }
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<String>(extras.keySet())) {
            text.append("\n    ").append(key).append(" = ").append(extras.get(key));
        }
        return text.toString();
    }

    @Test
    public void run() throws Exception {
        // The push property, the path of the push file, is required; type may be absent, meaning a
        // plain message.
        String message = new String(Files.readAllBytes(Paths.get(System.getProperty("push"))), StandardCharsets.UTF_8);
        Notification notification = deliver(System.getProperty("type"), message);
        if (notification == null) {
            System.out.println("No notification was posted.");
            return;
        }
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("  text: \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        PendingIntent tap = notification.contentIntent;
        System.out.println("  tap intent extras:" + describe(shadowOf(tap).getSavedIntent().getExtras()));

        tap.send();
        // Builds whichever activity the tap started, using the class name in its intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        System.out.println("Tapped: " + activity.getClass().getSimpleName() + " opened with extras:"
                + describe(activity.getIntent().getExtras()));
    }
}
