/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/** A click on a view of the shown layout. */
public class ControlObjectClickEvent {

    private final int mLayoutReference;

    public ControlObjectClickEvent(int layoutReference) {
        mLayoutReference = layoutReference;
    }

    public int getLayoutReference() {
        return mLayoutReference;
    }
}
