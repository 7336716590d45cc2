/*
 * Checks the More screen's folding sections, its recommended-app downloads and its feedback entry.
 * It then checks the tab bar and back key shared by the four tab screens. Every screen is opened
 * with BrowseTest.open after TripServer starts, with fetches run inline.
 */
package com.zalnelix.phone.android.trip;

import static com.zalnelix.phone.android.trip.BrowseTest.next;
import static com.zalnelix.phone.android.trip.BrowseTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.TripServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * TABS and TAB_IDS are index-aligned: tab button i opens screen TABS[i].
     */
    private static final List<Class<? extends Activity>> TABS =
            Arrays.asList(HotList.class, SearchList.class, Favorite.class, More.class);
    private static final int[] TAB_IDS =
            { R.id.tab_linearLayout1, R.id.tab_linearLayout2, R.id.tab_linearLayout3, R.id.tab_linearLayout4 };

    @Before
    public void setUp() throws Exception {
        TripServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A section row's third child is its arrow image. The drawable's resource id shows whether the
     * row is folded (item_arrow) or open (item_arrow_down).
     */
    private static int arrow(View row) {
        return shadowOf(((ImageView) ((ViewGroup) row).getChildAt(2)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moreShowsVersionAndFoldsAboutUsAndApps() {
        More more = open(More.class, null);
        assertEquals("1.0", ((TextView) more.findViewById(R.id.more_appversion)).getText().toString());
        assertEquals(more.getString(R.string.aboutus), ((TextView) more.findViewById(R.id.aboutus_txt)).getText().toString());
        View about = more.findViewById(R.id.more_aboutus_layout);
        View aboutDetail = more.findViewById(R.id.more_aboutus_detail_layout);
        // About us starts open and the recommended apps start folded; each click on a header flips
        // its detail's visibility and its arrow.
        assertEquals(View.VISIBLE, aboutDetail.getVisibility());
        about.performClick();
        assertEquals(View.GONE, aboutDetail.getVisibility());
        assertEquals(R.drawable.item_arrow, arrow(about));
        about.performClick();
        assertEquals(View.VISIBLE, aboutDetail.getVisibility());
        assertEquals(R.drawable.item_arrow_down, arrow(about));

        View apps = more.findViewById(R.id.more_recommendapp_layout);
        ViewGroup appList = more.findViewById(R.id.more_recommendapp_detail_layout);
        assertEquals(View.GONE, appList.getVisibility());
        apps.performClick();
        assertEquals(View.VISIBLE, appList.getVisibility());
        assertEquals(8, appList.getChildCount());
        assertEquals(R.drawable.item_arrow_down, arrow(apps));
        apps.performClick();
        assertEquals(View.GONE, appList.getVisibility());
    }

    @Test
    public void recommendedAppOffersItsDownloadOrTellsThereIsNone() {
        More more = open(More.class, null);
        // The coupon row fetches its download address, then asks in a dialog whose title and
        // message come from string resources.
        more.findViewById(R.id.more_recommend_coupon_layout).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(more.getString(R.string.recommed_coupon_title), shadowOf(dialog).getTitle().toString());
        assertEquals(more.getString(R.string.recommed_coupon_des), shadowOf(dialog).getMessage().toString());
        // Confirming starts an ACTION_VIEW intent on the returned download address.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = next(more);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/apk/11.apk", view.getDataString());

        // Resetting clears the earlier dialog, so a null afterwards means the info row opened
        // none.
        ShadowAlertDialog.reset();
        more.findViewById(R.id.more_recommend_info_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The info row's address lookup fails, giving an error toast and no dialog.
        assertEquals("获取下载地址错误，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackRowOpensTheFeedbackSdk() {
        More more = open(More.class, null);
        more.findViewById(R.id.more_feedback_layout).performClick();
        // The feedback row is observed through the log line it writes under that tag.
        assertTrue(ShadowLog.getLogsForTag("UMFeedbackService").stream()
                .anyMatch(log -> log.msg.equals("openUmengFeedbackSDK More")));
    }

    @Test
    public void eachOtherTabOpensItsScreenAndTheCurrentTabDoesNothing() {
        // Every screen is paired with every tab, and a fresh activity is opened for each pair
        // because a working tab finishes its screen.
        for (int screen = 0; screen < TABS.size(); screen++) {
            for (int tab = 0; tab < TABS.size(); tab++) {
                Activity activity = open(TABS.get(screen), null);
                activity.findViewById(TAB_IDS[tab]).performClick();
                Intent started = next(activity);
                // Tapping the current tab starts nothing and leaves the screen running. Any other
                // tab starts its class and finishes the current screen.
                if (tab == screen) {
                    assertNull(started);
                    assertFalse(activity.isFinishing());
                } else {
                    assertEquals(TABS.get(tab).getName(), started.getComponent().getClassName());
                    assertTrue(activity.isFinishing());
                }
            }
        }
    }

    @Test
    public void backAsksBeforeLeavingATabScreen() {
        for (Class<? extends Activity> type : TABS) {
            Activity activity = open(type, null);
            // Back opens the exit dialog rather than finishing at once. The negative button keeps
            // the screen, and a second back answered positively finishes it.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定退出？", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());

            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
        }
    }
}
