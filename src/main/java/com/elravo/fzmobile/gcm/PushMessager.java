/*
 * Turns an incoming push intent into a system notification. onMessageHandler filters the intent by
 * its extras, builds a service intent for FzService that carries selected extras, and wraps it in
 * a PendingIntent. The optional large icon and sound come from loadLargeIcon and handleSoundUri,
 * which return null on any failure; the handler then shows no large icon and uses the default
 * sound. The notification is built with the API that suits the running SDK level.
 */
package com.elravo.fzmobile.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elravo.fzmobile.service.FzService;

import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushMessager {
	
	private static final Logger logger = Logger.getLogger("GCMIntentService");
	
	/**
	 * Static-only helper; the throwing constructor blocks any instance, even one made by
	 * reflection.
	 */
	private PushMessager() {
		throw new UnsupportedOperationException();
	}
	
	private static Bitmap loadLargeIcon(Context context, String imageUri) {
		Bitmap largeIcon = null;
		Uri uri = Uri.parse(imageUri);
		if ("assets".equalsIgnoreCase(uri.getScheme())) {
			AssetManager am = context.getAssets();
			// AssetManager paths are relative, so one leading slash from the URI path is removed.
			try (InputStream stream = am.open(uri.getPath().replaceFirst("^/", ""))) {
				largeIcon = BitmapFactory.decodeStream(stream);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Can't load image from assets for push", e);
			}
		} else if ("res".equalsIgnoreCase(uri.getScheme())) {
			try {
				List<String> pathSegments = uri.getPathSegments();
				// Path segments are type then name; a URI with fewer than two segments throws, the
				// catch handles it, and null is returned.
				String resourceName = pathSegments.get(1);
				String resourceType = pathSegments.get(0);
				Resources r = context.getResources();
				int id = r.getIdentifier(resourceName, resourceType, context.getApplicationContext().getPackageName());
				largeIcon = BitmapFactory.decodeResource(context.getResources(), id);	
			} catch (Exception e) {
				logger.log(Level.WARNING, "Can't load image from resources for push", e);
			}
		}
		return largeIcon;
	}
	
	private static Uri handleSoundUri(Context context, String soundUri){
		Uri uri = Uri.parse(soundUri);
		Uri result = null;
		if ("res".equalsIgnoreCase(uri.getScheme())) {
			try {
				List<String> pathSegments = uri.getPathSegments();
				String resourceName = pathSegments.get(1);
				String resourceType = pathSegments.get(0);
				Resources r = context.getResources();
				// Throws if the resource does not exist
				r.getResourceName(r.getIdentifier(resourceName, resourceType, context.getApplicationContext().getPackageName()));
				result = Uri.parse("android.resource://"+context.getApplicationContext().getPackageName()+"/"+resourceType+"/"+resourceName);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Can't load sound from resources for push", e);
			}
		}
		return result;	
	}

	@SuppressLint("NewApi")
	public static void onMessageHandler(Context context, Intent intent) {
		if (intent.hasExtra("fzmessage")){
			System.out.println(intent.getStringExtra("fzmessage"));
		}
		// Only intents that carry a message (fzmessage or alert) and the expected sender string
		// reach the notification code; all others are dropped silently.
		if (!intent.hasExtra("fzmessage") && !intent.hasExtra("alert"))
			return;

		if (!intent.hasExtra("sender"))
			return;
		if (!"funzay".equals(intent.getStringExtra("sender")))
			return;
		String appTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		String msg = "";

		// fzmessage takes priority when both extras are present.
		if (intent.hasExtra("fzmessage"))
			msg = intent.getStringExtra("fzmessage");
		else if (intent.hasExtra("alert"))
			msg = intent.getStringExtra("alert");

		logger.log(Level.INFO, "Got GCM message " + msg);

		Intent linkIntent = new Intent(FzService.ACTION_LAUNCH).setClass(context.getApplicationContext(), FzService.class);
		if (intent.hasExtra("_PK"))
			linkIntent.putExtra("_PK", intent.getStringExtra("_PK"));
		if (intent.hasExtra("url"))
			linkIntent.putExtra("url", intent.getStringExtra("url"));
		if (intent.hasExtra("package_name"))
			linkIntent.putExtra("package_name", intent.getStringExtra("package_name"));
		// A title extra replaces the application label as the notification title.
		if (intent.hasExtra("title"))
			appTitle = intent.getStringExtra("title");
		// A time-based request code gives each PendingIntent its own identity, so a later push
		// does not reuse the extras of an earlier one. The modulo keeps the value in int range.
		int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

		PendingIntent contentIntent = PendingIntent.getService(context, requestCode, linkIntent, 0);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap largeIcon = null;
		if (intent.hasExtra("img_uri")) {
			largeIcon = loadLargeIcon(context, intent.getStringExtra("img_uri"));
		}
		Uri soundUri = null;
		if (intent.hasExtra("sound_uri")) {
			soundUri = handleSoundUri(context, intent.getStringExtra("sound_uri"));
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Legacy path below Honeycomb: the when timestamp is one second ahead, and no large
			// icon is applied.
			Notification notification = new Notification(context.getApplicationInfo().icon, msg, System.currentTimeMillis() + 1000L);
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.setLatestEventInfo(context, appTitle, msg, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			if (soundUri!=null){
				notification.sound = soundUri;
			} else {
				notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
			}
			// The id comes from message plus title, so a repeat with the same text and title
			// replaces the shown notification instead of adding another.
			notificationManager.notify((msg + appTitle).hashCode(), notification);
		}else{
			Notification.Builder builder = new Notification.Builder(context)
			.setSmallIcon(context.getApplicationInfo().icon)
			.setContentText(msg);

			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}

			builder.setContentTitle(appTitle);
			builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			if (soundUri!=null){
				builder.setSound(soundUri);
			} else {
				builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			}

			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			// Builder.build() exists only from Jelly Bean on, so older levels use
			// getNotification().
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				notificationManager.notify((msg + appTitle).hashCode(), builder.getNotification());
			}else{
				notificationManager.notify((msg + appTitle).hashCode(), builder.build());
			}
		}
	}
}
