/*
 * A placed map structure whose anchor cell is (col, row) and whose cells extend toward lower
 * columns and rows by its unit's width and height. gameTick counts down construction, and when it
 * reaches zero startBuilding spawns staff and runs the map-wide recalculation passes.
 * computeScenery, updateEfficacies and findCombinations read the two cell rings around the
 * structure through footprintAt and tallyTypes, and then feed computeZoneBonus, computeLimits and
 * the fee and popularity getters. Every instance shares one lazily fetched engine and one static
 * bounds buffer. After load, relinkUnits must run to turn stored character indices back into
 * units.
 */
package app.map;

import app.records.Campaign;
import app.records.Room;
import app.records.ScheduledItem;
import app.records.Unit;
import game.state.GameEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.util.DataStream;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

public final class Structure
{
    /**
     * Shared by all instances; init and footprintAt fetch it from GameEngine.getInstance() the
     * first time either runs.
     */
    private static GameEngine engine;
    private static Unit[] shopUnits;
    /**
     * Single array that footprintAt fills and returns on every call, so a caller must read it
     * before any structure calls footprintAt again.
     */
    private static int[] boundsBuffer;
    /**
     * Per-type counts that updateEfficacies uses up while raising levels; created on first use
     * with the length of the engine's shop item list.
     */
    private static int[] scratchCounts;
    static
    {
        Structure.engine = null;
        Structure.shopUnits = null;
        Structure.boundsBuffer = new int[4];
        Structure.cachedBounds = null;
    }
    /**
     * Anchor cell; the covered cells are (col - dc, row - dr) for dc below the unit's width and dr
     * below its height.
     */
    public int row;
    public int col;
    /**
     * May be null after setTerrain(-1, ...); most other methods go through getTerrain, which
     * passes it to engine.resolveUnit.
     */
    private Unit type;
    private int rotation;
    /**
     * Ticks left until construction finishes; above zero means isBuilding is true and
     * getActiveDamage returns 0.
     */
    public int buildRemaining;
    /**
     * Construction length used only as the divisor in buildStage, so it must be nonzero while
     * buildRemaining is above zero.
     */
    public int buildTotal;
    /**
     * One entry per customer zone, always a multiple of 5 after computeZoneBonus, added to the
     * unit's zoneLiking in getZoneLiking.
     */
    public int[] zoneBonus;
    public int[] limits;
    public int[] efficacyLevels;
    /**
     * roomCells, adjacentCells, friendlyCells, enemyCells, rangeCells and gateCells are all filled
     * by loadNeighbours, and each cost array is parallel to its cell array.
     */
    public Tile[] roomCells;
    public int[] roomCosts;
    public Tile[] adjacentCells;
    public Tile[] friendlyCells;
    public Tile[] enemyCells;
    public Tile[] rangeCells;
    public int[] rangeCosts;
    public Tile[] gateCells;
    public int[] gateCosts;
    public Vector units;
    /**
     * Character-list indices read by load; relinkUnits resolves them into units, with -1 entries
     * skipped.
     */
    private int[] unitIds;
    public app.map.Unit guest;
    /**
     * Character-list index of the guest read by load, or -1; relinkUnits resolves it into guest.
     */
    private int guestIndex;
    public boolean dirty;
    /**
     * Rest animation timer; Integer.MAX_VALUE means stopped, and startBuilding resets it to 0 for
     * unitKind 0.
     */
    public int restTicks;
    private int[] tempCounts;
    public int idleCount;
    /**
     * markTime, markDuration and markId form the normal mark slot, and the changeMark fields form
     * a second slot; an id of -1 means the slot is empty.
     */
    public int markTime;
    public int markDuration;
    public int markId;
    public int changeMarkTime;
    public int changeMarkDuration;
    public int changeMarkId;
    /**
     * Character id and month of the latest recordUse call, used to merge repeated uses; -1 means
     * no use recorded yet.
     */
    public int lastUnitId;
    public int lastMonth;
    /**
     * Twelve lists, one per month, of int[3] entries {cardIndex, fee, points}, with the newest
     * entry first.
     */
    public Vector[] usesByMonth;
    public int scenery;
    public String label;
    /**
     * Reused result array of tallyTypes; each call zeroes and refills it.
     */
    private int[] typeCounts;
    private static int[] cachedBounds;
    public boolean hasOwner;
    /**
     * When true, the record names written to saveData use label alone, without the unit name in
     * front.
     */
    public boolean showBare;
    /**
     * Index into engine.investments, or -1; gameTick drops the link once that item's state is 0, 1
     * or 3.
     */
    public int linkedIndex;
    /**
     * One byte per engine combination, set to 1 by findCombinations when that combination is met;
     * computeZoneBonus adds the zone bonus of each active one.
     */
    public byte[] combinations;
    public int extraFee;
    public int extraPopularity;
    public int bestPoints;
    public int bestFee;
    public int extraScenery;
    public int totalPoints;
    public int feeTotal;
    /**
     * Percentage per zone liking level 0 to 10; getZoneLiking never exceeds 10, so index 10 (140)
     * is the top step.
     */
    final int[] ratingSteps;

    public Structure() {
        this.ratingSteps = new int[] { 0, 50, 100, 105, 110, 115, 120, 125, 130, 135, 140 };
        this.init(0, 0);
    }

    public Structure(final int col, final int row) {
        this.ratingSteps = new int[] { 0, 50, 100, 105, 110, 115, 120, 125, 130, 135, 140 };
        this.init(col, row);
    }

    /**
     * Area around this structure; the result is the shared boundsBuffer.
     */
    private int[] footprint() {
        return footprintAt(this.type, this.col, this.row);
    }

    /**
     * Uses the normal mark slot with id 8 for 20 ticks.
     */
    private void showBuiltMark() {
        this.showMark(8, 20, false);
    }

