/*
 * Keeps a grid of Tile cells and the Structures placed on it, and keeps the derived indexes and
 * scores that depend on them. parseMap and loadMap build the grid from text. placeTile then turns
 * shop items into chips and Structures, and rebuildAll recomputes indexes, bounds, combination
 * counts, efficacies, tile values and zone bonuses in a fixed order. findPathCosts and
 * floodMoveRange share one costGrid and one ring-buffer queue, so each call overwrites the grid
 * the previous call returned. The `loading` flag suppresses index rebuilds and post-change updates
 * while the grid is being filled.
 */
package app.map;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import game.state.GameEngine;
import ralrarex.android.geometry.GeometryUtil;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.DataStream;
import ralrarex.android.util.StringUtil;
import app.records.Unit;

public final class MapBoard {
  /**
   * Indexed as cells[row][col], and rows may differ in length. It stays empty until parseMap
   * replaces it.
   */
  public Tile[][] cells = new Tile[0][];
  /**
   * True while parseMap, loadMap or load fill the grid. It is reset in finally blocks, so an
   * exception does not leave it set.
   */
  public boolean loading = false;
  public boolean updatesEnabled = true;
  /**
   * mapLeft, mapTop, mapWidth and mapHeight form the pixel rectangle around the lot that
   * computeBounds derives from cell pixel positions.
   */
  public int mapLeft;
  public int mapTop;
  public int mapWidth;
  public int mapHeight;
  /**
   * Holds the Structures on this board. loadMap and load replace it, and rebuildIndexes rebuilds
   * unitsByType and unitsByKind from it.
   */
  public Vector units;
  /**
   * unitsByType is indexed by terrain id and unitsByKind by unitKind, which has 64 fixed slots.
   * Both are stale until rebuildIndexes runs.
   */
  public Vector[] unitsByType;
  public Vector[] unitsByKind;
  /**
   * For each START_POINTS entry, the cells reached after computeBounds walks each point along
   * MOVE_OFFSETS. floodMoveRange reads it when lotOnly is false.
   */
  public int[][][] entryCells = null;
  public static final int HALF_TILE = (int)((float)Math.sqrt(1125.0D) / 2.0D);
  /**
   * Three entries, each holding two (col,row) cells. MOVE_OFFSETS row i is the step used to walk
   * entry i.
   */
  public static final int[][][] START_POINTS = { { { 0, 34 }, { 0, 35 } }, { { 47, 34 }, { 47, 35 } }, { { 36, 0 }, { 37, 0 } } };
  public static final int[][] MOVE_OFFSETS = { { 1, 0 }, { -1, 0 }, { 0, 1 } };
  /**
   * This is static, so every MapBoard shares it as floodMoveRange's search bounds.
   */
  private static int[] scratchBounds = new int[4];
  // Per cell: [0] cost, [1] cost plus estimate, [2] x, [3] y, [4]/[5] previous cell, [6] visited, [7] queued
  private int[][][] costGrid;
  /**
   * A ring buffer of costGrid nodes, addressed as (queueHead + i) % 256, with queueCount live
   * entries. Both searches reuse it.
   */
  private int[][] queue = new int[256][];
  private int queueHead;
  private int queueCount;
  /**
   * Selects how findPathCosts prices cells with units; modes 0, 1 and 3 are handled specially.
   * findPathCostsChecked resets it to 0 after every search.
   */
  public int moveMode;
  /**
   * The selected cell (selectedX, selectedY) counts as passable whatever its unit is. It is reset
   * to -1 after each checked search.
   */
  public int selectedX;
  public int selectedY;
  /**
   * When true, cells whose unit has flag 16384 lose the 40 penalty and all other unit cells gain
   * it. When false, the reverse holds.
   */
  public boolean preferRoad;
  /**
   * Inclusive bounds in the order minCol, minRow, maxCol, maxRow for findPathCosts.
   */
  private int[] searchBounds = new int[4];
  public static final int[][] CORNER_TABLE = { { 0, 4, 4, 4 }, { 0, 9, 2, 5 }, { 0, 6, 8, 10 }, { 0, 1, 7, 3 } };
  /**
   * getTileRect returns this same array on every call, so a caller must copy it before calling
   * again.
   */
  private int[] rectBuffer = new int[4];
  /**
   * The lot bounds are inclusive in inLot. loadMap fixes them to columns 23–35 and rows 24–33.
   */
  public int lotLeft;
  public int lotTop;
  public int lotRight;
  public int lotBottom;
  private GameEngine engine = GameEngine.getInstance();
  private ScreenManager screenManager = ScreenManager.getInstance();
  /**
   * rebuildAll sizes this to one slot per engine combination, and updateCombinations zeroes it
   * before recounting.
   */
  public int[] combinationCounts;
  /**
   * Caches Object[]{Integer key, result} pairs. rebuildIndexes clears it because the cached arrays
   * are built from the indexes.
   */
  public Vector pendingEvents = new Vector();

  /**
   * Places with the shop item's own rotation and without instant build. Type -1 clears the cell
   * with rotation 0.
   */
  public final Tile getCellFor(int type, int col, int row)
  {
    return placeTile(type, col, row, false, type != -1 ? this.engine.shopItems[type].rotation : 0);
  }

