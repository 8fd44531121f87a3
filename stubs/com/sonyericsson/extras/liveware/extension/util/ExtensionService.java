/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.HashMap;

/**
 * Takes the host's intents, which the app's receiver forwards, and hands each to the control
 * extension of the host that sent it. Every action and extra of the host protocol is named here.
 */
public abstract class ExtensionService extends Service {

    // Actions the host sends; the manifest's receiver lists them.
    public static final String ACTION_START = "watch.host.START";
    public static final String ACTION_RESUME = "watch.host.RESUME";
    public static final String ACTION_PAUSE = "watch.host.PAUSE";
    public static final String ACTION_STOP = "watch.host.STOP";
    public static final String ACTION_KEY = "watch.host.KEY";
    public static final String ACTION_TOUCH = "watch.host.TOUCH";
    public static final String ACTION_SWIPE = "watch.host.SWIPE";
    public static final String ACTION_OBJECT_CLICK = "watch.host.OBJECT_CLICK";
    public static final String ACTION_LIST_REQUEST_ITEM = "watch.host.LIST_REQUEST_ITEM";
    public static final String ACTION_LIST_ITEM_CLICK = "watch.host.LIST_ITEM_CLICK";
    public static final String ACTION_LIST_ITEM_SELECTED = "watch.host.LIST_ITEM_SELECTED";
    public static final String ACTION_MENU_ITEM_SELECTED = "watch.host.MENU_ITEM_SELECTED";

    // Actions the extension sends to the host.
    public static final String ACTION_SHOW_LAYOUT = "watch.extension.SHOW_LAYOUT";
    public static final String ACTION_SEND_TEXT = "watch.extension.SEND_TEXT";
    public static final String ACTION_SEND_IMAGE = "watch.extension.SEND_IMAGE";
    public static final String ACTION_LIST_COUNT = "watch.extension.LIST_COUNT";
    public static final String ACTION_LIST_POSITION = "watch.extension.LIST_POSITION";
    public static final String ACTION_LIST_ITEM = "watch.extension.LIST_ITEM";
    public static final String ACTION_SHOW_MENU = "watch.extension.SHOW_MENU";
    public static final String ACTION_SCREEN_STATE = "watch.extension.SCREEN_STATE";

    // Extras of both directions.
    public static final String EXTRA_HOST_PACKAGE = "host_package";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_KEY_CODE = "key_code";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_DIRECTION = "direction";
    public static final String EXTRA_LAYOUT_REFERENCE = "layout_reference";
    public static final String EXTRA_LIST_ITEM_POSITION = "list_item_position";
    public static final String EXTRA_LIST_ITEM_ID = "list_item_id";
    public static final String EXTRA_CLICK_TYPE = "click_type";
    public static final String EXTRA_MENU_ITEM_ID = "menu_item_id";
    public static final String EXTRA_DATA_XML_LAYOUT = "data_xml_layout";
    public static final String EXTRA_LAYOUT_DATA = "layout_data";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_LIST_COUNT = "list_count";
    public static final String EXTRA_MENU_ITEMS = "menu_items";
    public static final String EXTRA_SCREEN_STATE = "screen_state";

    private final HashMap<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    /**
     * This stub routes only control events, creating one control per host on START and dropping it
     * on STOP, and its action strings are its own. The SDK's service also handles registration and
     * its other extension types, and uses the SDK's own intent names.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            mControls.put(host, createControlExtension(host));
            return START_NOT_STICKY;
        }
        ControlExtension control = mControls.get(host);
        if (control == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_RESUME:
                control.onResume();
                break;
            case ACTION_PAUSE:
                control.onPause();
                break;
            case ACTION_STOP:
                mControls.remove(host);
                control.onDestroy();
                break;
            case ACTION_KEY:
                control.onKey(intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_KEY_CODE, 0),
                        intent.getLongExtra(EXTRA_TIMESTAMP, 0));
                break;
            case ACTION_TOUCH:
                control.onTouch(new ControlTouchEvent(intent.getIntExtra(EXTRA_ACTION, 0),
                        intent.getLongExtra(EXTRA_TIMESTAMP, 0), intent.getIntExtra(EXTRA_X, 0),
                        intent.getIntExtra(EXTRA_Y, 0)));
                break;
            case ACTION_SWIPE:
                control.onSwipe(intent.getIntExtra(EXTRA_DIRECTION, 0));
                break;
            case ACTION_OBJECT_CLICK:
                control.onObjectClick(new ControlObjectClickEvent(intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1)));
                break;
            case ACTION_LIST_REQUEST_ITEM:
                control.onRequestListItem(intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1),
                        intent.getIntExtra(EXTRA_LIST_ITEM_POSITION, -1));
                break;
            case ACTION_LIST_ITEM_CLICK:
                control.onListItemClick(listItem(intent), intent.getIntExtra(EXTRA_CLICK_TYPE, 0),
                        intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1));
                break;
            case ACTION_LIST_ITEM_SELECTED:
                control.onListItemSelected(listItem(intent));
                break;
            case ACTION_MENU_ITEM_SELECTED:
                control.onMenuItemSelected(intent.getIntExtra(EXTRA_MENU_ITEM_ID, -1));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private static ControlListItem listItem(Intent intent) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = intent.getIntExtra(EXTRA_LAYOUT_REFERENCE, -1);
        item.listItemPosition = intent.getIntExtra(EXTRA_LIST_ITEM_POSITION, -1);
        item.listItemId = intent.getIntExtra(EXTRA_LIST_ITEM_ID, -1);
        return item;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
