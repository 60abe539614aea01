/*
 * Sends pushes either end to end through AndroidHost's broadcast delivery or straight to
 * PushMessager.onMessageHandler. It then inspects the notifications that Robolectric's
 * NotificationManager shadow records and what tapping them starts through FzService.
 */
package com.elravo.fzmobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import com.elravo.fzmobile.service.FzService;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	/**
	 * Extras come as key, value pairs: push("sender", "funzay", "alert", "x") puts sender=funzay
	 * and alert=x. An odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	private static Intent push(String... extras) {
		Intent intent = new Intent(GCMRegistrar.ACTION_RECEIVE);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/**
	 * Fails unless exactly one notification was posted, so duplicates are caught too.
	 */
	private Notification only() {
		List<Notification> all = notifications.getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pushPostsANotificationWhoseTapOpensTheUrl() throws Exception {
		PushRegistrar.checkManifest(app);
		// com.example.missing is not installed, so the tap must fall back to the url.
		AndroidHost.deliver(push("sender", "funzay", "alert", "Reward waiting", "title", "Daily", "url", "https://example.com/r",
				"_PK", "pk1", "package_name", "com.example.missing", "extra", "dropped"));
		Notification notification = only();
		assertEquals("Daily", shadowOf(notification).getContentTitle());
		assertEquals("Reward waiting", shadowOf(notification).getContentText());

		Intent launch = AndroidHost.tap(notification);
		assertEquals("com.elravo.fzmobile.c2dm.intent.LAUNCH", launch.getAction());
		assertEquals(FzService.class.getName(), launch.getComponent().getClassName());
		// Only _PK, package_name and url are expected on the launch intent; title, alert, sender
		// and extra are left off.
		assertEquals(new TreeSet<String>(List.of("_PK", "package_name", "url")), new TreeSet<String>(launch.getExtras().keySet()));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://example.com/r"), opened.getData());
	}

	@Test
	public void tapOpensTheInstalledAppBeforeTheUrl() throws Exception {
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		// An activity with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage resolve
		// com.example.game.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		PushMessager.onMessageHandler(app, push("sender", "funzay", "alert", "Play", "package_name", "com.example.game",
				"url", "https://example.com/r"));
		AndroidHost.tap(only());
		// The started activity must be the game's Main, not a VIEW of the url.
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void onlyPushesFromFunzayWithATextArePosted() {
		// A push without a sender, with a sender other than funzay, or without alert or fzmessage
		// text must post nothing.
		PushMessager.onMessageHandler(app, push("alert", "no sender"));
		PushMessager.onMessageHandler(app, push("sender", "other", "alert", "other sender"));
		PushMessager.onMessageHandler(app, push("sender", "funzay", "title", "no text"));
		assertTrue(notifications.getAllNotifications().isEmpty());

		// fzmessage is preferred over alert as the text, and with no title the notification is
		// titled FzMobile.
		PushMessager.onMessageHandler(app, push("sender", "funzay", "alert", "alert text", "fzmessage", "fz text"));
		assertEquals("FzMobile", shadowOf(only()).getContentTitle());
		assertEquals("fz text", shadowOf(only()).getContentText());
	}

	@Test
	public void aResourceImageIsTheLargeIconAndAnUnknownOneIsLeftOut() {
		PushMessager.onMessageHandler(app, push("sender", "funzay", "alert", "known", "img_uri", "res:///drawable/icon"));
		assertNotNull(only().getLargeIcon());
		// cancelAll clears the recorded notifications, so only() sees just the next one.
		manager.cancelAll();

		PushMessager.onMessageHandler(app, push("sender", "funzay", "alert", "unknown", "img_uri", "res:///drawable/missing"));
		assertNull(only().getLargeIcon());
		manager.cancelAll();

		// An img_uri without a scheme gives no large icon, and with sound_uri "chime" the sound
		// stays the default notification sound.
		PushMessager.onMessageHandler(app, push("sender", "funzay", "alert", "no scheme", "img_uri", "icon.png", "sound_uri", "chime"));
		assertNull(only().getLargeIcon());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, only().sound);
	}
}
