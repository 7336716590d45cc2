/*
 * Each start command runs on a new worker thread that calls checkMessage and then
 * stopSelf(startId), and START_NOT_STICKY keeps the system from recreating the service after a
 * kill. checkMessage reads the newest recorded id from PullServerDb and passes it to QueryUtil.
 * For an unseen message it calls notify, records the id and reports a view, and it closes the
 * database on every path once opened.
 */
package com.zalnelix.phone.android.pull.service.trip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalnelix.phone.android.pull.util.GlobalUtil;
import com.zalnelix.phone.android.pull.util.LogUtil;
import com.zalnelix.phone.android.pull.util.NetworkUtil;
import com.zalnelix.phone.android.pull.util.PullServerDb;
import com.zalnelix.phone.android.pull.util.QueryUtil;
import com.zalnelix.phone.android.trip.Welcome;

import java.util.HashMap;

/**
 * Each start asks the pull server, off the main thread, for the message after the newest one
 * recorded; a new message is shown as a notification that opens Welcome, recorded and counted as
 * viewed. Then the service stops itself.
 */
public class PullService extends Service {
	private final static String LOGTAG = LogUtil.makeLogTag(PullService.class);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				checkMessage();
				// stopSelf with this start's id stops nothing if a later start has arrived, so
				// overlapping starts each finish their own work.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void checkMessage() {
		if (!NetworkUtil.getNetStatus(this)) {
			Log.i(LOGTAG, "no network");
			return;
		}
		String app_id = GlobalUtil.getInstance().getAppId();
		PullServerDb db = new PullServerDb(this);
		try {
			HashMap<String, String> message = QueryUtil.getInstance().queryMsg(app_id, db.queryMsgId(app_id));
			String msg_id = message != null ? message.get("msg_id") : null;
			// The exists check keeps a message id that is already recorded from being shown or
			// counted twice.
			if (message != null && !db.exists(app_id, msg_id)) {
				// The message id must be numeric because it becomes the notification id; a
				// non-numeric id throws into the catch below before anything is recorded.
				notify(Integer.parseInt(msg_id), message.get("title"), message.get("content"));
				db.addMessage(app_id, msg_id);
				QueryUtil.getInstance().addNum("view", app_id, msg_id);
			}
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage(), e);
		} finally {
			db.closeDB();
		}
	}

	private void notify(int id, String title, String content) {
		Intent intent = new Intent(this, Welcome.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
