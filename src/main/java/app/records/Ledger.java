/*
 * Keeps one ledger definition with tiered prize tables and adds up the points recorded against it.
 * record takes points from a structure into a top-ten list, per-character totals, per-location
 * details and the running total. computePrizes turns that total into a rank, picks a prize step
 * with findStep, and returns merged prize items while marking steps done. reset must run before
 * record, computePrizes or readState, because it allocates done, the vectors and pointsByCard.
 * enter starts a new counting period and sets saveData.values[38] from the month offset.
 */
package app.records;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.map.Structure;
import game.state.GameEngine;
import ralrarex.android.calc.Calc;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.StringUtil;

public final class Ledger extends Entity {
  public static GameEngine engine;
  /**
   * Rank limits for the prize steps; the final 9999 covers ranks from 51 up to 9999.
   */
  private static final int[] rankSteps = new int[]{1, 2, 3, 10, 50, 9999};
  public String ledgerName;
  public int cover;
  public int circulation;
  public int targetA;
  public int targetB;
  public int monthOffset;
  public int listedInns;
  /**
   * One grid per '@'-separated step. Row 0 of a step is its base item; later rows are extra items
   * whose column 2 decides whether they repeat.
   */
  public int[][][] prizes;
  public String memo;
  public int[][] ranks;
  public int[][] rankLimits;
  public int prevRank;
  public int lastRank;
  public long prevTotal;
  public long lastTotal;
  public boolean[] done;
  public boolean flagged;
  public long total;
  public boolean entered;
  public int bonusLevel;
  public long bonusTotal;
  public Vector entries;
  public int[] pointsByCard;
  public Vector detailEntries;
  public int phaseNo;
  public boolean frozen;

  public Ledger(int index, String line) {
    if (engine == null) {
      engine = GameEngine.getInstance();
    }

    this.index = index;
    String[] fields = StringUtil.split(line, "\t", true);
    this.ledgerName = fields[0];
    this.cover = Integer.parseInt(fields[1]);
    this.circulation = Integer.parseInt(fields[2]);
    this.targetA = Integer.parseInt(fields[3]);
    this.targetB = Integer.parseInt(fields[4]);
    this.monthOffset = Integer.parseInt(fields[5]);
    this.listedInns = Integer.parseInt(fields[6]);
    String[] steps = StringUtil.split(fields[7], "@", true);
    this.prizes = new int[steps.length][][];

    for (int i = 0; i < this.prizes.length; ++i) {
      this.prizes[i] = GameEngine.parseIntGrid(steps[i]);
    }

    this.memo = fields[8];
    this.ranks = IntTable.parseGrid(fields[9]);
    this.rankLimits = IntTable.parseGrid(fields[10]);
    this.flags = Integer.parseInt(fields[11]);
  }

  // First step whose limit covers the rank, moved down past empty prize rows.
  private int findStep(int rank) {
    // Example: for rank 5 the loop stops at step 2, because 5 is above 3, and step becomes 3,
    // whose limit is 10. If prizes[3] is empty, the result drops to 2, and so on down to 0. Ranks
    // of 1 or less run the loop to -1 and start from step 0.
    int step;
    for (step = rankSteps.length - 1; step >= 0 && rank <= rankSteps[step]; --step) {
      ;
    }

    ++step;
    int result;
    // The clamp keeps a rank above 9999 at step 5; step 0 is returned even when its prize grid is
    // empty.
    for (result = GameEngine.clamp(step, 0, rankSteps.length - 1); result > 0 && this.prizes[result].length <= 0; --result) {
      ;
    }

    return result;
  }

  /**
   * Ledgers with hasFlag(1) open at once, and those with hasFlag(2) enter at once. enter runs last
   * because it clears pointsByCard, which must already be allocated.
   */
  public final void reset() {
    this.phaseNo = 0;
    this.frozen = false;
    if (this.hasFlag(1)) {
      this.markOpen();
    }

    // -1 means no rank or total has been computed yet; computePrizes moves the last values into
    // prev before replacing them.
    this.prevRank = this.lastRank = -1;
    this.prevTotal = this.lastTotal = -1L;
    this.done = new boolean[this.prizes.length];
    this.flagged = false;
    this.total = 0L;
    this.entered = false;
    this.bonusLevel = 0;
    this.bonusTotal = 0L;
    this.entries = new Vector();
    this.pointsByCard = new int[engine.characters.length];
    this.detailEntries = new Vector();
    if (this.hasFlag(2)) {
      this.enter();
    }

  }

