package net.kairosoft.android.onsen_enL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.FrameLimiter;
import app.map.Tile;
import game.state.GameEngine;
import ralrarex.android.ads.AdContainer;

/** Job 4 (build, corridor, removal, facility detail, rename, items) and job 10 (screen capture, ad banner). */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {
	/**
	 * A script is a list of Player commands separated by commas.
	 */
	private static void play(Player player, String script) throws Exception {
		for (String line : script.split(",")) {
			player.run(line);
		}
	}

	private static String top() {
		// The top form as text, such as "SubForm:16".
		return String.valueOf(FrameLimiter.getInstance().peekTask());
	}

	/** The cells of the map that hold the chip. */
	private static int cells(int chip) {
		GameEngine game = GameEngine.getInstance();
		int n = 0;
		for (Tile[] row : game.mapData.cells) {
			for (Tile tile : row) {
				// Cells are compared by identity with the shop's chip.
				n += tile.getUnit() == game.shopItems[chip] ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void build() throws Exception {
		Player player = new Player();
		try {
			// A new game: the map opens on the cypress bath (its anchor cell 31,30).
			play(player, "wait 170,key down,key ok,wait 10,key left,key ok,wait 30");
			GameEngine game = GameEngine.getInstance();
			play(player, "key ok,wait 10");
			assertEquals("SubForm:16", top());
			play(player, "key soft1,type Hinoki,dialog 1,wait 5");
			assertTrue(game.mapData.cells[30][31].getStructure().label.startsWith("Hinoki"));
			// Bath salts (items would come from the shop, which opens after the first month).
			game.itemCounts[2] = 1;
			play(player, "key ok,wait 10");
			assertEquals("SubForm:28", top());
			play(player, "key ok,wait 110,key ok,wait 65");
			assertEquals(0, game.itemCounts[2]);
			// Item 2 is used up, and position 2 of chip 65's flagBytes is set.
			assertEquals(1, game.shopItems[65].flagBytes[2]);
			play(player, "key back,wait 5,key back,wait 5");
			// Build menu (its first talk), second tab: a guest room, three cells up, paid.
			play(player, "key soft1,wait 5,key ok,wait 30,key ok,wait 30,key ok,wait 10");
			play(player, "key right,key right,key ok,wait 20,key ok,wait 20,key ok,wait 10");
			int rooms = game.mapData.unitsByType[10].size();
			play(player, "key up,key up,key up,key ok,wait 5");
			assertEquals(rooms + 1, game.mapData.unitsByType[10].size());
			assertEquals(47000, game.saveData.funds[0]);
			// Removal (first tab, second cell): the guest room, after the question.
			play(player, "key back,wait 5,key soft1,wait 5,key ok,wait 10,key right,key ok,wait 10");
			play(player, "key left,key up,key ok,wait 10,key ok,wait 10");
			assertEquals(rooms, game.mapData.unitsByType[10].size());
			// Corridor (first tab, first cell): OK, three cells right, OK: four cells paid.
			play(player, "key back,wait 5,key soft1,wait 5,key ok,wait 10,key ok,wait 20,key ok,wait 20,key ok,wait 10");
			int corridor = cells(0);
			play(player, "key ok,key right,key right,key right,key ok,wait 5");
			assertEquals(corridor + 4, cells(0));
			// 46600 is 400 below the 47000 left after the guest room, an amount that covers the
			// removal and the four corridor cells.
			assertEquals(46600, game.saveData.funds[0]);
			// Not enough money for a cell of corridor: the menu says so and keeps the money.
			game.saveData.funds[0] = 50;
			play(player, "key back,wait 5,key soft1,wait 5,key ok,wait 10,key ok,wait 10");
			assertEquals("SubForm:1", top());
			play(player, "key ok,wait 5");
			// SubForm:15 comes up instead of the cell being placed, and no money is taken.
			assertEquals("SubForm:15", top());
			assertEquals(50, game.saveData.funds[0]);
		} finally {
			// The player is stopped even when an assertion fails, so the next test starts with its
			// own player.
			player.stop();
		}
	}

	@Test
	public void captureAndBanner() throws Exception {
		Player player = new Player();
		try {
			play(player, "wait 170,key camera,wait 5");
			File[] files = new File(Environment.getExternalStorageDirectory(), "kairosoft").listFiles();
			// One press of the camera key writes exactly one non-empty PNG.
			assertEquals(1, files.length);
			assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);
			// The banner is the second child of the game view's parent. Its ad view fills the
			// banner's width at the fixed ad height.
			AdContainer banner = (AdContainer) ((ViewGroup) player.view().getParent()).getChildAt(1);
			assertEquals(banner, banner.adView.getParent());
			assertEquals(banner.getWidth(), banner.adView.getWidth());
			assertEquals(AdContainer.getAdHeight(), banner.adView.getHeight());
		} finally {
			player.stop();
		}
	}
}
