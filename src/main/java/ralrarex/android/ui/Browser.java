/*
 * Opens a web page in the device's browser by posting an ACTION_VIEW intent for the URL to the
 * activity's UI-thread handler.
 */
package ralrarex.android.ui;

import android.content.Intent;
import android.net.Uri;

/** Web pages open in the device's browser. */
public final class Browser {
	public static void open(final String url) {
		final IApplication app = IApplication.getInstance();
		app.getHandler().post(new Runnable() {
			@Override
			public void run() {
				app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
