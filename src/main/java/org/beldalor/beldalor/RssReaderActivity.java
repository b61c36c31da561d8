/*
 * Shows one of two RSS feeds as a list, chosen by the "rss" string extra of the starting intent.
 * Each feed URL is wrapped in a content URI and handed to Adapters.loadCursorAdapter together with
 * the R.xml.rss_feed description, and the result becomes the list adapter. Event items use
 * UrlIntentListener for clicks. Route items all open the same map action with fixed extras.
 */
package org.beldalor.beldalor;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class RssReaderActivity extends ListActivity {

	// Lista Eventos
	private static final String FEED_URI_EVENTOS = "http://site.example/taxonomy/term/3/0/feed";

	// Lista Rutas
	private static final String FEED_URI_RUTAS = "http://site.example/taxonomy/term/24/0/feed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry a String extra named "rss"; it is read here without any
		// fallback.
		Bundle extras = getIntent().getExtras();
		String canal = extras.getString("rss");

		setContentView(R.layout.rss_feeds_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Only "eventos" and "rutas" are handled; any other value leaves the list with no adapter
		// and no click listener.
		if (canal.equals("eventos")) {
			// The feed URL is encoded so its colons and slashes stay inside the single url query
			// parameter.
			setListAdapter(Adapters.loadCursorAdapter(this, R.xml.rss_feed,
					"content://xmldocument/?url=" + Uri.encode(FEED_URI_EVENTOS)));
			getListView().setOnItemClickListener(new UrlIntentListener());
		} else if (canal.equals("rutas")) {
			setListAdapter(Adapters.loadCursorAdapter(this, R.xml.rss_feed,
					"content://xmldocument/?url=" + Uri.encode(FEED_URI_RUTAS)));
			// The tapped position and id are ignored, so every route item starts the map with the
			// same extras.
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// lanzar la actividad MapaActivity
					Intent i = new Intent("org.beldalor.beldalor.MAPA");
					Bundle extras = new Bundle();
					extras.putDouble("longitud", -8.130341);
					extras.putDouble("latitud", 42.859860);
					extras.putBoolean("todas", true);
					extras.putBoolean("track", true);
					extras.putString("ficheroPuntos", "");
					i.putExtras(extras);
					startActivity(i);
				}
			});
		}
	}

	/**
	 * Manejador del cambio de configuración.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
