/*
 * Builds the settings screen from the preference XML, links a read-me item to a dialog, and fills
 * the startup-folder list with choices computed at runtime. The choices are "/" first. When
 * storage is mounted, either the external storage directory itself or each readable, non-empty
 * directory beside it comes next. The custom folders saved under "StartupDirs" follow last.
 * onCreate and onResume build the same list, so folders added in StartupDirManager appear when
 * this screen returns to the foreground. saveArray and loadArray keep a string list as a size
 * entry plus one entry per index in the "preferencename" file, the layout StartupDirManager also
 * uses.
 */
package com.mirevel.SmartWatch_FileExplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class SW2_PreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must be loaded before any findPreference call, or the lookups below find
		// nothing.
		addPreferencesFromResource(R.xml.preference);

		// Add dialog click listener to read me
		Preference readme = (Preference) findPreference(getText(R.string.preference_key_read_me));
		readme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// As a managed dialog, it is built once by onCreateDialog and reused on later
				// clicks; returning true marks the click as handled.
				showDialog(DIALOG_READ_ME);
				return true;
			}
		});
		
		// If the XML has no preference with this key, the whole list build is skipped.
		ListPreference lpreference = (ListPreference)findPreference("general_startup_folder");
		
		if(null != lpreference)
		{
			ArrayList<String> StartupDirs = new ArrayList<String>();
			// The root always comes first, so the list has at least one entry.
			StartupDirs.add("/");
			
			String state = Environment.getExternalStorageState();
			// Read-only media still counts, because these folders are only offered for browsing.
			if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{				
				File extsdcard= Environment.getExternalStorageDirectory();
				// For a storage directory of /mnt/sdcard the parent is /mnt, so each qualifying
				// directory directly under /mnt is offered, including sdcard itself.
				String realpathexternalsd = extsdcard.getParent();            
				
				// The parent is null only when the storage path is a root, and then that path
				// alone is offered.
				if (realpathexternalsd == null)
					StartupDirs.add(extsdcard.getAbsolutePath());
				else
				{
			    	File extsdcard2= new File(realpathexternalsd);
			    	File[] files = extsdcard2.listFiles();

			    	// The storage root may not be listable
			    	if (files != null)
			    	{
			    		for (File file : files)
			    		{
			    			if ( file.isDirectory() && file.canRead() ){
			    				// Only directories with at least one entry are offered.
			    				if(file.listFiles().length > 0){
			    					StartupDirs.add(file.getAbsolutePath());
			    				}			    			
			    			}	    		
			    		}
			    	}
				}
			}
			
			ArrayList<String> StartupCustomDirs = new ArrayList<String>();
			// Custom folders are appended after the automatic ones in their saved order, and
			// entries that repeat an automatic path are kept.
			StartupCustomDirs = loadArray("StartupDirs", this);
			
	    	if(!StartupCustomDirs.isEmpty())
	    	{
	    		for (String startupdirs:StartupCustomDirs)
	    		{
	    			StartupDirs.add(startupdirs);
	    		}
	    	}
			
			// Labels and values hold the same path strings, so the stored preference value is the
			// path itself.
			CharSequence[] entries = new String[StartupDirs.size()];
			CharSequence[] values = new String[StartupDirs.size()];
			
			if (StartupDirs.size() >= 1)
			{
		        int i = 0;
		        for (String startupdirs:StartupDirs)
		        {
		        	entries[i] = startupdirs;
		        	values[i] = startupdirs;
		        	++i;
		        }
			}
			
			lpreference.setEntries(entries);
			lpreference.setEntryValues(values);
		}
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // On first start this runs right after onCreate and rebuilds the list a second time; on
	    // later resumes it picks up custom folders saved by StartupDirManager and storage changes.
	    ListPreference lpreference = (ListPreference)findPreference("general_startup_folder");
		
	    if(null != lpreference)
	    {
			ArrayList<String> StartupDirs = new ArrayList<String>();
			StartupDirs.add("/");
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{				
				File extsdcard= Environment.getExternalStorageDirectory();
				String realpathexternalsd = extsdcard.getParent();            
				
				if (realpathexternalsd == null)
					StartupDirs.add(extsdcard.getAbsolutePath());
				else
				{
			    	File extsdcard2= new File(realpathexternalsd);
			    	File[] files = extsdcard2.listFiles();

			    	// The storage root may not be listable
			    	if (files != null)
			    	{
			    		for (File file : files)
			    		{
			    			if ( file.isDirectory() && file.canRead() ){
			    				if(file.listFiles().length > 0){
			    					StartupDirs.add(file.getAbsolutePath());
			    				}			    			
			    			}	    		
			    		}
			    	}
				}
			}
			
			ArrayList<String> StartupCustomDirs = new ArrayList<String>();
			StartupCustomDirs = loadArray("StartupDirs", this);
	    	if(!StartupCustomDirs.isEmpty())
	    	{
	    		for (String startupdirs:StartupCustomDirs)
	    		{
	    			StartupDirs.add(startupdirs);
	    		}
	    	}
			
			CharSequence[] entries = new String[StartupDirs.size()];
			CharSequence[] values = new String[StartupDirs.size()];
			
			if (StartupDirs.size() >= 1)
			{
		        int i = 0;
		        for (String startupdirs:StartupDirs)
		        {
		        	entries[i] = startupdirs;
		        	values[i] = startupdirs;
		        	++i;
		        }
			}

			lpreference.setEntries(entries);
			lpreference.setEntryValues(values);
	    }
	}
	

	// Dialog
	private static final int DIALOG_READ_ME = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_READ_ME:
				dialog = createReadMeDialog();
				break;
			default:
				// An unknown id is logged, and null is returned, so no dialog is built for it.
				Log.w("AdvancedControlExtension", "Not a valid dialog id: " + id);
				break;
		}

		return dialog;
	}

	private Dialog createReadMeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.preference_option_read_me_txt)
				.setTitle(R.string.preference_option_read_me)
				.setIcon(R.drawable.icon_big)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Cancelling only hides the dialog, which stays with the activity for the
						// next showDialog.
						dialog.cancel();
					}
				});
		return builder.create();
	}
	
	
	/**
	 * For ["/a", "/b"] under "StartupDirs" this writes StartupDirs_size=2, StartupDirs_0="/a" and
	 * StartupDirs_1="/b". Higher indexes left over from a longer earlier list stay stored, but
	 * loadArray never reads past the size. The result is commit's, which writes synchronously and
	 * reports success.
	 */
	public boolean saveArray(ArrayList<String> array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0); 
        SharedPreferences.Editor editor = prefs.edit();  
        editor.putInt(arrayName +"_size", array.size());  
        for(int i=0;i<array.size();i++)  
            editor.putString(arrayName + "_" + i, array.get(i));  
        return editor.commit();
    }  
     
    /**
     * The size defaults to 0, so a list never saved loads as empty. An index entry that is missing
     * loads as null.
     */
    public ArrayList<String> loadArray(String arrayName, Context mContext) {  
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);  
        int size = prefs.getInt(arrayName + "_size", 0);  
        ArrayList<String> array = new ArrayList<String>();
        for(int i=0;i<size;i++)  
        	array.add(i,prefs.getString(arrayName + "_" + i, null));  
        return array;  
    }  

}
