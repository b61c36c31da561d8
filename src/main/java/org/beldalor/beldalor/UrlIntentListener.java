package org.beldalor.beldalor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the poster whose URL is the tapped row's tag.
 */
public class UrlIntentListener implements AdapterView.OnItemClickListener {

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent("org.beldalor.beldalor.CARTEL");
		i.putExtra("url", (String) view.getTag());
		parent.getContext().startActivity(i);
	}
}
