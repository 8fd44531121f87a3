/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/** A touch on the watch screen: action 0 press, 2 release. */
public class ControlTouchEvent {

    private final int mAction;
    private final long mTimeStamp;
    private final int mX;
    private final int mY;

    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
