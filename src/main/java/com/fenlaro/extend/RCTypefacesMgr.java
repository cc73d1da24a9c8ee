/*
 * Resolves font names to Typeface objects and caches each result by name and style in a static map
 * shared by all callers. getTypeface() tries an asset file with a .ttf and then a .otf extension,
 * then a .ttf file under /system/fonts, then the platform default typeface. getFontNames() lists
 * the system .ttf names that the /system/fonts step can load. The nested key class gives the cache
 * value equality on name and style.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RCTypefacesMgr {
	private static HashMap<TypefaceKey, Typeface> sCacheTypefaces = new HashMap<TypefaceKey, Typeface>();
	
	public static String[] getFontNames() {
		List<String> fontNames = new ArrayList<String>();
		
		File path = new File("/system/fonts/");
	    File[] files = path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".ttf");
			}
	    });

	    for (int i = 0, n = files.length; i < n; i++) {
	    	String fontName = files[i].getName();
	    	// Each name loses its last .ttf suffix, so "Serif-Bold.ttf" becomes "Serif-Bold".
	    	fontName = fontName.subSequence(0, fontName.lastIndexOf(".ttf")).toString();
	    	fontNames.add(fontName);
	    }
	    
	    return fontNames.toArray(new String[fontNames.size()]);
	}

	public static Typeface getTypeface(String fontName, boolean bold) {
		Typeface typeface = null;
		
		// Bold and normal requests for the same name are cached separately, because the style is
		// part of the key.
		TypefaceKey key = new TypefaceKey(fontName, bold ? Typeface.BOLD : Typeface.NORMAL);
		if (!sCacheTypefaces.containsKey(key)) {			
			Context context = RCMoaiRuntime.getContext();
			String assetpath = fontName + ".ttf";
			if (!RCFileServices.doesAssetFileExist(context, assetpath)) {
				assetpath = fontName + ".otf";
				if (!RCFileServices.doesAssetFileExist(context, assetpath)) {
					assetpath = null;
				}
			}			
			
			if (assetpath != null) {
				typeface = Typeface.createFromAsset(context.getAssets(),				
						RCFileServices.normalizeAssetsPath(assetpath));
			} else {
				// typefaceCreateFromFile returns null for a missing file, which sends the lookup
				// on to the default typefaces.
				typeface = typefaceCreateFromFile("/system/fonts/" + fontName + ".ttf");
				
				if (typeface == null) {			
					if (bold) {
						typeface = Typeface.DEFAULT_BOLD;	
					} else {
						typeface = Typeface.DEFAULT;
					}
				}
				
				if (typeface == null) {
					typeface = Typeface.create((String)null, bold ? Typeface.BOLD: Typeface.NORMAL);
				}				
			}	
			
			// Only non-null results are cached, so a failed lookup is tried again on the next
			// call.
			if (typeface != null) {
				sCacheTypefaces.put(key, typeface);
			}
			
		} else {
			typeface = sCacheTypefaces.get(key);
		}		
		
		return typeface;
	}
	
	private static Typeface typefaceCreateFromFile(String pathname) {
		return (new File(pathname).exists()) ? Typeface.createFromFile(pathname) : null;
	}
	
	private static class TypefaceKey {		
		private String fontName;
		private int fontStyle;
		
		public TypefaceKey(String fontName, int fontStyle) {
			this.fontName = fontName;
			this.fontStyle = fontStyle;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof TypefaceKey) ? equals((TypefaceKey)o): false;
		}
		
		public boolean equals(TypefaceKey rightKey) {
			return this == rightKey || 
					(fontName == null ? rightKey.fontName == null : fontName.equals(rightKey.fontName)) &&
					fontStyle == rightKey.fontStyle;							
		}

		@Override
		public int hashCode() {
			// Matches equals: a null name hashes as 0, so (null, Typeface.BOLD) hashes to 0 * 31 +
			// 1 = 1.
			return (fontName == null ? 0 : fontName.hashCode()) * 31 + fontStyle;
		}
	}
}
