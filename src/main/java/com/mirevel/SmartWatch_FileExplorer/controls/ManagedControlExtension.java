package com.mirevel.SmartWatch_FileExplorer.controls;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/** A control started by the control manager with an intent that it keeps for its whole life. */
public class ManagedControlExtension extends ControlExtension {

    protected ControlManagerSmartWatch2 mControlManager;
    private Intent mIntent;

    public ManagedControlExtension(Context context, String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName);
        mControlManager = controlManager;
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
