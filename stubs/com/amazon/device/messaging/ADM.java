/*
 * Stand-in for Amazon's device messaging client, which no registry serves and which is a service of
 * the device. It lets PushRegistrar's ADM path run: startRegister gives the app a new id of its own
 * making and keeps it, startUnregister forgets it. Nothing is sent to Amazon.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

	private static final String KEY = "registration_id";

	private final SharedPreferences store;

	public ADM(Context context) {
		store = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}

	public void startRegister() {
		store.edit().putString(KEY, UUID.randomUUID().toString()).commit();
	}

	public String getRegistrationId() {
		return store.getString(KEY, null);
	}

	public void startUnregister() {
		store.edit().remove(KEY).commit();
	}
}
