/*
 * Binds a cursor column to an ImageView: the transformation turns the column value into a URL, and
 * ImageDownloader loads that image into the view. bind returns false for any other view type and
 * binds nothing.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

public class UrlImageBinder extends Adapters.CursorBinder {
	private final ImageDownloader imageDownloader = new ImageDownloader();

	public UrlImageBinder(Context context, Adapters.CursorTransformation transformation){
		super(context, transformation);
	}

	@Override
	public boolean bind(View view, Cursor cursor, int columnIndex) {
		boolean bound = false;
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			String imageUrl = mTransformation.transform(cursor, columnIndex);
			imageDownloader.download(imageUrl, imageView);
			bound = true;
		}
		return bound;
	}
}
