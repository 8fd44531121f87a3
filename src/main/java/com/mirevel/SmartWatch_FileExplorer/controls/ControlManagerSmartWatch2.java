/*
 * Routes one host's events through a stack of ManagedControlExtension controls, and every callback
 * goes to the control on top. startControl pauses the top control, then pushes and resumes a new
 * one. A released back key pops, pauses and destroys the top control and resumes the one below.
 * Controls are built by reflection from the class name of the intent's component, and the stack
 * holds at least one control from construction until onDestroy empties it.
 */
package com.mirevel.SmartWatch_FileExplorer.controls;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.Stack;

/**
 * The control extension of one host. It keeps a stack of controls: the host's events go to the
 * one on top, and the back key returns to the one below.
 */
public class ControlManagerSmartWatch2 extends ControlExtension {

    private final Stack<ManagedControlExtension> mControlStack = new Stack<ManagedControlExtension>();

    public ControlManagerSmartWatch2(Context context, String hostAppPackageName, Intent intent) {
        super(context, hostAppPackageName);
        // The host's resume shows the first control.
        mControlStack.push(createControl(intent));
    }

    /** Pauses the control on top and shows the one that the intent's component names. */
    public void startControl(Intent intent) {
        // Requires a non-empty stack, which holds between construction and onDestroy.
        mControlStack.peek().onPause();
        ManagedControlExtension control = createControl(intent);
        mControlStack.push(control);
        control.onResume();
    }

    private ManagedControlExtension createControl(Intent intent) {
        try {
            // The component's class must extend ManagedControlExtension and have a public
            // constructor taking a Context, a String, this manager and the Intent. A missing class
            // or constructor, or a constructor that throws, becomes an IllegalArgumentException
            // naming the component.
            return (ManagedControlExtension) Class.forName(intent.getComponent().getClassName())
                    .getConstructor(Context.class, String.class, ControlManagerSmartWatch2.class, Intent.class)
                    .newInstance(mContext, mHostAppPackageName, this, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot start control " + intent.getComponent(), e);
        }
    }

    @Override
    public void onResume() {
        mControlStack.peek().onResume();
    }

    @Override
    public void onPause() {
        mControlStack.peek().onPause();
    }

    @Override
    public void onDestroy() {
        // Destroys the controls from top to bottom and leaves the stack empty.
        while (!mControlStack.isEmpty()) {
            mControlStack.pop().onDestroy();
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Back (released) closes the control on top and shows the one below, where it was.
        if (action == 1 && keyCode == 7) {
            // On the last control, back is swallowed: it is neither popped nor forwarded.
            if (mControlStack.size() > 1) {
                ManagedControlExtension control = mControlStack.pop();
                control.onPause();
                control.onDestroy();
                // The control below was paused by startControl and keeps its state, so it comes
                // back as it was.
                mControlStack.peek().onResume();
            }
        } else {
            mControlStack.peek().onKey(action, keyCode, timeStamp);
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        mControlStack.peek().onTouch(event);
    }

    @Override
    public void onSwipe(int direction) {
        mControlStack.peek().onSwipe(direction);
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        mControlStack.peek().onObjectClick(event);
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        mControlStack.peek().onRequestListItem(layoutReference, listItemPosition);
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        mControlStack.peek().onListItemClick(listItem, clickType, itemLayoutReference);
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        mControlStack.peek().onListItemSelected(listItem);
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        mControlStack.peek().onMenuItemSelected(menuItem);
    }
}
