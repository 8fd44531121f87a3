/*
 * Displays image files on a watch screen and lets the user step through the other images in the
 * same folder. The constructor reads the starting path, index and preferences, and onResume draws
 * the first picture and builds the sorted folder listing in Archivos. Swipes, the slide show
 * runnable and the zoom buttons all share ItemSelected, CurrentPath and the Archivos listing. In
 * plain mode, left and right swipes move to the neighbouring image. In advanced touch mode, a zoom
 * layout is used: swipes pan a DeviceWidth by DeviceHeight window over the enlarged bitmap
 * ImagenOriginal, using the touch-down point that onTouch records.
 */
package com.mirevel.SmartWatch_FileExplorer.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.mirevel.SmartWatch_FileExplorer.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Control that shows an image on the watch, with swipe navigation, zoom and a slide show.
 */
public class ViewImageControl extends ManagedControlExtension {

    /** ID for menu item that starts and stops the slide show. */
    private static final int MENU_ITEM_START_SLIDESHOW = 10;
    /**
     * Files of the folder that holds CurrentPath, filled in onResume after hidden-file filtering
     * and sorting. It stays null when listFiles returns null. ItemSelected indexes into this
     * array.
     */
    private File[] Archivos;
    /** Icons for the menuItems in the initial menu. */
    Bundle[] mMenuItemsIcons_Start = new Bundle[1];
    /**
     * Shares the menu item id with the start menu, so one id toggles both ways in
     * onMenuItemSelected; only the icon differs.
     */
    Bundle[] mMenuItemsIcons_Stop = new Bundle[1];
    /** Is the slide show running. */
    private boolean Slideshow = false;
    /**
     * Chooses between the zoom layout with panning and the plain layout with swipe navigation. The
     * preference value read in the constructor replaces this default.
     */
    boolean AdvancedTouchMode = true;
    /**
     * Bitmap at the current zoom level; the visible window is cut from it in pixel coordinates.
     */
    Bitmap ImagenOriginal = null;
    /**
     * Left edge of the visible window inside ImagenOriginal; ActualImageY is the top edge. Both
     * are clamped so the window stays inside the bitmap.
     */
    int ActualImageX = 0;
    int ActualImageY = 0;
    /**
     * Size of every window cut from ImagenOriginal and sent to the screen: 220 wide by 176 high.
     */
    int DeviceWidth = 220 ;
    int DeviceHeight = 176;
    /**
     * Requested decode size for zooming. 300 counts as unzoomed and is where swipes switch from
     * panning to navigation; zoom in multiplies by 1.4 up to 1000, and zoom out divides by 1.4
     * down to 300.
     */
    int CurrentZoom = 300;
    /**
     * Set to 1 by a touch with action 0 and cleared on action 2 and after each swipe;
     * advanced-mode swipes act only while it is 1.
     */
    int Press = 0;
    /**
     * Set to 1 when two touch releases come less than 1000 ms apart in advanced mode.
     */
    int DoublePress = 0;
    /**
     * Touch-down coordinates; advanced-mode panning derives its step size from them.
     */
    int Press_X = 0;
    int Press_Y = 0;
    /**
     * Timestamp of the previous release in advanced mode, or 0 when no first release is pending.
     */
    long Press_Time = 0;
    /**
     * Parsed zoom layout. It is only built in advanced mode and receives object clicks from the
     * host.
     */
    private ControlViewGroup mLayout = null;
    /**
     * Full path of the picture on screen. It is updated by swipe navigation and read by onResume
     * and the zoom buttons.
     */
    private String CurrentPath;
    /**
     * Index in Archivos of the picture on screen. It defaults to -1 when the intent has no
     * ITEM_SELECTED extra.
     */
    private int ItemSelected;
	SharedPreferences Pref;
	/**
	 * Read in seconds as a string preference, then converted to milliseconds in the constructor.
	 */
	int SlideShow_Interval;
	boolean KeepScreenON;
	boolean ShowHiddenFiles;
    /**
     * Intent extra keys for the image path and its index in the folder listing.
     */
    public final static String CURRENT_PATH = "CURRENT_PATH";
    public final static String ITEM_SELECTED = "ITEM_SELECTED";


