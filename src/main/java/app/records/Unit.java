/*
 * Holds one unit definition parsed from a 42-column tab-separated line, together with the state it
 * saves during play. The constructor fills defaults for empty grids and adjusts armor, use time
 * and rotation. markUsed moves state to 1. readState and writeState save counters, zone liking,
 * flag bytes and, for unitKind 2, efficacy levels in one shared order. getIncome prices a visit by
 * season and by day or night, and getWidth and getHeight give the larger of the declared size and
 * the chip-grid size.
 */
package app.records;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import game.state.GameEngine;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.StringUtil;

public final class Unit extends Entity {
  public String unitName;
  public String unitCode;
  public int unitKind;
  public int buildTab;
  public int unitCost;
  public int[][] layout;
  public int rotation;
  public int maxCount;
  public String labelFormat;
  public int unitWeight;
  public int[][] cellChips;
  public int[][] slotsB;
  public int unitPower;
  public int width;
  public int height;
  public int unitRange;
  public int[] startEfficacies;
  public int heightOffset;
  public int unitArmor;
  public int useTime;
  public int buildLimit;
  public int[] startZoneLiking;
  public int[][] unitGrid;
  public int unitLevel;
  public String unitNote;
  public int pathCost;
  public int unitFee;
  public int upkeep;
  public int unitBonus;
  public int buildTime;
  public int baseFee;
  public int basePopularity;
  public int unitGrade;
  public int[] seasonFeeRates;
  public int[] dayNightFees;
  public int[] costTable;
  public int[] rewardTable;
  public int joinGroup;
  public int cycleLimit;
  public int[][] gridTable;
  public int unitId;
  public int state;
  public boolean open;
  public int feeBonus;
  public int popularityBonus;
  public int visits;
  public int returns;
  public int score;
  public int streak;
  public int sellCount;
  public int[] zoneLiking;
  public byte[] flagBytes;
  public int[] efficacyLevels;

  /**
   * unitId comes from the caller while index comes from column 0, so the two can differ.
   */
  public Unit(int unitId, String line) {
    this.unitId = unitId;
    String[] fields = StringUtil.split(line, "\t", true);
    this.index = Integer.parseInt(fields[0]);
    this.unitName = fields[1];
    this.unitCode = fields[2];
    this.unitKind = Integer.parseInt(fields[3]);
    this.buildTab = Integer.parseInt(fields[4]);
    this.unitCost = Integer.parseInt(fields[5]);
    this.layout = GameEngine.parseIntGrid(fields[6]);
    this.rotation = Integer.parseInt(fields[7]);
    this.maxCount = Integer.parseInt(fields[8]);
    this.labelFormat = fields[9];
    this.unitWeight = Integer.parseInt(fields[10]);
    this.cellChips = GameEngine.parseIntGrid(fields[11]);
    this.slotsB = GameEngine.parseIntGrid(fields[12]);
    this.unitPower = Integer.parseInt(fields[13]);
    this.width = Integer.parseInt(fields[14]);
    this.height = Integer.parseInt(fields[15]);
    this.unitRange = Integer.parseInt(fields[16]);
    this.startEfficacies = GameEngine.parseIntArray(fields[17]);
    this.heightOffset = Integer.parseInt(fields[18]);
    this.unitArmor = Integer.parseInt(fields[19]);
    this.useTime = Integer.parseInt(fields[20]);
    this.buildLimit = Integer.parseInt(fields[21]);
    this.startZoneLiking = GameEngine.parseIntArray(fields[22]);
    this.unitGrid = GameEngine.parseIntGrid(fields[23]);
    this.unitLevel = Integer.parseInt(fields[24]);
    this.unitNote = fields[25];
    this.pathCost = Integer.parseInt(fields[26]);
    this.unitFee = Integer.parseInt(fields[27]);
    this.upkeep = Integer.parseInt(fields[28]);
    this.unitBonus = Integer.parseInt(fields[29]);
    this.buildTime = Integer.parseInt(fields[30]);
    this.baseFee = Integer.parseInt(fields[31]);
    this.basePopularity = Integer.parseInt(fields[32]);
    this.unitGrade = Integer.parseInt(fields[33]);
    this.seasonFeeRates = GameEngine.parseIntArray(fields[34]);
    this.dayNightFees = GameEngine.parseIntArray(fields[35]);
    this.costTable = GameEngine.parseIntArray(fields[36]);
    this.rewardTable = GameEngine.parseIntArray(fields[37]);
    this.joinGroup = Integer.parseInt(fields[38]);
    this.cycleLimit = Integer.parseInt(fields[39]);
    this.gridTable = IntTable.parseGrid(fields[40]);
    this.flags = Integer.parseInt(fields[41]);
    // An empty chip grid or layout becomes a 1x1 grid holding this unit's own index, so getWidth,
    // getHeight and any reader of row 0 always find a row.
    if (this.cellChips.length == 0) {
      this.cellChips = new int[][]{{this.index}};
    }

    if (this.layout.length == 0) {
      this.layout = new int[][]{{this.index}};
    }

    // Example: armor 7 with useTime 3 gives 7%3-1 = 0, so armor stays 7, while armor 8 gives 1 and
    // becomes 9. This check runs before useTime is raised to 1, so a useTime of 0 or less skips
    // it.
    if (this.unitArmor > 1 && this.useTime > 0) {
      this.unitArmor += this.unitArmor % this.useTime - 1;
    }

    // After these two steps useTime is at least 1 and rotation at least 0, whatever the line held.
    if (this.useTime <= 0) {
      this.useTime = 1;
    }

    if (this.rotation < 0) {
      this.rotation = 0;
    }

  }