    /**
     * Advances one tick of construction, marks, idle and rest timers and the investment link;
     * returns true only on the tick construction finishes.
     */
    public final boolean gameTick() {
        boolean completed = false;
        if (this.buildRemaining > 0) {
            // The stage is taken before the decrement so that a stage change mid-build, such as
            // passing the 34% point, triggers a stats refresh.
            final int buildStage = this.buildStage();
            --this.buildRemaining;
            if (this.buildRemaining == 0) {
                this.startBuilding();
                // Units with flag 1048576 get no built mark; otherwise the mark goes on the anchor
                // structure at this cell if there is one, else on this structure.
                if (this.hasFlag(1048576)) {
                    completed = true;
                } else {
                    final Structure structureAt = this.engine.mapData.getAnchorStructure(this.col, this.row);
                    if (structureAt == null) {
                        this.showBuiltMark();
                        completed = true;
                    } else {
                        structureAt.showBuiltMark();
                        completed = true;
                    }
                }
            } else if (buildStage != this.buildStage()) {
                this.engine.statsCollection.refresh();
            }
        }
        // markTime is compared before it is incremented, so with markDuration 20 the mark clears
        // on the 21st tick after showMark.
        if (this.markId != -1 && this.markTime++ >= this.markDuration) {
            this.markId = -1;
        }
        if (this.units.size() == 0) {
            this.hasOwner = false;
            this.idleCount = 0;
        }
        if (this.hasOwner) {
            // The modulo wraps the counter to 0 instead of overflowing: MAX_VALUE - 1 + 1 gives
            // MAX_VALUE % MAX_VALUE = 0.
            this.idleCount = (this.idleCount + 1) % Integer.MAX_VALUE;
        }
        // For unitKind 0 the rest timer runs until it reaches the frame count of animation 7 when
        // empty, or animation 40 when occupied, and then parks at MAX_VALUE.
        if (this.getTerrain().unitKind == 0 && this.restTicks < Integer.MAX_VALUE) {
            ++this.restTicks;
            if (this.units.size() == 0) {
                if (this.restTicks >= this.engine.iconSheet.animations[7].frameCount()) {
                    this.restTicks = Integer.MAX_VALUE;
                }
            }
            else if (this.restTicks >= this.engine.iconSheet.animations[40].frameCount()) {
                this.restTicks = Integer.MAX_VALUE;
            }
        }
        if (this.linkedIndex != -1) {
            final ScheduledItem scheduledItem = this.engine.investments[this.linkedIndex];
            if (scheduledItem.state == 3 || scheduledItem.state == 1 || scheduledItem.state == 0) {
                this.linkedIndex = -1;
            }
        }
        return completed;
    }

    public final int getRatingStep(final int zone) {
        // Example: a zone liking of 7 gives ratingSteps[7] = 125; the min call keeps the index at
        // or below 10.
        return this.ratingSteps[GameEngine.minInt(this.getZoneLiking(zone), this.ratingSteps.length - 1)];
    }

    public final Unit getTerrain() {
        return this.engine.resolveUnit(this.type);
    }

    public final int getZoneLiking(final int zone) {
        // Liking is capped at 50 and then divided into steps of 5; for example, base 30 plus bonus
        // 15 gives 45 and level 9, while 60 is capped to level 10.
        return GameEngine.minInt(this.getTerrain().zoneLiking[zone] + this.zoneBonus[zone], 50) / 5;
    }

    public final Unit getTerrainType() {
        return this.type;
    }

    public final int getTerrainId() {
        // Returns -1 when no unit is set.
        return (this.type == null) ? -1 : this.type.index;
    }

    public final int getRotation() {
        return this.rotation;
    }

    // Classifies a cell of the surrounding area by ring: 4 outer corner, 3 next to a corner, 2 outer edge, 1 inner corner, 0 otherwise.
    public static int gridRegion(final int x, final int y, final int width, final int height) {
        // Example for a 7x6 area: (0,0) gives 4, (1,0) gives 3, (3,0) gives 2, (1,1) gives 1, and
        // (2,1) or (2,2) gives 0.
        int region = 0;
        if (y == 0 || y == height - 1) {
            if (x == 0 || x == width - 1) {
                region = 4;
            }
            else if (x == 1 || x == width - 2) {
                region = 3;
            }
            else {
                region = 2;
            }
        }
        else if (x == 0 || x == width - 1) {
            if (y == 1 || y == height - 2) {
                region = 3;
            }
            else {
                region = 2;
            }
        }
        else if (y == 1 || y == height - 2) {
            if (x == 1 || x == width - 2) {
                region = 1;
            }
        }
        return region;
    }

    // Returns {left, top, width, height} of the area around the structure at (col, row), including a border margin.
    public static int[] footprintAt(final Unit unit, final int col, final int row) {
        // Lazy engine setup, the same as in init, because this static method can run before any
        // structure is constructed.
        if (Structure.engine == null) {
            Structure.engine = GameEngine.getInstance();
            Structure.shopUnits = Structure.engine.shopItems;
        }
        int width = unit.width;
        int height = unit.height;
        // By default the covered area runs up and left from the anchor, so its top-left cell is
        // col - (width - 1), row - (height - 1).
        int left = col - (width - 1);
        int top = row - (height - 1);
        // When an anchor structure sits at this cell, the area is measured instead from the tile
        // rect: the first cell flagged 32768 is the top-left, and flagged cells along its row and
        // its column give the width and height.
        if (Structure.engine.mapData.getAnchorStructure(col, row) != null) {
            final int[] rect = Structure.engine.mapData.getTileRect(col, row);
            left = -1;
            top = -1;
            for (int r = rect[1]; r <= rect[3] && left == -1; ++r) {
                for (int i = rect[0]; i <= rect[2] && left == -1; ++i) {
                    if (Structure.engine.mapData.cells[r][i].hasFlag(32768)) {
                        top = r;
                        left = i;
                    }
                }
            }
            if (left != -1) {
                width = 0;
                for (int j = rect[0]; j <= rect[2]; ++j) {
                    if (Structure.engine.mapData.cells[top][j].hasFlag(32768)) {
                        ++width;
                    }
                }
                height = 0;
                for (int r = rect[1]; r <= rect[3]; ++r) {
                    if (Structure.engine.mapData.cells[r][left].hasFlag(32768)) {
                        ++height;
                    }
                }
            }
            else {
                width = 0;
                height = 0;
            }
        }
        // Two rounds of growing by one cell on each side give a border of two rings. Example: a
        // 2x2 unit at col 10, row 8 gives left 9, top 7, then 8, 6, 4, 4, and finally {7, 5, 6,
        // 6}.
        if (left != -1) {
            --left;
            --top;
            width += 2;
            height += 2;
        }
        Structure.boundsBuffer[0] = left - 1;
        Structure.boundsBuffer[1] = top - 1;
        Structure.boundsBuffer[2] = width + 2;
        Structure.boundsBuffer[3] = height + 2;
        return Structure.boundsBuffer;
    }

