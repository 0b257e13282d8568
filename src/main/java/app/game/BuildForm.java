package app.game;

import java.io.IOException;

import android.graphics.Matrix;

import app.map.MapBoard;
import app.map.Tile;
import app.records.Unit;
import game.state.GameEngine;
import ralrarex.android.menu.Event;
import ralrarex.android.ui.Graphics;

/**
 * Building on the inn's lot (GameEngine.buildForm), opened from the build menu (FacilityScreen 15), which hands it
 * the facility chosen (select) or the removal (reset). It takes the place of the whole stack and gives it back to the
 * map (GameEngine.mainTask) when its soft key 2 closes it.
 *
 * mode 1 places a facility: the cursor is its anchor cell (its lower right cell); OK or a tap on it builds it there,
 * a drag that begins on it moves it, any other drag moves the view. mode 2 lays corridor: OK or a touch starts it on
 * the cursor's cell (step 1), the cursor moved with the keys or the finger lays it along, and OK or the finger's
 * release ends it (step 0). mode 0 removes: OK or a tap on something of the lot asks whether to remove it. Every cell
 * of corridor and every facility is paid for when it is laid; a facility of flag 64 also takes one of its builds left
 * (GameEngine.buildRemaining), which its removal gives back.
 */
public final class BuildForm extends GameForm {
	/** place() results. */
	static final int PLACED = 0;
	static final int REFUSED_LIMIT = 1;
	static final int REFUSED_MONEY = 2;
	static final int REFUSED_SITE = 3;

	/** 0 while the cursor moves; 1 while corridor is laid. */
	public int step;
	/** 0 remove, 1 place a facility, 2 lay corridor. */
	public int mode;

	/** The facility or corridor chosen (a shopItems index), -1 when removing. */
	private int chip = -1;
	/** The cursor's cell. */
	private int cursorCol;
	private int cursorRow;
	/** The last cell the laying of corridor reached. */
	private int lastCol;
	private int lastRow;
	/** The touch going on: 1 it moves the facility, 2 it lays corridor, 3 it moves the view; 0 none. */
	private int dragging;
	private boolean dragged;
	private int[] touchStart;
	private int lastX;
	private int lastY;
	/** The cell under the last touch, and a tap waiting for the update. */
	private Tile touchCell;
	private Tile tap;
	/** The question before a removal, and the cell it asks about. */
	private FacilityScreen question;
	private Tile removal;

	public BuildForm() {
		super(3);
	}

	/** The removal: nothing chosen. */
	public void reset() {
		chip = -1;
		mode = 0;
		step = 0;
	}

	/** The facility or corridor to build, a GameEngine.shopItems index: walkable chips are laid as corridor. */
	public void select(int chipIndex) {
		chip = chipIndex;
		Unit type = GameEngine.getInstance().shopItems[chipIndex];
		// A chip with flag 4 and without flag 1024 is laid cell by cell as corridor (mode 2).
		// Every other chip is placed whole as a facility (mode 1).
		mode = type.hasFlag(4) && !type.hasFlag(1024) ? 2 : 1;
		step = 0;
	}

	@Override
	public boolean open() throws IOException {
		super.open();
		setSoftKeyLabels(GameEngine.softKeyLabels[0], GameEngine.softKeyLabels[2]);
		// The cursor starts on the cell under the middle of the map area: x 120, and y halfway
		// between the bar and the board's bottom. Off the map, it keeps its last cell.
		Tile middle = CityView.cellAt(gameState, 120, (CityView.BAR_HEIGHT + screen.getContentHeight()) / 2);
		if (middle != null) {
			cursorCol = middle.col;
			cursorRow = middle.row;
		}
		dragging = 0;
		tap = null;
		question = null;
		return true;
	}

