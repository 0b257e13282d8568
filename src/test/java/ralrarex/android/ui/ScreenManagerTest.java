/*
 * Drives ScreenManager with Android key and touch events under Robolectric. Each update() call is
 * one frame, and isPressed, isHeld and isRepeated are read after it. Touches go either to soft-key
 * bits or to a panel attached through FrameHooks, which gets them only when polled.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralrarex.android.layer.Panel;
import ralrarex.android.scene.FrameHooks;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
	/**
	 * Bits read back by the tests: DPAD_CENTER sets OK, BACK sets SOFT_RIGHT and a bottom-left
	 * touch sets SOFT_LEFT.
	 */
	private static final int OK = 1048576;
	private static final int SOFT_LEFT = 1 << 21;
	private static final int SOFT_RIGHT = 1 << 22;

	private final ScreenManager view = new ScreenManager(RuntimeEnvironment.getApplication());

	private void key(int action, int code) {
		KeyEvent event = new KeyEvent(action, code);
		if (action == KeyEvent.ACTION_DOWN) {
			view.onKeyDown(code, event);
		} else {
			view.onKeyUp(code, event);
		}
	}

	@Test
	public void keysArePressedHeldAndRepeatedByFrame() {
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		view.update();
		// On its first frame a new key is pressed, held and repeated at once.
		assertTrue(view.isPressed(OK) && view.isHeld(OK) && view.isRepeated(OK));
		view.update();
		assertTrue(view.isHeld(OK));
		assertFalse(view.isPressed(OK) || view.isRepeated(OK));
		// Eight more updates make ten frames in all, after which the still-held key repeats again.
		for (int frame = 3; frame <= 10; frame++) {
			view.update();
		}
		assertTrue(view.isRepeated(OK));
		// clear() drops the held state even though the key is still down.
		view.clear();
		assertFalse(view.isHeld(OK));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		view.update();
		assertFalse(view.isHeld(OK));
		assertEquals(0, view.getHeldKeys());

		// Key 1 goes down and up before one update and still counts as pressed on that frame, so a
		// quick tap is not lost.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		view.update();
		assertTrue(view.isPressed(2) && view.isPressed(65536));
	}

	@Test
	public void aKeyHeldWhenAFormStartsCountsAfterItsRelease() {
		// A key already down at reset() is ignored until it is released and pressed again.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		view.reset();
		view.update();
		assertFalse(view.isPressed(SOFT_RIGHT) || view.isHeld(SOFT_RIGHT));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		view.update();
		assertTrue(view.isPressed(SOFT_RIGHT));
	}

	@Test
	public void touchesGoToTheSoftKeyBarOrThePanelUnderTheFinger() {
		final int[] touch = new int[3];
		FrameHooks hooks = new FrameHooks() {
		};
		Panel panel = new Panel() {
			@Override
			public void onTouch(int action, int x, int y) {
				touch[0] = action;
				touch[1] = x;
				touch[2] = y;
			}
		};
		panel.setPosition(0, 100);
		panel.setSize(200, 100);
		hooks.getChildren().add(panel);
		view.attach(hooks);
		// On this 200x400 layout y 399 is the bottom row, where x 10 falls on the left soft key.
		view.layout(0, 0, 200, 400);

		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 399, 0));
		view.update();
		assertTrue(view.isPressed(SOFT_LEFT));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 399, 0));
		view.update();
		assertFalse(view.isHeld(SOFT_LEFT));

		// The down lands inside the panel. The move then leaves it but still reaches the same
		// panel, with the coordinates as given, once poll() runs.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 120, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 20, 0));
		hooks.poll();
		assertArrayEquals(new int[] { MotionEvent.ACTION_MOVE, 150, 20 }, touch);
	}
}