  public final void record(int characterIndex, Structure structure, int amount) {
    // With a bonus level, amount rises by 10% before conversion: 100 becomes 110, then 110/5 = 22
    // points. Integer division drops remainders, so amounts below 5 add nothing.
    if (this.bonusLevel > 0) {
      amount = amount * 110 / 100;
    }

    int points = amount / 5;
    int position = 0;

    int i;
    // Entries stay sorted by descending points. The position counts the leading entries with at
    // least as many points, so a tie goes after the existing entries.
    for (i = 0; i < this.entries.size() && ((int[]) ((Object[]) this.entries.elementAt(i))[1])[1] >= points; ++i) {
      ++position;
    }

    String label = structure.label;
    // Unless showBare is set, the label is prefixed with the terrain type's unitName and a space.
    if (!structure.showBare) {
      label = structure.getTerrainType().unitName + " " + label;
    }

    // Keeps only the ten highest entries, sorted by points.
    if (position < 10) {
      this.entries.insertElementAt(new Object[]{label, new int[]{characterIndex, points}}, position);
      // When an insert makes eleven entries, the last one, which has the lowest points, is
      // dropped.
      if (this.entries.size() > 10) {
        this.entries.removeElementAt(this.entries.size() - 1);
      }
    }

    this.pointsByCard[characterIndex] += points;

    // Detail entries are keyed by column, row and label. A match adds the points and breaks,
    // leaving i below the size, so the append below runs only when nothing matched.
    for (i = 0; i < this.detailEntries.size(); ++i) {
      Object[] entry = (Object[]) this.detailEntries.elementAt(i);
      int[] key = (int[]) entry[1];
      if (structure.col == key[0] && structure.row == key[1] && ((String) entry[0]).equals(label)) {
        key[2] += points;
        break;
      }
    }

    if (i == this.detailEntries.size()) {
      this.detailEntries.addElement(new Object[]{label, new int[]{structure.col, structure.row, points}});
    }

    this.total += points;
  }

  /**
   * Reads in writeState's order. done is not resized, so it must already have the length set by
   * reset, and pointsByCard takes its length from engine.characters.
   */
  public final void readState(InputStream stream) throws IOException {
    this.phaseNo = DataStream.readBytes(stream, 1)[0];
    this.frozen = DataStream.readBoolean(stream);
    this.lastRank = DataStream.readInt(stream);
    this.lastTotal = DataStream.readLong(stream);
    this.prevRank = DataStream.readInt(stream);
    this.prevTotal = DataStream.readLong(stream);

    int i;
    for (i = 0; i < this.done.length; ++i) {
      this.done[i] = DataStream.readBoolean(stream);
    }

    this.flagged = DataStream.readBoolean(stream);
    this.total = DataStream.readLong(stream);
    this.entered = DataStream.readBoolean(stream);
    this.bonusLevel = DataStream.readInt(stream);
    this.bonusTotal = DataStream.readLong(stream);
    // The entry lists are read when saveData.values[37] is 0 or the ledger is entered.
    if (engine.saveData.values[37] == 0 || this.entered) {
      int entryCount = DataStream.readInt(stream);
      this.entries = new Vector();

      int[] values;
      int j;
      for (j = 0; j < entryCount; ++j) {
        String label = DataStream.readString(stream);
        values = new int[2];

        for (int k = 0; k < values.length; ++k) {
          values[k] = DataStream.readInt(stream);
        }

        this.entries.addElement(new Object[]{label, values});
      }

      this.pointsByCard = new int[engine.characters.length];

      for (i = 0; i < this.pointsByCard.length; ++i) {
        this.pointsByCard[i] = DataStream.readInt(stream);
      }

      this.detailEntries = new Vector();
      j = DataStream.readInt(stream);

      for (i = 0; i < j; ++i) {
        String label = DataStream.readString(stream);
        // Column and row are stored as single bytes, so values outside a byte's range do not
        // survive a save.
        values = new int[]{DataStream.readByte(stream), DataStream.readByte(stream), DataStream.readInt(stream)};
        this.detailEntries.addElement(new Object[]{label, values});
      }
    }

  }

