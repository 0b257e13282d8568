/*
 * Runs GameEngine under Robolectric on a small hand-built game. setUp installs record tables, a
 * sprite sheet and a 36 by 48 map, then starts a new game. The tests check the starting state, a
 * week of ticks, a month's rollover with its autosave, a save and reload giving identical bytes,
 * an event script, and a combination found when two facilities stand together. The engine is a
 * singleton, so each test relies on setUp replacing its tables first.
 */
package game.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.game.FacilityScreen;
import app.game.FrameLimiter;
import app.records.Bonus;
import app.records.Campaign;
import app.records.Card;
import app.records.IntTable;
import app.records.Ledger;
import app.records.Option;
import app.records.Room;
import app.records.ScheduledItem;
import app.records.Track;
import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.SaveDecoder;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	/**
	 * An empty IApplication subclass that Robolectric builds as the activity for the engine.
	 */
	public static class App extends IApplication {
	}

	ActivityController<App> controller;
	GameEngine engine = GameEngine.getInstance();

	static String line(Object... columns) {
		StringBuilder text = new StringBuilder();
		for (Object column : columns) {
			text.append(text.length() == 0 ? "" : "\t").append(column);
		}
		return text.toString();
	}

	/** A chips.txt line: a one-cell type with its fee (day and night) and its monthly upkeep. */
	static app.records.Unit chip(int index, int kind, int flags, int fee, int upkeep) {
		// Most columns are fixed. kind goes in the 4th column, upkeep in the 29th, the fee twice
		// as "fee,fee" in the 36th, and the flags last.
		return new app.records.Unit(index, line(index, "Chip" + index, "c", kind, 0, 100, "", 0, 1, "<0>", 1, "", "", 1, 1,
				1, 1, "", 0, 0, 1, 9, "10", "", 0, "", 1, 0, upkeep, 0, 0, 0, 0, 0, "100,100,100,100", fee + "," + fee, "0",
				"0", -1, -1, "", flags));
	}

	@Before
	public void setUp() throws Exception {
		controller = Robolectric.buildActivity(App.class).setup();
		new ScreenManager(controller.get());
		// Store 0 gets five empty records before the game saves into it. The tests read back slot
		// 1 and expect the autosave in slot 3.
		RecordStore.prepare();
		for (int i = 0; i < 5; i++) {
			RecordStore.open(0).addEmptyRecord();
		}
		// 0 road, 1 front desk, 2 guest room (500 a night), 3 bath (300 a use), 4 and 5 a combination
		engine.shopItems = new app.records.Unit[]{chip(0, 20, 4, 0, 0), chip(1, 9, 1024, 0, 0), chip(2, 0, 1024, 500, 10),
				chip(3, 3, 1024 | 32768, 300, 20), chip(4, 3, 1024 | 32768 | 131072, 100, 0), chip(5, 3, 1024 | 32768, 100, 0)};
		engine.characters = new Card[]{new Card(0, line("Guest", "", 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 0, 0, 3000, "",
				"", "", 0, "", 0, "", "", "", 3))};
		engine.customerZones = new Option[]{new Option(0, "Zone\tZ\t0")};
		engine.efficacies = new Campaign[0];
		engine.combinations = new Room[]{new Room(0, "4\t5\t5\tCombo\t0")};
		engine.guideBooks = new Ledger[]{new Ledger(0, "Guide\t1\t2\t100\t1000\t1\t0\t1,10,0\tmemo\t\t\t2")};
		engine.items = new Track[0];
		engine.itemTypes = new Bonus[0];
		engine.investments = new ScheduledItem[0];
		engine.events = new IntTable[0];
		engine.initSystem();
		engine.systemData.byteData[0] = new byte[1];
		engine.iconSheet = sheet(41);
		// Roads on rows 34 and 35 from the map's edge, up column 28; the desk, a room, a bath beside it.
		String[][] cells = new String[36][48];
		// Each cell is "chip&n". Chip 0 (road) fills rows 34 and 35 up to column 28, and column 28
		// from row 28 down; every other cell is -1. Cells are indexed [row][col].
		for (int row = 0; row < 36; row++) {
			for (int col = 0; col < 48; col++) {
				cells[row][col] = (row >= 34 && col <= 28) || (col == 28 && row >= 28) ? "0&0" : "-1&0";
			}
		}
		cells[33][27] = "1&0";
		cells[33][29] = "2&0";
		cells[31][27] = "3&0";
		// The map text is a header line with the inn's name and its starting funds, 250000,
		// followed by one line of 36 tab-separated rows, each a comma-joined list of cells.
		StringBuilder map = new StringBuilder("湯の宿\t250000\n");
		for (int row = 0; row < 36; row++) {
			map.append(row == 0 ? "" : "\t").append(String.join(",", cells[row]));
		}
		engine.mapText = map.toString();
		engine.newGame();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** A sprite sheet of one-frame parts. */
	static Screen sheet(int parts) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("parts.txt"));
		for (int i = 0; i < parts; i++) {
			out.write("0,0,0,0,1,1,0,0\n".getBytes("UTF-8"));
		}
		out.close();
		Screen screen = new Screen();
		screen.load(zip.toByteArray());
		return screen;
	}

	void ticks(int days) {
		// The helper counts 1440 / 6 = 240 ticks a day, six minutes each, so ticks(7) runs 1680
		// ticks.
		for (int i = 0; i < days * 1440 / 6; i++) {
			engine.tick();
		}
	}

	@Test
	public void aNewGameStartsWithTheMapAndFundsOfItsData() {
		assertEquals(250000L, engine.saveData.funds[0]);
		assertEquals("湯の宿", engine.saveData.texts[0]);
		assertSame(engine.shopItems[1], engine.mapData.cells[33][27].getUnit());
		assertSame(engine.shopItems[3], engine.mapData.cells[31][27].getStructure().getTerrainType());
		assertEquals(3, engine.mapData.units.size());
		assertEquals(3, engine.saveData.values[1]);
		assertEquals(1, engine.characters[0].phase);
		assertEquals(60, engine.getPopularity());
		// Guide book 0 enters by itself (flag 2): its announcement month is set.
		assertTrue(engine.guideBooks[0].entered);
		// Upkeep of 10 for the guest room plus 20 for the bath gives 30; the chips with upkeep 0
		// add nothing.
		assertEquals(30, engine.monthlyUpkeep());
	}

	@Test
	public void aWeekOfGuestsBringsMoneyAndFillsTheLedger() {
		ticks(7);
		assertTrue(engine.saveData.values[22] > 0);
		assertTrue(engine.saveData.funds[0] > 250000L);
		assertTrue(engine.monthlyCounters[0][0][2] >= 300);
		assertTrue(engine.monthlyCounters[0][0][1] >= 500);
		// The week's gain must equal the two counters checked above, so no other money moved that
		// week.
		assertEquals(engine.saveData.funds[0] - 250000L, engine.monthlyCounters[0][0][1] + engine.monthlyCounters[0][0][2]);
		assertTrue(engine.guideBooks[0].total > 0);
		assertTrue(engine.guideBooks[0].entries.size() > 0);
		assertTrue(engine.visitCounts[3] > 0);
		assertTrue(engine.logEntries.size() > 0);
	}

	@Test
	public void aMonthsEndRollsTheLedgersAndGoals() throws Exception {
		engine.saveData.values[6] |= 8;
		engine.saveData.values[38] = 3;
		// Two minutes before a month of 43800 minutes ends. The one tick below rolls the month
		// from 3 to 4 and sets the clock back to 0.
		engine.saveData.values[3] = 43800 - 2;
		engine.saveData.funds[0] = 10000;
		engine.addStatistic(0, 2, 700);
		engine.tick();
		assertEquals(4, engine.saveData.values[1]);
		assertEquals(0, engine.saveData.values[3]);
		// The month's upkeep of 30 is taken, and the funds left after it are also kept in
		// saveData.funds[1] and systemData.funds[1].
		assertEquals(10000L - 30, engine.saveData.funds[0]);
		assertEquals(10000L - 30, engine.saveData.funds[1]);
		assertEquals(10000L - 30, engine.systemData.funds[1]);
		assertEquals(0L, engine.monthlyCounters[0][0][2]);
		// The counters shift by a month: this month's slot is cleared, and last month's holds the
		// 700 added by addStatistic and the 30 of upkeep.
		assertEquals(700L, engine.monthlyCounters[1][0][2]);
		assertEquals(30L, engine.monthlyCounters[1][1][4]);
		assertArrayEquals(new int[]{0, 0, 3, 3}, (int[]) engine.logEntries.firstElement());
		// The guide book entered is announced, and the month is autosaved in slot 3.
		FacilityScreen announcement = (FacilityScreen) FrameLimiter.getInstance().peekTask();
		assertEquals(24, announcement.screenId);
		assertSame(engine.guideBooks[0], announcement.guideBook);
		assertEquals(400, engine.systemData.values[8]);
		assertEquals("湯の宿", engine.systemData.texts[6]);
	}

	@Test
	public void aSavedGameLoadsBackEqual() throws Exception {
		ticks(2);
		engine.saveGame();
		byte[] saved = RecordStore.readRecord(0, 1);
		// Slot 1 is decoded with the engine's static tables, and its date, money and name must
		// match the live game.
		SaveDecoder decoder = new SaveDecoder(GameEngine.emptyStates, GameEngine.statusParams, GameEngine.monthlyGoals,
				GameEngine.goalNames, GameEngine.goalFlags);
		decoder.decode(saved);
		assertEquals(engine.saveData.values[1], decoder.date[1]);
		assertEquals(engine.saveData.funds[0], decoder.money[0]);
		assertEquals("湯の宿", decoder.names[0]);
		int guests = engine.characterList.size();

		// A fresh game loaded from slot 1 must have the same guests and must save, byte for byte,
		// what was read. A day of ticks then runs on the loaded state.
		engine.newGame();
		engine.loadSlot(1);
		assertEquals(guests, engine.characterList.size());
		engine.saveGame();
		assertArrayEquals(saved, RecordStore.readRecord(0, 1));
		ticks(1);
	}

	@Test
	public void anEventRunsItsScriptAndOpensItsForms() {
		engine.events = new IntTable[]{new IntTable("7\tGift\t-1\t3,1000&8,2&2,0\t")};
		engine.newsTexts = new String[]{"<0> news"};
		engine.newGame();
		// The event's '&'-separated script column leaves funds at 250000 + 1000 and bit 2 of
		// values[6] set, and it opens form 9 on top of the task stack.
		FacilityScreen news = engine.runEvent(7, "湯の宿", null);
		assertEquals(9, news.screenId);
		assertSame(news, FrameLimiter.getInstance().peekTask());
		assertEquals(251000L, engine.saveData.funds[0]);
		assertEquals(2, engine.saveData.values[6] & 2);
		assertTrue(engine.hasSeenEvent(7));
	}

	@Test
	public void aCombinationIsFoundWhenItsFacilitiesStandTogether() throws Exception {
		// Chip 4 alone at 29,29 leaves the combination's selectedIndex at 0. Chip 5 at 29,30
		// beside it moves it to 1, reserves it and counts it once.
		engine.mapData.getCellFor(4, 29, 29);
		assertEquals(0, engine.combinations[0].selectedIndex);
		engine.mapData.getCellFor(5, 29, 30);
		assertEquals(1, engine.combinations[0].selectedIndex);
		assertTrue(engine.combinations[0].reserved);
		assertEquals(1, engine.mapData.combinationCounts[0]);
		// saveSystem writes the found combination into systemData.byteData[1].
		engine.saveSystem();
		assertArrayEquals(new byte[]{1, 1, 1}, engine.systemData.byteData[1]);
	}
}
