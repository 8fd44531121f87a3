package com.mirevel.SmartWatch_FileExplorer;

import android.content.Intent;

import com.mirevel.SmartWatch_FileExplorer.controls.ControlManagerSmartWatch2;
import com.mirevel.SmartWatch_FileExplorer.controls.ListControlExtension;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * Receives the host's events from ExtensionReceiver. Each host gets a control manager whose first
 * control is the file list of the startup folder.
 */
public class SW2_ExtensionService extends ExtensionService {

	@Override
	public ControlExtension createControlExtension(String hostAppPackageName) {
		// No extras, so the list opens the startup folder of the settings.
		return new ControlManagerSmartWatch2(this, hostAppPackageName, new Intent(this, ListControlExtension.class));
	}
}
