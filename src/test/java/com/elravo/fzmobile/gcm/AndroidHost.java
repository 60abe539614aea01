package com.elravo.fzmobile.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Android's part for the tests: broadcasts a GCM intent and runs the service that the receiver starts. */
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
}