	@Override
	public boolean update() throws IOException, InterruptedException {
		super.update();
		// The question was pushed above this form, so its answer is read on the first update after
		// it closes. Only resultCode 0, the first of its two answers, removes; any other answer
		// drops the removal.
		if (question != null) {
			if (question.resultCode == 0)
				remove(removal.col, removal.row);
			question = null;
			removal = null;
		}
		// Taps are acted on here, in update order, not in handleEvent. In mode 1, a tap on a cell
		// the facility covers builds it; elsewhere it moves the cursor. Mode 2 never gets a tap.
		if (tap != null) {
			Tile tile = tap;
			tap = null;
			if (mode == 0) {
				moveCursor(tile.col, tile.row);
				return askRemoval();
			}
			if (mode == 1) {
				if (covers(tile))
					return build();
				moveCursor(tile.col, tile.row);
			}
		}
		if (GameEngine.checkKey(2))
			return frameLimiter.pushTask(gameState.mainTask);
		int col = cursorCol;
		int row = cursorRow;
		if (uiManager.isRepeated(131072))
			row--;
		if (uiManager.isRepeated(524288))
			row++;
		if (uiManager.isRepeated(65536))
			col--;
		if (uiManager.isRepeated(262144))
			col++;
		if (col != cursorCol || row != cursorRow) {
			// While laying, a key move that stays on the map lays corridor up to the new cell. A
			// move off the map does nothing.
			if (step == 1) {
				if (moveCursor(col, row)) {
					CityView.showCell(gameState, gameState.mapData.cells[row][col]);
					return layTo(col, row);
				}
			} else if (moveCursor(col, row))
				CityView.showCell(gameState, gameState.mapData.cells[row][col]);
		}
		if (uiManager.isPressed(1048576)) {
			if (mode == 0)
				return askRemoval();
			if (mode == 1)
				return build();
			// In mode 2 OK toggles: the first press starts laying on the cursor's cell, the next
			// ends it.
			if (step == 1) {
				step = 0;
				return true;
			}
			return startLaying(cursorCol, cursorRow);
		}
		return true;
	}

	/** Starts laying corridor on the cell (step 1); a refusal for the limit or the money ends it at once. */
	private boolean startLaying(int col, int row) {
		lastCol = col;
		lastRow = row;
		step = 1;
		int result = place(col, row);
		// A site refusal does not end the laying, so a line can run across a built cell and go on
		// beyond it.
		if (result == REFUSED_LIMIT || result == REFUSED_MONEY)
			step = 0;
		return report(result);
	}

	/** Builds the facility at the cursor; a refusal is told. */
	private boolean build() {
		return report(place(cursorCol, cursorRow));
	}

	/** Lays corridor from the last cell laid to (col, row), column first; a refusal ends the laying. */
	private boolean layTo(int col, int row) {
		// Column first: from (2,3) to (4,5) it lays (3,3), (4,3), (4,4), (4,5), each paid on its
		// own. A site refusal skips only that cell.
		while (lastCol != col || lastRow != row) {
			if (lastCol != col)
				lastCol += lastCol < col ? 1 : -1;
			else
				lastRow += lastRow < row ? 1 : -1;
			int result = place(lastCol, lastRow);
			if (result == REFUSED_LIMIT || result == REFUSED_MONEY) {
				step = 0;
				return report(result);
			}
		}
		return true;
	}

	/** Tells why a facility was not built: the build menu's own messages. */
	private boolean report(int result) {
		if (result == REFUSED_LIMIT)
			return frameLimiter.insertAfter(this, FacilityScreen.create("これ以上建てられません\n既存の建物を撤去してください"));
		if (result == REFUSED_MONEY)
			return frameLimiter.insertAfter(this, FacilityScreen.create("資金が足りません"));
		return true;
	}

	/** Asks whether to remove what stands on the cursor's cell; nothing is asked on free land. */
	private boolean askRemoval() {
		Tile tile = gameState.mapData.cells[cursorRow][cursorCol];
		if (!canRemove(tile))
			return true;
		removal = tile;
		question = FacilityScreen.createWithText(formatTemplate("<0>を撤去しますか？", tile.getName()), "はい\tいいえ");
		return frameLimiter.insertAfter(this, question);
	}

	/** Moves the cursor to a cell of the map; false off the map. */
	private boolean moveCursor(int col, int row) {
		if (!gameState.mapData.inBounds(col, row))
			return false;
		cursorCol = col;
		cursorRow = row;
		return true;
	}

