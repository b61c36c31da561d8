/*
 * Shows a splash screen with fade-in and spinning logo animations while a background task checks
 * two remote files for changes. onCreate starts that check, then sets the layout and starts the
 * animations. onResume restarts the animations and onPause clears them. A touch moves on to
 * BeldaLorActivity only after the centre animation has ended, which is tracked in finalizada. The
 * background task compares each file's Last-Modified header with a timestamp stored in shared
 * preferences and saves a 0/1 flag saying whether either file has changed.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SplashScreen extends Activity {
	boolean finalizada;
	/**
	 * True when the display rotation is 0 or 180; it decides whether the second logo is animated,
	 * and onPause reads it to clear that same view.
	 */
	boolean vertical; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The task receives the aldeas URL first and the rutas URL second, which matches uri[0]
		// and uri[1] in doInBackground.
		new CompruebaActualizaciones().execute(getString(R.string.file_remoto_aldeas), getString(R.string.file_remoto_rutas));
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		startAnimating();
	}

	private void startAnimating() {
		Display display = ((WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int rotacion = display.getRotation();
    	
    	vertical = (rotacion == Surface.ROTATION_0 || rotacion == Surface.ROTATION_180);

		// Reset on every start, including from onResume, so touches are ignored until the
		// restarted animation ends again.
		finalizada = false;
		ImageView logo1 = (ImageView)findViewById(R.id.imageViewSplashLogo);
		Animation startAnimation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		logo1.startAnimation(startAnimation1);

		if (vertical) {
			ImageView logo2 = (ImageView)findViewById(R.id.imageViewSplashPie);
			Animation startAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_in2);
			logo2.startAnimation(startAnimation2);
		}

		ImageView centro = (ImageView)findViewById(R.id.imageViewSplashCentro);
		Animation spinin = AnimationUtils.loadAnimation(this, R.anim.custom_anim);
		centro.startAnimation(spinin);
		spinin.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finalizada = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageView logo1 = (ImageView)findViewById(R.id.imageViewSplashLogo);
		logo1.clearAnimation();
		if (vertical) {
			ImageView logo2 = (ImageView)findViewById(R.id.imageViewSplashPie);
			logo2.clearAnimation();
		}
		ImageView centro = (ImageView)findViewById(R.id.imageViewSplashCentro);
		centro.clearAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnimating();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before the end are consumed but do nothing, because true is returned in both
		// cases.
		if (finalizada) {
			Intent mainActivity = new Intent(this, BeldaLorActivity.class);
			startActivity(mainActivity);
			// Finishing removes the splash from the back stack, so Back does not return to it.
			finish();
		}
		return true;
	}
	
    class CompruebaActualizaciones extends AsyncTask<String, Void, String[]> {
    	private SharedPreferences prefs; 
    	private String prefName = "PanMTBprefs";

    	private static final String ACTUALIZACION_TIMESTAMP_ALDEAS = "actualizaciontimestampaldeas";
    	private static final String ACTUALIZACION_TIMESTAMP_RUTAS = "actualizaciontimestamprutas";
    	private static final String ACTUALIZACIONES = "actualizaciones_disponibles";
    
    	protected String[] doInBackground(String... uri) {
    		URLConnection urlc;
    		// Slots 1 and 2 become "-1" when the aldeas or rutas check throws; otherwise they stay
    		// null.
    		String[] result = new String[3];
    		long dateTimestamp, fechaUltimaAct;
    		boolean actualizaAldeas = false, actualizaRutas = false;

    		result[0] = "";
    		
    		prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
    		try {
    			URL url = new URL(uri[0]);
    			urlc = url.openConnection();
    			// A missing or unparsable header yields 0, and 0 is never greater than a stored
    			// value of 0 or more, so no change is reported.
    			dateTimestamp = urlc.getHeaderFieldDate("Last-Modified", 0);
    			fechaUltimaAct = prefs.getLong(ACTUALIZACION_TIMESTAMP_ALDEAS, 0);
    			((HttpURLConnection) urlc).disconnect();
    			// For example, a header time of 5000 against a stored value of 0 flags a change; a
    			// stored value of 5000 does not.
    			if (dateTimestamp > fechaUltimaAct) {
    				// Han actualizado las aldeas
    				actualizaAldeas = true;
    			}
    		} catch (Exception e) {
    			// Error al contactar con el servidor. 
    			result[1] = "-1";
    		}
    		try {
    			URL url = new URL(uri[1]);
    			urlc = url.openConnection();
    			dateTimestamp = urlc.getHeaderFieldDate("Last-Modified", 0);
    			fechaUltimaAct = prefs.getLong(ACTUALIZACION_TIMESTAMP_RUTAS, 0);
    			((HttpURLConnection) urlc).disconnect();
    			if (dateTimestamp > fechaUltimaAct) {
    				// Han actualizado las rutas
    				actualizaRutas = true;
    			}
    		} catch (Exception e) {
    			// Error al contactar con el servidor. 
    			result[2] = "-1";
    		}

    		SharedPreferences.Editor editor = prefs.edit();
    		// The flag is 1 if either file changed. Failed checks count as unchanged, and the
    		// stored timestamps themselves are not updated here.
    		if (actualizaAldeas || actualizaRutas)
    			editor.putInt(ACTUALIZACIONES, 1);
    		else
    			editor.putInt(ACTUALIZACIONES, 0);
    		// commit writes synchronously, which this background thread can afford.
    		editor.commit();
    		return result;
    	}

    }	
}
