/*
 * Wraps an Android Bitmap, made either by decoding a stream or as a blank bitmap of a given size
 * and config, and hands out a Graphics that draws onto it through a new Canvas.
 */
package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

/** A picture: an Android Bitmap. */
public final class Image {
	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Reads a PNG (or any picture BitmapFactory knows). */
	public static Image createImage(InputStream in) throws UiException {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		// decodeStream returns null when the data cannot be decoded, and that becomes a
		// UiException instead of an Image holding a null bitmap.
		if (bitmap == null) {
			throw new UiException("picture cannot be read");
		}
		return new Image(bitmap);
	}

	/** A transparent picture to draw on. */
	public static Image createImage(int width, int height) {
		return createImage(width, height, true, Bitmap.Config.ARGB_8888);
	}

	public static Image createImage(int width, int height, boolean hasAlpha, Bitmap.Config config) {
		return new Image(Bitmap.createBitmap(width, height, config, hasAlpha));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The Bitmap. */
	public Object getNativeImage() {
		return bitmap;
	}

	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public void dispose() {
		// Once recycled, the bitmap must not be drawn or measured again.
		bitmap.recycle();
	}
}
