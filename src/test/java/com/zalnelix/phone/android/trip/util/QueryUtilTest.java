/*
 * Checks how QueryUtil handles failing answers, using a local HttpServer that replies with
 * whatever `answer` holds and records the decoded query it was sent in `asked`. Before each test,
 * reflection points QueryUtil's private trip_baseurl at that server. Afterwards the saved value is
 * put back, so the changed address does not carry over to other tests that share the instance.
 */
package com.zalnelix.phone.android.trip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalnelix.phone.android.trip.bean.PostInfoAndNum;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Answers that the stand-in server never gives, from a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class QueryUtilTest {
    private HttpServer server;
    private String answer;
    private String asked;
    private QueryUtil queryutil;
    private Field baseurl;
    private Object saved;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base address is
        // built below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Decoding lets tests compare against readable text such as type=景点 instead of percent
            // escapes.
            asked = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        queryutil = QueryUtil.getInstance(RuntimeEnvironment.getApplication());
        baseurl = QueryUtil.class.getDeclaredField("trip_baseurl");
        baseurl.setAccessible(true);
        saved = baseurl.get(queryutil);
        // The base ends in "?", so the parameters QueryUtil appends become the request's query
        // string.
        baseurl.set(queryutil, "http://localhost:" + server.getAddress().getPort() + "/trip?");
    }

    @After
    public void tearDown() throws Exception {
        baseurl.set(queryutil, saved);
        server.stop(0);
    }

    @Test
    public void queryNumPassesStatusCodesOnAndRejectsWhatItCannotRead() throws Exception {
        ArrayList<HashMap<String, String>> contents = new ArrayList<HashMap<String, String>>();
        answer = "-1";
        assertEquals("-1", queryutil.queryNum("all", null, null, contents));
        answer = "[\"杭州\"]";
        // A JSON array is expected to be refused as "-1", with nothing added to contents.
        assertEquals("-1", queryutil.queryNum("hot", null, null, contents));
        assertTrue(contents.isEmpty());
        // With the server stopped the request cannot connect, and that failure must also come back
        // as "-1".
        server.stop(0);
        assertEquals("-1", queryutil.queryNum("all", null, null, contents));
    }

    @Test
    public void queryPostListFailsOnBadAnswersAndUnknownSearchType() {
        answer = "-1";
        assertNull(queryutil.queryPostList("keyword", "西湖", null, null, null, 0, 10));
        answer = "{\"docs\":[]}";
        assertNull(queryutil.queryPostList("type", null, "景点", null, "宁波", 0, 10));
        // The null keyword and province are left out of the query entirely, and the start and rows
        // arguments appear as given.
        assertEquals("mod=search&search_type=type&type=景点&city=宁波&start=0&rows=10", asked);
        asked = null;
        // `asked` staying null shows that no request is sent for a search type QueryUtil does not
        // handle.
        assertNull(queryutil.queryPostList("city", null, null, null, "宁波", 0, 10));
        assertNull(asked);
    }
}
