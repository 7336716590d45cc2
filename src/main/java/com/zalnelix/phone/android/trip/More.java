/*
 * Shows the fourth tab: the app version, a collapsible about section, a feedback entry and a
 * collapsible block of recommended apps. Each recommended row starts an AsyncGetAppTask with an id
 * string plus a title and description from string resources. The task looks up a download URL
 * through GlobalUtils off the UI thread; if one comes back, it offers that URL in a dialog whose
 * positive button opens it with ACTION_VIEW. The flags aboutshown and appshown track which block
 * is open and switch each block's arrow icon with it. As in HotList, three tabs start their
 * activity and finish this one, and back asks before finishing.
 */
package com.zalnelix.phone.android.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.trip.util.GlobalUtils;
import com.mobclick.android.MobclickAgent;

public class More extends Activity {

	public static final int LOGINDIALOG = 1;
	public static final int REGDIALOG = 2;
	public static final int LOGOUTDIALOG = 3;
	public static final int LOGINPROGRESSDIALOG = 4;
	public static final int REGPROGRESSDIALOG = 5;

	private LinearLayout tab1, tab2, tab3, tab4;
	private RelativeLayout aboutus, feedback;
	private RelativeLayout more_recommendapp_layout;
	private RelativeLayout more_recommend_coupon_layout,
			more_recommend_yaodian_layout, more_recommend_takeaway_layout,
			more_recommend_festival_layout, more_recommend_school_layout,
			more_recommend_shop_layout, more_recommend_info_layout,
			more_recommend_ziyoutuan_layout;

	private LinearLayout more_recommendapp_detail_layout,
			more_aboutus_detail_layout;

	public static final String TAG = "More";
	private TextView aboutus_txt;
	private TextView more_appversion;
	private GlobalUtils globalutils = null;
	/**
	 * Starts true, so the first click on the about row hides its details and sets the plain arrow;
	 * until that click, the detail block's visibility comes from the layout, not from this code.
	 */
	private boolean aboutshown = true;

