/*
 * Parses one tab-separated line into an option's name, code and integer id list, decoded by the
 * game engine; flags are never set here, so they stay zero.
 */
package app.records;

import game.state.GameEngine;
import ralrarex.android.util.StringUtil;

public final class Option extends Entity {
  public static final int[][] groups = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6}};
  public String optionName;
  public String optionCode;
  public int[] optionIds;

  public Option(int index, String line) {
    this.index = index;
    String[] fields = StringUtil.split(line, "\t", true);
    this.optionName = fields[0];
    this.optionCode = fields[1];
    this.optionIds = GameEngine.parseIntArray(fields[2]);
  }
}
