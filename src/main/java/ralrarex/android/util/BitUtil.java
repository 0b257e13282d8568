package ralrarex.android.util;

public final class BitUtil {
	public static boolean isSet(int value, int bit) {
		return (value & bit) != 0;
	}

	/** The high and low 16 bits of a value. */
	public static short[] split(int value) {
		return new short[]{(short) (value >>> 16), (short) value};
	}

	public static long toKey(int high, int low) {
		return ((long) high << 32) | (low & 0xFFFFFFFFL);
	}
}
