/*
 * Shows a text file on the watch as a scrollable page of lines. The constructor takes the file
 * path from the launching intent and reads display preferences. onResume picks a layout by font
 * size, reads the file, splits overlong lines by measuring them with getHeight, and sends the
 * first screenful. onTouch records where a press started, and onSwipe uses that Y position to move
 * the window Inicio..Fin over Lineas and resend it through Join. onSwipe reads Lineas and TSize as
 * filled by onResume, so onResume must run first.
 */
package com.mirevel.SmartWatch_FileExplorer.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mirevel.SmartWatch_FileExplorer.R;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ViewTextControl extends ManagedControlExtension 
{

	String BufferCompleto;
	String BufferPantalla;
	/**
	 * Display lines after overlong source lines have been split so that each fits on one row.
	 */
	String[] Lineas;
	int[] LineasTam;
	int[] LineasTamCant;
	
	/**
	 * Set to 1 by onTouch on a press and cleared by each swipe, so a swipe scrolls only after a
	 * recorded press.
	 */
	int Press = 0;
	int Press_X = 0;
	int Press_Y = 0;
	
	int TSize; // Text Size in pixels
	
	/**
	 * Inicio and Fin are the first and last visible line indexes; Join treats Fin as inclusive.
	 */
	int Inicio = 0;
	int Fin = 0;
	
	public static final String ITEM_SELECTED = "ITEM_SELECTED";
	public static final String CURRENT_PATH = "CURRENT_PATH";
	private String CurrentPath;
	
	SharedPreferences Pref;
	
	boolean KeepScreenON;
	boolean ShowHiddenFiles;
	String TextSize;
	
	public ViewTextControl(Context context, String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) 
	{
		super(context, hostAppPackageName, controlManager, intent);
		
		intent.getIntExtra("ITEM_SELECTED", 0);
		this.CurrentPath = intent.getStringExtra("CURRENT_PATH");
		Pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		try
		{
			KeepScreenON = Pref.getBoolean("view_text_keep_screen_on_textview", false);
		}
		catch(NumberFormatException nfe)
		{
			KeepScreenON = false;
		}
		
		try
		{
			ShowHiddenFiles = Pref.getBoolean("general_show_hidden_files", false);
		}
		catch(NumberFormatException nfe)
		{
			ShowHiddenFiles = false;
		}
		
		try
		{
			TextSize = Pref.getString("view_text_font_size", "");
		}
		catch(NumberFormatException nfe)
		{
			TextSize = "Small";
		}
		// A missing preference comes back as the empty default, which falls back to Small.
		if("".equals(TextSize))
			TextSize = "Small";

		if (KeepScreenON)
			setScreenState(2);
	}
	
	@Override
	public void onResume()
	{
        // Any other stored value shows no layout.
        if(TextSize.equals("Small"))
        	showLayout(R.layout.text_view_small, null);
        else if(TextSize.equals("Medium"))
        	showLayout(R.layout.text_view_medium, null);
        else if(TextSize.equals("Big"))
        	showLayout(R.layout.text_view_big, null);
        
        try
        {
	        this.sendText(R.id.editText1, this.mContext.getResources().getString(R.string.text_view_opening_file));
	        File ArchivoTXT = new File(CurrentPath);
	    	FileInputStream fIn = new FileInputStream(ArchivoTXT);
	    	BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
	    	String aDataRow = "";
	    	String aBuffer = "";	    
	    	// readLine strips line terminators, so each line gets "\n" back and the split below
	    	// recovers them; trailing empty lines are dropped by split.
	    	while ((aDataRow = myReader.readLine()) != null) 
	    	{
	    		aBuffer += aDataRow + "\n";
	    	}
	    	myReader.close();
			this.sendText(R.id.editText1, this.mContext.getResources().getString(R.string.text_view_loading));

	    	BufferCompleto = aBuffer;
	    	Lineas = BufferCompleto.split("\\r?\\n");
	    	
	    	int i;
	    	int LineaLargo, LineaActual, TamCortar, Largo;
	    	int WidthM = 220;
			LineasTam = new int[Lineas.length];
			LineasTamCant = new int[Lineas.length];
			TSize = 0;
	    	if(TextSize.equals("Small"))
	    		TSize = 10;
	    	else if(TextSize.equals("Medium"))
	    		TSize = 13;
	    	else if(TextSize.equals("Big"))
	    		TSize = 15;
	    	
	    	setScreenState(2);

	    	
    	    for (i = 0; i < Lineas.length; i++)
    	    {
    	    	// A line fits on one row when its measured height minus 4 is at most TSize + 5 (15
    	    	// px for Small); anything taller has wrapped.
    	    	if ((getHeight(mContext, Lineas[i], TSize, WidthM) - 4) > (TSize + 5)) // Esta linea excede el tamaño
    	    	{
    	    		LineaActual = getHeight(mContext, Lineas[i], TSize, WidthM) - 4;
    	    		TamCortar = 0;
    	    		// Each pass finds a prefix of the remaining text, starting at TamCortar, that
    	    		// fits on one row, inserts '\n' after it, and then measures the remainder.
    	    		while(LineaActual > (TSize + 5))
    	    		{    	    			
    		    		LineaLargo = Lineas[i].length();
    	    			Largo = Lineas[i].length();
    	    			while(true) // Shorten the segment until it fits in a single line, then break it there
    	    			{  	
        	    			int LineaAM = getHeight(mContext, Lineas[i].substring(TamCortar, LineaLargo), TSize, WidthM) - 4;
        	    			if (LineaAM < TSize + 5)
        	    			{
        	    				// The inserted newline shifts later text by one, so the next
        	    				// segment starts at LineaLargo + 1.
        	    				Lineas[i] = Lineas[i].substring(0, LineaLargo) + '\n' + Lineas[i].substring(LineaLargo, Largo);
        	    				LineaActual = getHeight(mContext, Lineas[i].substring(LineaLargo + 1, Largo), TSize, WidthM) - 4;
        	    				TamCortar = LineaLargo + 1;
        	    				break;
        	    			}
        	    			else
        	    			{
        	    				// The cut point moves back coarsely on long segments. A 1200-char
        	    				// segment is first tried at 400 chars, then at 320 by steps of 80,
        	    				// and the last steps are 10, so a cut may fall short of the
        	    				// longest fitting prefix.
        	    				if ((LineaLargo - TamCortar) > 1000)
        	    					LineaLargo -= 800;
        	    				else if ((LineaLargo - TamCortar) > 100)
        	    					LineaLargo -= 80;
        	    				else
        	    					LineaLargo -= 10;
        	    			}
        	    		}
    	    		}
    	    	}
    	    }
    	    // Rejoining and splitting again turns the inserted breaks into separate entries in
    	    // Lineas.
    	    String LineasUnidas = Join(Lineas, 0, Lineas.length);
    	    Lineas = LineasUnidas.split("\\r?\\n");
    	    
    	    // Each line counts as TSize px until the sum exceeds 170. For Small, i=17 brings the
    	    // sum to 180, so Fin=17 and indexes 0..17 are shown. A shorter file leaves Fin at the
    	    // length, which Join clamps.
    	    int Total = 0;
    	    Inicio = 0;
    	    Fin = Lineas.length;
    	    for (i = Inicio; i < Lineas.length; i++)
    	    {
    	    	Total += TSize;
    	    	if (Total > 170)
    	    	{
    	    	    Fin = i;
    	    	    Total -= TSize;
    	    	    break;
    	    	}
    	    }
    	    
    	    BufferPantalla = Join(Lineas, Inicio, Fin);
	    	this.sendText(R.id.editText1, BufferPantalla);
		}
        catch (FileNotFoundException e1) 
        {
        	e1.printStackTrace();
        }
        catch (IOException e1) 
        {
        	e1.printStackTrace();
        }
	}	

	/**
	 * Builds a throwaway TextView at the given pixel size, limits its width to deviceWidth with no
	 * height limit, and returns the wrapped height in pixels.
	 */
	public static int getHeight(Context context, String text, int textSize, int deviceWidth) 
	{
	    TextView textView = new TextView(context);
	    textView.setText(text);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    textView.measure(widthMeasureSpec, heightMeasureSpec);
	    return textView.getMeasuredHeight();
	}


    /**
     * Joins Start..End inclusive with "\n", stopping at the array end. It returns "" when Start is
     * past the end.
     */
    public String  Join(String[] Array, int Start, int End)
    {
    	String Salida = "";
    	for(int i = Start; i <= End && i < Array.length; i++)
    	{
    		if( i != Start)
    			Salida += "\n" + Array[i];
    		else
    			Salida = Array[i];
    	}
    	return Salida;
    }
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onTouch(ControlTouchEvent event) 
	{
		int action = event.getAction();
		if (action == 0) // Press
		{
			Press = 1;
			Press_X = event.getX();
			Press_Y = event.getY();
		}
		else if (action == 2)
		{
			Press = 0;
			Press_X = 0;
			Press_Y = 0;
		}
	}
	
	@Override
    public void onSwipe(int direction) 
	{
		super.onSwipe(direction);
        // Direction 0 moves the window forward. The step depends on where the press started: below
        // 70 gives 1 line, 70–120 gives 2, 120–174 gives 3. A Y of exactly 70 or 120, or 174 and
        // above, gives 0.
        if (direction == 0)
        {
        	if (Press == 1)
        	{
        		int CantidadDeLineasADesplazar = 0;
        		if(Press_Y < 70)
        			CantidadDeLineasADesplazar = 1;
        		else if(Press_Y > 70 && Press_Y < 120)
        			CantidadDeLineasADesplazar = 2;
        		else if(Press_Y > 120 && Press_Y < 174)
        			CantidadDeLineasADesplazar = 3;
        		
        		this.Inicio += CantidadDeLineasADesplazar;
        		// Once Inicio passes the last line it is pinned to the length and nothing is
        		// resent.
        		if(this.Inicio < this.Lineas.length)
	        	{
		        	int Total = 0;
		        	int i;
		        	for (i = this.Inicio; i < this.Lineas.length; i++)
		        	{
		        		Total += this.TSize;
		        	    if (Total > 170)
		        	    {
		        	        Fin = i;
		        	        Total -= this.TSize;
		        	        break;
		        	    }
		        	}
		        	// If the remaining lines never exceeded 170 px, the window ends at the last
		        	// line.
		        	if (i >= this.Lineas.length)
		        		Fin = this.Lineas.length - 1;
		        	this.BufferPantalla = Join(this.Lineas, this.Inicio, Fin);
		        	this.sendText(R.id.editText1, this.BufferPantalla);
	        	}
        		else
        			this.Inicio = this.Lineas.length;
        	}
        	
    		// Cleared so the next swipe needs a fresh press.
    		Press = 0; // Reset Touchs
    		Press_X = 0;
    		Press_Y = 0;
        }
        else if (direction == 1)
        {
        	// Direction 1 moves backward with the mapping reversed, so a press near the top
        	// scrolls 3 lines.
        	if (Press == 1)
        	{
        		int CantidadDeLineasADesplazar = 0;
        		if(Press_Y < 70)
        			CantidadDeLineasADesplazar = 3;
        		else if(Press_Y > 70 && Press_Y < 120)
        			CantidadDeLineasADesplazar = 2;
        		else if(Press_Y > 120 && Press_Y < 174)
        			CantidadDeLineasADesplazar = 1;
        		
        		this.Inicio -= CantidadDeLineasADesplazar;
        		if(this.Inicio < 0)
        			this.Inicio = 0;
	        	
        		// Fin changes only when the 170 px limit is crossed; otherwise it keeps its
        		// earlier value.
        		int Total = 0;
	        	for (int i = this.Inicio; i < this.Lineas.length; i++)
	        	{
	        		Total += this.TSize;
	        	    if (Total > 170)
	        	    {
	        	        Fin = i;
	        	        Total -= this.TSize;
	        	        break;
	        	    }
	        	}
	        	
	        	this.BufferPantalla = Join(this.Lineas, this.Inicio, Fin);
	        	this.sendText(R.id.editText1, this.BufferPantalla);
        	}
        	
    		Press = 0; // Reset Touchs
    		Press_X = 0;
    		Press_Y = 0;
        }
    }
}
