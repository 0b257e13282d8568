package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import ralrarex.android.ads.AdContainer;
import ralrarex.android.display.SoftKey;
import ralrarex.android.scene.FrameHooks;

/**
 * The game's view. It shows the frames that the game thread draws between beginFrame() and endFrame() (two
 * buffers), and turns Android's key and touch events into the key bits that the forms test: 1 << n for the digit n,
 * 1 << 10 '*', 1 << 11 '#', 65536 left, 131072 up, 262144 right, 524288 down, 1048576 OK (centre or enter),
 * 1 << 21 the left soft key (MENU) and 1 << 22 the right one (BACK). A portrait view keeps the soft-key bar at its
 * bottom (SoftKey.getSize() pixels high): a touch on its left or right half holds that soft key. Other touches go to
 * the attached FrameHooks. update() takes a frame's keys: pressed (went down since the last frame), held, and
 * repeated (pressed, and every 2nd frame from the 10th frame held).
 */
public final class ScreenManager extends View {
	private static final int SOFT_LEFT = 1 << 21;
	private static final int SOFT_RIGHT = 1 << 22;

	private static ScreenManager instance;

	private FrameHooks hooks;
	/**
	 * The pair is always replaced by a new array and never changed in place.
	 */
	private volatile String[] softKeyLabels = { "", "" };
	private boolean antiAlias = true;
	private boolean limited;
	private boolean barMeasured;
	private int barHeight;
	private boolean insetMeasured;
	private int inset;

	/** Keys held, keys gone down since the last update(), keys ignored until released: guarded by this. */
	private int down, hits, ignored;
	/** The soft key held by a touch on the bar (UI thread). */
	private int softKeyTouch;
	/** The keys of the frame (game thread). */
	private int pressed, repeated, held;
	/**
	 * One frame count per key bit, 32 for the bits of an int.
	 */
	private final int[] heldFrames = new int[32];

	private Bitmap front, back;
	private Graphics frontGraphics, backGraphics;

