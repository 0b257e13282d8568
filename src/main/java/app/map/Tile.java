package app.map;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.records.Unit;
import game.state.GameEngine;
import ralrarex.android.util.DataStream;

/**
 * A cell of the map. It holds a chip type (a shopItems index, -1 = empty) with its rotation, or lies under a
 * building (a Structure of a flag-1024 type). A cell of a large facility links to the facility's anchor, its
 * bottom-right cell, whose {@code structure} is the Structure of the whole facility.
 */
public final class Tile {
	/**
	 * Fetched by the first constructor call and shared by every Tile after it.
	 */
	private static GameEngine engine;

	public int col;
	public int row;
	/** The anchor cell of the large facility this cell belongs to; -1 = none. */
	public int linkCol = -1;
	public int linkRow = -1;
	/** On the anchor cell of a large facility: the facility's Structure. */
	public Structure structure;
	/** The cell's value: its building's (Structure.computeScenery), else its chip's income (MapBoard.updateTileValues). */
	public int tileValue;
	/** The top-left corner of the cell's 60x30 diamond on the map, before scrolling. */
	public int pixelX;
	public int pixelY;
	/** Further chips drawn on the cell, short[]{type, rotation}, from the map file. */
	public Vector links = new Vector();
	private int type = -1;
	private int rotation;
	private Structure building;
	private boolean pending;
	// Saved as their positions in MapBoard.units; refreshTile turns them back into references.
	private int structureIndex = -1;
	private int buildingIndex = -1;

	public Tile() {
		this(0, 0);
	}

	public Tile(int col, int row) {
		if (engine == null) {
			engine = GameEngine.getInstance();
		}
		this.col = col;
		this.row = row;
		// Cell (2, 1) starts at pixel x (2 - 1) * 30 = 30, y (2 + 1) * 15 = 45.
		pixelX = GameEngine.gridX(col, row);
		pixelY = GameEngine.gridY(col, row);
	}

	public void setType(int type, int rotation) {
		this.type = type;
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	/** The building standing on this cell. */
	public void setStructure(Structure structure) {
		building = structure;
	}

	public Structure getStructure() {
		return building;
	}

	/** The Structure of the large facility this cell belongs to, or null. */
	public Structure getOccupant() {
		return engine.mapData.getAnchorStructure(col, row);
	}

	/** The facility the cell belongs to: the large facility, else the building on the cell. */
	public Structure getLinkedStructure() {
		Structure occupant = getOccupant();
		return occupant != null ? occupant : building;
	}

	/** The type on the cell: the building's, else the chip's; null when empty. */
	public Unit getUnit() {
		return getUnit(true);
	}

	/** withBuilding false: the chip type only, even under a building. */
	public Unit getUnit(boolean withBuilding) {
		if (withBuilding && building != null) {
			return building.getTerrainType();
		}
		// Type -1 is an empty cell; any other type must be a valid shopItems index.
		return type == -1 ? null : engine.shopItems[type];
	}

	public boolean hasFlag(int flag) {
		Unit unit = getUnit();
		return unit != null && unit.hasFlag(flag);
	}

	/** The facility's name as the player sees it. */
	public String getName() {
		Structure site = getLinkedStructure();
		if (site == null) {
			return getUnit().unitName;
		}
		return site.showBare ? site.label : site.getTerrain().unitName + " " + site.label;
	}

	/** How far a building on this cell is raised: the height of the type on it. */
	public int getHeightOffset() {
		Unit unit = getUnit();
		return unit == null ? 0 : unit.heightOffset;
	}

	/** A cell is locked while the building on it is under construction: nobody walks on it and it adds no value. */
	public boolean isLocked() {
		return pending;
	}

	public void markPending() {
		pending = true;
	}

	public void finishPlacement() {
		pending = false;
	}

	/** The cell becomes empty land. */
	public void clearStructure() {
		// tileValue and links are left as they are.
		type = -1;
		rotation = 0;
		building = null;
		structure = null;
		linkCol = -1;
		linkRow = -1;
		pending = false;
	}

	/** After a load: links the cell to its Structures again (MapBoard.load has read them by then). */
	public void refreshTile() {
		Vector units = engine.mapData.units;
		// Needs MapBoard.units to be read already. An index of -1 gives null.
		structure = structureIndex == -1 ? null : (Structure) units.elementAt(structureIndex);
		building = buildingIndex == -1 ? null : (Structure) units.elementAt(buildingIndex);
	}

	/** Type (short), rotation, linkCol, linkRow (bytes), locked (boolean), structure and building (shorts, see above). */
	public void save(OutputStream out) throws IOException {
		Vector units = engine.mapData.units;
		// load reads these fields back in this order and at these widths, so the two methods
		// change together.
		DataStream.writeShort(out, (short) type);
		// rotation, linkCol and linkRow go out as one byte each, because OutputStream.write keeps
		// only the low 8 bits.
		out.write((byte) rotation);
		out.write((byte) linkCol);
		out.write((byte) linkRow);
		DataStream.writeBoolean(out, pending);
		// Vector.indexOf gives -1 for a structure that is not in units, and refreshTile turns -1
		// back into null.
		DataStream.writeShort(out, (short) units.indexOf(structure));
		DataStream.writeShort(out, (short) units.indexOf(building));
	}

	public void load(InputStream in) throws IOException {
		type = DataStream.readShort(in);
		rotation = DataStream.readByte(in);
		linkCol = DataStream.readByte(in);
		linkRow = DataStream.readByte(in);
		pending = DataStream.readBoolean(in);
		structureIndex = DataStream.readShort(in);
		buildingIndex = DataStream.readShort(in);
	}
}
