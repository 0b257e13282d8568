package app.menu;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.LocaleUtil;

/** Posted to the UI thread when a screen capture could not be written: tells the player why. */
public final class CaptureFailedTask implements Runnable {
	private final MenuScene scene;

	public CaptureFailedTask(MenuScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		// savedPath is the message's first line and the failure under it.
		String text = scene.savedPath;
		int lineEnd = text.indexOf('\n');
		if (lineEnd != -1)
			text = LocaleUtil.translate(text.substring(0, lineEnd)) + text.substring(lineEnd);
		Toast.makeText(IApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}
}
