package org.beldalor.beldalor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * content://xmldocument/?url=U: fetches the XML document at U and gives one row per element that
 * the selection path (such as /rss/channel/item) matches. Each projection column is a path from
 * that element: a child's text ("title") or a child's attribute ("enclosure/@url"). The first column
 * is _id. An unreachable or unreadable document gives no cursor.
 */
public class XmlDocumentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Document doc;
		try {
			InputStream in = new URL(uri.getQueryParameter("url")).openStream();
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}

		List<Node> rows = new ArrayList<Node>();
		rows.add(doc);
		for (String step : selection.substring(1).split("/")) {
			List<Node> next = new ArrayList<Node>();
			for (Node row : rows) {
				next.addAll(children(row, step));
			}
			rows = next;
		}

		String[] columns = new String[projection.length + 1];
		columns[0] = "_id";
		System.arraycopy(projection, 0, columns, 1, projection.length);
		MatrixCursor cursor = new MatrixCursor(columns, rows.size());
		for (int id = 0; id < rows.size(); id++) {
			Object[] values = new Object[columns.length];
			values[0] = id;
			for (int c = 0; c < projection.length; c++) {
				values[c + 1] = value(rows.get(id), projection[c]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static List<Node> children(Node parent, String name) {
		List<Node> found = new ArrayList<Node>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				found.add(n);
			}
		}
		return found;
	}

	/** The text or attribute at path below node, or null when it is missing. */
	private static String value(Node node, String path) {
		for (String step : path.split("/")) {
			if (step.startsWith("@")) {
				return ((Element) node).hasAttribute(step.substring(1)) ? ((Element) node).getAttribute(step.substring(1)) : null;
			}
			List<Node> found = children(node, step);
			if (found.isEmpty()) {
				return null;
			}
			node = found.get(0);
		}
		return node.getTextContent();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
