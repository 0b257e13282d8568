/*
 * Builds each record type from a tab-separated line made by line(), then checks its parsed columns
 * and derived defaults, and the writeState/readState round trip of Card and Unit. The card and
 * unit helpers fix every column except the few that each test varies.
 */
package app.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import game.state.GameEngine;

public class RecordsTest {
	static String line(Object... columns) {
		StringBuilder out = new StringBuilder();
		for (Object column : columns) {
			// A tab goes before each column but the first. The reference check lets an empty first
			// column through, so with "" first the second column still gets its tab.
			out.append(out.length() == 0 && column == columns[0] ? "" : "\t").append(column);
		}
		return out.toString();
	}

	/**
	 * The flags go in the last column and the level in the fourteenth; "20,1/30,2" is the column
	 * that fills the static Card.levelCaps.
	 */
	static Card card(int flags, int level) {
		return new Card(0, line("Clerk", "1,2", 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, level, 15, 16, 17, "1,2",
				"20,1/30,2", "", 20, "", 22, "1,2&3", "", "A clerk", flags));
	}

	/**
	 * kind, minCount, slots, armor and charge fill the 4th, 8th, 12th, 20th and 21st columns;
	 * slots is the '/'-rowed grid that sets width and height.
	 */
	static Unit unit(int kind, String slots, int armor, int charge, int minCount) {
		return new Unit(7, line(4, "Bath", "b", kind, 1, 500, "", minCount, 3, "tag", 1, slots, "", 1, 2, 1, 1, "1,2",
				1, armor, charge, 5, "1,2,3", "", 1, "note", 10, 11, 12, 13, 14, 0, 9, 1, "100,90,80,70", "50,80",
				"1", "2", 3, 4, "", 64));
	}

	@Test
	public void parsersReadEmptyAndSeveralRows() {
		// An empty string gives an empty array from each parser. GameEngine.parseIntGrid splits
		// rows on '/', IntTable.parseGrid splits them on '&', and negative numbers parse.
		assertEquals(0, GameEngine.parseIntArray("").length);
		assertEquals(0, GameEngine.parseIntGrid("").length);
		assertArrayEquals(new int[][]{{1, 2}, {3, 4, 5}}, GameEngine.parseIntGrid("1,2/3,4,5"));
		assertEquals(0, IntTable.parseGrid("").length);
		assertArrayEquals(new int[][]{{1, -2}, {3}}, IntTable.parseGrid("1,-2&3"));
	}

	@Test
	public void eachRecordReadsItsColumns() {
		Bonus bonus = new Bonus(2, line("Towels", 30, 1));
		assertEquals("Towels", bonus.label);
		assertTrue(bonus.hasFlag(1));

		// effects and conditions are the '/' and '&' grids, and the empty column gives no
		// requirements. Flags 8 answers hasFlag(8) but not hasFlag(1).
		Campaign campaign = new Campaign(1, line("Warmth", 2, "1,2/3", "4,5&6", "", "banner", "", 8));
		assertArrayEquals(new int[][]{{1, 2}, {3}}, campaign.effects);
		assertArrayEquals(new int[][]{{4, 5}, {6}}, campaign.conditions);
		assertEquals(0, campaign.requirements.length);
		assertTrue(campaign.hasFlag(8) && !campaign.hasFlag(1));

		Option option = new Option(0, line("Town", "T", "0,3"));
		assertArrayEquals(new int[]{0, 3}, option.optionIds);

		ScheduledItem plan = new ScheduledItem(0, line("Ad", 1, 2, 3, 4, 2, 100, 5, 6, 7, "1,1", "", "", "", 9, "",
				"", 10, "An ad", 0));
		// A two-day interval is kept in seconds: 2 × 86400 = 172800.
		assertEquals(2 * 86400, plan.intervalSeconds);
		assertEquals("An ad", plan.label);
		// setState(1) raises pending the first time; once pending is cleared, the same state again
		// leaves it false.
		plan.setState(1);
		assertTrue(plan.pending);
		plan.pending = false;
		plan.setState(1);
		assertFalse(plan.pending);

		IntTable event = new IntTable(line(175, "Opening", 3, "1,2", "3&4"));
		assertEquals(175, event.index);
		assertArrayEquals(new int[][]{{3}, {4}}, event.conditions);

		GameEngine engine = GameEngine.getInstance();
		engine.itemTypes = new Bonus[]{new Bonus(0, line("Food", 0, 0)), bonus};
		// '@' splits the frames column, so "1,2@3/4" gives two frames, the second being {{3},{4}}.
		// indexOf searches only the "11,12" column, so it finds 12 at 1 and does not find 6.
		Track track = new Track(3, line("cake", 1, 2, 3, 4, 5, "6,7", "8,9", "", "11,12", "1,2@3/4", "5", "", "", "Cake", 0));
		assertEquals(2, track.frames.length);
		assertArrayEquals(new int[][]{{3}, {4}}, track.frames[1]);
		assertEquals(1, track.indexOf(12));
		assertEquals(-1, track.indexOf(6));
		track.preview();
		assertEquals(8, track.value());
		track.category = 0;
		assertEquals(0, track.value());
	}

