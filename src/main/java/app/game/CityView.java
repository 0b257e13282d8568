package app.game;

import java.io.IOException;
import java.util.Vector;

import android.graphics.Matrix;

import app.map.MapBoard;
import app.map.Structure;
import app.map.Tile;
import app.menu.MenuScene;
import game.state.Camera;
import game.state.GameEngine;
import ralrarex.android.menu.Cell;
import ralrarex.android.menu.Event;
import ralrarex.android.menu.Item;
import ralrarex.android.ui.Graphics;

/**
 * The inn map, the form at the bottom of the stack while a game runs (GameEngine.mainTask). It paints the map and the
 * status bar, moves the view (arrow keys or a drag; '*' and '#' or the buttons at the lower right zoom), runs the
 * clock while no other form is open, chooses the cell under a tap, opens the detail of a facility tapped or chosen
 * (OK; without a choice the cell in the middle of the view) and opens the main menu (its soft key).
 *
 * The map painting and the view's helpers are static: BuildForm, which takes the map's place while building, uses
 * them too. A point of the map (pixels of GameEngine.gridX/gridY) lands on the board at
 * (point + the camera's scroll) * zoom, the zoom taken about the lower left corner of the status bar.
 */
public final class CityView extends GameForm {
	/** Height of the status bar at the top of the board. */
	static final int BAR_HEIGHT = 24;
	/** Touches reach the forms as items: the board is covered with touch cells of this size. */
	static final int TOUCH_CELL = 16;
	/** The touch cells' item type: MenuScene has no handling of its own for it. */
	private static final int TOUCH_TYPE = 17;
	/** Flag 2: a touch cell gets a touch only where no other item is. */
	private static final Cell TOUCH_OPTION = Cell.of(2);
	/** The zoom steps in percent. */
	private static final int[] ZOOMS = { 50, 75, 100 };
	/** The keys that zoom out ('*') and in ('#'); the buttons on the board press them. */
	static final int KEY_ZOOM_OUT = 10;
	static final int KEY_ZOOM_IN = 11;
	/** The soft key that opens the main menu (GameEngine.softKeyLabels index). */
	private static final int LABEL_MENU = 1;
	/** Board units the arrow keys move the view per frame. */
	private static final int SCROLL_SPEED = 8;

	/** The map the view was last set up for; another map (a new or loaded game) gets the view on the inn. */
	private MapBoard shownMap;
	/** The chosen cell, or null. */
	private Tile selected;
	/** The touch going on: where it began and where it is now (board units), and whether it has moved. */
	private boolean touching;
	private int touchX, touchY;
	private int lastX, lastY;
	private boolean dragged;
	/** A tap waiting for the next update: the board point, or null. */
	private int[] tap;

	public CityView() {
		super(2);
	}

	@Override
	public boolean open() throws IOException {
		super.open();
		setSoftKeyLabels(GameEngine.softKeyLabels[LABEL_MENU], GameEngine.softKeyLabels[0]);
		touching = false;
		tap = null;
		return true;
	}

	/** The board changed its size: the view is kept over the map. */
	public void rebuild() {
		Camera camera = GameEngine.getInstance().camera;
		scrollTo(GameEngine.getInstance(), camera.getScrollX(), camera.getScrollY());
	}

