package net.kairosoft.android.onsen_enL;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The run example: mvn -B test -Dtest=Play -Dplay.script=play/start.txt (not part of the plain test run). */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Player player = new Player();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "play/start.txt")))) {
				player.run(line);
			}
		} finally {
			player.stop();
		}
	}
}