  /**
   * Type -1 empties a cell, and outside the lot an item only sets the cell type. Inside the lot,
   * the item's cellChips grid is laid out so that its last row and column land on (col,row). For
   * example, a 2-row by 3-column item at col 10, row 5 fills columns 8–10 of rows 4–5. The loop
   * runs from the last chip back to the first.
   */
  private Tile placeTile(int type, int col, int row, boolean instant, int rotation) {
    if (type == -1) {
      Tile cell = this.engine.mapData.cells[row][col];
      cell.setType(-1, 0);
      cell.linkCol = -1;
      cell.linkRow = -1;
      return cell;
    }
    Unit placed = this.engine.shopItems[type];
    if (!inLot(col, row)) {
      Tile cell = this.engine.mapData.cells[row][col];
      cell.setType(type, rotation);
      cell.linkCol = -1;
      cell.linkRow = -1;
      return cell;
    }
    for (int i = placed.cellChips.length - 1; i >= 0; i--) {
      for (int j = placed.cellChips[i].length - 1; j >= 0; j--) {
        Unit chip = this.engine.shopItems[placed.cellChips[i][j]];
        int cellCol = col - (placed.cellChips[0].length - 1) + j;
        int cellRow = row - (placed.cellChips.length - 1) + i;
        Tile cell = this.engine.mapData.cells[cellRow][cellCol];
        // Multi-chip items use each chip's own rotation, raised to at least 0, instead of the
        // argument.
        if (placed.cellChips.length * placed.cellChips[0].length > 1) rotation = GameEngine.max(chip.rotation, 0);
        // Chips with flag 1024 become Structures that claim chip.width by chip.height cells,
        // extending up and left from the chip's cell.
        if (chip.hasFlag(1024)) {
          Structure building = new Structure(cellCol, cellRow);
          building.setTerrain(chip.index, rotation);
          building.buildRemaining = (building.buildTotal = chip.buildTime);
          this.units.addElement(building);
          for (int dr = 0; dr < chip.height; dr++)
            for (int dc = 0; dc < chip.width; dc++) {
              this.engine.mapData.cells[(building.row - dr)][(building.col - dc)].setStructure(building);
            }
          // Instant placement, as used by loadMap, skips the build time. Otherwise a nonzero build
          // time only marks the cell pending.
          if (instant) building.buildRemaining = 0;
          if (building.buildRemaining == 0) building.startBuilding(); else
            cell.markPending();
        } else {
          cell.setType(chip.index, rotation);
          cell.finishPlacement();
        }
        // Every cell of a multi-cell item links to the anchor (col,row). The anchor also receives
        // a whole-item Structure that is started at once and appended after the chip Structures.
        if ((placed.cellChips.length > 1) || (placed.cellChips[0].length > 1)) {
          cell.linkCol = col;
          cell.linkRow = row;
          if ((cell.col == col) && (cell.row == row)) {
            Structure facility = new Structure(col, row);
            facility.setTerrain(placed.index, 0);
            facility.buildRemaining = 0;
            facility.buildTotal = placed.buildTime;
            facility.startBuilding();
            this.units.addElement(facility);
            cell.structure = facility;
          }
        }
        else {
          cell.linkCol = -1;
          cell.linkRow = -1;
        }
      }
    }
    return this.engine.mapData.cells[row][col];
  }

