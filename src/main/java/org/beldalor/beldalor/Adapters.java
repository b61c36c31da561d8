/*
 * Reads an adapter description from an xml resource and returns a ResourceCursorAdapter at once,
 * with no cursor, then fills it when a background content query finishes. Each <bind> becomes a
 * Binding. Its from column joins the query projection in document order, and its binder writes
 * that column into the view whose id is to, on every row. The caller must call loadCursorAdapter
 * on the UI thread, because it starts an AsyncTask there.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds cursor adapters from an xml resource: a <cursor-adapter> with its selection and row
 * layout, and one <bind from to as> per column shown. "as" is "string", "tag" or the name of a
 * CursorBinder class.
 */
public class Adapters {

	/** Gives a column's value as text. */
	public static class CursorTransformation {
		/**
		 * Gives the column's raw text from Cursor.getString; both built-in binders use it.
		 */
		public String transform(Cursor cursor, int columnIndex) {
			return cursor.getString(columnIndex);
		}
	}

	/** Puts one column's value into one view of a row. */
	public abstract static class CursorBinder {
		protected final Context mContext;
		protected final CursorTransformation mTransformation;

		public CursorBinder(Context context, CursorTransformation transformation) {
			mContext = context;
			mTransformation = transformation;
		}

		/**
		 * Called for each binding on each row, with the view found by id and the column index
		 * looked up by name; bindView ignores the returned flag.
		 */
		public abstract boolean bind(View view, Cursor cursor, int columnIndex);
	}

	/**
	 * One <bind> element: from is the column name, to is the target view id (0 when absent), and
	 * binder fills that view.
	 */
	private static class Binding {
		String from;
		int to;
		CursorBinder binder;
	}

	/** An adapter over uri as the xml resource describes it; the rows are loaded off the UI thread. */
	public static CursorAdapter loadCursorAdapter(Context context, int xml, String uri) {
		// Projection index i will be bindings.get(i).from, so the order of the <bind> elements
		// sets the column order.
		final List<Binding> bindings = new ArrayList<Binding>();
		String selection = null;
		int layout = 0;
		try {
			XmlResourceParser parser = context.getResources().getXml(xml);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			// Acts only on start tags; a repeated <cursor-adapter> overwrites selection and layout
			// with the later values.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("cursor-adapter")) {
					TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CursorAdapter);
					selection = a.getString(R.styleable.CursorAdapter_selection);
					layout = a.getResourceId(R.styleable.CursorAdapter_layout, 0);
					a.recycle();
				} else if (parser.getName().equals("bind")) {
					TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CursorAdapter_BindItem);
					Binding b = new Binding();
					b.from = a.getString(R.styleable.CursorAdapter_BindItem_from);
					b.to = a.getResourceId(R.styleable.CursorAdapter_BindItem_to, 0);
					// The binder is resolved here, so a bad as value fails while the resource is
					// read, not when a row is drawn.
					b.binder = binder(context, a.getString(R.styleable.CursorAdapter_BindItem_as));
					a.recycle();
					bindings.add(b);
				}
			}
			parser.close();
		} catch (Exception e) {
			// Any parser, attribute or reflection failure, including a missing as, is rethrown
			// with the resource id.
			throw new IllegalArgumentException("Bad cursor adapter resource " + xml, e);
		}

		final String[] projection = new String[bindings.size()];
		for (int i = 0; i < projection.length; i++) {
			projection[i] = bindings.get(i).from;
		}
		// Starts with a null cursor, so the list is empty until the query returns; flags 0 turns
		// off both auto-requery and content observing.
		final ResourceCursorAdapter adapter = new ResourceCursorAdapter(context, layout, null, 0) {
			@Override
			public void bindView(View view, Context ctx, Cursor cursor) {
				for (Binding b : bindings) {
					// The column index is looked up by name on each row; a column missing from the
					// cursor passes -1 to the binder.
					b.binder.bind(view.findViewById(b.to), cursor, cursor.getColumnIndex(b.from));
				}
			}
		};
		// The background task holds only the application context, not the caller's.
		final Context appContext = context.getApplicationContext();
		final String where = selection;
		new AsyncTask<String, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(String... uris) {
				// The resource's selection is passed as the where clause, with no arguments and no
				// sort order.
				return appContext.getContentResolver().query(Uri.parse(uris[0]), projection, where, null, null);
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				// Runs on the UI thread; changeCursor closes any earlier cursor and refreshes the
				// list, and a null result leaves it empty.
				adapter.changeCursor(cursor);
			}
		}.execute(uri);
		return adapter;
	}

	private static CursorBinder binder(Context context, String as) throws Exception {
		CursorTransformation transformation = new CursorTransformation();
		if (as.equals("string")) {
			return new CursorBinder(context, transformation) {
				@Override
				public boolean bind(View view, Cursor cursor, int columnIndex) {
					((TextView) view).setText(mTransformation.transform(cursor, columnIndex));
					return true;
				}
			};
		}
		if (as.equals("tag")) {
			return new CursorBinder(context, transformation) {
				@Override
				public boolean bind(View view, Cursor cursor, int columnIndex) {
					view.setTag(mTransformation.transform(cursor, columnIndex));
					return true;
				}
			};
		}
		// Any other as must name a CursorBinder class with a public (Context,
		// CursorTransformation) constructor; an unknown class, a missing constructor or a failed
		// cast throws.
		return (CursorBinder) Class.forName(as).getConstructor(Context.class, CursorTransformation.class)
				.newInstance(context, transformation);
	}
}
