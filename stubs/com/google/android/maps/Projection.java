// Stand-in for the Google Maps API v1 class of the same name (no registry serves it): a plain
// equirectangular projection around the view's centre, 256 pixels for the whole world at zoom 0.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixels(double spanE6, int zoom) {
		return spanE6 / 360e6 * 256 * Math.pow(2, zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = mapView.getWidth() / 2 + (int) Math.round(pixels(in.getLongitudeE6() - mapView.center.getLongitudeE6(), mapView.zoom));
		out.y = mapView.getHeight() / 2 - (int) Math.round(pixels(in.getLatitudeE6() - mapView.center.getLatitudeE6(), mapView.zoom));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double e6PerPixel = 360e6 / 256 / Math.pow(2, mapView.zoom);
		return new GeoPoint(mapView.center.getLatitudeE6() - (int) ((y - mapView.getHeight() / 2) * e6PerPixel),
				mapView.center.getLongitudeE6() + (int) ((x - mapView.getWidth() / 2) * e6PerPixel));
	}
}
