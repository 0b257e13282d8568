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
    private static GameEngine engine;
    private static Unit[] shopUnits;
    private static int[] boundsBuffer;
    private static int[] scratchCounts;
    static
    {
        Structure.engine = null;
        Structure.shopUnits = null;
        Structure.boundsBuffer = new int[4];
        Structure.cachedBounds = null;
    }
    public int row;
    public int col;
    private Unit terrain;
    private int variant;
    public int buildRemaining;
    public int buildTotal;
    public int[] modifiers;
    public int[] limits;
    public int[] bonusLevels;
    public Tile[] nearbyCells;
    public int[] nearbyCosts;
    public Tile[] adjacentCells;
    public Tile[] friendlyCells;
    public Tile[] enemyCells;
    public Tile[] rangeCells;
    public int[] rangeCosts;
    public Tile[] accessibleCells;
    public int[] accessibleCosts;
    public Vector units;
    private int[] unitIds;
    public app.map.Unit occupant;
    private int commanderId;
    public boolean dirty;
    public int restTicks;
    private int[] tempCounts;
    public int idleCount;
    public int pathStep;
    public int pathLimit;
    public int cachedPathId;
    public int targetStep;
    public int targetLimit;
    public int cachedTargetId;
    public int lastUnitType;
    public int lastSlot;
    public Vector[] unitLists;
    public int strength;
    public String label;
    private int[] typeCounts;
    private static int[] cachedBounds;
    public boolean hasOwner;
    public boolean showBare;
    public int linkedIndex;
    public byte[] attackFlags;
    public int baseX;
    public int baseY;
    public int extentX;
    public int extentY;
    public int extraDefense;
    public int totalPoints;
    public int pointsSpent;
    final int[] ratingSteps;

    public Structure() {
        this.ratingSteps = new int[] { 0, 50, 100, 105, 110, 115, 120, 125, 130, 135, 140 };
        this.init(0, 0);
    }

    public Structure(final int n, final int n2) {
        this.ratingSteps = new int[] { 0, 50, 100, 105, 110, 115, 120, 125, 130, 135, 140 };
        this.init(n, n2);
    }

    private int[] footprint() {
        return footprintAt(this.terrain, this.col, this.row);
    }

    private void recalcPath() {
        this.cachePath(8, 20, false);
    }

    public final boolean gameTick() {
        boolean completed = false;
        if (this.buildRemaining > 0) {
            final int buildStage = this.buildStage();
            --this.buildRemaining;
            if (this.buildRemaining == 0) {
                this.startBuilding();
                if (this.hasFlag(1048576)) {
                    completed = true;
                } else {
                    final Structure structureAt = this.engine.mapData.getLinkedUnit(this.col, this.row);
                    if (structureAt == null) {
                        this.recalcPath();
                        completed = true;
                    } else {
                        structureAt.recalcPath();
                        completed = true;
                    }
                }
            } else if (buildStage != this.buildStage()) {
                this.engine.statsCollection.refresh();
            }
        }
        if (this.cachedPathId != -1 && this.pathStep++ >= this.pathLimit) {
            this.cachedPathId = -1;
        }
        if (this.units.size() == 0) {
            this.hasOwner = false;
            this.idleCount = 0;
        }
        if (this.hasOwner) {
            this.idleCount = (this.idleCount + 1) % Integer.MAX_VALUE;
        }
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
            final ScheduledItem scheduledItem = this.engine.facilities[this.linkedIndex];
            if (scheduledItem.state == 3 || scheduledItem.state == 1 || scheduledItem.state == 0) {
                this.linkedIndex = -1;
            }
        }
        return completed;
    }

    public final int getRatingStep(final int n) {
        return this.ratingSteps[GameEngine.minInt(this.getTerrainBonus(n), this.ratingSteps.length - 1)];
    }

    public final Unit getTerrain() {
        return this.engine.resolveUnit(this.terrain);
    }

    public final int getTerrainBonus(final int n) {
        return GameEngine.minInt(this.getTerrain().stockLevels[n] + this.modifiers[n], 50) / 5;
    }

    public final Unit getTerrainType() {
        return this.terrain;
    }

    public final int getTerrainId() {
        return (this.terrain == null) ? -1 : this.terrain.index;
    }

    public final int getVariant() {
        return this.variant;
    }

    // Classifies a cell of the surrounding area by ring: 4 outer corner, 3 next to a corner, 2 outer edge, 1 inner corner, 0 otherwise.
    public static int gridRegion(final int n, final int n2, final int n3, final int n4) {
        int n5 = 0;
        if (n2 == 0 || n2 == n4 - 1) {
            if (n == 0 || n == n3 - 1) {
                n5 = 4;
            }
            else if (n == 1 || n == n3 - 2) {
                n5 = 3;
            }
            else {
                n5 = 2;
            }
        }
        else if (n == 0 || n == n3 - 1) {
            if (n2 == 1 || n2 == n4 - 2) {
                n5 = 3;
            }
            else {
                n5 = 2;
            }
        }
        else if (n2 == 1 || n2 == n4 - 2) {
            if (n == 1 || n == n3 - 2) {
                n5 = 1;
            }
        }
        return n5;
    }

    // Returns {left, top, width, height} of the area around the structure at (n, n2), including a border margin.
    public static int[] footprintAt(final Unit unit, final int n, final int n2) {
        if (Structure.engine == null) {
            Structure.engine = GameEngine.getInstance();
            Structure.shopUnits = Structure.engine.shopItems;
        }
        int cells = unit.unitHealth;
        int n3 = unit.unitSpeed;
        int n4 = n - (cells - 1);
        int n5 = n2 - (n3 - 1);
        if (Structure.engine.mapData.getLinkedUnit(n, n2) != null) {
            final int[] boundsAt = Structure.engine.mapData.getTileRect(n, n2);
            n4 = -1;
            n5 = -1;
            for (int n6 = boundsAt[1]; n6 <= boundsAt[3] && n4 == -1; ++n6) {
                for (int i = boundsAt[0]; i <= boundsAt[2] && n4 == -1; ++i) {
                    if (Structure.engine.mapData.cells[n6][i].hasFlag(32768)) {
                        n5 = n6;
                        n4 = i;
                    }
                }
            }
            if (n4 != -1) {
                cells = 0;
                for (int j = boundsAt[0]; j <= boundsAt[2]; ++j) {
                    if (Structure.engine.mapData.cells[n5][j].hasFlag(32768)) {
                        ++cells;
                    }
                }
                n3 = 0;
                for (int n7 = boundsAt[1]; n7 <= boundsAt[3]; ++n7) {
                    if (Structure.engine.mapData.cells[n7][n4].hasFlag(32768)) {
                        ++n3;
                    }
                }
            }
            else {
                cells = 0;
                n3 = 0;
            }
        }
        if (n4 != -1) {
            --n4;
            --n5;
            cells += 2;
            n3 += 2;
        }
        Structure.boundsBuffer[0] = n4 - 1;
        Structure.boundsBuffer[1] = n5 - 1;
        Structure.boundsBuffer[2] = cells + 2;
        Structure.boundsBuffer[3] = n3 + 2;
        return Structure.boundsBuffer;
    }

    public final int getMaxDefenseTotal() {
        return this.getTerrain().unitMaxLevel + this.getScreenY();
    }

    public final int countUnits() {
        int n = 0;
        for (int i = 0; i < this.unitLists.length; ++i) {
            if (this.unitLists[i] != null) {
                n += this.unitLists[i].size();
            }
        }
        return n;
    }

    public final int buildStage() {
        final int n = (this.buildTotal - this.buildRemaining) * 100 / this.buildTotal / 34;
        return (n > 2) ? 2 : n;
    }

    public final void setTerrain(final int index, final int n) {
        Unit terrain;
        if (index == -1) {
            terrain = null;
        }
        else {
            terrain = this.engine.shopItems[index];
        }
        if (terrain == this.terrain && n == this.variant) {
            return;
        }
        this.cachedPathId = -1;
        this.cachedTargetId = -1;
        this.variant = n;
        this.terrain = terrain;
        final Unit resolveUnit = this.engine.resolveUnit(terrain);
        if (resolveUnit.cycleLimit == -1) {
            ++resolveUnit.visits;
        }
        if (LocaleUtil.isJapanese()) {
            this.label = StringUtil.format(resolveUnit.unitTag, String.valueOf(resolveUnit.visits));
            if (this.label.length() == 0) {
                this.label = String.valueOf(resolveUnit.visits);
            }
        }
        else {
            this.label = "#" + resolveUnit.visits;
        }
        if (resolveUnit.unitKind == 2) {
            this.bonusLevels = new int[this.engine.goods.length];
            for (int i = 0; i < this.bonusLevels.length; ++i) {
                this.bonusLevels[i] = resolveUnit.extraFlags[i];
            }
        }
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        this.engine.statsCollection.refresh();
        this.engine.mapData.rebuildIndexes();
    }

    public final void cachePath(final int n, final int n2, final boolean b) {
        if (this.targetStep >= this.targetLimit) {
            this.cachedTargetId = -1;
        }
        if (this.pathStep >= this.pathLimit) {
            this.cachedPathId = -1;
        }
        if (b) {
            if (GameEngine.compareRank(n, this.cachedTargetId)) {
                this.cachedTargetId = n;
                this.targetLimit = n2;
                this.targetStep = 0;
            }
        }
        else if (GameEngine.compareRank(n, this.cachedPathId)) {
            this.cachedPathId = n;
            this.pathLimit = n2;
            this.pathStep = 0;
        }
    }

    public final int computeDefense() {
        this.strength = 0;
        final int[] footprint = this.footprint();
        for (int i = 0; i < footprint[3]; ++i) {
            for (int j = 0; j < footprint[2]; ++j) {
                if ((1 >= i || i >= footprint[3] - 2 || 1 >= j || j >= footprint[2] - 2) && this.engine.mapData.inBounds(footprint[0] + j, footprint[1] + i) && !this.engine.mapData.cells[footprint[1] + i][footprint[0] + j].isLocked()) {
                    final Unit unit = this.engine.mapData.cells[footprint[1] + i][footprint[0] + j].getUnit();
                    if (unit != null) {
                        if (unit.hasFlag(1048576)) {
                            int n = unit.getIncome();
                            final int gridRegion = gridRegion(j, i, footprint[2], footprint[3]);
                            if (gridRegion == 0) {
                                n /= 1;
                            }
                            else if (gridRegion == 1) {
                                n /= 2;
                            }
                            else if (gridRegion == 2) {
                                n /= 4;
                            }
                            else if (gridRegion == 3) {
                                n /= 8;
                            }
                            else if (gridRegion == 4) {
                                n /= 10;
                            }
                            this.strength += n;
                        }
                    }
                }
            }
        }
        final Structure secondary = this.engine.mapData.cells[this.row][this.col].getLinkedStructure();
        if (secondary != null) {
            this.strength += secondary.getTerrain().getIncome();
        }
        this.strength += this.extraDefense;
        if (this.hasFlag(32768) && this.hasFlag(131072) && this.engine.saveData.values[34] <= this.strength) {
            this.engine.saveData.values[34] = this.strength;
            if (this.showBare) {
                this.engine.saveData.texts[5] = this.label;
            }
            else {
                this.engine.saveData.texts[5] = this.getTerrain().unitName + " " + this.label;
            }
        }
        return this.strength;
    }

    // Counts structure types on the border ring around this structure; when b is set each structure is counted once.
    private int[] tallyTypes(final boolean b) {
        if (this.typeCounts == null) {
            this.typeCounts = new int[Structure.engine.shopItems.length];
        }
        for (int i = 0; i < this.typeCounts.length; ++i) {
            this.typeCounts[i] = 0;
        }
        final int[] footprint = this.footprint();
        Vector vector = null;
        if (b) {
            vector = new Vector<Structure>();
        }
        for (int j = 0; j < footprint[3]; ++j) {
            for (int k = 0; k < footprint[2]; ++k) {
                if ((1 >= j || j >= footprint[3] - 2 || 1 >= k || k >= footprint[2] - 2)) {
                    final int n = footprint[0] + k;
                    final int n2 = footprint[1] + j;
                    if (Structure.engine.mapData.inBounds(n, n2)) {
                        if (!Structure.engine.mapData.cells[n2][n].isLocked()) {
                            final Tile tile = Structure.engine.mapData.cells[n2][n];
                            final Unit unit = tile.getUnit();
                            if (unit != null) {
                                final Structure structure2 = tile.getStructure();
                                int n3;
                                if (b) {
                                    if (vector.indexOf(structure2) != -1) {
                                        n3 = 0;
                                    }
                                    else {
                                        vector.addElement(structure2);
                                        n3 = 1;
                                    }
                                }
                                else {
                                    n3 = 1;
                                }
                                if (n3 != 0) {
                                    final int[] typeCounts = this.typeCounts;
                                    final int index = unit.index;
                                    ++typeCounts[index];
                                }
                            }
                            final Structure secondary = tile.getLinkedStructure();
                            if (secondary != null && secondary.terrain != unit) {
                                int n4;
                                if (b) {
                                    if (vector.indexOf(secondary) != -1) {
                                        n4 = 0;
                                    }
                                    else {
                                        vector.addElement(secondary);
                                        n4 = 1;
                                    }
                                }
                                else {
                                    n4 = 1;
                                }
                                if (n4 != 0) {
                                    final int[] typeCounts2 = this.typeCounts;
                                    final int index2 = secondary.terrain.index;
                                    ++typeCounts2[index2];
                                }
                            }
                        }
                    }
                }
            }
        }
        return this.typeCounts;
    }

    // Strength above each threshold only counts half, with three successive thresholds.
    public final int computeHealth() {
        final Unit unit = this.getTerrain();
        int strength = this.strength;
        int n = unit.unitMaxLevel + unit.buyCount;
        if (n < strength) {
            strength = (strength - n) / 2 + n;
        }
        final int n2 = n + (unit.unitMaxLevel + unit.buyCount) / 4;
        if (n2 < strength) {
            strength = (strength - n2) / 2 + n2;
        }
        final int n3 = n2 + (unit.unitMaxLevel + unit.buyCount) / 4;
        if (n3 < strength) {
            strength = (strength - n3) / 2 + n3;
        }
        return strength;
    }

    public final int computeDamage() {
        final Unit unit = this.getTerrain();
        int strength = this.strength * 20;
        int n = unit.unitMinLevel + unit.salesTotal;
        if (n < strength) {
            strength = (strength - n) / 2 + n;
        }
        final int n2 = n + (unit.unitMinLevel + unit.salesTotal) / 4;
        if (n2 < strength) {
            strength = (strength - n2) / 2 + n2;
        }
        final int n3 = n2 + (unit.unitMinLevel + unit.salesTotal) / 4;
        if (n3 < strength) {
            strength = (strength - n3) / 2 + n3;
        }
        return strength / 100 * 100;
    }

    public final void computeLimits() {
        this.getTerrain();
        for (int i = 0; i < this.limits.length; ++i) {
            int n = this.strength * this.getRatingStep(i) / 100;
            if (n < 0) {
                n = 1;
            }
            this.limits[i] = n;
        }
    }

    public final void loadNeighbours() {
        this.dirty = false;
        final int[][][] regionOf = this.engine.mapData.floodMoveRange(this.col, this.row, true);
        this.nearbyCells = this.engine.collectCells(this.engine.mapData.cellsOfType(0), regionOf);
        this.nearbyCosts = new int[this.nearbyCells.length];
        for (int i = 0; i < this.nearbyCells.length; ++i) {
            this.nearbyCosts[i] = this.engine.costAt(regionOf, this.nearbyCells[i].col, this.nearbyCells[i].row)[0] / 10;
        }
        this.adjacentCells = this.engine.collectCells(this.engine.mapData.cellsOfType(14), regionOf);
        final Vector<Tile> vector = new Vector<Tile>();
        final Vector<Tile> vector2 = new Vector<Tile>();
        final Tile[] collectCells = this.engine.collectCells(this.engine.mapData.cellsOfType(10), regionOf);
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
        final int[][][] positions = this.engine.mapData.pathCells;
        final Vector<Tile> vector3 = new Vector<Tile>();
        for (int l = 0; l < positions.length; ++l) {
            for (int n = 0; n < positions[l].length; ++n) {
                final int n2 = positions[l][n][0];
                final int n3 = positions[l][n][1];
                vector3.addElement(this.engine.mapData.cells[n3][n2]);
            }
        }
        this.accessibleCells = this.engine.collectCells(GameEngine.vectorToTiles(vector3), regionOf2);
        this.accessibleCosts = new int[this.accessibleCells.length];
        for (int n5 = 0; n5 < this.accessibleCells.length; ++n5) {
            this.accessibleCosts[n5] = this.engine.costAt(regionOf2, this.accessibleCells[n5].col, this.accessibleCells[n5].row)[0] / 10;
        }
    }

    public final void recalcModifiers() {
        for (int i = 0; i < this.modifiers.length; ++i) {
            this.modifiers[i] = 0;
        }
        final Unit terrain = this.getTerrain();
        if (terrain.unitKind == 2 && this.bonusLevels != null) {
            for (int j = 0; j < this.bonusLevels.length; ++j) {
                if (this.bonusLevels[j] > 0 && this.engine.goods[j].status != 0) {
                    final Campaign campaign = this.engine.goods[j];
                    for (int k = 0; k < campaign.targets.length; ++k) {
                        if (campaign.targets[k][0] < 1000) {
                            final int[] modifiers = this.modifiers;
                            final int n = campaign.targets[k][0] % 1000;
                            modifiers[n] += campaign.targets[k][1] * this.bonusLevels[j];
                        }
                    }
                }
            }
        }
        for (int l = 0; l < this.attackFlags.length; ++l) {
            if (this.attackFlags[l] > 0) {
                final Room room = this.engine.goodsTypes[l];
                for (int n2 = 0; n2 < room.slotIds.length; ++n2) {
                    final int[] modifiers2 = this.modifiers;
                    final int n3 = n2;
                    modifiers2[n3] += room.slotIds[n2];
                }
            }
        }
        for (int n4 = 0; n4 < this.modifiers.length; ++n4) {
            this.modifiers[n4] = (byte)GameEngine.max(this.modifiers[n4], 0);
        }
        // Round down to steps of 5 and cap so that the total stays within 50.
        for (int n5 = 0; n5 < this.modifiers.length; ++n5) {
            final int[] modifiers3 = this.modifiers;
            final int n6 = n5;
            modifiers3[n6] /= 5;
            final int[] modifiers4 = this.modifiers;
            final int n7 = n5;
            modifiers4[n7] = GameEngine.minInt(modifiers4[n7], 10 - terrain.stockLevels[n5] / 5);
            final int[] modifiers5 = this.modifiers;
            final int n8 = n5;
            modifiers5[n8] *= 5;
        }
    }

    public final boolean applyUpgrades() {
        final Unit terrain = this.getTerrain();
        boolean b = false;
        if (this.bonusLevels == null) {
            this.bonusLevels = new int[this.engine.goods.length];
        }
        for (int i = 0; i < this.bonusLevels.length; ++i) {
            this.bonusLevels[i] = terrain.extraFlags[i];
        }
        final int[] tallyTypes = this.tallyTypes(true);
        if (Structure.scratchCounts == null) {
            Structure.scratchCounts = new int[Structure.engine.shopItems.length];
        }
        for (int j = 0; j < this.engine.goods.length; ++j) {
            final Campaign campaign = this.engine.goods[j];
            if ((campaign.status == 1 || campaign.hasFlag(4)) && campaign.rewards.length != 0) {
                System.arraycopy(tallyTypes, 0, Structure.scratchCounts, 0, tallyTypes.length);
                final int[] scratchCounts = Structure.scratchCounts;
                int n = 0;
                // Raise the level (up to 3) while the neighbouring structures still cover the requirements.
                while (this.bonusLevels[j] < 3) {
                    boolean b6 = true;
                    for (int k = 0; k < campaign.rewards.length && b6; ++k) {
                        final int n2 = campaign.rewards[k][1];
                        if (scratchCounts[campaign.rewards[k][0]] < n2) {
                            b6 = false;
                        }
                    }
                    if (!b6) {
                        break;
                    }
                    for (int l = 0; l < campaign.rewards.length && b6; ++l) {
                        final int n3 = campaign.rewards[l][1];
                        final int[] array = scratchCounts;
                        final int n4 = campaign.rewards[l][0];
                        array[n4] -= n3;
                    }
                    final int[] bonusLevels = this.bonusLevels;
                    final int n5 = j;
                    ++bonusLevels[n5];
                    ++n;
                }
                if (n > 0 && campaign.status == 0 && campaign.hasFlag(4)) {
                    this.engine.grantBonus(j, true);
                    b = true;
                }
            }
        }
        int n6 = 0;
        for (int n7 = 0; n7 < this.bonusLevels.length; ++n7) {
            n6 += this.bonusLevels[n7];
        }
        if (this.engine.saveData.values[33] <= n6) {
            this.engine.saveData.values[33] = n6;
            if (this.showBare) {
                this.engine.saveData.texts[4] = this.label;
            }
            else {
                this.engine.saveData.texts[4] = terrain.unitName + " " + this.label;
            }
        }
        return b;
    }

    public final void updateFlags() {
        final Unit terrain = this.getTerrain();
        if (!this.hasFlag(32768) || !this.hasFlag(131072)) {
            return;
        }
        if (this.attackFlags == null) {
            this.attackFlags = new byte[this.engine.goodsTypes.length];
        }
        for (int i = 0; i < this.attackFlags.length; ++i) {
            this.attackFlags[i] = 0;
        }
        final int[] tallyTypes = this.tallyTypes(false);
        if (this.tempCounts == null) {
            this.tempCounts = new int[tallyTypes.length];
        }
        for (int j = 0; j < this.engine.goodsTypes.length; ++j) {
            final Room room = this.engine.goodsTypes[j];
            boolean b = false;
            boolean b2;
            if (GameEngine.indexOf(room.typeIds, terrain.index) != -1) {
                b2 = true;
            }
            else {
                b2 = false;
                if (room.hasFlag(1)) {
                    for (int k = 0; k < room.groupIds.length; ++k) {
                        if (room.groupIds[k] == terrain.index) {
                            b = true;
                        }
                    }
                    if (b) {
                        b2 = true;
                    }
                }
            }
            if (b2) {
                boolean b3 = true;
                for (int l = 0; l < room.groupIds.length; ++l) {
                    int n = room.groupIds[l];
                    if (n == terrain.index && b) {
                        n = room.typeIds[0];
                    }
                    if (tallyTypes[n] == 0) {
                        b3 = false;
                    }
                }
                if (b3) {
                    System.arraycopy(tallyTypes, 0, this.tempCounts, 0, tallyTypes.length);
                    boolean b4 = true;
                    for (int n2 = 0; n2 < room.groupIds.length; ++n2) {
                        int n3 = room.groupIds[n2];
                        if (n3 == terrain.index && b) {
                            n3 = room.typeIds[0];
                        }
                        if (this.tempCounts[n3] == 0) {
                            b4 = false;
                        }
                        final int[] tempCounts = this.tempCounts;
                        final int n4 = n3;
                        --tempCounts[n4];
                    }
                    if (b4) {
                        this.attackFlags[j] = 1;
                        final int[] ownedCounts = this.engine.mapData.tileCounts;
                        final int n5 = j;
                        ++ownedCounts[n5];
                    }
                }
            }
        }
    }

    public final int getActiveDamage() {
        return this.isBuilding() ? 0 : this.terrain.unitDamage;
    }

    public final int getScreenX() {
        return this.baseX + this.getTerrain().salesTotal + this.computeDamage();
    }

    public final int getScreenY() {
        return this.baseY + this.getTerrain().buyCount + this.computeHealth();
    }

    public final int getCostBase() {
        return this.getTerrain().unitMinLevel + this.getScreenX();
    }

    public final void load(final InputStream inputStream) throws IOException {
        final short short1 = DataStream.readShort(inputStream);
        this.variant = DataStream.readBytes(inputStream, 1)[0];
        this.setTerrain(short1, this.variant);
        this.label = StringUtil.decodeString(DataStream.readBytes(inputStream));
        if (this.engine.saveData.values[37] == 0) {
            this.buildRemaining = DataStream.readInt(inputStream);
            this.buildTotal = DataStream.readInt(inputStream);
        }
        else {
            this.buildRemaining = DataStream.readShort(inputStream);
            this.buildTotal = DataStream.readShort(inputStream);
        }
        this.col = DataStream.readBytes(inputStream, 1)[0];
        this.row = DataStream.readBytes(inputStream, 1)[0];
        this.showBare = false;
        this.extraDefense = 0;
        if (this.terrain.hasFlag(32768) && this.terrain.hasFlag(131072)) {
            this.lastUnitType = DataStream.readInt(inputStream);
            this.lastSlot = DataStream.readBytes(inputStream, 1)[0];
            this.showBare = DataStream.readBoolean(inputStream);
            this.extentX = DataStream.readBytes(inputStream, 1)[0];
            this.extentY = DataStream.readInt(inputStream);
            this.extraDefense = DataStream.readShort(inputStream);
        }
        this.hasOwner = false;
        this.linkedIndex = -1;
        this.commanderId = -1;
        if (this.terrain.unitKind == 0) {
            this.hasOwner = DataStream.readBoolean(inputStream);
            this.linkedIndex = DataStream.readBytes(inputStream, 1)[0];
            this.commanderId = DataStream.readInt(inputStream);
        }
        this.unitIds = new int[DataStream.readBytes(inputStream, 1)[0]];
        for (int i = 0; i < this.unitIds.length; ++i) {
            this.unitIds[i] = DataStream.readShort(inputStream);
        }
        if (this.terrain.hasFlag(32768)) {
            for (int j = 0; j < this.unitLists.length; ++j) {
                this.unitLists[j] = new Vector();
                for (int byte1 = DataStream.readByte(inputStream), k = 0; k < byte1; ++k) {
                    final int[] entry = new int[3];
                    entry[0] = DataStream.readByte(inputStream);
                    entry[2] = DataStream.readByte(inputStream);
                    entry[1] = DataStream.readInt(inputStream);
                    this.unitLists[j].addElement(entry);
                }
            }
            this.totalPoints = DataStream.readInt(inputStream);
            this.pointsSpent = DataStream.readInt(inputStream);
        }
    }

    public final void save(final OutputStream outputStream) throws IOException {
        DataStream.writeShort(outputStream, (this.terrain != null) ? ((short)this.terrain.index) : (short)-1);
        outputStream.write((byte)this.variant);
        DataStream.writeString(outputStream, this.label);
        DataStream.writeShort(outputStream, (short)this.buildRemaining);
        DataStream.writeShort(outputStream, (short)this.buildTotal);
        outputStream.write((byte)this.col);
        outputStream.write((byte)this.row);
        if (this.terrain.hasFlag(32768) && this.terrain.hasFlag(131072)) {
            DataStream.writeInt(outputStream, this.lastUnitType);
            outputStream.write((byte)this.lastSlot);
            DataStream.writeBoolean(outputStream, this.showBare);
            outputStream.write((byte)this.extentX);
            DataStream.writeInt(outputStream, this.extentY);
            DataStream.writeShort(outputStream, (short)this.extraDefense);
        }
        if (this.terrain.unitKind == 0) {
            DataStream.writeBoolean(outputStream, this.hasOwner);
            outputStream.write((byte)this.linkedIndex);
            DataStream.writeInt(outputStream, this.engine.characterList.indexOf(this.occupant));
        }
        outputStream.write((byte)this.units.size());
        for (int i = 0; i < this.units.size(); ++i) {
            DataStream.writeShort(outputStream, (short)this.engine.characterList.indexOf(this.units.elementAt(i)));
        }
        if (this.terrain.hasFlag(32768)) {
            for (int j = 0; j < this.unitLists.length; ++j) {
                outputStream.write((byte)this.unitLists[j].size());
                for (int k = 0; k < this.unitLists[j].size(); ++k) {
                    final int[] array = (int[])this.unitLists[j].elementAt(k);
                    outputStream.write((byte)array[0]);
                    outputStream.write((byte)array[2]);
                    DataStream.writeInt(outputStream, array[1]);
                }
            }
            DataStream.writeInt(outputStream, this.totalPoints);
            DataStream.writeInt(outputStream, this.pointsSpent);
        }
    }

    public final boolean hasFlag(final int n) {
        final Unit terrain = this.getTerrain();
        return terrain != null && terrain.hasFlag(n);
    }

    public final void clearUnits(final int n) {
        this.unitLists[n].removeAllElements();
    }

    public final void startBuilding() {
        final Unit terrain = this.terrain;
        this.buildRemaining = 0;
        if (terrain == null) {
            return;
        }
        if (terrain.unitKind == 1) {
            final app.map.Unit unit = new app.map.Unit(0, 2);
            unit.posX = this.getGridPosition()[0];
            unit.posY = this.getGridPosition()[1] + 4;
            unit.heading = 1;
            unit.elevation = terrain.unitDamage;
            unit.setState(2);
            unit.currentSite = this;
            this.units.addElement(unit);
            this.engine.characterList.addElement(unit);
        }
        if (terrain.unitKind == 13) {
            final app.map.Unit unit3 = new app.map.Unit(0, 2);
            unit3.posX = this.getGridPosition()[0] - 20;
            unit3.posY = this.getGridPosition()[1] + 8;
            unit3.heading = 0;
            unit3.elevation = terrain.unitDamage;
            unit3.setState(2);
            unit3.currentSite = this;
            this.units.addElement(unit3);
            this.engine.characterList.addElement(unit3);
        }
        if (terrain.unitKind == 0) {
            this.restTicks = 0;
        }
        for (int i = 0; i < terrain.unitSpeed; ++i) {
            for (int j = 0; j < terrain.unitHealth; ++j) {
                final int n = this.col - j;
                final int n2 = this.row - i;
                this.engine.mapData.cells[n2][n].finishPlacement();
            }
        }
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        this.engine.mapData.rebuildIndexes();
        this.engine.mapData.updateUnitTrends(true);
        this.engine.mapData.updateControl();
        this.engine.mapData.updateTileValues(true);
        this.engine.mapData.updateMorale(true);
        this.engine.mapData.resetActions();
        this.engine.mapData.setTurnActive(true);
        this.engine.statsCollection.refresh();
    }

    public final void demolish() {
        final Unit terrain = this.terrain;
        if (terrain.unitKind == 0) {
            for (int i = 0; i < this.units.size(); ++i) {
                final app.map.Unit unit = (app.map.Unit)this.units.elementAt(i);
                unit.clearOrder();
                unit.clearQueue();
                unit.cancelAndRespawn();
            }
            this.units.removeAllElements();
            if (this.occupant != null) {
                if (this.engine.characterList.indexOf(this.occupant) != -1) {
                    this.occupant.reservedSite = null;
                }
                this.occupant = null;
            }
            for (int j = 0; j < this.engine.characterList.size(); ++j) {
                final app.map.Unit unit2 = (app.map.Unit)this.engine.characterList.elementAt(j);
                if (unit2.homeSite == this) {
                    unit2.clearOrder();
                    unit2.clearQueue();
                    unit2.cancelAndRespawn();
                }
                if (unit2.reservedSite == this) {
                    unit2.reservedSite = null;
                }
            }
        }
        else if (terrain.hasFlag(32768)) {
            for (int k = 0; k < this.engine.characterList.size(); ++k) {
                final app.map.Unit unit3 = (app.map.Unit)this.engine.characterList.elementAt(k);
                if (unit3.targetSite == this) {
                    unit3.clearOrder();
                    unit3.clearQueue();
                    unit3.cancelCurrent();
                }
            }
        }
        for (int l = 0; l < this.units.size(); ++l) {
            final app.map.Unit unit4 = (app.map.Unit)this.units.elementAt(l);
            this.engine.register(unit4);
        }
        this.units.removeAllElements();
        for (int n = 0; n < terrain.unitSpeed; ++n) {
            for (int n2 = 0; n2 < terrain.unitHealth; ++n2) {
                final int n3 = this.col - n2;
                final int n4 = this.row - n;
                this.engine.mapData.cells[n4][n3].clearStructure();
            }
        }
        this.engine.mapData.units.removeElement(this);
        if (this.engine.mapData.loading || !this.engine.mapData.updatesEnabled) {
            return;
        }
        this.engine.mapData.rebuildIndexes();
        this.engine.statsCollection.refresh();
    }

    public final int getIncome() {
        return this.getTerrain().unitBase;
    }

    public final int getUpkeep() {
        return this.getTerrain().unitBonus;
    }

    public final boolean isBuilding() {
        return this.buildRemaining > 0;
    }

    public final void relinkUnits() {
        this.units = new Vector();
        for (int i = 0; i < this.unitIds.length; ++i) {
            final int n = this.unitIds[i];
            if (n != -1) {
                final app.map.Unit unit = (app.map.Unit)this.engine.characterList.elementAt(n);
                this.units.addElement(unit);
            }
        }
        this.occupant = null;
        if (this.commanderId != -1) {
            this.occupant = (app.map.Unit)this.engine.characterList.elementAt(this.commanderId);
        }
    }

    public final int[] getGridPosition() {
        return this.engine.gridOf(this.col, this.row);
    }

    public final boolean isIdle() {
        return !this.isBuilding();
    }

    private void init(final int col, final int row) {
        if (Structure.engine == null) {
            Structure.engine = GameEngine.getInstance();
            Structure.shopUnits = Structure.engine.shopItems;
        }
        this.col = col;
        this.row = row;
        this.label = "";
        this.units = new Vector();
        this.lastUnitType = -1;
        this.lastSlot = 0;
        this.unitLists = new Vector[12];
        for (int i = 0; i < this.unitLists.length; ++i) {
            this.unitLists[i] = new Vector();
        }
        this.modifiers = new int[this.engine.facilityTypes.length];
        this.limits = new int[this.engine.facilityTypes.length];
        this.restTicks = Integer.MAX_VALUE;
        this.linkedIndex = -1;
        this.attackFlags = new byte[this.engine.goodsTypes.length];
        this.baseX = 0;
        this.baseY = 0;
        this.extraDefense = 0;
    }

    public final void recordAttack(final app.map.Unit unit, final int value, final int value2) {
        if (!this.terrain.hasFlag(32768)) {
            return;
        }
        final int n = this.engine.saveData.values[1];
        // Consecutive records from the same unit type in the same slot are merged into the newest entry.
        if (this.lastUnitType != -1 && this.lastUnitType == unit.unitId && this.lastSlot == n && this.unitLists[this.lastSlot].size() != 0) {
            final int[] array = (int[])this.unitLists[this.lastSlot].firstElement();
            if (array[1] < value) {
                array[1] = value;
            }
            if (array[2] < value2) {
                array[2] = value2;
            }
        }
        else {
            final int[] array = { unit.cardIndex, value, value2 };
            this.unitLists[n].insertElementAt(array, 0);
        }
        this.lastUnitType = unit.unitId;
        this.lastSlot = n;
        if (this.extentY < value) {
            this.extentY = value;
        }
        if (this.extentX < value2) {
            this.extentX = value2;
        }
        if (value != -1) {
            this.getTerrain().streak += value;
            this.pointsSpent += value;
        }
    }
}