    public final int getPopularity() {
        // Base popularity plus getPopularityBonus, which itself includes the damped scenery term
        // from computeSceneryPopularity.
        return this.getTerrain().basePopularity + this.getPopularityBonus();
    }

    public final int countUses() {
        int total = 0;
        for (int i = 0; i < this.usesByMonth.length; ++i) {
            // Null months are skipped, so a structure that was never loaded or initialised for a
            // month adds nothing.
            if (this.usesByMonth[i] != null) {
                total += this.usesByMonth[i].size();
            }
        }
        return total;
    }

    public final int buildStage() {
        // Percent done divided by 34 gives stage 0 below 34%, stage 1 below 68% and stage 2 after
        // that. Example: total 30 with 10 left gives 2000 / 30 = 66, and 66 / 34 = 1.
        final int stage = (this.buildTotal - this.buildRemaining) * 100 / this.buildTotal / 34;
        return (stage > 2) ? 2 : stage;
    }

    public final void setTerrain(final int index, final int rotation) {
        Unit terrain;
        if (index == -1) {
            terrain = null;
        }
        else {
            terrain = this.engine.shopItems[index];
        }
        // Returning early keeps a repeated call from bumping the unit's visit counter and
        // relabelling the structure.
        if (terrain == this.type && rotation == this.rotation) {
            return;
        }
        this.markId = -1;
        this.changeMarkId = -1;
        this.rotation = rotation;
        this.type = terrain;
        final Unit resolved = this.engine.resolveUnit(terrain);
        // Only units with cycleLimit -1 advance the shared visit counter, so labels number the
        // placements of such a type: the third placement becomes "#3" outside the Japanese locale.
        if (resolved.cycleLimit == -1) {
            ++resolved.visits;
        }
        if (LocaleUtil.isJapanese()) {
            this.label = StringUtil.format(resolved.labelFormat, String.valueOf(resolved.visits));
            // Falls back to the bare number when the format produces an empty string.
            if (this.label.length() == 0) {
                this.label = String.valueOf(resolved.visits);
            }
        }
        else {
            this.label = "#" + resolved.visits;
        }
        // unitKind 2 structures start from a copy of the unit's default efficacy levels, one entry
        // per engine campaign.
        if (resolved.unitKind == 2) {
            this.efficacyLevels = new int[this.engine.efficacies.length];
            for (int i = 0; i < this.efficacyLevels.length; ++i) {
                this.efficacyLevels[i] = resolved.efficacyLevels[i];
            }
        }
        // During loading, or while map updates are off, the stats and index rebuild is left to
        // whoever turns updates back on.
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        this.engine.statsCollection.refresh();
        this.engine.mapData.rebuildIndexes();
    }

    /**
     * Puts a mark into the normal slot, or into the change slot when change is set; a slot whose
     * time has run out is emptied first, and a new id replaces the current one only when
     * GameEngine.compareRank accepts it, which restarts that slot's timer at 0.
     */
    public final void showMark(final int id, final int duration, final boolean change) {
        if (this.changeMarkTime >= this.changeMarkDuration) {
            this.changeMarkId = -1;
        }
        if (this.markTime >= this.markDuration) {
            this.markId = -1;
        }
        if (change) {
            if (GameEngine.compareRank(id, this.changeMarkId)) {
                this.changeMarkId = id;
                this.changeMarkDuration = duration;
                this.changeMarkTime = 0;
            }
        }
        else if (GameEngine.compareRank(id, this.markId)) {
            this.markId = id;
            this.markDuration = duration;
            this.markTime = 0;
        }
    }

    /**
     * Sums the income of every scenery-flagged unit (flag 1048576) found on the two rings around
     * the structure, then adds the linked structure's income and extraScenery. The result is
     * stored in scenery, which computeLimits and the fee and popularity getters read.
     */
    public final int computeScenery() {
        this.scenery = 0;
        final int[] footprint = this.footprint();
        for (int i = 0; i < footprint[3]; ++i) {
            for (int j = 0; j < footprint[2]; ++j) {
                // Only the two outer rings are read (offsets 0, 1, size - 2 and size - 1); cells
                // off the map or locked are skipped, and a unit covering several ring cells counts
                // once per cell.
                if ((1 >= i || i >= footprint[3] - 2 || 1 >= j || j >= footprint[2] - 2) && this.engine.mapData.inBounds(footprint[0] + j, footprint[1] + i) && !this.engine.mapData.cells[footprint[1] + i][footprint[0] + j].isLocked()) {
                    final Unit unit = this.engine.mapData.cells[footprint[1] + i][footprint[0] + j].getUnit();
                    if (unit != null) {
                        if (unit.hasFlag(1048576)) {
                            int value = unit.getIncome();
                            final int gridRegion = gridRegion(j, i, footprint[2], footprint[3]);
                            // Closer cells weigh more. Example: income 40 counts 40 on an
                            // inner-ring edge, 20 on an inner corner, 10 on an outer edge, 5 next
                            // to an outer corner and 4 on an outer corner.
                            if (gridRegion == 0) {
                                value /= 1;
                            }
                            else if (gridRegion == 1) {
                                value /= 2;
                            }
                            else if (gridRegion == 2) {
                                value /= 4;
                            }
                            else if (gridRegion == 3) {
                                value /= 8;
                            }
                            else if (gridRegion == 4) {
                                value /= 10;
                            }
                            this.scenery += value;
                        }
                    }
                }
            }
        }
        final Structure secondary = this.engine.mapData.cells[this.row][this.col].getLinkedStructure();
        if (secondary != null) {
            this.scenery += secondary.getTerrain().getIncome();
        }
        this.scenery += this.extraScenery;
        // For structures with flags 32768 and 131072, keeps the map-wide best scenery in saveData
        // values[34] and its name in texts[5]; because the test is <=, a tie hands the record to
        // the structure computed later.
        if (this.hasFlag(32768) && this.hasFlag(131072) && this.engine.saveData.values[34] <= this.scenery) {
            this.engine.saveData.values[34] = this.scenery;
            if (this.showBare) {
                this.engine.saveData.texts[5] = this.label;
            }
            else {
                this.engine.saveData.texts[5] = this.getTerrain().unitName + " " + this.label;
            }
        }
        return this.scenery;
    }

