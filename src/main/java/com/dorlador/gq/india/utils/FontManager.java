/*
 * Lazily created, process-wide holder of Typeface objects loaded from the app's assets. Callers
 * take the instance from get() and must call initFonts or initFontsGQ with a Context before
 * reading the matching fields, which stay null until then. The two init methods fill separate sets
 * of fields, and fontLatoHeavy is set only by initFontsGQ.
 */
package com.dorlador.gq.india.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
	
	/**
	 * Created by the first get() call and reused by every later one.
	 */
	private static FontManager instance;
	
	public Typeface fontLatoRegular;
	public Typeface fontLatoItalic;
	public Typeface fontLatoSemiBold;
	public Typeface fontLatoBold;
	public Typeface fontLatoLight;
	public Typeface fontLatoMedium;
	public Typeface fontEffraBold;
	public Typeface fontTabletGothicCondensedHeavy;
	public Typeface fontTabletGothicWideLight;

	
	public Typeface fontGQBatonLigth;
	public Typeface fontGQBatonExtraBold;
	public Typeface fontGQAYSerifBold;
	public Typeface fontGQAYSlabBold;
	public Typeface fontGQBatonLightItalic;
	public Typeface fontGQTabletGothicWideLight;
	public Typeface fontGQTabletGothicCondensedHeavy;
	
	public Typeface fontHydraOffcBold;
	
	public Typeface fontLatoHeavy;
	
	public static FontManager get(){
		if (instance == null){
			instance = new FontManager();
		}
		return instance;
	}
	
	/**
	 * Loads nine faces from asset files; calling it again replaces the fields with newly created
	 * Typeface objects.
	 */
	public void initFontsGQ(Context c){

		fontGQBatonLigth = Typeface.createFromAsset(c.getAssets(), "GQBaton-Light.otf");
        fontGQBatonExtraBold = Typeface.createFromAsset(c.getAssets(), "GQBaton-ExtraBold.otf");
        fontGQAYSerifBold = Typeface.createFromAsset(c.getAssets(), "GQAYSerif-Bold.otf");
        fontGQAYSlabBold = Typeface.createFromAsset(c.getAssets(), "GQAYSlab-Bold.otf");
        
        fontGQBatonLightItalic = Typeface.createFromAsset(c.getAssets(), "GQBaton-LightItalic.otf");
        // These two files are also loaded by initFonts into the fontTabletGothic fields; each
        // method creates its own Typeface, so the two pairs are separate objects.
        fontGQTabletGothicWideLight = Typeface.createFromAsset(c.getAssets(), "Tablet Gothic Wide-Light.otf");
        fontGQTabletGothicCondensedHeavy = Typeface.createFromAsset(c.getAssets(), "Tablet Gothic Condensed-Heavy.otf");
        
        fontHydraOffcBold = Typeface.createFromAsset(c.getAssets(), "HydraOffc-Bold.ttf");
        
        fontLatoHeavy = Typeface.createFromAsset(c.getAssets(), "Lato-Heavy.ttf");

	}
	
	/**
	 * Fills the Lato, Effra and Tablet Gothic fields only; the GQ fields keep whatever they held
	 * before.
	 */
	public void initFonts(Context c){
		fontLatoRegular = Typeface.createFromAsset(c.getAssets(), "Lato-Regular.ttf");
		fontLatoItalic = Typeface.createFromAsset(c.getAssets(), "Lato-Italic.ttf");
		fontLatoSemiBold = Typeface.createFromAsset(c.getAssets(), "Lato-Semibold.ttf");
		fontLatoBold = Typeface.createFromAsset(c.getAssets(), "Lato-Bold.ttf");
		fontLatoLight = Typeface.createFromAsset(c.getAssets(), "Lato-Light.ttf");
		fontLatoMedium = Typeface.createFromAsset(c.getAssets(), "Lato-Medium.ttf");
		fontEffraBold = Typeface.createFromAsset(c.getAssets(), "Effra_Bd.ttf");
		
		fontTabletGothicCondensedHeavy = Typeface.createFromAsset(c.getAssets(), "Tablet Gothic Condensed-Heavy.otf");
		fontTabletGothicWideLight = Typeface.createFromAsset(c.getAssets(), "Tablet Gothic Wide-Light.otf");


		
	}

}