	@Test
	public void cardAndUnitSetTheirDefaults() {
		// levelCaps is static. Clearing it shows the next card built filling it with the first
		// number of each row, {20, 30}.
		Card.levelCaps = null;
		// With flag 2 and level 0 the card starts at level 10 with turnCounter 1; without the
		// flag, both stay 0.
		Card first = card(2, 0);
		assertEquals(10, first.level);
		assertEquals(1, first.turnCounter);
		assertArrayEquals(new int[]{20, 30}, Card.levelCaps);
		Card second = card(0, 0);
		assertEquals(0, second.level);
		assertEquals(0, second.turnCounter);

		Unit plain = unit(1, "", 5, 2, -1);
		assertArrayEquals(new int[][]{{4}}, plain.cellChips);
		assertArrayEquals(new int[][]{{4}}, plain.layout);
		// Armor 5 and charge 2 give 5 + 5 % 2 - 1 = 5. The empty slots grid falls back to a single
		// cell holding the first column, 4.
		assertEquals(5 + 5 % 2 - 1, plain.unitArmor);
		assertEquals(0, plain.rotation);
		Unit wide = unit(1, "1,1,1/1,1,1", 5, 0, 2);
		assertEquals(3, wide.getWidth());
		assertEquals(2, wide.getHeight());
		assertEquals(1, wide.useTime);
		assertEquals(5, wide.unitArmor);
	}

	@Test
	public void cardAndUnitStateReadBackEqual() throws Exception {
		Card card = card(0, 3);
		card.phase = 2;
		card.stays = 3;
		card.stock = 4;
		card.popularity = 5;
		card.hitCount = 6;
		card.repeats = 7;
		card.armed = true;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		card.writeState(out);
		Card read = card(0, 3);
		read.readState(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, read.phase);
		assertEquals(3, read.stays);
		assertEquals(4, read.stock);
		assertEquals(5, read.popularity);
		assertEquals(6, read.hitCount);
		assertEquals(7, read.repeats);
		assertTrue(read.armed);

		GameEngine.getInstance().items = new Track[3];
		Unit unit = unit(2, "", 0, 1, 0);
		unit.feeBonus = 1000;
		unit.visits = 12;
		unit.sellCount = 3;
		unit.open = true;
		unit.zoneLiking = new int[]{4, 5, 6};
		unit.flagBytes = new byte[]{1, 0, 1};
		unit.efficacyLevels = new int[]{7, 8};
		out = new ByteArrayOutputStream();
		unit.writeState(out);
		Unit back = unit(2, "", 0, 1, 0);
		// back.efficacyLevels is sized to the two values written before readState runs.
		back.efficacyLevels = new int[2];
		back.readState(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1000, back.feeBonus);
		assertEquals(12, back.visits);
		assertEquals(3, back.sellCount);
		assertTrue(back.open);
		assertArrayEquals(new int[]{4, 5, 6}, back.zoneLiking);
		assertArrayEquals(new byte[]{1, 0, 1}, back.flagBytes);
		assertArrayEquals(new int[]{7, 8}, back.efficacyLevels);
	}
}
