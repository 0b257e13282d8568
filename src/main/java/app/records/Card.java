/*
 * Holds one card definition parsed from a tab-separated row, plus the state that changes during
 * play. The constructor fills the fixed fields and, for the first card loaded, the shared
 * levelCaps. resetTurn then sets the running counters and phase, and readState and writeState save
 * those counters in one fixed order that both must keep. setPhase writes into the engine's
 * systemData when phase 1 is reached, so the static engine reference set in the constructor must
 * exist before setPhase runs.
 */
package app.records;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import game.state.GameEngine;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.StringUtil;

public final class Card extends Entity {
  /**
   * Shared by every card and filled once, from column 0 of each row of the first loaded card's
   * levelTable.
   */
  public static int[] levelCaps;
  public static int[] levelCosts;
  private static GameEngine engine;
  public static final int[] MONTHLY_RATES = new int[]{100, 90, 80, 90, 120, 110, 90, 80, 70, 80, 90, 100};
  public static final String[] effectNames = new String[]{"\u5ba3\u4f1d\u52b9\u679c", "\uff71\uff72\uff83\uff91\u767a\u898b\u52b9\u679c",
      "\u9023\u6cca\u52b9\u679c", "\u6240\u6301\u91d1\u306e\u5897\u984d\u52b9\u679c",
      "\u65bd\u8a2d\u306e\u5f37\u5316\u52b9\u679c",
      "\uff76\uff9e\uff72\uff84\uff9e\u3078\u591a\u3081\u306b\u6295\u7968"};
  public int phase;
  public int stays;
  public int stock;
  public String name;
  public int[] colors;
  public int zone;
  public int budgetRise;
  public int colorIndex;
  public int cost;
  public int speed;
  public int figureId;
  public int tier;
  public int resistance;
  public int effect;
  public int priority;
  public int rank;
  public int level;
  public int difficulty;
  public int range;
  public int startBudget;
  public int[] levelCostTable;
  public int[][] levelTable;
  public int[] unlockTable;
  public int maxStack;
  public int[] bonusTable;
  public int chance;
  public int[][] targetGrid;
  public int[][] areaGrid;
  public String flavor;
  public int popularity;
  public int turnCounter;
  public int satisfaction;
  public int budget;
  public int hitCount;
  public int missCount;
  public int delay;
  public int repeats;
  public boolean hasTable;
  public boolean armed;

  /**
   * The engine singleton is cached in a static field on the first construction; setPhase and
   * getColorMask read it through that field.
   */
  public Card(int index, String line) {
    this.index = index;
    if (engine == null) {
      engine = GameEngine.getInstance();
    }

    String[] fields = StringUtil.split(line, "\t", true);
    this.name = fields[0];
    this.colors = GameEngine.parseIntArray(fields[1]);
    this.zone = Integer.parseInt(fields[2]);
    this.budgetRise = Integer.parseInt(fields[3]);
    this.colorIndex = Integer.parseInt(fields[4]);
    this.cost = Integer.parseInt(fields[5]);
    this.speed = Integer.parseInt(fields[6]);
    this.figureId = Integer.parseInt(fields[7]);
    this.tier = Integer.parseInt(fields[8]);
    this.resistance = Integer.parseInt(fields[9]);
    this.effect = Integer.parseInt(fields[10]);
    this.priority = Integer.parseInt(fields[11]);
    this.rank = Integer.parseInt(fields[12]);
    this.level = Integer.parseInt(fields[13]);
    this.difficulty = Integer.parseInt(fields[14]);
    this.range = Integer.parseInt(fields[15]);
    this.startBudget = Integer.parseInt(fields[16]);
    this.levelCostTable = GameEngine.parseIntArray(fields[17]);
    this.levelTable = GameEngine.parseIntGrid(fields[18]);
    this.unlockTable = GameEngine.parseIntArray(fields[19]);
    this.maxStack = Integer.parseInt(fields[20]);
    this.bonusTable = GameEngine.parseIntArray(fields[21]);
    this.chance = Integer.parseInt(fields[22]);
    this.targetGrid = IntTable.parseGrid(fields[23]);
    this.areaGrid = IntTable.parseGrid(fields[24]);
    this.flavor = fields[25];
    this.flags = Integer.parseInt(fields[26]);
    // A card with hasFlag(2) and no positive level starts at level 10. The counter below then
    // increments once for any positive level, so such a card starts with turnCounter 1.
    if (this.hasFlag(2) && this.level <= 0) {
      this.level = 10;
    }

    if (this.level > 0) {
      ++this.turnCounter;
    }

    // The level caps are shared and taken from the first card loaded.
    if (levelCaps == null) {
      // Example: a levelTable of {{5,100},{8,200}} gives levelCaps {5,8}, and tables of later
      // cards leave it unchanged; an empty row in the first card's table would throw.
      levelCaps = new int[this.levelTable.length];

      for (int i = 0; i < levelCaps.length; ++i) {
        levelCaps[i] = this.levelTable[i][0];
      }
    }

  }

