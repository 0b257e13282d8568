/*
 * Tests Ledger against the GameEngine singleton, whose tables are replaced before each test. setUp
 * records twelve scores at one site and one at another. The tests then check the top-ten list, the
 * per-site sums, the state round trip and prize merging.
 */
package app.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

import app.map.Structure;
import game.state.GameEngine;
import ralrarex.android.util.SaveRecord;

public class LedgerTest {
	/**
	 * The tab-separated guide-book row that every ledger here is built from; its prize column
	 * holds two '@'-separated groups of '/'-separated rows.
	 */
	static final String LINE = "Guide\t1\t2\t100\t1000\t1\t0\t1,10,0/2,5,0/1,7,0@1,3,0/2,4,1\tmemo\t\t\t0";
	Ledger ledger;
	Structure bath;
	Structure room;

	static Structure site(int col, int row, String label) {
		Structure site = new Structure(col, row);
		site.label = label;
		site.showBare = true;
		return site;
	}

	@Before
	public void setUp() {
		GameEngine engine = GameEngine.getInstance();
		engine.characters = new Card[3];
		engine.customerZones = new Option[0];
		engine.combinations = new Room[0];
		engine.saveData = new SaveRecord(40, 8, 1, 1);
		engine.saveData.values[37] = 1;
		ledger = new Ledger(0, LINE);
		ledger.reset();
		bath = site(3, 4, "Bath");
		room = site(5, 6, "Room");
		// Twelve bath records, out of order. The assertions expect each amount divided by five, so
		// 15 to 60 become scores 1 to 12, and the ten best are kept from 12 down to 3.
		for (int points : new int[]{3, 11, 1, 7, 12, 5, 9, 2, 10, 4, 8, 6}) {
			ledger.record(1, bath, points * 5);
		}
		ledger.record(2, room, 10);
	}

	@Test
	public void recordKeepsTheTenBestAndAddsUpEachSite() {
		assertEquals(10, ledger.entries.size());
		for (int i = 0; i < 10; i++) {
			Object[] entry = (Object[]) ledger.entries.elementAt(i);
			assertEquals(12 - i, ((int[]) entry[1])[1]);
			assertEquals("Bath", entry[0]);
		}
		assertEquals(2, ledger.detailEntries.size());
		// The bath's detail row keeps its column 3, its row 4 and the sum 1 + 2 + … + 12 = 78. The
		// room's 10 becomes 2, so the total is 80.
		assertArrayEquals(new int[]{3, 4, 78}, (int[]) ((Object[]) ledger.detailEntries.elementAt(0))[1]);
		assertArrayEquals(new int[]{5, 6, 2}, (int[]) ((Object[]) ledger.detailEntries.elementAt(1))[1]);
		assertEquals(78, ledger.pointsByCard[1]);
		assertEquals(80, ledger.total);
	}

	@Test
	public void stateReadsBackEqual() throws Exception {
		ledger.entered = true;
		ledger.bonusLevel = 2;
		ledger.lastRank = 3;
		ledger.prevTotal = 50L;
		ledger.done[1] = true;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ledger.writeState(out);
		Ledger back = new Ledger(0, LINE);
		back.reset();
		back.readState(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(10, back.entries.size());
		assertEquals(2, back.detailEntries.size());
		assertEquals(80, back.total);
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		back.writeState(again);
		// Writing the read-back ledger again must give the same bytes, so each field that is
		// written is also read.
		assertArrayEquals(out.toByteArray(), again.toByteArray());
	}

	@Test
	public void computeRanksMergesItemsOfOneId() {
		ledger.total = 2000;
		// The expected rows add counts per id: 10 + 7 = 17 for id 1, and 5 + 4 = 9 for id 2.
		assertArrayEquals(new int[][]{{1, 17, 0}, {2, 9, 1}}, ledger.computePrizes());
		assertEquals(1, ledger.lastRank);
		// the book's own rows stay as read: the next month adds the first row and the rows given again
		assertArrayEquals(new int[][]{{1, 10, 0}, {2, 4, 1}}, ledger.computePrizes());
	}
}
