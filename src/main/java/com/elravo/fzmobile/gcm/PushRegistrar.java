/*
 * Chooses a push backend (ADM, GCM or none) and then forwards registration calls to it.
 * checkManifest must run first: it sets the static pushState, and every other method switches on
 * that state. While the state is STATE_NONE, those methods return empty or false, or do nothing.
 * ADM is chosen only when the manifest passes all ADM checks; otherwise GCM is used if its own
 * manifest check passes. For ADM the server-registration flag is stored in preferences; for GCM it
 * is delegated to GCMRegistrar.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.elravo.fzmobile.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushRegistrar {
	
	private static final String TAG = "PushRegistrar";
	private static final int STATE_NONE = 0;
	private static final int STATE_ADM = 1;
	private static final int STATE_GCM = 2;


	// 0-ne nastroen
	// 1-adm,
	// 2-gcm;
	private static int pushState = STATE_NONE;

	private PushRegistrar() {
		throw new UnsupportedOperationException();
	}

	public static void checkDevice(Context context) {
		// Only GCM has a device check; for ADM and for none this is a no-op.
		switch (pushState) {
		case STATE_NONE:
			break;
		case STATE_ADM:
			break;
		case STATE_GCM:
			GCMRegistrar.checkDevice(context);
			break;
		}
	}

	/**
	 * ADM:
	 * 1.
	 * <permission android:name="com.example.yourgame.permission.RECEIVE_ADM_MESSAGE" android:protectionLevel="signature"/>
  		<uses-permission android:name="com.example.yourgame.permission.RECEIVE_ADM_MESSAGE"/>
  	 * 2. 
  		<receiver android:name="com.elravo.fzmobile.gcm.YourAdmMessageHandler" android:permission="com.amazon.device.messaging.permission.SEND">
            <intent-filter>
                <action android:name="com.amazon.device.messaging.intent.REGISTRATION" />
                <action android:name="com.amazon.device.messaging.intent.RECEIVE" />
            </intent-filter>
		</receiver>
		
		If the manifest is not set up for ADM, GCM is used instead.
	 */


	public static void checkManifest(Context context) {
		
		// Each failed ADM requirement adds a message to report instead of throwing, so every
		// problem is gathered in one pass. An empty report means ADM is usable.
		ArrayList<String> report = new ArrayList<String>();
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.RECEIVE_ADM_MESSAGE";
		try {
			// This package must define a permission named
			// <package>.permission.RECEIVE_ADM_MESSAGE; if it is missing, NameNotFoundException is
			// thrown.
			manager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			report.add("IllegalStateException(Application does not define permission " + permissionName);
		}
		ActivityInfo[] receivers;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
			receivers = info.receivers;
		} catch (NameNotFoundException e) {
			report.add("IllegalStateException(Could not get receivers for package " + packageName + ")");
			receivers = null;
		}
		if (receivers == null || receivers.length == 0) {
			report.add("IllegalStateException(No receiver for package " + packageName + ")");
		} else {
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
				Log.v(TAG, "number of receivers for " + packageName + ": " + receivers.length);
			}
			// Collects the receivers declared with the ADM send permission; checkReceiver later
			// requires every receiver that handles an ADM action to be among them.
			Set<String> allowedReceivers = new HashSet<String>();
			for (ActivityInfo receiver : receivers) {
				if ("com.amazon.device.messaging.permission.SEND".equals(receiver.permission)) {
					allowedReceivers.add(receiver.name);
				}
			}
			if (allowedReceivers.isEmpty()) {
				report.add("IllegalStateException(No receiver allowed to receive com.amazon.device.messaging.permission.SEND)");
			}
			checkReceiver(context, allowedReceivers, "com.amazon.device.messaging.intent.REGISTRATION", report);
	        checkReceiver(context, allowedReceivers, "com.amazon.device.messaging.intent.RECEIVE", report);
		}
		if (report.isEmpty()){
			pushState = STATE_ADM;
			// Registration starts at once for ADM; the sender id argument is ignored in that
			// branch.
			PushRegistrar.register(context, "");
		} else {
			try {
				// Throws if the manifest lacks the GCM setup, which leaves push disabled.
				GCMRegistrar.checkManifest(context);
				pushState = STATE_GCM;
			} catch (Exception e){
				e.printStackTrace();
				pushState = STATE_NONE;
			}
		}
		// ADM problems are logged only when GCM also failed, so a working GCM fallback produces no
		// error output.
		if (!report.isEmpty() && pushState!=STATE_GCM){
			for (int i = 0; i<report.size(); i++){
				Log.e(TAG , report.get(i));
			}
		}
	}
	
	/**
	 * Adds one entry to report when no receiver in this package handles the action, and one entry
	 * for each handling receiver that is not in allowedReceivers.
	 */
	private static void checkReceiver(Context context, Set<String> allowedReceivers, String action, ArrayList<String> report){
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		// Setting the package on the intent limits the query to this app's own receivers.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		if (receivers.isEmpty()) {
			report.add("IllegalStateException(No receivers for action " + action);
		}
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "Found " + receivers.size() + " receivers for action " + action);
		}
		for (ResolveInfo receiver : receivers) {
			String name = receiver.activityInfo.name;
			if (!allowedReceivers.contains(name)) {
				report.add("IllegalStateException(Receiver " + name + " is not set with permission com.amazon.device.messaging.permission.SEND");
			}
		}
		
	}

	public static String getRegistrationId(Context context) {
		switch (pushState) {
		case STATE_NONE:
			return "";
		case STATE_ADM :
			ADM adm = new ADM(context);
			return adm.getRegistrationId();
		case STATE_GCM:
			return GCMRegistrar.getRegistrationId(context);
		}
		// Reached only if pushState holds a value outside the three states.
		return "";
	}

	public static boolean isRegistered(Context context) {
		switch (pushState) {
		case STATE_NONE:
			return false;
		case STATE_ADM:
			ADM adm = new ADM(context);
			// An ADM id counts as registered only when it is non-null and non-empty.
			if (adm.getRegistrationId() != null && !adm.getRegistrationId().equals(""))
				return true;
			else 
				return false;
		case STATE_GCM:
			return GCMRegistrar.isRegistered(context);
		}
		return false;
	}

	public static boolean isRegisteredOnServer(Context context) {
		switch (pushState) {
		case STATE_NONE:
			return false;
		case STATE_ADM:
			// setRegisteredOnServer stores this as the string "true" or "false"; an unset key
			// reads as false.
			String isRegisteredOnServer = PreferenceUtils.getString(context, "AmazonRegistrationState", "false");
			return Boolean.parseBoolean(isRegisteredOnServer);
		case STATE_GCM:
			return GCMRegistrar.isRegisteredOnServer(context);
		}

		return false;
	}

	public static void register(Context context, String... senderIds) {
		switch (pushState) {
		case STATE_NONE:
			return;
		case STATE_ADM:
			ADM adm = new ADM(context);
			// ADM registration ignores senderIds.
			adm.startRegister();
			return;
		case STATE_GCM:
			GCMRegistrar.register(context, senderIds);
			return;
		}
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		switch (pushState) {
		case STATE_NONE:
			return;
		case STATE_ADM:
			PreferenceUtils.putString(context, "AmazonRegistrationState", Boolean.toString(flag));
			return;
		case STATE_GCM:
			GCMRegistrar.setRegisteredOnServer(context, flag);
			return;
		}
	}

	public static void unregister(Context context) {
		switch (pushState) {
		case STATE_NONE:
			return;
		case STATE_ADM:
			ADM adm = new ADM(context);
			// The stored server flag is left unchanged by ADM unregistration.
			adm.startUnregister();
			return;
		case STATE_GCM:
			GCMRegistrar.unregister(context);
			return;
		}
	}

}
