// Stand-in for the Google Maps API v1 class of the same name (no registry serves it): moves and
// zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Takes the closest zoom at which both spans fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (Projection.pixels(latSpanE6, zoom) > mapView.getHeight()
				|| Projection.pixels(lonSpanE6, zoom) > mapView.getWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
