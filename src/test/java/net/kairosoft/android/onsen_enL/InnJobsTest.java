package net.kairosoft.android.onsen_enL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.FacilityScreen;
import app.game.FrameLimiter;
import app.game.RankForm;
import game.state.GameEngine;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Image;

/** Jobs 1-3 and 8 through Main: boot, the title, the inn map's clock, the end of the game and the high score. */
@RunWith(RobolectricTestRunner.class)
public class InnJobsTest {
	/**
	 * The task on top of the FrameLimiter's stack is the one that currently takes the keys.
	 */
	private static Task top() {
		return FrameLimiter.getInstance().peekTask();
	}

	/**
	 * This returns -1 when the top task is not a FacilityScreen, so a wait for a screen id never
	 * matches the map or another task.
	 */
	private static int screen() {
		return top() instanceof FacilityScreen ? ((FacilityScreen) top()).screenId : -1;
	}

	/** Boots Main to the title menu (FacilityScreen 14). */
	private static Player boot() throws Exception {
		Player player = new Player();
		// The boot waits at most 400 frames and does not fail by itself; the callers check
		// screen() afterwards.
		for (int i = 0; i < 400 && screen() != 14; i++) {
			player.waitFrames(1);
		}
		return player;
	}

	/** Title menu: "new game", then "yes" in the confirmation (it stands on "no"). */
	private static void newGame(Player player) throws Exception {
		player.key("down");
		player.key("ok");
		player.key("left");
		player.key("ok");
		player.waitFrames(5);
	}

	/** Lets frames pass, closing the talks and messages that open over the map, until the condition holds. */
	private static void play(Player player, java.util.function.BooleanSupplier until) throws Exception {
		// This runs at most 600 rounds of 5 frames (3000 frames) and returns quietly if the
		// condition never holds, so each caller asserts after it.
		for (int i = 0; i < 600 && !until.getAsBoolean(); i++) {
			// OK is pressed only while something other than the map's task is on top, so no key
			// ever reaches the map itself.
			if (top() != GameEngine.getInstance().mainTask) {
				player.key("ok");
			}
			player.waitFrames(5);
		}
	}

	@Test
	public void bootReachesTitleAndNewGameTheMapWithItsMoney() throws Exception {
		Player player = boot();
		try {
			assertEquals(14, screen());
			newGame(player);
			GameEngine engine = GameEngine.getInstance();
			assertEquals(engine.mainTask, top());
			assertEquals(50000, engine.saveData.funds[0]);
			Bitmap shot = player.shot("test-map");
			// The status bar's money, white text at the upper right of the board.
			int white = 0;
			for (int x = 200; x < 300; x++) {
				for (int y = 8; y < 26; y++) {
					// getPixel gives ARGB, and "& 0xff" keeps the blue channel; a blue value above
					// 200 counts a bright pixel such as white.
					white += (shot.getPixel(x, y) & 0xff) > 200 ? 1 : 0;
				}
			}
			assertTrue(white > 10);
		} finally {
			player.stop();
		}
	}

	@Test
	public void timePassesGuestsPayAndTheYearEndAutosaves() throws Exception {
		Player player = boot();
		try {
			newGame(player);
			GameEngine engine = GameEngine.getInstance();
			int start = engine.saveData.values[3];
			// 6:00 of the next day: the first talk (FacilityScreen 0); guests have come, and pay their nights and uses.
			play(player, () -> screen() == 0);
			assertEquals(0, screen());
			assertTrue(engine.saveData.values[3] > start);
			play(player, () -> engine.saveData.funds[0] > 50000);
			assertTrue(engine.saveData.values[22] > 0);
			assertTrue(engine.saveData.funds[0] > 50000);
			// The last hour of December: the next year comes and the autosave (slot 3) is written.
			engine.saveData.values[1] = 11;
			// 43800 - 60 = 43740, one hour before the month's last minute.
			engine.saveData.values[3] = 43800 - 60;
			play(player, () -> engine.saveData.values[0] == 1);
			assertEquals(0, engine.saveData.values[1]);
			assertEquals(10000, engine.systemData.values[8]);
			assertTrue(new File(player.main.getFilesDir(), "store0/3.dat").length() > 0);
		} finally {
			player.stop();
		}
	}

