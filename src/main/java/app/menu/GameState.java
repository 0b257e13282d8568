package app.menu;

import java.io.IOException;
import java.io.InputStream;

import app.game.CityView;
import app.game.FrameLimiter;
import app.game.GameForm;
import game.state.GameEngine;
import ralrarex.android.layer.Panel;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.util.FileArchive;

/**
 * The info panel: the room of the view under the game board. MainScreen.layout sets the view's size (setSize) and
 * the room's height at its bottom (setHeight); the panel is that room (getY, getHeight). Its mode: 0 full, 1 small,
 * 2 none (the board takes the whole view and the menus keep clear of the panel's place). While a game runs the room
 * shows the inn's name, the date and the money (the small room the date and the money). enabled: the panel and the
 * soft-key bar are drawn; showGuides: the board shows its guide lines.
 */
public final class GameState extends Panel {
	private static GameState instance;
	/** The room's background, info.png of system.dat; a plain colour without it. */
	private static Image background;

	public boolean enabled = true;
	public boolean showGuides;

	private int mode;
	/** The height of the view the room is at the bottom of. */
	private int viewHeight;

	private GameState() {
	}

	public static GameState getInstance() {
		if (instance == null)
			instance = new GameState();
		return instance;
	}

	/** Reads the panel's picture from the system archive. */
	public static void load(FileArchive archive) throws IOException {
		// A size of -1 means the archive has no such entry; background then stays null and the
		// room is a plain colour.
		if (archive.getSize("info.png") != -1L) {
			InputStream in = archive.open("info.png");
			try {
				background = Image.createImage(in);
			} finally {
				in.close();
			}
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The view's width and height; the room's height is set apart (setHeight). */
	@Override
	public void setSize(int width, int height) {
		// Leaves height alone: the room's height comes only from setHeight.
		this.width = width;
		this.viewHeight = height;
	}

	/** The room lies at the bottom of the view. */
	@Override
	public int getY() {
		// Example: y 0, a 320-high view and an 80-high room put the room's top at 240.
		return y + viewHeight - height;
	}

	@Override
	public void paint(Graphics g) {
		render(g);
	}

	/** Draws the room at its place on g (the view, or a picture of it the size of the view). */
	public void render(Graphics g) {
		// Nothing is drawn when the panel is disabled, has no room or is in mode 2.
		if (!enabled || height <= 0 || mode == 2)
			return;
		int top = getY();
		if (background != null) {
			g.drawImage(background, x, top, width, height, 0, 0, background.getWidth(), background.getHeight());
		} else {
			g.setColor(Graphics.rgb(40, 30, 60));
			g.fillRect(x, top, width, height);
		}
		GameEngine gameState = GameEngine.getInstance();
		if (!isGameShown(gameState))
			return;
		String date = CityView.dateText(gameState);
		String money = GameForm.formatYen(gameState.saveData.funds[0]);
		g.setColor(Graphics.rgb(255, 255, 255));
		int center = x + width / 2;
		if (mode == 0) {
			int size = 14 * scale / 100;
			Font font = Font.create(String.valueOf(size));
			int lineHeight = size * 3 / 2;
			int y = top + (height - lineHeight * 3) / 2;
			g.drawString(font, gameState.saveData.texts[0], center, y, 2);
			g.drawString(font, date, center, y + lineHeight, 2);
			g.drawString(font, money, center, y + lineHeight * 2, 2);
		} else {
			// The small room's font is at most two thirds of its height: a 24-high room caps it at
			// 16.
			int size = GameEngine.minInt(12 * scale / 100, height * 2 / 3);
			Font font = Font.create(String.valueOf(size));
			g.drawString(font, date + "  " + money, center, top + (height - size) / 2, 2);
		}
	}

	/** A game runs: the map (GameEngine.mainTask) or the building on it (GameEngine.buildForm) is under the forms. */
	private static boolean isGameShown(GameEngine gameState) {
		FrameLimiter limiter = FrameLimiter.getInstance();
		// An empty limiter means no game is running, so only the background is drawn.
		if (limiter.size() == 0)
			return false;
		Task bottom = limiter.getTask(0);
		return bottom != null && (bottom == gameState.mainTask || bottom == gameState.buildForm);
	}
}
