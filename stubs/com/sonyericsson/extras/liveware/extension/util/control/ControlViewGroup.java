/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import java.util.ArrayList;
import java.util.List;

/** The views of a parsed layout, found by id. */
public class ControlViewGroup {

    private final List<ControlView> mViews = new ArrayList<ControlView>();

    public void addView(ControlView view) {
        mViews.add(view);
    }

    public ControlView findViewById(int id) {
        for (ControlView view : mViews) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    public void onClick(int id) {
        ControlView view = findViewById(id);
        if (view != null) {
            view.onClick();
        }
    }
}
