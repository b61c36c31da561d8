/*
 * Answers every query with the columns display_name, data1 and _id. It holds one row when there
 * are no selection arguments or the first argument equals NUMBER, and no rows otherwise. Inserts,
 * deletes and updates do nothing.
 */
package org.beldalor.beldalor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Stands in for the contacts provider: one contact, Ana, whose phone row 7 holds 600111222. */
public class Contacts extends ContentProvider {
	static final String NUMBER = "600111222";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1", "_id"});
		// Any other first argument yields an empty cursor.
		if (args == null || args[0].equals(NUMBER)) {
			c.addRow(new Object[] {"Ana", NUMBER, 7});
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