  public final void markUsed() {
    // open becomes true only when state first turns to 1; calling again leaves it as it was.
    if (this.state != 1) {
      this.open = true;
    }

    this.state = 1;
  }

  /**
   * The order must match writeState. zoneLiking takes its length from startZoneLiking, so saved
   * data lines up only while that table keeps its size.
   */
  public final void readState(InputStream stream) throws IOException {
    this.feeBonus = DataStream.readInt(stream);
    this.popularityBonus = DataStream.readInt(stream);
    this.visits = DataStream.readInt(stream);
    this.returns = DataStream.readInt(stream);
    this.state = DataStream.readInt(stream);
    this.score = DataStream.readInt(stream);
    this.streak = DataStream.readInt(stream);
    this.sellCount = DataStream.readInt(stream);
    this.open = DataStream.readBoolean(stream);
    this.zoneLiking = new int[this.startZoneLiking.length];

    for (int i = 0; i < this.zoneLiking.length; ++i) {
      this.zoneLiking[i] = DataStream.readInt(stream);
    }

    // flagBytes is sized by the engine's item count. The stored count is read as a signed byte,
    // and the loop stops at the smaller of the count and the array length.
    this.flagBytes = new byte[GameEngine.getInstance().items.length];
    byte flagCount = DataStream.readBytes(stream, 1)[0];

    int i;
    for (i = 0; i < flagCount && i < this.flagBytes.length; ++i) {
      this.flagBytes[i] = DataStream.readBytes(stream, 1)[0];
    }

    // Efficacy levels are read only for unitKind 2, into efficacyLevels, which must already be
    // allocated because it is not created here.
    if (this.unitKind == 2) {
      byte extraCount = DataStream.readBytes(stream, 1)[0];

      for (i = 0; i < extraCount && i < this.efficacyLevels.length; ++i) {
        this.efficacyLevels[i] = DataStream.readBytes(stream, 1)[0];
      }
    }

  }

  public final void writeState(OutputStream stream) throws IOException {
    DataStream.writeInt(stream, this.feeBonus);
    DataStream.writeInt(stream, this.popularityBonus);
    DataStream.writeInt(stream, this.visits);
    DataStream.writeInt(stream, this.returns);
    DataStream.writeInt(stream, this.state);
    DataStream.writeInt(stream, this.score);
    DataStream.writeInt(stream, this.streak);
    DataStream.writeInt(stream, this.sellCount);
    DataStream.writeBoolean(stream, this.open);

    int i;
    for (i = 0; i < this.zoneLiking.length; ++i) {
      DataStream.writeInt(stream, this.zoneLiking[i]);
    }

    // The count goes out as one byte and readState reads it as a signed byte, so only counts up to
    // 127 read back as written.
    stream.write((byte) this.flagBytes.length);

    for (i = 0; i < this.flagBytes.length; ++i) {
      stream.write(this.flagBytes[i]);
    }

    if (this.unitKind == 2) {
      stream.write((byte) this.efficacyLevels.length);

      for (i = 0; i < this.efficacyLevels.length; ++i) {
        // Levels are written as single bytes, so values outside a byte's range wrap when saved.
        stream.write((byte) this.efficacyLevels[i]);
      }
    }

  }

  public final int getIncome() {
    GameEngine engine = GameEngine.getInstance();
    // The season index from values[1] picks a percentage rate that scales the day fee,
    // dayNightFees[0], or the night fee, dayNightFees[1]; sellCount is then added. Example: day
    // fee 200 at rate 120 gives 240, plus sellCount 5 gives 245.
    int season = GameEngine.getSeason(engine.saveData.values[1]);
    int seasonRate = this.seasonFeeRates[season];
    return (!engine.isNight() ? this.dayNightFees[0] * seasonRate / 100 : this.dayNightFees[1] * seasonRate / 100) + this.sellCount;
  }

  public final int getWidth() {
    // Only row 0 of cellChips is measured. Example: 3 chip columns with width 2 gives 3, and 1
    // column with width 2 gives 2.
    return this.cellChips[0].length > this.width ? this.cellChips[0].length : this.width;
  }

  public final int getHeight() {
    // The row count of cellChips is compared with the declared height, and the larger one is
    // returned.
    return this.cellChips.length > this.height ? this.cellChips.length : this.height;
  }
}
