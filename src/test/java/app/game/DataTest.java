/*
 * Checks that the game data shipped in the record store and the assets can be read. Each record
 * file of the archive in record 0 of store 1 is read line by line, and each line goes to the
 * record class that parses it. Beyond parsing, the checks are the minimum line counts, chip
 * indices that match their line numbers, an event numbered 175, and string-table lines of exactly
 * two columns. It then loads each sprite sheet and checks its animation and image counts, along
 * with the award ceremony's frame counts and a file in system.dat.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.records.*;
import ralrarex.android.io.RecordStore;
import ralrarex.android.resource.AssetLoader;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.StringUtil;

/** The shipped data parses: every record line with its record class, every sprite sheet, the indices the code names. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	public static class App extends IApplication {
	}

	@Test
	public void theShippedDataParses() throws Exception {
		// The application activity is brought up before the record store and assets are opened.
		Robolectric.buildActivity(App.class).setup();
		FileArchive archive = new FileArchive(RecordStore.open(1).read(0));
		String[] lines = StringUtil.readLines(archive, "chips.txt");
		assertTrue(lines.length > 102);
		for (int i = 0; i < lines.length; i++)
			assertTrue(new Unit(i, lines[i]).index == i);
		lines = StringUtil.readLines(archive, "charas.txt");
		assertTrue(lines.length > 57);
		for (int i = 0; i < lines.length; i++)
			new Card(i, lines[i]);
		boolean event175 = false;
		// Some event line must carry index 175; the code names that event.
		for (String line : StringUtil.readLines(archive, "events.txt"))
			event175 |= new IntTable(line).index == 175;
		assertTrue(event175);
		for (String line : StringUtil.readLines(archive, "items.txt"))
			new Track(0, line);
		for (String line : StringUtil.readLines(archive, "category.txt"))
			new Bonus(0, line);
		for (String line : StringUtil.readLines(archive, "invests.txt"))
			new ScheduledItem(0, line);
		for (String line : StringUtil.readLines(archive, "customerZones.txt"))
			new Option(0, line);
		for (String line : StringUtil.readLines(archive, "efficacies.txt"))
			new Campaign(0, line);
		for (String line : StringUtil.readLines(archive, "guideBooks.txt"))
			new Ledger(0, line);
		for (String line : StringUtil.readLines(archive, "combinations.txt"))
			new Room(0, line);
		for (String line : StringUtil.readLines(archive, "strtbl.txt"))
			assertTrue(line, StringUtil.split(line, "\t", true).length == 2);
		for (String name : new String[] { "manual.txt", "talk.txt", "news.txt", "evtmsgs.txt", "map.txt" })
			assertTrue(archive.getSize(name) > 0);
		// sheets: {record, parts}; -1 is load.dat
		int[][] sheets = { { 1, 90 }, { 5, 16 }, { 6, 1 }, { 7, 1 }, { 9, 41 }, { 11, 33 }, { 12, 1 }, { 4, 7 }, { -1, 3 } };
		for (int[] sheet : sheets) {
			Screen screen = new Screen();
			// A negative record number reads load.dat from the assets instead of the record store.
			screen.load(sheet[0] < 0 ? AssetLoader.openAsset("load.dat") : RecordStore.readRecord(1, sheet[0]));
			assertTrue(screen.animations.length >= sheet[1] && screen.images.length > 0);
		}
		for (int i = 0; i <= 6; i++)
			assertTrue(new Screen("img" + i + ".inf", "seb" + i + ".inf").images.length > 0);
		// the award ceremony's crowd and confetti
		Screen ceremony = new Screen("img5.inf", "seb5.inf");
		// Animation 6 needs more than 13 frames and animation 1 at least 10.
		assertTrue(ceremony.animations[6].frameCount() > 13 && ceremony.animations[1].frameCount() >= 10);
		assertTrue(new FileArchive(AssetLoader.openAsset("system.dat")).getSize("notes.png") > 0);
	}
}
