/*
 * Checks TripDb's favorite table under Robolectric: duplicate inserts, what deletes report, and
 * that clearing restarts the row ids. Each test builds its own TripDb and expects an empty table
 * at the start.
 */
package com.zalnelix.phone.android.trip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalnelix.phone.android.trip.bean.PostInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripDbTest {

    /**
     * Only id and title are filled in; every other field keeps its default.
     */
    private static PostInfo post(String id) {
        PostInfo post = new PostInfo();
        post.id = id;
        post.title = "帖子" + id;
        return post;
    }

    @Test
    public void addingTheSamePostTwiceKeepsOneRow() {
        TripDb db = new TripDb(RuntimeEnvironment.getApplication());
        assertTrue(db.addFavorite(post("7")));
        // The two posts are separate objects with the same id, so duplicates are detected by id.
        assertFalse(db.addFavorite(post("7")));
        ArrayList<PostInfo> stored = new ArrayList<PostInfo>();
        assertEquals(1, db.queryFavorite(0, 10, stored));
        // Favorites read back carry fav set to "1", although the inserted post never set it.
        assertEquals("1", stored.get(0).fav);
    }

    @Test
    public void deletingReportsWhetherARowWasRemoved() {
        TripDb db = new TripDb(RuntimeEnvironment.getApplication());
        // An id that was never added removes no row, so the result is false.
        assertFalse(db.delFavorite("9999"));
        db.addFavorite(post("5"));
        assertTrue(db.delFavorite("5"));
        assertEquals(0, db.queryFavorite(0, 10, new ArrayList<PostInfo>()));
    }

    @Test
    public void clearRestartsTheIds() {
        TripDb db = new TripDb(RuntimeEnvironment.getApplication());
        db.addFavorite(post("1"));
        db.addFavorite(post("2"));
        assertTrue(db.clearFavorite());
        db.addFavorite(post("3"));
        // Reads _id straight from the database through a new MySQLiteOpenHelper on the same
        // context, because the test needs the row's internal key.
        Cursor cursor = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select _id from favorite where id = ?", new String[] { "3" });
        cursor.moveToFirst();
        // An _id of 1, after two earlier inserts, shows that clearing also restarted the id
        // sequence.
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }
}
