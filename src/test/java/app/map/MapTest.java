/*
 * Tests MapBoard and its Tile and Structure cells on a map built in setUp: a corridor along row 25
 * from column 24 to 28, an outdoor path chip at column 26, and a detour through row 26. The tests
 * cover parsing the map text, placing multi-cell facilities and clearing them, monthly use
 * records, path search with step costs, the flood of move ranges, and a save and load round trip.
 * All of them share the GameEngine singleton, whose chips, zones and save record setUp resets
 * before each test.
 */
package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import app.records.Campaign;
import app.records.Option;
import app.records.Room;
import game.state.GameEngine;
import ralrarex.android.util.SaveRecord;

public class MapTest {
	static final int MAX = Integer.MAX_VALUE;
	GameEngine engine = GameEngine.getInstance();
	MapBoard board;
	String mapText;

	/** A chips.txt line: size x size cells, income 20 + index, upkeep 5 + index. */
	static app.records.Unit chip(int index, int kind, String slots, int size, int flags) {
		// The cost is fixed at 100; columns 28 and 29 give income 20 plus the index and upkeep 5
		// plus the index, so chip 3 earns 23 and costs 8.
		Object[] columns = {index, "Chip" + index, "c", kind, 1, 100, "", 0, 1, "<0>", 1, slots, "", 1, size, size, 1, "",
				0, 0, 1, 1, "", "", 1, "", 1, 0, 20 + index, 5 + index, 0, 0, 0, 0, "100,100,100,100", "10,10", "0", "0",
				-1, -1, "", flags};
		StringBuilder line = new StringBuilder();
		for (Object column : columns) {
			line.append(line.length() == 0 ? "" : "\t").append(column);
		}
		app.records.Unit unit = new app.records.Unit(index, line.toString());
		unit.zoneLiking = new int[1];
		return unit;
	}

	@Before
	public void setUp() {
		// 0 corridor, 1 outdoor path (dearer to walk), 2 wall, 3 a 1x1 bath, 4 a 2x2 room made of four 5s
		engine.shopItems = new app.records.Unit[]{chip(0, 20, "", 1, 4), chip(1, 20, "", 1, 4 | 16384),
				chip(2, 20, "", 1, 0), chip(3, 3, "", 1, 1024), chip(4, 4, "5,5/5,5", 2, 0), chip(5, 3, "", 1, 1024),
				chip(6, 3, "", 1, 1024 | 32768 | 131072)};
		engine.customerZones = new Option[]{new Option(0, "Zone\tZ\t0")};
		engine.combinations = new Room[0];
		engine.efficacies = new Campaign[0];
		engine.saveData = new SaveRecord(40, 8, 1, 1);
		engine.saveData.values[37] = 1;
		engine.characterList = new Vector();
		// Corridor from (24,25) to (28,25) over the path at (26,25); a detour by (25..27,26).
		String[][] cells = new String[36][40];
		for (String[] row : cells) {
			java.util.Arrays.fill(row, "-1&0");
		}
		for (int col = 24; col <= 28; col++) {
			cells[25][col] = col == 26 ? "1&0" : "0&0";
		}
		for (int col = 25; col <= 27; col++) {
			cells[26][col] = "0&0";
		}
		StringBuilder text = new StringBuilder("inn\n");
		for (int row = 0; row < cells.length; row++) {
			text.append(row == 0 ? "" : "\t").append(String.join(",", cells[row]));
		}
		mapText = text.toString();
		board = engine.mapData = new MapBoard();
		board.loadMap(mapText);
	}

