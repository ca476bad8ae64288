/*
 * Stand-in for Play services' GoogleCloudMessaging (not served here): no push service; it reads
 * the message type of an intent that reaches GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static GoogleCloudMessaging instancia;

	/**
	 * Ignores the context here; the library keeps it for talking to Play services.
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instancia == null)
			instancia = new GoogleCloudMessaging();
		return instancia;
	}

	public String getMessageType(Intent intent) {
		String tipo = intent.getStringExtra("message_type");
		return tipo != null ? tipo : MESSAGE_TYPE_MESSAGE;
	}
}
