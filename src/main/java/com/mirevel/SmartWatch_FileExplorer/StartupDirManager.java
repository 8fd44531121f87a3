/*
 * Shows the startup folder list and lets the user add or remove custom folders in it. onCreate
 * builds one displayed list: "/" and the automatically found storage folders come first, then the
 * custom folders loaded from the "StartupDirs" entries. Folders are added through
 * DirectoryChooserDialog. Removal takes two steps: the remove button arms a flag, then the next
 * tap on a custom entry deletes it. Each change updates both the displayed and custom lists and
 * then rewrites the custom list with saveArray, which SW2_PreferenceActivity reads back with
 * loadArray.
 */
package com.mirevel.SmartWatch_FileExplorer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class StartupDirManager extends Activity {
	
	ListView Listado;
	/**
	 * Replaced with a new adapter over StartupDirs after each add or remove so the list redraws.
	 */
	ArrayAdapter<String> adapter;
	/**
	 * Full displayed list, with automatic entries first and custom entries after them in
	 * StartupCustomDirs order.
	 */
	ArrayList<String> StartupDirs = new ArrayList<String>();
	/**
	 * Persisted part of the list: index i here is position CantidadStartupDirsEncontrados + i in
	 * StartupDirs.
	 */
	ArrayList<String> StartupCustomDirs = new ArrayList<String>();
	/**
	 * Set by the remove button and cleared after one removal.
	 */
	boolean RemoveItem = false;
	/**
	 * Number of automatic entries at the head of StartupDirs.
	 */
	int CantidadStartupDirsEncontrados = 0;
	boolean ShowHiddenFiles;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startup_dir_manager);
		Listado = (ListView) findViewById(R.id.lv_startupdirs);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// Read once here and handed to each directory chooser; false when the setting is
			// absent.
			ShowHiddenFiles = preferences.getBoolean("general_show_hidden_files", false);
		} catch (NumberFormatException ex) {
			ShowHiddenFiles = false;
		}
		
		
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
		
		// Entries below this index were found automatically and cannot be removed
		CantidadStartupDirsEncontrados = StartupDirs.size();
		
		
		// Loaded after the boundary is taken. With "/" and two found volumes the count is 3, so
		// the first custom folder shows at position 3.
		StartupCustomDirs = loadArray("StartupDirs", this);
    	if(!StartupCustomDirs.isEmpty())
    	{
    		for (String startupdirs:StartupCustomDirs)
    		{
    			StartupDirs.add(startupdirs);
    		}
    	}
		
		
		// The adapter wraps StartupDirs itself rather than a copy of it.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, StartupDirs);
		Listado.setAdapter(adapter);

		Button dirChooserButton = (Button) findViewById(R.id.btn_add);
		dirChooserButton.setOnClickListener(new View.OnClickListener(){
			
			// Start folder of the chooser; each pick replaces it, so the next dialog opens at the
			// last chosen folder.
			private String m_chosenDir = "/";
			private boolean m_newFolderEnabled = false;
			// Copied when the listener is created, after onCreate has read the setting.
			private boolean m_ShowHiddenFiles = ShowHiddenFiles;

			@Override
			public void onClick(View v) {   
				DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(StartupDirManager.this, 
						new DirectoryChooserDialog.ChosenDirectoryListener() {
							@Override
							public void onChosenDir(String chosenDir) {
								m_chosenDir = chosenDir;
									
								// Both lists are appended together to keep the index mapping
								// between them; a folder already present is added again.
								StartupCustomDirs.add(chosenDir);
								StartupDirs.add(chosenDir);
								
								adapter = new ArrayAdapter<String>(StartupDirManager.this, android.R.layout.simple_list_item_1, StartupDirs);
								Listado.setAdapter(adapter);

						    	// The whole custom list is rewritten after each addition.
						    	saveArray(StartupCustomDirs, "StartupDirs", StartupDirManager.this);
							}
				});
				// Toggle new folder button enabling
				directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled);
				// Load directory chooser dialog for initial 'm_chosenDir' directory.
				// The registered callback will be called upon final directory selection.
				directoryChooserDialog.setShowHiddenFiles(m_ShowHiddenFiles);
				directoryChooserDialog.chooseDirectory(m_chosenDir);
			}
		});
		
		Button delete_button = (Button) findViewById(R.id.btn_remove);
		delete_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press flips the flag, so a second press disarms it, yet the same toast
				// shows either way.
				RemoveItem = !RemoveItem;
				Toast toast = Toast.makeText(StartupDirManager.this, R.string.toast_click_to_remove, Toast.LENGTH_LONG);
				toast.show();
			}
		});
		
		
		Listado.setOnItemClickListener( new AdapterView.OnItemClickListener(){  

		    @Override  
		    public void onItemClick(AdapterView<?> parent, View view,  
		            int pos, long id) {
		    	
		    	// Automatic entries refuse removal whether or not the flag is armed.
		    	if(pos < CantidadStartupDirsEncontrados)
		    	{
		    		Toast toast = Toast.makeText(StartupDirManager.this, R.string.toast_remove_auto_startup_dir, Toast.LENGTH_LONG);
					toast.show();
		    	}
		    	else
		    	{
		    		// When the flag is not armed, a tap on a custom entry does nothing.
		    		if(RemoveItem){
		    			Toast toast = Toast.makeText(StartupDirManager.this, R.string.toast_item_removed, Toast.LENGTH_SHORT);
						toast.show();
						// The subtraction gives an int, so the index overload of remove runs: with
						// a count of 3, tapping position 4 removes StartupCustomDirs[1].
						StartupCustomDirs.remove(pos - CantidadStartupDirsEncontrados);
		    			saveArray(StartupCustomDirs, "StartupDirs", StartupDirManager.this);
		    			RemoveItem = false;
		    			// Removes the same folder from the displayed list so both lists stay
		    			// aligned.
		    			StartupDirs.remove(pos);
		    			adapter = new ArrayAdapter<String>(StartupDirManager.this, android.R.layout.simple_list_item_1, StartupDirs);
			    		Listado.setAdapter(adapter);

		    		}
		    	}
		    } 
		});
	}
	
	
		  
	
    /**
     * Same stored layout as saveArray in SW2_PreferenceActivity: a size entry plus arrayName_i
     * entries. Higher leftover indexes remain stored but unread.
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
     * A missing size gives an empty list, and a missing index entry comes back as null.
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
