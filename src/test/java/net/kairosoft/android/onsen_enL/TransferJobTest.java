package net.kairosoft.android.onsen_enL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.game.FrameLimiter;
import app.game.SaveTransferForm;
import game.state.GameEngine;
import ralrarex.android.io.RecordStore;
import ralrarex.android.util.DataStream;
import server.SaveServer;

/** Job 9: the save data goes to the server (its stand-in); a failed boot leads to the error report and the sending. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {
	private SaveServer server;

	/** A new stand-in, reached as the HTTP proxy. */
	private void serve() throws IOException {
		server = new SaveServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@After
	public void noServer() {
		// The proxy properties are cleared so that later tests in the JVM do not route through a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** What the form sends: "save0", 2, the kind (slot index, -1 all), then the save store's records with lengths. */
	private static byte[] sent(int kind, int... records) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Five ASCII letters come first, then 2 and the kind as single bytes; a kind of -1 is
		// written as 0xff.
		out.write(new byte[] { 's', 'a', 'v', 'e', '0', 2, (byte) kind });
		for (int record : records)
			DataStream.writeBytes(out, RecordStore.readRecord(0, record), true);
		return out.toByteArray();
	}

	/** OK on the selected row, then Yes in the form's question. */
	private static void send(Player player) throws InterruptedException {
		player.key("ok");
		player.key("ok");
	}

	@Test
	public void sendsTheSaveDataAndReportsAFailedBoot() throws Exception {
		serve();
		Player player = new Player();
		try {
			player.waitFrames(170);
			// The expected bytes come from the records as they stand before the sending.
			byte[] all = sent(-1, 0, 1, 2, 3, 4);
			player.key("back"); // the title menu closes
			// Player.key sends KEYCODE_BACK for "soft2".
			player.key("soft2"); // 送信
			player.key("up"); // 全てのデータを送信
			send(player);
			player.dialog(1); // 送信を完了しました
			assertArrayEquals(all, server.saveData(server.lastDate()));

			server.stop(); // a server that does not answer
			player.key("soft2");
			player.key("up");
			send(player);
			player.waitFrames(20);
			FrameLimiter scheduler = FrameLimiter.getInstance();
			assertEquals("SubForm:1", scheduler.peekTask().toString()); // エラーが発生しました リトライしますか？
			// The form that asks sits second from the top, under the retry question.
			assertEquals("SpForm:1", scheduler.getTask(scheduler.size() - 2).toString());
			player.key("right"); // いいえ
			player.key("ok");
		} finally {
			player.stop();
		}

		// A save in slot 1, and a system record whose combination table (byteData[1]) announces 9 rows but holds none.
		GameEngine engine = GameEngine.getInstance();
		// These writes go to the last engine after stop(); saveSystem stores them, and the next
		// Player's fresh engine reads them on boot.
		engine.combinations = null;
		engine.systemData.byteData[1] = new byte[] { 9 };
		engine.systemData.values[6] = 10203;
		engine.systemData.texts[4] = "500";
		engine.saveSystem();
		byte[] slot = new byte[60000];
		// The fixed seed gives the same 60000 bytes on every run.
		new Random(1).nextBytes(slot);
		RecordStore.writeRecord(1, slot);

		serve();
		player = new Player();
		try {
			player.waitFrames(170); // 読み込みに失敗しました
			player.key("ok");
			player.key("pound"); // '#' held after the failure: the error report
			assertTrue(FrameLimiter.getInstance().peekTask() instanceof SaveTransferForm);
			player.key("up"); // エラー内容を表示する
			player.key("ok");
			// the program's last request (the unanswered one), its status and the boot's exception
			String report = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
			assertTrue(report, report.startsWith("save.php?uid=1&sid=PL91&pid=32&ver=127&file=info&index=0&date="));
			assertTrue(report, report.endsWith(",0\nEOFException"));
			player.dialog(1);
			player.key("down");
			player.key("down"); // セーブデータ1
			send(player);
			player.dialog(1);
			// The kind here is 0, and only record 1 is sent.
			assertArrayEquals(sent(0, 1), server.saveData(server.lastDate()));
		} finally {
			player.stop();
			server.stop();
		}
	}
}
