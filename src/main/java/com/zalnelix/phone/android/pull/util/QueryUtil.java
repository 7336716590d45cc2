/*
 * Asks a pull server for new messages and reports counters, building GET URLs from a base URL held
 * in string resources. The singleton reads GlobalUtil's context when it is constructed, so
 * GlobalUtil.setContext must be called before the first getInstance. Each call blocks until
 * GlobalUtil.httpGet returns.
 */
package com.zalnelix.phone.android.pull.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {
    public static final String TAG = "QueryUtil";

	private static QueryUtil queryutil = null;
	private GlobalUtil globalutil = null;
	private String baseurl = null;
	
	private QueryUtil() {
		super();
		globalutil = GlobalUtil.getInstance();
		// Resolves the Pull_server_base_url string resource by name; if getResid returns 0,
		// getString throws because no resource has that id.
		baseurl = globalutil.getContext().getString(globalutil.getResid(globalutil.getContext(), "string", "Pull_server_base_url"));
	}
	
	public static QueryUtil getInstance(){
		if(queryutil == null){
			queryutil = new QueryUtil();
		}
		return queryutil;
	}	
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	public HashMap<String, String> queryMsg(String app_id,int msg_id) {
		HashMap<String,String> result = null;
		
		// Values are joined without URL encoding: base "B", app "a" and msg_id 3 give
		// B?app_id=a&msg_id=3&type=check_msg.
		String url = baseurl + "?app_id=" + app_id + "&msg_id=" + msg_id + "&type=check_msg";
        Log.i(TAG, "queryMsg.url："+(url!=null?url:"null"));
		String strResult = globalutil.httpGet(url);
        Log.i(TAG, "queryMsg.strResult："+(strResult!=null?strResult:"null"));
        // Null comes back for a failed request, for a body of exactly -1 or 0, and for a body that
        // is not a JSON object. Otherwise each top-level key maps to its value as a string.
        if(strResult!=null){
        	if(strResult.equals("-1")||strResult.equals("0")) {
        		// 返回null
        	} else {
        		result = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject(strResult);
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String key = it.next();
						String value = json.getString(key);
						result.put(key, value);
					}
				} catch (JSONException e) {
					Log.e(TAG, "解析搜索服务器返回的数据出错");
					result = null;
				}
       	 	}
        } else {
        	Log.e(TAG, "请求服务器错误!");
        }
        return result;
	}
	
	public String addNum(String type,String app_id,String msg_id) {
		// Returns the raw response body, or null when the request failed.
		String url = baseurl + "?app_id=" + app_id + "&msg_id=" + msg_id + "&type=add_num&sub_type=" + type;
        Log.i(TAG, "addNum.url："+(url!=null?url:"null"));
		String strResult = globalutil.httpGet(url);
        Log.i(TAG, "addNum.strResult："+(strResult!=null?strResult:"null"));
        return strResult;
	}
}
