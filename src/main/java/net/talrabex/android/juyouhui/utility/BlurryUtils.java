/*
 * Shrinks a background bitmap, turns it half a turn and stack-blurs it off the main thread, then
 * posts the result onto a view as its background. The call returns at once, and the view changes
 * later on the UI thread.
 */
package net.talrabex.android.juyouhui.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import net.talrabex.android.juyouhui.stackblur.StackBlurManager;

public class BlurryUtils {

	private static final String TAG = BlurryUtils.class.getSimpleName();

	private static final boolean DEBUG = false;

	public static void blur(final Activity activity, final Bitmap background, final View showBlurryView,
			final float radius, final float scaleFactor) {
		// Each call starts its own thread, so overlapping calls each set the background when they
		// finish, in whatever order they end.
		new Thread(new Runnable() {

			@Override
			public void run() {
				/**
				 * Resize the bitmap
				 */
				Bitmap overlay = Bitmap.createBitmap((int) (background.getWidth() / scaleFactor),
						(int) (background.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);

				// The canvas draws into the smaller overlay, and scaling by 1/scaleFactor fits the
				// whole background onto it, e.g. 1080x1920 at factor 8 becomes 135x240.
				Canvas canvas = new Canvas(overlay);

				// Make it scale it for you. Hooray mathematics!
				canvas.scale(1f / scaleFactor, 1f / scaleFactor);

				/**
				 * Bit twiddle
				 * 
				 * FILTER_BITMAP_FLAG makes the drawn bitmap anti-aliased.
				 */
				Paint paint = new Paint();
				paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(background, 0, 0, paint);

				/**
				 * Rotate the bitmap by 180 degrees
				 */
				Matrix matrix = new Matrix();
				matrix.postRotate(180);
				overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);

				final StackBlurManager stackBlurManager = new StackBlurManager(overlay);
				// The radius is truncated, so 12.7 blurs with 12.
				stackBlurManager.process((int) radius);

				// With no activity, the blurred bitmap is still computed but is never shown.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBlurryView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
									stackBlurManager.returnBlurredImage()));
						}
					});
				}
			}
		}).start();
	}
}
