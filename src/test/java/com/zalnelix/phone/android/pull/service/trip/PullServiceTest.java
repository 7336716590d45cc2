/*
 * Starts the pull service four times with three messages expected from TripServer. Each of the
 * first three starts must add one notification with the next title and record ids 1 to 3 under app
 * id 12, and the fourth must add nothing.
 */
package com.zalnelix.phone.android.pull.service.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalnelix.phone.android.pull.util.PullServerDb;
import com.zalnelix.phone.android.trip.Launch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TripServer;

@RunWith(RobolectricTestRunner.class)
public class PullServiceTest {

    @Test
    public void eachStartPostsTheNextUnrecordedMessage() throws Exception {
        TripServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] titles = { "欢迎使用旅游攻略", "云南专题上线", "收藏功能提示" };
        // The loop runs one pass past the last title to show that a start with no new message
        // posts nothing.
        for (int i = 0; i <= titles.length; i++) {
            new ServiceManager(app).startService();
            Launch.runStartedService(app);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // Math.min caps the expected count: passes 0, 1 and 2 expect 1, 2 and 3 notifications,
            // and pass 3 still expects 3.
            assertEquals(Math.min(i + 1, titles.length), posted.size());
            if (i < titles.length) {
                List<String> shown = new ArrayList<>();
                for (Notification notification : posted) {
                    shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                }
                assertTrue(shown.contains(titles[i]));
                // A separate PullServerDb is opened and closed for each check, as the service does
                // with its own instance.
                PullServerDb db = new PullServerDb(app);
                assertTrue(db.exists("12", String.valueOf(i + 1)));
                db.closeDB();
            }
        }
    }
}
