/*
 * Shows a directory's sub-folders in an AlertDialog and moves through folders by building a new
 * dialog for each tapped one. Pressing OK hands the folder shown to the listener. Entries are read
 * again from the file system on every call. Only OK reports a choice; cancel reports nothing.
 */
package com.mirevel.SmartWatch_FileExplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog that shows a directory and its sub-directories. A tap on a sub-directory, or on ".." for
 * the parent, opens the dialog there; OK hands the shown directory to the listener.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private final Context m_context;
	private final ChosenDirectoryListener m_chosenDirectoryListener;
	private boolean m_isNewFolderEnabled = false;
	/**
	 * When false, folders whose names start with "." are left out.
	 */
	private boolean m_showHiddenFiles = false;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
		m_context = context;
		m_chosenDirectoryListener = chosenDirectoryListener;
	}

	public void setNewFolderEnabled(boolean isNewFolderEnabled) {
		m_isNewFolderEnabled = isNewFolderEnabled;
	}

	public void setShowHiddenFiles(boolean showHiddenFiles) {
		m_showHiddenFiles = showHiddenFiles;
	}

	public void chooseDirectory(String dir) {
		final File current = new File(dir);
		final ArrayList<String> entries = new ArrayList<String>();
		// listFiles returns null for an unreadable path or a non-directory, which leaves only
		// "..".
		File[] files = current.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && (m_showHiddenFiles || !file.getName().startsWith(".")))
					entries.add(file.getName());
			}
		}
		// Sorting ignores case, so "b" and "A" list as "A", "b". ".." is inserted after sorting so
		// it stays first, and it is left out at the root, whose parent is null.
		Collections.sort(entries, String.CASE_INSENSITIVE_ORDER);
		if (current.getParent() != null)
			entries.add(0, "..");

		new AlertDialog.Builder(m_context)
				.setTitle(current.getAbsolutePath())
				.setItems(entries.toArray(new String[entries.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = entries.get(which);
						// The index maps back through the same entries list the dialog shows.
						chooseDirectory("..".equals(name) ? current.getParent() : new File(current, name).getAbsolutePath());
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_chosenDirectoryListener.onChosenDir(current.getAbsolutePath());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
