/*
 * Checks the record store inside a running Robolectric activity: adding, writing, counting and
 * reading records, a slot written with DataStream and read back through SaveDecoder, the reset
 * done by prepare, and the asset-backed store 1. A second test reads a zip entry back by name.
 */
package ralrarex.android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.FileArchive;
import ralrarex.android.util.SaveDecoder;
import ralrarex.android.util.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	/**
	 * Gives Robolectric a concrete activity class to build, so the store calls below run while an
	 * activity is set up.
	 */
	public static class App extends IApplication {
	}

	@Test
	public void recordsAndASaveSlotComeBackFromTheSaveStore() throws Exception {
		ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
		try {
			RecordStore.prepare();
			RecordStore store = RecordStore.open(0);
			// Indices start at 0: the two empty records are 0 and 1, and the write fills record 1
			// with three bytes, so the count stays 2.
			store.addEmptyRecord();
			store.addEmptyRecord();
			store.write(1, new byte[] { 1, 2, 3 });
			RecordStore.close();
			assertEquals(2, RecordStore.open(0).getCount());
			assertEquals(3, RecordStore.open(0).getSize(1));
			assertArrayEquals(new byte[] { 1, 2, 3 }, RecordStore.readRecord(0, 1));

			// A slot as SaveDecoder reads it: byte tables, ints, longs, flags, texts.
			ByteOutput slot = new ByteOutput();
			DataStream.writeBytes(slot, new byte[] { 9 }, true);
			for (int value : new int[] { 3, 11, 2, 40 }) {
				DataStream.writeInt(slot, value);
			}
			DataStream.writeLong(slot, 123456789012L);
			DataStream.writeBoolean(slot, true);
			DataStream.writeString(slot, "湯の宿");
			DataStream.writeString(slot, "x");
			// Index 2 is one past the last record, so this write adds one, which the count of 3
			// below confirms.
			RecordStore.writeRecord(2, slot.toByteArray());
			// The array lengths set the layout the decoder expects (one byte table, four ints, one
			// long, two texts, one flag); date, money and names then hold the ints, the long and
			// the texts.
			SaveDecoder decoder = new SaveDecoder(new byte[1][], new int[4], new long[1], new String[2], new boolean[1]);
			decoder.decode(RecordStore.readRecord(0, 2));
			assertArrayEquals(new int[] { 3, 11, 2, 40 }, decoder.date);
			assertEquals(123456789012L, decoder.money[0]);
			assertEquals("湯の宿", decoder.names[0]);
			assertEquals(3, RecordStore.open(0).getCount());

			// A second prepare leaves store 0 with no records.
			RecordStore.prepare();
			assertEquals(0, RecordStore.open(0).getCount());

			// the resource pack, in the assets
			assertTrue(RecordStore.open(1).getCount() > 1);
			assertEquals(RecordStore.readRecord(1, 0).length, RecordStore.open(1).getSize(0));
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void archiveFilesComeBackByName() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipped);
		zip.putNextEntry(new ZipEntry("talk.txt"));
		// Five bytes: a, tab, b, newline, c; readLines splits only at the newline, and a name not
		// in the archive gives size -1.
		zip.write("a\tb\nc".getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		FileArchive archive = new FileArchive(zipped.toByteArray());
		assertEquals(5, archive.getSize("talk.txt"));
		assertEquals(-1, archive.getSize("news.txt"));
		assertArrayEquals(new String[] { "a\tb", "c" }, StringUtil.readLines(archive, "talk.txt"));
	}
}