  /**
   * Runs a best-first search in which node[1] is cost plus a Manhattan estimate times 10, and the
   * queue is kept sorted on node[1]. It returns as soon as the target is dequeued. With toCol -1
   * the estimate is 0 and every reachable cell is costed. Parent links in node[4] and node[5]
   * chain back to the start.
   */
  private int[][][] findPathCosts(int fromCol, int fromRow, int toCol, int toRow, int direction)
  {
    int columns = getColumns();
    int rows = this.cells.length;
    if (this.costGrid == null)
      this.costGrid = new int[rows][columns][8];
    for (int k = 0; k < rows; k++)
      for (int m = 0; m < columns; m++) {
        int[] node = this.costGrid[k][m];
        node[0] = Integer.MAX_VALUE;
        node[1] = Integer.MAX_VALUE;
        node[2] = m;
        node[3] = k;
        node[4] = -1;
        node[5] = -1;
        node[6] = 0;
        node[7] = 0;
      }
    this.costGrid[fromRow][fromCol][0] = 0;
    this.costGrid[fromRow][fromCol][1] = 0;
    this.queueHead = 0;
    this.queue[this.queueHead] = this.costGrid[fromRow][fromCol];
    this.queueCount = 1;
    Tile start = this.engine.mapData.cells[fromRow][fromCol];
    int[] bounds = this.searchBounds;
    bounds[0] = 0;
    bounds[1] = 0;
    bounds[2] = (this.cells[0].length - 1);
    bounds[3] = (this.cells.length - 1);
    // When both endpoints link to the same Structure, the search is confined to that Structure's
    // footprint.
    if (toCol != -1) {
      Structure fromSite = this.cells[fromRow][fromCol].getLinkedStructure();
      Structure toSite = this.cells[toRow][toCol].getLinkedStructure();
      if ((fromSite != null) && (fromSite == toSite)) {
        Unit type = fromSite.getTerrainType();
        bounds[0] = (fromSite.col - (type.getWidth() - 1));
        bounds[1] = (fromSite.row - (type.getHeight() - 1));
        bounds[2] = fromSite.col;
        bounds[3] = fromSite.row;
      }
    }
    while (this.queueCount > 0) {
      int[] current = this.queue[this.queueHead];
      this.queueHead = ((this.queueHead + 1) % this.queue.length);
      this.queueCount -= 1;
      current[7] = 0;
      current[6] = 1;
      // Stops once a dequeued node still has infinite cost.
      if (current[0] == Integer.MAX_VALUE)
        break;
      // Returns on reaching the target, leaving the rest of the queue unprocessed.
      if ((toCol == current[2]) && (toRow == current[3])) {
        return this.costGrid;
      }
      Structure fromBuilding = null;
      Structure toBuilding = null;
      if (fromCol != -1)
        fromBuilding = this.cells[fromRow][fromCol].getStructure();
      if (toCol != -1) {
        toBuilding = this.cells[toRow][toCol].getStructure();
      }
      for (int k = 0; k < GameEngine.directionOffsetsC.length; k++) {
        int col = current[2] + GameEngine.directionOffsetsC[k][0];
        int row = current[3] + GameEngine.directionOffsetsC[k][1];
        if ((col < bounds[0]) || (bounds[2] < col) || (row < bounds[1]) || (bounds[3] < row))
          continue;
        Structure building = this.cells[row][col].getStructure();

        int cost;
        // Steps into the Structure at either endpoint cost a flat 10, without any unit checks.
        if ((fromBuilding != null) && (fromBuilding == building) || ((toBuilding != null) && (toBuilding == building)))
        {
          cost = current[0] + 10;
        } else {
          int stepCost = Integer.MAX_VALUE;
          Unit unit = this.cells[row][col].getUnit();
          // Cells without a unit keep an infinite step cost and are skipped below.
          if (unit != null) {
            // In mode 3, or on the selected cell, any unit costs a plain 10.
            if ((this.moveMode != 3) && ((col != this.selectedX) || (row != this.selectedY)))
            {
              int allowed;
              switch (this.moveMode) {
              // In mode 0, a unit without flag 4 is rejected because allowed is 0. With flag 4, a
              // turn costs 11 and a straight step falls through to the default cost of 10. For
              // example, from (5,5) reached from (4,5), moving to (6,5) costs 10 and moving to
              // (5,6) costs 11. The first step from the start has no parent, so it costs 10.
              case 0:
                if (!BitUtil.isSet(unit.flags, 4)) {
                  stepCost = 10;
                  allowed = 0;
                  break;
                }
                if ((current[4] != -1) && (current[5] != -1) &&
                  ((col - current[2] != current[2] - current[4]) ||
                  (row - current[3] != current[3] - current[5])))
                {
                  stepCost = 11;
                  allowed = 1;
                  break;
                }
              default:
                stepCost = 10;
                allowed = 1;
                break;
              // In mode 1, the cost is the unit's pathCost times 10 plus 10, so a pathCost of 2
              // costs 30.
              case 1:
                stepCost = unit.pathCost * 10 + 10;
                allowed = 1;
                break;
              }

              if (allowed != 0)
              {
                if (unit.hasFlag(16384))
                {
                  if (!this.preferRoad)
                    stepCost += 40;
                }
                else if (this.preferRoad) stepCost += 40;
              }
              else stepCost = Integer.MAX_VALUE;
            } else stepCost = 10;
          }
          if (stepCost == Integer.MAX_VALUE) {
            continue;
          }
          // Inside the multi-cell item that holds the start cell, steps cost a fifth, using
          // integer division: 10 becomes 2.
          if ((start.linkCol != -1) && (start.linkCol == this.engine.mapData.cells[row][col].linkCol) && (start.linkRow == this.engine.mapData.cells[row][col].linkRow))
          {
            stepCost /= 5;
          }
          cost = stepCost + current[0];
        }
        // Small penalty for leaving the start cell in a direction other than the requested one
        if ((direction != -1) && (current[4] == -1) && (GameEngine.directionOrder[k] != direction)) {
          cost++;
        }
        int estimate = 0;
        // The estimate is the Manhattan distance times 10. From (3,4) to (7,1) that gives (4+3)*10
        // = 70.
        if (toCol != -1) {
          int dx = col < toCol ? toCol - col : col - toCol;
          int dy = row < toRow ? toRow - row : row - toRow;
          estimate = (dy + dx) * 10;
        }
        int[] next = this.costGrid[row][col];
        // Only a strictly worse total skips the node. An equal total still overwrites the parent
        // and cost.
        if (cost + estimate > next[1]) {
          continue;
        }
        next[4] = current[2];
        next[5] = current[3];
        next[0] = cost;
        next[1] = (cost + estimate);
        // node[7] marks a queued node. New nodes are inserted by shifting larger totals one slot
        // toward the tail, so equal totals keep first-in order.
        if (next[7] == 0)
        {
          int pos;
          for (pos = this.queueCount - 1; pos >= 0; pos--) {
            int[] queued = this.queue[((pos + this.queueHead) % this.queue.length)];
            if (next[1] >= queued[1]) break;
            this.queue[((pos + this.queueHead + 1) % this.queue.length)] = queued;
          }

          this.queue[((pos + this.queueHead + 1) % this.queue.length)] = next;
          this.queueCount += 1;
          next[7] = 1;
        }
      }
    }

    // In mode 0, a start cell without flag 4 gets infinite cost in the returned grid. This only
    // happens when the target was not reached.
    if ((this.moveMode == 0) &&
      (!this.cells[fromRow][fromCol].hasFlag(4))) {
      this.costGrid[fromRow][fromCol][0] = Integer.MAX_VALUE;
    }
    return this.costGrid;
  }

