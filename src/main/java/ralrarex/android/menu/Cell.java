package ralrarex.android.menu;

/**
 * The options of a menu item. flags: 1 the item also gets the touches of the items over it, 2 it gets a touch only
 * when no other item does; the other bits are the menu's own. values: a scroll bar's item count, shown count and
 * linked cursor slot. slider: a slider's x, y, width, height and number of positions. step: a scroll bar's pixels per
 * item. padding: the touch margins left, right, top, bottom. links: the slots (key | value) also set when the item
 * is chosen.
 */
public final class Cell {
	public int flags;
	public int[] values;
	public int[] slider;
	public int step;
	public int[] padding;
	public int overlapMask;
	public int[] links;

	public static Cell of(int flags) {
		Cell cell = new Cell();
		cell.flags = flags;
		return cell;
	}

	public static Cell of(int[] values) {
		Cell cell = new Cell();
		cell.values = values;
		return cell;
	}

	public static Cell slider(int x, int y, int width) {
		Cell cell = new Cell();
		// Height and positions start at 0. With 0 positions, drag always gives the slider the
		// value 0.
		cell.slider = new int[] { x, y, width, 0, 0 };
		return cell;
	}

	/** The number of a slider's positions. */
	public Cell withPositions(int positions) {
		// Only for a cell made by slider(). On any other cell slider is null and this throws.
		slider[4] = positions;
		return this;
	}

	/**
	 * Each call grows links by one and keeps the earlier links in order. The same link given twice
	 * is kept twice.
	 */
	public Cell withLink(int link) {
		int count = links == null ? 0 : links.length;
		int[] grown = new int[count + 1];
		if (links != null) {
			System.arraycopy(links, 0, grown, 0, count);
		}
		grown[count] = link;
		links = grown;
		return this;
	}

	public Cell withMargin(int left, int right, int top, int bottom) {
		padding = new int[] { left, right, top, bottom };
		return this;
	}
}