    // Counts structure types on the border ring around this structure; when once is set each structure is counted once.
    private int[] tallyTypes(final boolean once) {
        // Zeroes and refills typeCounts, indexed by shop unit index, from the ring cells around
        // the structure. When once is set, the seen list makes each structure count only once;
        // without it, a neighbour that covers several ring cells counts once per cell.
        if (this.typeCounts == null) {
            this.typeCounts = new int[Structure.engine.shopItems.length];
        }
        for (int i = 0; i < this.typeCounts.length; ++i) {
            this.typeCounts[i] = 0;
        }
        final int[] footprint = this.footprint();
        Vector seen = null;
        if (once) {
            seen = new Vector<Structure>();
        }
        for (int j = 0; j < footprint[3]; ++j) {
            for (int k = 0; k < footprint[2]; ++k) {
                if ((1 >= j || j >= footprint[3] - 2 || 1 >= k || k >= footprint[2] - 2)) {
                    final int cellCol = footprint[0] + k;
                    final int cellRow = footprint[1] + j;
                    if (Structure.engine.mapData.inBounds(cellCol, cellRow)) {
                        if (!Structure.engine.mapData.cells[cellRow][cellCol].isLocked()) {
                            final Tile tile = Structure.engine.mapData.cells[cellRow][cellCol];
                            final Unit unit = tile.getUnit();
                            if (unit != null) {
                                final Structure structure2 = tile.getStructure();
                                int counted;
                                if (once) {
                                    if (seen.indexOf(structure2) != -1) {
                                        counted = 0;
                                    }
                                    else {
                                        seen.addElement(structure2);
                                        counted = 1;
                                    }
                                }
                                else {
                                    counted = 1;
                                }
                                if (counted != 0) {
                                    ++this.typeCounts[unit.index];
                                }
                            }
                            // A linked structure on the tile is counted under its own type, but
                            // only when its type differs from the tile's unit, so the same type is
                            // not counted twice for one cell.
                            final Structure secondary = tile.getLinkedStructure();
                            if (secondary != null && secondary.type != unit) {
                                int counted;
                                if (once) {
                                    if (seen.indexOf(secondary) != -1) {
                                        counted = 0;
                                    }
                                    else {
                                        seen.addElement(secondary);
                                        counted = 1;
                                    }
                                }
                                else {
                                    counted = 1;
                                }
                                if (counted != 0) {
                                    ++this.typeCounts[secondary.type.index];
                                }
                            }
                        }
                    }
                }
            }
        }
        return this.typeCounts;
    }

    // Scenery above each threshold only counts half, with three successive thresholds.
    public final int computeSceneryPopularity() {
        // Example: with base popularity plus bonus of 40, the thresholds are 40, 50 and 60.
        // Scenery 100 becomes 70 after the first step, 60 after the second, and stays 60 because
        // 60 is not above the third threshold.
        final Unit unit = this.getTerrain();
        int popularity = this.scenery;
        int threshold1 = unit.basePopularity + unit.popularityBonus;
        if (threshold1 < popularity) {
            popularity = (popularity - threshold1) / 2 + threshold1;
        }
        final int threshold2 = threshold1 + (unit.basePopularity + unit.popularityBonus) / 4;
        if (threshold2 < popularity) {
            popularity = (popularity - threshold2) / 2 + threshold2;
        }
        final int threshold3 = threshold2 + (unit.basePopularity + unit.popularityBonus) / 4;
        if (threshold3 < popularity) {
            popularity = (popularity - threshold3) / 2 + threshold3;
        }
        return popularity;
    }

    public final int computeSceneryFee() {
        final Unit unit = this.getTerrain();
        // Works like the popularity version, but on scenery times 20 with fee-based thresholds,
        // and the result is rounded down to a multiple of 100. Example: with base fee plus bonus
        // of 1000 and scenery 80, 1600 becomes 1300, then 1275, and is returned as 1200.
        int fee = this.scenery * 20;
        int threshold1 = unit.baseFee + unit.feeBonus;
        if (threshold1 < fee) {
            fee = (fee - threshold1) / 2 + threshold1;
        }
        final int threshold2 = threshold1 + (unit.baseFee + unit.feeBonus) / 4;
        if (threshold2 < fee) {
            fee = (fee - threshold2) / 2 + threshold2;
        }
        final int threshold3 = threshold2 + (unit.baseFee + unit.feeBonus) / 4;
        if (threshold3 < fee) {
            fee = (fee - threshold3) / 2 + threshold3;
        }
        return fee / 100 * 100;
    }

    /**
     * Each zone limit is scenery scaled by that zone's rating percent, so computeScenery and
     * computeZoneBonus must run first. Example: scenery 80 at step 120 gives 96, and a negative
     * product becomes 1.
     */
    public final void computeLimits() {
        for (int i = 0; i < this.limits.length; ++i) {
            int n = this.scenery * this.getRatingStep(i) / 100;
            if (n < 0) {
                n = 1;
            }
            this.limits[i] = n;
        }
    }