  /**
   * The pixel box spans from the cells one column left and one row above the lot to the cells at
   * lotRight and lotBottom. For the lot set by loadMap, that is from column 22 and row 23.
   */
  private void computeBounds() {
    int leftCol = this.lotLeft - 1;
    int rightCol = this.lotRight;
    int topRow = this.lotTop - 1;
    int bottomRow = this.lotBottom;

    int left = this.cells[bottomRow][leftCol].pixelX;
    int right = this.cells[topRow][rightCol].pixelX + 60;
    int top = this.cells[topRow][leftCol].pixelY;
    int bottom = this.cells[bottomRow][rightCol].pixelY + 29;

    this.mapLeft = left;
    this.mapTop = (top - 29);
    this.mapWidth = (right - this.mapLeft);
    this.mapHeight = (bottom + 29 - this.mapTop - 15);

    this.entryCells = new int[START_POINTS.length][][];
    for (int entry = 0; entry < this.entryCells.length; entry++) {
      this.entryCells[entry] = new int[START_POINTS[entry].length][2];
      for (int point = 0; point < this.entryCells[entry].length; point++) {
        int[] cell = this.entryCells[entry][point];
        cell[0] = START_POINTS[entry][point][0];
        cell[1] = START_POINTS[entry][point][1];

        // Step outward until the tile no longer overlaps the visible map area
        while (true) {
          int col = cell[0] + MOVE_OFFSETS[entry][0];
          int row = cell[1] + MOVE_OFFSETS[entry][1];

          if ((inBounds(col, row)) && (!GeometryUtil.intersects(GameEngine.gridX(col, row) + 30 - 8, GameEngine.gridY(col, row) + 15 - 30, 16, 30, this.mapLeft, this.mapTop, this.mapWidth, this.mapHeight)))
          {
            cell[0] = col;
            cell[1] = row;
          }
          else
            break;
        }
      }
    }
  }

  /**
   * Fixes the lot, parses the text and places every item instantly. Single-cell items are placed
   * before multi-cell ones, so multi-cell chips overwrite whatever the first pass set in the cells
   * they cover. parseMap clears loading itself, so it is set again here.
   */
  public final void loadMap(String text)
  {
    this.lotLeft = 23;
    this.lotTop = 24;
    this.lotRight = 34;
    this.lotBottom = 32;
    this.lotRight += 1;
    this.lotBottom += 1;
    parseMap(text);
    this.loading = true;
    try {
      this.units = new Vector();

      for (int row = 0; row < this.cells.length;
        row++) for (int col = 0; col < this.cells[row].length; col++) {
          Tile cell = this.cells[row][col];
          Unit type = cell.getUnit(false);
          if ((type != null) && (type.width == 1) && (type.height == 1))
          {
            placeTile(type.index, col, row, true, cell.getRotation());
          }
        }
      for (int row = 0; row < this.cells.length;
        row++) for (int col = 0; col < this.cells[row].length; col++) {
          Tile cell = this.cells[row][col];
          Unit type = cell.getUnit(false);
          if ((type != null) && ((type.width > 1) || (type.height > 1)))
          {
            placeTile(type.index, col, row, true, cell.getRotation());
          }
        }
    } finally {
      this.loading = false;
    }

    // Runs after loading is cleared, so rebuildIndexes inside it does its work.
    rebuildAll();
  }

  /**
   * Runs a breadth-first flood in whole levels, so node[0] becomes 10 times the step count: a cell
   * two steps away gets 20. Cells count as passable if they are the selected cell, hold an
   * unlocked unit with flag 4, or share the current cell's linked Structure. Impassable neighbours
   * are also marked visited, so each cell is tested at most once. When lotOnly is false,
   * entryCells must already be set.
   */
  public final int[][][] floodMoveRange(int col, int row, boolean lotOnly)
  {
    int columns = getColumns();
    int rows = this.cells.length;
    if (this.costGrid == null)
      this.costGrid = new int[rows][columns][8];
    int[][][] grid = this.costGrid;

    for (int k = 0; k < rows; k++)
      for (int m = 0; m < columns; m++) {
        int[] node = grid[k][m];
        node[0] = Integer.MAX_VALUE;

        node[2] = m;
        node[3] = k;
        node[4] = -1;
        node[5] = -1;

        node[6] = 0;
      }
    grid[row][col][0] = 0;
    grid[row][col][6] = 1;
    this.queueHead = 0;
    this.queue[this.queueHead] = grid[row][col];
    this.queueCount = 1;
    int[] bounds = scratchBounds;
    bounds[0] = this.lotLeft;
    bounds[1] = this.lotTop;
    bounds[2] = this.lotRight;
    bounds[3] = this.lotBottom;
    // Widens the lot bounds to include every entry cell, so the flood can reach them.
    if (!lotOnly) {
      for (int m = 0; m < this.entryCells.length; m++)
        for (int n = 0; n < this.entryCells[m].length; n++) {
          int[] entry = this.entryCells[m][n];
          if (entry[0] < bounds[0]) bounds[0] = entry[0];
          if (entry[0] > bounds[2]) bounds[2] = entry[0];
          if (entry[1] < bounds[1]) bounds[1] = entry[1];
          if (entry[1] > bounds[3]) bounds[3] = entry[1];
        }
    }
    int distance = 1;
    while (this.queueCount > 0)
    {
      int levelSize = this.queueCount;
      for (int i1 = 0; i1 < levelSize; i1++) {
        int[] current = this.queue[this.queueHead];
        this.queueHead = ((this.queueHead + 1) % this.queue.length);
        this.queueCount -= 1;

        Structure site = this.engine.mapData.cells[current[3]][current[2]].getLinkedStructure();

        for (int dir = 0; dir < GameEngine.directionOffsetsA.length; dir++) {
          int nextCol = current[2] + GameEngine.directionOffsetsA[dir][0];
          int nextRow = current[3] + GameEngine.directionOffsetsA[dir][1];
          if ((nextCol < bounds[0]) || (bounds[2] < nextCol) || (nextRow < bounds[1]) || (bounds[3] < nextRow))
          {
            continue;
          }

          int[] next = grid[nextRow][nextCol];
          if (next[6] == 1) {
            continue;
          }
          Tile cell = this.cells[nextRow][nextCol];
          Unit unit = cell.getUnit();

          boolean passable = ((this.selectedX == nextCol) && (this.selectedY == nextRow)) || ((unit != null) && (BitUtil.isSet(unit.flags, 4)) && (!cell.isLocked()));
          if ((!passable) && (site != null) && (cell.getLinkedStructure() == site)) {
            passable = true;
          }

          if (passable) {
            next[4] = current[2];
            next[5] = current[3];
            next[0] = (distance * 10);

            next[6] = 1;
            this.queue[((this.queueHead + this.queueCount) % this.queue.length)] = next;
            this.queueCount += 1;
          } else {
            next[6] = 1;
          }
        }
      }
      distance++;
      if (distance >= Integer.MAX_VALUE)
        break;
    }
    // As in findPathCosts, a start cell without flag 4 is marked unreachable.
    if (!this.cells[row][col].hasFlag(4))
    {
      this.costGrid[row][col][0] = Integer.MAX_VALUE;
    }
    return grid;
  }

