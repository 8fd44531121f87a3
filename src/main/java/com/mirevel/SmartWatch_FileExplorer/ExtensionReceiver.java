/*
 * Forwards every broadcast it receives to SW2_ExtensionService by retargeting that same intent and
 * starting the service with it.
 */
package com.mirevel.SmartWatch_FileExplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExtensionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, SW2_ExtensionService.class);
		context.startService(intent);
	}
}
