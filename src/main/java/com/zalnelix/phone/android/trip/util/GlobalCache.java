/*
 * Lazily created process-wide holder for shared in-memory state: a map of image drawables held
 * through soft references, two lists of string maps, and a list of favorite posts. All four
 * collections are created once in the private constructor and are never replaced. The getters hand
 * out the live collections, so every caller reads and mutates the same objects. State persists
 * only as long as the process.
 */
package com.zalnelix.phone.android.trip.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalnelix.phone.android.trip.bean.PostInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlobalCache {

    public static final String TAG = "GlobalCache";
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static GlobalCache instance = null;

    // 图片缓存对象
    private Map<String, SoftReference<Drawable>> imageCache = null;

    // Application各list缓存对象
    private ArrayList<HashMap<String, String>> hot_list_contents;
    private ArrayList<HashMap<String, String>> search_list_contents;
    private ArrayList<PostInfo> favoritelist;

    // 设置为私有构造器,不允许外部new对象
    private GlobalCache() {
        Log.i(TAG, "GlobalCache");
        // SoftReference lets the garbage collector reclaim cached drawables under memory pressure,
        // so a stored key can later yield a reference whose get() is null.
        imageCache = new HashMap<String, SoftReference<Drawable>>();
        hot_list_contents = new ArrayList<HashMap<String, String>>();
        search_list_contents = new ArrayList<HashMap<String, String>>();
        favoritelist = new ArrayList<PostInfo>();
    }

    // 获取GlobalCache对象
    public static GlobalCache getInstance() {
        Log.i(TAG, "getInstance");
        // The first call builds the instance and its empty collections; later calls return that
        // same object.
        if (instance == null)
            instance = new GlobalCache();
        return instance;
    }

    // 不允许对此类进行拷贝
    @Override
    public Object clone() {
        throw new RuntimeException("GlobalCache should not be cloned!");
    }

    public Map<String, SoftReference<Drawable>> getImageCache() {
        // Returns the live map itself, so callers put and remove entries directly.
        return imageCache;
    }

    public ArrayList<HashMap<String, String>> getHotListContents() {
        return hot_list_contents;
    }

    public ArrayList<HashMap<String, String>> getSearchListContents() {
        return search_list_contents;
    }

    public ArrayList<PostInfo> getFavoriteList() {
        return favoritelist;
    }
}
