/*
 * Turns the GCM REGISTRATION and RECEIVE intents into calls on a subclass's abstract callbacks, on
 * the IntentService worker thread. For registration replies, the id that GCMRegistrar keeps in
 * preferences is updated before the callback runs, so a callback already sees the stored id
 * changed. Intents with any other action are ignored.
 */
package com.elravo.fzmobile.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches the GCM intents that GCMBroadcastReceiver hands on to the callbacks of a subclass.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String name) {
		super(name);
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Returning true registers again with getSenderIds.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// A registration id wins over an unregistered flag, which wins over an error. A reply with
		// none of them does nothing.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				// The old id is read before it is cleared, so onUnregistered receives the id that
				// was dropped.
				String oldId = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, oldId);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// Only SERVICE_NOT_AVAILABLE is re-sent, and at once, when onRecoverableError
				// allows it.
				if (onRecoverableError(this, error))
					GCMRegistrar.register(this, getSenderIds(this));
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				// A missing count is reported as 0, and a non-numeric one throws
				// NumberFormatException.
				onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(this, intent);
			}
		}
	}
}
