package ralrarex.android.scene;

import android.view.MotionEvent;

import java.util.Vector;

import ralrarex.android.display.SoftKey;
import ralrarex.android.layer.Panel;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ScreenManager;

/**
 * What the scheduler's frame does besides the forms, for the screen attached to the view: its panels (children) get
 * the view's touches (poll) and paint themselves (paint); paintOverlay draws the soft-key bar. layout, prepare,
 * beforeUpdate, paintUnder and paintTop are the other points of the frame, for a screen to use.
 */
public abstract class FrameHooks {
	protected final Vector<Panel> children = new Vector<Panel>();

	private final Vector<int[]> touches = new Vector<int[]>();
	private Panel touched;
	private Font softKeyFont;

	public final Vector<Panel> getChildren() {
		return children;
	}

	/** Queues a touch of the view (any thread): MotionEvent's masked action and the view's pixels. */
	public final void onTouch(int action, int x, int y) {
		touches.addElement(new int[] { action, x, y });
	}

	/** Hands the queued touches to the panels: a touch belongs to the active panel it began on, the last one on top. */
	public void poll() {
		while (!touches.isEmpty()) {
			int[] touch = touches.remove(0);
			if (touch[0] == MotionEvent.ACTION_DOWN) {
				touched = null;
				for (int i = children.size() - 1; i >= 0 && touched == null; i--) {
					Panel panel = children.elementAt(i);
					if (panel.isActive() && touch[1] >= panel.getX() && touch[1] < panel.getX() + panel.getWidth()
							&& touch[2] >= panel.getY() && touch[2] < panel.getY() + panel.getHeight()) {
						touched = panel;
					}
				}
			}
			if (touched != null) {
				touched.onTouch(touch[0], touch[1], touch[2]);
			}
		}
	}

	/** Before a frame is drawn: places the panels. */
	public void layout() {
	}

	/** Before a frame is drawn, and when the game pauses. */
	public void prepare() {
	}

	/** Before the forms' update. */
	public void beforeUpdate() {
	}

	/** Paints the active panels in their order. */
	public void paint(Graphics g) {
		for (int i = 0; i < children.size(); i++) {
			Panel panel = children.elementAt(i);
			if (panel.isActive()) {
				panel.paint(g);
			}
		}
	}

	/** After paint, under an open dialog. */
	public void paintUnder(Graphics g) {
	}

	/** Draws the soft-key bar at the bottom of a portrait view: the two labels, each over its half. */
	public void paintOverlay(Graphics g) {
		ScreenManager view = ScreenManager.getInstance();
		int width = view.getWidth();
		int height = view.getHeight();
		int size = SoftKey.getSize();
		if (height <= width) {
			return;
		}
		if (softKeyFont == null) {
			softKeyFont = Font.create(String.valueOf(size / 2));
		}
		g.setColor(Graphics.rgb(40, 40, 40));
		g.fillRect(0, height - size, width, size);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawString(softKeyFont, view.getSoftKeyLabel(0), width / 4, height - size * 3 / 4, 2);
		g.drawString(softKeyFont, view.getSoftKeyLabel(1), width * 3 / 4, height - size * 3 / 4, 2);
	}

	/** The last drawing of a frame. */
	public void paintTop(Graphics g) {
	}
}
