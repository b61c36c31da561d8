/*
 * Stacks an ImageView under a centred ProgressBar. setImageDrawable hides the image, shows the
 * spinner and fetches the bitmap off the UI thread. When the fetch ends it shows the bitmap, or a
 * fallback drawable, and hides the spinner.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image that shows a spinner while it downloads, and img_no_disp_es when it can't be had.
 */
public class LoaderImageView extends FrameLayout {

	private final ImageView image;
	private final ProgressBar spinner;

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		spinner = new ProgressBar(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setImageDrawable(final String url) {
		image.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.VISIBLE);
		// The tag records the latest requested url and is checked when the download ends.
		image.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageDownloader.fetch(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A recycled row may have asked for another image since.
				if (!url.equals(image.getTag())) {
					return;
				}
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					// Used when the fetch returns null, whatever the cause.
					image.setImageResource(R.drawable.img_no_disp_es);
				}
				spinner.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		}.execute();
	}
}