	@Override
	public boolean update() throws IOException, InterruptedException {
		super.update();
		// A new or loaded game brings another MapBoard. The selected Tile belongs to the old map,
		// so it is dropped and the view goes to the inn.
		if (gameState.mapData != shownMap) {
			shownMap = gameState.mapData;
			selected = null;
			showInn(gameState);
		}
		if (tap != null) {
			int[] point = tap;
			tap = null;
			selected = cellAt(gameState, point[0], point[1]);
			// A tap on a cell without a facility still chooses the cell, and OK then acts on that
			// cell.
			if (selected != null && openFacility(selected))
				return true;
		}
		if (GameEngine.checkKey(LABEL_MENU))
			return frameLimiter.insertAfter(this, new FacilityScreen(2));
		if (uiManager.isPressed(1048576)) {
			Tile tile = selected != null ? selected : cellAt(gameState, 120, (BAR_HEIGHT + screen.getContentHeight()) / 2);
			if (tile != null && openFacility(tile))
				return true;
		}
		if (uiManager.isPressed(1 << KEY_ZOOM_OUT))
			zoomBy(gameState, -1);
		if (uiManager.isPressed(1 << KEY_ZOOM_IN))
			zoomBy(gameState, 1);
		int dx = 0;
		int dy = 0;
		// Held, not repeated, keys scroll SCROLL_SPEED board units every frame. Opposite keys
		// cancel out.
		if (uiManager.isHeld(65536))
			dx += SCROLL_SPEED;
		if (uiManager.isHeld(262144))
			dx -= SCROLL_SPEED;
		if (uiManager.isHeld(131072))
			dy += SCROLL_SPEED;
		if (uiManager.isHeld(524288))
			dy -= SCROLL_SPEED;
		if (dx != 0 || dy != 0)
			scrollBy(gameState, dx, dy);
		// The clock advances from this update only, not from BuildForm's.
		gameState.tick();
		return true;
	}

	/** The detail of the facility on the cell (FacilityScreen 16); false when no facility stands there. */
	private boolean openFacility(Tile tile) {
		if (tile.getStructure() == null)
			return false;
		FacilityScreen detail = new FacilityScreen(16);
		detail.cursorTarget = tile;
		return frameLimiter.insertAfter(this, detail);
	}

	@Override
	public boolean handleEvent(Event event) {
		if (event.item.type != TOUCH_TYPE)
			return true;
		int[] point = touchPoint(event.item);
		switch (event.action) {
			case 0:
				touching = true;
				dragged = false;
				touchX = lastX = point[0];
				touchY = lastY = point[1];
				break;
			case 7:
				if (touching && (point[0] != lastX || point[1] != lastY)) {
					dragged = true;
					scrollBy(gameState, point[0] - lastX, point[1] - lastY);
					lastX = point[0];
					lastY = point[1];
				}
				break;
			case 6:
				// The tap keeps the point where the touch began, not where it ended.
				if (touching && !dragged)
					tap = new int[] { touchX, touchY };
				touching = false;
				break;
		}
		return false;
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		int width = screen.getContentWidth();
		int height = screen.getContentHeight();
		drawMap(g, gameState, width, height, frameCount);
		if (selected != null) {
			Matrix saved = applyZoom(g, gameState);
			g.setColor(Graphics.rgb(255, 240, 80));
			drawCell(g, gameState, selected.col, selected.row);
			g.setMatrix(saved);
		}
		drawStatusBar(g, gameState, width);
		drawZoomButtons(g, width, height);
		if (frameLimiter.peekTask() == this)
			addTouchCells(g, width, height);
	}

	/** The view on the middle of the inn's lot. */
	static void showInn(GameEngine gameState) {
		MapBoard map = gameState.mapData;
		showCell(gameState, map.cells[(map.lotTop + map.lotBottom) / 2][(map.lotLeft + map.lotRight) / 2]);
	}

	/** The view with the cell in the middle of the board's map area (under the status bar). */
	static void showCell(GameEngine gameState, Tile tile) {
		// (pixelX + 30, pixelY + 15) is the cell's middle. It is brought to (120, 132), the middle
		// of a 240-unit board under the 24-unit bar.
		int[] board = mapToBoard(gameState, tile.pixelX + 30, tile.pixelY + 15);
		scrollBy(gameState, 120 - board[0], 120 + BAR_HEIGHT / 2 - board[1]);
	}

	/** Moves the view by (dx, dy) board units: the map follows the finger, whatever the zoom. */
	static void scrollBy(GameEngine gameState, int dx, int dy) {
		Camera camera = gameState.camera;
		// Board units become map pixels. At zoom 50, a 10-unit drag moves the scroll 20 pixels, so
		// the map under the finger moves 10 units.
		scrollTo(gameState, camera.getScrollX() + dx * 100 / camera.zoom, camera.getScrollY() + dy * 100 / camera.zoom);
	}

