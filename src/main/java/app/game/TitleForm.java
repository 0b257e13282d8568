package app.game;

import java.io.IOException;

import app.menu.MenuScene;
import game.state.GameEngine;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;

/**
 * The title (GameEngine.titleForm): the title picture with the title menu (FacilityScreen 14: continue, new game,
 * delete) over it. The menu's answer is acted on here; when the menu is closed without an answer, OK or a touch opens
 * it again and the soft keys open the high scores (RankForm) and the sending of the save data (SaveTransferForm).
 *
 * The game's save data is save slot 1 with its suspend data, slot 3 (a slot's date in GameEngine.systemData.values,
 * 6 + slot - 1, is -1 while the slot is empty): continue loads the later of the two, delete deletes both.
 */
public final class TitleForm extends GameForm {
	/** The save slot and its suspend data. */
	private static final int SAVE_SLOT = 1;
	private static final int SUSPEND_SLOT = 3;
	/** The soft keys: high scores and sending the save data (GameEngine.softKeyLabels indexes). */
	private static final int LABEL_HIGH_SCORE = 4;
	private static final int LABEL_SEND = 5;

	/** The title picture: part 0 of img6.inf / seb6.inf. */
	private Screen picture;
	/** The title menu while it is open, and a message whose closing opens the menu again. */
	private FacilityScreen menu;
	private FacilityScreen notice;

	public TitleForm() {
		super(1);
	}

	@Override
	public boolean open() throws IOException {
		super.open();
		picture = new Screen("img6.inf", "seb6.inf");
		setSoftKeyLabels(GameEngine.softKeyLabels[LABEL_HIGH_SCORE], GameEngine.softKeyLabels[LABEL_SEND]);
		notice = null;
		openMenu();
		return true;
	}

	@Override
	public boolean update() throws IOException, InterruptedException {
		super.update();
		// A non-null menu means it has closed and its answer is ready. It is cleared first so the
		// answer is acted on once.
		if (menu != null) {
			int answer = menu.resultCode;
			menu = null;
			return answer(answer);
		}
		if (notice != null) {
			notice = null;
			return openMenu();
		}
		if (uiManager.isPressed(1048576))
			return openMenu();
		if (GameEngine.checkKey(LABEL_HIGH_SCORE))
			return frameLimiter.insertAfter(this, new RankForm());
		if (GameEngine.checkKey(LABEL_SEND))
			return frameLimiter.insertAfter(this, new SaveTransferForm());
		return true;
	}

	/** Acts on the title menu's answer: 0 continue, 1 new game, 2 delete; -1 (closed) leaves the title as it is. */
	private boolean answer(int answer) throws IOException {
		if (answer == 0) {
			int slot = continueSlot();
			if (slot == -1)
				return tell("セーブデータがありません");
			try {
				gameState.loadSlot(slot);
			} catch (Exception e) {
				return tell("読み込みに失敗しました。");
			}
			return frameLimiter.pushTask(gameState.mainTask);
		}
		if (answer == 1) {
			gameState.newGame();
			return frameLimiter.pushTask(gameState.mainTask);
		}
		if (answer == 2) {
			// Only slots with a date are deleted. Either one may already be empty.
			if (gameState.systemData.values[6 + SAVE_SLOT - 1] != -1)
				gameState.deleteSlot(SAVE_SLOT);
			if (gameState.systemData.values[6 + SUSPEND_SLOT - 1] != -1)
				gameState.deleteSlot(SUSPEND_SLOT);
			return openMenu();
		}
		return true;
	}

	/** The slot to continue from: the later of the save and its suspend data; -1 when both are empty. */
	private int continueSlot() {
		int saved = gameState.systemData.values[6 + SAVE_SLOT - 1];
		int suspended = gameState.systemData.values[6 + SUSPEND_SLOT - 1];
		if (saved == -1 && suspended == -1)
			return -1;
		// The later date wins, and ties go to the save slot.
		return suspended > saved ? SUSPEND_SLOT : SAVE_SLOT;
	}

	private boolean openMenu() {
		menu = new FacilityScreen(14);
		return frameLimiter.insertAfter(this, menu);
	}

	/** A message; the menu opens again when it is closed. */
	private boolean tell(String message) {
		notice = FacilityScreen.create(message);
		return frameLimiter.insertAfter(this, notice);
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0f, 0f, screen.getContentWidth(), screen.getContentHeight());
		// The 240 × 240 picture is centred. A 320-unit-wide board puts the origin at x 40.
		g.setOrigin((screen.getContentWidth() - 240) / 2, (screen.getContentHeight() - 240) / 2);
		try {
			picture.draw(g, 0f, 0f, 0);
		} finally {
			// The origin is reset in finally, so the cursor and any form above are not shifted.
			g.setOrigin(0, 0);
		}
		if (frameLimiter.peekTask() == this)
			MenuScene.createDefaultCursor();
	}

	@Override
	public boolean close() {
		super.close();
		// open makes a new picture each time, so the old one is disposed here.
		if (picture != null)
			picture.dispose();
		picture = null;
		return true;
	}

	@Override
	public String toString() {
		return "TitleForm";
	}
}