  public final boolean inLot(int col, int row) {
    return (this.lotTop <= row) && (row <= this.lotBottom) && (this.lotLeft <= col) && (col <= this.lotRight);
  }

  /**
   * When retry is set and engine.routeTo finds nothing in the first grid, the search reruns in
   * mode 1. The finally block clears moveMode, the selected cell and preferRoad, so callers must
   * set them before each call, and they apply to that call only.
   */
  public final int[][][] findPathCostsChecked(int fromCol, int fromRow, int toCol, int toRow, int direction, boolean retry)
  {
    try
    {
      int[][][] costs = findPathCosts(fromCol, fromRow, toCol, toRow, direction);

      if ((retry) && (toCol != -1) && (toRow != -1) && (this.engine.routeTo(costs, toCol, toRow) == null)) {
        this.moveMode = 1;
        costs = findPathCosts(fromCol, fromRow, toCol, toRow, direction);
      }

      return costs; } finally { this.moveMode = 0;
      this.selectedX = -1;
      this.selectedY = -1;
      this.preferRoad = false;
    }
  }

  /**
   * With no target, the returned grid holds costs from (col,row) to every reachable cell.
   */
  public final int[][][] findPathCostsFrom(int col, int row, int direction)
  {
    return findPathCostsChecked(col, row, -1, -1, direction, false);
  }

  /**
   * Recounts combinations from engine.mapData.units for structures carrying both flags 32768 and
   * 131072. Afterwards, any combination with a positive count that is still at selectedIndex 0 is
   * selected and reserved.
   */
  public final void updateCombinations()
  {
    for (int i = 0; i < this.combinationCounts.length; i++) this.combinationCounts[i] = 0;

    for (int i = 0; i < this.engine.mapData.units.size(); i++) {
      Structure localStructure = (Structure)this.engine.mapData.units.elementAt(i);
      if ((localStructure.hasFlag(32768)) && (localStructure.hasFlag(131072))) {
        localStructure.findCombinations();
      }
    }

    for (int i = 0; i < this.combinationCounts.length; i++) {
      if ((this.combinationCounts[i] <= 0) ||
        (this.engine.combinations[i].selectedIndex != 0)) continue;
      this.engine.combinations[i].setSelected(1);
      this.engine.combinations[i].reserved = true;
    }
  }

  /**
   * Covers finished kind-2 structures. Efficacy levels are summed before and after each update,
   * and a rise shows mark 33 for 30 while a fall shows mark 34 for 20. A mark is shown only when
   * the cell has no occupant or the occupant is the structure itself. The method returns true if
   * any structure's update reported true.
   */
  public final boolean updateEfficacies(boolean showMarks)
  {
    Structure[] springs = getUnitsByKind(2);
    boolean granted = false;
    for (int j = 0; j < springs.length; j++) {
      Structure spring = springs[j];
      if (!spring.isBuilding())
      {
        int before = 0;
        int k; if (spring.efficacyLevels != null)
          for (k = 0; k < spring.efficacyLevels.length; k++) before += spring.efficacyLevels[k];
        if (spring.updateEfficacies()) granted = true;

        if (showMarks)
        {
          int after = 0;
          for (k = 0; k < spring.efficacyLevels.length; k++) after += spring.efficacyLevels[k];
          k = -1;
          if (after > before) k = 33;
          else if (after < before) k = 34;
          if (k != -1) {
            int duration = 20;
            if (k == 33) duration = 30;
            Structure facility = this.cells[spring.row][spring.col].getOccupant();
            if (facility == null) spring.showMark(k, duration, true); else
              if (facility == spring) facility.showMark(k, duration, true);
          }
        }
      }
    }
    return granted;
  }

  /**
   * Recomputes zone bonuses for finished structures whose terrain has flag 32768. Changes count
   * only in whole steps of 5: from 14 to 15 gives 3 - 2 = 1, which shows mark 31, while from 10 to
   * 14 gives 0 and shows no mark. Kind-2 structures never get marks here.
   */
  public final void updateZoneBonus(boolean showMarks) {
    int[] before = new int[this.engine.customerZones.length];

    for (int i = 0; i < this.units.size(); i++) {
      Structure site = (Structure)this.units.elementAt(i);
      if ((!site.getTerrain().hasFlag(32768)) || (site.isBuilding())) {
        continue;
      }
      System.arraycopy(site.zoneBonus, 0, before, 0, before.length);
      site.computeZoneBonus();
      if ((!showMarks) || (site.getTerrainType().unitKind == 2)) {
        continue;
      }
      int change = 0;
      int k = 0;
      for (k = 0; k < site.zoneBonus.length; k++) change += (site.zoneBonus[k] / 5 - before[k] / 5);
      k = -1;
      if (change > 0) k = 31; else if (change < 0) k = 32;
      if (k != -1) {
        int duration = 20;
        if (k == 31) duration = 30;
        Structure facility = this.cells[site.row][site.col].getOccupant();
        if (facility == null) site.showMark(k, duration, true); else
          if (facility == site) facility.showMark(k, duration, true);
      }
    }
  }

