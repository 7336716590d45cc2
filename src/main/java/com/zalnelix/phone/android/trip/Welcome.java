/*
 * Splash screen: it starts the background service, shows the app version and warns by toast when
 * no network is found. Either way it runs AsyncShowLogoTask, which waits 1.5 seconds on a worker
 * thread. The task then checks the network again and opens Favorite when offline or SearchList
 * when online. Welcome then finishes.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.pull.service.trip.ServiceManager;
import com.zalnelix.phone.android.trip.util.GlobalUtils;
import com.zalnelix.phone.android.trip.util.NetworkUtil;
import com.mobclick.android.MobclickAgent;

public class Welcome extends Activity {
	public static final String TAG = "Welcome";
	private GlobalUtils globalutils = null;
	private TextView app_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// Started on every launch, before any UI decision, so the service runs whether or not a
		// network is found.
		ServiceManager serviceManager = new ServiceManager(this);
        serviceManager.startService();

		globalutils = GlobalUtils.getGlobalUtils();
		app_version = (TextView) findViewById(R.id.app_version);
		app_version.setText(globalutils.getVersion(this));

		if (!NetworkUtil.getNetStatus(this)) {
			Toast.makeText(this, "未检测到有效的网络连接,您暂时只能查看离线收藏",
					Toast.LENGTH_LONG).show();
			new AsyncShowLogoTask().execute();
		} else {
			new AsyncShowLogoTask().execute();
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

	class AsyncShowLogoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Sleeping here, off the UI thread, keeps the logo on screen without blocking
				// drawing or input.
				SystemClock.sleep(1500);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Intent intent = new Intent();
				// The network is checked again after the delay, so the screen opened follows the
				// state at that moment, not the one seen in onCreate.
				if (!NetworkUtil.getNetStatus(Welcome.this)) {
					intent.setClass(Welcome.this, Favorite.class);
				} else {
					intent.setClass(Welcome.this, SearchList.class);
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from the next screen
				// does not return here.
				finish();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