	/**
	 * Builds the chosen facility (or a cell of corridor) with its anchor cell at (col, row): PLACED, or why not
	 * (REFUSED_LIMIT no builds left, REFUSED_MONEY not enough money, REFUSED_SITE the cells are not free land of the
	 * lot). Corridor laid where the same corridor lies costs nothing and counts as PLACED.
	 */
	int place(int col, int row) {
		Unit type = gameState.shopItems[chip];
		MapBoard map = gameState.mapData;
		// Passing again over the same corridor is free, so a drag back over laid cells is not
		// charged twice.
		if (mode == 2 && map.inBounds(col, row) && map.cells[row][col].getUnit() == type)
			return PLACED;
		if (type.hasFlag(64) && gameState.buildRemaining[type.index] <= 0)
			return REFUSED_LIMIT;
		// A cost of 0 or less is never refused, and a cost equal to the funds is allowed. The
		// bar's red price follows the same rule.
		if (type.unitCost > 0 && type.unitCost > gameState.saveData.funds[0])
			return REFUSED_MONEY;
		if (!isFree(type, col, row))
			return REFUSED_SITE;
		// Money and builds are taken only after every check passes, so a refusal leaves both as
		// they were.
		if (type.unitCost > 0)
			gameState.spendMoney(type.unitCost);
		if (type.hasFlag(64))
			gameState.buildRemaining[type.index]--;
		map.getCellFor(chip, col, row);
		refreshMap();
		return PLACED;
	}

	/** Removes what stands on the cell (a whole facility with all its cells); false when nothing may be removed there. */
	boolean remove(int col, int row) {
		MapBoard map = gameState.mapData;
		Tile tile = map.cells[row][col];
		if (!canRemove(tile))
			return false;
		Unit type = tile.getUnit();
		// On a cell with an occupant, the occupant's terrain type, not the cell's chip, decides
		// whether a build is given back.
		if (tile.getOccupant() != null)
			type = tile.getOccupant().getTerrainType();
		map.clearCell(tile);
		refreshMap();
		if (type.hasFlag(64))
			gameState.buildRemaining[type.index]++;
		return true;
	}

	/** Something of the lot stands on the cell. */
	private boolean canRemove(Tile tile) {
		return gameState.mapData.inLot(tile.col, tile.row) && !isFreeLand(tile);
	}

	/** All the cells the facility covers with its anchor at (col, row) are free land of the lot. */
	private boolean isFree(Unit type, int col, int row) {
		MapBoard map = gameState.mapData;
		// The anchor is the lower right cell. A facility 2 wide and 3 high anchored at (5,7)
		// covers columns 4–5 and rows 5–7.
		for (int r = row - (type.getHeight() - 1); r <= row; r++) {
			for (int c = col - (type.getWidth() - 1); c <= col; c++) {
				// inBounds comes first, so cells is only read for cells on the map. A facility
				// reaching off the map is refused.
				if (!map.inBounds(c, r) || !map.inLot(c, r) || !isFreeLand(map.cells[r][c]))
					return false;
			}
		}
		return true;
	}

	private static boolean isFreeLand(Tile tile) {
		// A cell with a chip, or with a linkCol other than -1, counts as built.
		return tile.getUnit() == null && tile.linkCol == -1;
	}

	/** After a change of the map: its indexes, the guests' ways and the facilities' figures (as MapBoard.clearCell). */
	private void refreshMap() {
		MapBoard map = gameState.mapData;
		map.rebuildIndexes();
		map.updateCombinations();
		map.updateEfficacies(true);
		map.updateTileValues(true);
		map.updateZoneBonus(true);
		map.resetActions();
		map.setTurnActive(true);
		gameState.statsCollection.refresh();
	}

	/** Whether the cell is one of the chosen facility's cells at the cursor. */
	private boolean covers(Tile tile) {
		Unit type = gameState.shopItems[chip];
		// This is the same rectangle that isFree checks, anchored at the cursor.
		return tile.col <= cursorCol && tile.col > cursorCol - type.getWidth() && tile.row <= cursorRow
				&& tile.row > cursorRow - type.getHeight();
	}

