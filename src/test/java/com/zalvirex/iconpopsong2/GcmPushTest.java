/*
 * Checks under Robolectric how the app turns a GCM push into a notification: deliver from
 * PushExample runs the push through receiver and service and returns the posted notification,
 * whose title, text, icon and tap-intent extras the tests read. The tests also expect the wake
 * lock to be released, a tap to open the launcher activity, one Flurry event per push inside a
 * session, and fields that fail to parse to be dropped while the rest are kept.
 */
package com.zalvirex.iconpopsong2;

import static com.zalvirex.iconpopsong2.PushExample.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the push.txt resource from the test classpath whole: the \A delimiter matches only at
     * the start of input, so next() returns the entire stream as one token.
     */
    private static String samplePush() {
        InputStream in = GcmPushTest.class.getResourceAsStream("/push.txt");
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    /**
     * Gives the extras of the intent wrapped by the notification's tap PendingIntent, as
     * Robolectric saved it.
     */
    private static Bundle tapExtras(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getExtras();
    }

    private int postedCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void pushBecomesNotificationAndReleasesWakeLock() {
        Notification notification = deliver(null, samplePush());

        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two new songs today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        Bundle extras = tapExtras(notification);
        assertEquals("Two new songs today", extras.getString("alert"));
        assertEquals(3, extras.getInt("giftID"));
        assertEquals("default", extras.getString("sound"));
        assertEquals("http://localhost/news", extras.getString("url"));
        // The receiver took a wake lock when it started the service, and it must be released once
        // the service has run.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A second push reuses the notification id, so the count stays at one and the text is the
        // newer alert.
        Notification next = deliver(null, "{\n    aps = {\n        alert = \"Next\";\n    };\n}");
        assertEquals(1, postedCount());
        assertEquals("Next", next.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void errorPushesPostBlankTextAndOtherTypesPostNothing() {
        // An unrecognized message type posts nothing, yet the wake lock is still released.
        assertNull(deliver("unknown", samplePush()));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        // Fed straight to the service, an intent with no extras posts nothing either.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle()));
        assertEquals(0, postedCount());

        // A send error, or a plain message whose body is null, still posts a notification, with
        // empty text.
        assertEquals("", deliver("send_error", null).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("", deliver(null, null).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tapOpensLauncherActivityWithPushExtras() throws Exception {
        // Sending the tap intent records the activity it would start, which must be the package's
        // launcher activity; building that activity from the recorded intent shows the push fields
        // reach it.
        deliver(null, samplePush()).contentIntent.send();

        Intent opened = shadowOf(app).getNextStartedActivity();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(launcher.getComponent(), opened.getComponent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(3, activity.getIntent().getIntExtra("giftID", 0));
        assertEquals("Two new songs today", activity.getIntent().getStringExtra("alert"));
    }

    @Test
    public void eachPushIsOneFlurryEventInsideASession() {
        deliver(null, samplePush());

        List<String> flurry = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            flurry.add(item.msg);
        }
        // The agent's calls are read back from the log under its tag: exactly one start, one event
        // whose COUNT parameter holds the alert text, and one end, in that order.
        assertEquals(3, flurry.size());
        assertEquals("start session YOUR_FLURRY_API_KEY", flurry.get(0));
        assertEquals("event GET_PUSH_NOTIFICATION {COUNT=Two new songs today}", flurry.get(1));
        assertEquals("end session", flurry.get(2));
    }

    @Test
    public void parsingKeepsWhatItCan() {
        // A push with no aps block still posts, with empty text, and keeps its top-level url.
        Notification noAps = deliver(null, "{\n    url = \"http://localhost/a\";\n}");
        assertEquals("", noAps.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("http://localhost/a", tapExtras(noAps).getString("url"));

        // A giftID that is not a number is left out, while the other aps fields survive.
        Bundle mistyped = tapExtras(deliver(null,
                "{\n    aps = {\n        alert = \"Hi\";\n        giftID = many;\n        openLetter = 2;\n    };\n}"));
        assertFalse(mistyped.containsKey("giftID"));
        assertEquals("Hi", mistyped.getString("alert"));
        assertEquals(2, mistyped.getInt("openLetter"));
    }
}
