package ralrarex.android.display;

import android.content.res.Resources;

/** The soft-key bar that a portrait view keeps at its bottom. */
public final class SoftKey {
	/** The bar's height in pixels: 32 dp. */
	public static int getSize() {
		return (int) (32 * Resources.getSystem().getDisplayMetrics().density);
	}
}