    /**
     * Rebuilds the neighbour cell lists and clears dirty. Cells of types 0, 14, 10 and 5 are kept
     * only when they fall in the region flooded from the anchor with the true option. Gate cells
     * come from the map's entry cells, filtered by a second flood made with false. Each cost is
     * the first value returned by costAt, divided by 10.
     */
    public final void loadNeighbours() {
        this.dirty = false;
        final int[][][] regionOf = this.engine.mapData.floodMoveRange(this.col, this.row, true);
        this.roomCells = this.engine.collectCells(this.engine.mapData.cellsOfType(0), regionOf);
        this.roomCosts = new int[this.roomCells.length];
        for (int i = 0; i < this.roomCells.length; ++i) {
            this.roomCosts[i] = this.engine.costAt(regionOf, this.roomCells[i].col, this.roomCells[i].row)[0] / 10;
        }
        this.adjacentCells = this.engine.collectCells(this.engine.mapData.cellsOfType(14), regionOf);
        final Vector<Tile> vector = new Vector<Tile>();
        final Vector<Tile> vector2 = new Vector<Tile>();
        final Tile[] collectCells = this.engine.collectCells(this.engine.mapData.cellsOfType(10), regionOf);
        // Type-10 cells are split by the first entry of their unit's costTable: a zero entry goes
        // to friendlyCells and any other value to enemyCells.
        for (int j = 0; j < collectCells.length; ++j) {
            if (collectCells[j].getUnit().costTable[0] == 0) {
                vector.addElement(collectCells[j]);
            }
            else {
                vector2.addElement(collectCells[j]);
            }
        }
        this.friendlyCells = GameEngine.vectorToTiles(vector);
        this.enemyCells = GameEngine.vectorToTiles(vector2);
        this.rangeCells = this.engine.collectCells(this.engine.mapData.cellsOfType(5), regionOf);
        this.rangeCosts = new int[this.rangeCells.length];
        for (int k = 0; k < this.rangeCells.length; ++k) {
            this.rangeCosts[k] = this.engine.costAt(regionOf, this.rangeCells[k].col, this.rangeCells[k].row)[0] / 10;
        }
        final int[][][] regionOf2 = this.engine.mapData.floodMoveRange(this.col, this.row, false);
        final int[][][] positions = this.engine.mapData.entryCells;
        final Vector<Tile> vector3 = new Vector<Tile>();
        for (int l = 0; l < positions.length; ++l) {
            for (int n = 0; n < positions[l].length; ++n) {
                // Entry positions are stored as {x, y}, so the cell is cells[y][x].
                final int n2 = positions[l][n][0];
                final int n3 = positions[l][n][1];
                vector3.addElement(this.engine.mapData.cells[n3][n2]);
            }
        }
        this.gateCells = this.engine.collectCells(GameEngine.vectorToTiles(vector3), regionOf2);
        this.gateCosts = new int[this.gateCells.length];
        for (int n5 = 0; n5 < this.gateCells.length; ++n5) {
            this.gateCosts[n5] = this.engine.costAt(regionOf2, this.gateCells[n5].col, this.gateCells[n5].row)[0] / 10;
        }
    }

    /**
     * Rebuilds each zone's bonus from zero. It adds the effects of every campaign that is at a
     * level above zero and whose status is not 0, each multiplied by that level, and then adds the
     * zone bonus of each active combination. It therefore relies on current efficacyLevels and
     * combinations.
     */
    public final void computeZoneBonus() {
        for (int i = 0; i < this.zoneBonus.length; ++i) {
            this.zoneBonus[i] = 0;
        }
        final Unit terrain = this.getTerrain();
        if (terrain.unitKind == 2 && this.efficacyLevels != null) {
            for (int j = 0; j < this.efficacyLevels.length; ++j) {
                if (this.efficacyLevels[j] > 0 && this.engine.efficacies[j].status != 0) {
                    final Campaign campaign = this.engine.efficacies[j];
                    for (int k = 0; k < campaign.effects.length; ++k) {
                        // Effect codes of 1000 and above are ignored here; the rest name a zone
                        // directly.
                        if (campaign.effects[k][0] < 1000) {
                            this.zoneBonus[campaign.effects[k][0] % 1000] += campaign.effects[k][1] * this.efficacyLevels[j];
                        }
                    }
                }
            }
        }
        for (int l = 0; l < this.combinations.length; ++l) {
            if (this.combinations[l] > 0) {
                final Room room = this.engine.combinations[l];
                for (int n2 = 0; n2 < room.zoneBonus.length; ++n2) {
                    this.zoneBonus[n2] += room.zoneBonus[n2];
                }
            }
        }
        for (int n4 = 0; n4 < this.zoneBonus.length; ++n4) {
            // Negative totals become 0 before rounding.
            this.zoneBonus[n4] = (byte)GameEngine.max(this.zoneBonus[n4], 0);
        }
        // Round down to steps of 5 and cap so that the total stays within 50.
        for (int n5 = 0; n5 < this.zoneBonus.length; ++n5) {
            this.zoneBonus[n5] /= 5;
            // Example: with zone liking 30 and a raw bonus of 27, 27 / 5 = 5 is capped at 10 - 6 =
            // 4, which gives a bonus of 20.
            this.zoneBonus[n5] = GameEngine.minInt(this.zoneBonus[n5], 10 - terrain.zoneLiking[n5] / 5);
            this.zoneBonus[n5] *= 5;
        }
    }

    /**
     * Resets efficacy levels to the unit's defaults and raises them from neighbouring structure
     * types, each structure counted once. It returns true when a campaign with status 0 and flag 4
     * was granted through engine.grantBonus. It also updates the map-wide best total level in
     * saveData values[33], with its name in texts[4].
     */
    public final boolean updateEfficacies() {
        final Unit terrain = this.getTerrain();
        boolean granted = false;
        if (this.efficacyLevels == null) {
            this.efficacyLevels = new int[this.engine.efficacies.length];
        }
        for (int i = 0; i < this.efficacyLevels.length; ++i) {
            this.efficacyLevels[i] = terrain.efficacyLevels[i];
        }
        final int[] tallyTypes = this.tallyTypes(true);
        if (Structure.scratchCounts == null) {
            Structure.scratchCounts = new int[Structure.engine.shopItems.length];
        }
        for (int j = 0; j < this.engine.efficacies.length; ++j) {
            final Campaign campaign = this.engine.efficacies[j];
            // Only campaigns with status 1 or flag 4 that list at least one requirement are
            // considered; each one starts from a fresh copy of the tally.
            if ((campaign.status == 1 || campaign.hasFlag(4)) && campaign.requirements.length != 0) {
                System.arraycopy(tallyTypes, 0, Structure.scratchCounts, 0, tallyTypes.length);
                final int[] scratchCounts = Structure.scratchCounts;
                int raised = 0;
                // Raise the level (up to 3) while the neighbouring structures still cover the requirements.
                while (this.efficacyLevels[j] < 3) {
                    boolean covered = true;
                    for (int k = 0; k < campaign.requirements.length && covered; ++k) {
                        final int needed = campaign.requirements[k][1];
                        if (scratchCounts[campaign.requirements[k][0]] < needed) {
                            covered = false;
                        }
                    }
                    if (!covered) {
                        break;
                    }
                    for (int l = 0; l < campaign.requirements.length && covered; ++l) {
                        // Each level uses up its requirement counts. Example: requirement {type 5,
                        // count 2} with five type-5 neighbours and default level 0 raises the
                        // level twice (5 to 3 to 1), and the loop stops at level 2.
                        scratchCounts[campaign.requirements[l][0]] -= campaign.requirements[l][1];
                    }
                    ++this.efficacyLevels[j];
                    ++raised;
                }
                if (raised > 0 && campaign.status == 0 && campaign.hasFlag(4)) {
                    this.engine.grantBonus(j, true);
                    granted = true;
                }
            }
        }
        int totalLevels = 0;
        for (int n7 = 0; n7 < this.efficacyLevels.length; ++n7) {
            totalLevels += this.efficacyLevels[n7];
        }
        if (this.engine.saveData.values[33] <= totalLevels) {
            this.engine.saveData.values[33] = totalLevels;
            if (this.showBare) {
                this.engine.saveData.texts[4] = this.label;
            }
            else {
                this.engine.saveData.texts[4] = terrain.unitName + " " + this.label;
            }
        }
        return granted;
    }

