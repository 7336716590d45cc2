/*
 * Exercises favorites through two paths at once: the screens, opened with BrowseTest's helpers,
 * and a TripDb on the same application. The TripDb seeds favorites and checks what the screens
 * stored or removed. Fetches run inline, as in BrowseTest, except where a test captures them to
 * keep a load pending.
 */
package com.zalnelix.phone.android.trip;

import static com.zalnelix.phone.android.trip.BrowseTest.next;
import static com.zalnelix.phone.android.trip.BrowseTest.open;
import static com.zalnelix.phone.android.trip.BrowseTest.row;
import static com.zalnelix.phone.android.trip.BrowseTest.rows;
import static com.zalnelix.phone.android.trip.BrowseTest.scrollToFooter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.util.TripDb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.TripServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /**
     * Built on the same application as the screens under test, so rows written here are what
     * Favorite lists.
     */
    private TripDb db;

    @Before
    public void setUp() throws Exception {
        TripServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new TripDb(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a local favorite whose content differs from any fetched text, so a detail showing it
     * proves the stored copy was used.
     */
    static PostInfo post(int id) {
        PostInfo post = new PostInfo();
        post.id = String.valueOf(id);
        post.province = "浙江";
        post.city = "杭州";
        post.type = "美食";
        post.title = "收藏" + id;
        post.content = "本地保存的内容" + id;
        return post;
    }

    @Test
    public void favButtonStoresAndRemovesThePost() {
        PostInfo post = new PostInfo();
        post.id = "14";
        post.title = "成都火锅指南";
        PostDetail detail = open(PostDetail.class, new Intent().putExtra("atype", "PostList").putExtra("postinfo", post));
        Button fav = detail.findViewById(R.id.post_detail_fav_button);
        assertEquals(View.VISIBLE, fav.getVisibility());
        // getCreatedFromResId tells which drawable the button shows: the not-favorite icon before
        // the click and the favorite icon after.
        assertEquals(R.drawable.ic_no_fav, shadowOf(fav.getBackground()).getCreatedFromResId());

        fav.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav, shadowOf(fav.getBackground()).getCreatedFromResId());
        ArrayList<PostInfo> stored = new ArrayList<PostInfo>();
        // The stored favorite carries the content fetched for post 14, not just the id and title
        // given in the intent.
        db.queryFavorite(0, 10, stored);
        assertEquals("成都火锅以牛油锅底为主。\n鸭肠、毛肚和黄喉是必点菜。", stored.get(0).content);

        fav.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_no_fav, shadowOf(fav.getBackground()).getCreatedFromResId());
        // A second click removes the row, so existsFavorite no longer finds id 14.
        assertFalse(db.existsFavorite("14"));
    }

    @Test
    public void favoriteTabPagesRefreshesAndClears() {
        for (int i = 1; i <= 12; i++) {
            db.addFavorite(post(i));
        }
        Favorite favorite = open(Favorite.class, null);
        ListView list = favorite.findViewById(R.id.favorite_list);
        // The 12 favorites show as a first page of 10. One scroll to the footer adds the last 2,
        // and another finds none.
        assertEquals(10, rows(list));
        assertEquals("收藏1", row(list, 0).get("title"));
        scrollToFooter(list);
        assertEquals(12, rows(list));
        assertEquals("收藏12", row(list, 11).get("title"));
        scrollToFooter(list);
        assertEquals("没有更多结果！", ShadowToast.getTextOfLatestToast());

        // Refresh reloads from the first page, so the list drops back to 10 rows.
        favorite.findViewById(R.id.favorite_list_refresh_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, rows(list));
        assertEquals("收藏1", row(list, 0).get("title"));

        // Clearing asks for confirmation first, and the positive button empties both the list and
        // the table, which queryFavorite then reports as 0 rows.
        favorite.findViewById(R.id.favorite_list_clear_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空收藏？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("收藏已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));
        assertEquals(0, db.queryFavorite(0, 10, new ArrayList<PostInfo>()));
    }

    @Test
    public void favoriteTabWithNoneOrWhileLoading() {
        // With no favorites stored, opening the screen shows the empty toast.
        open(Favorite.class, null);
        assertEquals("您还没有收藏！", ShadowToast.getTextOfLatestToast());

        List<Runnable> pending = new ArrayList<Runnable>();
        // Captured fetches never run, so the screen stays loading, and both refresh and clear
        // answer with the try-later string instead of acting.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Favorite favorite = open(Favorite.class, null);
        String later = favorite.getString(R.string.loading_try_later);
        favorite.findViewById(R.id.favorite_list_refresh_button).performClick();
        assertEquals(later, ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes the second check depend on the clear button's own toast.
        ShadowToast.reset();
        favorite.findViewById(R.id.favorite_list_clear_button).performClick();
        assertEquals(later, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFavoriteShowsItsStoredContent() {
        db.addFavorite(post(1));
        Favorite favorite = open(Favorite.class, null);
        shadowOf((ListView) favorite.findViewById(R.id.favorite_list)).performItemClick(0);
        Intent intent = next(favorite);
        // A favorite opens PostDetail with atype Favorite, and the detail shows the content saved
        // in the database.
        assertEquals("Favorite", intent.getStringExtra("atype"));
        PostDetail detail = open(PostDetail.class, intent);
        assertEquals("本地保存的内容1", ((TextView) detail.findViewById(R.id.postdetail_textView)).getText().toString());
    }
}
