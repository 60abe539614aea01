package com.elravo.fzmobile.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.elravo.fzmobile.service.FzService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part for the tests: broadcasts a GCM intent and runs the service that the receiver starts,
 * and taps a notification and runs the FzService that it starts.
 */
public final class AndroidHost {

	private AndroidHost() {
	}

	public static void deliver(Intent broadcast) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent handedOn = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, handedOn).create().handleIntent();
	}

	public static Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FzService.class, launch).create().startCommand(0, 1);
		return launch;
	}
}