	@Test
	public void parseMapReadsCellsAndLinks() {
		MapBoard small = new MapBoard();
		// The first block after the name gives each cell as chip&rotation. The second block gives
		// a link per cell, where -1 means none; so 1&3 at row 0, column 1 becomes the link {1, 3}.
		small.parseMap("small\n-1&0,0&1,-1&0\t3&2,-1&0,0&0\n-1&0,1&3,-1&0\t-1&0,-1&0,-1&0");
		assertEquals(3, small.getColumns());
		assertEquals(2, small.getRows());
		assertNull(small.cells[0][0].getUnit());
		assertSame(engine.shopItems[0], small.cells[0][1].getUnit());
		assertEquals(1, small.cells[0][1].getRotation());
		assertEquals(2, small.cells[1][0].getRotation());
		assertEquals(1, small.cells[0][1].links.size());
		assertArrayEquals(new short[]{1, 3}, (short[]) small.cells[0][1].links.elementAt(0));
		assertEquals(0, small.cells[1][1].links.size());
	}

	@Test
	public void facilitiesArePlacedLinkedAndCleared() {
		Tile bath = board.getCellFor(3, 30, 30);
		Structure single = bath.getStructure();
		assertEquals(30, single.col);
		// A 1x1 facility links to no other cell, so linkCol stays -1.
		assertEquals(-1, bath.linkCol);
		assertSame(engine.shopItems[3], bath.getUnit());
		assertEquals(23, single.getIncome());
		assertEquals(8, single.getUpkeep());

		// Arguments are chip, column and row; the room is anchored at its lower-right cell, so
		// rows 31 to 32 and columns 32 to 33 all link to (33, 32).
		board.getCellFor(4, 33, 32);
		Structure room = board.cells[32][33].structure;
		assertSame(engine.shopItems[4], room.getTerrainType());
		for (int row = 31; row <= 32; row++) {
			for (int col = 32; col <= 33; col++) {
				Tile cell = board.cells[row][col];
				assertEquals(33, cell.linkCol);
				assertEquals(32, cell.linkRow);
				assertSame(room, cell.getOccupant());
				assertSame(engine.shopItems[5], cell.getStructure().getTerrainType());
			}
		}
		// Only the anchor cell holds the room in its structure field; the others reach it through
		// getOccupant().
		assertNull(board.cells[31][32].structure);
		assertNull(board.cells[32][31].getOccupant());
		// The room's bounds as {minCol, minRow, maxCol, maxRow}, found from any of its cells.
		assertArrayEquals(new int[]{32, 31, 33, 32}, board.getTileRect(32, 31));
		assertEquals(4, board.getUnitsInArea(3, 32, 31).length);
		assertEquals(0, board.getUnitsInArea(3, 30, 30).length);
		// Six units: the bath, the room and the room's four chip-5 parts.
		assertEquals(6, board.units.size());
		// Five of kind 3: the bath and the four chip-5 parts.
		assertEquals(5, board.getUnitsByKind(3).length);

		// Clearing any one cell of the room clears all four cells, taking the units from 6 down to
		// the bath alone.
		board.clearCell(board.cells[31][32]);
		for (int row = 31; row <= 32; row++) {
			for (int col = 32; col <= 33; col++) {
				Tile cell = board.cells[row][col];
				assertEquals(-1, cell.linkCol);
				assertNull(cell.getUnit());
				assertNull(cell.getOccupant());
			}
		}
		assertEquals(1, board.units.size());
		board.clearCell(bath);
		assertNull(bath.getStructure());
		assertEquals(0, board.units.size());
	}

	@Test
	public void aFacilityKeepsTheUsesOfEachMonth() {
		Structure site = board.getCellFor(6, 30, 30).getStructure();
		app.map.Unit guest = new app.map.Unit(1, 2);
		// values[1] chooses the month slot that recordUse writes into.
		engine.saveData.values[1] = 3;
		site.recordUse(guest, 10, 1);
		site.recordUse(guest, 30, 2);
		engine.saveData.values[1] = 4;
		site.recordUse(guest, 20, 5);
		// The same guest's later use in month 3 replaces the earlier one, so month 3 keeps only
		// the second call.
		assertEquals(1, site.usesByMonth[3].size());
		assertArrayEquals(new int[]{2, 30, 2}, (int[]) site.usesByMonth[3].elementAt(0));
		assertArrayEquals(new int[]{2, 20, 5}, (int[]) site.usesByMonth[4].elementAt(0));
	}

