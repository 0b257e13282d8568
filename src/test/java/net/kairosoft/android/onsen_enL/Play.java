package net.kairosoft.android.onsen_enL;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SaveServer;

/** The run example: mvn -B test -Dtest=Play -Dplay.script=play/start.txt (not part of the plain test run). */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		// -Dplay.server=true: the save server's stand-in on 127.0.0.1, reached as the HTTP proxy
		SaveServer server = Boolean.getBoolean("play.server") ? new SaveServer() : null;
		if (server != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			// The port that start(0) returns becomes the proxy port, so the program's HTTP
			// requests reach the local server.
			System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		}
		Player player = new Player();
		try {
			// The script path is relative to the working directory; every line goes to Player.run.
			for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "play/start.txt")))) {
				player.run(line);
			}
		} finally {
			player.stop();
			if (server != null)
				server.stop();
		}
	}
}