	/**
	 * Starts false to match initRecommendApp, which hides the recommended-app details at creation.
	 */
	private boolean appshown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Must be set before initAbout and before any AsyncGetAppTask runs, since both call into
		// it.
		globalutils = GlobalUtils.getGlobalUtils();
		initTab();
		initRecommendApp();
		initAbout();
	}

	private void initRecommendApp() {
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		more_recommendapp_layout = (RelativeLayout) findViewById(R.id.more_recommendapp_layout);
		more_recommend_coupon_layout = (RelativeLayout) findViewById(R.id.more_recommend_coupon_layout);

		more_recommend_yaodian_layout = (RelativeLayout) findViewById(R.id.more_recommend_yaodian_layout);

		more_recommend_takeaway_layout = (RelativeLayout) findViewById(R.id.more_recommend_takeaway_layout);

		more_recommend_festival_layout = (RelativeLayout) findViewById(R.id.more_recommend_festival_layout);

		more_recommend_school_layout = (RelativeLayout) findViewById(R.id.more_recommend_school_layout);

		more_recommend_shop_layout = (RelativeLayout) findViewById(R.id.more_recommend_shop_layout);

		more_recommend_info_layout = (RelativeLayout) findViewById(R.id.more_recommend_info_layout);

		more_recommend_ziyoutuan_layout = (RelativeLayout) findViewById(R.id.more_recommend_ziyoutuan_layout);

		more_recommendapp_detail_layout = (LinearLayout) findViewById(R.id.more_recommendapp_detail_layout);
		// Hidden in code so the block starts closed, in step with appshown being false.
		more_recommendapp_detail_layout.setVisibility(View.GONE);

		// The arrow is the row's third child. If the row layout's children are reordered, this
		// cast fails or the arrow updates land on the wrong view.
		final ImageView arrow = (ImageView) more_recommendapp_layout
				.getChildAt(2);
		more_recommendapp_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An open block gets the plain arrow and GONE, a closed one the down arrow and
				// VISIBLE; the flag then flips so the next click does the reverse.
				if (appshown) {
					arrow.setImageResource(R.drawable.item_arrow);
					more_recommendapp_detail_layout.setVisibility(View.GONE);
					appshown = false;
				} else {
					arrow.setImageResource(R.drawable.item_arrow_down);
					more_recommendapp_detail_layout.setVisibility(View.VISIBLE);
					appshown = true;
				}

			}
		});

		more_recommend_coupon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The first argument is the id passed to getLatestAppUrl, and the other two become
				// the dialog's title and message. Each click starts a new task, so quick repeated
				// taps can open several dialogs.
				new AsyncGetAppTask().execute("11",
						getString(R.string.recommed_coupon_title),
						getString(R.string.recommed_coupon_des));
			}

		});

		more_recommend_yaodian_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same three-argument pattern; only the id literal and the two string resources
				// differ from row to row.
				new AsyncGetAppTask().execute("13",
						getString(R.string.recommed_yaodian_title),
						getString(R.string.recommed_yaodian_des));

			}

		});

		more_recommend_takeaway_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("10",
						getString(R.string.recommed_takeaway_title),
						getString(R.string.recommed_takeaway_des));

			}

		});

		more_recommend_festival_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("16",
						getString(R.string.recommed_festival_title),
						getString(R.string.recommed_festival_des));

			}

		});

		more_recommend_school_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("15",
						getString(R.string.recommed_school_title),
						getString(R.string.recommed_school_des));

			}

		});

		more_recommend_shop_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("14",
						getString(R.string.recommed_shop_title),
						getString(R.string.recommed_shop_des));

			}

		});

		more_recommend_info_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("17",
						getString(R.string.recommed_info_title),
						getString(R.string.recommed_info_des));

			}

		});

		more_recommend_ziyoutuan_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AsyncGetAppTask().execute("9",
						getString(R.string.recommed_ziyoutuan_title),
						getString(R.string.recommed_ziyoutuan_des));

			}

		});

	}

	private void initAbout() {
		
		more_appversion = (TextView) findViewById(R.id.more_appversion);
		// getVersion receives this activity as its context, and the text it returns is shown as
		// is.
		more_appversion.setText(globalutils.getVersion(this));

		aboutus_txt = (TextView) findViewById(R.id.aboutus_txt);
		aboutus_txt.setText(R.string.aboutus);
		more_aboutus_detail_layout = (LinearLayout) findViewById(R.id.more_aboutus_detail_layout);

		aboutus = (RelativeLayout) findViewById(R.id.more_aboutus_layout);

		// Same third-child rule as the recommended-app row.
		final ImageView arrow = (ImageView) aboutus.getChildAt(2);

		aboutus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (aboutshown) {
					arrow.setImageResource(R.drawable.item_arrow);
					more_aboutus_detail_layout.setVisibility(View.GONE);
					aboutshown = false;
				} else {
					arrow.setImageResource(R.drawable.item_arrow_down);
					more_aboutus_detail_layout.setVisibility(View.VISIBLE);
					aboutshown = true;
				}
			}
		});

		feedback = (RelativeLayout) findViewById(R.id.more_feedback_layout);
		feedback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hands control to the feedback SDK's own screen, with this activity as context.
				UMFeedbackService.openUmengFeedbackSDK(More.this);
			}

		});

	}

	private void initTab() {
		tab1 = (LinearLayout) findViewById(R.id.tab_linearLayout1);
		tab1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// tab4 is this activity's tab, so its highlight is cleared before the chosen
					// tab takes it and this activity finishes.
					tab4.setBackgroundResource(R.color.tabcolor);
					tab1.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(More.this, HotList.class);
					startActivity(intent);
					More.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});

		tab2 = (LinearLayout) findViewById(R.id.tab_linearLayout2);
		tab2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					tab4.setBackgroundResource(R.color.tabcolor);
					tab2.setBackgroundResource(R.drawable.home_item_selector);// 选中样式
					Intent intent = new Intent();
					intent.setClass(More.this, SearchList.class);
					startActivity(intent);
					More.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
		tab3 = (LinearLayout) findViewById(R.id.tab_linearLayout3);
		tab3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					tab4.setBackgroundResource(R.color.tabcolor);
					tab3.setBackgroundResource(R.drawable.home_item_selector);
					Intent intent = new Intent();
					intent.setClass(More.this, Favorite.class);
					startActivity(intent);
					More.this.finish();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
		tab4 = (LinearLayout) findViewById(R.id.tab_linearLayout4);
		// Tab four is this activity, so it is highlighted at once and its click handler does
		// nothing.
		tab4.setBackgroundResource(R.drawable.home_item_selector);
		tab4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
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
		// Re-applied on every resume, so tab four looks selected whenever this screen returns to
		// the front, even after a tab click changed its background.
		tab4.setBackgroundResource(R.drawable.home_item_selector);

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
		// Same confirm-before-exit handling as HotList: back is consumed, and only the positive
		// button finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键弹出退出确认对话框
			new AlertDialog.Builder(this).setTitle("确定退出？")
					.setMessage("不多待会了吗？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									More.this.finish();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes three strings and returns three. The URL looked up from params[0] replaces the id,
	 * while params[1] and params[2] pass through unchanged, so onPostExecute gets URL, title and
	 * message in one array.
	 */
	class AsyncGetAppTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// The lookup runs on the worker thread, and a null URL marks failure. Example:
			// execute("11", t, d) yields {url or null, t, d}.
			String[] result = { globalutils.getLatestAppUrl(More.this,
					params[0]), params[1], params[2] };

			return result;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			// Only the URL is checked; the title and message always come from resources.
			if (result[0] == null) {
				Toast.makeText(More.this, "获取下载地址错误，请重试！", Toast.LENGTH_SHORT)
						.show();
			} else {

				// The outer catch covers building and showing the dialog, which can throw if the
				// activity has gone away while the task ran; it only logs.
				try {
					new AlertDialog.Builder(More.this)
							.setTitle(result[1])
							.setMessage(result[2])
							.setPositiveButton("下载安装",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Uri uri = Uri.parse(result[0]);

											// If no installed app can handle the URI, ACTION_VIEW
											// throws ActivityNotFoundException, which is logged
											// and answered with a toast asking to retry.
											try {
												Intent intent = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(intent);
											} catch (ActivityNotFoundException ex) {
												Log.e(TAG, "", ex);
												Toast.makeText(More.this,
														"下载出错，请重试",
														Toast.LENGTH_SHORT)
														.show();

											}

										}
									})
							.setNegativeButton("下次再说", null).create().show();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

}