	@Test
	public void continueAndDeleteFromTheTitle() throws Exception {
		Player player = boot();
		try {
			newGame(player);
			GameEngine engine = GameEngine.getInstance();
			engine.saveData.values[3] = 43800 - 60;
			// systemData.values[8] leaves -1 once the autosave is written; the next boot reads it
			// to offer "continue".
			play(player, () -> engine.systemData.values[8] != -1);
		} finally {
			player.stop();
		}
		// This is a fresh Player, but the files written by the first one stay in the files
		// directory, and "continue" reads them.
		player = boot();
		try {
			GameEngine engine = GameEngine.getInstance();
			assertNotEquals(-1, engine.systemData.values[8]);
			player.key("ok");
			player.waitFrames(5);
			assertEquals(engine.mainTask, top());
			assertEquals(4, engine.saveData.values[1]);
		} finally {
			player.stop();
		}
		player = boot();
		try {
			GameEngine engine = GameEngine.getInstance();
			player.key("down");
			player.key("down");
			player.key("ok");
			player.key("left");
			player.key("ok");
			player.waitFrames(5);
			assertEquals(-1, engine.systemData.values[8]);
			// File.length() is 0 both for an emptied file and for a missing one, so this holds
			// either way.
			assertEquals(0, new File(player.main.getFilesDir(), "store0/3.dat").length());
			assertEquals(14, screen());
		} finally {
			player.stop();
		}
	}

	@Test
	public void theEndOfTheGameKeepsTheBestScoreAndRankFormShowsIt() throws Exception {
		Player player = boot();
		long best;
		try {
			newGame(player);
			GameEngine engine = GameEngine.getInstance();
			// The last hour of the 15th year's December: its end opens the result tally (FacilityScreen 11).
			engine.saveData.values[0] = 14;
			engine.saveData.values[1] = 11;
			engine.saveData.values[3] = 43800 - 60;
			engine.saveData.values[22] = 7;
			engine.saveData.values[34] = 5;
			play(player, () -> screen() == 11);
			assertEquals(11, screen());
			// A's subtotal adds entries 0-4 (the guests among them), the total that subtotal and B's entries 6-9.
			java.lang.reflect.Field field = FacilityScreen.class.getDeclaredField("targetValues");
			field.setAccessible(true);
			// targetValues is private and read by reflection; renaming it makes getDeclaredField
			// throw.
			long[] points = (long[]) field.get(top());
			assertTrue(points[4] > 0 && points[9] > 0);
			assertEquals(points[0] + points[1] + points[2] + points[3] + points[4], points[5]);
			assertEquals(points[5] + points[6] + points[7] + points[8] + points[9], points[10]);
			player.shot("test-tally");
			// The wait needs both conditions: the best score has been stored and the tally has
			// closed.
			play(player, () -> engine.systemData.funds[0] > 0 && screen() != 11);
			best = engine.systemData.funds[0];
			assertTrue(best > 0);
			assertEquals(engine.saveData.texts[0], engine.systemData.texts[0]);
		} finally {
			player.stop();
		}
		player = boot();
		try {
			assertEquals(best, GameEngine.getInstance().getBestScore());
			// no guest of the record's game to show beside its name
			java.util.Arrays.fill(GameEngine.getInstance().systemData.byteData[0], (byte) 0);
			player.key("back");
			player.key("soft1");
			assertTrue(top() instanceof RankForm);
			// The form draws once into an off-screen 240x240 image, so its drawing code runs here
			// in the test.
			top().draw(Image.createImage(240, 240).getGraphics());
			player.shot("test-rank");
		} finally {
			player.stop();
		}
	}
}
