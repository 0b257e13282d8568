/*
 * Parses '&'- and ','-separated text into int grids for the other record classes. It also holds
 * one row read from a tab-separated line, made of an index, a label and two such grids.
 */
package app.records;

import ralrarex.android.util.StringUtil;

public final class IntTable extends Entity {
  public static String[] nameTable;
  public String rowLabel;
  public int firstTalk;
  public int[][] script;
  public int[][] conditions;

  public IntTable() {
  }

  /**
   * Unlike the other records, this one takes its index from the line's first column rather than
   * from the caller.
   */
  public IntTable(String line) {
    String[] fields = StringUtil.split(line, "\t", true);
    this.index = Integer.parseInt(fields[0]);
    this.rowLabel = fields[1];
    this.firstTalk = Integer.parseInt(fields[2]);
    this.script = parseGrid(fields[3]);
    this.conditions = parseGrid(fields[4]);
  }

  // Rows are separated by '&', values within a row by ','.
  public static int[][] parseGrid(String text) {
    int[][] grid;
    // Null or empty text yields a zero-row grid rather than null, so callers can test its length.
    // Example: "1,2&3" gives {{1,2},{3}}, and rows may differ in length.
    if (text != null && text.length() != 0) {
      String[] rows = StringUtil.split(text, "&", true);
      int[][] parsed = new int[rows.length][];

      for (int row = 0; row < rows.length; ++row) {
        String[] cells = StringUtil.split(rows[row], ",", true);
        parsed[row] = new int[cells.length];

        for (int col = 0; col < cells.length; ++col) {
          parsed[row][col] = Integer.parseInt(cells[col]);
        }
      }

      grid = parsed;
    } else {
      grid = new int[0][];
    }

    return grid;
  }
}
