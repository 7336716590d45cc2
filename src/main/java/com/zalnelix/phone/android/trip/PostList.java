/*
 * Shows a paged list of posts matching the search terms passed in the Intent and opens PostDetail
 * for the tapped one. AsyncGetPostListTask asks QueryUtil for rows posts from offset start,
 * appends each post to postlist and a matching display map to contents, and advances start by one
 * per post received. The two lists grow together, so a list position indexes the same post in
 * both. Scrolling until the footer spinner is the last visible row starts the next page, and the
 * loading flag keeps a second request from starting while one is pending.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.bean.PostInfoAndNum;
import com.zalnelix.phone.android.trip.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PostList extends Activity {

	/* 调试参数 */
	public static final String TAG = "PostList";

	/* 参数变量 */
	// 查询所需参数
	private String type; // 要查询的帖子类别
	private String province; // 所在省份
	private String city; // 所在城市
	private String searchtype; // 搜索类型
	private String keyword; // 关键字
	
	// 传递来的参数
	private String title;
	private String atype;

	/* 视图变量 */
	private ListView listview = null;
	private View loadingview = null;

	/* Adapter变量 */
	private SimpleAdapter adapter;
	/**
	 * Display rows for the adapter; their order matches postlist.
	 */
	private ArrayList<LinkedHashMap<String, String>> contents;
	private ArrayList<PostInfo> postlist;

	/* 控制变量 */
	private int start = 0; // 下次开始序号
	/**
	 * Page size sent with every query; start counts the posts received so far, so after two full
	 * pages start is 20.
	 */
	private int rows = 10; // 要加载条数
	/**
	 * Map keys in each contents row, bound in order to the TextView ids in rids by the
	 * SimpleAdapter, so "title" fills post_title_textView and so on.
	 */
	private final String[] fields = {"title", "province", "city", "type"};
	private final int[] rids = {R.id.post_title_textView, R.id.post_province_textView, R.id.post_city_textView, R.id.post_type_textView};
	private QueryUtil queryutil = null;
	/**
	 * True from onCreate until the first page finishes, so scrolling cannot start a second request
	 * early.
	 */
	private boolean loading = true;
	
	// TextView
	private TextView title_textView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postlist);
		// Must run before initTitle and the first task, which read title and the query fields.
		getIntentInfo();
		initTitle();
		initListView();
		// Created before the first task starts, since its onPostExecute appends to this list.
		postlist = new ArrayList<PostInfo>();
		queryutil = QueryUtil.getInstance(this);
		new AsyncGetPostListTask().execute();
	}
	
	// 初始化Title
	private void initTitle() {
		title_textView = (TextView) findViewById(R.id.postlist_title);
		title_textView.setText(title);
	}

	// 获取上一个activity传输过来的数据
	private void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			type = gintent.getStringExtra("type");
			province = gintent.getStringExtra("province");
			city = gintent.getStringExtra("city");
			searchtype = gintent.getStringExtra("searchtype");
			keyword = gintent.getStringExtra("keyword");
			atype = gintent.getStringExtra("atype");
			title = gintent.getStringExtra("title");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// 初始化ListView
	private void initListView() {
		contents = new ArrayList<LinkedHashMap<String, String>>();
		adapter = new SimpleAdapter(this, contents, R.layout.post_list_item, fields, rids);
		listview = (ListView) findViewById(R.id.postlist_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// As a footer it becomes the last row of the list, after every post.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					Intent intent = new Intent();
					intent.setClass(PostList.this, PostDetail.class);
					intent.putExtra("atype", "PostList");
					// position indexes postlist directly because the footer comes after the posts;
					// tapping the footer gives a position past the end, and the exception is
					// logged.
					intent.putExtra("postinfo", postlist.get(position));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this holds when the footer row is visible; with
				// 10 posts the count is 11 and the last index is 10.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!loading) {
						new AsyncGetPostListTask().execute();
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	// 获取帖子列表数据的异步任务
	class AsyncGetPostListTask extends AsyncTask<String, Integer, PostInfoAndNum> {

		@Override
		protected PostInfoAndNum doInBackground(String... params) {
			// start and rows are read when the task runs, and start changes only in onPostExecute.
			return queryutil.queryPostList(searchtype, keyword, type, province, city, start, rows);
		}
		
		@Override
		protected void onPostExecute(PostInfoAndNum result) {
			super.onPostExecute(result);
			// The spinner is hidden before the result is examined, on success, on an empty page
			// and on failure alike.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			if (result != null) {
				// A non-null result marked empty means there are no more posts, while null means
				// the query failed.
				if (!result.empty) {
					for (int i = 0; i < result.postlist.length; i++) {
						postlist.add(result.postlist[i]);
						LinkedHashMap<String, String> item = new LinkedHashMap<String, String>();
						item.put("title", result.postlist[i].title);
						item.put("province", "省份：" + result.postlist[i].province);
						item.put("city", "城市：" + result.postlist[i].city);
						item.put("type", "类别：" + result.postlist[i].type);
						contents.add(item);
						// Advances by one per received post, so a short last page moves start by
						// fewer than rows.
						start++;
					}
					Log.i(TAG, "onPostExecute contents:" + contents.toString());
					adapter.notifyDataSetChanged();
					Log.i(TAG, "onPostExecute start: " + start);
				} else
					Toast.makeText(PostList.this, "没有更多结果", Toast.LENGTH_SHORT)
							.show();
			} else
				Toast.makeText(PostList.this, "获取列表失败，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			// Cleared in every case, so a further scroll to the end retries after a failure or an
			// empty page.
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread as execute is called, before the scroll listener can fire
			// again.
			loading = true;
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.VISIBLE);
		}
	}
}
