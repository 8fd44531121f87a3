/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

/** One list row as the host shows it. */
public class ControlListItem {
    public int layoutReference;
    public int dataXmlLayout;
    public int listItemPosition;
    public int listItemId;
    public Bundle[] layoutData;
}