    /**
     * Marks the combinations that this structure completes with its ring neighbours, where each
     * covered ring cell counts separately, and increments the map-wide count for each one found.
     * It does nothing unless the unit has flags 32768 and 131072.
     */
    public final void findCombinations() {
        final Unit terrain = this.getTerrain();
        if (!this.hasFlag(32768) || !this.hasFlag(131072)) {
            return;
        }
        if (this.combinations == null) {
            this.combinations = new byte[this.engine.combinations.length];
        }
        for (int i = 0; i < this.combinations.length; ++i) {
            this.combinations[i] = 0;
        }
        final int[] tallyTypes = this.tallyTypes(false);
        if (this.tempCounts == null) {
            this.tempCounts = new int[tallyTypes.length];
        }
        for (int j = 0; j < this.engine.combinations.length; ++j) {
            final Room room = this.engine.combinations[j];
            boolean asPartner = false;
            boolean applies;
            // A room applies when this type is in its typeIds, or, for rooms with flag 1, when
            // this type is among its groupIds; in the second case this structure takes the partner
            // role.
            if (GameEngine.indexOf(room.typeIds, terrain.index) != -1) {
                applies = true;
            }
            else {
                applies = false;
                if (room.hasFlag(1)) {
                    for (int k = 0; k < room.groupIds.length; ++k) {
                        if (room.groupIds[k] == terrain.index) {
                            asPartner = true;
                        }
                    }
                    if (asPartner) {
                        applies = true;
                    }
                }
            }
            if (applies) {
                boolean allNearby = true;
                for (int l = 0; l < room.groupIds.length; ++l) {
                    int needed = room.groupIds[l];
                    // In the partner role, the group slot naming this structure's own type must be
                    // filled by a neighbour of typeIds[0] instead.
                    if (needed == terrain.index && asPartner) {
                        needed = room.typeIds[0];
                    }
                    if (tallyTypes[needed] == 0) {
                        allNearby = false;
                    }
                }
                if (allNearby) {
                    // The second pass subtracts from a copy, so a type listed twice in groupIds
                    // needs at least two counted cells of that type.
                    System.arraycopy(tallyTypes, 0, this.tempCounts, 0, tallyTypes.length);
                    boolean enough = true;
                    for (int n2 = 0; n2 < room.groupIds.length; ++n2) {
                        int needed = room.groupIds[n2];
                        if (needed == terrain.index && asPartner) {
                            needed = room.typeIds[0];
                        }
                        if (this.tempCounts[needed] == 0) {
                            enough = false;
                        }
                        --this.tempCounts[needed];
                    }
                    if (enough) {
                        this.combinations[j] = 1;
                        ++this.engine.mapData.combinationCounts[j];
                    }
                }
            }
        }
    }

    public final int getActiveDamage() {
        // Reads heightOffset from the raw type, not the resolved unit.
        return this.isBuilding() ? 0 : this.type.heightOffset;
    }

    public final int getFeeBonus() {
        return this.extraFee + this.getTerrain().feeBonus + this.computeSceneryFee();
    }

    public final int getPopularityBonus() {
        return this.extraPopularity + this.getTerrain().popularityBonus + this.computeSceneryPopularity();
    }

    public final int getFee() {
        return this.getTerrain().baseFee + this.getFeeBonus();
    }

    /**
     * Reads the fields in the order save writes them. setTerrain runs first so that the unit's
     * flags and kind decide which optional blocks follow; the label it generates is then replaced
     * by the stored one. Characters are kept only as indices until relinkUnits is called.
     */
    public final void load(final InputStream inputStream) throws IOException {
        final short typeIndex = DataStream.readShort(inputStream);
        this.rotation = DataStream.readBytes(inputStream, 1)[0];
        this.setTerrain(typeIndex, this.rotation);
        this.label = StringUtil.decodeString(DataStream.readBytes(inputStream));
        // When saveData values[37] is 0, the build counters are read as ints; otherwise as shorts,
        // which is the form save writes.
        if (this.engine.saveData.values[37] == 0) {
            this.buildRemaining = DataStream.readInt(inputStream);
            this.buildTotal = DataStream.readInt(inputStream);
        }
        else {
            this.buildRemaining = DataStream.readShort(inputStream);
            this.buildTotal = DataStream.readShort(inputStream);
        }
        // col and row are stored as single signed bytes, so values outside -128 to 127 do not
        // survive a round trip.
        this.col = DataStream.readBytes(inputStream, 1)[0];
        this.row = DataStream.readBytes(inputStream, 1)[0];
        this.showBare = false;
        this.extraScenery = 0;
        if (this.type.hasFlag(32768) && this.type.hasFlag(131072)) {
            this.lastUnitId = DataStream.readInt(inputStream);
            this.lastMonth = DataStream.readBytes(inputStream, 1)[0];
            this.showBare = DataStream.readBoolean(inputStream);
            this.bestPoints = DataStream.readBytes(inputStream, 1)[0];
            this.bestFee = DataStream.readInt(inputStream);
            this.extraScenery = DataStream.readShort(inputStream);
        }
        this.hasOwner = false;
        // Structures that are not unitKind 0 store no owner, link or guest, so these defaults
        // stay.
        this.linkedIndex = -1;
        this.guestIndex = -1;
        if (this.type.unitKind == 0) {
            this.hasOwner = DataStream.readBoolean(inputStream);
            this.linkedIndex = DataStream.readBytes(inputStream, 1)[0];
            this.guestIndex = DataStream.readInt(inputStream);
        }
        this.unitIds = new int[DataStream.readBytes(inputStream, 1)[0]];
        for (int i = 0; i < this.unitIds.length; ++i) {
            this.unitIds[i] = DataStream.readShort(inputStream);
        }
        if (this.type.hasFlag(32768)) {
            for (int j = 0; j < this.usesByMonth.length; ++j) {
                this.usesByMonth[j] = new Vector();
                for (int entryCount = DataStream.readByte(inputStream), k = 0; k < entryCount; ++k) {
                    final int[] entry = new int[3];
                    // The byte at array index 2 (points) is stored before the int at index 1
                    // (fee), matching the order in save.
                    entry[0] = DataStream.readByte(inputStream);
                    entry[2] = DataStream.readByte(inputStream);
                    entry[1] = DataStream.readInt(inputStream);
                    this.usesByMonth[j].addElement(entry);
                }
            }
            this.totalPoints = DataStream.readInt(inputStream);
            this.feeTotal = DataStream.readInt(inputStream);
        }
    }

