package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A named-file archive: the bytes of a zip file, its entries read by name. */
public final class FileArchive {
	private HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	public FileArchive(byte[] data) throws IOException {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				files.put(entry.getName(), DataStream.readAll(zip));
			}
		} finally {
			zip.close();
		}
	}

	public InputStream open(String name) throws IOException {
		byte[] data = files.get(name);
		if (data == null) {
			throw new IOException("no " + name + " in the archive");
		}
		return new ByteArrayInputStream(data);
	}

	/** The size of the file, or -1 when the archive does not hold it. */
	public long getSize(String name) {
		byte[] data = files.get(name);
		return data == null ? -1L : data.length;
	}

	public void close() {
		files.clear();
	}
}
