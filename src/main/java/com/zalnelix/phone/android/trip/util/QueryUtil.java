/*
 * Singleton that turns search requests into URLs on the configured base address, fetches them with
 * GlobalUtils.httpGet and parses the replies. queryNum reads a flat JSON object of name-to-count
 * pairs into caller-supplied list maps. queryPostList reads a response object holding numFound and
 * a docs array, and Gson maps each document onto PostInfo. queryPostDetail returns the raw body.
 * Reply bodies of "-1" and "-2" are checked before parsing.
 */
package com.zalnelix.phone.android.trip.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zalnelix.phone.android.trip.R;
import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.bean.PostInfoAndNum;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {
    public static final String TAG = "QueryUtil";
    private static QueryUtil queryutil = null;

    private Context context = null;
    private GlobalUtils globalutils = null;
    private String trip_baseurl = null;

    // QueryUtil实例
    public static QueryUtil getInstance(Context context) {
        // The Context passed on the first call is kept for the life of the process; contexts
        // passed on later calls are ignored.
        if (queryutil == null) {
            queryutil = new QueryUtil(context);
        }
        return queryutil;
    }

    // 不允许外部new对象
    private QueryUtil(Context context) {
        this.context = context;
        // The base URL is read once, and parameters are appended to it directly, starting with
        // "mod=", so the resource must already end where a query parameter can follow.
        trip_baseurl = this.context.getString(R.string.trip_baseurl);
        globalutils = GlobalUtils.getGlobalUtils();
    }

    // 不允许clone
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    // 查询num
    public String queryNum(String type, String province, String city,
            ArrayList<HashMap<String, String>> contents) {
        // The URL depends on type. "province" adds the province. "city" adds the province if it is
        // non-null, then the city. Any other type sends only mod and type.
        String url = trip_baseurl + "mod=num&type=" + Uri.encode(type);
        if (type.equals("province")) {
            url += "&province=" + Uri.encode(province);
        } else if (type.equals("city")) {
            url += (province != null ? "&province=" + Uri.encode(province) : "");
            url += "&city=" + Uri.encode(city);
        }
        Log.i(TAG, "queryNum.url：" + (url != null ? url : "null"));
        String strResult = globalutils.httpGet(url);
        Log.i(TAG, "queryNum.strResult：" + (strResult != null ? strResult : "null"));
        // Possible returns: "0" after a successful parse, "-1" when the request failed or parsing
        // threw, and a server body of "-1" or "-2" passed back unchanged.
        if (strResult != null) {
            if (!strResult.equals("-1") && !strResult.equals("-2")) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(
                            strResult));
                    reader.beginObject();
                    // Each name/number pair becomes one map appended to the caller's list, which
                    // is not cleared first. For example, {"Lhasa":12} adds the title "Lhasa" and
                    // the num "12篇攻略".
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // A value that is not an integer throws here, and the method returns "-1".
                        // Maps added before the failure stay in contents.
                        int value = reader.nextInt();
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put("title", name);
                        map.put("num", value + "篇攻略");
                        contents.add(map);
                    }
                    reader.endObject();
                    strResult = "0";
                } catch (Exception e) {
                    strResult = "-1";
                    Log.e(TAG, "解析搜索服务器返回的数据出错");
                }
            }
        } else {
            strResult = "-1";
            Log.e(TAG, "请求搜索服务器错误!");
        }
        return strResult;
    }

    // 查询postlist
    public PostInfoAndNum queryPostList(String searchtype, String keyword,
            String type, String province, String city, int start, int rows) {
        String url = trip_baseurl + "mod=search";
        // Keyword search sends only q, start and rows, ignoring type, province and city. An
        // unknown searchtype returns null without any request.
        if (searchtype.equals("keyword")) {
            url += "&search_type=q&q=" + Uri.encode(keyword) + "&start="
                    + start + "&rows=" + rows;
        } else if (searchtype.equals("type")) {
            url += ("&search_type=type&type=" + Uri.encode(type));
            // Province is optional, but city is always appended.
            url += (province != null ? "&province=" + Uri.encode(province) : "");
            url += ("&city=" + Uri.encode(city) + "&start=" + start + "&rows=" + rows);
        } else {
            return null;
        }
        Log.i(TAG, "queryPostList.url：" + (url != null ? url : "null"));
        String strResult = globalutils.httpGet(url);
        Log.i(TAG, "queryPostList.strResult：" + (strResult != null ? strResult : "null"));
        PostInfoAndNum postinfoandnum = null;
        if (strResult != null) {
            // Possible returns: null on network failure, on a "-1" body or on malformed JSON; an
            // object with only empty=true on a "-2" body; otherwise a filled object.
            if (!strResult.equals("-1") && !strResult.equals("-2")) {
                int num = 0;
                String docs = null;
                try {
                    JSONObject json = new JSONObject(strResult);
                    JSONObject response = json.getJSONObject("response");
                    num = response.getInt("numFound");
                    JSONArray doclist = response.getJSONArray("docs");
                    // The docs array is turned back into text so that Gson can bind each document
                    // to PostInfo fields by name.
                    docs = doclist.toString();
                } catch (JSONException e) {
                    postinfoandnum = null;
                    Log.e(TAG, "解析搜索服务器返回的数据出错");
                    return postinfoandnum;
                }
                Gson gson = new Gson();
                // PostInfo has a no-argument constructor, so any document that lacks a field keeps
                // that field's default; for example, fav stays "-2".
                PostInfo[] posts = gson.fromJson(docs, PostInfo[].class);
                postinfoandnum = new PostInfoAndNum();
                postinfoandnum.postlist = posts;
                postinfoandnum.num = num;
                // The requested start offset is echoed so the caller can tell which page this
                // result belongs to.
                postinfoandnum.start = start;
            } else {
                if (strResult.equals("-2")) {
                    postinfoandnum = new PostInfoAndNum();
                    postinfoandnum.empty = true;
                } else {
                    postinfoandnum = null;
                }
            }
        } else {
            postinfoandnum = null;
            Log.e(TAG, "请求搜索服务器错误!");
        }
        return postinfoandnum;
    }

    // 查询帖子详情
    public String queryPostDetail(String id) {
        // id is concatenated without URL encoding. Only a "-1" body or a failed request yields
        // null; any other body, including "-2", is returned as is.
        String url = trip_baseurl + "mod=view&id=" + id;
        Log.i(TAG, "queryPostDetail.url：" + (url != null ? url : "null"));
        String strResult = globalutils.httpGet(url);
        Log.i(TAG, "queryPostDetail.strResult：" + (strResult != null ? strResult : "null"));
        if (strResult != null) {
            if (strResult.equals("-1")) {
                strResult = null;
            }
        } else {
            strResult = null;
            Log.e(TAG, "请求搜索服务器错误!");
        }
        return strResult;
    }
}
