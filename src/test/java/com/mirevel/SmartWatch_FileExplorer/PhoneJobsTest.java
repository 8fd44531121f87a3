/*
 * Tests the phone side under Robolectric: the settings screen's read-me dialog and startup-folder
 * choices, and the StartupDirManager screen. That screen adds folders through
 * DirectoryChooserDialog and removes custom ones. Both screens share the saved "StartupDirs" list.
 * setUp builds a storage tree with known folders, and assertChoices checks each list against them.
 * A chosen folder is also checked end to end by starting WatchHost and reading the text it sends.
 */
package com.mirevel.SmartWatch_FileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The phone screens: settings, read me, and the startup folders with their chooser. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folders expected to be found, kept sorted so they can be compared with the sorted found
     * part of a list.
     */
    private List<String> found;

    @Before
    public void setUp() throws IOException {
        // Storage at storage/emulated: its non-empty siblings are found, empty ones are not.
        File storage = tmp.newFolder("storage");
        // Gives storage/emulated and storage/sdcard1 each a sub-folder. storage/empty stays empty
        // and must not be found.
        for (String name : new String[] {"emulated/0", "sdcard1/music", "empty"}) {
            new File(storage, name).mkdirs();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage points at storage/emulated, so its parent, storage, is where the other
        // folders sit.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "emulated").toPath());
        found = Arrays.asList(new File(storage, "emulated").getPath(), new File(storage, "sdcard1").getPath());
    }

    private void saveCustom(String... dirs) {
        // A bare StartupDirManager with the application as context is enough to save, so tests can
        // seed the list before any screen opens.
        new StartupDirManager().saveArray(new ArrayList<String>(Arrays.asList(dirs)), "StartupDirs", RuntimeEnvironment.getApplication());
    }

    private static List<String> strings(CharSequence[] items) {
        List<String> strings = new ArrayList<String>();
        for (CharSequence item : items) {
            strings.add(item.toString());
        }
        return strings;
    }

    /** "/", then the found folders in any order, then the custom ones in saved order. */
    private void assertChoices(List<String> choices, String... custom) {
        assertEquals("/", choices.get(0));
        // One "/" plus the found folders plus the custom ones. With two found and one custom that
        // makes 4 choices, with the found ones at indexes 1 and 2.
        assertEquals(found.size() + 1 + custom.length, choices.size());
        List<String> detected = new ArrayList<String>(choices.subList(1, found.size() + 1));
        Collections.sort(detected);
        assertEquals(found, detected);
        assertEquals(Arrays.asList(custom), choices.subList(found.size() + 1, choices.size()));
    }

    private static List<String> shown(StartupDirManager manager) {
        Adapter adapter = ((ListView) manager.findViewById(R.id.lv_startupdirs)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((String) adapter.getItem(i));
        }
        return shown;
    }

    private static void tapItem(StartupDirManager manager, int position) {
        ListView list = manager.findViewById(R.id.lv_startupdirs);
        list.performItemClick(null, position, position);
    }

    private static ListPreference startupFolder(SW2_PreferenceActivity settings) {
        return (ListPreference) settings.findPreference("general_startup_folder");
    }

    private static void clickPreference(SW2_PreferenceActivity settings, int position) {
        settings.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StartupDirManager openManager(SW2_PreferenceActivity settings) {
        // Position 2 of the settings list opens the startup folders screen, as position 0 opens
        // the read me. The screen is then built from the intent that the click started.
        clickPreference(settings, 2);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(StartupDirManager.class, intent).setup().get();
    }

    /** Add, then in the chooser from "/" into each folder of path, and OK. */
    private static AlertDialog chooseFrom(StartupDirManager manager, File path) {
        manager.findViewById(R.id.btn_add).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("/", shadowOf(chooser).getTitle().toString());
        // substring(1) drops the path's leading "/", so each folder name is tapped in turn. Each
        // tap opens a new dialog in that folder, which becomes the latest one.
        for (String name : path.getPath().substring(1).split("/")) {
            shadowOf(chooser).clickOnItem(strings(shadowOf(chooser).getItems()).indexOf(name));
            shadowOf(Looper.getMainLooper()).idle();
            chooser = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(path.getPath(), shadowOf(chooser).getTitle().toString());
        return chooser;
    }

    @Test
    public void settingsOfferStartupFoldersAndTheChoiceIsWhatTheWatchOpens() throws IOException {
        File custom = tmp.newFolder("custom");
        saveCustom(custom.getPath());
        SW2_PreferenceActivity settings = Robolectric.buildActivity(SW2_PreferenceActivity.class).setup().get();
        ListPreference folder = startupFolder(settings);
        assertChoices(strings(folder.getEntries()), custom.getPath());
        assertChoices(strings(folder.getEntryValues()), custom.getPath());

        // Index found.size() + 1 is the first custom folder, here the only one. WatchHost.start
        // must then send that path as text.
        folder.setValue(folder.getEntryValues()[found.size() + 1].toString());
        assertEquals(custom.getPath(), WatchHost.text(new WatchHost().start()));
    }

    @Test
    public void readMeShowsItsText() {
        SW2_PreferenceActivity settings = Robolectric.buildActivity(SW2_PreferenceActivity.class).setup().get();
        clickPreference(settings, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.preference_option_read_me_txt), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startupFoldersScreenListsFoundThenCustomFolders() {
        saveCustom("/x", "/y");
        SW2_PreferenceActivity settings = Robolectric.buildActivity(SW2_PreferenceActivity.class).setup().get();
        assertChoices(shown(openManager(settings)), "/x", "/y");
    }

    @Test
    public void addedFolderIsListedSavedAndOfferedInSettings() throws IOException {
        File chosen = tmp.newFolder("music", "rock");
        ActivityController<SW2_PreferenceActivity> settings = Robolectric.buildActivity(SW2_PreferenceActivity.class).setup();
        StartupDirManager manager = openManager(settings.get());

        chooseFrom(manager, chosen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK handler run before the list and the saved array are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertChoices(shown(manager), chosen.getPath());
        assertEquals(Arrays.asList(chosen.getPath()), manager.loadArray("StartupDirs", manager));

        // Pausing and resuming the settings screen is what makes it offer the newly added folder.
        settings.pause().resume();
        assertChoices(strings(startupFolder(settings.get()).getEntries()), chosen.getPath());
    }

    @Test
    public void removeTakesOnlyCustomFoldersAndOnlyInRemoveMode() {
        saveCustom("/x", "/y");
        StartupDirManager manager = Robolectric.buildActivity(StartupDirManager.class).setup().get();
        // Position of the first custom folder, "/x"; the found folders sit at positions 1 to
        // found.size().
        int x = found.size() + 1;

        // Outside remove mode a tap removes nothing.
        tapItem(manager, x);
        assertChoices(shown(manager), "/x", "/y");
        manager.findViewById(R.id.btn_remove).performClick();
        assertEquals(manager.getString(R.string.toast_click_to_remove), ShadowToast.getTextOfLatestToast());
        // Position 1 is a found folder, so removal is refused with a toast and the folder stays
        // listed.
        tapItem(manager, 1);
        assertEquals(manager.getString(R.string.toast_remove_auto_startup_dir), ShadowToast.getTextOfLatestToast());
        assertChoices(shown(manager), "/x", "/y");

        tapItem(manager, x);
        assertEquals(manager.getString(R.string.toast_item_removed), ShadowToast.getTextOfLatestToast());
        assertChoices(shown(manager), "/y");
        assertEquals(Arrays.asList("/y"), manager.loadArray("StartupDirs", manager));
        // Position x now holds "/y", yet it stays, because remove mode ended after the one
        // removal.
        tapItem(manager, x);
        assertChoices(shown(manager), "/y");
    }

    @Test
    public void savedListIsReadBackByBothScreensUpToItsSize() {
        SW2_PreferenceActivity settings = new SW2_PreferenceActivity();
        StartupDirManager manager = new StartupDirManager();
        assertTrue(manager.loadArray("StartupDirs", RuntimeEnvironment.getApplication()).isEmpty());
        // Saving one folder over three must read back only "/d", not leftovers of the longer list;
        // the settings screen reads the list the same way.
        saveCustom("/a", "/b", "/c");
        saveCustom("/d");
        assertEquals(Arrays.asList("/d"), settings.loadArray("StartupDirs", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void chooserShowsHiddenFoldersOnlyWithTheSetting() throws IOException {
        File parent = tmp.newFolder("p");
        // One hidden folder, one plain folder and one file. The chooser lists folders only, with
        // ".." first.
        new File(parent, ".hidden").mkdir();
        new File(parent, "shown").mkdir();
        new File(parent, "file.txt").createNewFile();
        StartupDirManager manager = Robolectric.buildActivity(StartupDirManager.class).setup().get();
        AlertDialog chooser = chooseFrom(manager, parent);
        assertEquals(Arrays.asList("..", "shown"), strings(shadowOf(chooser).getItems()));
        // Cancel must save nothing.
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(manager.loadArray("StartupDirs", manager).isEmpty());

        // The hidden-files setting is written before the screen is built, and the new chooser then
        // lists ".hidden" too.
        new WatchHost().set("general_show_hidden_files", true);
        manager = Robolectric.buildActivity(StartupDirManager.class).setup().get();
        assertEquals(Arrays.asList("..", ".hidden", "shown"), strings(shadowOf(chooseFrom(manager, parent)).getItems()));
    }
}
