package net.kairosoft.android.onsen_enL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.FacilityScreen;
import app.game.FrameLimiter;
import game.state.GameEngine;

/** Jobs 5 (customers, purchase, invest), 6 (the Info menu) and 7 (the System menu), all from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * A script is a list of Player.run lines joined by commas, so no line may itself hold a comma.
	 */
	private static void play(Player player, String script) throws Exception {
		for (String line : script.split(",")) {
			player.run(line);
		}
	}

	/**
	 * This compares by the tasks' toString ("SubForm:20"); an empty stack gives "null".
	 */
	private static String top() {
		return String.valueOf(FrameLimiter.getInstance().peekTask());
	}

	/**
	 * A new game, then time passes until the flags of saveData.values[6] are set (at least one day): the clock is set
	 * to the next 6:00 (when the events come), or to the month's end after a day without any; the talks are read.
	 */
	private static GameEngine newGame(Player player, int flags) throws Exception {
		// The script waits 170 frames for the boot, then uses the same title keys as
		// InnJobsTest.newGame.
		play(player, "wait 170,key down,key ok,key left,key ok,wait 30");
		GameEngine game = GameEngine.getInstance();
		boolean quiet = false;
		// "days == 0" forces at least one day, since with flags 0 the mask test holds from the
		// start.
		for (int days = 0; days == 0 || (game.saveData.values[6] & flags) != flags; days++) {
			while (FrameLimiter.getInstance().peekTask() != game.mainTask) {
				player.key("ok");
			}
			// This is the minute of the day. Example: values[4] = 0 and values[3] = 400 give 400,
			// and the step (354 - 400 + 1440) % 1440 = 1394 moves the clock to 1794, which is
			// minute 354 of its day.
			int minute = (game.saveData.values[4] * 43800 + game.saveData.values[3]) % 1440;
			// The clock lands six minutes short of 6:00 (minute 360) or of the month's end (43794
			// = 43800 - 6), and never beyond that end.
			game.saveData.values[3] = quiet ? 43794 : Math.min(game.saveData.values[3] + (354 - minute + 1440) % 1440, 43794);
			player.waitFrames(3);
			// If nothing opened over the map in those frames, the day was quiet, and the next
			// round jumps to the month's end.
			quiet = FrameLimiter.getInstance().peekTask() == game.mainTask;
		}
		while (FrameLimiter.getInstance().peekTask() != game.mainTask) {
			player.key("ok");
		}
		return game;
	}

	@Test
	public void customersPurchaseAndInvest() throws Exception {
		Player player = new Player();
		try {
			// After the first month the menu has Purchase and Invest (flags 2, 4).
			GameEngine game = newGame(player, 6);
			// Customers: its first talk, then the first slot set to the second customer type.
			play(player, "key soft1,wait 5,key down,key ok,wait 10,key ok,key ok,wait 5");
			assertEquals("SubForm:20", top());
			play(player, "key ok,wait 5,key down,key ok,wait 5");
			// A slot holds -1 until a customer type is set in it.
			assertNotEquals(-1, game.cardSlots[0]);
			// Purchase: its first talk, then the first goods (a soap box: 3 hinoki soaps) bought.
			play(player, "key back,wait 5,key soft1,wait 5,key down,key down,key ok,wait 10,key ok,key ok,wait 5");
			assertEquals("SubForm:22", top());
			long money = game.saveData.funds[0];
			play(player, "key ok,wait 5");
			// 2000 is the price of the soap box; funds drop by it exactly.
			assertEquals(money - 2000, game.saveData.funds[0]);
			assertEquals(3, game.itemCounts[0]);
			play(player, "key ok,key ok,wait 5,key back,wait 5,key ok,key ok,wait 5");
			// Invest: the first plan (town flyers), its sheet, yes: the plan runs and is paid.
			play(player, "key soft1,wait 5,key down,key down,key down,key ok,wait 10");
			assertEquals("SubForm:29", top());
			money = game.saveData.funds[0];
			play(player, "key ok,wait 5,key ok,wait 5,key ok,wait 5");
			assertEquals(2, game.investments[0].state);
			assertEquals(money - 3000, game.saveData.funds[0]);
		} finally {
			player.stop();
		}
	}

	@Test
	public void infoMenu() throws Exception {
		Player player = new Player();
		try {
			// After the second month the guide books (flag 8); their first talk enters the first one.
			GameEngine game = newGame(player, 8);
			assertTrue(game.guideBooks[0].entered);
			// A women's bath and its changing room on the free land.
			game.mapData.getCellFor(64, 25, 25);
			game.mapData.getCellFor(102, 28, 25);
			game.mapData.rebuildIndexes();
			// Info (fifth row), facility list (first row), all facilities, sorted by popularity: twice flips the order.
			String info = "key soft1,wait 5,key up,key up,key ok,wait 5";
			play(player, info + ",key ok,wait 10");
			assertEquals("SubForm:36", top());
			play(player, "key ok,wait 10,key soft1,wait 5");
			assertEquals("SubForm:43", top());
			// This keeps the Vector itself; the check after the second sort passes only if the
			// list is reordered in place.
			Vector list = ((FacilityScreen) FrameLimiter.getInstance().peekTask()).itemList;
			play(player, "key ok,wait 5");
			Object first = list.elementAt(0);
			play(player, "key ok,wait 5");
			assertEquals(first, list.lastElement());
			// The women's baths: the bath and its changing room, once each.
			play(player, "key back,wait 5,key back,wait 5");
			int[] types = ((FacilityScreen) FrameLimiter.getInstance().peekTask()).choiceIndices;
			// The rows are walked down until the one whose choice index is 64, the bath type
			// placed above; without such a row the index runs out of bounds.
			for (int row = 0; types[row] != 64; row++) {
				player.key("down");
			}
			play(player, "key ok,wait 10");
			list = ((FacilityScreen) FrameLimiter.getInstance().peekTask()).itemList;
			assertEquals(2, list.size());
			assertTrue(list.contains(game.mapData.unitsByType[102].elementAt(0)));
			// Inn info, its lodging list; the combination dictionary; the guide books.
			play(player, "key back,wait 5,key back,wait 5," + info + ",key down,key ok,wait 10");
			assertEquals("SubForm:18", top());
			play(player, "key down,key ok,wait 10");
			assertEquals("SubForm:38", top());
			// Inn info's page 2, the balance: its Total row drawn.
			play(player, "key back,wait 5,key right,wait 5");
			FrameLimiter.getInstance().peekTask().draw(ralrarex.android.ui.Image.createImage(240, 240).getGraphics());
			play(player, "key back,wait 5," + info + ",key down,key down,key ok,wait 10");
			assertEquals("SubForm:42", top());
			play(player, "key back,wait 5," + info + ",key up,key ok,wait 10");
			assertEquals("SubForm:32", top());
			// The month's end: the guide book's result; with the votes of first place (set here), its prize.
			game.guideBooks[0].total = 5000;
			// The clock is set to 43794, six minutes before the end of the current month.
			play(player, "key back,wait 5,clock 0 " + game.saveData.values[1] + " 43794,wait 5");
			assertEquals("SubForm:24", top());
			play(player, "wait 200,key ok,wait 5,key ok,wait 10");
			assertEquals("SubForm:34", top());
		} finally {
			player.stop();
		}
	}

	@Test
	public void systemMenu() throws Exception {
		Player player = new Player();
		try {
			GameEngine game = newGame(player, 0);
			String system = "key soft1,wait 5,key up,key ok,wait 5";
			// Save: slot 1 written.
			File slot = new File(player.main.getFilesDir(), "store0/1.dat");
			slot.delete();
			play(player, system + ",key ok,wait 10");
			assertTrue(slot.length() > 0);
			assertNotEquals(-1, game.systemData.values[6]);
			// Settings: the music louder, the currency in dollars, the rotation fixed, the speed.
			int music = game.systemData.values[3];
			play(player, "key ok,wait 5," + system + ",key down,key ok,wait 10,key down,key down,key right,key down,key down,key right,wait 3");
			assertEquals(music + 1, game.systemData.values[3]);
			assertEquals(1, game.systemData.values[20]);
			// With the currency setting at 1, 50000 yen shows as "$500", a division by 100.
			assertEquals("$500", app.game.GameForm.formatMoney("円", 50000));
			play(player, "key down,key right,wait 3");
			assertEquals(0, game.systemData.values[19]);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.main.getRequestedOrientation());
			// The speed, once a game has been finished (set here): fast.
			game.systemData.values[11] = 1;
			play(player, "key down,key down,key right,wait 3");
			assertEquals(1, game.settings.values[11]);
			// How to play, its second page; the high score's message.
			play(player, "key back,wait 5," + system + ",key down,key down,key ok,wait 10,key right,wait 3");
			assertEquals("SubForm:7", top());
			play(player, "key back,wait 5," + system + ",key up,key up,key up,key ok,wait 60");
			assertEquals("SubForm:0", top());
			// Back to the title, after its question (no is the default).
			play(player, "key ok,wait 5,key back,wait 5,key back,wait 5," + system + ",key up,key ok,wait 10");
			assertEquals("SubForm:1", top());
			play(player, "key left,key ok,wait 30");
			assertEquals("SubForm:14", top());
			// A new game again; quit, after its question: the game ends.
			newGame(player, 0);
			play(player, system + ",key up,key up,key ok,wait 10,key left,key ok,wait 10");
			assertTrue(player.main.isFinishing());
		} finally {
			player.stop();
		}
	}
}
