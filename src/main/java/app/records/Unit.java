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
  public int unitTier;
  public int unitCost;
  public int[][] layout;
  public int minCount;
  public int maxCount;
  public String unitTag;
  public int unitWeight;
  public int[][] slotsA;
  public int[][] slotsB;
  public int unitPower;
  public int unitHealth;
  public int unitSpeed;
  public int unitRange;
  public int[] unitTable;
  public int unitDamage;
  public int unitArmor;
  public int unitCharge;
  public int unitLimit;
  public int[] unitRoster;
  public int[][] unitGrid;
  public int unitLevel;
  public String unitNote;
  public int unitPrice;
  public int unitFee;
  public int unitBase;
  public int unitBonus;
  public int unitExtra;
  public int unitMinLevel;
  public int unitMaxLevel;
  public int unitGrade;
  public int[] seatTable;
  public int[] incomeRates;
  public int[] costTable;
  public int[] rewardTable;
  public int cycleCount;
  public int cycleLimit;
  public int[][] gridTable;
  public int unitId;
  public int state;
  public boolean open;
  public int salesTotal;
  public int buyCount;
  public int visits;
  public int returns;
  public int score;
  public int streak;
  public int sellCount;
  public int[] stockLevels;
  public byte[] flagBytes;
  public int[] extraFlags;

  public Unit(int unitId, String line) {
    this.unitId = unitId;
    String[] fields = StringUtil.split(line, "\t", true);
    this.index = Integer.parseInt(fields[0]);
    this.unitName = fields[1];
    this.unitCode = fields[2];
    this.unitKind = Integer.parseInt(fields[3]);
    this.unitTier = Integer.parseInt(fields[4]);
    this.unitCost = Integer.parseInt(fields[5]);
    this.layout = GameEngine.parseIntGrid(fields[6]);
    this.minCount = Integer.parseInt(fields[7]);
    this.maxCount = Integer.parseInt(fields[8]);
    this.unitTag = fields[9];
    this.unitWeight = Integer.parseInt(fields[10]);
    this.slotsA = GameEngine.parseIntGrid(fields[11]);
    this.slotsB = GameEngine.parseIntGrid(fields[12]);
    this.unitPower = Integer.parseInt(fields[13]);
    this.unitHealth = Integer.parseInt(fields[14]);
    this.unitSpeed = Integer.parseInt(fields[15]);
    this.unitRange = Integer.parseInt(fields[16]);
    this.unitTable = GameEngine.parseIntArray(fields[17]);
    this.unitDamage = Integer.parseInt(fields[18]);
    this.unitArmor = Integer.parseInt(fields[19]);
    this.unitCharge = Integer.parseInt(fields[20]);
    this.unitLimit = Integer.parseInt(fields[21]);
    this.unitRoster = GameEngine.parseIntArray(fields[22]);
    this.unitGrid = GameEngine.parseIntGrid(fields[23]);
    this.unitLevel = Integer.parseInt(fields[24]);
    this.unitNote = fields[25];
    this.unitPrice = Integer.parseInt(fields[26]);
    this.unitFee = Integer.parseInt(fields[27]);
    this.unitBase = Integer.parseInt(fields[28]);
    this.unitBonus = Integer.parseInt(fields[29]);
    this.unitExtra = Integer.parseInt(fields[30]);
    this.unitMinLevel = Integer.parseInt(fields[31]);
    this.unitMaxLevel = Integer.parseInt(fields[32]);
    this.unitGrade = Integer.parseInt(fields[33]);
    this.seatTable = GameEngine.parseIntArray(fields[34]);
    this.incomeRates = GameEngine.parseIntArray(fields[35]);
    this.costTable = GameEngine.parseIntArray(fields[36]);
    this.rewardTable = GameEngine.parseIntArray(fields[37]);
    this.cycleCount = Integer.parseInt(fields[38]);
    this.cycleLimit = Integer.parseInt(fields[39]);
    this.gridTable = IntTable.parseGrid(fields[40]);
    this.flags = Integer.parseInt(fields[41]);
    if (this.slotsA.length == 0) {
      this.slotsA = new int[][]{{this.index}};
    }

    if (this.layout.length == 0) {
      this.layout = new int[][]{{this.index}};
    }

    if (this.unitArmor > 1 && this.unitCharge > 0) {
      this.unitArmor += this.unitArmor % this.unitCharge - 1;
    }

    if (this.unitCharge <= 0) {
      this.unitCharge = 1;
    }

    if (this.minCount < 0) {
      this.minCount = 0;
    }

  }

  public final void markUsed() {
    if (this.state != 1) {
      this.open = true;
    }

    this.state = 1;
  }

  public final void readState(InputStream stream) throws IOException {
    this.salesTotal = DataStream.readInt(stream);
    this.buyCount = DataStream.readInt(stream);
    this.visits = DataStream.readInt(stream);
    this.returns = DataStream.readInt(stream);
    this.state = DataStream.readInt(stream);
    this.score = DataStream.readInt(stream);
    this.streak = DataStream.readInt(stream);
    this.sellCount = DataStream.readInt(stream);
    this.open = DataStream.readBoolean(stream);
    this.stockLevels = new int[this.unitRoster.length];

    for (int i = 0; i < this.stockLevels.length; ++i) {
      this.stockLevels[i] = DataStream.readInt(stream);
    }

    this.flagBytes = new byte[GameEngine.getInstance().buildings.length];
    byte flagCount = DataStream.readBytes(stream, 1)[0];

    int i;
    for (i = 0; i < flagCount && i < this.flagBytes.length; ++i) {
      this.flagBytes[i] = DataStream.readBytes(stream, 1)[0];
    }

    if (this.unitKind == 2) {
      byte extraCount = DataStream.readBytes(stream, 1)[0];

      for (i = 0; i < extraCount && i < this.extraFlags.length; ++i) {
        this.extraFlags[i] = DataStream.readBytes(stream, 1)[0];
      }
    }

  }

  public final void writeState(OutputStream stream) throws IOException {
    DataStream.writeInt(stream, this.salesTotal);
    DataStream.writeInt(stream, this.buyCount);
    DataStream.writeInt(stream, this.visits);
    DataStream.writeInt(stream, this.returns);
    DataStream.writeInt(stream, this.state);
    DataStream.writeInt(stream, this.score);
    DataStream.writeInt(stream, this.streak);
    DataStream.writeInt(stream, this.sellCount);
    DataStream.writeBoolean(stream, this.open);

    int i;
    for (i = 0; i < this.stockLevels.length; ++i) {
      DataStream.writeInt(stream, this.stockLevels[i]);
    }

    stream.write((byte) this.flagBytes.length);

    for (i = 0; i < this.flagBytes.length; ++i) {
      stream.write(this.flagBytes[i]);
    }

    if (this.unitKind == 2) {
      stream.write((byte) this.extraFlags.length);

      for (i = 0; i < this.extraFlags.length; ++i) {
        stream.write((byte) this.extraFlags[i]);
      }
    }

  }

  public final int getIncome() {
    GameEngine engine = GameEngine.getInstance();
    int season = GameEngine.getSeason(engine.saveData.values[1]);
    int seats = this.seatTable[season];
    return (!engine.isNight() ? this.incomeRates[0] * seats / 100 : this.incomeRates[1] * seats / 100) + this.sellCount;
  }

  public final int getWidth() {
    return this.slotsA[0].length > this.unitHealth ? this.slotsA[0].length : this.unitHealth;
  }

  public final int getHeight() {
    return this.slotsA.length > this.unitSpeed ? this.slotsA.length : this.unitSpeed;
  }
}
