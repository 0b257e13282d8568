package ralrarex.android.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/** The game's activity as the framework sees it: the one instance, its display and a handler of its UI thread. */
public abstract class IApplication extends Activity {
	private static IApplication instance;

	/** False while the scheduler sets up a form: the view drops the keys and touches that begin meanwhile. */
	static volatile boolean ready = true;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean active;

	public static IApplication getInstance() {
		return instance;
	}

	/** Lets the calling thread sleep for the given milliseconds. */
	public static void sleepFrame(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}

	public final Handler getHandler() {
		return handler;
	}

	/** Whether the activity is in the foreground (between onResume and onPause). */
	public final boolean isActive() {
		return active;
	}

	public final boolean isTerminated() {
		return isFinishing() || isDestroyed();
	}

	public final void setReady(boolean ready) {
		IApplication.ready = ready;
	}

	public final int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public final int getDisplayHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** The display's rotation from its natural orientation: Surface.ROTATION_0 to ROTATION_270 (0 to 3). */
	public final int getRotation() {
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	/** Fixes the display at a rotation from its natural orientation (0 to 3), or lets it follow the device (-1). */
	public final void setRotation(int rotation) {
		final int[] orientations = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE };
		runOnUiThread(() -> setRequestedOrientation(rotation == -1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : orientations[rotation]));
	}

	/** Whether the display is turned a quarter from its natural orientation. */
	public final boolean isRotated() {
		int rotation = getRotation();
		return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
	}

	/** The display's density in percent of 160 dpi: the scale of the 240-pixel game board. */
	public final int getDensity() {
		return Math.round(getResources().getDisplayMetrics().density * 100);
	}

	/** The scale (percent) that the board's content is drawn at: the density. */
	public final int getDisplayScale() {
		return getDensity();
	}
}
