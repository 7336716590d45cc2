/*
 * Shows one post's title and body and lets the user add it to or remove it from the local
 * favorites database. onCreate reads the PostInfo and the source tag from the Intent, then either
 * shows stored content or starts AsyncGetPostDetailTask to fetch the body through QueryUtil.
 * AsyncCheckFavTask sets the button icon from TripDb, and AsyncFavTask toggles the favorite. Both
 * run their database call in the background and then update the shared fav flag and postinfo.fav
 * on the UI thread. The isloading and isfaving flags gate the button, so a toggle starts only
 * after the body has loaded and while no other toggle is pending.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.trip.bean.PostInfo;
import com.zalnelix.phone.android.trip.util.QueryUtil;
import com.zalnelix.phone.android.trip.util.TripDb;
import com.mobclick.android.MobclickAgent;

public class PostDetail extends Activity {
	
	// 调试参数
	public static final String TAG = "PostDetail";
	
	// 接收来自上一界面的参数
	private PostInfo postinfo;
	
	// 视图变量
	private LinearLayout loadingview = null;
	
	// 查询变量
	private QueryUtil queryutil = null;
	
	// TextView
	private TextView detail_textView = null;
	private TextView title_textView = null;
	
	// Button
	private Button fav_button;
	
	// 数据库变量
	private TripDb db = null;
	
	// 传递变量，确定Activity来源
	private String atype;
	
	// 标志
	private boolean isloading = true;
	/**
	 * Set in AsyncFavTask.onPreExecute and cleared in its onPostExecute, so a click made while a
	 * toggle is pending is refused.
	 */
	private boolean isfaving = false;
	/**
	 * Tracks whether the post is stored as a favorite; AsyncFavTask reads it to choose add or
	 * delete and flips it only when the database call returns true.
	 */
	private boolean fav = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postdetail);
		// This must run before init, initTitle and initButton, because they and the tasks read
		// postinfo and atype.
		getIntentInfo();
		init();
		initTitle();
		initButton();
		// A missing "atype" extra leaves atype null, and this call then throws. "Favorite" shows
		// the content already stored in postinfo and skips the network fetch.
		if (atype.equals("Favorite")) {
			detail_textView.setText(postinfo.content);
			// Clearing isloading here is what enables the favorite button on this path, since no
			// detail task runs to clear it.
			isloading = false;
			loadingview.setVisibility(View.GONE);
		}
		else
			new AsyncGetPostDetailTask().execute();
	}
	
	// 初始化
	private void init() {
		// The database handle opened here is closed in onDestroy.
		db = new TripDb(this);
		queryutil = QueryUtil.getInstance(this);
		loadingview = (LinearLayout) findViewById(R.id.loading_linearLayout);
		detail_textView = (TextView) findViewById(R.id.postdetail_textView);
	}
	
	// 初始化底部bar Button
	private void initButton() {
		fav_button = (Button) findViewById(R.id.post_detail_fav_button);
		// Kept hidden until AsyncCheckFavTask has read the stored state, so no icon is shown
		// before that state is known.
		fav_button.setVisibility(View.GONE);
		// 查询这条记录是否被收藏
		new AsyncCheckFavTask().execute();
		fav_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before the body has loaded, or while a toggle is running, only shows a
				// wait message; otherwise it starts a toggle.
				if (!isloading && !isfaving)
					new AsyncFavTask().execute(!fav);
				else
					Toast.makeText(PostDetail.this, "载入中，请稍候点击！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 初始化标题
	private void initTitle() {
		title_textView = (TextView) findViewById(R.id.postdetail_title);
		title_textView.setText(postinfo.title);
	}
	
	// 获取上一个activity传输过来的数据
	private void getIntentInfo() {
		// An exception here is logged and swallowed, so onCreate carries on with whichever fields
		// were set.
		try {
			Intent gintent = getIntent();
			postinfo = (PostInfo) gintent.getSerializableExtra("postinfo");
			atype = gintent.getStringExtra("atype");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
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
		// Releases the TripDb opened in init.
		db.closeDB();
	}
	
	/**
	 * 检查帖子是否收藏的异步任务
	 */
	class AsyncCheckFavTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Runs off the UI thread, and the boolean it returns is handed to onPostExecute.
			return db.existsFavorite(postinfo.id);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both branches keep postinfo.fav as "1" or "0" in step with fav, pick the matching
			// icon and then reveal the button.
			if (result) {
				postinfo.fav = "1";
				fav = true;
				fav_button.setBackgroundResource(R.drawable.ic_fav);
				fav_button.setVisibility(View.VISIBLE);
			} else {
				postinfo.fav = "0";
				fav = false;
				fav_button.setBackgroundResource(R.drawable.ic_no_fav);
				fav_button.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * 收藏/取消收藏帖子的异步任务
	 */
	class AsyncFavTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The action is chosen from fav when the task runs, not from the passed argument.
			// Adding stores the whole postinfo, including content set by the detail task.
			if (!fav)
				return db.addFavorite(postinfo);
			else 
				return db.delFavorite(postinfo.id);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a true result flips the state; fav still holds its value from before the task,
			// so the branch matches the action doInBackground chose.
			if (result) {
				if (!fav) {
					postinfo.fav = "1";
					fav = true;
					fav_button.setBackgroundResource(R.drawable.ic_fav);
					Toast.makeText(PostDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else {
					postinfo.fav = "0";
					fav = false;
					fav_button.setBackgroundResource(R.drawable.ic_no_fav);
					Toast.makeText(PostDetail.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(PostDetail.this, "收藏/取消收藏失败！", Toast.LENGTH_SHORT).show();
			// Cleared after both success and failure, so the button accepts the next click either
			// way.
			isfaving = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work begins.
			isfaving = true;
		}
	}
	
	/**
	 * 获取帖子详细信息内容的异步任务
	 */
	class AsyncGetPostDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String ... params) {
			return queryutil.queryPostDetail(postinfo.id);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The response carries line breaks as the two characters backslash and n, which
				// become real newlines before trimming; for example "a\\nb " becomes "a", a
				// newline, then "b".
				String result_format = result.replace("\\n", "\n");
				result_format = result_format.trim();
				// The formatted text is kept on postinfo so that a later favorite saves the body.
				// The Favorite path then shows it without a network fetch.
				postinfo.content = result_format;
				detail_textView.setText(result_format);
			} else
				Toast.makeText(PostDetail.this, "获取帖子内容失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			// The spinner is hidden and isloading cleared even when the fetch failed, so
			// favoriting is still allowed without a body.
			loadingview.setVisibility(View.GONE);
			isloading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading = true;
		}
	}
	
}
