/*
 * The work runs synchronously in onStartCommand, and the service stops itself after each request,
 * so no state outlives one launch.
 */
package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Started by a tapped push notification (action com.elravo.fzmobile.c2dm.intent.LAUNCH): opens the
 * installed app named by "package_name", else the "url", then stops.
 */
public class FzService extends Service {

	public static final String ACTION_LAUNCH = "com.elravo.fzmobile.c2dm.intent.LAUNCH";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ACTION_LAUNCH.equals(intent.getAction())) {
			Intent target = null;
			String packageName = intent.getStringExtra("package_name");
			if (packageName != null)
				target = getPackageManager().getLaunchIntentForPackage(packageName);
			String url = intent.getStringExtra("url");
			// A package that is not installed gives a null launch intent, so the url is used
			// instead; with neither, nothing starts.
			if (target == null && url != null)
				target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is needed because the activity is started from a service context rather
			// than an activity.
			if (target != null)
				startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
