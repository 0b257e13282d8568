package ralrarex.android.menu;

import android.view.MotionEvent;

import java.util.Vector;

import ralrarex.android.layer.Panel;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.BitUtil;

/**
 * A panel whose drawing registers touch areas (items) each frame. The touches that the frame hooks hand it become
 * events on the items of the last frame, which go to onEvent; its frame (paint) registers the items anew while
 * drawing.
 */
public abstract class ItemManager extends Panel {
	/** Items are registered only while this is true. */
	protected boolean layoutEnabled = true;
	/** Where the content starts in the panel, in unscaled coordinates. */
	protected int offsetX, offsetY;

	private Vector<Item> items = new Vector<Item>();

	private boolean pressed;
	private boolean dragging;
	private long pressedId;
	private int lastY;
	private long repeatAt;

	protected abstract void onEvent(Event event);

	public abstract void render(Graphics g);

	@Override
	public final void onTouch(int action, int x, int y) {
		// Turns view pixels into unscaled panel coordinates. With getScale() 200, a point 50 px
		// right of the panel is at x 25.
		touch(action, (x - getX()) * 100 / getScale(), (y - getY()) * 100 / getScale());
	}

	/** The panel's frame: the held item's repeat, then the items are registered anew while drawing. */
	@Override
	public final void paint(Graphics g) {
		// update runs before preDraw so that the repeat reaches the items of the last frame,
		// before the list is replaced.
		update();
		preDraw(g);
		render(g);
		drawItems(g);
	}

	/** Starts the frame's item list. */
	public void preDraw(Graphics g) {
		items = new Vector<Item>();
	}

	/** Called when the frame's items are registered. */
	public void drawItems(Graphics g) {
	}

	/** Sends the held item its repeat. */
	protected void update() {
		if (pressed && System.currentTimeMillis() >= repeatAt) {
			// The next repeat is set from the last one, not from now, so repeats keep a 100 ms
			// pace. After a stall, each frame sends one repeat until it catches up.
			repeatAt += 100;
			// Clears the marks so that findPressedItem sees only this repeat.
			startRound();
			send(findItemById(pressedId), 13);
		}
	}

	public boolean isOpaque() {
		return false;
	}

	public void onOpen() {
	}

	public void onClose() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public final Item addItem(int type, int x, int y, int width, int height, int param, Cell option) {
		Item item = new Item(type, x, y, width, height, param, option);
		items.addElement(item);
		return item;
	}

	public final int getItemCount() {
		return items.size();
	}

	public final Item getItem(int index) {
		return items.elementAt(index);
	}

