package ralrarex.android.menu;

import ralrarex.android.layer.TimedSource;
import ralrarex.android.util.BitUtil;

/**
 * A touch area of a menu panel, registered again each frame. param is the value the menu gives it (a key number, or
 * a slot key in the high 16 bits and a value in the low ones); x, y, width, height the touch rectangle and posX, posY
 * the drawn position, in the panel's unscaled coordinates.
 */
public final class Item implements TimedSource {
	public int type;
	public int param;
	public int x, y, width, height;
	public int posX, posY;
	public int index;
	public Cell option;

	/** The actions this item got in the current touch, one bit each. */
	int actions;

	Item(int type, int x, int y, int width, int height, int param, Cell option) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.param = param;
		this.option = option;
	}

	public void setPosition(int x, int y, int index) {
		this.posX = x;
		this.posY = y;
		this.index = index;
	}

	public void setOrigin(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/** Items of one slot (the high 16 bits of param) share a layer. */
	public int getLayer() {
		return param >>> 16;
	}

	public boolean hasFlag(int flag) {
		return option != null && (option.flags & flag) != 0;
	}

	/** The same item in every frame has the same id. */
	public long getId() {
		return BitUtil.toKey(type, param);
	}

	/** An item gives its effects no length of their own. */
	@Override
	public long getDuration() {
		return 0L;
	}

	boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