  /**
   * Restores the starting state: popularity restarts from level, budget from startBudget, and
   * every counter and switch is cleared.
   */
  public final void resetTurn() {
    this.popularity = this.level;
    this.turnCounter = 0;
    this.satisfaction = 0;
    this.budget = this.startBudget;
    this.armed = false;
    this.hitCount = 0;
    this.missCount = 0;
    this.stays = 0;
    this.delay = 0;
    this.repeats = 0;
    this.hasTable = false;
    // hasTable ends up true exactly when areaGrid has at least one row.
    if (this.areaGrid.length > 0) {
      this.hasTable = true;
    }

    // Phase is set to 0 first and then possibly to 1, so hasFlag(2) cards get the effects of
    // setPhase(1), arming and the systemData mark, on every reset.
    this.setPhase(0);
    if (this.hasFlag(2)) {
      this.setPhase(1);
    }

  }

  /**
   * Reads the fields in the same order writeState writes them: three shorts, eight ints, two
   * booleans. Changing one method without the other breaks loading of saved data.
   */
  public final void readState(InputStream stream) throws IOException {
    this.phase = DataStream.readShort(stream);
    this.stays = DataStream.readShort(stream);
    this.stock = DataStream.readShort(stream);
    this.popularity = DataStream.readInt(stream);
    this.turnCounter = DataStream.readInt(stream);
    this.satisfaction = DataStream.readInt(stream);
    this.budget = DataStream.readInt(stream);
    this.hitCount = DataStream.readInt(stream);
    this.missCount = DataStream.readInt(stream);
    this.delay = DataStream.readInt(stream);
    this.repeats = DataStream.readInt(stream);
    this.hasTable = DataStream.readBoolean(stream);
    this.armed = DataStream.readBoolean(stream);
  }

  public final void writeState(OutputStream stream) throws IOException {
    // phase, stays and stock are cast to short, so values outside -32768 to 32767 wrap when saved.
    DataStream.writeShort(stream, (short) this.phase);
    DataStream.writeShort(stream, (short) this.stays);
    DataStream.writeShort(stream, (short) this.stock);
    DataStream.writeInt(stream, this.popularity);
    DataStream.writeInt(stream, this.turnCounter);
    DataStream.writeInt(stream, this.satisfaction);
    DataStream.writeInt(stream, this.budget);
    DataStream.writeInt(stream, this.hitCount);
    DataStream.writeInt(stream, this.missCount);
    DataStream.writeInt(stream, this.delay);
    DataStream.writeInt(stream, this.repeats);
    DataStream.writeBoolean(stream, this.hasTable);
    DataStream.writeBoolean(stream, this.armed);
  }

  public final int getRange() {
    return this.range;
  }

  public final void setPhase(int phase) {
    this.phase = phase;
    // Arming happens only when phase 1 is entered with hasFlag(1); moving to any other phase
    // leaves armed as it was.
    if (phase == 1 && this.hasFlag(1)) {
      this.armed = true;
    }

    if (this.phase == 1) {
      // Marks this card's index in systemData.byteData[0]; nothing in this class clears the mark.
      engine.systemData.byteData[0][this.index] = 1;
    }

  }

  public final boolean isKindSix() {
    return this.zone == 6;
  }

  public final int satisfactionNeeded() {
    // Example: popularity 20 gives excess 10, then 10*10*10/100 = 10, plus 30 = 40; any popularity
    // of 10 or less gives 30.
    int excess = GameEngine.max(this.popularity - 10, 0);
    return excess * excess * 10 / 100 + 3 * 10;
  }

  public final int getColorMask() {
    int mask = 0;
    // In zone 6 the mask ORs one bit per listed character's colorIndex; otherwise it is the single
    // bit of this card's own colorIndex. Example: characters with colorIndex 1 and 3 give binary
    // 1010, which is 10.
    if (this.isKindSix()) {
      for (int i = 0; i < this.colors.length; ++i) {
        mask |= 1 << engine.characters[this.colors[i]].colorIndex;
      }
    } else {
      mask |= 1 << this.colorIndex;
    }

    return mask;
  }

  public final boolean isGuest() {
    // True only with hasFlag(1) and with neither hasFlag(16) nor hasFlag(32).
    return this.hasFlag(1) && !this.hasFlag(16) && !this.hasFlag(32);
  }
}
