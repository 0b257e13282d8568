package ralrarex.android.ui;

import android.os.Vibrator;

/** The device's vibrator, kept still while the game is interrupted. getInstance() is null without a vibrator. */
public final class Feedback {
	private static Feedback instance;

	private final Vibrator vibrator;
	private boolean enabled = true;

	private Feedback(Vibrator vibrator) {
		this.vibrator = vibrator;
	}

	public static Feedback getInstance() {
		if (instance == null) {
			Vibrator vibrator = IApplication.getInstance().getSystemService(Vibrator.class);
			if (vibrator != null && vibrator.hasVibrator()) {
				instance = new Feedback(vibrator);
			}
		}
		return instance;
	}

	/** The game was interrupted: 1 it went to the background, 2 the keyguard came on, 8 it ended. */
	public void onEvent(int reason) {
		enabled = false;
		vibrator.cancel();
	}

	/** Once per running frame: a disabled vibrator is kept still. */
	public void update() {
		if (!enabled) {
			vibrator.cancel();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