  /**
   * Checks each row's own length, so ragged rows are handled.
   */
  public final boolean inBounds(int col, int row) {
    return (row >= 0) && (row < this.cells.length) &&
      (col >= 0) && (col < this.cells[row].length);
  }

  /**
   * Returns the width of row 0, or 0 when the grid has no rows.
   */
  public final int getColumns() {
    return this.cells.length > 0 ? this.cells[0].length : 0;
  }

  public final int getRows() {
    return this.cells.length;
  }

  /**
   * Returns the Structure stored on the anchor cell, or null for an unlinked cell.
   */
  public final Structure getAnchorStructure(int col, int row) {
    Tile cell = this.cells[row][col];
    return cell.linkCol == -1 ? null : this.cells[cell.linkRow][cell.linkCol].structure;
  }

  /**
   * Scans the occupant's footprint and keeps Structures of the given kind. Nothing removes
   * duplicates, so a Structure found on several cells is added once per cell.
   */
  public final Structure[] getUnitsInArea(int kind, int col, int row) {
    Vector found = new Vector();
    int[] rect = getTileRect(col, row);
    if (rect == null) return GameEngine.toUnitArray(found);

    for (int i = rect[1]; i <= rect[3]; i++) {
      for (int j = rect[0]; j <= rect[2]; j++) {
        Structure building = this.cells[i][j].getStructure();
        if (building == null) continue; if (building.getTerrainType().unitKind != kind) {
          continue;
        }
        found.addElement(building);
      }
    }

    return GameEngine.toUnitArray(found);
  }

  /**
   * Reads the index, so it is only current after rebuildIndexes.
   */
  public final Structure[] getUnitsByKind(int kind)
  {
    return GameEngine.toUnitArray(this.unitsByKind[kind]);
  }

  // The anchor cells of the structures of a kind (Structure.loadNeighbours).
  public final Tile[] cellsOfType(int kind)
  {
    Structure[] sites = getUnitsByKind(kind);
    Tile[] anchors = new Tile[sites.length];
    for (int i = 0; i < sites.length; i++) {
      anchors[i] = this.cells[sites[i].row][sites[i].col];
    }
    return anchors;
  }

  /**
   * The float coordinates are truncated to int before conversion. The method returns null off the
   * grid.
   */
  public final Tile getCellAt(float x, float y) {
    int[] tilePos = this.engine.screenToTile((int)x, (int)y);
    return inBounds(tilePos[0], tilePos[1]) ? this.cells[tilePos[1]][tilePos[0]] : null;
  }

  /**
   * Returns inclusive bounds in the order left, top, right, bottom, with the occupant as the
   * bottom-right anchor. A 3-wide, 2-tall occupant at (10,5) gives [8,4,10,5]. It returns null
   * when there is no occupant.
   */
  public final int[] getTileRect(int col, int row) {
    Structure facility = this.cells[row][col].getOccupant();
    if (facility == null) return null;
    Unit type = facility.getTerrainType();
    this.rectBuffer[0] = (facility.col - (type.cellChips[0].length - 1));
    this.rectBuffer[2] = facility.col;
    this.rectBuffer[1] = (facility.row - (type.cellChips.length - 1));
    this.rectBuffer[3] = facility.row;
    return this.rectBuffer;
  }

  /**
   * Bit k of the mask is set when neighbour k is off-grid, empty or in another join group. The
   * frame is mask minus 1, so a mask of 5 gives frame 4. When all neighbours match, the frame is
   * the last one of the group's animation, taken from spriteSetB when unitCost is at least 100
   * (104 means animation 4 there) and from spriteSetA otherwise.
   */
  public final int getJoinFrame(int col, int row) {
    int group = this.cells[row][col].getUnit().joinGroup;
    if (group == -1) return -1;

    // Bit mask of neighbours that do not share this tile's join group
    int mask = 0;
    int m;
    for (int k = 0; k < GameEngine.directionOffsetsA.length; k++) {
      int neighbourCol = GameEngine.directionOffsetsA[k][0] + col;
      int neighbourRow = GameEngine.directionOffsetsA[k][1] + row;
      Unit neighbour = (inBounds(neighbourCol, neighbourRow)) && (this.cells[neighbourRow][neighbourCol].getUnit() != null) ? this.cells[neighbourRow][neighbourCol].getUnit() : null;
      m = neighbour == null ? -1 : neighbour.joinGroup;
      if (group != m) mask |= 1 << k;
    }
    if (mask == 0) {
      int picture = this.engine.shopItems[group].unitCost;
      Screen sheet = picture >= 100 ? this.engine.spriteSetB : this.engine.spriteSetA;
      m = sheet.animations[(picture % 100)].frameCount() - 1;
    } else {
      m = mask - 1;
    }
    return m;
  }

  /**
   * Counts side-1 characters with flag 16 and a target site, other than `except`, whose target
   * cell links to the same anchor as this cell. An unlinked cell gives 0.
   */
  public final int countGuestsUsing(int col, int row, app.map.Unit except) {
    int count = 0;
    Tile cell = this.cells[row][col];
    if (cell.linkCol == -1) {
      return count;
    }
    Tile anchor = this.cells[cell.linkRow][cell.linkCol];

    for (int j = 0; j < this.engine.characterList.size(); j++) {
      app.map.Unit character = (app.map.Unit)this.engine.characterList.elementAt(j);
      if ((character.side != 1) || (character.targetSite == null) || (character == except) ||
        (!BitUtil.isSet(character.flags, 16)))
      {
        continue;
      }
      Tile target = this.engine.mapData.cells[character.targetSite.row][character.targetSite.col];
      if ((target.linkCol != anchor.col) || (target.linkRow != anchor.row)) {
        continue;
      }
      count++;
    }

    return count;
  }

