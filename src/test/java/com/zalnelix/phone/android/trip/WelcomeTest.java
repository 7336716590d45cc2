/*
 * Checks what Welcome does on launch with and without a network, reading the started service and
 * activity from Robolectric's records. These checks do not start TripServer; they look at the
 * version, the service start and the chosen next screen.
 */
package com.zalnelix.phone.android.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalnelix.phone.android.pull.service.trip.PullService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run inline so Welcome's background work finishes inside open.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void showsVersionStartsPullServiceThenOpensSearchList() {
        Welcome welcome = BrowseTest.open(Welcome.class, null);
        assertEquals("1.0", ((TextView) welcome.findViewById(R.id.app_version)).getText().toString());
        // Online, Welcome starts PullService and goes on to SearchList, finishing itself.
        assertEquals(PullService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SearchList.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, welcome.isFinishing());
    }

    @Test
    public void offlineShowsToastThenOpensFavorite() {
        // With no active network info, Welcome shows the offline toast and opens Favorite instead
        // of SearchList.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Welcome welcome = BrowseTest.open(Welcome.class, null);
        assertEquals("未检测到有效的网络连接,您暂时只能查看离线收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(Favorite.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