	@Test
	public void pathSearchTakesTheCheapestRouteAndRefusesBlockedCells() {
		// The outdoor path costs 50 a step: the detour (64 with its turns) is cheaper than straight on (80).
		int[][] route = engine.routeTo(board.findPathCostsChecked(24, 25, 28, 25, -1, false), 28, 25);
		assertArrayEquals(new int[][]{{24, 25}, {25, 25}, {25, 26}, {26, 26}, {27, 26}, {27, 25}, {28, 25}}, route);

		// A wall at column 26, row 26 cuts the detour, so the route goes straight over the path in
		// five cells.
		board.getCellFor(2, 26, 26);
		route = engine.routeTo(board.findPathCostsChecked(24, 25, 28, 25, -1, false), 28, 25);
		assertArrayEquals(new int[]{26, 25}, route[2]);
		assertEquals(5, route.length);

		// With the path cell walled too, no route is left, and routeTo returns null.
		board.getCellFor(2, 26, 25);
		assertNull(engine.routeTo(board.findPathCostsChecked(24, 25, 28, 25, -1, false), 28, 25));
	}

	@Test
	public void moveRangeCountsStepsAndAvoidsLockedCells() {
		// Entries are range[row][col][0]; each step costs 10 here, the path included, so four
		// steps reach column 28 at 40, and cells off the corridor stay at MAX.
		int[][][] range = board.floodMoveRange(24, 25, true);
		assertEquals(0, range[25][24][0]);
		assertEquals(40, range[25][28][0]);
		assertEquals(40, range[26][27][0]);
		assertEquals(MAX, range[25][23][0]);
		// A cell the flood does not enter is reached from the cell in front of it.
		Tile[] cells = {board.cells[24][26], board.cells[30][30]};
		// The non-corridor cell at row 24, column 26 is kept with the cost of the cell below it,
		// while row 30, column 30 has nothing near it in range and is dropped.
		assertArrayEquals(new Tile[]{cells[0]}, engine.collectCells(cells, range));
		assertEquals(20, engine.costAt(range, 26, 24)[0]);

		// A pending cell is locked to the flood, so column 28 is reached only by the six-step
		// detour, at 60.
		board.cells[25][26].markPending();
		range = board.floodMoveRange(24, 25, true);
		assertEquals(MAX, range[25][26][0]);
		assertEquals(60, range[25][28][0]);
	}

	@Test
	public void mapSavedAndLoadedBackEqual() throws Exception {
		board.getCellFor(3, 30, 30);
		board.getCellFor(4, 33, 32);
		board.getCellFor(2, 26, 26);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		board.save(saved);

		// The loaded board becomes the engine's map before load runs, as the first board did in
		// setUp.
		MapBoard loaded = engine.mapData = new MapBoard();
		// load() restores only what save() wrote, so the base map text is parsed first.
		loaded.parseMap(mapText);
		loaded.load(new ByteArrayInputStream(saved.toByteArray()));
		loaded.refreshAll();
		// Still six units, as in the placement test; the wall adds none.
		assertEquals(6, loaded.units.size());
		Structure room = loaded.cells[32][33].structure;
		assertSame(engine.shopItems[4], room.getTerrainType());
		assertSame(room, loaded.cells[31][32].getOccupant());
		// The bath was placed first and is still first in units after loading.
		assertSame(loaded.units.elementAt(0), loaded.cells[30][30].getStructure());
		assertSame(engine.shopItems[2], loaded.cells[26][26].getUnit());
		assertEquals(board.cells[30][30].getStructure().label, loaded.cells[30][30].getStructure().label);

		ByteArrayOutputStream again = new ByteArrayOutputStream();
		loaded.save(again);
		// Saving the loaded board again yields the same bytes, so nothing is lost or reordered in
		// the round trip.
		assertArrayEquals(saved.toByteArray(), again.toByteArray());
	}
}
