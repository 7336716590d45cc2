/*
 * Opens the browsing screens one by one through open, which builds an activity, runs it to resume
 * and then idles the main looper so the fetch result reaches the list. Because setUp runs
 * AsyncTask bodies inline, each fetch has already ended when open returns. next pops the intent a
 * screen started, which the following open then uses. rows counts adapter items minus the last,
 * which these lists keep as a paging footer. Expected titles, counts and toasts come from
 * TripServer's data.
 */
package com.zalnelix.phone.android.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.util.GlobalCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.TripServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TripServer.start();
        // AsyncTask bodies run on the calling thread, so a screen's fetch finishes during setup
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cached hot and search lists are emptied so that rows filled by an earlier test
        // cannot replace this test's fetch.
        GlobalCache.getInstance().getHotListContents().clear();
        GlobalCache.getInstance().getSearchListContents().clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what the finished fetch posted to the main thread, such as filling the
        // adapter or showing a toast.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent next(Activity activity) {
        // Returns null when the activity started nothing, and removes the intent it returns, so
        // each started activity is read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Map<?, ?> row(ListView list, int position) {
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    static int rows(ListView list) {
        // The last adapter item is the footer, so an empty list reports 0 with a count of 1.
        return list.getAdapter().getCount() - 1;
    }

    @Test
    public void searchListOpensProvinceAndKeywordSearch() {
        SearchList searchList = open(SearchList.class, null);
        ListView list = searchList.findViewById(R.id.search_list_list);
        assertEquals(4, rows(list));
        assertEquals("浙江", row(list, 0).get("title"));
        assertEquals("13篇攻略", row(list, 0).get("num"));

        // Tapping row 1 opens SearchResult for that province, listing its cities.
        shadowOf(list).performItemClick(1);
        SearchResult province = open(SearchResult.class, next(searchList));
        assertEquals("成都", row(province.findViewById(R.id.search_result_list), 0).get("title"));

        // With an empty search box, the button only shows a toast and starts no activity, as the
        // null from next confirms.
        searchList.findViewById(R.id.search_list_search_button).performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        assertNull(next(searchList));

        ((TextView) searchList.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("洱海");
        searchList.findViewById(R.id.search_list_search_button).performClick();
        // A keyword search goes straight to PostList rather than to SearchResult.
        PostList found = open(PostList.class, next(searchList));
        ListView posts = found.findViewById(R.id.postlist_list);
        assertEquals(1, rows(posts));
        assertEquals("大理洱海骑行", row(posts, 0).get("title"));
    }

    @Test
    public void hotListOpensCityByTapOrSearch() {
        HotList hotList = open(HotList.class, null);
        ListView list = hotList.findViewById(R.id.hotlist_list);
        assertEquals(6, rows(list));
        assertEquals("杭州", row(list, 0).get("title"));
        assertEquals("12篇攻略", row(list, 0).get("num"));

        // Tapping a hot city opens SearchResult with the city as its title and its post types as
        // rows.
        shadowOf(list).performItemClick(1);
        SearchResult city = open(SearchResult.class, next(hotList));
        assertEquals("成都", ((TextView) city.findViewById(R.id.search_result_title)).getText().toString());
        assertEquals(2, rows(city.findViewById(R.id.search_result_list)));

        ((TextView) hotList.findViewById(R.id.hotlist_search_autoCompleteTextView)).setText("宁波");
        // A typed city is passed in the city extra, and its SearchResult lists post types.
        hotList.findViewById(R.id.hotlist_search_button).performClick();
        Intent typed = next(hotList);
        assertEquals("宁波", typed.getStringExtra("city"));
        assertEquals("景点", row(open(SearchResult.class, typed).findViewById(R.id.search_result_list), 0).get("title"));
    }

    @Test
    public void keywordAndTypedCityWithSpaceListTheirPosts() {
        SearchList searchList = open(SearchList.class, null);
        ((TextView) searchList.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("Victoria Peak");
        // The space inside the keyword must survive the search for the single matching post to be
        // found, and the same holds for the typed city below.
        searchList.findViewById(R.id.search_list_search_button).performClick();
        ListView posts = open(PostList.class, next(searchList)).findViewById(R.id.postlist_list);
        assertEquals(1, rows(posts));
        assertEquals("Victoria Peak 山顶缆车", row(posts, 0).get("title"));

        HotList hotList = open(HotList.class, null);
        ((TextView) hotList.findViewById(R.id.hotlist_search_autoCompleteTextView)).setText("Hong Kong");
        hotList.findViewById(R.id.hotlist_search_button).performClick();
        ListView types = open(SearchResult.class, next(hotList)).findViewById(R.id.search_result_list);
        assertEquals(1, rows(types));
        assertEquals("景点", row(types, 0).get("title"));
    }

    @Test
    public void listsLaidOutBeforeTheirFetchEndsKeepTheirRowsInStep() {
        List<Runnable> fetches = new ArrayList<>();
        // Fetches are collected instead of run, so all three activities finish setup and show
        // their lists before any data arrives.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Intent province = new Intent().putExtra("type", "province").putExtra("province", "浙江");
        ListView[] lists = {
                Robolectric.buildActivity(HotList.class).setup().get().findViewById(R.id.hotlist_list),
                Robolectric.buildActivity(SearchList.class).setup().get().findViewById(R.id.search_list_list),
                Robolectric.buildActivity(SearchResult.class, province).setup().get().findViewById(R.id.search_result_list) };
        // Each fetch body then runs on this thread, after the screens are already up.
        for (Runnable fetch : fetches) {
            fetch.run();
        }
        for (ListView list : lists) {
            // Each list is laid out after its fetch body has run but before the main looper is
            // idled, the ordering the test name describes. The counts after idling must still
            // match those of the normal path.
            list.layout(0, 0, 480, 800);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(6, rows(lists[0]));
        assertEquals(4, rows(lists[1]));
        assertEquals(2, rows(lists[2]));
    }

    @Test
    public void searchResultGoesFromProvinceToCityToPosts() {
        // The province extras make SearchResult list that province's cities.
        Intent intent = new Intent().putExtra("atype", "SearchList").putExtra("type", "province")
                .putExtra("province", "浙江").putExtra("title", "浙江");
        SearchResult province = open(SearchResult.class, intent);
        ListView cities = province.findViewById(R.id.search_result_list);
        assertEquals(2, rows(cities));

        // Tapping a city opens its SearchResult, whose rows are post types with their counts.
        shadowOf(cities).performItemClick(0);
        SearchResult city = open(SearchResult.class, next(province));
        ListView types = city.findViewById(R.id.search_result_list);
        assertEquals("美食", row(types, 0).get("title"));
        assertEquals("11篇攻略", row(types, 0).get("num"));

        // Tapping a post type starts PostList with searchtype set to type, carrying the province
        // and city chosen on the way.
        shadowOf(types).performItemClick(1);
        Intent toPosts = next(city);
        assertEquals("type", toPosts.getStringExtra("searchtype"));
        assertEquals("浙江", toPosts.getStringExtra("province"));
        assertEquals("杭州", toPosts.getStringExtra("city"));
        assertEquals("西湖一日游路线", row(open(PostList.class, toPosts).findViewById(R.id.postlist_list), 0).get("title"));

        // A city with no data leaves only the no-result toast.
        open(SearchResult.class, new Intent().putExtra("type", "city").putExtra("city", "拉萨"));
        assertEquals("没有搜到您想要的数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postListPagesAndOpensDetail() {
        Intent intent = new Intent().putExtra("atype", "SearchResult").putExtra("type", "美食")
                .putExtra("province", "浙江").putExtra("city", "杭州").putExtra("searchtype", "type");
        PostList postList = open(PostList.class, intent);
        ListView posts = postList.findViewById(R.id.postlist_list);
        assertEquals(10, rows(posts));

        // The first page shows 10 posts. Scrolling to the footer loads the 11th, and a second
        // scroll finds no more and shows a toast.
        scrollToFooter(posts);
        assertEquals(11, rows(posts));
        assertEquals("杭州美食：西湖藕粉", row(posts, 10).get("title"));
        scrollToFooter(posts);
        assertEquals("没有更多结果", ShadowToast.getTextOfLatestToast());

        // Row 2 is the third post, so the detail intent carries the PostInfo with id 3.
        shadowOf(posts).performItemClick(2);
        PostInfo post = (PostInfo) next(postList).getSerializableExtra("postinfo");
        assertEquals("3", post.id);
        assertEquals("杭州美食：龙井虾仁", post.title);
    }

    /**
     * Selecting the last adapter item and laying out the list bring the footer into view. The idle
     * scroll state then starts the next-page load, whose result the looper idle delivers.
     */
    static void scrollToFooter(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 800);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void postDetailShowsContentOrFailure() {
        PostInfo post = new PostInfo();
        post.id = "14";
        post.title = "成都火锅指南";
        // Post 14 loads its content with the newline between its two sentences kept.
        PostDetail detail = open(PostDetail.class, new Intent().putExtra("atype", "PostList").putExtra("postinfo", post));
        assertEquals("成都火锅指南", ((TextView) detail.findViewById(R.id.postdetail_title)).getText().toString());
        assertEquals("成都火锅以牛油锅底为主。\n鸭肠、毛肚和黄喉是必点菜。",
                ((TextView) detail.findViewById(R.id.postdetail_textView)).getText().toString());

        // Id 404 makes the content request fail, leaving a toast and empty text.
        post.id = "404";
        detail = open(PostDetail.class, new Intent().putExtra("atype", "PostList").putExtra("postinfo", post));
        assertEquals("获取帖子内容失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) detail.findViewById(R.id.postdetail_textView)).getText().toString().isEmpty());
    }
}
