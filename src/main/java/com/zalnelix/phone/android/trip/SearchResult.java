/*
 * Lists the second level of a drill-down and fetches a fresh count list on each open. For a
 * province (type "province") it lists cities; for a city (type "city") it lists post types.
 * onCreate reads the intent extras, sets the title, builds the list and runs AsyncGetNumTask with
 * those extras. A clicked row either opens another SearchResult one level down or opens PostList.
 * For example, province X then city Y then row Z reaches PostList with type Z, province X, city Y.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.trip.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResult extends Activity {
	public static final String TAG = "SearchList";
	private ListView listview = null;
	private SimpleAdapter adapter;
	/**
	 * Created fresh in initListView and not cached, so every instance runs its own fetch.
	 */
	private ArrayList<HashMap<String, String>> contents;
	private View loadingview = null;
	private String province = null;
	private String city = null;
	private final String[] fields = new String[] { "title", "num" };
	private final int[] rids = new int[] { R.id.searchlist_tile_textView,
			R.id.searchlist_info_textView };
	private QueryUtil queryutil = null;
	private String type;
	private String atype;
	private TextView title_textView = null;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);

		// Must come first: the title, the item clicks and the background query all read the fields
		// it sets. Any extra that is absent stays null.
		getIntentInfo();
		initTitle();
		initListView();

		queryutil = QueryUtil.getInstance(this);
		new AsyncGetNumTask().execute();
	}

	private void initTitle() {
		title_textView = (TextView) findViewById(R.id.search_result_title);
		title_textView.setText(title);
	}

	private void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			type = gintent.getStringExtra("type");
			province = gintent.getStringExtra("province");
			city = gintent.getStringExtra("city");
			atype = gintent.getStringExtra("atype");
			title = gintent.getStringExtra("title");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	private void initListView() {
		contents = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, contents,
				R.layout.search_list_item, fields, rids);
		listview = (ListView) findViewById(R.id.search_result_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		listview.addFooterView(loadingview);

		listview.setCacheColorHint(0);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					// A province listing hands its province down and makes the clicked title the
					// city of the next SearchResult. Any other type, such as city, goes to
					// PostList with the clicked title as the type.
					if (type.equals("province")) {
						intent.setClass(SearchResult.this, SearchResult.class);
						intent.putExtra("atype", "SearchResult");
						intent.putExtra("type", "city");
						intent.putExtra("province", province);
						intent.putExtra("city", contents.get(position).get(
								"title"));
						intent.putExtra("title",
								contents.get(position).get("title"));
						startActivity(intent);
					} else {
						intent.setClass(SearchResult.this, PostList.class);
						intent.putExtra("atype", "SearchResult");
						intent.putExtra("type",
								contents.get(position).get("title"));
						// Province is passed only when known. City is always put, even when it is
						// null.
						if(province!=null)
							intent.putExtra("province", province);
						intent.putExtra("city", city);
						intent.putExtra("searchtype", "type");
						intent.putExtra("title",
								contents.get(position).get("title"));
						startActivity(intent);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	class AsyncGetNumTask extends AsyncTask<String, Integer, String> {
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(String... arg0) {
			// Type, province and city come straight from the intent; for a province listing, city
			// is null. The rows go into rows here and reach contents in onPostExecute.
			return queryutil.queryNum(type, province, city, rows);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			// "0" means rows were loaded, "-2" means the query found nothing, and every other code
			// is reported as a network failure.
			if (result.equals("0")) {
				contents.addAll(rows);
				adapter.notifyDataSetChanged();
			} else if (result.equals("-2")) {
				Toast.makeText(SearchResult.this, "没有搜到您想要的数据！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchResult.this, "获取分类列表失败，请检查网络设置",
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
}
