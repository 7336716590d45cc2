/*
 * Shows the first of four tabs: a search box and a list of hot entries, each row binding a map's
 * "title" and "num" values to two text views. The rows live in a list taken from GlobalCache,
 * which the adapter wraps directly. When that list is empty at creation, AsyncGetNumTask fetches
 * rows through QueryUtil off the UI thread and appends them on success. The search button and a
 * row click both open SearchResult with the same four extras, the city and title being the typed
 * keyword or the row's title. The other three tabs open their activity and finish this one, and
 * the back key asks before finishing.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.trip.util.GlobalCache;
import com.zalnelix.phone.android.trip.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HotList extends Activity {

	public final static String TAG = "SearchList";
	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private String keyword;

	private LinearLayout tab1, tab2, tab3, tab4;

	private ListView listview = null;
	private View loadingview = null;
	private ArrayList<HashMap<String, String>> contents;
	private SimpleAdapter adapter;
	/**
	 * fields and rids pair by index: a row's "title" value goes to the title text view and its
	 * "num" value to the info text view, so both arrays must keep the same length and order.
	 */
	private final String[] fields = new String[] { "title", "num" };
	private final int[] rids = new int[] { R.id.searchlist_tile_textView,
			R.id.searchlist_info_textView };

	private QueryUtil queryutil = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotlist);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog); 
		initTab();
		initCache();
		initSearch();
		initListView();
		

		// Assigned before the task can start, because doInBackground reads this field.
		queryutil = QueryUtil.getInstance(this);
		// A list that already holds rows is shown without a new fetch, and only an empty list
		// triggers one, so a failed fetch is tried again the next time this activity is created.
		if (contents.isEmpty()) {
			new AsyncGetNumTask().execute();
		}
	}

	/**
	 * Must run before initListView, because the adapter is built on this same list object. The
	 * fetched rows are added to that object in onPostExecute, and notifyDataSetChanged then picks
	 * them up.
	 */
	private void initCache() {
		contents = GlobalCache.getInstance().getHotListContents();
	}

	private void initSearch() {
		searchtextview = (AutoCompleteTextView) findViewById(R.id.hotlist_search_autoCompleteTextView);

		searchbutton = (Button) findViewById(R.id.hotlist_search_button);
		searchbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(HotList.this, SearchResult.class);
					keyword = searchtextview.getText().toString();
					// An empty box shows a toast and starts nothing; any other text, even "   "
					// made only of spaces, is passed on unchanged.
					if (keyword == null || keyword.equals("")) {
						Toast.makeText(HotList.this, "请输入搜索内容！", Toast.LENGTH_SHORT)
								.show();
					} else {
						// These are the same four extras a row click sends, so SearchResult treats
						// a typed keyword exactly like a tapped title.
						intent.putExtra("atype", "HotList");
						intent.putExtra("type", "city");
						intent.putExtra("city", keyword);
						intent.putExtra("title", keyword);
						startActivity(intent);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

	private void initListView() {
		adapter = new SimpleAdapter(this, contents, R.layout.search_list_item,
				fields, rids);
		listview = (ListView) findViewById(R.id.hotlist_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// The footer is added before setAdapter, which older platform releases require; it stays
		// in the list for good, and the task only shows or hides its inner layout.
		listview.addFooterView(loadingview);

		loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
				View.GONE);
		// A zero (transparent) cache color hint keeps the list background from flashing a solid
		// color while scrolling.
		listview.setCacheColorHint(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				try {
					Intent intent = new Intent();
					intent.setClass(HotList.this, SearchResult.class);
					intent.putExtra("atype", "HotList");
					intent.putExtra("type", "city");
					// position indexes contents directly; a tap on the footer gives position equal
					// to contents.size(), so get throws and the catch only logs it.
					intent.putExtra("city", contents.get(position).get("title"));
					intent.putExtra("title", contents.get(position).get("title"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
	}

	/*
	 * 四个标签按钮，本页为第一个
	 */
	private void initTab() {
		tab1 = (LinearLayout) findViewById(R.id.tab_linearLayout1);
		// This activity is tab one, so its tab gets the pressed background at once and its click
		// does nothing.
		tab1.setBackgroundResource(R.drawable.home_item_selector);// 背景设为按下样式
		tab1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		tab2 = (LinearLayout) findViewById(R.id.tab_linearLayout2);
		tab2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// Backgrounds are swapped before the switch so the chosen tab looks selected
					// while the next activity starts, and finishing keeps this activity from
					// remaining under it.
					tab1.setBackgroundResource(R.color.tabcolor);
					tab2.setBackgroundResource(R.drawable.home_item_selector);// 选中样式
					Intent intent = new Intent();
					intent.setClass(HotList.this, SearchList.class);
					startActivity(intent);
					HotList.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
		tab3 = (LinearLayout) findViewById(R.id.tab_linearLayout3);
		tab3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					tab1.setBackgroundResource(R.color.tabcolor);
					tab3.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(HotList.this, Favorite.class);
					startActivity(intent);
					HotList.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
		tab4 = (LinearLayout) findViewById(R.id.tab_linearLayout4);
		tab4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					tab1.setBackgroundResource(R.color.tabcolor);
					tab4.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(HotList.this, More.class);
					startActivity(intent);
					HotList.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, and the activity finishes only from the dialog's positive button;
		// the negative button has no listener and just dismisses.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键弹出退出确认对话框
			new AlertDialog.Builder(this).setTitle("确定退出？")
					.setMessage("不多待会了吗？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									HotList.this.finish();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * execute is called with no arguments, so params is empty and unused; the String result is the
	 * status that queryNum returns.
	 */
	class AsyncGetNumTask extends AsyncTask<String, Integer, String> {
		/**
		 * Handed to queryNum to receive the rows; each task instance has its own list, so contents
		 * changes only when onPostExecute copies from it.
		 */
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(String... params) {
			// The rows are collected off the UI thread; onPostExecute adds them to contents and
			// tells the adapter, both on the UI thread.
			return queryutil.queryNum("hot", null, null, rows);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The footer is hidden whatever the outcome, before the result is checked.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			if (result != null) {
				// Only the status "0" counts as success. Null or any other string, for example
				// "1", leaves contents unchanged and shows the same toast, so rows gathered during
				// a failed query are dropped.
				if (result.equals("0")) {
					contents.addAll(rows);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(HotList.this, "获取列表失败，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HotList.this, "获取列表失败，请检查网络设置", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the loading footer stays visible for
			// the whole fetch.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.VISIBLE);
		}

	}
}
