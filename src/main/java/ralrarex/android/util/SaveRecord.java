package ralrarex.android.util;

/** A saved record: numbers, texts, money amounts and byte tables. */
public final class SaveRecord {
	public int[] values;
	public String[] texts;
	public long[] funds;
	public byte[][] byteData;

	public SaveRecord(int valueCount, int textCount, int fundCount, int byteCount) {
		values = new int[valueCount];
		texts = new String[textCount];
		funds = new long[fundCount];
		byteData = new byte[byteCount][];
		for (int i = 0; i < textCount; i++) {
			texts[i] = "";
		}
	}
}
