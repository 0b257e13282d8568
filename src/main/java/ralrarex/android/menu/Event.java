package ralrarex.android.menu;

/**
 * A touch on a menu item. action: 0 pressed, 1 released on the item (chosen), 2 touched (the item under the finger),
 * 5 tapped (same moment as 1), 6 released, 7 moved over the item, 8 scroll by delta items, 9 scroll to item delta or
 * slider to position value, 10 left (the finger went elsewhere or the touch was cancelled), 13 held (at the press
 * and every 100 ms after).
 */
public final class Event {
	public Item item;
	public int action;
	public int delta;
	public int value;

	Event(Item item, int action) {
		this.item = item;
		this.action = action;
	}
}
