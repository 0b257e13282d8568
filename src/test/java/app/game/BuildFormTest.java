/*
 * Checks BuildForm's pricing and limits against a GameEngine singleton that setUp fills by hand.
 * setUp gives the engine five chips built from tab-separated chips.txt lines, one customer zone, a
 * save record whose funds[0] is the money, and an empty 36 by 40 map. Each test selects a chip
 * with select(), then calls place() or remove() at a column and row. The assertions check the
 * returned code, the money and the cells of the board.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import app.map.MapBoard;
import app.records.Campaign;
import app.records.Option;
import app.records.Room;
import app.records.Unit;
import game.state.GameEngine;
import ralrarex.android.util.SaveRecord;

public class BuildFormTest {
	GameEngine engine = GameEngine.getInstance();
	BuildForm form = new BuildForm();
	MapBoard board;

	/** A chips.txt line: size x size cells at the given price. */
	static Unit chip(int index, int cost, String slots, int size, int flags) {
		// Column 5 is the price, column 11 the slot layout, columns 14 and 15 the width and
		// height, and the last column the flags.
		Object[] columns = {index, "Chip" + index, "c", 3, 0, cost, "", 0, 1, "<0>", 1, slots, "", 1, size, size, 1, "", 0, 0,
				1, 1, "", "", 1, "", 1, 0, 20, 5, 0, 0, 0, 0, "100,100,100,100", "10,10", "0", "0", -1, -1, "", flags};
		StringBuilder line = new StringBuilder();
		for (Object column : columns) {
			line.append(line.length() == 0 ? "" : "\t").append(column);
		}
		Unit unit = new Unit(index, line.toString());
		// One entry, as many as the customerZones that setUp installs.
		unit.zoneLiking = new int[1];
		return unit;
	}

	@Before
	public void setUp() {
		// 0 corridor, 1 a bath, 2 a bath of which only so many may stand (flag 64), 3 a 2x2 room of four 4s
		engine.shopItems = new Unit[]{chip(0, 10, "", 1, 4), chip(1, 100, "", 1, 1024), chip(2, 50, "", 1, 1024 | 64),
				chip(3, 300, "4,4/4,4", 2, 0), chip(4, 0, "", 1, 1024)};
		engine.customerZones = new Option[]{new Option(0, "Zone\tZ\t0")};
		engine.combinations = new Room[0];
		engine.efficacies = new Campaign[0];
		// Forty ints, eight texts, one money amount and one byte table; funds[0] is the money that
		// place() draws from.
		engine.saveData = new SaveRecord(40, 8, 1, 1);
		engine.saveData.values[37] = 1;
		engine.characterList = new Vector();
		// Every chip starts with zero builds remaining; only the limited chip 2 has this count set
		// in a test.
		engine.buildRemaining = new int[engine.shopItems.length];
		// Each cell is written as chip&rotation, and -1 leaves the cell without a chip; the text
		// is "inn" then 36 tab-separated rows of 40 comma-separated cells.
		String[] row = new String[40];
		Arrays.fill(row, "-1&0");
		StringBuilder text = new StringBuilder("inn\n");
		for (int i = 0; i < 36; i++) {
			text.append(i == 0 ? "" : "\t").append(String.join(",", row));
		}
		board = engine.mapData = new MapBoard();
		board.loadMap(text.toString());
		form.gameState = engine;
	}

	@Test
	public void buildingIsRefusedWithoutMoneyOrPastTheLimit() {
		engine.saveData.funds[0] = 80;
		form.select(1);
		// A price of 100 against 80 in hand is refused, and the money and cell are left untouched.
		assertEquals(BuildForm.REFUSED_MONEY, form.place(30, 30));
		assertEquals(80, engine.saveData.funds[0]);
		assertNull(board.cells[30][30].getUnit());

		engine.buildRemaining[2] = 1;
		form.select(2);
		// With one build left, placing chip 2 succeeds and uses up the count, so a second
		// placement is refused on the limit.
		assertEquals(BuildForm.PLACED, form.place(30, 30));
		assertEquals(0, engine.buildRemaining[2]);
		assertEquals(BuildForm.REFUSED_LIMIT, form.place(31, 31));
		assertNull(board.cells[31][31].getUnit());
		// Removing one gives its build back.
		form.reset();
		form.remove(30, 30);
		assertEquals(1, engine.buildRemaining[2]);
		assertNull(board.cells[30][30].getStructure());
	}

	@Test
	public void placingPaysAndFillsTheMap() {
		engine.saveData.funds[0] = 1000;
		form.select(3);
		assertEquals(1, form.mode);
		// The 2x2 room placed at column 33, row 32 covers rows 31 to 32 and columns 32 to 33, with
		// the given point as its lower-right corner; 1000 minus its price of 300 leaves 700.
		assertEquals(BuildForm.PLACED, form.place(33, 32));
		assertEquals(700, engine.saveData.funds[0]);
		for (int row = 31; row <= 32; row++) {
			for (int col = 32; col <= 33; col++) {
				assertSame(engine.shopItems[3], board.cells[row][col].getOccupant().getTerrainType());
				// The slot layout 4,4/4,4 puts chip 4 in each of the four cells, under the room of
				// chip 3.
				assertSame(engine.shopItems[4], board.cells[row][col].getUnit());
			}
		}
		assertEquals(1, board.unitsByType[3].size());
		// Taken cells and cells off the lot are refused, and cost nothing.
		assertEquals(BuildForm.REFUSED_SITE, form.place(34, 32));
		assertEquals(BuildForm.REFUSED_SITE, form.place(5, 5));
		assertEquals(700, engine.saveData.funds[0]);

		form.select(0);
		assertEquals(2, form.mode);
		assertEquals(BuildForm.PLACED, form.place(25, 25));
		assertSame(engine.shopItems[0], board.cells[25][25].getUnit());
		// Placing the same corridor on its own cell again still reports PLACED, but only the first
		// placement is paid: 700 minus 10 gives 690.
		assertEquals(BuildForm.PLACED, form.place(25, 25));
		assertEquals(690, engine.saveData.funds[0]);
	}
}
