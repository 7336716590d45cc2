/*
 * Single shared helper for network and formatting chores: it reads the installed app version,
 * fetches an update URL, sends GET and POST requests, form-encodes POST parameters and formats
 * distances. Each request builds its own Apache HttpClient with 5-second connect and read
 * timeouts. The request methods return the response body as a string only on HTTP 200 and return
 * null on any other status or exception, so callers test for null rather than catching errors. The
 * instance keeps no request state between calls.
 */
package com.zalnelix.phone.android.trip.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalnelix.phone.android.trip.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GlobalUtils {
    
    public static final String TAG = "GlobalUtils";
    private static GlobalUtils globalutils = null;

    /**
     * Both timeouts are in milliseconds and are applied to every client: one limits connecting,
     * the other limits waiting for data.
     */
    private final int CONNECTIONTIMEOUT = 5000; // 5s
    private final int SOTIMEOUT = 5000; // 5s

    // GlobalUtils实例
    public static GlobalUtils getGlobalUtils() {
        if (globalutils == null) {
            globalutils = new GlobalUtils();
        }
        return globalutils;
    }

    // 不允许clone
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    // 获取版本号
    public String getVersion(Context context) {
        String versionname;
        try {
            // Looks up this app's own package by its fixed name; if the package is not found,
            // getVersion returns an empty string rather than null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "com.zalnelix.phone.android.trip", 0);
            versionname = pi.versionName;
            Log.i(TAG, "versionname=" + versionname);
        } catch (PackageManager.NameNotFoundException e) {
            versionname = "";
        }
        return versionname;
    }

    // 更新接口
    public String getLatestAppUrl(Context context, String appid) {
        // appid is appended to the string resource exactly as given, with no URL encoding.
        String queryurl = context.getString(R.string.getlatestappurl) + appid;
        Log.i(TAG, "getLatestAppUrl=" + queryurl);
        HttpGet httpRequest = new HttpGet(queryurl);
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);// 发出HTTP request
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 取得HTTP response
                String strResult = EntityUtils.toString(httpResponse
                        .getEntity());// 获取String
                // The body is returned only when it is non-empty and is neither "-1" nor "-2"
                // (case-insensitive); those bodies, non-200 statuses and exceptions all produce
                // null.
                if (strResult != null && !strResult.equalsIgnoreCase("")
                        && !strResult.equalsIgnoreCase("-1")
                        && !strResult.equalsIgnoreCase("-2"))
                    return strResult;
            } else {
                Log.e(TAG, "请求更新服务器错误!");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Aborting releases the connection held by a request that failed part-way.
            if (null != httpRequest)
                httpRequest.abort();
        }
        return null;
    }

    // 发送一个GET请求
    public String httpGet(String url) {
        String strResult = null;
        try {
        	HttpGet httpRequest = new HttpGet(url);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            // A fresh client is built for each call, and shutting down its connection manager
            // after the response releases that client's connections.
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);// 发出HTTP request
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 取得HTTP response
                strResult = EntityUtils
                        .toString(httpResponse.getEntity());// 获取String
            } else {
                Log.e(TAG, "GET请求错误!");
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Null means the request failed or the status was not 200; otherwise the whole body is
        // returned as a string.
        return strResult;
    }

    // 发送一个POST请求
    public String httpPost(String url, Map<String, String> paramMaps) {
        String strResult = null;
        try {
        	HttpPost httpRequest = new HttpPost(url);

            // The parameter map is sent as a UTF-8 form body; a null map throws inside the try
            // block, so the method returns null.
            HttpEntity entity = createEntity(paramMaps);
            httpRequest.setEntity(entity);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    CONNECTIONTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpclient.execute(httpRequest);// 发出HTTP request
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 取得HTTP response
                strResult = EntityUtils
                        .toString(httpResponse.getEntity());// 获取String
            } else {
                Log.e(TAG, "Post请求错误!");
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return strResult;
    }

    /**
     * 创建post提交实体
     * 
     * @param map
     * @return
     * @throws UnsupportedEncodingException
     */
    public static HttpEntity createEntity(Map<String, String> map)
            throws UnsupportedEncodingException {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (String key : map.keySet()) {
            // String.valueOf on a null map value yields the literal text "null", so that key is
            // sent with the value "null" rather than being dropped.
            nvps.add(new BasicNameValuePair(key, String.valueOf(map.get(key))));
        }
        // Names and values are percent-encoded as UTF-8 bytes, so non-ASCII text survives the form
        // encoding.
        return new UrlEncodedFormEntity(nvps, "UTF-8");
    }

    // 距离格式化
    public String formatDistance(String raw) {
        // A null input returns null. Otherwise the input is parsed as a float, and a non-numeric
        // string throws NumberFormatException to the caller.
        String distance_s = null;
        if (raw != null) {
            DecimalFormat sf = new DecimalFormat("#.##");
            DecimalFormat si = new DecimalFormat("#.#");
            float distance = Float.parseFloat(raw);

            // Values of 1 or more get up to two decimals and the suffix "Km", so "1.5" becomes
            // "1.5Km". Smaller values are multiplied by 1000 and get up to one decimal and the
            // suffix "m", so "0.1234" becomes "123.4m".
            if (distance >= 1) {
                distance_s = sf.format(distance);
                distance_s += "Km";
            } else {
                distance = distance * 1000;
                distance_s = si.format(distance);
                distance_s += "m";
            }
        }
        return distance_s;
    }
}
