/*
 * Shows the user's saved posts in a paged list read from the local TripDb, with buttons to reload
 * the list and to clear everything, and a bottom tab bar that switches to other screens.
 * AsyncGetFavoriteListTask fetches one page of up to rows items into postlist on a background
 * thread. Then, on the UI thread, it copies them into contents for the SimpleAdapter. Each task
 * sets the loading flag in onPreExecute and clears it in onPostExecute, so refresh, clear and
 * scroll loading can't start while a task runs. start holds the offset of the next page.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.util.TripDb;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Favorite extends Activity {
	public static final String TAG="Favorite";
	
	private LinearLayout tab1,tab2,tab3,tab4;	
	private Button refresh,clear;
	private ListView listview=null;
	private ArrayList<LinkedHashMap<String, String>> contents;
	private SimpleAdapter adapter;
	private View loadingview=null;
	/**
	 * Offset of the next page, equal to the number of items shown so far; rows is the page size.
	 */
	private int start=0;
	private int rows=10;
	/**
	 * Parallel to rids: the value under fields[i] in each row map is shown in the view rids[i].
	 */
	private final String[] fields={"title","province","city","type"};
	private final int[] rids={R.id.post_title_textView,R.id.post_province_textView,R.id.post_city_textView,R.id.post_type_textView};
	/**
	 * Starts as true, so the buttons and scroll loading do nothing until the first load finishes.
	 */
	private boolean loading=true;
	private TripDb db=null;	
	/**
	 * Post objects in list order; a clicked row's position indexes into this list.
	 */
	private ArrayList<PostInfo> postlist;
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		UMFeedbackService.enableNewReplyNotification(this,NotificationType.AlertDialog);
		postlist=new ArrayList<PostInfo>();
		db=new TripDb(this);
		initTab();
		initButton();
		initListView();
		// Loads the first page, with start still at 0.
		new AsyncGetFavoriteListTask().execute();
	}
	
	private void initButton(){
		//刷新
		refresh=(Button)findViewById(R.id.favorite_list_refresh_button);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets paging and empties both lists before reloading from offset 0, so the
				// reloaded rows don't append after the old ones.
				if(!loading){
					start=0;
					contents.clear();
					postlist.clear();
					adapter.notifyDataSetChanged();
					new AsyncGetFavoriteListTask().execute();
				} else {
					Toast.makeText(Favorite.this, R.string.loading_try_later, Toast.LENGTH_SHORT).show();
				}
			}
		});
		//清空
		clear=(Button)findViewById(R.id.favorite_list_clear_button);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation; only the positive button starts the clear task.
				if(!loading){
					new AlertDialog.Builder(Favorite.this)
					.setTitle("确定清空收藏？")
					.setMessage("注意：此操作不可逆！！！")
					.setPositiveButton("清空", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							new AsyncClearFavoriteListTask().execute();
						}
					})
					.setNegativeButton("取消", null)
					.show();
				} else {
					Toast.makeText(Favorite.this, R.string.loading_try_later, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initListView() {
		contents = new ArrayList<LinkedHashMap<String, String>>();
		adapter=new SimpleAdapter(this, contents, R.layout.post_list_item, fields, rids);
		listview = (ListView) findViewById(R.id.favorite_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// The footer holds the loading indicator and is the last list position; it is added before
		// setAdapter, which older platform versions require.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(0);
		listview.setAdapter(adapter);	
		listview.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				try {
					Intent intent = new Intent();
					intent.setClass(Favorite.this, PostDetail.class);
					intent.putExtra("atype", "Favorite");
					// Passes the PostInfo at the clicked position; a position with no entry
					// throws, and the exception is caught and logged.
					intent.putExtra("postinfo", postlist.get(position));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		});		
		listview.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
				// getCount includes the footer, so this holds when the footer row is visible,
				// meaning the user has reached the end. A new page then loads unless one is
				// already in progress.
				if(view.getLastVisiblePosition()==(view.getCount()-1)){
					if(!loading){
						new AsyncGetFavoriteListTask().execute();	
					}									
				}
			}			
		});
	}
	
	private void initTab(){
		//热点
		tab1=(LinearLayout)findViewById(R.id.tab_linearLayout1);
		// Each tab other than tab3 highlights itself, opens its screen and finishes this activity,
		// which removes it from the back stack.
		tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					tab3.setBackgroundResource(R.color.tabcolor);
					tab1.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(Favorite.this, HotList.class);
					startActivity(intent);
					Favorite.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		});
		//搜索
		tab2=(LinearLayout)findViewById(R.id.tab_linearLayout2);
		tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					tab3.setBackgroundResource(R.color.tabcolor);
					tab2.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(Favorite.this, SearchList.class);
					startActivity(intent);
					Favorite.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		});
		//收藏
		tab3=(LinearLayout)findViewById(R.id.tab_linearLayout3);
		tab3.setBackgroundResource(R.drawable.home_item_selector);
		// tab3 stands for this screen, so clicking it does nothing.
		tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		//更多
		tab4=(LinearLayout)findViewById(R.id.tab_linearLayout4);
		tab4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					tab3.setBackgroundResource(R.color.tabcolor);
					tab4.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(Favorite.this, More.class);
					startActivity(intent);
					Favorite.this.finish();
				} catch(Exception e){
					Log.e(TAG, e.getMessage(),e);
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
		// Re-applies the selected background to tab3 each time the screen returns to the
		// foreground.
		tab3.setBackgroundResource(R.drawable.home_item_selector);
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
		// Closes the database opened in onCreate.
		db.closeDB();
    }  	
	//插入监听器监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, and only the dialog's positive button finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
				.setTitle("确定退出？")
				.setMessage("不多待会了吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Favorite.this.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	class AsyncGetFavoriteListTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread with the current start and rows. onPostExecute treats the
			// returned count as the number of new entries at the end of postlist, beginning at
			// index start.
			return db.queryFavorite(start, rows, postlist);
		}
		@Override
	    protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Hides the loading indicator whatever the outcome.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			if(result!=0){			
				//显示结果
				for (int i = start; i < start+result; i++) {
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("title", postlist.get(i).title);
					map.put("province", "省份：" + postlist.get(i).province);
					map.put("city", "城市：" + postlist.get(i).city);
					map.put("type", "类别：" + postlist.get(i).type);
					contents.add(map);
				}
				start=start+result;
				Log.i(TAG, "onPostExecute contents:"+contents.toString());
				adapter.notifyDataSetChanged();	
				Log.i(TAG, "onPostExecute start: "+start);
			}else{
				// With no items, the toast for a start of 0 (an empty favorites list) differs from
				// the one for reaching the end of a non-empty list.
				if(start==0){
					Toast.makeText(Favorite.this, "您还没有收藏！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Favorite.this, "没有更多结果！", Toast.LENGTH_SHORT).show();				
				}			
			}
			// Cleared only after the UI is updated, which re-enables refresh, clear and scroll
			// loading.
			loading=false;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading=true;
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}		
	}
	
	class AsyncClearFavoriteListTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return db.clearFavorite();
		}
		@Override
	    protected void onPostExecute(Boolean result) {
			// On success the paging state and both lists are reset as in a refresh; on failure the
			// shown list is left unchanged.
			if(result){
				start=0;
				contents.clear();	
				postlist.clear();
				adapter.notifyDataSetChanged();	
				Toast.makeText(Favorite.this, "收藏已清空", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Favorite.this, "情空收藏错误，请重试", Toast.LENGTH_SHORT).show();
			}
			loading=false;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks refresh, clear and scroll loading while the clear runs.
			loading=true;
		}		
	}
	
}
