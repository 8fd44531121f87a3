/*
 * Stand-in for the watch host (the phone's watch manager and the watch), which is not rebuilt
 * here: it plays the host's part under Robolectric and prints what the app sends the watch.
 *
 * mvn -q test -Dtest=WatchHostExample -Dwatch.folder=DIR -Dwatch.events="tap 1;press 100 40;swipe up;key back"
 */
package com.mirevel.SmartWatch_FileExplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchHostExample {

    /**
     * The host intents carry this package as the host's name. report prints only the app's
     * broadcasts that have this package, which is how it tells them apart from the host's own
     * intents in the same recorded list.
     */
    private static final String HOST = "watch.host.example";
    /**
     * A swipe word's index in this list is the direction sent: up is 0, down 1, left 2 and right
     * 3. Any other word gives -1.
     */
    private static final List<String> SWIPES = Arrays.asList("up", "down", "left", "right");

    private final Application app = RuntimeEnvironment.getApplication();
    private SW2_ExtensionService service;
    /**
     * Index into Robolectric's growing list of broadcasts. report moves it past everything it has
     * looked at, so each reply is printed once.
     */
    private int seen;

    @Test
    public void run() throws Exception {
        // Storage is reported mounted and the startup folder preference is written before the
        // service is built. The folder defaults to "/" when no watch.folder property is given.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("general_startup_folder", System.getProperty("watch.folder", "/")).commit();
        // The one service that deliver hands every started service intent to. Robolectric only
        // records service starts, so they must be passed to this instance by hand.
        service = Robolectric.buildService(SW2_ExtensionService.class).create().get();
        // Robolectric prints the receivers of every broadcast on System.err.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        System.out.println("> start");
        // Start, then resume, brings up the first control, as WatchHost.start does. Each send
        // prints its own replies.
        send(host(ExtensionService.ACTION_START));
        send(host(ExtensionService.ACTION_RESUME));
        // Events are split on ";" and each event on whitespace, so "press 100 40" becomes
        // ["press", "100", "40"]. Blank pieces, such as the one an empty property leaves, are
        // skipped.
        for (String event : System.getProperty("watch.events", "").split(";")) {
            if (!event.trim().isEmpty()) {
                System.out.println("> " + event.trim());
                play(event.trim().split("\\s+"));
            }
        }
    }

    private void play(String[] e) {
        switch (e[0]) {
            case "tap":
            case "select":
                // A tap sends a list click and a select sends a list selection. Both target
                // R.id.listView, use the number as both position and id, and send click type 0.
                Intent item = host("tap".equals(e[0]) ? ExtensionService.ACTION_LIST_ITEM_CLICK
                        : ExtensionService.ACTION_LIST_ITEM_SELECTED);
                item.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, R.id.listView);
                item.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, Integer.parseInt(e[1]));
                item.putExtra(ExtensionService.EXTRA_LIST_ITEM_ID, Integer.parseInt(e[1]));
                item.putExtra(ExtensionService.EXTRA_CLICK_TYPE, 0);
                send(item);
                break;
            case "press":
            case "release":
                Intent touch = host(ExtensionService.ACTION_TOUCH);
                // press sends touch action 0 and release sends action 2. x and y are added only
                // when both are given, so "press" alone carries no coordinates.
                touch.putExtra(ExtensionService.EXTRA_ACTION, "press".equals(e[0]) ? 0 : 2);
                touch.putExtra(ExtensionService.EXTRA_TIMESTAMP, SystemClock.uptimeMillis());
                if (e.length > 2) {
                    touch.putExtra(ExtensionService.EXTRA_X, Integer.parseInt(e[1]));
                    touch.putExtra(ExtensionService.EXTRA_Y, Integer.parseInt(e[2]));
                }
                send(touch);
                break;
            case "swipe":
                send(host(ExtensionService.ACTION_SWIPE).putExtra(ExtensionService.EXTRA_DIRECTION, SWIPES.indexOf(e[1])));
                break;
            case "click":
                // The view id is looked up by resource name in the app's package. An unknown name
                // gives 0.
                send(host(ExtensionService.ACTION_OBJECT_CLICK).putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE,
                        app.getResources().getIdentifier(e[1], "id", app.getPackageName())));
                break;
            case "key":
                // Action 1 with key code 7, sent for "back", is what ControlManagerSmartWatch2
                // treats as back. Any other word sends key code 8, which reaches the control on
                // top.
                send(host(ExtensionService.ACTION_KEY).putExtra(ExtensionService.EXTRA_ACTION, 1)
                        .putExtra(ExtensionService.EXTRA_KEY_CODE, "back".equals(e[1]) ? 7 : 8));
                break;
            case "menu":
                send(host(ExtensionService.ACTION_MENU_ITEM_SELECTED)
                        .putExtra(ExtensionService.EXTRA_MENU_ITEM_ID, Integer.parseInt(e[1])));
                break;
            case "wait":
                // Moves the main looper's clock forward by the given seconds so that delayed tasks
                // run, then prints what they sent. Nothing is broadcast and deliver is not called
                // here.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(e[1])));
                report();
                break;
            case "set":
                // Only the exact words true and false are stored as booleans. Anything else is
                // stored as a string, e.g. "set general_startup_folder /sdcard".
                if ("true".equals(e[2]) || "false".equals(e[2])) {
                    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(e[1], Boolean.parseBoolean(e[2])).commit();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(e[1], e[2]).commit();
                }
                break;
            default:
                // An unknown event is reported and skipped, and the remaining events still run.
                System.out.println("unknown event: " + e[0]);
        }
    }

    private Intent host(String action) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, HOST);
    }

    /** Broadcasts a host intent and reports what the app sent back. */
    private void send(Intent intent) {
        // The broadcast must be delivered, and its service intents run, before report can see the
        // app's replies.
        app.sendBroadcast(intent);
        deliver();
        report();
    }

    /** Runs the receiver and hands each service intent that it starts to the one service. */
    private void deliver() {
        // idle runs the receiver for the queued broadcast. The loop then drains every recorded
        // service start, including starts made while earlier ones ran, and calls onStartCommand
        // directly with flags 0 and start id 1.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
    }

    /** Prints what the app sent the host since the last report. */
    private void report() {
        // Everything broadcast so far, the host's own intents included. Those lack the HOST
        // package and are skipped.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; seen < sent.size(); seen++) {
            Intent out = sent.get(seen);
            if (!HOST.equals(out.getPackage())) {
                continue;
            }
            // Read once for all cases. It is 0 when the intent carries no layout reference.
            int reference = out.getIntExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, 0);
            switch (out.getAction()) {
                case ExtensionService.ACTION_SHOW_LAYOUT:
                    System.out.println("layout " + name(out.getIntExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, 0)));
                    break;
                case ExtensionService.ACTION_SEND_TEXT:
                    System.out.println("text " + name(reference) + ": " + out.getStringExtra(ExtensionService.EXTRA_TEXT));
                    break;
                case ExtensionService.ACTION_LIST_COUNT:
                    int count = out.getIntExtra(ExtensionService.EXTRA_LIST_COUNT, 0);
                    System.out.println("list count " + count);
                    for (int i = 0; i < count; i++) {
                        // Plays the host's part by asking for every position from 0 to count - 1.
                        // The app's item replies are appended after seen, so a report prints them
                        // rather than skipping them.
                        Intent request = host(ExtensionService.ACTION_LIST_REQUEST_ITEM);
                        request.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, reference);
                        request.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, i);
                        app.sendBroadcast(request);
                    }
                    deliver();
                    break;
                case ExtensionService.ACTION_LIST_POSITION:
                    System.out.println("list position " + out.getIntExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, 0));
                    break;
                case ExtensionService.ACTION_LIST_ITEM:
                    StringBuilder row = new StringBuilder("item " + out.getIntExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, 0) + ":");
                    // A layout data bundle that has a data_uri is an image whose last path segment
                    // is a resource id, and it is printed by its resource name. Any other bundle
                    // is printed by its text.
                    for (Parcelable data : out.getParcelableArrayExtra(ExtensionService.EXTRA_LAYOUT_DATA)) {
                        Bundle bundle = (Bundle) data;
                        String uri = bundle.getString("data_uri");
                        row.append(' ').append(uri != null ? name(Integer.parseInt(Uri.parse(uri).getLastPathSegment()))
                                : bundle.getString("text_from extension"));
                    }
                    System.out.println(row);
                    break;
                case ExtensionService.ACTION_SEND_IMAGE:
                    byte[] png = out.getByteArrayExtra(ExtensionService.EXTRA_IMAGE);
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    // Only the bounds are decoded, which gives the width and height without
                    // building a bitmap.
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(png, 0, png.length, size);
                    System.out.println("image " + name(reference) + " " + size.outWidth + "x" + size.outHeight);
                    // Each image overwrites target/watch.png, so the file holds the latest one. A
                    // write failure stops the run.
                    try (FileOutputStream file = new FileOutputStream("target/watch.png")) {
                        file.write(png);
                    } catch (java.io.IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                    break;
                case ExtensionService.ACTION_SHOW_MENU:
                    for (Parcelable data : out.getParcelableArrayExtra(ExtensionService.EXTRA_MENU_ITEMS)) {
                        System.out.println("menu item " + ((Bundle) data).getInt("menuItemId"));
                    }
                    break;
                case ExtensionService.ACTION_SCREEN_STATE:
                    System.out.println("screen state " + out.getIntExtra(ExtensionService.EXTRA_SCREEN_STATE, 0));
                    break;
                default:
                    System.out.println("sent " + out.getAction());
            }
        }
        Intent activity;
        // Activities the app started are drained from Robolectric's queue, so each is printed
        // once.
        while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity " + activity.getAction() + " " + activity.getData() + " " + activity.getType());
        }
    }

    /**
     * The id must be a resource of the app, or Resources throws NotFoundException; the 0 read from
     * a missing extra is one such id.
     */
    private String name(int id) {
        return app.getResources().getResourceEntryName(id);
    }
}
