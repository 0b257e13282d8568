/*
 * Moves values to and from big-endian bytes on streams: readBits and writeBits handle 2, 4 or 8
 * bytes, highest first, and writeString and writeBytes with withLength put an int length ahead of
 * the bytes, which readBytes(in) reads back. Any read that runs out of data throws EOFException.
 */
package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Big-endian reads and writes of the save data's values; strings and blocks carry an int length first. */
public final class DataStream {
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Copies until read returns -1 at the end of the stream.
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	public static byte readByte(InputStream in) throws IOException {
		int value = in.read();
		if (value < 0) {
			throw new EOFException();
		}
		// read() gives 0 to 255, and the cast keeps the low 8 bits, so 200 becomes -56.
		return (byte) value;
	}

	public static boolean readBoolean(InputStream in) throws IOException {
		return readByte(in) != 0;
	}

	public static short readShort(InputStream in) throws IOException {
		return (short) readBits(in, 2);
	}

	public static int readInt(InputStream in) throws IOException {
		return (int) readBits(in, 4);
	}

	public static long readLong(InputStream in) throws IOException {
		return readBits(in, 8);
	}

	private static long readBits(InputStream in, int bytes) throws IOException {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			// Each byte is shifted in below the earlier ones, so 0x01, 0x02 give 0x0102; the &
			// 0xFF keeps a negative byte from filling the high bits with ones.
			value = (value << 8) | (readByte(in) & 0xFF);
		}
		return value;
	}

	public static String readString(InputStream in) throws IOException {
		return StringUtil.decodeString(readBytes(in));
	}

	/** A block written by writeBytes(out, data, true). */
	public static byte[] readBytes(InputStream in) throws IOException {
		return readBytes(in, readInt(in));
	}

	public static byte[] readBytes(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		for (int done = 0; done < length; ) {
			// read may return fewer bytes than asked, so this loops until all length bytes are in.
			int read = in.read(data, done, length - done);
			if (read < 0) {
				throw new EOFException();
			}
			done += read;
		}
		return data;
	}

	public static void writeBytes(OutputStream out, byte[] data, boolean withLength) throws IOException {
		if (withLength) {
			writeInt(out, data.length);
		}
		out.write(data);
	}

	public static void writeBoolean(OutputStream out, boolean value) throws IOException {
		out.write(value ? 1 : 0);
	}

	public static void writeShort(OutputStream out, short value) throws IOException {
		writeBits(out, value, 2);
	}

	public static void writeInt(OutputStream out, int value) throws IOException {
		writeBits(out, value, 4);
	}

	public static void writeLong(OutputStream out, long value) throws IOException {
		writeBits(out, value, 8);
	}

	private static void writeBits(OutputStream out, long value, int bytes) throws IOException {
		for (int i = bytes - 1; i >= 0; i--) {
			// The value 0x0102 in 2 bytes goes out as 0x01 then 0x02; write keeps only the low 8
			// bits of its int.
			out.write((int) (value >>> (i * 8)));
		}
	}

	public static void writeString(OutputStream out, String value) throws IOException {
		writeBytes(out, value.getBytes(StandardCharsets.UTF_8), true);
	}
}
