/*
 * Starts Easy_Touch_Service when a broadcast's action contains the app's own action string or the
 * boot-completed action, and ignores every other broadcast.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver_Call extends BroadcastReceiver {

	/**
	 * Matching uses contains, so any action holding either string as a substring also starts the
	 * service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Start the service on the app's own broadcast or after boot
		if (intent.getAction().contains("com.droidudes.easytouch")
				|| intent.getAction().contains("android.intent.action.BOOT_COMPLETED")) {
			Log.i("Service Stops", "Ohhhhhhh");
			context.startService(new Intent(context, Easy_Touch_Service.class));
		}
	}
}