    public final void save(final OutputStream outputStream) throws IOException {
        // A null type is written as -1, but the flag checks below still read the type directly.
        DataStream.writeShort(outputStream, (this.type != null) ? ((short)this.type.index) : (short)-1);
        outputStream.write((byte)this.rotation);
        DataStream.writeString(outputStream, this.label);
        DataStream.writeShort(outputStream, (short)this.buildRemaining);
        DataStream.writeShort(outputStream, (short)this.buildTotal);
        outputStream.write((byte)this.col);
        outputStream.write((byte)this.row);
        if (this.type.hasFlag(32768) && this.type.hasFlag(131072)) {
            DataStream.writeInt(outputStream, this.lastUnitId);
            outputStream.write((byte)this.lastMonth);
            DataStream.writeBoolean(outputStream, this.showBare);
            outputStream.write((byte)this.bestPoints);
            DataStream.writeInt(outputStream, this.bestFee);
            DataStream.writeShort(outputStream, (short)this.extraScenery);
        }
        if (this.type.unitKind == 0) {
            DataStream.writeBoolean(outputStream, this.hasOwner);
            outputStream.write((byte)this.linkedIndex);
            // A guest that is not in the character list, or is null, is written as -1, which
            // relinkUnits treats as no guest.
            DataStream.writeInt(outputStream, this.engine.characterList.indexOf(this.guest));
        }
        outputStream.write((byte)this.units.size());
        for (int i = 0; i < this.units.size(); ++i) {
            DataStream.writeShort(outputStream, (short)this.engine.characterList.indexOf(this.units.elementAt(i)));
        }
        if (this.type.hasFlag(32768)) {
            for (int j = 0; j < this.usesByMonth.length; ++j) {
                // Each month's entry count is written as one byte.
                outputStream.write((byte)this.usesByMonth[j].size());
                for (int k = 0; k < this.usesByMonth[j].size(); ++k) {
                    final int[] array = (int[])this.usesByMonth[j].elementAt(k);
                    outputStream.write((byte)array[0]);
                    outputStream.write((byte)array[2]);
                    DataStream.writeInt(outputStream, array[1]);
                }
            }
            DataStream.writeInt(outputStream, this.totalPoints);
            DataStream.writeInt(outputStream, this.feeTotal);
        }
    }

    public final boolean hasFlag(final int flag) {
        final Unit terrain = this.getTerrain();
        // Returns false when no unit resolves.
        return terrain != null && terrain.hasFlag(flag);
    }

    public final void clearUses(final int month) {
        // Empties one month's list; month must be 0 to 11. After this, recordUse starts a new
        // entry rather than merging.
        this.usesByMonth[month].removeAllElements();
    }

    /**
     * Finishes construction: unitKind 1 and unitKind 13 get a staff character placed at an offset
     * from the grid position and registered both here and in the engine's character list, and
     * every covered cell is finalised. When map updates are on, the map-wide passes then run.
     */
    public final void startBuilding() {
        final Unit terrain = this.type;
        this.buildRemaining = 0;
        if (terrain == null) {
            return;
        }
        if (terrain.unitKind == 1) {
            final app.map.Unit staff = new app.map.Unit(0, 2);
            staff.posX = this.getGridPosition()[0];
            staff.posY = this.getGridPosition()[1] + 4;
            staff.heading = 1;
            staff.elevation = terrain.heightOffset;
            staff.setState(2);
            staff.currentSite = this;
            this.units.addElement(staff);
            this.engine.characterList.addElement(staff);
        }
        if (terrain.unitKind == 13) {
            final app.map.Unit staff = new app.map.Unit(0, 2);
            staff.posX = this.getGridPosition()[0] - 20;
            staff.posY = this.getGridPosition()[1] + 8;
            staff.heading = 0;
            staff.elevation = terrain.heightOffset;
            staff.setState(2);
            staff.currentSite = this;
            this.units.addElement(staff);
            this.engine.characterList.addElement(staff);
        }
        if (terrain.unitKind == 0) {
            this.restTicks = 0;
        }
        for (int i = 0; i < terrain.height; ++i) {
            for (int j = 0; j < terrain.width; ++j) {
                final int cellCol = this.col - j;
                final int cellRow = this.row - i;
                this.engine.mapData.cells[cellRow][cellCol].finishPlacement();
            }
        }
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        // computeZoneBonus reads efficacyLevels and combinations, so the efficacy and combination
        // passes run before the zone-bonus pass.
        this.engine.mapData.rebuildIndexes();
        this.engine.mapData.updateEfficacies(true);
        this.engine.mapData.updateCombinations();
        this.engine.mapData.updateTileValues(true);
        this.engine.mapData.updateZoneBonus(true);
        this.engine.mapData.resetActions();
        this.engine.mapData.setTurnActive(true);
        this.engine.statsCollection.refresh();
    }

