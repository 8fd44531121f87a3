/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/** A view of a layout shown on the watch, which the extension can click. */
public class ControlView {

    public interface OnClickListener {
        void onClick();
    }

    private final int mId;
    private OnClickListener mListener;

    public ControlView(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void onClick() {
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