  /**
   * Refreshes the lot plus one extra row above and one column to the left, relinks every
   * Structure, then rebuilds everything.
   */
  public final void refreshAll() {
    for (int i = this.lotTop - 1; i <= this.lotBottom; i++) {
      for (int j = this.lotLeft - 1; j <= this.lotRight; j++) {
        this.cells[i][j].refreshTile();
      }
    }
    for (int i = 0; i < this.units.size(); i++)
      ((Structure)this.units.elementAt(i)).relinkUnits();
    rebuildAll();
  }

  /**
   * The order matters: the counts array must exist before updateCombinations writes it, and the
   * indexes must be rebuilt before getUnitsByKind reads them. Marks are off, and kind-9 neighbours
   * load immediately.
   */
  private void rebuildAll()
  {
    this.combinationCounts = new int[this.engine.combinations.length];
    rebuildIndexes();
    computeBounds();
    updateCombinations();
    updateEfficacies(false);
    updateTileValues(false);
    updateZoneBonus(false);
    resetActions();
    setTurnActive(false);

    this.engine.statsCollection.refresh();
  }

  /**
   * Loops over lotTop up to lotBottom and lotLeft up to lotRight, with the upper bounds exclusive,
   * unlike inLot. Locked cells keep their value. A Structure cell takes its scenery, which is also
   * copied onto the cell's own structure, and any other cell takes its unit's income.
   */
  public final void updateTileValues(boolean showMarks)
  {
    for (int i = this.lotTop; i < this.lotBottom; i++) {
      for (int j = this.lotLeft; j < this.lotRight; j++) {
        if (this.cells[i][j].isLocked())
        {
          continue;
        }
        int before = this.cells[i][j].tileValue;
        Tile cell = this.cells[i][j];
        Structure building = cell.getStructure();
        Unit unit = cell.getUnit();
        this.cells[i][j].tileValue = 0;
        if (building != null) {
          this.cells[i][j].tileValue = building.computeScenery();
          if (this.cells[i][j].structure != null)
            this.cells[i][j].structure.scenery = this.cells[i][j].tileValue;
        }
        else if (unit != null) {
          this.cells[i][j].tileValue += unit.getIncome();
        }

        int after = this.cells[i][j].tileValue;
        // Marks appear only for a real change from a nonzero value, on the Structure's anchor
        // cell, and when the terrain has flag 32768. A rise shows 29 and a fall shows 30.
        if ((!showMarks) || (before == after) || (before == 0)) {
          continue;
        }
        Structure site = this.cells[i][j].getStructure();
        if ((site == null) || (site.col != j) || (site.row != i)) {
          continue;
        }
        if ((!showMarks) || (!site.getTerrain().hasFlag(32768))) {
          continue;
        }
        int mark = -1;
        if (before < after) mark = 29; else mark = 30;
        Structure facility = this.cells[i][j].getOccupant();
        if (facility == null) site.showMark(mark, 20, true); else
          if (facility == this.cells[i][j].structure) facility.showMark(mark, 20, true);
      }
    }
  }

  /**
   * For kind-9 structures, later=true only flags them dirty so that finishTurnActions reloads
   * them. Otherwise they reload now.
   */
  public final void setTurnActive(boolean later) {
    for (int i = 0; i < this.units.size(); i++) {
      Structure desk = (Structure)this.units.elementAt(i);
      if (desk.getTerrain().unitKind == 9) {
        if (later) desk.dirty = true; else
          desk.loadNeighbours();
      }
    }
  }

  public final void finishTurnActions() {
    for (int i = 0; i < this.units.size(); i++) {
      Structure desk = (Structure)this.units.elementAt(i);
      if ((desk.getTerrain().unitKind == 9) && (desk.dirty))
        desk.loadNeighbours();
    }
  }

  /**
   * Recomputes limits for every kind-0 structure.
   */
  public final void resetActions()
  {
    for (int i = 0; i < this.units.size(); i++) {
      Structure room = (Structure)this.units.elementAt(i);
      if (room.getTerrain().unitKind == 0)
        room.computeLimits();
    }
  }

  /**
   * Resolves a linked tile to its anchor and clears the whole footprint, taken from the occupant's
   * terrain type when there is one. Each cell's own structure is removed from
   * engine.mapData.units, and the cell is then demolished or cleared. Unless the board is loading,
   * the updates rerun with marks and kind-9 reloads are deferred; the indexes are not rebuilt
   * here.
   */
  public final void clearCell(Tile tile)
  {
    if (tile.linkCol != -1) {
      tile = this.cells[tile.linkRow][tile.linkCol];
    }
    Unit type = tile.getUnit();

    if (tile.getOccupant() != null) {
      type = tile.getOccupant().getTerrainType();
    }
    for (int i = 0; i < type.cellChips.length; i++) {
      for (int j = 0; j < type.cellChips[i].length; j++) {
        int cellCol = tile.col - (type.cellChips[i].length - 1) + j;
        int cellRow = tile.row - (type.cellChips.length - 1) + i;
        Tile cell = this.engine.mapData.cells[cellRow][cellCol];
        if (cell.structure != null) this.engine.mapData.units.removeElement(cell.structure);
        Structure building = cell.getStructure();
        if (building != null) building.demolish(); else
          cell.clearStructure();
      }
    }
    if (!this.loading) {
      updateCombinations();
      updateEfficacies(true);
      updateTileValues(true);
      updateZoneBonus(true);
      resetActions();
      setTurnActive(true);
    }
  }

