package net.kairosoft.android.onsen_enL;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.game.FrameLimiter;
import ralrarex.android.ui.ScreenManager;

/** Starts the real Main and plays it as a person would: frames, keys, taps, dialog buttons, typing and screenshots. */
public final class Player {
	/** The singletons of the program, fresh for each start, and the classes that keep the GameEngine in a static field. */
	private static final String[] SINGLETONS = { "game.state.GameEngine", "app.game.FrameLimiter", "app.menu.MainScreen",
			"app.menu.MenuScene", "app.menu.GameState", "app.menu.EffectPool", "app.map.Tile", "app.map.Structure",
			"app.records.Card", "app.records.Ledger", "app.records.Track" };

	public final ActivityController<Main> controller;
	public final Main main;

	public Player() throws Exception {
		// This clears the static fields that hold the class's own instance or the GameEngine, so
		// each Player boots from fresh state; otherwise a second Player in the same JVM would see
		// the last game.
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && (field.getType().getName().equals(name)
						|| field.getType().getName().equals(SINGLETONS[0]))) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// a device with its storage mounted (screen captures go there)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true);
		main = controller.get();
	}

	public ScreenManager view() {
		return ScreenManager.getInstance();
	}

	/** Lets n frames of the game pass. */
	public void waitFrames(int n) throws InterruptedException {
		FrameLimiter scheduler = FrameLimiter.getInstance();
		// The target is counted from the current tick, not from zero.
		int target = scheduler.tickCount + n;
		// The deadline is 30 s plus 200 ms per frame: for 170 frames, 64 s.
		long deadline = System.currentTimeMillis() + 30000 + n * 200L;
		int last = scheduler.tickCount;
		long moved = System.currentTimeMillis();
		while (scheduler.tickCount < target && !main.isFinishing()) {
			// This runs what is queued on the main looper, then sleeps briefly so the frame count
			// can move.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
			if (scheduler.tickCount != last) {
				last = scheduler.tickCount;
				moved = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - moved > 1000 && ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing()) {
				return; // the game waits for the answer of the dialog on screen
			}
			if (System.currentTimeMillis() > deadline) {
				// The deadline turns a stalled game into an exception instead of a hang.
				throw new IllegalStateException("the game stopped at frame " + scheduler.tickCount);
			}
		}
	}

	public void key(String name) throws InterruptedException {
		// Every unknown name, "back" and "soft2" among them, becomes KEYCODE_BACK.
		int code = name.equals("ok") ? KeyEvent.KEYCODE_DPAD_CENTER : name.equals("up") ? KeyEvent.KEYCODE_DPAD_UP
				: name.equals("down") ? KeyEvent.KEYCODE_DPAD_DOWN : name.equals("left") ? KeyEvent.KEYCODE_DPAD_LEFT
				: name.equals("right") ? KeyEvent.KEYCODE_DPAD_RIGHT : name.equals("soft1") ? KeyEvent.KEYCODE_MENU
				: name.equals("pound") ? KeyEvent.KEYCODE_POUND : name.equals("camera") ? KeyEvent.KEYCODE_CAMERA
				: KeyEvent.KEYCODE_BACK;
		// Two frames pass after the down and after the up, so each press spans frames of the game.
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitFrames(2);
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFrames(2);
	}

	public void tap(int x, int y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Both events share one down time; the up comes 50 ms later at the same point.
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		waitFrames(2);
		view().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFrames(2);
	}

	/** Presses button n (1 positive, 2 negative, 3 neutral) of the dialog on screen. */
	public void dialog(int n) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) latestDialog();
		View button = dialog.getButton(n == 1 ? AlertDialog.BUTTON_POSITIVE : n == 2 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
		// A missing or hidden AlertDialog button falls back to the Buttons of the custom view,
		// taken depth-first; n counts from 1.
		if (button == null || !button.isShown()) {
			// a window with buttons of its own (ralrarex.android.widget.Panel, e.g. the name dialog): its nth button
			java.util.List<View> buttons = new java.util.ArrayList<>();
			buttons(dialog.findViewById(android.R.id.custom), buttons);
			button = buttons.get(n - 1);
		}
		button.performClick();
		waitFrames(2);
	}

	/** Types the text into the text field of the dialog on screen. */
	public void type(String text) throws InterruptedException {
		// This takes the first EditText found depth-first; with none, find returns null and
		// setText throws.
		EditText field = find(latestDialog().getWindow().getDecorView(), EditText.class);
		field.setText(text);
		waitFrames(1);
	}

	private Dialog latestDialog() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The loop waits frame by frame, up to 10 s, for a showing dialog.
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			waitFrames(1);
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("no dialog");
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	private static void buttons(View view, java.util.List<View> found) {
		if (view instanceof android.widget.Button) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view as it shows now, written to target/play/NAME.png. */
	public Bitmap shot(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
		view().draw(new Canvas(bitmap));
		// The path is relative to the working directory; the parent folders are created as needed.
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** One line of a script: wait N, key NAME, tap X Y, dialog N, type TEXT, shot NAME, clock Y M MINUTE; # a comment. */
	public void run(String line) throws Exception {
		// The limit of 2 keeps the rest of the line whole, so "type" text may hold spaces.
		String[] words = line.trim().split("\\s+", 2);
		// A blank line trims to "", whose split yields one empty word.
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return;
		}
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "wait":
			waitFrames(Integer.parseInt(arg));
			break;
		case "key":
			key(arg);
			break;
		case "tap":
			String[] xy = arg.split("\\s+");
			tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			break;
		case "dialog":
			dialog(Integer.parseInt(arg));
			break;
		case "type":
			type(arg);
			break;
		case "shot":
			shot(arg);
			break;
		case "clock":
			// the running game's clock: year (0-based), month (0 = January), minute of the month (a month is 43800)
			String[] date = arg.split("\\s+");
			// Only the year, the month and the minute are written; values[4] is left as it is.
			int[] values = game.state.GameEngine.getInstance().saveData.values;
			values[0] = Integer.parseInt(date[0]);
			values[1] = Integer.parseInt(date[1]);
			values[3] = Integer.parseInt(date[2]);
			break;
		default:
			throw new IllegalArgumentException("unknown action: " + line);
		}
	}

	public void stop() {
		// The activity goes through pause, stop and destroy in lifecycle order.
		controller.pause().stop().destroy();
	}
}
