/*
 * Draws its drawable through a matrix. fit resets zoom and sets the matrix so the whole image sits
 * centred in the view. A pinch scales about the gesture focus, and a one-finger move pans while
 * zoomed. After each change, keepInView shifts the matrix so the image stays in bounds.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms with two fingers, between 1 and the maximum zoom, and
 * pans while zoomed.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	/**
	 * Zoom relative to the fitted image; 1 means fitted.
	 */
	private float zoom = 1f;
	private float maxZoom = 3f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps so zoom stays between 1 and maxZoom: at zoom 2 with maxZoom 3, a gesture
				// factor of 2 becomes min(2, 1.5) = 1.5, giving zoom 3.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits whenever the view's size changes, because the fit depends on that size.
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		zoom = 1f;
		if (d != null) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Pans only on moves outside a pinch, and only when zoomed in.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			keepInView();
		}
		// Recorded on every event, so the next move's delta is measured from the last position
		// seen.
		last.set(event.getX(), event.getY());
		return true;
	}

	/** Keeps a zoomed image over the whole view, and a fitted one centred. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// The image is no larger than the view, so it is centred: for size 100, start 10 and
			// end 60 this gives 15, moving the image to 25..75.
			return (size - end - start) / 2;
		}
		// The image is larger than the view, so any gap at an edge is closed: for size 100, start
		// 20 and end 220 the shift is -20.
		return start > 0 ? -start : (end < size ? size - end : 0);
	}
}
