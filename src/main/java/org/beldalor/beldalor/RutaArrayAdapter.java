/*
 * Renders an array of Ruta as list rows. Each row is either a recycled convertView or the
 * layoutResourceId layout inflated into a new LinearLayout wrapper. Its name text, HTML summary
 * and altimetry image URL are then set from values[position].
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ArrayAdapter Rutas.
 */
public class RutaArrayAdapter extends ArrayAdapter<Ruta> {

	// Valores
	private Ruta[] values = null;

	private int layoutResourceId;

	/**
	 * Constructor.
	 */
	public RutaArrayAdapter(Context context, int layoutResourceId,
			Ruta[] values) {
		super(context, layoutResourceId, values);
		this.layoutResourceId = layoutResourceId;
		// getView indexes this array directly, so every position the list asks for must be within
		// its length.
		this.values = values;
	}

	/**
	 * Representación del item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi;
		LinearLayout newView;

		if (convertView == null) {
			newView = new LinearLayout(getContext());
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Attaching the inflated layout to a LinearLayout wrapper keeps every row a
			// LinearLayout, which the cast of recycled views relies on.
			vi.inflate(layoutResourceId, newView, true);
		} else {
			newView = (LinearLayout) convertView;
		}

		TextView tvTitulo = (TextView) newView
				.findViewById(R.id.item_ruta_nombre);
		TextView tvTabla = (TextView) newView.findViewById(R.id.item_ruta_tabla);
		LoaderImageView imageView = (LoaderImageView) newView
				.findViewById(R.id.item_ruta_imagen);

		tvTitulo.setText(values[position].getNombre());
		tvTabla.setText(values[position].rutaSpanned());
		String newUri = values[position].getUriAltimetria();
		// The image view receives the URL string itself, not a loaded drawable.
		imageView.setImageDrawable(newUri);

		return newView;
	}
}
