/*
 * Serves a feed and a poster through Web, opens the events list from the main menu and checks its
 * rows and the poster intent. It also pinch-zooms the poster to its limit, follows another
 * channel's item to a track map, and checks the empty state. Each Web is closed by
 * try-with-resources.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The events feed and its posters. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * Server paths the tests register with Web; FEED is a two-item RSS body whose first enclosure
	 * points to POSTER.
	 */
	static final String EVENTOS = "/taxonomy/term/3/0/feed";
	static final String POSTER = "/carteis/marcha.png";
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Eventos</title>"
			+ "<item><title>Marcha das Aldeas</title><pubDate>Sun, 10 May 2026 09:00:00 +0000</pubDate>"
			+ "<enclosure url=\"http://site.example" + POSTER + "\" type=\"image/png\"/></item>"
			+ "<item><title>BTT Courel</title><pubDate>Sun, 14 Jun 2026 09:00:00 +0000</pubDate>"
			+ "<enclosure url=\"http://site.example/carteis/courel.png\" type=\"image/png\"/></item>"
			+ "</channel></rss>";

	/**
	 * Encodes a blank bitmap of the given size as PNG bytes, to be served as an image.
	 */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The feed list opened by the main menu's Evento BTT button, once its rows are loaded. */
	private static ListActivity events() throws Exception {
		Activity menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
		menu.findViewById(R.id.imageButtonEventoBTT).performClick();
		// The feed list is started from the intent the menu button sent.
		ListActivity feed = Robolectric.buildActivity(RssReaderActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Waits for either outcome, rows or a visible empty view, so both the loaded test and the
		// unreachable test can use this.
		Ui.await(() -> feed.getListView().getCount() > 0 || feed.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		return feed;
	}

	/**
	 * Two pointers on the line y = 200, placed spread pixels either side of x = 160, so the span
	 * is twice spread.
	 */
	private static MotionEvent pinch(int action, float spread) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 160 - spread;
		coords[1].x = 160 + spread;
		coords[0].y = coords[1].y = 200;
		long t = SystemClock.uptimeMillis();
		// Pointer count is 2; the trailing arguments set meta and button state to 0, both
		// precisions to 1, and device, edge, source and flags to 0.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void eventsListThenPosterZoomsUpToFourTimes() throws Exception {
		try (Web web = new Web().put(EVENTOS, FEED, 0).put(POSTER, png(100, 150), 0)) {
			ListActivity feed = events();
			ListView list = feed.getListView();
			assertEquals(2, list.getCount());
			// A fresh row built by the adapter, not the one on screen.
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("Marcha das Aldeas", ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals("Sun, 10 May 2026 09:00:00 +0000", ((TextView) row.findViewById(R.id.date)).getText().toString());
			ImageView thumbnail = row.findViewById(R.id.image);
			// The thumbnail loads asynchronously; the wait only needs some drawable to be present.
			Ui.await(() -> thumbnail.getDrawable() != null);

			list.performItemClick(row, 0, 0);
			Intent cartel = shadowOf(feed).getNextStartedActivity();
			assertEquals("http://site.example" + POSTER, cartel.getStringExtra("url"));
			Activity poster = Robolectric.buildActivity(Cartel.class, cartel).setup().get();
			// The first child of the poster's content root is expected to be the TouchImageView.
			TouchImageView image = (TouchImageView) ((ViewGroup) poster.findViewById(android.R.id.content)).getChildAt(0);
			Ui.await(() -> image.getDrawable() instanceof BitmapDrawable);
			// The scale of the whole-image fit, taken once the served PNG is shown.
			float fitted = scale(image);

			// A first finger goes down, then a second joins as pointer index 1, which starts the
			// pinch.
			image.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 150, 200, 0));
			image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10));
			// Spreads from 100 to 1000 in 19 steps, a span growth of 100 times, far past any
			// limit.
			for (int spread = 100; spread <= 1000; spread += 50) {
				image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
			}
			// Dividing by the fitted scale leaves only the zoom, which must stop at 4.
			assertEquals("never past 4x", 4f, scale(image) / fitted, 0.01f);
		}
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// The x scale of the view's image matrix.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void rutasChannelListsItsFeedAndOpensATrackMap() throws Exception {
		try (Web web = new Web().put("/taxonomy/term/24/0/feed", FEED, 0)) {
			// The extra rss "rutas" selects the channel served at term 24.
			ListActivity feed = Robolectric.buildActivity(RssReaderActivity.class,
					new Intent("org.beldalor.beldalor.RSSREADERACTIVITY").putExtra("rss", "rutas")).setup().get();
			Ui.await(() -> feed.getListView().getCount() == 2);
			ListView list = feed.getListView();
			// Clicks the second item.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			Intent map = shadowOf(feed).getNextStartedActivity();
			assertEquals("org.beldalor.beldalor.MAPA", map.getAction());
			assertTrue(map.getBooleanExtra("track", false));
		}
	}

	@Test
	public void unreachableFeedShowsTheEmptyMessage() throws Exception {
		// Nothing is served, so the feed cannot be fetched.
		try (Web web = new Web()) {
			ListActivity feed = events();
			assertEquals(0, feed.getListView().getCount());
			assertEquals(View.VISIBLE, feed.findViewById(android.R.id.empty).getVisibility());
		}
	}
}
