package com.elravo.fzmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.fzview.observer.FzEventDispatcher;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.gcm.AndroidHost;
import com.elravo.fzmobile.gcm.PushRegistrar;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the SDK as an app would, with Robolectric as Android. This class plays the embedding app,
 * the device's Google Services Framework with the push server behind it, and Android itself
 * (AndroidHost delivers the GCM broadcasts and taps the notification).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		// The device: the Google Services Framework is installed.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);

		// The app: pick the push system, check the device, register.
		PushRegistrar.checkManifest(app);
		int state = ReflectionHelpers.getStaticField(PushRegistrar.class, "pushState");
		System.out.println("push system: " + new String[] {"NONE", "ADM", "GCM"}[state]);
		PushRegistrar.checkDevice(app);
		PushRegistrar.register(app, "4815162342");

		// The push server: answer the REGISTER request with an id made from it.
		Intent request = shadowOf(app).getNextStartedService();
		PendingIntent sender = request.getParcelableExtra("app");
		String id = "APA91b-" + sender.getCreatorPackage() + "-" + request.getStringExtra("sender");
		AndroidHost.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
		PushRegistrar.setRegisteredOnServer(app, true);
		System.out.println("registration id: " + PushRegistrar.getRegistrationId(app));
		System.out.println("registered: " + PushRegistrar.isRegistered(app)
				+ ", on server: " + PushRegistrar.isRegisteredOnServer(app));

		// The push server: send a push.
		AndroidHost.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "funzay")
				.putExtra("alert", "Your daily reward is waiting").putExtra("title", "Daily reward")
				.putExtra("url", "https://example.com/reward"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		System.out.println("notification: " + shadowOf(notification).getContentTitle()
				+ " / " + shadowOf(notification).getContentText());

		// Android: the user taps the notification, and its intent starts FzService.
		AndroidHost.tap(notification);
		Intent started = shadowOf(app).getNextStartedActivity();
		System.out.println("FzService started: " + started.getAction() + " " + started.getData());

		// The app's observer of view events.
		PlayerInfo player = new PlayerInfo();
		FzObserver observer = (FzObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {FzObserver.class}, (proxy, method, args) -> {
					System.out.println("observer: " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
					return method.getName().equals("getPlayerInfo") ? player : null;
				});
		FzEventDispatcher dispatcher = new FzEventDispatcher();
		dispatcher.addObserver(observer);
		dispatcher.notifyShow();
		dispatcher.notifyEventsCountChange(3);
		dispatcher.notifyNewsUpdate(2);
		dispatcher.notifyUserData("{\"level\":7}");
		dispatcher.notifyUserReward("coins", 50);
		dispatcher.notifyUnknownJSMessage("ping", "{}");
		dispatcher.notifyOfferShow();
		dispatcher.notifyOfferHide();
		dispatcher.notifyHide();
		System.out.println("player info is the observer's: " + (dispatcher.getPlayerInfo() == player));
	}
}
