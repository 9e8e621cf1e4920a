/*
 * Loads a Drawable from the app's assets by file name through the static myDrawables map. The
 * three sticker names are always reread and overwrite their entry. Other names are served from the
 * map when present and are otherwise loaded and stored.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
class AssetsGetImage {
	
	
	
	Drawable getDrawableImage(Context context, String file_name) {
		
		Drawable image = null;
		try {

			// Sticker images are always reloaded from assets instead of being served from the cache
			if(file_name.equalsIgnoreCase("sticker_manual_entry.png") ||
					file_name.equalsIgnoreCase("sticker_manual_entry_small.png") ||
					file_name.equalsIgnoreCase("sticker_smalll.png")) {
				
				try (InputStream stream = context.getAssets().open(
						file_name)) {
					image = Drawable.createFromStream(stream, "image");
				}
				
				AssetsStoringImages.myDrawables.put(file_name, image);
				
				
				
			} else {
				
				
				if(AssetsStoringImages.myDrawables.containsKey(new String(file_name))) {
					
					image = AssetsStoringImages.myDrawables.get(file_name);
					
				} else {
					
					try (InputStream stream = context.getAssets().open(
							file_name)) {
						image = Drawable.createFromStream(stream, "image");
					}
					AssetsStoringImages.myDrawables.put(file_name, image);
					
				}

			}
		
		} catch (IOException ex) {
			// On a missing or unreadable asset the stack trace is printed, nothing is cached, and
			// null is returned.
			ex.printStackTrace();
		}
	
		return image;
	}
	
}
