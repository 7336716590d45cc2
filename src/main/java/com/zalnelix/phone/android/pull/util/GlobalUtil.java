/*
 * Holds app-wide state (a Context and an app id) in a lazily created singleton, and offers
 * blocking HTTP GET and form POST helpers plus a reflective resource-id lookup. Callers set the
 * context through setContext before anything reads it; QueryUtil reads it to resolve its base URL.
 * Both HTTP helpers build a fresh client with 10-second connect and read timeouts. They return the
 * response body only for status 200 and return null otherwise, logging the cause.
 */
package com.zalnelix.phone.android.pull.util;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GlobalUtil {
	private final static String LOGTAG = LogUtil.makeLogTag(GlobalUtil.class);
	/**
	 * Milliseconds allowed to establish a connection; SOTIMEOUT is the milliseconds allowed while
	 * waiting for data on the socket.
	 */
	private final int CONNECTIONTIMEOUT = 10000;
	private final int SOTIMEOUT = 10000;
	
	
	private String app_id;
	private Context context;
	private static GlobalUtil instance = null;	
	private GlobalUtil(){
		super();
		Log.i(LOGTAG, "GlobalUtil");
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GlobalUtil getInstance(){
		if(instance == null){
			instance = new GlobalUtil();
		}
		return instance;
	}
	
	//不可克隆
	public Object clone() {
		throw new RuntimeException("GlobalUtil should not be cloned!");
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * Returns the value just stored, so the call can be used inline.
	 */
	public Context setContext(Context context) {
		this.context = context;
		return this.context;
	}
	
	public String getAppId() {
		return app_id;
	}

	public String setAppId(String app_id) {
		this.app_id = app_id;
		return this.app_id;
	}
	
	/**
	 * Looks up a resource id by name through reflection on <package>.R$<type>. For example, type
	 * "string" and name "Pull_server_base_url" read R$string.Pull_server_base_url. Returns 0 when
	 * the class or field is missing or any step throws.
	 */
	public int getResid(Context mContext, String type, String name){
		int resId = 0;  
	    try {  
	        Class<?> rClass = Class.forName(mContext.getPackageName() + ".R$" + type);  
	        Field field = rClass.getField(name);  
	        // Field.get ignores its argument for a static field, so the R constant's int value
	        // comes back boxed and is parsed from its string form.
	        resId = Integer.parseInt(field.get(field.getName()).toString());  
	    } catch (Exception e) {  
	        Log.e(LOGTAG, e.getMessage(),e);
	    }  
	    return resId;  
	}
	
	/**
	 * Returns the body decoded by EntityUtils, or null when the status is not 200 or any step
	 * throws (bad URL, timeout, I/O).
	 */
	public String httpGet(String url) {
		String strResult = null;
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();  
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);  
			HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);  
			// A new client is built for each call, so no connection state is shared between
			// requests.
			HttpClient httpclient = new DefaultHttpClient(httpParameters); // Create HttpClient
			HttpResponse httpResponse = httpclient.execute(httpRequest);	
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 若状态码为200 ok
				strResult = EntityUtils.toString(httpResponse.getEntity());// 取出应答字符串
			} else {
				Log.e(LOGTAG, "GET请求错误!");
			}
			// Releases the connections this call's client opened before returning.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage(),e);
		}
		return strResult;
	}
	
	/**
	 * Sends param as a UTF-8 form body and returns null on failure, as httpGet does. A null param
	 * map also ends in null, because the exception createEntity throws is caught here.
	 */
	public String httpPost(String url,Map<String, String> param) {
		String strResult = null;
		try {
			HttpPost httpRequest = new HttpPost(url);
			HttpEntity entity = createEntity(param);
			httpRequest.setEntity(entity);
			HttpParams httpParameters = new BasicHttpParams();  
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTIONTIMEOUT);  
			HttpConnectionParams.setSoTimeout(httpParameters, SOTIMEOUT);  
			HttpClient httpclient = new DefaultHttpClient(httpParameters); // Create HttpClient
			HttpResponse httpResponse = httpclient.execute(httpRequest);	
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 若状态码为200 ok
				strResult = EntityUtils.toString(httpResponse.getEntity());// 取出应答字符串
			} else {
				Log.e(LOGTAG, "Post请求错误!");
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage(),e);
		}
		return strResult;
	}
	
	/**
	 * Turns every map entry into a name/value pair, and String.valueOf turns a null value into the
	 * text "null". Pair order follows the map's key iteration order; a LinkedHashMap, for example,
	 * keeps insertion order.
	 */
	public static HttpEntity createEntity(Map<String, String> param)
			throws UnsupportedEncodingException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		for (String key : param.keySet()) {
			nameValuePair.add(new BasicNameValuePair(key, String.valueOf(param.get(key))));
		}

		return new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8);
	}
}
