/*
 * Drives the file-explorer extension end to end under Robolectric, with WatchHost playing the
 * watch host. Each test builds files in a temporary folder, starts a control on that folder, and
 * feeds it taps, keys, swipes, clicks and menu picks. It then checks the intents the extension
 * sends back, the activities it starts, or the pixels of the images it sends. setUp gives every
 * test a mounted external storage folder, a separate files folder and a new host. The slide show
 * is timed, so tests move it forward by idling the main looper.
 */
package com.mirevel.SmartWatch_FileExplorer;

import static com.mirevel.SmartWatch_FileExplorer.WatchHost.find;
import static com.mirevel.SmartWatch_FileExplorer.WatchHost.image;
import static com.mirevel.SmartWatch_FileExplorer.WatchHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.mirevel.SmartWatch_FileExplorer.controls.ViewImageControl;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The watch's jobs, driven by host intents through ExtensionReceiver, the service and the controls. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

    /**
     * Direction codes handed to host.swipe and host.swipeFrom, named here so the tests read as
     * directions rather than bare ints.
     */
    private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;

    /**
     * A fresh folder tree for each test, deleted afterwards, so files from one test never show up
     * in another's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WatchHost host;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // Storage must report mounted, and must point inside the temporary tree, for the fallback
        // checked in anUnlistableStartupFolderFallsBackToExternalStorage to land on a known path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage").toPath());
        // Kept apart from the storage folder, so a fallback to external storage gives a path
        // different from dir.
        dir = tmp.newFolder("files");
        host = new WatchHost();
    }

    /**
     * Writes text to dir as UTF-8, replacing any earlier file of that name, and returns the File
     * so tests can compare it with the URI an intent carries.
     */
    private File file(String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** A PNG, whatever the name's extension: the app picks by extension and the decoder by content. */
    private void picture(String name, int width, int height, int[] pixels) throws IOException {
        // PNG is lossless and ignores the quality argument, so every pixel keeps its exact colour
        // and center can compare colours with equals.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A 300 by 240 image in one colour, so any pixel of its scaled view, the centre included, is
     * exactly that colour.
     */
    private void picture(String name, int color) throws IOException {
        int[] pixels = new int[300 * 240];
        Arrays.fill(pixels, color);
        picture(name, 300, 240, pixels);
    }

    /**
     * Fails unless the sent image is 220 by 176, then returns its middle pixel, (110, 88).
     */
    private static int center(List<Intent> sent) {
        Bitmap image = image(sent);
        assertEquals(220, image.getWidth());
        assertEquals(176, image.getHeight());
        return image.getPixel(110, 88);
    }

    /**
     * The layout resource id carried by the SHOW_LAYOUT intent among those sent, or 0 if that
     * intent has no such extra.
     */
    private static int layout(List<Intent> sent) {
        return find(sent, ExtensionService.ACTION_SHOW_LAYOUT).getIntExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, 0);
    }

    @Test
    public void browseShowsTheStartupFolder() throws IOException {
        new File(dir, "docs").mkdir();
        file("read.txt", "x");
        file("b.jpg", "x");
        // The listing puts folders first and orders files by name, so b.jpg comes before read.txt;
        // the status text is the folder's path.
        List<Intent> sent = host.start(dir.getPath());

        assertEquals(R.layout.layout_test_list, layout(sent));
        assertEquals(dir.getPath(), text(sent));
        assertEquals(Arrays.asList("icon_folder docs Folder", "icon_jpeg b.jpg File", "icon_text read.txt File"), host.items(sent));
    }

    @Test
    public void aFolderOpensAndBackReturnsToItsParentWhereItWas() throws IOException {
        new File(dir, "a").mkdir();
        new File(dir, "b/inner").mkdirs();
        host.start(dir.getPath());
        // Row 1, folder b, is selected before it is tapped, so position 1 is the row the list must
        // return to after going back.
        host.list(ExtensionService.ACTION_LIST_ITEM_SELECTED, 1);

        List<Intent> sent = host.tap(1);
        assertEquals(new File(dir, "b").getPath(), text(sent));
        assertEquals(Arrays.asList("icon_folder inner Folder"), host.items(sent));

        // The key sent here goes back to dir and restores position 1; the same key sent again at
        // the top folder sends nothing.
        sent = host.key(7);
        assertEquals(dir.getPath(), text(sent));
        assertEquals(1, find(sent, ExtensionService.ACTION_LIST_POSITION).getIntExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, -1));
        assertTrue(host.key(7).isEmpty());
    }

    private String lines(int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i <= to; i++) {
            text.append(i == from ? "" : "\n").append("line ").append(i);
        }
        return text.toString();
    }

    private List<Intent> openText() throws IOException {
        // Forty lines, 0 to 39. a.txt is the only entry in the folder, so tap(0) opens it.
        file("a.txt", lines(0, 39) + "\n");
        host.start(dir.getPath());
        return host.tap(0);
    }

    @Test
    public void textPagesThroughTheFileAfterAPress() throws IOException {
        List<Intent> sent = openText();
        // With no font setting, the small layout shows 18 lines, 0 to 17.
        assertEquals(R.layout.text_view_small, layout(sent));
        assertEquals(lines(0, 17), text(sent));

        // A plain swipe sends nothing. Swipes from 40 and 100 move the page on by one and then two
        // lines, and a downward swipe from 150 moves it back by one.
        assertTrue(host.swipe(UP).isEmpty());
        assertEquals(lines(1, 18), text(host.swipeFrom(40, UP)));
        assertEquals(lines(3, 20), text(host.swipeFrom(100, UP)));
        assertEquals(lines(2, 19), text(host.swipeFrom(150, DOWN)));
    }

    @Test
    public void aLineWiderThanTheScreenIsWrapped() throws IOException {
        // Forty copies of "word ", 200 characters, which is far wider than one screen line.
        String line = new String(new char[40]).replace("\0", "word ");
        file("long.text", line + "\n");
        host.start(dir.getPath());

        String page = text(host.tap(0));
        assertTrue(page.split("\n").length > 2);
        // Taking out the newlines gives back the exact line, so wrapping only inserts breaks and
        // drops no characters; the .text extension is still opened as text.
        assertEquals(line, page.replace("\n", ""));
    }

    @Test
    public void textPagingStopsAtBothEnds() throws IOException {
        openText();
        // At the first page a downward swipe still sends a page, but it is the same page, 0 to 17.
        assertEquals(lines(0, 17), text(host.swipeFrom(40, DOWN)));
        // Twelve upward swipes from 150, then one more below, page through to the end of the 40
        // lines.
        for (int i = 0; i < 12; i++) {
            host.swipeFrom(150, UP);
        }
        assertEquals(lines(39, 39), text(host.swipeFrom(150, UP)));
        assertTrue(host.swipeFrom(40, UP).isEmpty());
        assertEquals(lines(39, 39), text(host.swipeFrom(150, DOWN)));
    }

    @Test
    public void textSizeSettingPicksLayoutAndPageLength() throws IOException {
        // "Big" switches to the big text layout and cuts a page to 12 lines, 0 to 11.
        host.set("view_text_font_size", "Big");
        List<Intent> sent = openText();
        assertEquals(R.layout.text_view_big, layout(sent));
        assertEquals(lines(0, 11), text(sent));
    }

    @Test
    public void imageSwipesMoveThroughTheImagesOfTheFolder() throws IOException {
        picture("a.png", Color.RED);
        file("b.txt", "x");
        picture("c.jpg", Color.GREEN);
        picture("d.gif", Color.BLUE);
        host.start(dir.getPath());

        // b.txt sits between the pictures but is skipped: left swipes step from a.png to c.jpg and
        // then d.gif. A further left swipe at the last image sends nothing, and a right swipe
        // steps back.
        List<Intent> sent = host.tap(0);
        assertEquals(R.layout.image_view, layout(sent));
        assertEquals(Color.RED, center(sent));
        assertEquals(Color.GREEN, center(host.swipe(LEFT)));
        assertEquals(Color.BLUE, center(host.swipe(LEFT)));
        assertTrue(host.swipe(LEFT).isEmpty());
        assertEquals(Color.GREEN, center(host.swipe(RIGHT)));
    }

    /** A large image followed by a blue one, opened in the advanced touch mode. */
    private List<Intent> openZoomable() throws IOException {
        host.set("view_image_advanced_touchmode", true);
        // The picture is 880 by 704, four times the 220 by 176 view on each side. Red grows with
        // the column and green with the row, so the centre pixel changes whenever the visible part
        // moves. For example, column 440 at row 352 gives red 440*255/880 = 127 and green
        // 352*255/704 = 127.
        int[] pixels = new int[880 * 704];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % 880 * 255 / 880, i / 880 * 255 / 704, 0);
        }
        picture("a.png", 880, 704, pixels);
        picture("b.png", Color.BLUE);
        host.start(dir.getPath());
        return host.tap(0);
    }

    @Test
    public void advancedTouchModeZoomsAndPans() throws IOException {
        List<Intent> sent = openZoomable();
        assertEquals(R.layout.image_view_w_zoom, layout(sent));
        // Zooming in changes the centre colour. While zoomed, a left swipe pans within the
        // picture, changing the centre again, instead of moving to b.png.
        int whole = center(sent);
        int zoomed = center(host.click(R.id.zoomUp));
        assertFalse(whole == zoomed);
        assertFalse(zoomed == center(host.swipeFrom(40, LEFT)));

        // After zooming back out, the same left swipe leaves the picture for the blue b.png.
        center(host.click(R.id.zoomDown));
        assertEquals(Color.BLUE, center(host.swipeFrom(40, LEFT)));
    }

    @Test
    public void zoomStopsAtItsLimits() throws IOException {
        openZoomable();

        // 300 -> 420 -> 588 -> 823, then pinned at 1000 with the view unchanged
        for (int i = 0; i < 3; i++) {
            // The first three zoom-ins each send a new 220 by 176 image.
            assertTrue(image(host.click(R.id.zoomUp)) != null);
        }
        assertNull(image(host.click(R.id.zoomUp)));
        // Still zoomed in, the left swipe pans the large picture rather than switching to the blue
        // one.
        assertTrue(center(host.swipeFrom(100, LEFT)) != Color.BLUE);
        // 1000 -> 714 -> 510 -> 364 -> 300, and no lower
        for (int i = 0; i < 5; i++) {
            // Four presses step back down to 300; the fifth, at the floor, still sends an image,
            // unlike the press at the top.
            assertTrue(image(host.click(R.id.zoomDown)) != null);
        }
        assertEquals(Color.BLUE, center(host.swipeFrom(100, LEFT)));
    }

    @Test
    public void slideShowStartsAndStopsFromTheMenu() throws IOException {
        picture("a.png", Color.RED);
        picture("b.png", Color.GREEN);
        picture("c.png", Color.BLUE);
        host.start(dir.getPath());
        host.tap(0);

        // The key sent here brings up the menu. Its first item is the slide-show entry, whose icon
        // is given as the resource URI of the start icon.
        Bundle item = (Bundle) find(host.key(8), ExtensionService.ACTION_SHOW_MENU).getParcelableArrayExtra(ExtensionService.EXTRA_MENU_ITEMS)[0];
        assertEquals(ExtensionUtils.getUriString(host.app, R.drawable.menu_item_start_slideshow), item.getString("menuItemIcon"));
        // Starting the show sends nothing at once. idleFor adds up, so the next image, green,
        // comes out between 2900 ms and 3000 ms in total.
        assertTrue(host.menu(item.getInt("menuItemId")).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(host.sent().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.GREEN, center(host.sent()));

        // While the show runs, the same menu item now carries the stop icon, and choosing it stops
        // the show: ten seconds of idling send nothing.
        item = (Bundle) find(host.key(8), ExtensionService.ACTION_SHOW_MENU).getParcelableArrayExtra(ExtensionService.EXTRA_MENU_ITEMS)[0];
        assertEquals(ExtensionUtils.getUriString(host.app, R.drawable.menu_item_stop_slideshow), item.getString("menuItemIcon"));
        host.menu(item.getInt("menuItemId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.sent().isEmpty());
    }

    @Test
    public void slideShowIntervalSetting() throws IOException {
        // An interval of "1" makes the next slide come after one second instead of three.
        host.set("view_image_slideshow_interval", "1");
        picture("a.png", Color.RED);
        picture("b.png", Color.GREEN);
        host.start(dir.getPath());
        host.tap(0);
        // Menu id 10 is chosen directly here, rather than read from the shown menu as in
        // slideShowStartsAndStopsFromTheMenu.
        host.menu(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.GREEN, center(host.sent()));
    }

    @Test
    public void audioAndVideoOpenOnThePhone() throws IOException {
        File song = file("song.mp3", "x");
        File clip = file("trip.MP4", "x");
        file("z.pdf", "x");
        host.start(dir.getPath());

        // In list order, song.mp3 is at 0, trip.MP4 at 1 and z.pdf at 2; each tap hands the file
        // to a phone activity as an ACTION_VIEW with its file URI.
        host.tap(0);
        Intent play = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(song), play.getData());
        assertEquals("audio/*", play.getType());
        host.tap(1);
        play = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Uri.fromFile(clip), play.getData());
        assertEquals("video/*", play.getType());
        // A pdf is neither shown on the watch nor opened on the phone.
        assertTrue(host.tap(2).isEmpty());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void keepScreenOnSettingsTurnTheScreenOn() throws IOException {
        picture("a.png", Color.RED);
        file("b.txt", "x");
        // With image keep-screen-on off and the other two keys left unset, starting, opening a.png
        // and opening b.txt each send SHOW_LAYOUT first, with no screen-state intent ahead of it.
        host.set("view_image_keep_screen_on_imageview", false);
        assertEquals(ExtensionService.ACTION_SHOW_LAYOUT, host.start(dir.getPath()).get(0).getAction());
        assertEquals(ExtensionService.ACTION_SHOW_LAYOUT, host.tap(0).get(0).getAction());
        host.key(7);
        assertEquals(ExtensionService.ACTION_SHOW_LAYOUT, host.tap(1).get(0).getAction());

        for (String key : new String[] {"general_keep_screen_on_navigation", "view_image_keep_screen_on_imageview", "view_text_keep_screen_on_textview"}) {
            host.set(key, true);
        }
        // STOP drops the host's control, so the next start builds a new control under the changed
        // settings.
        host.send(host.event(ExtensionService.ACTION_STOP));
        Intent on = host.start(dir.getPath()).get(0);
        assertEquals(ExtensionService.ACTION_SCREEN_STATE, on.getAction());
        // With all three keep-screen-on settings on, every view first sends a screen state, here
        // with the value 2.
        assertEquals(2, on.getIntExtra(ExtensionService.EXTRA_SCREEN_STATE, 0));
        assertEquals(ExtensionService.ACTION_SCREEN_STATE, host.tap(0).get(0).getAction());
        host.key(7);
        assertEquals(ExtensionService.ACTION_SCREEN_STATE, host.tap(1).get(0).getAction());
    }

    @Test
    public void listSortsFoldersFirstAndHidesDotNames() throws IOException {
        new File(dir, "beta").mkdir();
        new File(dir, "Alpha").mkdir();
        new File(dir, ".git").mkdir();
        file("c.txt", "x");
        file("B.png", "x");
        file("a.mp3", "x");
        file(".hidden", "x");
        file("z.zip", "x");
        file("notes", "x");
        // The order ignores case: Alpha comes before beta, and B.png comes between a.mp3 and
        // c.txt. Icons follow the extension, and a name with no extension gets
        // thumbnail_list_item; names starting with a dot are left out.
        List<String> shown = Arrays.asList("icon_folder Alpha Folder", "icon_folder beta Folder", "icon_mp3 a.mp3 File",
                "icon_png B.png File", "icon_text c.txt File", "thumbnail_list_item notes File", "icon_zip z.zip File");
        assertEquals(shown, host.items(host.start(dir.getPath())));

        host.set("general_show_hidden_files", true);
        host.send(host.event(ExtensionService.ACTION_STOP));
        List<String> items = host.items(host.start(dir.getPath()));
        // With hidden files shown, .git sorts ahead of Alpha, and .hidden is the first file after
        // the three folders, nine entries in all.
        assertEquals("icon_folder .git Folder", items.get(0));
        assertEquals("thumbnail_list_item .hidden File", items.get(3));
        assertEquals(9, items.size());
    }

    @Test
    public void anUnlistableStartupFolderFallsBackToExternalStorage() {
        // The folder gone does not exist, so the listing shows the external storage directory set
        // in setUp.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), text(host.start(new File(dir, "gone").getPath())));
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each row is width, height and expected size for a 300 by 300 request. 2000 by 1500
        // divided by 4 is 500 by 375, while 8 would give 250 by 187. 1200 divided by 2 is 600 but
        // by 4 only 300, so the answer is 2. Sizes already at or below 300 on a side get 1.
        int[][] cases = {{2000, 1500, 4}, {300, 300, 1}, {200, 1000, 1}, {1200, 1200, 2}};
        int[] got = new int[cases.length];
        int[] want = new int[cases.length];
        for (int i = 0; i < cases.length; i++) {
            options.outWidth = cases[i][0];
            options.outHeight = cases[i][1];
            got[i] = ViewImageControl.calculateInSampleSize(options, 300, 300);
            want[i] = cases[i][2];
        }
        // Comparing whole arrays reports every failing case in one message rather than stopping at
        // the first.
        assertArrayEquals(want, got);
    }
}
