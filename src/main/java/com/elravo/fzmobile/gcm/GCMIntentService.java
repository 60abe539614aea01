/*
 * Receives GCM callbacks and routes them. Incoming messages go to PushMessager, errors are logged,
 * and a new registration resets the server-registration flag kept by PushRegistrar.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;

import com.elravo.fzmobile.util.PreferenceUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GCMIntentService extends GCMBaseIntentService {

	private final Logger logger = Logger.getLogger("GCMIntentService");

	public GCMIntentService() {
		super("");
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// Supplies a single sender id read from preferences; if the key is unset, the array holds
		// an empty string.
		return new String[] {
			PreferenceUtils.getString(context, "gcm_sender_id", "")
		};
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {
		logger.log(Level.INFO, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		PushMessager.onMessageHandler(context, intent);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		logger.log(Level.INFO, "Received recoverable error: " + errorId);
		// Leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Marks the fresh registration id as not yet registered on the server. The call goes
		// through PushRegistrar, so it applies to whichever push backend is active.
		PushRegistrar.setRegisteredOnServer(context, false);
		logger.log(Level.FINE, "Device registered in GCM with id " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		logger.log(Level.FINE, "Device unregistered in GCM");
	}
}
