/*
 * Drives the app as the watch host does in tests. event builds a host intent, and send broadcasts
 * it, runs the receiver, passes each started service intent to one service and returns the replies
 * addressed to HOST. A running index makes sure each reply is returned by exactly one send or sent
 * call, so calls must follow the host's order, with start first. items, find, text and image read
 * those replies.
 */
package com.mirevel.SmartWatch_FileExplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays the watch host in tests: its intents go through the manifest's receiver to one service. */
class WatchHost {

    static final String HOST = "test.host";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each WatchHost builds its own service, so the controls and their state last as long as this
     * object.
     */
    private final SW2_ExtensionService service = Robolectric.buildService(SW2_ExtensionService.class).create().get();
    /**
     * Index into the growing broadcast list; only what lies past it is new.
     */
    private int seen;

    Intent event(String action) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, HOST);
    }

    /** Sends a host intent and returns what the app sent the host in answer. */
    List<Intent> send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Robolectric only records service starts, so each one is handed to onStartCommand here
        // with flags 0 and start id 1. The loop also takes starts made while earlier ones ran.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
        return sent();
    }

    /** What the app sent the host since the last call. */
    List<Intent> sent() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> sent = new ArrayList<Intent>();
        // The host's own intents carry the app's package and are skipped, so only replies to HOST
        // are returned.
        for (; seen < all.size(); seen++) {
            if (HOST.equals(all.get(seen).getPackage())) {
                sent.add(all.get(seen));
            }
        }
        return sent;
    }

    void set(String key, Object value) {
        // Booleans are stored as booleans, and any other value is cast to String.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    List<Intent> start(String folder) {
        set("general_startup_folder", folder);
        return start();
    }

    List<Intent> start() {
        // Sends start, then resume, and returns the answers of both in that order.
        List<Intent> sent = send(event(ExtensionService.ACTION_START));
        sent.addAll(send(event(ExtensionService.ACTION_RESUME)));
        return sent;
    }

    List<Intent> list(String action, int position) {
        // The position is sent as both the position and the id, on R.id.listView.
        return send(event(action).putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, R.id.listView)
                .putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, position)
                .putExtra(ExtensionService.EXTRA_LIST_ITEM_ID, position));
    }

    List<Intent> tap(int position) {
        return list(ExtensionService.ACTION_LIST_ITEM_CLICK, position);
    }

    List<Intent> touch(int action, int x, int y, long timeStamp) {
        return send(event(ExtensionService.ACTION_TOUCH).putExtra(ExtensionService.EXTRA_ACTION, action)
                .putExtra(ExtensionService.EXTRA_X, x).putExtra(ExtensionService.EXTRA_Y, y)
                .putExtra(ExtensionService.EXTRA_TIMESTAMP, timeStamp));
    }

    List<Intent> swipe(int direction) {
        return send(event(ExtensionService.ACTION_SWIPE).putExtra(ExtensionService.EXTRA_DIRECTION, direction));
    }

    /** A press at y, then a swipe. */
    List<Intent> swipeFrom(int y, int direction) {
        // The press's replies are taken by its own send and dropped, so only the swipe's replies
        // are returned.
        touch(0, 100, y, 0);
        return swipe(direction);
    }

    List<Intent> key(int keyCode) {
        return send(event(ExtensionService.ACTION_KEY).putExtra(ExtensionService.EXTRA_ACTION, 1)
                .putExtra(ExtensionService.EXTRA_KEY_CODE, keyCode));
    }

    List<Intent> click(int viewId) {
        return send(event(ExtensionService.ACTION_OBJECT_CLICK).putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, viewId));
    }

    List<Intent> menu(int menuItem) {
        return send(event(ExtensionService.ACTION_MENU_ITEM_SELECTED).putExtra(ExtensionService.EXTRA_MENU_ITEM_ID, menuItem));
    }

    /** Requests each item of the list count in sent, as the host does: "icon title subtitle". */
    List<String> items(List<Intent> sent) {
        List<String> items = new ArrayList<String>();
        // sent must hold a list count. Each position from 0 to count - 1 is requested with its own
        // send, and its ACTION_LIST_ITEM reply is read.
        for (int i = 0; i < find(sent, ExtensionService.ACTION_LIST_COUNT).getIntExtra(ExtensionService.EXTRA_LIST_COUNT, 0); i++) {
            Intent item = find(send(event(ExtensionService.ACTION_LIST_REQUEST_ITEM)
                    .putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, R.id.listView)
                    .putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, i)), ExtensionService.ACTION_LIST_ITEM);
            Parcelable[] data = item.getParcelableArrayExtra(ExtensionService.EXTRA_LAYOUT_DATA);
            // data[0] holds the icon as a URI whose last segment is a resource id. data[1] and
            // data[2] hold the title and subtitle texts, giving for example "icon title subtitle"
            // with the icon's resource name first.
            int icon = Integer.parseInt(Uri.parse(((Bundle) data[0]).getString("data_uri")).getLastPathSegment());
            items.add(app.getResources().getResourceEntryName(icon) + " " + ((Bundle) data[1]).getString("text_from extension")
                    + " " + ((Bundle) data[2]).getString("text_from extension"));
        }
        return items;
    }

    /** The last intent of that action in sent, or null. */
    static Intent find(List<Intent> sent, String action) {
        // Later matches overwrite earlier ones, so the last one wins.
        Intent found = null;
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    static String text(List<Intent> sent) {
        Intent text = find(sent, ExtensionService.ACTION_SEND_TEXT);
        return text == null ? null : text.getStringExtra(ExtensionService.EXTRA_TEXT);
    }

    static Bitmap image(List<Intent> sent) {
        Intent image = find(sent, ExtensionService.ACTION_SEND_IMAGE);
        if (image == null) {
            return null;
        }
        byte[] png = image.getByteArrayExtra(ExtensionService.EXTRA_IMAGE);
        // Decodes the whole PNG into a bitmap.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
