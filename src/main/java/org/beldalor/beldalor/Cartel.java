/*
 * Shows the image at the "url" intent extra in a zoomable view, capped at 4x zoom. The "url" extra
 * is required, since getExtras() is used without a null check.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class Cartel extends Activity {	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		TouchImageView imgCartel = new TouchImageView(this);						
				
		String url = getIntent().getExtras().getString("url");				
		ImageDownloader imageDownloader = new ImageDownloader(); 
				
		imageDownloader.download(url, imgCartel);				
		imgCartel.setMaxZoom(4f);					
		setContentView(imgCartel);						
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ignore orientation/keyboard change
		super.onConfigurationChanged(newConfig);			
	}	
}
