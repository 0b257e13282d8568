package ralrarex.android.io;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A growing byte buffer that hands out copies of its parts. */
public final class ByteOutput extends ByteArrayOutputStream {
	public synchronized byte[] copy(int offset, int size) {
		return Arrays.copyOfRange(buf, offset, offset + size);
	}
}
