package app.map;

import java.util.Vector;

/** A character on the map: a guest (side 1) or a staff member (side 0), an element of GameEngine.characterList. */
public final class Unit {
	/**
	 * Counts across every character made in this run and is not saved, so a load gives the
	 * characters new ids.
	 */
	private static int nextId;

	public int side;
	/** The character's type, an index into GameEngine.characters. */
	public int cardIndex;
	/** Tells one character from another (Structure.recordUse merges the records of one character). */
	public int unitId;
	/** The guest room the guest stays in. */
	public Structure homeSite;
	/** The guest room booked for the guest. */
	public Structure reservedSite;
	/** The facility the character is heading for or using. */
	public Structure targetSite;
	/** The structure the character belongs to or stands at. */
	public Structure currentSite;
	/** The character this one travels with, or null. */
	public Unit owner;
	/** Position on the map in pixels (the feet), the facing direction (GameEngine.directionOrder) and the height. */
	public int posX;
	public int posY;
	public int heading;
	public int elevation;
	public int flags;
	/** 0: not on the map (not yet arrived, or gone); the other states are drawn. */
	public int state;
	/** Nights stayed: 0 a day visit, 1 staying, 2 and more a longer stay. */
	public int nightsStayed;
	public int funds;
	public int nightsLeft;
	/** The route being walked, {col, row} from the start to the target (GameEngine.routeTo). */
	public int[][] path;
	/** The current order and the orders waiting after it. */
	public int[] order;
	public Vector orders = new Vector();
	/** The facilities used: Object[]{facility name, int[]{card index, fee, points}}. */
	public Vector useLog = new Vector();
	/** The marks shown above the character: hudSlots[0 .. hudCount-1], each {kind, ..., width, height, x, y}. */
	public int hudCount;
	public int[][] hudSlots = new int[4][];
	/**
	 * One array is reused, so each getFrameRect call overwrites the box returned by the one
	 * before.
	 */
	private int[] frameRect = new int[4];

	public Unit() {
		this(0, 0);
	}

	public Unit(int side, int cardIndex) {
		this.side = side;
		this.cardIndex = cardIndex;
		unitId = nextId++;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isVisible() {
		return state != 0;
	}

	/** The box the character covers on the map: {x, y, width, height}, 16x30 above the feet. */
	public int[] getFrameRect() {
		// posX 100, posY 200, elevation 10 gives {92, 160, 16, 30}.
		frameRect[0] = posX - 8;
		frameRect[1] = posY - 30 - elevation;
		frameRect[2] = 16;
		frameRect[3] = 30;
		return frameRect;
	}

	public void clearOrder() {
		order = null;
	}

	public void clearQueue() {
		orders.removeAllElements();
	}

	/** Stops using the target facility. */
	public void cancelCurrent() {
		targetSite = null;
		path = null;
	}

	/** The character's room is gone: it leaves the map, to arrive again later. */
	public void cancelAndRespawn() {
		// reservedSite, owner and the orders are kept. State 0 takes the character off the map.
		cancelCurrent();
		homeSite = null;
		currentSite = null;
		setState(0);
	}
}