    /**
     * Detaches every character tied to this structure, clears its cells and removes it from the
     * map's structure list. Occupants and residents of unitKind 0 are sent to respawn; characters
     * targeting a flagged 32768 structure have their current action cancelled.
     */
    public final void demolish() {
        final Unit terrain = this.type;
        if (terrain.unitKind == 0) {
            for (int i = 0; i < this.units.size(); ++i) {
                final app.map.Unit unit = (app.map.Unit)this.units.elementAt(i);
                unit.clearOrder();
                unit.clearQueue();
                unit.cancelAndRespawn();
            }
            this.units.removeAllElements();
            if (this.guest != null) {
                // The guest's reservation is cleared only if that guest is still in the character
                // list.
                if (this.engine.characterList.indexOf(this.guest) != -1) {
                    this.guest.reservedSite = null;
                }
                this.guest = null;
            }
            for (int j = 0; j < this.engine.characterList.size(); ++j) {
                final app.map.Unit character = (app.map.Unit)this.engine.characterList.elementAt(j);
                if (character.homeSite == this) {
                    character.clearOrder();
                    character.clearQueue();
                    character.cancelAndRespawn();
                }
                if (character.reservedSite == this) {
                    character.reservedSite = null;
                }
            }
        }
        else if (terrain.hasFlag(32768)) {
            for (int k = 0; k < this.engine.characterList.size(); ++k) {
                final app.map.Unit character = (app.map.Unit)this.engine.characterList.elementAt(k);
                if (character.targetSite == this) {
                    character.clearOrder();
                    character.clearQueue();
                    character.cancelCurrent();
                }
            }
        }
        // For unitKind 0 the list was already emptied above, so only the staff of other kinds are
        // handed back to the engine here.
        for (int l = 0; l < this.units.size(); ++l) {
            final app.map.Unit character = (app.map.Unit)this.units.elementAt(l);
            this.engine.register(character);
        }
        this.units.removeAllElements();
        for (int dr = 0; dr < terrain.height; ++dr) {
            for (int dc = 0; dc < terrain.width; ++dc) {
                final int cellCol = this.col - dc;
                final int cellRow = this.row - dr;
                this.engine.mapData.cells[cellRow][cellCol].clearStructure();
            }
        }
        this.engine.mapData.units.removeElement(this);
        // The index rebuild and stats refresh are skipped during loading or while map updates are
        // off, as in setTerrain.
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        this.engine.mapData.rebuildIndexes();
        this.engine.statsCollection.refresh();
    }

    public final int getIncome() {
        return this.getTerrain().upkeep;
    }

    public final int getUpkeep() {
        return this.getTerrain().unitBonus;
    }

    public final boolean isBuilding() {
        return this.buildRemaining > 0;
    }

    /**
     * Must run after the character list is fully loaded, because it indexes into that list using
     * the values read by load.
     */
    public final void relinkUnits() {
        this.units = new Vector();
        for (int i = 0; i < this.unitIds.length; ++i) {
            final int index = this.unitIds[i];
            if (index != -1) {
                final app.map.Unit unit = (app.map.Unit)this.engine.characterList.elementAt(index);
                this.units.addElement(unit);
            }
        }
        this.guest = null;
        if (this.guestIndex != -1) {
            this.guest = (app.map.Unit)this.engine.characterList.elementAt(this.guestIndex);
        }
    }

    public final int[] getGridPosition() {
        return this.engine.gridOf(this.col, this.row);
    }

    public final boolean isIdle() {
        return !this.isBuilding();
    }

    /**
     * Shared setup for both constructors. The twelve month lists and the zone and combination
     * arrays are sized from the engine, and restTicks starts at MAX_VALUE so the rest timer stays
     * stopped until startBuilding. efficacyLevels stays null until setTerrain or updateEfficacies
     * creates it.
     */
    private void init(final int col, final int row) {
        if (Structure.engine == null) {
            Structure.engine = GameEngine.getInstance();
            Structure.shopUnits = Structure.engine.shopItems;
        }
        this.col = col;
        this.row = row;
        this.label = "";
        this.units = new Vector();
        this.lastUnitId = -1;
        this.lastMonth = 0;
        this.usesByMonth = new Vector[12];
        for (int i = 0; i < this.usesByMonth.length; ++i) {
            this.usesByMonth[i] = new Vector();
        }
        this.zoneBonus = new int[this.engine.customerZones.length];
        this.limits = new int[this.engine.customerZones.length];
        this.restTicks = Integer.MAX_VALUE;
        this.linkedIndex = -1;
        this.combinations = new byte[this.engine.combinations.length];
        this.extraFee = 0;
        this.extraPopularity = 0;
        this.extraScenery = 0;
    }

    /**
     * Logs a use of this structure by a character for the current month (saveData values[1]) and
     * updates the best fee and points. Only units with flag 32768 keep records.
     */
    public final void recordUse(final app.map.Unit guest, final int fee, final int points) {
        if (!this.type.hasFlag(32768)) {
            return;
        }
        final int month = this.engine.saveData.values[1];
        // Consecutive records from the same character in the same month are merged into the newest entry.
        if (this.lastUnitId != -1 && this.lastUnitId == guest.unitId && this.lastMonth == month && this.usesByMonth[this.lastMonth].size() != 0) {
            // The merged entry keeps the highest fee and points. Example: the same character
            // paying 500 and then 800 in one month leaves a single entry with fee 800.
            final int[] array = (int[])this.usesByMonth[this.lastMonth].firstElement();
            if (array[1] < fee) {
                array[1] = fee;
            }
            if (array[2] < points) {
                array[2] = points;
            }
        }
        else {
            final int[] array = { guest.cardIndex, fee, points };
            this.usesByMonth[month].insertElementAt(array, 0);
        }
        this.lastUnitId = guest.unitId;
        this.lastMonth = month;
        if (this.bestFee < fee) {
            this.bestFee = fee;
        }
        if (this.bestPoints < points) {
            this.bestPoints = points;
        }
        // A fee of -1 is still logged but is not added to the unit's streak or to feeTotal.
        if (fee != -1) {
            this.getTerrain().streak += fee;
            this.feeTotal += fee;
        }
    }
}
