package org.beldalor.beldalor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * One piece of a track on the map: mode 1 marks the start at gp1, 2 draws the segment from gp1 to
 * gp2, 3 marks the end at gp2.
 */
public class TrackOverlay extends Overlay {

	private final GeoPoint gp1, gp2;
	private final int mode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TrackOverlay(GeoPoint gp1, GeoPoint gp2, int mode) {
		this(gp1, gp2, mode, Color.BLUE);
	}

	public TrackOverlay(GeoPoint gp1, GeoPoint gp2, int mode, int color) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		paint.setColor(color);
		paint.setStrokeWidth(4);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p1 = mapView.getProjection().toPixels(gp1, null);
		Point p2 = mapView.getProjection().toPixels(gp2, null);
		if (mode == 1) {
			canvas.drawCircle(p1.x, p1.y, 8, paint);
		} else if (mode == 2) {
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
		} else if (mode == 3) {
			canvas.drawCircle(p2.x, p2.y, 8, paint);
		}
	}
}
