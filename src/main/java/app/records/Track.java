/*
 * Holds one track record parsed from a tab-separated line, plus runtime timer and progress fields.
 * The constructor fills the definition fields and caches the shared GameEngine on first use.
 * preview resets the runtime fields from endValues. value() reports value only while the item type
 * at category carries flag 1.
 */
package app.records;

import game.state.GameEngine;
import ralrarex.android.util.StringUtil;

/** 实体 Track。
 * <p>构造时从分隔文本中提取多张矩阵并转成整型二维表。 */
public final class Track extends Entity {
    public String code;
    public int category;
    public int count;
    public int period;
    public int offset;
    public int duration;
    public int[] startValues;
    public int[] endValues;
    public int[][] grid;
    public int[] indexes;
    public int[][][] frames;
    public int[][] mask;
    public int[][] forward;
    public int[][] backward;

    /**
     * Shared by all instances and set during the first construction, so isAvailable and value()
     * need a Track built beforehand.
     */
    public static GameEngine gameEngine;
    public int timer;
    public int cycle;
    public int repeat;
    public int step;
    public boolean active;
    public int elapsed;
    public int value;
    public String title;

    // 入参: index=记录序号，spec=分隔文本。
    public Track(int index, String spec) {
        if (gameEngine == null) {
            gameEngine = GameEngine.getInstance();
        }
        this.index = index;
        String[] parts = StringUtil.split(spec, "\t", true);
        code = parts[0];
        this.category = Integer.parseInt(parts[1]);
        count = Integer.parseInt(parts[2]);
        period = Integer.parseInt(parts[3]);
        offset = Integer.parseInt(parts[4]);
        duration = Integer.parseInt(parts[5]);
        startValues = GameEngine.parseIntArray(parts[6]);
        endValues = GameEngine.parseIntArray(parts[7]);
        grid = IntTable.parseGrid(parts[8]);
        indexes = GameEngine.parseIntArray(parts[9]);
        // Column 10 holds several grids separated by @, and each is parsed in order into one entry
        // of frames.
        String[] frameTexts = StringUtil.split(parts[10], "@", true);
        frames = new int[frameTexts.length][][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = GameEngine.parseIntGrid(frameTexts[i]);
        }
        mask = GameEngine.parseIntGrid(parts[11]);
        forward = IntTable.parseGrid(parts[12]);
        backward = IntTable.parseGrid(parts[13]);
        title = parts[14];
        flags = Integer.parseInt(parts[15]);
    }

    // 返回: 对应类型带有标志 1 时为 true。
    public final boolean isAvailable() {
        // category indexes itemTypes directly, so an out-of-range category throws.
        return gameEngine.itemTypes[this.category].hasFlag(1);
    }

    // 入参: needle=目标键。
    // 返回: 命中项的下标，无匹配返回 -1。
    public final int indexOf(int needle) {
        // A linear scan returns the first matching position, so duplicates report the lowest
        // index.
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == needle) {
                return i;
            }
        }
        return -1;
    }

    // 无参数。按 endValues 重置计时与进度字段。
    public final void preview() {
        // endValues needs at least two entries: element 1 seeds timer and element 0 seeds value,
        // while the other progress fields return to zero or false.
        timer = endValues[1];
        cycle = 0;
        repeat = 0;
        step = 0;
        active = false;
        elapsed = 0;
        value = endValues[0];
    }

    // 该方法读取并返回内部状态字段。
    // 返回: 不可用时返回 0。
    public final int value() {
        return !isAvailable() ? 0 : value;
    }
}