  public final void parseMap(String text) {
    this.loading = true;
    try {
      String[] lines = StringUtil.split(text, "\n", true);
      GameEngine.parseHeader(lines[0]);
      String[] rows = StringUtil.split(lines[1], "\t", true);
      this.cells = new Tile[rows.length][];
      for (int i = 0; i < this.cells.length; i++) {
        String[] rowCells = StringUtil.split(rows[i], ",", true);
        this.cells[i] = new Tile[rowCells.length];
        for (int j = 0; j < rowCells.length; j++)
        {
          Tile tile = new Tile(j, i);
          String[] parts = StringUtil.split(rowCells[j], "&", true);
          tile.setType(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
          this.cells[i][j] = tile; }
      }
      for (int i = 2; i < lines.length; i++) {
        String[] layerRows = StringUtil.split(lines[i], "\t", true);

        for (int j = 0; j < this.cells.length; j++) {
          String[] rowCells = StringUtil.split(layerRows[j], ",", true);
          for (int k = 0; k < rowCells.length; k++) {
            String[] parts = StringUtil.split(rowCells[k], "&", true);
            short chip = Short.parseShort(parts[0]);
            short rotation = Short.parseShort(parts[1]);
            if (chip != -1) {
              this.cells[j][k].links.addElement(new short[] { chip, rotation });
            }
          }
        }
      }
    }
    finally {
      this.loading = false;
    }
  }

  /**
   * Writes the four lot bounds as single bytes, then the lot plus a one-cell ring on every side,
   * then the Structure count as a short and each Structure. load must read these in the same
   * order.
   */
  public final void save(OutputStream out) throws IOException {
    out.write((byte)this.lotLeft);
    out.write((byte)this.lotTop);
    out.write((byte)this.lotRight);
    out.write((byte)this.lotBottom);
    for (int i = this.lotTop - 1; i <= this.lotBottom + 1; i++) {
      for (int j = this.lotLeft - 1; j <= this.lotRight + 1; j++) {
        this.cells[i][j].save(out);
      }
    }
    DataStream.writeShort(out, (short)this.units.size());
    for (int i = 0; i < this.units.size(); i++) {
      ((Structure)this.units.elementAt(i)).save(out);
    }
  }

  /**
   * Only fills tiles that already exist, so the grid must already cover the lot plus its ring. The
   * indexes are not rebuilt here.
   */
  public final void load(InputStream in)
    throws IOException
  {
    try
    {
      this.loading = true;

      this.lotLeft = DataStream.readBytes(in, 1)[0];
      this.lotTop = DataStream.readBytes(in, 1)[0];
      this.lotRight = DataStream.readBytes(in, 1)[0];
      this.lotBottom = DataStream.readBytes(in, 1)[0];

      for (int i = this.lotTop - 1; i <= this.lotBottom + 1; i++) {
        for (int j = this.lotLeft - 1; j <= this.lotRight + 1; j++) {
          this.cells[i][j].load(in);
        }
      }
      this.units = new Vector();
      short count = DataStream.readShort(in);
      for (int j = 0; j < count; j++) {
        Structure structure = new Structure();
        structure.load(in);
        this.units.addElement(structure);
      }
    } finally {
      this.loading = false;
    }
  }

  public final void refreshTiles()
  {
    updateTileValues(false);
  }

  public final void relayout() {
    computeBounds();
  }

  /**
   * Skipped while loading. The vectors are reused and emptied rather than reallocated. Structures
   * with terrain id -1 or unitKind -1 are left out of their index.
   */
  public final void rebuildIndexes() {
    if (this.loading) {
      return;
    }
    if (this.unitsByType == null) this.unitsByType = new Vector[this.engine.shopItems.length];
    int i;
    for (i = 0; i < this.unitsByType.length; i++) {
      if (this.unitsByType[i] == null) this.unitsByType[i] = new Vector(); else {
        this.unitsByType[i].removeAllElements();
      }
    }

    for (i = 0; i < this.units.size(); i++) {
      Structure structure = (Structure)this.units.elementAt(i);
      int typeIndex = structure.getTerrainId();
      if (typeIndex == -1)
        continue;
      this.unitsByType[typeIndex].addElement(structure);
    }

    if (this.unitsByKind == null) this.unitsByKind = new Vector[64];
    for (i = 0; i < this.unitsByKind.length; i++) {
      if (this.unitsByKind[i] == null) this.unitsByKind[i] = new Vector(); else {
        this.unitsByKind[i].removeAllElements();
      }
    }
    for (i = 0; i < this.units.size(); i++) {
      Structure structure = (Structure)this.units.elementAt(i);
      Unit type = structure.getTerrain();
      if (type.unitKind == -1) {
        continue;
      }
      this.unitsByKind[type.unitKind].addElement(structure);
    }

    this.pendingEvents.removeAllElements();
  }

  /**
   * Returns the cached array under key 65536 when present. Otherwise it collects Structures of
   * every shop item with flag 65536 from unitsByType and caches the result. Callers share the same
   * array until rebuildIndexes clears the cache.
   */
  public final Structure[] getVisibleUnits()
  {
    for (int i = 0; i < this.pendingEvents.size(); i++) {
      Object[] cached = (Object[])this.pendingEvents.elementAt(i);
      if (((Integer)cached[0]).intValue() != 65536) continue;
      return (Structure[])cached[1];
    }

    Vector found = new Vector();
    for (int i = 0; i < this.engine.shopItems.length; i++) {
      if ((this.engine.shopItems[i] == null) || (!this.engine.shopItems[i].hasFlag(65536)))
        continue;
      for (int j = 0; j < this.unitsByType[i].size(); j++)
        found.addElement(this.unitsByType[i].elementAt(j));
    }
    Object[] entry = new Object[2];
    entry[0] = new Integer(65536);
    entry[1] = GameEngine.toUnitArray(found);
    this.pendingEvents.addElement(entry);
    return (Structure[])entry[1];
  }
}
