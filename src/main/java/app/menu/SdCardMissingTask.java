package app.menu;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.LocaleUtil;

/** Posted to the UI thread when a screen capture finds no external storage to write to. */
public final class SdCardMissingTask implements Runnable {
	private final MenuScene scene;

	public SdCardMissingTask(MenuScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		Toast.makeText(IApplication.getInstance(), LocaleUtil.translate(scene.savedPath), Toast.LENGTH_LONG).show();
	}
}