	public final Item findItem(int type) {
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).type == type) {
				return items.elementAt(i);
			}
		}
		return null;
	}

	public final Item findItem(int type, int param) {
		return findItemById(BitUtil.toKey(type, param));
	}

	/** The item of this type that got the action in the current touch. */
	public final Item findPressedItem(int type, int action) {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			if (item.type == type && (item.actions & (1 << action)) != 0) {
				return item;
			}
		}
		return null;
	}

	/** The item of this id that got the action in the current touch. */
	public final Item findItemById(long id, int action) {
		Item item = findItemById(id);
		return item != null && (item.actions & (1 << action)) != 0 ? item : null;
	}

	/** Whether the finger is on the item. */
	public final boolean isFocused(int type, int param) {
		return pressed && pressedId == BitUtil.toKey(type, param);
	}

	/** Whether the finger drags the item (a scroll bar or a slider). */
	public final boolean isDragging(int type, int param) {
		return dragging && isFocused(type, param);
	}

	/** Whether a touch is going on. */
	public final boolean isBusy() {
		return pressed;
	}

	public final int getOffsetX() {
		return offsetX;
	}

	private Item findItemById(long id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).getId() == id) {
				return items.elementAt(i);
			}
		}
		return null;
	}

	private void touch(int action, int x, int y) {
		startRound();
		Item held = pressed ? findItemById(pressedId) : null;
		// While dragging, the held item keeps the touch even when the finger leaves it.
		Item hit = dragging && held != null ? held : hitItem(x, y);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press sends 0, 2 and 13 in that order, then starts a drag. The flag 1 items come
			// last.
			press(hit, y);
			send(hit, 0);
			send(hit, 2);
			send(hit, 13);
			drag(hit, x, y);
			sendAll(x, y, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (held != null && draggable(held)) {
				dragging = true;
				send(held, 7);
				drag(held, x, y);
			} else if (hit == null || !pressed || hit.getId() != pressedId) {
				send(held, 10);
				press(hit, y);
				send(hit, 2);
				send(hit, 13);
				send(hit, 7);
			} else {
				send(hit, 7);
			}
			sendAll(x, y, 7);
			break;
		case MotionEvent.ACTION_UP:
			// 1 and 5 are sent only when the finger lifts over the held item. 6 goes to the held
			// item either way.
			if (held != null && held == hit) {
				send(held, 1);
				send(held, 5);
			}
			send(held, 6);
			pressed = false;
			dragging = false;
			sendAll(x, y, 1);
			break;
		case MotionEvent.ACTION_CANCEL:
			send(held, 10);
			pressed = false;
			dragging = false;
			sendAll(x, y, 10);
			break;
		}
	}

	private void press(Item item, int y) {
		pressed = item != null;
		dragging = false;
		// With nothing held the id is 0. isFocused also tests pressed, so a key of 0 is never
		// matched.
		pressedId = pressed ? item.getId() : 0L;
		lastY = y;
		repeatAt = System.currentTimeMillis() + 100;
	}

	/** Scroll bars (12, 14, 15) and sliders (19) keep the touch while they are dragged. */
	private static boolean draggable(Item item) {
		return item.type == 12 || item.type == 14 || item.type == 15 || item.type == 19;
	}

	/** A slider moves to the position under the finger; a scroll bar to the item there, or by whole steps. */
	private void drag(Item item, int x, int y) {
		if (item == null || !draggable(item) || item.option == null) {
			return;
		}
		int[] slider = item.option.slider;
		Event event;
		if (item.type == 19 && slider != null) {
			event = new Event(item, 9);
			int last = slider[4] - 1;
			// Rounds to the nearest position and clamps to 0..last. For x 10, width 100 and 5
			// positions, a finger at 60 gives (50 * 4 + 50) / 100 = 2.
			event.value = Math.max(0, Math.min(last, ((x - slider[0]) * last + slider[2] / 2) / slider[2]));
		} else if (slider != null && slider.length > 5) {
			event = new Event(item, 9);
			event.delta = (y - slider[1]) * slider[5] / slider[3];
		} else if (item.option.step > 0 && (y - lastY) / item.option.step != 0) {
			event = new Event(item, 8);
			event.delta = (y - lastY) / item.option.step;
			// lastY moves by whole steps only, so the rest carries into the next move. With step
			// 16, a 40 px move gives delta 2 and keeps 8 px. Division truncates toward zero, so
			// -40 gives -2.
			lastY += event.delta * item.option.step;
		} else {
			return;
		}
		// Marks the action so that findItemById(id, 8 or 9) finds it.
		item.actions |= 1 << event.action;
		onEvent(event);
	}

	/** The last registered item under the point; items with flag 2 only when no other is there. */
	private Item hitItem(int x, int y) {
		Item background = null;
		// Goes backwards so that the last registered item wins. Flag 1 items are never hit here.
		// Of the flag 2 items, the last one registered is kept as the fallback.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.elementAt(i);
			if (item.contains(x, y) && !item.hasFlag(1)) {
				if (!item.hasFlag(2)) {
					return item;
				}
				if (background == null) {
					background = item;
				}
			}
		}
		return background;
	}

	private void startRound() {
		for (int i = 0; i < items.size(); i++) {
			items.elementAt(i).actions = 0;
		}
	}

	private void send(Item item, int action) {
		if (item != null) {
			item.actions |= 1 << action;
			onEvent(new Event(item, action));
		}
	}

	/** Items with flag 1 under the point get the touch as well, after the others. */
	private void sendAll(int x, int y, int action) {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			if (item.hasFlag(1) && item.contains(x, y)) {
				send(item, action);
			}
		}
	}
}