	/** Sets the camera's scroll, keeping the middle of the view over the map (MapBoard's zone). */
	static void scrollTo(GameEngine gameState, int scrollX, int scrollY) {
		MapBoard map = gameState.mapData;
		if (map == null)
			return;
		// Camera.focusCell puts a cell's middle (pixelX + 30, pixelY + 15) on the middle of the view.
		Tile point = new Tile();
		// 120 - scroll is the map point at the view's middle. It is clamped into the map's zone,
		// then offset by 30/15 so that focusCell adds them back.
		point.pixelX = GameEngine.clamp(120 - scrollX, map.mapLeft, map.mapLeft + map.mapWidth) - 30;
		point.pixelY = GameEngine.clamp(120 - scrollY, map.mapTop, map.mapTop + map.mapHeight) - 15;
		gameState.camera.focusCell(point);
	}

	/** The next zoom step out (-1) or in (1), the map point in the middle of the board staying there. */
	static void zoomBy(GameEngine gameState, int step) {
		Camera camera = gameState.camera;
		// This finds the largest step not above the current zoom. A zoom between steps snaps down,
		// and one below 50 counts as 50.
		int index = ZOOMS.length - 1;
		while (index > 0 && ZOOMS[index] > camera.zoom)
			index--;
		index = GameEngine.clamp(index + step, 0, ZOOMS.length - 1);
		// The map point under board (120,120) is taken before the zoom changes. It is projected
		// again after, and the scroll shift puts it back at (120,120).
		int[] middle = boardToMap(gameState, 120, 120);
		camera.zoom = ZOOMS[index];
		int[] board = mapToBoard(gameState, middle[0], middle[1]);
		scrollBy(gameState, 120 - board[0], 120 - board[1]);
	}

	/** The map point under a point of the board. */
	static int[] boardToMap(GameEngine gameState, int x, int y) {
		Camera camera = gameState.camera;
		int zoom = camera.zoom;
		// This is the inverse of mapToBoard. At zoom 50 with no scroll, map y 0 lands on board y
		// 12 (24 × 50 / 100), and board y 12 maps back to 0.
		return new int[] { x * 100 / zoom - camera.getScrollX(),
				(y - BAR_HEIGHT * (100 - zoom) / 100) * 100 / zoom - camera.getScrollY() };
	}

	/** Where a map point lands on the board. */
	static int[] mapToBoard(GameEngine gameState, int x, int y) {
		Camera camera = gameState.camera;
		int zoom = camera.zoom;
		return new int[] { (x + camera.getScrollX()) * zoom / 100,
				(y + camera.getScrollY()) * zoom / 100 + BAR_HEIGHT * (100 - zoom) / 100 };
	}

	/** The cell under a point of the board, or null off the map. */
	static Tile cellAt(GameEngine gameState, int x, int y) {
		int[] point = boardToMap(gameState, x, y);
		Camera camera = gameState.camera;
		return gameState.mapData.getCellAt(point[0] + camera.getScrollX(), point[1] + camera.getScrollY());
	}

	/** Sets the view's zoom on g (about the lower left corner of the status bar) and returns the matrix to put back. */
	static Matrix applyZoom(Graphics g, GameEngine gameState) {
		Matrix saved = g.getMatrix();
		float zoom = gameState.camera.zoom / 100f;
		Matrix matrix = new Matrix(saved);
		// Points are scaled first, then moved down by BAR_HEIGHT × (1 - zoom): 12 units at zoom
		// 0.5, as in mapToBoard.
		matrix.preTranslate(0f, BAR_HEIGHT * (1f - zoom));
		matrix.preScale(zoom, zoom);
		g.setMatrix(matrix);
		return saved;
	}

