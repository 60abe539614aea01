/*
 * Covers each push system PushRegistrar can pick: GCM with the test manifest unchanged, ADM when
 * the manifest is set up for Amazon, and none when the GCM receiver loses its permission. GCM
 * requests are read back from the services Robolectric records as started, and GSF's replies come
 * in as broadcasts through AndroidHost. Every test calls checkManifest before any other
 * PushRegistrar call, since the later assertions depend on the system it picks.
 */
package com.elravo.fzmobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.elravo.fzmobile.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

	/**
	 * Takes the next started service and asserts it is a request with the given action, addressed
	 * to the GSF package and carrying a PendingIntent created by this app.
	 */
	private Intent nextRequest(String action) {
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(action, request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(app.getPackageName(), ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage());
		return request;
	}

	@Test
	public void gcmRegistersKeepsTheIdAndUnregisters() {
		PushRegistrar.checkManifest(app);
		PushRegistrar.register(app, "123", "456");
		assertEquals("123,456", nextRequest("com.google.android.c2dm.intent.REGISTER").getStringExtra("sender"));
		// register only sends the request; the id exists only after GSF's REGISTRATION reply.
		assertFalse(PushRegistrar.isRegistered(app));

		// This is set before the reply so the assertion below can show that a new registration id
		// clears the on-server flag.
		PushRegistrar.setRegisteredOnServer(app, true);
		AndroidHost.deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("registration_id", "APA-1"));
		assertEquals("APA-1", PushRegistrar.getRegistrationId(app));
		assertTrue(PushRegistrar.isRegistered(app));
		assertFalse(PushRegistrar.isRegisteredOnServer(app));
		PushRegistrar.setRegisteredOnServer(app, true);
		assertTrue(PushRegistrar.isRegisteredOnServer(app));

		PushRegistrar.unregister(app);
		nextRequest("com.google.android.c2dm.intent.UNREGISTER");
		// GSF confirms with an "unregistered" extra, after which the stored id is the empty
		// string.
		AndroidHost.deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertEquals("", PushRegistrar.getRegistrationId(app));
		assertFalse(PushRegistrar.isRegistered(app));
	}

	@Test
	public void gcmDeviceCheckNeedsTheGoogleServicesFramework() {
		PushRegistrar.checkManifest(app);
		try {
			// The test device starts without the GSF package, so this first check must throw.
			PushRegistrar.checkDevice(app);
			fail("a device without GSF passed");
		} catch (UnsupportedOperationException expected) {
		}
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		packages.installPackage(gsf);
		PushRegistrar.checkDevice(app);
	}

	@Test
	public void admIsTakenWhenTheManifestIsSetUpForIt() throws Exception {
		// ADM is taken when the app defines <package>.permission.RECEIVE_ADM_MESSAGE and has a
		// receiver for both ADM actions guarded by Amazon's SEND permission.
		PermissionInfo permission = new PermissionInfo();
		permission.name = app.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE";
		packages.addPermissionInfo(permission);
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = app.getPackageName();
		receiver.name = "com.example.AdmHandler";
		receiver.permission = "com.amazon.device.messaging.permission.SEND";
		packages.addOrUpdateReceiver(receiver);
		IntentFilter filter = new IntentFilter("com.amazon.device.messaging.intent.REGISTRATION");
		filter.addAction("com.amazon.device.messaging.intent.RECEIVE");
		packages.addIntentFilterForReceiver(new ComponentName(app, receiver.name), filter);

		PushRegistrar.checkManifest(app);
		// Under ADM an id already exists after checkManifest. register replaces it without
		// starting any GSF request.
		String id = PushRegistrar.getRegistrationId(app);
		assertNotNull(id);
		assertTrue(PushRegistrar.isRegistered(app));
		PushRegistrar.register(app, "ignored");
		assertNotEquals(id, PushRegistrar.getRegistrationId(app));
		assertNull(shadowOf(app).getNextStartedService());

		PushRegistrar.setRegisteredOnServer(app, true);
		assertTrue(PushRegistrar.isRegisteredOnServer(app));
		// Under ADM the on-server flag is expected under the key AmazonRegistrationState.
		assertEquals("true", PreferenceUtils.getString(app, "AmazonRegistrationState", null));
		PushRegistrar.unregister(app);
		assertFalse(PushRegistrar.isRegistered(app));
	}

	@Test
	public void noneWhenTheGcmReceiverIsNotGuardedMakesEveryCallANoOp() throws Exception {
		// Stripping the permission from the app's GCMBroadcastReceiver entry leaves no guarded
		// receiver, so no push system is picked.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, GCMBroadcastReceiver.class), 0);
		receiver.permission = null;
		packages.addOrUpdateReceiver(receiver);
		PushRegistrar.checkManifest(app);

		PushRegistrar.checkDevice(app);
		PushRegistrar.register(app, "123");
		PushRegistrar.unregister(app);
		// With no push system, nothing is started, the on-server flag does not stick, and the id
		// reads as empty.
		assertNull(shadowOf(app).getNextStartedService());
		PushRegistrar.setRegisteredOnServer(app, true);
		assertFalse(PushRegistrar.isRegisteredOnServer(app));
		assertEquals("", PushRegistrar.getRegistrationId(app));
		assertFalse(PushRegistrar.isRegistered(app));
	}

	@Test
	public void registrationErrorsAndDeletedMessagesReachTheirCallbacks() {
		PushRegistrar.checkManifest(app);
		// The retry after SERVICE_NOT_AVAILABLE is expected to take its sender from the
		// gcm_sender_id preference, here 777.
		PreferenceUtils.putString(app, "gcm_sender_id", "777");
		AndroidHost.deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("777", nextRequest("com.google.android.c2dm.intent.REGISTER").getStringExtra("sender"));

		List<String> calls = new ArrayList<String>();
		// Overriding the callbacks lets the test call onHandleIntent directly and record what each
		// one receives.
		GCMIntentService service = new GCMIntentService() {
			@Override
			public void onError(Context context, String errorId) {
				calls.add("error " + errorId);
			}

			@Override
			protected void onDeletedMessages(Context context, int total) {
				calls.add("deleted " + total);
			}

			@Override
			protected void onMessage(Context context, Intent intent) {
				calls.add("message");
			}
		};
		// ACCOUNT_MISSING reaches onError and starts no new REGISTER request, as the final
		// assertion checks.
		service.onHandleIntent(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		service.onHandleIntent(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "5"));
		// The deleted_messages push is reported with its parsed count, 5, and never reaches
		// onMessage.
		assertEquals(Arrays.asList("error ACCOUNT_MISSING", "deleted 5"), calls);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
