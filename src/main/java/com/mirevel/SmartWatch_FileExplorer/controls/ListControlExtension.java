package com.mirevel.SmartWatch_FileExplorer.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mirevel.SmartWatch_FileExplorer.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListControlExtension extends ManagedControlExtension {

    /** Reference to the current folder */
    private File mCarpeta = new File(Environment.getExternalStorageDirectory().getPath());
    /** Reference to the files inside the folder */
    private File[] mArchivos;
    /** Last known position of the scrollbar */
    protected int mLastKnowPosition = 0;
    /** Object shared preferences */
    SharedPreferences Pref;
    /** To prevent the SmartWatch from entering the locked state */
    boolean KeepScreenON;
    /** Mostrar o no los archivos y carpetas que comiencen con "." */
    boolean ShowHiddenFiles;
    /** Nombre de la carpeta a mostrar al iniciar la aplicacion */
    String StartupDir;

    public ListControlExtension(Context context, String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) {

        super(context, hostAppPackageName, controlManager, intent);
        
        // Declaring vars
        int ItemSelected = intent.getIntExtra("ITEM_SELECTED",-1);
        int Navigation = intent.getIntExtra("NAVIGATION",0);
        String CurrentPath = intent.getStringExtra("CURRENT_PATH");
        
        // Obtaining shared preferences and setting the vars from it
        Pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
        	KeepScreenON = Pref.getBoolean("general_keep_screen_on_navigation", false);
        } catch (NumberFormatException e) {
        	KeepScreenON = false;
        }
        try {
        	ShowHiddenFiles = Pref.getBoolean("general_show_hidden_files", false);
        } catch (NumberFormatException e) {
        	ShowHiddenFiles = false;
        }
        try {
        	StartupDir = Pref.getString("general_startup_folder", "");
        } catch (NumberFormatException e) {
        	StartupDir = Environment.getExternalStorageDirectory().getPath();
        }
        
        // Keeping screen ON
        if (KeepScreenON)
        	setScreenState(2);
        
        // CURRENT_PATH here is the parent folder and ITEM_SELECTED is an index into its list as
        // shown. The parent is listed and prepared again with the same hidden-file filter and
        // sort, so the index points at the same entry.
        if (ItemSelected != -1 && Navigation == 1) {
        	// Initializing folder
        	File mNewFolder = new File(CurrentPath);
        	// Obtaining archives from the new folder
            mArchivos = mNewFolder.listFiles();
            // Preparing archives
            if (mArchivos != null)
          	  mArchivos = PrepararArchivos(mArchivos);
            // Changing the current folder and resetting last known position
            if (isElementExistsinFileList(mArchivos, ItemSelected)) {
            	if (mArchivos[ItemSelected].isDirectory()) {
            		File newfolder = new File(mArchivos[ItemSelected].getPath());
            		// If the index is out of range or the entry is not a folder, mCarpeta keeps
            		// its initial value, the external storage root, not StartupDir.
            		mCarpeta = newfolder;
            		mLastKnowPosition = 0;
            	}
            }
        } else {
        	// Use startup path as default
	    	File newfolder = new File(StartupDir);
	    	// When not navigating into a folder, the startup folder from preferences is used.
	    	mCarpeta = newfolder;
        }
        
        // Loading folder archives
        mArchivos = mCarpeta.listFiles();
        // Checking archive
        if (mArchivos != null)
      	  mArchivos = PrepararArchivos(mArchivos);
        else {
        	// Loading default path and reseting last known position (If coulnd't find archives with the current path)
        	File newfolder = new File(Environment.getExternalStorageDirectory().getPath());
          // If the chosen folder cannot be listed, the view falls back to the external storage
          // root and the scroll position is reset.
          mCarpeta = newfolder;
          // Obtaining archives from the folder
          mArchivos = mCarpeta.listFiles();
          // Checking archive
          if (mArchivos != null)
            	  mArchivos = PrepararArchivos(mArchivos);
          mLastKnowPosition = 0;
        }
         
    }

    /**
     * Check if the list position is valid
     * @param ListFile - The list to check against 
     * @param position - The position to check
     * @return true - The position is valid | false - The position is out of the List bounds
     */
    public static boolean isElementExistsinFileList(File[] ListFile, int position)	{
		boolean isValid = false;
		try	{
			// This call only forces the array index check. Any position below 0 or at or above the
			// length throws and gives false.
			ListFile[position].exists();	// Trying to check
			isValid = true; // If everything is ok we know it is Valid
		} catch (ArrayIndexOutOfBoundsException ex) {
			isValid = false;	// If something goes wrong there is no Element so it isn't Valid
		}
		return isValid;
	}

    /** Prepare the folder arrays, sorting them by name and folder. Delete hidden files if ShowHiddenFiles is false */
  protected File[] PrepararArchivos(File[] Archivos) {
  	try {
  		if (Archivos != null) {
    		List<File> lstArchivos = new ArrayList<File>();
    		lstArchivos.addAll(Arrays.asList(Archivos));
    		
    		if (!ShowHiddenFiles)
    		for (int i = 0; i < lstArchivos.size(); i++) {
    			// Removing shifts later entries down one place, so the index is moved back to test
    			// the entry that now sits at i.
    			if (lstArchivos.get(i).getName().startsWith(".")) {
    				lstArchivos.remove(i);
    				// Stay on the same index, the next element moved into it
    				i--;
    			}
    		}
    		Collections.sort(lstArchivos, new SortFileName());
    		// Collections.sort is stable, so sorting by name first and then by folder puts folders
    		// first with each group still in name order. For example, folders A and C and files
    		// b.txt and a.txt become [A, a.txt, b.txt, C] and then [A, C, a.txt, b.txt].
    		Collections.sort(lstArchivos, new SortFolder());
    		Archivos = new File[lstArchivos.size()];
    		lstArchivos.toArray(Archivos);
    		return Archivos;
  		} else
  			return Archivos;
  	} catch (Exception e) {
  		// On any exception the array is returned as it was passed in, unfiltered and in listing
  		// order.
  		return Archivos;
  	}
    }

    /** Final class to sort folders before files */
    final class SortFolder implements Comparator<File>
    {
		public int compare(File a, File b) {
			// Two folders or two files compare as equal, so the stable sort keeps their name
			// order.
			if ((a.isDirectory() && b.isDirectory()) || (!a.isDirectory() && !b.isDirectory()))
				return 0;
			else if (a.isDirectory() && !b.isDirectory())
				return -1;
			else
				return 1;
		}
    }

    /** Final class to sort files by Name */
	final class SortFileName implements Comparator<File>
	{
		public int compare(File a, File b) {
			// Case is ignored, so "apple" comes before "Banana".
			return a.getName().compareToIgnoreCase(b.getName());
		}
	}

    @Override
    public void onResume() {
        // Show the layout for this control.
        showLayout(R.layout.layout_test_list, null);

        // Set the list view parameters.
        sendListCount(R.id.listView, mArchivos.length);
        // The position is restored from the intent extra that onPause wrote, so the list reopens
        // where it was left.
        int pos = getIntent().getIntExtra("EXTRA_INITIAL_POSITION", 0);
        mLastKnowPosition = pos;
        sendListPosition(R.id.listView, pos);
        // Set the header text
        sendText(R.id.headerTitle, mCarpeta.getPath());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The intent outlives the pause, so the last focused position is stored on it for the next
        // onResume.
        getIntent().putExtra("EXTRA_INITIAL_POSITION", mLastKnowPosition);
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        if (listItemPosition > mArchivos.length || listItemPosition < 0
                || layoutReference == -1 || listItemPosition == -1) {
            return;
        }
        

        if (layoutReference == R.id.listView) {
            ControlListItem listItem = createControlListItem(listItemPosition);
            if (listItem != null) {
                sendListItem(listItem);
            }
        }

    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
        // The focused item is tracked so that onPause can save it.
        mLastKnowPosition = listItem.listItemPosition;
    }

    @SuppressLint("DefaultLocale")
	@Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        // Only clickType 0 is handled, and other click types are ignored.
        if (clickType == 0) {
        	
        	if (mArchivos[listItem.listItemPosition].isFile()) {
        		
        		// Getting the extension
        		String extArchivo = mArchivos[listItem.listItemPosition].getPath().substring(mArchivos[listItem.listItemPosition].getPath().lastIndexOf(".") + 1);
        		// Converting into loweCase
        		extArchivo = extArchivo.toLowerCase();
    			
        		if (extArchivo.equals("jpeg") || extArchivo.equals("jpg") || extArchivo.equals("bmp") || extArchivo.equals("png") || extArchivo.equals("gif")) {
        			
        			// Open image viewer
        			Intent ImageViewerIntent = new Intent(mContext, ViewImageControl.class);
				       // The viewer receives the full file path, not just the index.
				       ImageViewerIntent.putExtra("ITEM_SELECTED",listItem.listItemPosition);
				       ImageViewerIntent.putExtra("CURRENT_PATH", mArchivos[listItem.listItemPosition].getPath());
				       mControlManager.startControl(ImageViewerIntent);
        			
        		} else if (extArchivo.equals("text") || extArchivo.equals("txt")) {
        			// Open text viewer
	        		Intent TextViewerIntent = new Intent(mContext, ViewTextControl.class);
	        		TextViewerIntent.putExtra("ITEM_SELECTED",listItem.listItemPosition);
	        		TextViewerIntent.putExtra("CURRENT_PATH", mArchivos[listItem.listItemPosition].getPath());
	        		mControlManager.startControl(TextViewerIntent);
        		} else if (extArchivo.equals("mp3") || extArchivo.equals("wav") || extArchivo.equals("ogg") || extArchivo.equals("wav")) {
        			// Open default external app to play audio
        			Intent MusicPlayer = new Intent();
        			MusicPlayer.setAction(android.content.Intent.ACTION_VIEW);
        			// Starting an activity from a context that is not an Activity requires a new
        			// task.
        			MusicPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			File file = new File(mArchivos[listItem.listItemPosition].getPath());
                MusicPlayer.setDataAndType( Uri.fromFile( file ), "audio/*" );
                mContext.startActivity(MusicPlayer);
        		} else if (extArchivo.equals("mpg") || extArchivo.equals("mp4") || extArchivo.equals("avi") || extArchivo.equals("mkv") || extArchivo.equals("mov")) {
        			// Open default external app to play video
        			Intent VideoPlayer = new Intent();
        			VideoPlayer.setAction(android.content.Intent.ACTION_VIEW);
        			VideoPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			File file = new File(mArchivos[listItem.listItemPosition].getPath());
                VideoPlayer.setDataAndType( Uri.fromFile( file ), "video/*" );
                mContext.startActivity(VideoPlayer);
        		}
        		
        	} else {
        		// Opening a folder starts a new control with the parent path and the clicked
        		// index, and the constructor resolves them into the new folder.
        		Intent intent = new Intent(mContext, ListControlExtension.class);
        		intent.putExtra("ITEM_SELECTED",listItem.listItemPosition);
        		intent.putExtra("NAVIGATION",1);
        		intent.putExtra("CURRENT_PATH",mCarpeta.getPath());
            mControlManager.startControl(intent);
        	}
        }
    }

    /** Creates a list item based on a position in the file list. */
    @SuppressLint("DefaultLocale")
	protected ControlListItem createControlListItem(int position) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = R.id.listView;
        listItem.dataXmlLayout = R.layout.item_list;
        listItem.listItemPosition = position;
        // The item id is the same as its position in mArchivos.
        listItem.listItemId = position;
        
        // Value for the Icon
        int IconResource = R.drawable.thumbnail_list_item;
      
        // Files with an extension not listed below keep the default thumbnail icon.
        if (mArchivos[position].isFile()) {
        	// Getting the extension
        	String extArchivo = mArchivos[position].getPath().substring(mArchivos[position].getPath().lastIndexOf(".") + 1);
        	// Converting into loweCase
        	extArchivo = extArchivo.toLowerCase();
        	
        	// Find the archive type by extension
        	if (extArchivo.equals("mp3"))
        		IconResource = R.drawable.icon_mp3;
        	else if (extArchivo.equals("pdf"))
        		IconResource = R.drawable.icon_pdf;
        	else if (extArchivo.equals("jpeg") || extArchivo.equals("jpg"))
        		IconResource = R.drawable.icon_jpeg;
        	else if (extArchivo.equals("png"))
        		IconResource = R.drawable.icon_png;
        	else if (extArchivo.equals("zip"))
        		IconResource = R.drawable.icon_zip;
        	else if (extArchivo.equals("rar"))
        		IconResource = R.drawable.icon_rar;
        	else if (extArchivo.equals("txt"))
        		IconResource = R.drawable.icon_text;
      } else if (mArchivos[position].isDirectory())
      	IconResource = R.drawable.icon_folder;
       
        Bundle imageLayoutData = new Bundle();
        imageLayoutData.putInt("layout_reference",
                R.id.thumbnail);
        // The icon resource is passed to the host as a URI string.
        imageLayoutData.putString("data_uri", ExtensionUtils.getUriString(mContext, IconResource));
        
        Bundle titleLayoutData = new Bundle();
        titleLayoutData.putInt("layout_reference",
                R.id.title);
        titleLayoutData.putString("text_from extension", mArchivos[position].getName());
        
        Bundle subtitleLayoutData = new Bundle();
        subtitleLayoutData.putInt("layout_reference",
                R.id.body);
        if (mArchivos[position].isFile()) {
        	subtitleLayoutData.putString("text_from extension", "File");
        } else if (mArchivos[position].isDirectory())
        	subtitleLayoutData.putString("text_from extension", "Folder");
        else
        	subtitleLayoutData.putString("text_from extension", "Unkown");

        // The bundles are in the order image, title, subtitle.
        listItem.layoutData = new Bundle[3];
        listItem.layoutData[0] = imageLayoutData;
        listItem.layoutData[1] = titleLayoutData;
        listItem.layoutData[2] = subtitleLayoutData;

        return listItem;
    }



}
