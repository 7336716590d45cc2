/*
 * Only the application context is handed to GlobalUtil, so the caller's context, often an
 * activity, is used just to reach it and to start the service.
 */
package com.zalnelix.phone.android.pull.service.trip;

import android.content.Context;
import android.content.Intent;

import com.zalnelix.phone.android.pull.util.GlobalUtil;

/**
 * Starts the pull-message service: GlobalUtil gets the application context and this app's pull
 * id (string resource Pull_app_id) first, because pull QueryUtil and the service read them.
 */
public class ServiceManager {
	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		GlobalUtil globalutil = GlobalUtil.getInstance();
		// setContext returns the context it stores, and the app id string is then read from that
		// same application context.
		Context appContext = globalutil.setContext(context.getApplicationContext());
		globalutil.setAppId(appContext.getString(globalutil.getResid(appContext, "string", "Pull_app_id")));
		context.startService(new Intent(context, PullService.class));
	}
}