	@Override
	public boolean handleEvent(Event event) {
		if (!CityView.isTouchCell(event.item))
			return true;
		int[] point = CityView.touchPoint(event.item);
		Tile tile = CityView.cellAt(gameState, point[0], point[1]);
		switch (event.action) {
			case 0:
				dragged = false;
				touchStart = point;
				lastX = point[0];
				lastY = point[1];
				touchCell = tile;
				dragging = 3;
				// The touch-down decides what the whole touch does. In mode 1, a touch on the
				// facility drags it. In mode 2, laying starts at once. Otherwise the touch moves
				// the view.
				if (tile != null && mode == 1 && covers(tile))
					dragging = 1;
				else if (tile != null && mode == 2) {
					dragging = 2;
					moveCursor(tile.col, tile.row);
					startLaying(tile.col, tile.row);
				}
				break;
			case 7:
				// touchPoint gives a touch cell's middle, so moves inside one 16-unit touch cell
				// bring the same point and are dropped.
				if (dragging == 0 || (point[0] == lastX && point[1] == lastY))
					break;
				dragged = true;
				if (dragging == 3)
					CityView.scrollBy(gameState, point[0] - lastX, point[1] - lastY);
				else if (tile != null && touchCell != null && tile != touchCell) {
					if (dragging == 1)
						moveCursor(cursorCol + tile.col - touchCell.col, cursorRow + tile.row - touchCell.row);
					else if (step == 1) {
						moveCursor(tile.col, tile.row);
						layTo(tile.col, tile.row);
					}
					touchCell = tile;
				}
				lastX = point[0];
				lastY = point[1];
				break;
			case 6:
				// A tap is a touch that never moved and did not lay corridor. Its cell is the one
				// where the touch began. dragging 0 drops a release that has no touch-down.
				if (dragging != 0 && !dragged && dragging != 2 && touchStart != null)
					tap = CityView.cellAt(gameState, touchStart[0], touchStart[1]);
				if (dragging == 2)
					step = 0;
				dragging = 0;
				break;
		}
		return false;
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		int width = screen.getContentWidth();
		int height = screen.getContentHeight();
		CityView.drawMap(g, gameState, width, height, frameCount);
		Matrix saved = CityView.applyZoom(g, gameState);
		try {
			if (mode == 0) {
				g.setColor(Graphics.rgb(255, 60, 60));
				CityView.drawCell(g, gameState, cursorCol, cursorRow);
			} else {
				Unit type = gameState.shopItems[chip];
				boolean free = isFree(type, cursorCol, cursorRow);
				g.setColor(free ? Graphics.rgb(80, 160, 255) : Graphics.rgb(255, 60, 60));
				for (int r = cursorRow - (type.getHeight() - 1); r <= cursorRow; r++) {
					for (int c = cursorCol - (type.getWidth() - 1); c <= cursorCol; c++)
						CityView.drawCell(g, gameState, c, r);
				}
				// The half-blended facility is drawn over the outline. The blend is put back at
				// once so the bar is drawn plain.
				g.setBlend(1, 160, 95);
				gameState.drawFacility(g, type, GameEngine.gridX(cursorCol, cursorRow) + gameState.camera.getScrollX(),
						GameEngine.gridY(cursorCol, cursorRow) + gameState.camera.getScrollY());
				g.setBlend(0, 255, 0);
			}
		} finally {
			// The zoom matrix is taken off in finally, so the bar is always drawn unzoomed.
			g.setMatrix(saved);
		}
		drawBar(g, width);
		// Touch cells are added only while this form is on top, so a question above it gets the
		// touches.
		if (frameLimiter.peekTask() == this)
			CityView.addTouchCells(g, width, height);
	}

	/** The bar at the top: what is built and its price (red when the money is short), the money left. */
	private void drawBar(Graphics g, int width) {
		g.setBlend(1, 160, 95);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0f, 0f, width, CityView.BAR_HEIGHT - 4);
		g.setBlend(0, 255, 0);
		g.setColor(Graphics.rgb(255, 255, 255));
		String name = translate("撤去");
		if (chip != -1) {
			Unit type = gameState.shopItems[chip];
			name = type.unitName + " " + formatYen(type.unitCost);
			if (type.unitCost > gameState.saveData.funds[0])
				g.setColor(Graphics.rgb(255, 80, 80));
		}
		g.drawString(loadFont("10,,+1"), name, 6f, 4f);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawString(loadFont("10,,+1"), formatYen(gameState.saveData.funds[0]), width - 6, 4f, 4);
	}

	@Override
	public String toString() {
		return "BuildForm:" + mode + ":" + step;
	}
}
