package game.state;

import app.map.Tile;

/** The map view: its scroll in pixels (added to the map's pixel positions) and its zoom in percent. */
public final class Camera {
	/** The centre of the 240x240 game board. */
	private static final int CENTRE = 120;

	public int zoom = 100;
	private int scrollX;
	private int scrollY;
	/**
	 * A place asked for that is neither a cell nor a character, as {kind, index}: {0, plan index} is the place of an
	 * investment plan with a follow-up (FacilityScreen 30); null when nothing was asked for.
	 */
	public int[] position;

	public int getScrollX() {
		return scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	/** Scrolls so that the cell is in the middle of the board. */
	public void focusCell(Tile tile) {
		scrollX = CENTRE - (tile.pixelX + 30);
		scrollY = CENTRE - (tile.pixelY + 15);
	}

	/** Asks the map view for a place given as {kind, index}, kept in position. */
	public void focusPosition(int[] position) {
		this.position = position;
	}

	/** Scrolls so that the character is in the middle of the board. */
	public void focusUnit(app.map.Unit unit) {
		scrollX = CENTRE - unit.posX;
		scrollY = CENTRE - unit.posY;
	}
}
