package app.map;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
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
  public Tile[][] cells = new Tile[0][];
  public boolean loading = false;
  public boolean updatesEnabled = true;
  public int mapLeft;
  public int mapTop;
  public int mapWidth;
  public int mapHeight;
  public Vector units;
  public Vector[] unitsByType;
  public Vector[] unitsByKind;
  public int[][][] pathCells = null;
  public static final int HALF_TILE = (int)((float)Math.sqrt(1125.0D) / 2.0D);
  public static final int[][][] START_POINTS = { { { 0, 34 }, { 0, 35 } }, { { 47, 34 }, { 47, 35 } }, { { 36, 0 }, { 37, 0 } } };
  public static final int[][] MOVE_OFFSETS = { { 1, 0 }, { -1, 0 }, { 0, 1 } };
  private static int[] scratchBounds = new int[4];
  // Per cell: [0] cost, [1] cost plus estimate, [2] x, [3] y, [4]/[5] previous cell, [6] visited, [7] queued
  private int[][][] costGrid;
  private int[][] queue = new int[256][];
  private int queueHead;
  private int queueCount;
  public int moveMode;
  public int selectedX;
  public int selectedY;
  public boolean preferRoad;
  private int[] searchBounds = new int[4];
  public static final int[][] CORNER_TABLE = { { 0, 4, 4, 4 }, { 0, 9, 2, 5 }, { 0, 6, 8, 10 }, { 0, 1, 7, 3 } };
  private int[] rectBuffer = new int[4];
  public int viewLeft;
  public int viewTop;
  public int viewRight;
  public int viewBottom;
  private GameEngine rules = GameEngine.getInstance();
  private ScreenManager lcdui = ScreenManager.getInstance();
  public int[] tileCounts;
  public Vector pendingEvents = new Vector();

  public final Tile getCellFor(int paramInt1, int paramInt2, int paramInt3)
  {
    return placeTile(paramInt1, paramInt2, paramInt3, false, paramInt1 != -1 ? this.rules.shopItems[paramInt1].minCount : 0);
  }

  private Tile placeTile(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, int paramInt4) {
    if (paramInt1 == -1) {
      Tile localTile1 = this.rules.mapData.cells[paramInt3][paramInt2];
      localTile1.setType(-1, 0);
      localTile1.linkCol = -1;
      localTile1.linkRow = -1;
      return localTile1;
    }
    Unit localUnit1 = this.rules.shopItems[paramInt1];
    if (!isVisible(paramInt2, paramInt3)) {
      Tile localTile2 = this.rules.mapData.cells[paramInt3][paramInt2];
      localTile2.setType(paramInt1, paramInt4);
      localTile2.linkCol = -1;
      localTile2.linkRow = -1;
      return localTile2;
    }
    for (int i = localUnit1.slotsA.length - 1; i >= 0; i--) {
      for (int j = localUnit1.slotsA[i].length - 1; j >= 0; j--) {
        Unit localUnit2 = this.rules.shopItems[localUnit1.slotsA[i][j]];
        int k = paramInt2 - (localUnit1.slotsA[0].length - 1) + j;
        int m = paramInt3 - (localUnit1.slotsA.length - 1) + i;
        Tile localTile = this.rules.mapData.cells[m][k];
        if (localUnit1.slotsA.length * localUnit1.slotsA[0].length > 1) paramInt4 = GameEngine.max(localUnit2.minCount, 0);
        if (localUnit2.hasFlag(1024)) {
          Structure localStructure1 = new Structure(k, m);
          localStructure1.setTerrain(localUnit2.index, paramInt4);
          localStructure1.buildRemaining = (localStructure1.buildTotal = localUnit2.unitExtra);
          this.units.addElement(localStructure1);
          for (int n = 0; n < localUnit2.unitSpeed; n++)
            for (int i1 = 0; i1 < localUnit2.unitHealth; i1++) {
              this.rules.mapData.cells[(localStructure1.row - n)][(localStructure1.col - i1)].setStructure(localStructure1);
            }
          if (paramBoolean) localStructure1.buildRemaining = 0;
          if (localStructure1.buildRemaining == 0) localStructure1.startBuilding(); else
            localTile.markPending();
        } else {
          localTile.setType(localUnit2.index, paramInt4);
          localTile.finishPlacement();
        }
        if ((localUnit1.slotsA.length > 1) || (localUnit1.slotsA[0].length > 1)) {
          localTile.linkCol = paramInt2;
          localTile.linkRow = paramInt3;
          if ((localTile.col == paramInt2) && (localTile.row == paramInt3)) {
            Structure localStructure2 = new Structure(paramInt2, paramInt3);
            localStructure2.setTerrain(localUnit1.index, 0);
            localStructure2.buildRemaining = 0;
            localStructure2.buildTotal = localUnit1.unitExtra;
            localStructure2.startBuilding();
            this.units.addElement(localStructure2);
            localTile.structure = localStructure2;
          }
        }
        else {
          localTile.linkCol = -1;
          localTile.linkRow = -1;
        }
      }
    }
    return this.rules.mapData.cells[paramInt3][paramInt2];
  }

  private int[][][] findPathCosts(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    int i = getColumns();
    int j = this.cells.length;
    if (this.costGrid == null)
      this.costGrid = ((int[][][])Array.newInstance(Integer.TYPE, new int[] { j, i, 8 }));
    for (int k = 0; k < j; k++)
      for (int m = 0; m < i; m++) {
        int[] arrayOfInt1 = this.costGrid[k][m];
        arrayOfInt1[0] = Integer.MAX_VALUE;
        arrayOfInt1[1] = Integer.MAX_VALUE;
        arrayOfInt1[2] = m;
        arrayOfInt1[3] = k;
        arrayOfInt1[4] = -1;
        arrayOfInt1[5] = -1;
        arrayOfInt1[6] = 0;
        arrayOfInt1[7] = 0;
      }
    this.costGrid[paramInt2][paramInt1][0] = 0;
    this.costGrid[paramInt2][paramInt1][1] = 0;
    this.queueHead = 0;
    this.queue[this.queueHead] = this.costGrid[paramInt2][paramInt1];
    this.queueCount = 1;
    Tile localTile1 = this.rules.mapData.cells[paramInt2][paramInt1];
    int[] arrayOfInt2 = this.searchBounds;
    arrayOfInt2[0] = 0;
    arrayOfInt2[1] = 0;
    arrayOfInt2[2] = (this.cells[0].length - 1);
    arrayOfInt2[3] = (this.cells.length - 1);
    if (paramInt3 != -1) {
      Structure localStructure1 = this.cells[paramInt2][paramInt1].getLinkedStructure();
      Structure localStructure2 = this.cells[paramInt4][paramInt3].getLinkedStructure();
      if ((localStructure1 != null) && (localStructure1 == localStructure2)) {
        Unit localUnit1 = localStructure1.getTerrainType();
        arrayOfInt2[0] = (localStructure1.col - (localUnit1.getWidth() - 1));
        arrayOfInt2[1] = (localStructure1.row - (localUnit1.getHeight() - 1));
        arrayOfInt2[2] = localStructure1.col;
        arrayOfInt2[3] = localStructure1.row;
      }
    }
    while (this.queueCount > 0) {
      int[] arrayOfInt3 = this.queue[this.queueHead];
      this.queueHead = ((this.queueHead + 1) % this.queue.length);
      this.queueCount -= 1;
      arrayOfInt3[7] = 0;
      arrayOfInt3[6] = 1;
      if (arrayOfInt3[0] == Integer.MAX_VALUE)
        break;
      if ((paramInt3 == arrayOfInt3[2]) && (paramInt4 == arrayOfInt3[3])) {
        return this.costGrid;
      }
      Structure localStructure3 = null;
      Structure localStructure4 = null;
      if (paramInt1 != -1)
        localStructure3 = this.cells[paramInt2][paramInt1].getStructure();
      if (paramInt3 != -1) {
        localStructure4 = this.cells[paramInt4][paramInt3].getStructure();
      }
      for (int k = 0; k < GameEngine.directionOffsetsC.length; k++) {
        int m = arrayOfInt3[2] + GameEngine.directionOffsetsC[k][0];
        int n = arrayOfInt3[3] + GameEngine.directionOffsetsC[k][1];
        if ((m < arrayOfInt2[0]) || (arrayOfInt2[2] < m) || (n < arrayOfInt2[1]) || (arrayOfInt2[3] < n))
          continue;
        Structure localStructure5 = this.cells[n][m].getStructure();

        int i1;
        if ((localStructure3 != null) && (localStructure3 == localStructure5) || ((localStructure4 != null) && (localStructure4 == localStructure5)))
        {
          i1 = arrayOfInt3[0] + 10;
        } else {
          int i5 = Integer.MAX_VALUE;
          Unit localUnit = this.cells[n][m].getUnit();
          if (localUnit != null) {
            if ((this.moveMode != 3) && ((m != this.selectedX) || (n != this.selectedY)))
            {
              int i4;
              switch (this.moveMode) {
              case 0:
                if (!BitUtil.isSet(localUnit.flags, 4)) {
                  i5 = 10;
                  i4 = 0;
                  break;
                }
                if ((arrayOfInt3[4] != -1) && (arrayOfInt3[5] != -1) &&
                  ((m - arrayOfInt3[2] != arrayOfInt3[2] - arrayOfInt3[4]) ||
                  (n - arrayOfInt3[3] != arrayOfInt3[3] - arrayOfInt3[5])))
                {
                  i5 = 11;
                  i4 = 1;
                  break;
                }
              default:
                i5 = 10;
                i4 = 1;
                break;
              case 1:
                i5 = localUnit.unitPrice * 10 + 10;
                i4 = 1;
                break;
              }

              if (i4 != 0)
              {
                if (localUnit.hasFlag(16384))
                {
                  if (!this.preferRoad)
                    i5 += 40;
                }
                else if (this.preferRoad) i5 += 40;
              }
              else i5 = Integer.MAX_VALUE;
            } else i5 = 10;
          }
          if (i5 == Integer.MAX_VALUE) {
            continue;
          }
          if ((localTile1.linkCol != -1) && (localTile1.linkCol == this.rules.mapData.cells[n][m].linkCol) && (localTile1.linkRow == this.rules.mapData.cells[n][m].linkRow))
          {
            i5 /= 5;
          }
          i1 = i5 + arrayOfInt3[0];
        }
        // Small penalty for leaving the start cell in a direction other than the requested one
        if ((paramInt5 != -1) && (arrayOfInt3[4] == -1) && (GameEngine.directionOrder[k] != paramInt5)) {
          i1++;
        }
        int i2 = 0;
        if (paramInt3 != -1) {
          int i3 = m < paramInt3 ? paramInt3 - m : m - paramInt3;
          int i6 = n < paramInt4 ? paramInt4 - n : n - paramInt4;
          i2 = (i6 + i3) * 10;
        }
        int[] arrayOfInt4 = this.costGrid[n][m];
        if (i1 + i2 > arrayOfInt4[1]) {
          continue;
        }
        arrayOfInt4[4] = arrayOfInt3[2];
        arrayOfInt4[5] = arrayOfInt3[3];
        arrayOfInt4[0] = i1;
        arrayOfInt4[1] = (i1 + i2);
        if (arrayOfInt4[7] == 0)
        {
          int i3;
          for (i3 = this.queueCount - 1; i3 >= 0; i3--) {
            int[] arrayOfInt5 = this.queue[((i3 + this.queueHead) % this.queue.length)];
            if (arrayOfInt4[1] >= arrayOfInt5[1]) break;
            this.queue[((i3 + this.queueHead + 1) % this.queue.length)] = arrayOfInt5;
          }

          this.queue[((i3 + this.queueHead + 1) % this.queue.length)] = arrayOfInt4;
          this.queueCount += 1;
          arrayOfInt4[7] = 1;
        }
      }
    }

    if ((this.moveMode == 0) &&
      (!this.cells[paramInt2][paramInt1].hasFlag(4))) {
      this.costGrid[paramInt2][paramInt1][0] = Integer.MAX_VALUE;
    }
    return this.costGrid;
  }

  private void computeZones() {
    int i = this.viewLeft - 1;
    int j = this.viewRight + 1 - 1;
    int k = this.viewTop - 1;
    int m = this.viewBottom + 1 - 1;

    int n = this.cells[m][i].pixelX;
    int i1 = this.cells[k][j].pixelX + 60;
    int i2 = this.cells[k][i].pixelY;
    int i3 = this.cells[m][j].pixelY + 29;

    this.mapLeft = n;
    this.mapTop = (i2 - 29);
    this.mapWidth = (i1 - this.mapLeft);
    this.mapHeight = (i3 + 29 - this.mapTop - 15);

    this.pathCells = new int[START_POINTS.length][][];
    for (int i4 = 0; i4 < this.pathCells.length; i4++) {
      this.pathCells[i4] = new int[START_POINTS[i4].length][2];
      for (int i5 = 0; i5 < this.pathCells[i4].length; i5++) {
        int[] arrayOfInt = this.pathCells[i4][i5];
        arrayOfInt[0] = START_POINTS[i4][i5][0];
        arrayOfInt[1] = START_POINTS[i4][i5][1];

        // Step outward until the tile no longer overlaps the visible map area
        while (true) {
          int i6 = arrayOfInt[0] + MOVE_OFFSETS[i4][0];
          int i7 = arrayOfInt[1] + MOVE_OFFSETS[i4][1];

          if ((inBounds(i6, i7)) && (!GeometryUtil.intersects(GameEngine.gridX(i6, i7) + 30 - 8, GameEngine.gridY(i6, i7) + 15 - 30, 16, 30, this.mapLeft, this.mapTop, this.mapWidth, this.mapHeight)))
          {
            arrayOfInt[0] = i6;
            arrayOfInt[1] = i7;
          }
          else
            break;
        }
      }
    }
  }

  public final void loadMap(String paramString)
  {
    this.viewLeft = 23;
    this.viewTop = 24;
    this.viewRight = 34;
    this.viewBottom = 32;
    this.viewRight += 1;
    this.viewBottom += 1;
    parseMap(paramString);
    this.loading = true;
    try {
      this.units = new Vector();

      for (int m = 0; m < this.cells.length;
        m++) for (int i1 = 0; i1 < this.cells[m].length; i1++) {
          Tile localTile = this.cells[m][i1];
          Unit localUnit1 = localTile.getUnit(false);
          if ((localUnit1 != null) && (localUnit1.unitHealth == 1) && (localUnit1.unitSpeed == 1))
          {
            placeTile(localUnit1.index, i1, m, true, localTile.getRotation());
          }
        }
      for (int m = 0; m < this.cells.length;
        m++) for (int i2 = 0; i2 < this.cells[m].length; i2++) {
          Tile localTile = this.cells[m][i2];
          Unit localUnit2 = localTile.getUnit(false);
          if ((localUnit2 != null) && ((localUnit2.unitHealth > 1) || (localUnit2.unitSpeed > 1)))
          {
            placeTile(localUnit2.index, i2, m, true, localTile.getRotation());
          }
        }
    } finally {
      this.loading = false;
    }

    rebuildAll();
  }

  public final int[][][] floodMoveRange(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    int i = getColumns();
    int j = this.cells.length;
    if (this.costGrid == null)
      this.costGrid = ((int[][][])Array.newInstance(Integer.TYPE, new int[] { j, i, 8 }));
    int[][][] arrayOfInt = this.costGrid;

    for (int k = 0; k < j; k++)
      for (int m = 0; m < i; m++) {
        int[] arrayOfInt2 = arrayOfInt[k][m];
        arrayOfInt2[0] = Integer.MAX_VALUE;

        arrayOfInt2[2] = m;
        arrayOfInt2[3] = k;
        arrayOfInt2[4] = -1;
        arrayOfInt2[5] = -1;

        arrayOfInt2[6] = 0;
      }
    arrayOfInt[paramInt2][paramInt1][0] = 0;
    arrayOfInt[paramInt2][paramInt1][6] = 1;
    this.queueHead = 0;
    this.queue[this.queueHead] = arrayOfInt[paramInt2][paramInt1];
    this.queueCount = 1;
    int[] arrayOfInt1 = scratchBounds;
    arrayOfInt1[0] = this.viewLeft;
    arrayOfInt1[1] = this.viewTop;
    arrayOfInt1[2] = this.viewRight;
    arrayOfInt1[3] = this.viewBottom;
    if (!paramBoolean) {
      for (int m = 0; m < this.pathCells.length; m++)
        for (int n = 0; n < this.pathCells[m].length; n++) {
          int[] arrayOfInt2 = this.pathCells[m][n];
          if (arrayOfInt2[0] < arrayOfInt1[0]) arrayOfInt1[0] = arrayOfInt2[0];
          if (arrayOfInt2[0] > arrayOfInt1[2]) arrayOfInt1[2] = arrayOfInt2[0];
          if (arrayOfInt2[1] < arrayOfInt1[1]) arrayOfInt1[1] = arrayOfInt2[1];
          if (arrayOfInt2[1] > arrayOfInt1[3]) arrayOfInt1[3] = arrayOfInt2[1];
        }
    }
    int m = 1;
    while (this.queueCount > 0)
    {
      int n = this.queueCount;
      for (int i1 = 0; i1 < n; i1++) {
        int[] arrayOfInt2 = this.queue[this.queueHead];
        this.queueHead = ((this.queueHead + 1) % this.queue.length);
        this.queueCount -= 1;

        Structure localStructure = this.rules.mapData.cells[arrayOfInt2[3]][arrayOfInt2[2]].getLinkedStructure();

        for (int i2 = 0; i2 < GameEngine.directionOffsetsA.length; i2++) {
          int i3 = arrayOfInt2[2] + GameEngine.directionOffsetsA[i2][0];
          int i4 = arrayOfInt2[3] + GameEngine.directionOffsetsA[i2][1];
          if ((i3 < arrayOfInt1[0]) || (arrayOfInt1[2] < i3) || (i4 < arrayOfInt1[1]) || (arrayOfInt1[3] < i4))
          {
            continue;
          }

          int[] arrayOfInt3 = arrayOfInt[i4][i3];
          if (arrayOfInt3[6] == 1) {
            continue;
          }
          Tile localTile = this.cells[i4][i3];
          Unit localUnit = localTile.getUnit();

          boolean bool = ((this.selectedX == i3) && (this.selectedY == i4)) || ((localUnit != null) && (BitUtil.isSet(localUnit.flags, 4)) && (!localTile.isLocked()));
          if ((!bool) && (localStructure != null) && (localTile.getLinkedStructure() == localStructure)) {
            bool = true;
          }

          if (bool) {
            arrayOfInt3[4] = arrayOfInt2[2];
            arrayOfInt3[5] = arrayOfInt2[3];
            arrayOfInt3[0] = (m * 10);

            arrayOfInt3[6] = 1;
            this.queue[((this.queueHead + this.queueCount) % this.queue.length)] = arrayOfInt3;
            this.queueCount += 1;
          } else {
            arrayOfInt3[6] = 1;
          }
        }
      }
      m++;
      if (m >= Integer.MAX_VALUE)
        break;
    }
    if (!this.cells[paramInt2][paramInt1].hasFlag(4))
    {
      this.costGrid[paramInt2][paramInt1][0] = Integer.MAX_VALUE;
    }
    return arrayOfInt;
  }

  public final boolean isVisible(int paramInt1, int paramInt2) {
    return (this.viewTop <= paramInt2) && (paramInt2 <= this.viewBottom) && (this.viewLeft <= paramInt1) && (paramInt1 <= this.viewRight);
  }

  public final int[][][] findPathCostsChecked(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean)
  {
    try
    {
      int[][][] arrayOfInt = findPathCosts(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);

      if ((paramBoolean) && (paramInt3 != -1) && (paramInt4 != -1) && (this.rules.selectTarget(arrayOfInt, paramInt3, paramInt4) == null)) {
        this.moveMode = 1;
        arrayOfInt = findPathCosts(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
      }

      return arrayOfInt; } finally { this.moveMode = 0;
      this.selectedX = -1;
      this.selectedY = -1;
      this.preferRoad = false;
    }
  }

  public final int[][][] findPathCostsFrom(int paramInt1, int paramInt2, int paramInt3)
  {
    return findPathCostsChecked(paramInt1, paramInt2, -1, -1, paramInt3, false);
  }

  public final void updateControl()
  {
    for (int i = 0; i < this.tileCounts.length; i++) this.tileCounts[i] = 0;

    for (int i = 0; i < this.rules.mapData.units.size(); i++) {
      Structure localStructure = (Structure)this.rules.mapData.units.elementAt(i);
      if ((localStructure.hasFlag(32768)) && (localStructure.hasFlag(131072))) {
        localStructure.updateFlags();
      }
    }

    for (int i = 0; i < this.tileCounts.length; i++) {
      if ((this.tileCounts[i] <= 0) ||
        (this.rules.goodsTypes[i].selectedIndex != 0)) continue;
      this.rules.goodsTypes[i].setSelected(1);
      this.rules.goodsTypes[i].reserved = true;
    }
  }

  public final boolean updateUnitTrends(boolean paramBoolean)
  {
    Structure[] arrayOfStructure = getUnitsByKind(2);
    boolean bool = false;
    for (int j = 0; j < arrayOfStructure.length; j++) {
      Structure localStructure1 = arrayOfStructure[j];
      if (!localStructure1.isBuilding())
      {
        int m = 0;
        int k; if (localStructure1.bonusLevels != null)
          for (k = 0; k < localStructure1.bonusLevels.length; k++) m += localStructure1.bonusLevels[k];
        if (localStructure1.applyUpgrades() == true) bool = true;

        if (paramBoolean)
        {
          int i1 = 0;
          for (k = 0; k < localStructure1.bonusLevels.length; k++) i1 += localStructure1.bonusLevels[k];
          k = -1;
          if (i1 > m) k = 33;
          else if (i1 < m) k = 34;
          if (k != -1) {
            int i2 = 20;
            if (k == 33) i2 = 30;
            Structure localStructure2 = this.cells[localStructure1.row][localStructure1.col].getOccupant();
            if (localStructure2 == null) localStructure1.cachePath(k, i2, true); else
              if (localStructure2 == localStructure1) localStructure2.cachePath(k, i2, true);
          }
        }
      }
    }
    return bool;
  }

  public final void updateMorale(boolean paramBoolean) {
    int[] arrayOfInt1 = new int[this.rules.facilityTypes.length];

    for (int i = 0; i < this.units.size(); i++) {
      Structure localStructure1 = (Structure)this.units.elementAt(i);
      if ((!localStructure1.getTerrain().hasFlag(32768)) || (localStructure1.isBuilding())) {
        continue;
      }
      System.arraycopy(localStructure1.modifiers, 0, arrayOfInt1, 0, arrayOfInt1.length);
      localStructure1.recalcModifiers();
      if ((!paramBoolean) || (localStructure1.getTerrainType().unitKind == 2)) {
        continue;
      }
      int j = 0;
      int k = 0;
      for (k = 0; k < localStructure1.modifiers.length; k++) j += (localStructure1.modifiers[k] / 5 - arrayOfInt1[k] / 5);
      k = -1;
      if (j > 0) k = 31; else if (j < 0) k = 32;
      if (k != -1) {
        int m = 20;
        if (k == 31) m = 30;
        Structure localStructure2 = this.cells[localStructure1.row][localStructure1.col].getOccupant();
        if (localStructure2 == null) localStructure1.cachePath(k, m, true); else
          if (localStructure2 == localStructure1) localStructure2.cachePath(k, m, true);
      }
    }
  }

  public final boolean inBounds(int paramInt1, int paramInt2) {
    return (paramInt2 >= 0) && (paramInt2 < this.cells.length) &&
      (paramInt1 >= 0) && (paramInt1 < this.cells[paramInt2].length);
  }

  public final int getColumns() {
    return this.cells.length > 0 ? this.cells[0].length : 0;
  }

  public final int getRows() {
    return this.cells.length;
  }

  public final Structure getLinkedUnit(int paramInt1, int paramInt2) {
    Tile localTile = this.cells[paramInt2][paramInt1];
    return localTile.linkCol == -1 ? null : this.cells[localTile.linkRow][localTile.linkCol].structure;
  }

  public final Structure[] getUnitsInArea(int paramInt1, int paramInt2, int paramInt3) {
    Vector localVector = new Vector();
    int[] arrayOfInt = getTileRect(paramInt2, paramInt3);
    if (arrayOfInt == null) return GameEngine.toUnitArray(localVector);

    for (int i = arrayOfInt[1]; i <= arrayOfInt[3]; i++) {
      for (int j = arrayOfInt[0]; j <= arrayOfInt[2]; j++) {
        Structure localStructure = this.cells[i][j].getStructure();
        if (localStructure == null) continue; if (localStructure.getTerrainType().unitKind != paramInt1) {
          continue;
        }
        localVector.addElement(localStructure);
      }
    }

    return GameEngine.toUnitArray(localVector);
  }

  public final Structure[] getUnitsByKind(int paramInt)
  {
    return GameEngine.toUnitArray(this.unitsByKind[paramInt]);
  }

  // The anchor cells of the structures of a kind (Structure.loadNeighbours).
  public final Tile[] cellsOfType(int paramInt)
  {
    Structure[] arrayOfStructure = getUnitsByKind(paramInt);
    Tile[] arrayOfTile = new Tile[arrayOfStructure.length];
    for (int i = 0; i < arrayOfStructure.length; i++) {
      arrayOfTile[i] = this.cells[arrayOfStructure[i].row][arrayOfStructure[i].col];
    }
    return arrayOfTile;
  }

  public final Tile getCellAt(float paramFloat1, float paramFloat2) {
    int[] arrayOfInt = this.rules.screenToTile((int)paramFloat1, (int)paramFloat2);
    return inBounds(arrayOfInt[0], arrayOfInt[1]) ? this.cells[arrayOfInt[1]][arrayOfInt[0]] : null;
  }

  public final int[] getTileRect(int paramInt1, int paramInt2) {
    Structure localStructure = this.cells[paramInt2][paramInt1].getOccupant();
    if (localStructure == null) return null;
    Unit localUnit = localStructure.getTerrainType();
    this.rectBuffer[0] = (localStructure.col - (localUnit.slotsA[0].length - 1));
    this.rectBuffer[2] = localStructure.col;
    this.rectBuffer[1] = (localStructure.row - (localUnit.slotsA.length - 1));
    this.rectBuffer[3] = localStructure.row;
    return this.rectBuffer;
  }

  public final int getRouteIndex(int paramInt1, int paramInt2) {
    int i = this.cells[paramInt2][paramInt1].getUnit().cycleCount;
    if (i == -1) return -1;

    // Bit mask of neighbours that do not share this tile's cycle
    int j = 0;
    int m;
    for (int k = 0; k < GameEngine.directionOffsetsA.length; k++) {
      int n = GameEngine.directionOffsetsA[k][0] + paramInt1;
      int i1 = GameEngine.directionOffsetsA[k][1] + paramInt2;
      Unit localUnit = (inBounds(n, i1)) && (this.cells[i1][n].getUnit() != null) ? this.cells[i1][n].getUnit() : null;
      m = localUnit == null ? -1 : localUnit.cycleCount;
      if (i != m) j |= 1 << k;
    }
    if (j == 0) {
      int k = this.rules.shopItems[i].unitCost;
      Screen localScreen = k >= 100 ? this.rules.spriteSetB : this.rules.spriteSetA;
      m = localScreen.animations[(k % 100)].frameCount() - 1;
    } else {
      m = j - 1;
    }
    return m;
  }

  public final int countAdjacentAllies(int paramInt1, int paramInt2, app.map.Unit paramCharacter) {
    int i = 0;
    Tile localTile1 = this.cells[paramInt2][paramInt1];
    if (localTile1.linkCol == -1) {
      return i;
    }
    Tile localTile2 = this.cells[localTile1.linkRow][localTile1.linkCol];

    for (int j = 0; j < this.rules.characterList.size(); j++) {
      app.map.Unit localCharacter = (app.map.Unit)this.rules.characterList.elementAt(j);
      if ((localCharacter.side != 1) || (localCharacter.targetSite == null) || (localCharacter == paramCharacter) ||
        (!BitUtil.isSet(localCharacter.flags, 16)))
      {
        continue;
      }
      Tile localTile3 = this.rules.mapData.cells[localCharacter.targetSite.row][localCharacter.targetSite.col];
      if ((localTile3.linkCol != localTile2.col) || (localTile3.linkRow != localTile2.row)) {
        continue;
      }
      i++;
    }

    return i;
  }

  public final void refreshAll() {
    for (int i = this.viewTop - 1; i <= this.viewBottom; i++) {
      for (int j = this.viewLeft - 1; j <= this.viewRight; j++) {
        this.cells[i][j].refreshTile();
      }
    }
    for (int i = 0; i < this.units.size(); i++)
      ((Structure)this.units.elementAt(i)).relinkUnits();
    rebuildAll();
  }

  private void rebuildAll()
  {
    this.tileCounts = new int[this.rules.goodsTypes.length];
    rebuildIndexes();
    computeZones();
    updateControl();
    updateUnitTrends(false);
    updateTileValues(false);
    updateMorale(false);
    resetActions();
    setTurnActive(false);

    this.rules.statsCollection.refresh();
  }

  public final void updateTileValues(boolean paramBoolean)
  {
    for (int i = this.viewTop; i < this.viewBottom; i++) {
      for (int j = this.viewLeft; j < this.viewRight; j++) {
        if (this.cells[i][j].isLocked() == true)
        {
          continue;
        }
        int m = this.cells[i][j].tileValue;
        Tile localTile = this.cells[i][j];
        Structure localStructure = localTile.getStructure();
        Unit localUnit = localTile.getUnit();
        this.cells[i][j].tileValue = 0;
        if (localStructure != null) {
          this.cells[i][j].tileValue = localStructure.computeDefense();
          if (this.cells[i][j].structure != null)
            this.cells[i][j].structure.strength = this.cells[i][j].tileValue;
        }
        else if (localUnit != null) {
          this.cells[i][j].tileValue += localUnit.getIncome();
        }

        int k = this.cells[i][j].tileValue;
        if ((!paramBoolean) || (m == k) || (m == 0)) {
          continue;
        }
        Structure localStructure2 = this.cells[i][j].getStructure();
        if ((localStructure2 == null) || (localStructure2.col != j) || (localStructure2.row != i)) {
          continue;
        }
        if ((!paramBoolean) || (!localStructure2.getTerrain().hasFlag(32768))) {
          continue;
        }
        int n = -1;
        if (m < k) n = 29; else n = 30;
        Structure localStructure3 = this.cells[i][j].getOccupant();
        if (localStructure3 == null) localStructure2.cachePath(n, 20, true); else
          if (localStructure3 == this.cells[i][j].structure) localStructure3.cachePath(n, 20, true);
      }
    }
  }

  public final void setTurnActive(boolean paramBoolean) {
    for (int i = 0; i < this.units.size(); i++) {
      Structure localStructure = (Structure)this.units.elementAt(i);
      if (localStructure.getTerrain().unitKind == 9) {
        if (paramBoolean) localStructure.dirty = true; else
          localStructure.loadNeighbours();
      }
    }
  }

  public final void finishTurnActions() {
    for (int i = 0; i < this.units.size(); i++) {
      Structure localStructure = (Structure)this.units.elementAt(i);
      if ((localStructure.getTerrain().unitKind == 9) && (localStructure.dirty == true))
        localStructure.loadNeighbours();
    }
  }

  public final void resetActions()
  {
    for (int i = 0; i < this.units.size(); i++) {
      Structure localStructure = (Structure)this.units.elementAt(i);
      if (localStructure.getTerrain().unitKind == 0)
        localStructure.computeLimits();
    }
  }

  public final void clearCell(Tile paramTile)
  {
    if (paramTile.linkCol != -1) {
      paramTile = this.cells[paramTile.linkRow][paramTile.linkCol];
    }
    Unit localUnit = paramTile.getUnit();

    if (paramTile.getOccupant() != null) {
      localUnit = paramTile.getOccupant().getTerrainType();
    }
    for (int i = 0; i < localUnit.slotsA.length; i++) {
      for (int j = 0; j < localUnit.slotsA[i].length; j++) {
        int k = paramTile.col - (localUnit.slotsA[i].length - 1) + j;
        int m = paramTile.row - (localUnit.slotsA.length - 1) + i;
        Tile localTile = this.rules.mapData.cells[m][k];
        if (localTile.structure != null) this.rules.mapData.units.removeElement(localTile.structure);
        Structure localStructure = localTile.getStructure();
        if (localStructure != null) localStructure.demolish(); else
          localTile.clearStructure();
      }
    }
    if (!this.loading) {
      updateControl();
      updateUnitTrends(true);
      updateTileValues(true);
      updateMorale(true);
      resetActions();
      setTurnActive(true);
    }
  }

  public final void parseMap(String paramString) {
    this.loading = true;
    try {
      String[] arrayOfString1 = StringUtil.split(paramString, "\n", true);
      GameEngine.parseHeader(arrayOfString1[0]);
      String[] arrayOfString2 = StringUtil.split(arrayOfString1[1], "\t", true);
      this.cells = new Tile[arrayOfString2.length][];
      for (int i = 0; i < this.cells.length; i++) {
        String[] arrayOfString3 = StringUtil.split(arrayOfString2[i], ",", true);
        this.cells[i] = new Tile[arrayOfString3.length];
        for (int j = 0; j < arrayOfString3.length; j++)
        {
          Tile localTile = new Tile(j, i);
          String[] arrayOfString4 = StringUtil.split(arrayOfString3[j], "&", true);
          localTile.setType(Integer.parseInt(arrayOfString4[0]), Integer.parseInt(arrayOfString4[1]));
          this.cells[i][j] = localTile; }
      }
      for (int i = 2; i < arrayOfString1.length; i++) {
        String[] arrayOfString3 = StringUtil.split(arrayOfString1[i], "\t", true);

        for (int j = 0; j < this.cells.length; j++) {
          String[] arrayOfString5 = StringUtil.split(arrayOfString3[j], ",", true);
          for (int k = 0; k < arrayOfString5.length; k++) {
            String[] arrayOfString4 = StringUtil.split(arrayOfString5[k], "&", true);
            short s1 = Short.parseShort(arrayOfString4[0]);
            short s2 = Short.parseShort(arrayOfString4[1]);
            if (s1 != -1) {
              this.cells[j][k].links.addElement(new short[] { s1, s2 });
            }
          }
        }
      }
    }
    finally {
      this.loading = false;
    }
  }

  public final void save(OutputStream paramOutputStream) throws IOException {
    paramOutputStream.write((byte)this.viewLeft);
    paramOutputStream.write((byte)this.viewTop);
    paramOutputStream.write((byte)this.viewRight);
    paramOutputStream.write((byte)this.viewBottom);
    for (int i = this.viewTop - 1; i <= this.viewBottom + 1; i++) {
      for (int j = this.viewLeft - 1; j <= this.viewRight + 1; j++) {
        this.cells[i][j].save(paramOutputStream);
      }
    }
    DataStream.writeShort(paramOutputStream, (short)this.units.size());
    for (int i = 0; i < this.units.size(); i++) {
      ((Structure)this.units.elementAt(i)).save(paramOutputStream);
    }
  }

  public final void load(InputStream paramInputStream)
    throws IOException
  {
    try
    {
      this.loading = true;

      this.viewLeft = DataStream.readBytes(paramInputStream, 1)[0];
      this.viewTop = DataStream.readBytes(paramInputStream, 1)[0];
      this.viewRight = DataStream.readBytes(paramInputStream, 1)[0];
      this.viewBottom = DataStream.readBytes(paramInputStream, 1)[0];

      for (int i = this.viewTop - 1; i <= this.viewBottom + 1; i++) {
        for (int j = this.viewLeft - 1; j <= this.viewRight + 1; j++) {
          this.cells[i][j].load(paramInputStream);
        }
      }
      this.units = new Vector();
      short s = DataStream.readShort(paramInputStream);
      for (int j = 0; j < s; j++) {
        Structure localStructure = new Structure();
        localStructure.load(paramInputStream);
        this.units.addElement(localStructure);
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
    computeZones();
  }

  public final void rebuildIndexes() {
    if (this.loading == true) {
      return;
    }
    if (this.unitsByType == null) this.unitsByType = new Vector[this.rules.shopItems.length];
    int i;
    for (i = 0; i < this.unitsByType.length; i++) {
      if (this.unitsByType[i] == null) this.unitsByType[i] = new Vector(); else {
        this.unitsByType[i].removeAllElements();
      }
    }

    for (i = 0; i < this.units.size(); i++) {
      Structure localStructure = (Structure)this.units.elementAt(i);
      int j = localStructure.getTerrainId();
      if (j == -1)
        continue;
      this.unitsByType[j].addElement(localStructure);
    }

    if (this.unitsByKind == null) this.unitsByKind = new Vector[64];
    for (i = 0; i < this.unitsByKind.length; i++) {
      if (this.unitsByKind[i] == null) this.unitsByKind[i] = new Vector(); else {
        this.unitsByKind[i].removeAllElements();
      }
    }
    for (i = 0; i < this.units.size(); i++) {
      Structure localStructure = (Structure)this.units.elementAt(i);
      Unit localUnit = localStructure.getTerrain();
      if (localUnit.unitKind == -1) {
        continue;
      }
      this.unitsByKind[localUnit.unitKind].addElement(localStructure);
    }

    this.pendingEvents.removeAllElements();
  }

  public final Structure[] getVisibleUnits()
  {
    for (int i = 0; i < this.pendingEvents.size(); i++) {
      Object[] arrayOfObject1 = (Object[])this.pendingEvents.elementAt(i);
      if (((Integer)arrayOfObject1[0]).intValue() != 65536) continue;
      return (Structure[])arrayOfObject1[1];
    }

    Vector localVector = new Vector();
    for (int i = 0; i < this.rules.shopItems.length; i++) {
      if ((this.rules.shopItems[i] == null) || (!this.rules.shopItems[i].hasFlag(65536)))
        continue;
      for (int j = 0; j < this.unitsByType[i].size(); j++)
        localVector.addElement(this.unitsByType[i].elementAt(j));
    }
    Object[] arrayOfObject;
    arrayOfObject = new Object[2];
    arrayOfObject[0] = new Integer(65536);
    arrayOfObject[1] = GameEngine.toUnitArray(localVector);
    this.pendingEvents.addElement(arrayOfObject);
    return (Structure[])arrayOfObject[1];
  }
}
