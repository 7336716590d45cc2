/*
 * Shows a list of provinces with a count per row, taken from the shared GlobalCache list, and a
 * keyword search box. onCreate wires the tab bar, binds the cached list, sets up search and builds
 * the list view. It then runs AsyncGetNumTask only when that list is still empty, so returning to
 * this screen does not fetch again. Clicking a row opens SearchResult for that province. A search
 * opens PostList with the keyword. The other tabs open their screens and finish this one.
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

public class SearchList extends Activity {
	public static final String TAG = "SearchList";
	private ListView listview = null;
	private SimpleAdapter adapter;
	/**
	 * This is the list object held by GlobalCache, not a copy made here, and the adapter wraps the
	 * same object, so rows appended in onPostExecute show up after notifyDataSetChanged and stay
	 * cached for later visits.
	 */
	private ArrayList<HashMap<String, String>> contents;
	private View loadingview = null;
	/**
	 * Parallel to rids: the map key at each index fills the view at the same index, so "title"
	 * goes to the title text and "num" to the info text. Both arrays must keep the same length and
	 * order.
	 */
	private final String[] fields = new String[] { "title", "num" };
	private final int[] rids = new int[] { R.id.searchlist_tile_textView,
			R.id.searchlist_info_textView };
	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private QueryUtil queryutil = null;
	private String keyword;
	private LinearLayout tab1, tab2, tab3, tab4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		initTab();
		// initCache must run before initListView, because the adapter is built around contents and
		// would get a null list otherwise.
		initCache();
		initSearch();
		initListView();

		// queryutil has to be set before the task is executed, since doInBackground reads it on
		// the worker thread.
		queryutil = QueryUtil.getInstance(this);
		if (contents.isEmpty()) {
			new AsyncGetNumTask().execute();
		}
	}

	private void initCache() {
		contents = GlobalCache.getInstance().getSearchListContents();
	}

	private void initListView() {
		adapter = new SimpleAdapter(this, contents,
				R.layout.search_list_item, fields, rids);
		listview = (ListView) findViewById(R.id.search_list_list);
		// The loading view is attached as a footer and then its inner layout is hidden.
		// onPreExecute and onPostExecute toggle it while a fetch runs.
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);

		listview.addFooterView(loadingview);
		loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
				View.GONE);
		// A cache color hint of 0 is transparent, so the list keeps its own background while
		// scrolling.
		listview.setCacheColorHint(0);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(SearchList.this, SearchResult.class);
					intent.putExtra("atype", "SearchList");
					intent.putExtra("type", "province");
					// position indexes contents directly. A click on the footer row gives a
					// position past the end, the get throws, and the catch below logs it.
					intent.putExtra("province", contents.get(position).get(
							"title"));
					intent.putExtra("title", contents.get(position).get("title"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private void initSearch() {
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.setClass(SearchList.this, PostList.class);
					// The keyword is read at click time. An empty box only shows a toast, and the
					// intent built above is then never started.
					keyword = searchtextview.getText().toString();

					if (null == keyword || keyword.equals(""))
						Toast.makeText(SearchList.this, "请输入搜索内容！",
								Toast.LENGTH_SHORT).show();
					else {
						intent.putExtra("atype", "SearchList");
						intent.putExtra("type", "search");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("keyword", keyword);
						// The title shown by PostList is the keyword wrapped in quotation marks,
						// so searching abc gives a title starting with “abc”.
						intent.putExtra("title", "“"+keyword+"”的搜索结果");
						startActivity(intent);
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Tab 2 is this screen. Each other tab resets tab 2's background, highlights itself, starts
	 * its own activity and finishes this one, so tab switches do not pile up on the back stack.
	 */
	private void initTab() {
		tab1 = (LinearLayout) findViewById(R.id.tab_linearLayout1);
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					tab2.setBackgroundResource(R.color.tabcolor);
					tab1.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(SearchList.this, HotList.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

		tab2 = (LinearLayout) findViewById(R.id.tab_linearLayout2);
		// Marks tab 2 as selected from the start. Its click listener below does nothing, because
		// the user is already here.
		tab2.setBackgroundResource(R.drawable.home_item_selector);
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		tab3 = (LinearLayout) findViewById(R.id.tab_linearLayout3);
		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					tab2.setBackgroundResource(R.color.tabcolor);
					tab3.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(SearchList.this, Favorite.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

		tab4 = (LinearLayout) findViewById(R.id.tab_linearLayout4);
		tab4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					tab2.setBackgroundResource(R.color.tabcolor);
					tab4.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(SearchList.this, More.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

	/**
	 * Each task fills its own rows list off the UI thread. Only onPostExecute, on the UI thread,
	 * moves those rows into the shared contents list, and only when the query reports success.
	 */
	class AsyncGetNumTask extends AsyncTask<String, Integer, String> {
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(String... arg0) {
			// queryNum fills a list of this task's own on the worker thread; onPostExecute adds its
			// rows to the shared contents list and refreshes the adapter, on the UI thread.
			return queryutil.queryNum("all", null, null, rows);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			// A result of "0" means the rows are valid. Null or any other code leaves contents
			// unchanged and shows a network error toast.
			if (null != result) {
				if (result.equals("0")) {
					contents.addAll(rows);
					adapter.notifyDataSetChanged();
				} else
					Toast.makeText(SearchList.this, "获取列表失败，请检查网络设置",
							Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(SearchList.this, "获取列表失败，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.VISIBLE);
		}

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
		// The back key opens a confirmation dialog instead of leaving at once. Only the positive
		// button finishes the activity, and the negative button with a null listener just closes
		// the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("确定退出？")
					.setMessage("不多待会了吗？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("取消", null).show();
			// Returning true consumes the back press, so the default handling does not finish the
			// activity before the user confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
