/*
 * Shows each village's name and "province - type" in a row. Filtering replaces the contents of the
 * list passed in, which the superclass also holds, and then redraws the list view.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the villages list, over the list that ListadoAldeas owns. The filter takes
 * "provinces;types", with ':' between entries and "n" for an unticked one.
 */
public class AldeaArrayAdapter extends ArrayAdapter<Aldea> {

	/**
	 * The same list object that the caller and the superclass hold, so a filter's changes are seen
	 * by all three.
	 */
	private final ArrayList<Aldea> aldeas;
	private final int layoutResourceId;

	public AldeaArrayAdapter(Context context, int layoutResourceId, ArrayList<Aldea> aldeas) {
		super(context, layoutResourceId, aldeas);
		this.layoutResourceId = layoutResourceId;
		this.aldeas = aldeas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflates a row only when no recycled one is given.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		Aldea aldea = aldeas.get(position);
		((TextView) row.findViewById(R.id.rowName)).setText(aldea.getNombre());
		((TextView) row.findViewById(R.id.rowType)).setText(aldea.getProvincia() + " - " + aldea.getTipo());
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// For example, "Lugo:n;despoboada:n" gives provinces [Lugo, n] and types
				// [despoboada, n]; a village is kept only when both its province and its type
				// appear. A constraint without ';' throws here.
				String[] cadenas = constraint.toString().split(";");
				List<String> provincias = Arrays.asList(cadenas[0].split(":"));
				List<String> tipos = Arrays.asList(cadenas[1].split(":"));
				ArrayList<Aldea> filtradas = new ArrayList<Aldea>();
				for (Aldea aldea : aldeas) {
					if (provincias.contains(aldea.getProvincia()) && tipos.contains(aldea.getTipo())) {
						filtradas.add(aldea);
					}
				}
				FilterResults results = new FilterResults();
				results.values = filtradas;
				results.count = filtradas.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clears and refills the list in place, so a later filter searches only the
				// villages this one kept.
				aldeas.clear();
				aldeas.addAll((ArrayList<Aldea>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
