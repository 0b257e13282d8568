package app.menu;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.LocaleUtil;

/** Posted to the UI thread after a screen capture was saved: tells the player where the picture is. */
public final class ShowDoneTask implements Runnable {
	private final MenuScene scene;

	public ShowDoneTask(MenuScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		Toast.makeText(IApplication.getInstance(), LocaleUtil.translate("画面を保存しました") + "\n" + scene.savedPath,
				Toast.LENGTH_LONG).show();
	}
}
