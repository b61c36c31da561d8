/*
 * Holds series of points and redraws when a series is added. On each draw it scans every point of
 * every series for the shared x and y bounds. It then prints the title in the top border and calls
 * drawSeries once per series with those same bounds, so all series share one scale.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of one or more series. It works out the bounds of all points and leaves each series'
 * drawing to drawSeries.
 */
public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;
		public final String texto;

		public GraphViewData(double valueX, double valueY, String texto) {
			this.valueX = valueX;
			this.valueY = valueY;
			this.texto = texto;
		}
	}

	public static class GraphViewSeries {
		final GraphViewData[] values;

		public GraphViewSeries(GraphViewData[] values) {
			this.values = values;
		}
	}

	/**
	 * Height in pixels kept above and below the plot; the title text is half this size.
	 */
	private static final float BORDER = 20;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth, float graphheight,
			float border, double minX, double minY, double diffX, double diffY, float horstart);

	@Override
	protected void onDraw(Canvas canvas) {
		// The start values are such that the first point replaces them.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		// For a view 200 wide and 300 high, this gives a plot 260 high (300 - 2*20) and 198 wide.
		float graphheight = getHeight() - 2 * BORDER;
		float graphwidth = getWidth() - 2;
		paint.setTextSize(BORDER / 2);
		canvas.drawText(title, 1, BORDER / 2, paint);
		for (GraphViewSeries s : series) {
			// diffX and diffY are the full spans of all points; horstart is always 0 here.
			drawSeries(canvas, s.values, graphwidth, graphheight, BORDER, minX, minY, maxX - minX, maxY - minY, 0);
		}
	}
}