	public ScreenManager(Context context) {
		super(context);
		instance = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static ScreenManager getInstance() {
		return instance;
	}

	/** Shows the last frame again. */
	public static void refreshScreen() {
		// Acts on the last ScreenManager constructed.
		instance.postInvalidate();
	}

	public static int getViewWidth() {
		return instance.getWidth();
	}

	/** The view's height without the system bars over it. */
	public int getViewHeight() {
		// inset is 0 until measureInset has found the view in a window.
		return getHeight() - inset;
	}

	public void attach(FrameHooks hooks) {
		this.hooks = hooks;
	}

	public FrameHooks getHooks() {
		return hooks;
	}

	public void setSoftKeyLabels(String left, String right) {
		// Kept as the forms give them (GameEngine.checkKey compares them); Graphics.drawString shows them translated.
		softKeyLabels = new String[] { left, right };
	}

	/** The label of the left (0) or right (1) soft key. */
	public String getSoftKeyLabel(int index) {
		return softKeyLabels[index];
	}

	/** Drawing priority (true) or speed: the frames are drawn with anti-aliasing when true. */
	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	public boolean isLimited() {
		return limited;
	}

	/** Set by the screen when the game needs the whole view (no room for the ad bar). */
	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public boolean isBarMeasured() {
		return barMeasured;
	}

	/** The height of the ad bar shown under the game in portrait. */
	public int getBarHeight() {
		// Read once. Later changes of the ad height are not seen.
		if (!barMeasured) {
			barHeight = AdContainer.getAdHeight();
			barMeasured = true;
		}
		return barHeight;
	}

	public boolean isInsetMeasured() {
		return insetMeasured;
	}

	/** Reads the height of the system bars over the view, once the view is in a window. */
	public void measureInset() {
		WindowInsets insets = getRootWindowInsets();
		// There are no insets while the view is not attached. insetMeasured then stays false, so
		// the call can be made again.
		if (insets != null) {
			android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
			inset = bars.top + bars.bottom;
			insetMeasured = true;
		}
	}

	/** Shows a long text (an error report) in a window with an OK button; does not wait. */
	public void showText(final String text) {
		// The dialog is built on the UI thread, so this can be called from any thread and returns
		// at once.
		post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(getContext()).setMessage(text).setPositiveButton("OK", null).show();
			}
		});
	}

	/** The Graphics of the next frame of the view, or null while the view has no size. */
	public Graphics beginFrame() {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		// The back buffer is made again when the size changes. The front one keeps the old size
		// until the next swap.
		if (back == null || back.getWidth() != getWidth() || back.getHeight() != getHeight()) {
			back = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			backGraphics = new Graphics(new Canvas(back));
		}
		return beginFrame(backGraphics);
	}

	/** Starts a frame on g: no origin, clip or blend, zoom 100, anti-aliasing by setAntiAlias. */
	public Graphics beginFrame(Graphics g) {
		g.reset(antiAlias);
		return g;
	}

	public void endFrame() {
		endFrame(backGraphics);
	}

	/** Ends a frame drawn on g; the view's own frame is then shown. */
	public void endFrame(Graphics g) {
		// Only the view's own back buffer is swapped and shown. A frame drawn on any other
		// Graphics is not shown.
		if (g == backGraphics) {
			// The swap runs under the same lock as onDraw, so onDraw never sees a half-done swap.
			synchronized (this) {
				Bitmap bitmap = front;
				front = back;
				back = bitmap;
				Graphics graphics = frontGraphics;
				frontGraphics = backGraphics;
				backGraphics = graphics;
			}
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (front != null) {
				canvas.drawBitmap(front, 0, 0, null);
			}
		}
	}

	/** The frame's key state: what went down since the last update, what is held, what repeats. */
	public void update() {
		synchronized (this) {
			// A key that went down and came up before this update still counts as pressed and held
			// for this frame. Keys in ignored are masked out.
			pressed = hits & ~ignored;
			held = (down | hits) & ~ignored;
			hits = 0;
		}
		// A key held from frame 1 counts on frame 1 (pressed), then on frames 10, 12, 14 and so
		// on.
		repeated = pressed;
		for (int i = 0; i < heldFrames.length; i++) {
			if ((held & 1 << i) == 0) {
				heldFrames[i] = 0;
			} else if (++heldFrames[i] >= 10 && heldFrames[i] % 2 == 0) {
				repeated |= 1 << i;
			}
		}
	}

	public boolean isPressed(int keys) {
		return (pressed & keys) != 0;
	}

	public boolean isRepeated(int keys) {
		return (repeated & keys) != 0;
	}

	public boolean isHeld(int keys) {
		return (held & keys) != 0;
	}

	/** The keys held right now (not waiting for update()). */
	public synchronized int getHeldKeys() {
		return down;
	}

	/** The key counts as pressed in the next frame. */
	public synchronized void pushKey(int key) {
		// down is not set, so the key is held for one update only.
		hits |= key;
	}

	/** The key is held until releaseKey. */
	public synchronized void pressKey(int key) {
		down |= key;
		hits |= key;
	}

	public synchronized void releaseKey(int key) {
		down &= ~key;
		// Releasing clears ignored, so the next press of the key counts.
		ignored &= ~key;
	}

	/** Forgets the frame's keys. */
	public void clear() {
		pressed = repeated = held = 0;
	}

	/** A new form starts: the keys so far are forgotten, and the held ones count again only after a release. */
	public synchronized void reset() {
		hits = 0;
		// Keys held across the new form stay silent until they are released.
		ignored = down;
		clear();
	}

	/** Forgets every key, held ones included. */
	public synchronized void resetInput() {
		down = hits = ignored = 0;
		clear();
	}

	/** No soft-key labels, no limit. */
	public void resetState() {
		setSoftKeyLabels("", "");
		limited = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = keyBit(keyCode);
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// Android's own auto-repeat is dropped; update() makes the repeats by counting frames.
		// Presses before IApplication.ready are dropped, but releases are still taken.
		if (event.getRepeatCount() == 0 && IApplication.ready) {
			pressKey(key);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = keyBit(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		releaseKey(key);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (action == MotionEvent.ACTION_DOWN && !IApplication.ready) {
			return true;
		}
		// Only a portrait view has the bar. The touch must start within SoftKey.getSize() pixels
		// of the bottom.
		if (action == MotionEvent.ACTION_DOWN && getHeight() > getWidth() && y >= getHeight() - SoftKey.getSize()) {
			softKeyTouch = x < getWidth() / 2 ? SOFT_LEFT : SOFT_RIGHT;
			pressKey(softKeyTouch);
		} else if (softKeyTouch != 0) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				releaseKey(softKeyTouch);
				softKeyTouch = 0;
			}
		} else if (hooks != null) {
			hooks.onTouch(action, x, y);
		}
		return true;
	}

	private static int keyBit(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 65536;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 131072;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 262144;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 524288;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 1048576;
		case KeyEvent.KEYCODE_MENU:
			return SOFT_LEFT;
		case KeyEvent.KEYCODE_BACK:
			return SOFT_RIGHT;
		case KeyEvent.KEYCODE_STAR:
			return 1 << 10;
		case KeyEvent.KEYCODE_POUND:
			return 1 << 11;
		case KeyEvent.KEYCODE_CAMERA: // a screen capture (MenuScene)
			return 1 << 12;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// The digit n gives bit n: KEYCODE_0 + 3 gives 1 << 3. The subtraction binds before
			// the shift.
			return 1 << keyCode - KeyEvent.KEYCODE_0;
		}
		return 0;
	}
}