    /**
     * Create the image viewer control.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Manager of this control.
     * @param intent The intent.
     */
    public ViewImageControl(final Context context, final String hostAppPackageName,
            final ControlManagerSmartWatch2 controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        intent.getIntExtra(ITEM_SELECTED, 0);
        CurrentPath = intent.getStringExtra(CURRENT_PATH);
        ItemSelected = intent.getIntExtra(ITEM_SELECTED,-1);
        Pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
        	// The interval preference is a string. An empty or non-numeric value makes parseInt
        	// throw, so the interval falls back to 3 seconds.
        	SlideShow_Interval = Integer.parseInt(Pref.getString("view_image_slideshow_interval",""));
        }
    	catch(NumberFormatException e){
    		SlideShow_Interval = 3;
    	}
        try {
        	KeepScreenON = Pref.getBoolean("view_image_keep_screen_on_imageview",true);
        }
    	catch(NumberFormatException e){
    		KeepScreenON = true;
    	}
        try {
        	ShowHiddenFiles = Pref.getBoolean("general_show_hidden_files",false);
        }
    	catch(NumberFormatException e){
    		ShowHiddenFiles = false;
    	}
        try {
        	AdvancedTouchMode = Pref.getBoolean("view_image_advanced_touchmode",false);
        }
    	catch(NumberFormatException e){
    		AdvancedTouchMode = false;
    	}
        
        
        // Converts seconds to the milliseconds that postDelayed expects; for example, 3 becomes
        // 3000.
        SlideShow_Interval = (SlideShow_Interval * 1000);
        initializeMenu();
        // Zoom buttons are only wired in advanced mode, so mLayout stays null in plain mode.
        if (AdvancedTouchMode){
        setupClickables(context);
        }
        // The slide show runnable is posted to this handler, so it runs on the thread that built
        // the control.
        mHandler = new Handler();
        // Keep screen on if enabled in preference.
        if (KeepScreenON) {
            setScreenState(2);
        }
    }

    @SuppressLint("DefaultLocale")
	final Runnable RunnableSlideshow = new Runnable() {
        @SuppressLint("DefaultLocale")
		public void run() {
            int i = ItemSelected;
            while( i <= Archivos.length)
            {
            	i++;
            	if ( i >= Archivos.length){
            		return;
            	}
            	// Takes the text after the last dot and lowercases it for the comparisons below. A
            	// path with no dot yields the whole path, which matches no type, so that entry is
            	// skipped.
            	String ext = Archivos[i].getPath().substring(Archivos[i].getPath().lastIndexOf(".")+1); 
     	        ext = ext.toLowerCase();
            	
            	if (ext.equals("jpeg") || ext.equals("jpg")){
            	
            	
            	// Decodes at roughly 300 pixels or more, then centre-crops to 220 wide by 176
            	// high; the argument order is height, then width. The larger decoded bitmap is
            	// recycled once the small copy exists.
            	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
            	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    			Imagen.recycle();
    			
    			sendImage(R.id.imageView1, ImagenChica);
                
                ItemSelected = i;
                
                break;
            
            	}
            	else if (ext.equals("bmp")){
            		
            		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
        			Imagen.recycle();
        			
        			sendImage(R.id.imageView1, ImagenChica);
                    
                    ItemSelected = i;
                    
            		break;
            		
            	}
            	
            	else if (ext.equals("png")){
	            	
            		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
        			Imagen.recycle();
        			
        			sendImage(R.id.imageView1, ImagenChica);
                    
                    ItemSelected = i;
                    
                    break;
            	
            	}
            	
            	else if (ext.equals("gif")){
                	
            		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
        			Imagen.recycle();
        			
        			sendImage(R.id.imageView1, ImagenChica);
                    
                    ItemSelected = i;
                    
                    break;
            	
            	}
            }
            // Reached only after a picture has been shown and the loop has ended with break.
            mHandler.postDelayed(this, SlideShow_Interval);
        }
    };

    

    @Override
    public void onDestroy() {
        // Drops any pending slide show step, so the runnable does not run after the control is
        // destroyed.
        mHandler.removeCallbacks(RunnableSlideshow);
    }

    @Override
    public void onResume() {
    	// The layout is shown before the image is sent, so that imageView1 exists in the displayed
    	// layout.
    	if (AdvancedTouchMode){
    		showLayout(R.layout.image_view_w_zoom, null);
    	}
    	else{
    		showLayout(R.layout.image_view, null);
    	}
    	if(AdvancedTouchMode){
    	// Decodes at the current zoom, then scales to cover 220 by 176 anchored top-left. The
    	// window is cut from that scaled copy at the stored offsets. With offsets 0, the window is
    	// the whole scaled picture.
    	ImagenOriginal = decodeSampledBitmapFromFile(CurrentPath, CurrentZoom, CurrentZoom);
    	Bitmap ImagenPantalla = Bitmap.createBitmap(scaleCrop(ImagenOriginal,DeviceHeight,DeviceWidth),ActualImageX,ActualImageY,DeviceWidth,DeviceHeight);
        sendImage(R.id.imageView1, ImagenPantalla);
        ImagenPantalla.recycle();
    	}
    	else{
    		// Plain mode centre-crops to the screen size, then recycles both bitmaps once the
    		// image has been sent.
    		Bitmap Imagen = decodeSampledBitmapFromFile(CurrentPath, 300, 300);
    		Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    		Imagen.recycle();
        	sendImage(R.id.imageView1, ImagenChica);
        	ImagenChica.recycle();
    	}
    	
    	// Keeps everything up to and including the last slash; for example, /sdcard/Pics/a.jpg
    	// gives /sdcard/Pics/.
    	String PathCarpeta = CurrentPath.substring(0, CurrentPath.lastIndexOf("/")+1);
    	File Carpeta = new File(PathCarpeta); 
		Archivos =  Carpeta.listFiles();
		 // listFiles returns null for a path that is not a readable directory; Archivos is then
		 // left null.
		 if(Archivos != null){
	        	Archivos = PrepararArchivos(Archivos);
	        	}
    	
    }

    @SuppressLint("DefaultLocale")
	@Override
    public void onSwipe(int direction) {
    	// The superclass is called first; everything below depends on AdvancedTouchMode, Press and
    	// CurrentZoom.
    	super.onSwipe(direction);
    	
    	if (!AdvancedTouchMode){
    		// In plain mode, direction 2 searches forward for the next supported image. It also
    		// updates CurrentPath, so zoom and resume use the new file. Reaching the end leaves
    		// the current picture in place.
    		if(direction==2) {
        		
    			int i = ItemSelected;
               while( i <= Archivos.length)
               {
               	i++;
               	if ( i >= Archivos.length){
               		break;
               	}
               	String ext = Archivos[i].getPath().substring(Archivos[i].getPath().lastIndexOf(".")+1); 
        	        ext = ext.toLowerCase();
               	
               	if (ext.equals("jpeg") || ext.equals("jpg")){
               	
		        	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
		        	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
	        		Imagen.recycle();
	        		sendImage(R.id.imageView1, ImagenChica);
	        		ImagenChica.recycle();
	        		ItemSelected = i;
	        		CurrentPath = Archivos[i].getPath();
	        		return;
    	
               	}
        	            	
               	else if (ext.equals("bmp")){
               		
               		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       ItemSelected = i;
                       CurrentPath = Archivos[i].getPath();
               		return;
               		
               	}
               	
               	else if (ext.equals("png")){
   	            	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       ItemSelected = i;
                       CurrentPath = Archivos[i].getPath();
                       return;
                   	
               	}
               	
               	else if (ext.equals("gif")){
                   	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       ItemSelected = i;
                       CurrentPath = Archivos[i].getPath();
                       return;
                   	
                   	}
               }
    		}
    		
    		else  if(direction==3) {
            	
        		
        		
                // Direction 3 searches backward from ItemSelected. Once the index drops below 0,
                // the loop stops and nothing changes; for example, starting at 0 the first step
                // gives -1 and breaks.
                int i = ItemSelected;
               while( i <= Archivos.length)
               {
               	i--;
               	// Guards the array access: negative indices end the search instead of reading
               	// Archivos.
               	if (i >= 0){
               	
                String ext = Archivos[i].getPath().substring(Archivos[i].getPath().lastIndexOf(".")+1); 
    	        ext = ext.toLowerCase();
               	
               	if (ext.equals("jpeg") || ext.equals("jpg")){
               	
               	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
            	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
            	Imagen.recycle();
   				sendImage(R.id.imageView1, ImagenChica);
   				ImagenChica.recycle();
                CurrentPath = Archivos[i].getPath();
                ItemSelected = i;
                
        		break;
        	            	
               	}
               	else if (ext.equals("bmp")){
               		
               		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
               		break;
               		
               	}
               	
               	else if (ext.equals("png")){
   	            	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
                       break;
                   	
               	}
               	
               	else if (ext.equals("gif")){
                   	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
                       break;
                   	
                   	}
               	
               	}
               	else{
               		break;
               	}
            }
        	
        	
        } 
    	}
    	else{
    		
    		// Advanced mode acts only while a touch-down has been recorded, because the pan step
    		// is derived from Press_X and Press_Y.
    		if (Press == 1) {
    			
    			// At the unzoomed level, left and right swipes navigate between files as in plain
    			// mode, and other directions do nothing. At any higher zoom, every direction pans
    			// instead.
    			if (CurrentZoom == 300) {
    				if (direction==2) {
    		    		
    	    			int i = ItemSelected;
    	               while( i <= Archivos.length)
    	               {
    	               	i++;
    	               	if ( i >= Archivos.length){
    	               		return;
    	               	}
    	               	String ext = Archivos[i].getPath().substring(Archivos[i].getPath().lastIndexOf(".")+1); 
    	        	        ext = ext.toLowerCase();
    	               	
    	               	if (ext.equals("jpeg") || ext.equals("jpg")){
    	               	
    			        	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
    			        	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    		        		Imagen.recycle();
    		        		sendImage(R.id.imageView1, ImagenChica);
    		        		ImagenChica.recycle();
    		        		ItemSelected = i;
    		        		CurrentPath = Archivos[i].getPath();
    		        		break;
    				
    	               	}
    	        	            	
    	               	else if (ext.equals("bmp")){
    	               		
    	               		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
    	                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    	           			Imagen.recycle();
    	           			
    	           			sendImage(R.id.imageView1, ImagenChica);
    	           			ImagenChica.recycle();
    	                       ItemSelected = i;
    	                       CurrentPath = Archivos[i].getPath();
    	               		break;
    	               		
    	               	}
    	               	
    	               	else if (ext.equals("png")){
    		            	
    	                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
    	                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    	           			Imagen.recycle();
    	           			
    	           			sendImage(R.id.imageView1, ImagenChica);
    	           			ImagenChica.recycle();
    	                       ItemSelected = i;
    	                       CurrentPath = Archivos[i].getPath();
    	                       break;
    	                   	
    	               	}
    	               	
    	               	else if (ext.equals("gif")){
    	                   	
    	                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
    	                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
    	           			Imagen.recycle();
    	           			
    	           			sendImage(R.id.imageView1, ImagenChica);
    	           			ImagenChica.recycle();
    	                       ItemSelected = i;
    	                       CurrentPath = Archivos[i].getPath();
    	                       break;
    	                   	
    	                   	}
    	               }
    				
    				}
    	    else  if(direction==3) {
        	
        		
        		
                int i = ItemSelected;
               while( i <= Archivos.length)
               {
               	i--;
               	if (i >= 0){
               	
                String ext = Archivos[i].getPath().substring(Archivos[i].getPath().lastIndexOf(".")+1); 
    	        ext = ext.toLowerCase();
               	
               	if (ext.equals("jpeg") || ext.equals("jpg")){
               	
               	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
            	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
            	Imagen.recycle();
   				sendImage(R.id.imageView1, ImagenChica);
   				ImagenChica.recycle();
                CurrentPath = Archivos[i].getPath();
                ItemSelected = i;
                
        		break;
        	            	
               	}
               	else if (ext.equals("bmp")){
               		
               		Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
               		break;
               		
               	}
               	
               	else if (ext.equals("png")){
   	            	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
                       break;
                   	
               	}
               	
               	else if (ext.equals("gif")){
                   	
                   	Bitmap Imagen = decodeSampledBitmapFromFile(Archivos[i].getPath(), 300, 300);
                   	Bitmap ImagenChica = scaleCenterCrop(Imagen,176,220);
           			Imagen.recycle();
           			
           			sendImage(R.id.imageView1, ImagenChica);
           			ImagenChica.recycle();
                       CurrentPath = Archivos[i].getPath();
                       ItemSelected = i;
                       
                       break;
                   	
                   	}
               	
               	}
               	else{
               		return;
               	}
            }
        	
        	
        }
    	    
    	    

    			}
    			else {
    				// Direction 2 moves the window right by half the touch-down x, or clamps it to
    				// the right edge. For example, with width 420, X 0 and Press_X 100, the check
    				// gives 0+33+220=253, which is below 420, so X becomes 50.
    				if (direction == 2) // -> Derecha
    				{
    					if (ActualImageX + (Press_X/3) + DeviceWidth < ImagenOriginal.getWidth()){
    						ActualImageX = ActualImageX + (Press_X/2);
    						
    					}
    					else
    					{
    						ActualImageX = ImagenOriginal.getWidth() - DeviceWidth;
    					}
    				}
    				else if (direction == 3) //                       <- Izquierda
    				{
    					// Direction 3 moves left by DeviceWidth minus half the touch-down x. For
    					// example, Press_X 100 gives a step of 170, so X 200 becomes 30. A result
    					// of 0 or less clamps to 0.
    					if (ActualImageX - (DeviceWidth - (Press_X/2)) > 0){
    						ActualImageX = ActualImageX - (DeviceWidth - (Press_X/2));
    					}
    					else
    					{
    						ActualImageX = 0;
    					}
    				}
    				else if (direction == 0) //                     Abajo
    				{
    					// Direction 0 moves the window down by half the touch-down y, or clamps it
    					// to the bottom edge.
    					if (ActualImageY + (Press_Y/2) + DeviceHeight < ImagenOriginal.getHeight()){
    						ActualImageY = ActualImageY + (Press_Y/2);
    					}
    					else
    					{
    						ActualImageY = ImagenOriginal.getHeight() - DeviceHeight;
    					}
    				} 
    				else if (direction == 1) // A Arriba
    				{
    					// Direction 1 moves up by DeviceHeight minus half the touch-down y,
    					// clamping at the top edge.
    					if (ActualImageY - (DeviceHeight - (Press_Y/2)) > 0){
    						ActualImageY = ActualImageY - (DeviceHeight - (Press_Y/2));
    					}
    					else
    					{
    						ActualImageY = 0;
    					}
    				}
    				
    				// A final clamp keeps the window inside ImagenOriginal; createBitmap throws if
    				// the window extends past the bitmap.
    				if(ActualImageX + DeviceWidth > ImagenOriginal.getWidth())
    				{
    					ActualImageX = ImagenOriginal.getWidth() - DeviceWidth;
    				}
    				if(ActualImageY + DeviceHeight > ImagenOriginal.getHeight())
    				{
    					ActualImageY = ImagenOriginal.getHeight() - DeviceHeight;
    				}
    				// Cuts the visible window, sends it, then recycles the cut copy.
    				// ImagenOriginal is kept for further panning.
    				Bitmap ImagenPantalla = Bitmap.createBitmap(ImagenOriginal,ActualImageX,ActualImageY,DeviceWidth,DeviceHeight);
    				sendImage(R.id.imageView1, ImagenPantalla);
    				ImagenPantalla.recycle();
    				
    			}

    		}
    		// Clears the press state, so each swipe needs a fresh touch-down before it acts again.
    		Press = 0;
			Press_X = 0;
			Press_Y = 0;
    		
    	}
        }
    @Override
    public void onTouch(final ControlTouchEvent event) {
    	// Action 0 records the touch-down point that the next swipe uses. Action 2 clears it and,
    	// in advanced mode, tracks double presses.
    	int action = event.getAction();
    	if (action == 0) {
    		Press = 1;
    		Press_X = event.getX();
    		Press_Y = event.getY();
    	} else if (action == 2) {
    		Press = 0;
			Press_X = 0;
			Press_Y = 0;
    		if (AdvancedTouchMode) {
    			// The first release stores its timestamp; a second release less than 1000 ms later
    			// sets DoublePress and clears the timestamp. For example, releases at 5000 and
    			// 5600 are 600 ms apart, so DoublePress becomes 1. A slower second release clears
    			// both.
    			if (Press_Time != 0) {
    				if ((event.getTimeStamp() - Press_Time) < 1000) {
    					DoublePress = 1;
    					Press_Time = 0;
    				} else {
    					Press_Time = 0;
    					DoublePress = 0;
    				}
    			} else {
    				Press_Time = event.getTimeStamp();
    				DoublePress = 0;
    			}
    		}
    	}
    	
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        // Forwards host click events to the parsed layout, so the zoom button listeners run; a
        // reference of -1 carries no target.
        if (event.getLayoutReference() != -1) {
            mLayout.onClick(event.getLayoutReference());
        } 
    }

    /**
     * Inflates the zoom layout, converts it into a ControlViewGroup and attaches the zoom-in and
     * zoom-out handlers to its two buttons.
     */
    private void setupClickables(Context context) {
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.image_view_w_zoom, null);
        mLayout = parseLayout(layout);
        if(mLayout != null){
        ControlView upperRight = (ControlView) mLayout.findViewById(R.id.zoomUp);
        upperRight.setOnClickListener(new ControlView.OnClickListener() {
            
            public void onClick() {
            	// Multiplies the zoom by 1.4 and truncates. The sequence from 300 is 420, 588,
            	// 823, then 1152, which is clamped to 1000. In the clamped case nothing is decoded
            	// or redrawn.
            	float ValorViejo = CurrentZoom;	
            	CurrentZoom = (int)(ValorViejo * 1.4F);
            	if (CurrentZoom > 1000)
            	{
            		CurrentZoom = 1000;
            	}

            	else {
            	// Scales to cover a CurrentZoom-sided square anchored top-left, so any overflow on
            	// the longer side is cut off. Then the window offsets are clamped to the new size.
            	ImagenOriginal = decodeSampledBitmapFromFile(CurrentPath, CurrentZoom, CurrentZoom);
            	ImagenOriginal = scaleCrop(ImagenOriginal,CurrentZoom,CurrentZoom);
            	if(ActualImageX + DeviceWidth > ImagenOriginal.getWidth())
				{
					ActualImageX = ImagenOriginal.getWidth() - DeviceWidth;
				}
				if(ActualImageY + DeviceHeight > ImagenOriginal.getHeight())
				{
					ActualImageY = ImagenOriginal.getHeight() - DeviceHeight;
				}
				// Sends the visible window and recycles it.
				Bitmap ImagenPantalla = Bitmap.createBitmap(ImagenOriginal,ActualImageX,ActualImageY,DeviceWidth,DeviceHeight);
				sendImage(R.id.imageView1, ImagenPantalla);
				ImagenPantalla.recycle();
				ImagenOriginal = decodeSampledBitmapFromFile(CurrentPath, CurrentZoom, CurrentZoom);
            	}
            }
        });
        ControlView bottomRight = (ControlView) mLayout.findViewById(R.id.zoomDown);
        bottomRight.setOnClickListener(new ControlView.OnClickListener() {

            
            public void onClick() {

            	// Divides the zoom by 1.4 and truncates. From 823 the sequence is 587, 419, then
            	// 299, which is raised to the 300 floor.
            	float ValorViejo = CurrentZoom;
            	CurrentZoom = (int)(ValorViejo / 1.4F);
            	if (CurrentZoom < 300)
            	{
            		CurrentZoom = 300;
            	}

				ImagenOriginal = decodeSampledBitmapFromFile(CurrentPath, CurrentZoom, CurrentZoom);
				// At the floor, the image is scaled to the screen size (176 high, 220 wide) so the
				// whole view fits. Above it, the image is scaled to a CurrentZoom-sided square as
				// when zooming in.
				if (CurrentZoom == 300) {
					ImagenOriginal = scaleCrop(ImagenOriginal, DeviceHeight, DeviceWidth);
				} else {
					ImagenOriginal = scaleCrop(ImagenOriginal, CurrentZoom,
							CurrentZoom);
				}

				// Pulls the window back inside the smaller bitmap before cutting, since zooming
				// out shrinks its bounds.
				if (ActualImageX + DeviceWidth > ImagenOriginal.getWidth()) {
					ActualImageX = ImagenOriginal.getWidth() - DeviceWidth;
				}
				if (ActualImageY + DeviceHeight > ImagenOriginal.getHeight()) {
					ActualImageY = ImagenOriginal.getHeight() - DeviceHeight;
				}
				Bitmap ImagenPantalla = Bitmap.createBitmap(ImagenOriginal,
						ActualImageX, ActualImageY, DeviceWidth, DeviceHeight);
				sendImage(R.id.imageView1, ImagenPantalla);
				ImagenPantalla.recycle();
            	ImagenOriginal = decodeSampledBitmapFromFile(CurrentPath, CurrentZoom, CurrentZoom);

            }
        });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any queued slide show step while the control is paused.
        mHandler.removeCallbacks(RunnableSlideshow);
    }

    /**
     * Handler for timing events.
     */
    private Handler mHandler;

    /**
     * Scales the image to fill the view keeping the image aspect
     * @param source picture to view
     * @param newHeight height of the view
     * @param newWidth width of the view
     * @return cropped image
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Taking the larger factor makes the scaled image cover the whole target, overflowing on
        // one axis. For example, a 400x300 source into 220x176 gives factors 0.55 and 0.587. The
        // image is scaled by 0.587 to about 235x176.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(source, matrix, null);

        return dest;
    }
    
    /**
     * Uses the same cover scaling as scaleCenterCrop, but pins the image to the top-left corner,
     * so the overflow is cut only from the right or bottom. For example, a 300x200 source into
     * 420x420 scales by 2.1 to 630x420, and the right 210 pixels are cut.
     */
    public static Bitmap scaleCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // The scaled bitmap is anchored at the upper left corner
        float left = 0;
        float top = 0;

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(source, matrix, null);

        return dest;
    }
    
    /**
     * Performs the same top-left anchored cover scaling as scaleCrop.
     */
    public static Bitmap scale(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // The scaled bitmap is anchored at the upper left corner
        float left = 0;
        float top = 0;

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(source, matrix, null);

        return dest;
    }
    
    /**
     * Runs two passes. The first reads only the dimensions, and the second decodes at the
     * power-of-two sample size from calculateInSampleSize. BitmapFactory returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight ) {
        
    // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
 
    // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
 
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
    }

	
	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
	 * For example, 2000x1500 with a 300 request halves to 1000x750; the loop gives 2, then 4, and
	 * stops at 750/4=187. The image decodes at 500x375.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
 
        // Images already within the requested size keep a sample size of 1; undecodable files
        // report -1 dimensions and also stay at 1.
        if (height > reqHeight || width > reqWidth) {
 
    // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
 
    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
    // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
 
        return inSampleSize;
    }
	
	/**
	 * Builds the two one-item option menus that onKey chooses between; each Bundle carries the
	 * item id and an icon URI.
	 */
	private void initializeMenu() {
	        
	        mMenuItemsIcons_Start[0] = new Bundle();
	        mMenuItemsIcons_Start[0].putInt("menuItemId", MENU_ITEM_START_SLIDESHOW);
	        mMenuItemsIcons_Start[0].putString("menuItemIcon", ExtensionUtils.getUriString(
	                mContext, R.drawable.menu_item_start_slideshow));
	        
	        mMenuItemsIcons_Stop[0] = new Bundle();
	        mMenuItemsIcons_Stop[0].putInt("menuItemId", MENU_ITEM_START_SLIDESHOW);
	        mMenuItemsIcons_Stop[0].putString("menuItemIcon", ExtensionUtils.getUriString(
	                mContext, R.drawable.menu_item_stop_slideshow));
	    }
	
	@Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        // Show the slide show menu when the options key is released
        if (action == 1
                && keyCode == 8) {
            // Shows the stop icon while the slide show runs, and the start icon otherwise.
            if (Slideshow) {
                showMenu(mMenuItemsIcons_Stop);
            } else {
                showMenu(mMenuItemsIcons_Start);
            }
            
        }
    }
	
	@SuppressLint("DefaultLocale")
	@Override
    public void onMenuItemSelected(final int menuItem) {
        // Starting waits one full interval before the first advance, and stopping removes the
        // queued step.
        if (menuItem == MENU_ITEM_START_SLIDESHOW) {
            if (!Slideshow) {
                Slideshow = true;
                mHandler.postDelayed(RunnableSlideshow, SlideShow_Interval);
            } else {
                Slideshow = false;
                mHandler.removeCallbacks(RunnableSlideshow);
            }
        }
    }
	
	/**
	 * Returns a new array without names that start with a dot (unless hidden files are enabled),
	 * sorted by name with folders first. Any exception returns the argument as it was passed.
	 */
	protected File[] PrepararArchivos(File[] ArchivosFinal)
    {
		try{
        if (ArchivosFinal != null)
        {
            List<File> FileList = new ArrayList<File>();
            // Copies into an ArrayList, because the list from Arrays.asList cannot have elements
            // removed.
            FileList.addAll(Arrays.asList(ArchivosFinal));

            if (!ShowHiddenFiles){
            for (int i = 0; i < FileList.size(); i++)
            {
                if (FileList.get(i).getName().startsWith("."))
                {
                    FileList.remove(i);
                    // Steps back after a removal, so the element shifted into this slot is also
                    // checked. For example, with .a, .b, c, removing .a brings .b to index 0,
                    // which is then tested.
                    i--;
                }
            }
            }

            Collections.sort(FileList, new SortFileName());
            // Collections.sort is stable, so this second pass moves folders ahead of files while
            // keeping the name order from the first pass within each group.
            Collections.sort(FileList, new SortFolder());
            ArchivosFinal = new File[FileList.size()];
            FileList.toArray(ArchivosFinal);
        }
		}
		catch ( Exception ex)
		{
			
		}
        return ArchivosFinal;
    }

    final class SortFileName implements Comparator<File>
    {
        public int compare(File f1, File f2)
        {
            // Compares names case-insensitively, so Beach.jpg sorts before car.png.
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    final class SortFolder implements Comparator<File>
    {
        public int compare(File f1, File f2)
        {
            // Returns 0 when both are folders or both are files, so the stable sort leaves their
            // name order alone; otherwise the folder sorts first.
            if ((f1.isDirectory() && f2.isDirectory())
                || (!f1.isDirectory() && !f2.isDirectory()))
                return 0;
            if (f1.isDirectory() && !f2.isDirectory())
                return -1;
            return 1;
        }
    }
    
}