	/**
	 * Paints the map over the whole board: the chips of the cells (with the extra chips of the map file), then the
	 * buildings and the characters from back to front.
	 */
	static void drawMap(Graphics g, GameEngine gameState, int width, int height, int tick) {
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0f, 0f, width, height);
		MapBoard map = gameState.mapData;
		int scrollX = gameState.camera.getScrollX();
		int scrollY = gameState.camera.getScrollY();
		// The part of the map on the board, with room for the buildings rising above their cells.
		int[] topLeft = boardToMap(gameState, 0, 0);
		int[] bottomRight = boardToMap(gameState, width, height);
		// The margins keep cells whose 60 × 30 diamond, or whose building rising above it, still
		// reaches the board.
		int left = topLeft[0] - 60;
		int right = bottomRight[0];
		int top = topLeft[1] - 30;
		int bottom = bottomRight[1] + 120;
		Matrix saved = applyZoom(g, gameState);
		try {
			Vector things = new Vector();
			for (int row = 0; row < map.cells.length; row++) {
				for (int col = 0; col < map.cells[row].length; col++) {
					Tile tile = map.cells[row][col];
					if (tile.pixelX < left || tile.pixelX > right || tile.pixelY < top || tile.pixelY > bottom)
						continue;
					app.records.Unit chip = tile.getUnit(false);
					if (chip != null)
						gameState.drawUnit(g, chip, tile.pixelX + scrollX, tile.pixelY + scrollY, false, tile.getRotation());
					for (int i = 0; i < tile.links.size(); i++) {
						short[] link = (short[]) tile.links.elementAt(i);
						gameState.drawUnit(g, gameState.shopItems[link[0]], tile.pixelX + scrollX, tile.pixelY + scrollY, false, link[1]);
					}
					Structure building = tile.getStructure();
					// A building is collected only from its own cell, so one covering several
					// cells is painted once.
					if (building != null && building.col == col && building.row == row)
						things.addElement(building);
				}
			}
			for (int i = 0; i < gameState.characterList.size(); i++) {
				app.map.Unit unit = (app.map.Unit) gameState.characterList.elementAt(i);
				if (unit.isVisible() && unit.posX >= left && unit.posX <= right + 60 && unit.posY >= top && unit.posY <= bottom)
					things.addElement(unit);
			}
			// Back to front: the lower a thing stands on the map, the later it is painted.
			Object[] sorted = new Object[things.size()];
			things.copyInto(sorted);
			// Arrays.sort on objects is stable. At equal depth, buildings (collected first, in row
			// order) are painted before characters.
			java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(depthOf(a), depthOf(b)));
			for (int i = 0; i < sorted.length; i++) {
				if (sorted[i] instanceof Structure) {
					Structure building = (Structure) sorted[i];
					Tile tile = map.cells[building.row][building.col];
					// Only a building for which isBuilding() is true gets this blend. The blend is
					// reset after each building.
					if (building.isBuilding())
						g.setBlend(1, 128, 127);
					gameState.drawFacility(g, building.getTerrainType(), tile.pixelX + scrollX,
							tile.pixelY + scrollY - tile.getHeightOffset());
					g.setBlend(0, 255, 0);
				} else {
					app.map.Unit unit = (app.map.Unit) sorted[i];
					int frames = gameState.spriteSheet.animations[2].frameCount();
					gameState.drawCharacter(g, unit.posX + scrollX, unit.posY + scrollY - unit.elevation, 2,
							(tick + unit.unitId) % frames, gameState.characters[unit.cardIndex]);
				}
			}
		} finally {
			g.setMatrix(saved);
		}
	}

	/** Where a building (its cell's bottom) or a character (its feet) stands, from the back of the map. */
	private static int depthOf(Object thing) {
		if (thing instanceof Structure) {
			Structure building = (Structure) thing;
			// + 30 is the bottom of the 30-unit-high cell diamond, where the building stands.
			return GameEngine.gridY(building.col, building.row) + 30;
		}
		return ((app.map.Unit) thing).posY;
	}

	/** The outline of a cell, in the colour set on g (the zoom is set on g). */
	static void drawCell(Graphics g, GameEngine gameState, int col, int row) {
		int x = GameEngine.gridX(col, row) + gameState.camera.getScrollX();
		int y = GameEngine.gridY(col, row) + gameState.camera.getScrollY();
		g.drawLine(x, y + 15, x + 30, y);
		g.drawLine(x + 30, y, x + 60, y + 15);
		g.drawLine(x + 60, y + 15, x + 30, y + 30);
		g.drawLine(x + 30, y + 30, x, y + 15);
	}

	/** The bar at the top of the board: the date on the left, the money on the right. */
	static void drawStatusBar(Graphics g, GameEngine gameState, int width) {
		g.setBlend(1, 160, 95);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0f, 0f, width, BAR_HEIGHT - 4);
		g.setBlend(0, 255, 0);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawString(loadFont("10,,+1"), dateText(gameState), 6f, 4f);
		g.drawString(loadFont("10,,+1"), formatYen(gameState.saveData.funds[0]), width - 6, 4f, 4);
	}

	/** The date of the running game: "<year>年<month>月<week>週", a month being four weeks. */
	public static String dateText(GameEngine gameState) {
		// 43800 minutes to a month, in four weeks. Minute 21900 gives week index 2, shown as 3.
		// Weeks stay 1 to 4 only while minuteOfMonth is below 43800.
		int week = gameState.minuteOfMonth() * 4 / 43800;
		// Year and month are stored from 0 and shown from 1. The tab-separated fields fill <0>,
		// <1> and <2>.
		return formatTemplate("<0>年<1>月<2>週", (gameState.saveData.values[0] + 1) + "\t" + (gameState.saveData.values[1] + 1)
				+ "\t" + (week + 1));
	}

	/** The two zoom buttons at the lower right of the board ('-' and '+'); a touch presses their keys. */
	private void drawZoomButtons(Graphics g, int width, int height) {
		int y = height - 26;
		for (int i = 0; i < 2; i++) {
			int x = width - 52 + i * 26;
			g.setBlend(1, 160, 95);
			g.setColor(Graphics.rgb(0, 0, 0));
			g.fillRect(x, y, 22f, 22f);
			g.setBlend(0, 255, 0);
			g.setColor(Graphics.rgb(255, 255, 255));
			g.drawRect(x, y, 21f, 21f);
			g.drawString(loadFont("14"), i == 0 ? "-" : "+", x + 11, y + 3, 2);
			if (frameLimiter.peekTask() == this)
				MenuScene.createCursor(g, 5, x, y, 22, 22, i == 0 ? KEY_ZOOM_OUT : KEY_ZOOM_IN);
		}
	}

	/** Covers the board with touch cells (see touchPoint); only the top form's items are kept. */
	static void addTouchCells(Graphics g, int width, int height) {
		// Columns are rounded up to cover a partial cell. A width of 240 gives 15 columns, and
		// each touch cell gets the id row × columns + column.
		int columns = (width + TOUCH_CELL - 1) / TOUCH_CELL;
		for (int y = 0; y < height; y += TOUCH_CELL) {
			for (int x = 0; x < width; x += TOUCH_CELL) {
				MenuScene.createCursor(g, TOUCH_TYPE, x, y, TOUCH_CELL, TOUCH_CELL, y / TOUCH_CELL * columns + x / TOUCH_CELL,
						TOUCH_OPTION);
			}
		}
	}

	/** The board point of a touch cell's event: the middle of the cell. */
	static int[] touchPoint(Item item) {
		// A touch cell at (32,48) gives the point (40,56).
		return new int[] { item.posX + TOUCH_CELL / 2, item.posY + TOUCH_CELL / 2 };
	}

	/** Whether the event is a touch of the board's cells. */
	static boolean isTouchCell(Item item) {
		return item.type == TOUCH_TYPE;
	}

	@Override
	public String toString() {
		return "CityView";
	}
}
