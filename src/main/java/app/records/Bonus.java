/*
 * Parses one tab-separated line into a label, an integer amount and integer flags that the
 * inherited hasFlag test reads.
 */
package app.records;

import ralrarex.android.util.StringUtil;

public final class Bonus extends Entity {
  public String label;
  public int amount;

  public Bonus(int index, String line) {
    this.index = index;
    String[] fields = StringUtil.split(line, "\t", true);
    this.label = fields[0];
    this.amount = Integer.parseInt(fields[1]);
    this.flags = Integer.parseInt(fields[2]);
  }
}
