/*
 * Holds one scheduled record built from a tab-separated line. The constructor reads twenty columns
 * in fixed order into numbers, integer grids and two strings. setState later tracks a one-shot
 * pending flag as state changes.
 */
package app.records;

import ralrarex.android.util.StringUtil;

/** 实体 ScheduledItem。
 * <p>构造时从分隔文本中提取多张矩阵并转成整型二维表。 */
public final class ScheduledItem extends Entity {
    public int state;
    public int locked;
    public String name;
    public int limit;

    // 入参: index=记录序号，spec=分隔文本。
    public ScheduledItem(int index, String spec) {
        this.index = index;
        // Columns are positional, so a spec with fewer than twenty columns throws
        // ArrayIndexOutOfBoundsException, and non-numeric text in a numeric column throws
        // NumberFormatException.
        String[] parts = StringUtil.split(spec, "\t", true);
        name = parts[0];
        iconId = Integer.parseInt(parts[1]);
        cardIndex = Integer.parseInt(parts[2]);
        windowStart = Integer.parseInt(parts[3]);
        windowEnd = Integer.parseInt(parts[4]);
        // The column is scaled by 86400 before storing, so 2 becomes 172800; int multiplication
        // overflows for values above 24855.
        intervalSeconds = Integer.parseInt(parts[5]) * 86400;
        cost = Integer.parseInt(parts[6]);
        reward = Integer.parseInt(parts[7]);
        penalty = Integer.parseInt(parts[8]);
        bonus = Integer.parseInt(parts[9]);
        primaryTable = IntTable.parseGrid(parts[10]);
        secondaryTable = IntTable.parseGrid(parts[11]);
        tertiaryTable = IntTable.parseGrid(parts[12]);
        quaternaryTable = IntTable.parseGrid(parts[13]);
        weight = Integer.parseInt(parts[14]);
        rangeTable = IntTable.parseGrid(parts[15]);
        stepTable = IntTable.parseGrid(parts[16]);
        delay = Integer.parseInt(parts[17]);
        label = parts[18];
        flags = Integer.parseInt(parts[19]);
        counter = 0;
    }

    // 入参: newState=目标属性值。首次切换到状态 1 且 locked 为 0 时置 pending。
    public final void setState(int newState) {
        // Pending is raised only on a change into 1 from another state while locked is 0. Setting
        // 1 when state is already 1 leaves it alone, and nothing here clears it.
        if (state != 1 && newState == 1 && locked == 0) {
            pending = true;
        }
        state = newState;
    }

    public boolean pending;
    public int iconId;
    public int cardIndex;
    public int windowStart;
    public int windowEnd;
    public int intervalSeconds;
    public int cost;
    public int reward;
    public int penalty;
    public int bonus;
    public int[][] primaryTable;
    public int[][] secondaryTable;
    public int[][] tertiaryTable;
    public int[][] quaternaryTable;
    public int weight;
    public int[][] rangeTable;
    public int[][] stepTable;
    public int delay;
    public String label;
    public int counter;
    public int level;
}
