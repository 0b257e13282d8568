package ralrarex.android.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ralrarex.android.resource.AssetLoader;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.DataStream;

/**
 * Numbered records in two stores, record n of store s being the file "store{s}/{n}.dat". Store 0, the save data,
 * lies in the app's files folder; store 1, the game's resource pack, in its assets, and is only read. Records are
 * numbered from 0 without gaps.
 */
public final class RecordStore {
	private final int store;

	private RecordStore(int store) {
		this.store = store;
	}

	/** Starts an empty save store. */
	public static void prepare() {
		// Deletes every file in the save folder, so all earlier save records are gone.
		File directory = new File(IApplication.getInstance().getFilesDir(), "store0");
		directory.mkdirs();
		File[] records = directory.listFiles();
		for (int i = 0; i < records.length; i++) {
			records[i].delete();
		}
	}

	public static RecordStore open(int store) {
		return new RecordStore(store);
	}

	/** Records are files: nothing stays open. */
	public static void close() {
	}

	public static byte[] readRecord(int store, int record) throws IOException {
		return open(store).read(record);
	}

	/** Writes a record of the save store. */
	public static void writeRecord(int record, byte[] data) throws IOException {
		open(0).write(record, data);
	}

	public byte[] read(int record) throws IOException {
		if (store == 1) {
			return AssetLoader.openAsset(name(record));
		}
		FileInputStream in = new FileInputStream(file(record));
		try {
			return DataStream.readAll(in);
		} finally {
			in.close();
		}
	}

	public void write(int record, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file(record));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public int getCount() {
		if (store == 1) {
			try {
				// Every entry in the asset folder counts as a record; an error counts as none.
				return IApplication.getInstance().getAssets().list("store1").length;
			} catch (IOException e) {
				return 0;
			}
		}
		int count = 0;
		// Counts from record 0 up to the first missing file, so a record after a gap is never
		// counted.
		while (file(count).exists()) {
			count++;
		}
		return count;
	}

	public int getSize(int record) {
		if (store == 1) {
			try {
				// The whole asset is read to learn its size; one that cannot be read counts as
				// size 0.
				return read(record).length;
			} catch (IOException e) {
				return 0;
			}
		}
		// A missing file gives length 0.
		return (int) file(record).length();
	}

	/** Adds an empty record at the end. */
	public void addEmptyRecord() throws IOException {
		// The new record takes number getCount(), e.g. 3 when records 0 to 2 exist, so the numbers
		// stay without gaps.
		write(getCount(), new byte[0]);
	}

	private String name(int record) {
		return "store" + store + "/" + record + ".dat";
	}

	private File file(int record) {
		return new File(IApplication.getInstance().getFilesDir(), name(record));
	}
}
