/*
 * Runs the app from Welcome in a Robolectric JVM and prints what a user would see. That is the
 * version, then the screen Welcome moved on to with its list rows, the latest toast and every
 * posted notification. runStartedService is also used by PullServiceTest, because PullService does
 * its work on its own thread and callers must wait for it.
 */
package com.zalnelix.phone.android.trip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.TripServer;

/**
 * The README's start (mvn -q test -Dtest=Launch): the host's part of running the app from its
 * launcher activity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Runs the service that the app last started, as the host would, until it stops itself. */
    @SuppressWarnings("unchecked")
    public static void runStartedService(Application app) throws Exception {
        // Consumes the next recorded startService intent and builds the service class named in it,
        // so whichever service the app started is the one run.
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes start id 1, so the worker thread's stopSelf(1) is what ends
        // the wait below.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Polls every 20 ms for up to 20 seconds. After the deadline it returns without failing,
        // leaving any assertion to the caller.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        TripServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();

        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        System.out.println("version: " + ((TextView) welcome.findViewById(R.id.app_version)).getText());
        runStartedService(app);
        // Idling runs anything Welcome posted to the main thread before its next activity is read.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The next screen depends on network state, so its class is taken from the intent rather
        // than fixed.
        Activity screen = BrowseTest.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        ListView list = findList(screen.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Null adapter items are skipped rather than printed.
            if (list.getAdapter().getItem(i) != null) {
                System.out.println("  row: " + list.getAdapter().getItem(i));
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Depth-first search that returns the first ListView in the view tree, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
