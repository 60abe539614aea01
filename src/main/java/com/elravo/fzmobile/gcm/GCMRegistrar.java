/*
 * The device and manifest checks come before any request. Requests return at once: an id exists
 * only after GSF answers with a REGISTRATION broadcast, which GCMBaseIntentService stores through
 * setRegistrationId. Until then, and after an unregister reply stores an empty string,
 * isRegistered is false.
 */
package com.elravo.fzmobile.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.elravo.fzmobile.util.PreferenceUtils;

/**
 * The GCM client: sends REGISTER and UNREGISTER requests to the Google Services Framework and keeps
 * the registration id and the registered-on-server flag in the app's preferences.
 */
public class GCMRegistrar {

	static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	private static final String PROPERTY_REG_ID = "gcm_registration_id";
	private static final String PROPERTY_ON_SERVER = "gcm_registered_on_server";

	/**
	 * The class is static only, and the throwing constructor also stops reflective instantiation.
	 */
	private GCMRegistrar() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws UnsupportedOperationException on a device without the Google Services Framework.
	 */
	public static void checkDevice(Context context) {
		try {
			// Only the package's presence matters; flags 0 asks for no extra details.
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest defines <package>.permission.C2D_MESSAGE and a
	 * receiver guarded by the SEND permission for both the REGISTRATION and RECEIVE actions.
	 */
	public static void checkManifest(Context context) {
		String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		checkReceiver(context, ACTION_REGISTRATION);
		checkReceiver(context, ACTION_RECEIVE);
	}

	private static void checkReceiver(Context context, String action) {
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		// One receiver for the action that is guarded by the SEND permission is enough. Receivers
		// with any other permission, or none, are skipped.
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (PERMISSION_SEND.equals(receiver.activityInfo.permission))
				return;
		}
		throw new IllegalStateException("No receiver with permission " + PERMISSION_SEND + " for action " + action);
	}

	/**
	 * A request to GSF, carrying a PendingIntent that names the app.
	 */
	private static Intent request(Context context, String action) {
		// The "app" extra is a PendingIntent created by this app, so its creator package names the
		// app in the request.
		return new Intent(action).setPackage(GSF_PACKAGE)
				.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
	}

	public static void register(Context context, String... senderIds) {
		// Sender ids are joined with commas: register(ctx, "123", "456") sends sender "123,456",
		// and no ids sends an empty string.
		context.startService(request(context, "com.google.android.c2dm.intent.REGISTER")
				.putExtra("sender", TextUtils.join(",", senderIds)));
	}

	public static void unregister(Context context) {
		context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	public static String getRegistrationId(Context context) {
		return PreferenceUtils.getString(context, PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		PreferenceUtils.putString(context, PROPERTY_REG_ID, registrationId);
	}

	public static boolean isRegistered(Context context) {
		// An empty stored id, as left by an unregister reply, counts the same as no id.
		return getRegistrationId(context).length() > 0;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		// The flag is stored as the string "true" or "false". A missing value reads back as false.
		PreferenceUtils.putString(context, PROPERTY_ON_SERVER, Boolean.toString(flag));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return Boolean.parseBoolean(PreferenceUtils.getString(context, PROPERTY_ON_SERVER, "false"));
	}
}