  public final void writeState(OutputStream stream) throws IOException {
    // phaseNo is written as one byte and read back by readState as one byte.
    stream.write((byte) this.phaseNo);
    DataStream.writeBoolean(stream, this.frozen);
    DataStream.writeInt(stream, this.lastRank);
    DataStream.writeLong(stream, this.lastTotal);
    DataStream.writeInt(stream, this.prevRank);
    DataStream.writeLong(stream, this.prevTotal);

    int i;
    for (i = 0; i < this.done.length; ++i) {
      DataStream.writeBoolean(stream, this.done[i]);
    }

    DataStream.writeBoolean(stream, this.flagged);
    DataStream.writeLong(stream, this.total);
    DataStream.writeBoolean(stream, this.entered);
    DataStream.writeInt(stream, this.bonusLevel);
    DataStream.writeLong(stream, this.bonusTotal);
    // The entry lists, per-character points and detail entries are written only for an entered
    // ledger.
    if (this.entered) {
      DataStream.writeInt(stream, this.entries.size());

      int j;
      for (j = 0; j < this.entries.size(); ++j) {
        Object[] entry = (Object[]) this.entries.elementAt(j);
        DataStream.writeString(stream, (String) entry[0]);
        DataStream.writeInt(stream, ((int[]) entry[1])[0]);
        DataStream.writeInt(stream, ((int[]) entry[1])[1]);
      }

      for (i = 0; i < this.pointsByCard.length; ++i) {
        DataStream.writeInt(stream, this.pointsByCard[i]);
      }

      DataStream.writeInt(stream, this.detailEntries.size());

      for (j = 0; j < this.detailEntries.size(); ++j) {
        Object[] entry = (Object[]) this.detailEntries.elementAt(j);
        DataStream.writeString(stream, (String) entry[0]);
        int[] key = (int[]) entry[1];
        stream.write((byte) key[0]);
        stream.write((byte) key[1]);
        DataStream.writeInt(stream, key[2]);
      }
    }

  }

  public final void markOpen() {
    // frozen is set only on the first opening from phase 0; opening again leaves it as it was.
    if (this.phaseNo == 0) {
      this.frozen = true;
    }

    this.phaseNo = 1;
  }

  /**
   * Rank is 1 when the total exceeds targetB; otherwise it comes from Calc.interpolate with
   * targetA, 2, targetB, the total and 80.
   */
  public final int[][] computePrizes() {
    this.prevRank = this.lastRank;
    this.prevTotal = this.lastTotal;
    this.lastTotal = this.total;
    this.lastRank = this.lastTotal > this.targetB ? 1 : (int) Calc.interpolate(this.targetA, 2L, this.targetB, this.lastTotal, 80);
    Vector items = new Vector();
    int startStep = this.findStep(this.lastRank);
    // The base row of the starting step is always the first item returned.
    items.addElement(this.prizes[startStep][0]);

    int i;
    int j;
    // Steps are walked from the last down to the start step. Rows with column 2 equal to 1 are
    // given on every call, other extra rows only while their step is not done, and each non-empty
    // step visited is then marked done. A second call at the same rank therefore adds only
    // repeating rows.
    for (i = this.prizes.length - 1; i >= startStep; --i) {
      int[][] rows = this.prizes[i];
      if (rows.length != 0) {
        for (j = 1; j < rows.length; ++j) {
          if (rows[j][2] == 1 || !this.done[i]) {
            items.addElement(rows[j]);
          }
        }

        this.done[i] = true;
      }
    }

    // Merges items with the same id by summing their amounts.
    for (i = 0; i < items.size(); ++i) {
      // Each kept item is cloned before amounts are summed, so the grids in prizes stay unchanged.
      // Example: {7,100} and {7,50} merge into {7,150}, and the first occurrence keeps its place.
      int[] item = ((int[]) items.elementAt(i)).clone();
      items.setElementAt(item, i);

      for (j = items.size() - 1; j >= i + 1; --j) {
        int[] other = (int[]) items.elementAt(j);
        if (item[0] == other[0]) {
          item[1] += other[1];
          items.removeElementAt(j);
        }
      }
    }

    int[][] result = new int[items.size()][];

    for (j = 0; j < result.length; ++j) {
      result[j] = (int[]) items.elementAt(j);
    }

    return result;
  }

  /**
   * Entering again raises bonusLevel, which gives record its 10% rise; the first entry leaves it
   * at its current value.
   */
  public final void enter() {
    if (this.entered) {
      ++this.bonusLevel;
    }

    this.total = 0L;
    this.entered = true;
    this.bonusTotal = 0L;
    this.entries = new Vector();

    for (int i = 0; i < this.pointsByCard.length; ++i) {
      this.pointsByCard[i] = 0;
    }

    this.detailEntries = new Vector();
    // Adding 12 before the modulo keeps the result in 0 to 11 for offsets down to -11. Example:
    // values[1] 0 and monthOffset 0 give (0+0-1+12)%12 = 11.
    engine.saveData.values[38] = (engine.saveData.values[1] + this.monthOffset - 1 + 12) % 12;
    // When engine.minuteOfMonth() is at least 43800, the value moves on by one more, wrapping 11
    // to 0.
    if (43800 <= engine.minuteOfMonth()) {
      engine.saveData.values[38] = (engine.saveData.values[38] + 1) % 12;
    }

  }
}
