package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the date, money and name of a save slot. A slot begins with the game's record, each part as long as the
 * table given for it (a new game's values; no counts are stored), written with DataStream in this order:
 * the byte tables (emptyStates, each a block with its length), the ints (statusParams), the longs (monthlyGoals),
 * the flags (goalFlags, booleans), the texts (goalNames). The rest of the slot is not read.
 */
public final class SaveDecoder {
	/** The slot's ints: [0] the year, [1] the month, [2] the week. */
	public int[] date;
	/** The slot's longs: [0] the money. */
	public long[] money;
	/** The slot's texts: [0] the inn's name. */
	public String[] names;

	private final byte[][] emptyStates;
	private final int[] statusParams;
	private final long[] monthlyGoals;
	private final boolean[] goalFlags;
	private final String[] goalNames;

	public SaveDecoder(byte[][] emptyStates, int[] statusParams, long[] monthlyGoals, String[] goalNames,
			boolean[] goalFlags) {
		this.emptyStates = emptyStates;
		this.statusParams = statusParams;
		this.monthlyGoals = monthlyGoals;
		this.goalNames = goalNames;
		this.goalFlags = goalFlags;
	}

	public void decode(byte[] data) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		for (int i = 0; i < emptyStates.length; i++) {
			DataStream.readBytes(in);
		}
		date = new int[statusParams.length];
		for (int i = 0; i < date.length; i++) {
			date[i] = DataStream.readInt(in);
		}
		money = new long[monthlyGoals.length];
		for (int i = 0; i < money.length; i++) {
			money[i] = DataStream.readLong(in);
		}
		for (int i = 0; i < goalFlags.length; i++) {
			DataStream.readBoolean(in);
		}
		names = new String[goalNames.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = DataStream.readString(in);
		}
	}
}
