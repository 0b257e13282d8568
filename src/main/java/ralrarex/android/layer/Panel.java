package ralrarex.android.layer;

import ralrarex.android.ui.Graphics;

/** A rectangular part of the screen, placed and scaled (percent) by the frame hooks that hold it. */
public class Panel {
	protected int x, y, width, height;
	protected int scale = 100;
	protected boolean active = true;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean isActive() {
		return active;
	}

	/** Called on the active panels after the forms changed. */
	public void refresh() {
	}

	/** Draws the panel: the frame hooks call it on the active panels every frame. */
	public void paint(Graphics g) {
	}

	/** A touch of the view that began on this panel: MotionEvent's masked action and the view's pixels. */
	public void onTouch(int action, int x, int y) {
	}
}
