/*
 * Implements dozens of small game screens in one form class, and screenId picks which screen an
 * instance is: pop-up menus, message and yes/no dialogs, talk and event windows, the settings,
 * manual, news and results pages, the build grid, facility details and the many inn lists. open()
 * reads each screen's data from gameState into shared fields such as menuRows, choiceIndices,
 * counts and itemList. update() and then updateFrame() read keys once per frame. draw() sets the
 * origin, and drawContent passes through drawPage, drawScreen and drawScreen2 until one branch
 * matches the id. A screen that needs another opens it with openPage, keeps it in subForm and
 * reads its resultCode or pendingAction on a later update to decide whether to act or close
 * itself. Touch cursors carry ids such as 0x20000 | row, which getSettingValue and onOption map
 * onto cursor3, scrollOffset or boardIndex, so taps and keys move the same state.
 */
package app.game;

import app.map.Layout;
import app.map.Tile;
import app.menu.MenuScene;
import app.records.Campaign;
import app.records.Card;
import app.records.Ledger;
import app.records.ScheduledItem;
import app.records.Track;
import app.records.Unit;
import game.state.GameEngine;
import java.util.Vector;
import ralrarex.android.menu.Cell;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Label;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Skin;
import app.map.Structure;
import app.records.Room;
import java.io.IOException;
import ralrarex.android.config.ScreenConfig;
import app.records.Option;
import ralrarex.android.calc.Calc;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.ui.Browser;
import ralrarex.config.GameUrls;
import ralrarex.android.ui.SoundPlayer;
import net.kairosoft.android.onsen_enL.Main;
import app.filename.FileNameInputDialog;
import app.menu.Effect;
import ralrarex.android.menu.Event;
import ralrarex.android.menu.Item;
import ralrarex.android.util.SaveRecord;

/**
 * Every instance passes 4 to the GameForm constructor, and drawContent and draw cast any task
 * whose getFormType() is 4 to this class, so that value marks a FacilityScreen on the task stack.
 * Most fields below serve only some screen ids and have meaning only while that screen is shown.
 */
public final class FacilityScreen extends GameForm
{
	/**
	 * Per-screen table indexed by screenId (ids 0 to 44). Elements [0] and [1] pick the left and
	 * right soft key labels from GameEngine.softKeyLabels in open. Element [2] is a vertical
	 * offset: draw adds it when the bottom task is the main task, and screen 15 subtracts it from
	 * its footer bar position.
	 */
	private static final int[][] menuSpecs = { {0, 0, 13}, {0, 2, 13}, {3, 2, 3}, {0, 2, 3}, {6, 2, 3}, {0, 0, 13}, {0, 2, 12}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 2, 0}, {0, 0, 0}, {0, 0, 13},
			{0, 2, 0}, {0, 2, 0}, {0, 2, 13}, {0, 0, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 0, 13}, {0, 0, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13},
			{0, 2, 13}, {0, 2, 13}, {7, 2, 13}, {7, 0, 13}, {0, 0, 13}, {0, 0, 13}, {0, 2, 13}, {8, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 2, 13}, {2, 2, 0}, {0, 2, 13} };
	/**
	 * Row captions indexed by the first element of a menuRows entry. addRow stores these indices
	 * and drawRows draws menuLabels[entry[0]], so the numbers passed to addRow in open and tested
	 * after pickRow in update are positions in this array.
	 */
	private static final String[] menuLabels = { "ｼｽﾃﾑ", "セーブ", "設定変更", "遊び方", "ハイスコア", "ｹﾞｰﾑ終了", "続きから", "最初から", "削除する", "建築", "情報", "旅館情報", "収支報告", "客層", "購入", "投資", "ｱｲﾃﾑ", "ﾀｲﾄﾙへ", "ｶﾞｲﾄﾞﾌﾞｯｸ", "施設一覧", "宿泊一覧", "相性辞典", "人気", "景色", "料金", "利用", "利益" };
	/**
	 * Step added each frame while screen 11 counts a row up to its target. Rows 5 and 10 are the
	 * subtotal and the total, and their large step makes them reach their value almost at once. A
	 * target of 2400 with step 400 takes 6 frames.
	 */
	private static final int[] countSteps = { 400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000 };
	/**
	 * Weights applied in open case 11: each raw count is multiplied by its weight to give that
	 * row's points, and row 0 (funds) is then divided by 500. Rows 5 and 10 keep weight 1 because
	 * they are filled with sums rather than counts.
	 */
	private static final int[] magnitudeValues = { 1, 800, 300, 350, 10, 1, 100, 5000, 3000, 90, 1 };
	/**
	 * Templates for the rows of screen 11. open replaces <0> with the formatted value and uses
	 * money formatting only for row 0. Indices 5 and 10 are the subtotal and the grand total.
	 */
	private static final String[] summaryFormats = { "最終資金  <0>", "相性辞典  <0>個", "投資      <0>種", "客層      <0>種", "来客      <0>人", "小計 <0>P", "旅館人気  <0>  ", "ﾄﾛﾌｨｰ     <0>個", "最高温泉  効能<0>個", "最高景色  <0>  ", "合計 <0>P !!" };
	/**
	 * Page boundaries for screen 11: page 0 shows rows 0 to 5 and page 1 shows rows 6 to 10, and
	 * the last row of each page is drawn at the bottom as its sum. open uses the same numbers to
	 * sum rows 0-4 into row 5 and rows 5-9 into row 10, so the grand total contains the first
	 * subtotal plus rows 6-9.
	 */
	private static final int[] bonusLoopCounts = new int[] { 6, 11 };
	/**
	 * Line spacing per screen 11 row: a 2 adds an extra line after the row. Rows 8 and 9 use that
	 * extra line for a name taken from saveData.texts[4] and texts[5].
	 */
	private static final int[] lineBreaks = { 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1 };
	/**
	 * Captions of the six rows of settings screen 6. The row index is cursor3, and it also indexes
	 * optionChoices, menuCodes, menuToggles and menuCounts.
	 */
	protected static final String[] optionLabels = new String[] { "画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転" };
	/**
	 * Choices shown for each settings row. Rows 2 and 3 have none and are drawn as a number with
	 * arrow buttons and a slider instead.
	 */
	protected static final String[][] optionChoices = new String[][] { { "描画優先", "速度優先" }, { "高速", "普通" }, {}, {}, { "円", "ドル" }, { "自動", "固定" } };
	/**
	 * Setting ids passed to getSettingValue and onOption for each settings row. Their high bits
	 * match none of the 0x20000, 0x40000 and 0x50000 cases, so both methods pass them on to the
	 * superclass.
	 */
	protected static final int[] menuCodes = new int[] { 393216, 458752, 524288, 589824, 655360, 720896 };
	/**
	 * True where the stored setting is the inverse of the shown choice. drawContent and update
	 * turn a stored value v into choice (v + 1) % 2, and they convert back the same way before
	 * storing.
	 */
	protected static final boolean[] menuToggles = new boolean[] { true, true, false, false, false, false };
	/**
	 * Number of values that the left and right keys cycle through for each settings row in update:
	 * 2 for the toggles and 6 for rows 2 and 3.
	 */
	protected static final int[] menuCounts = new int[] { 2, 2, 6, 6, 2, 2 };
	private static Object[] spareCache = new Object[3];
	/**
	 * Read only by drawPage for screen 35: 1 selects character animation 1 with an effect, and any
	 * other value selects animation 2.
	 */
	public int busyFlag = 0;
	public int mode = 0;
	/**
	 * Frames to wait before update handles input. While it is positive, update invalidates,
	 * decrements it and returns, and drawContent draws nothing. create(int) sets it for screen 10.
	 */
	public int waitFrames;
	public int pageIndex = 0;
	/**
	 * Set by a parent on its yes/no dialog child to say what a yes (resultCode 0) should do.
	 * Screen 30 uses 0 to start the plan at once, 1 to move the camera first and 2 for the frame
	 * after that. Screen 4 uses 100 to go to the title form and 99 to open the home page.
	 */
	public int pendingAction = -1;
	/**
	 * Outcome that the parent reads after this form closes; it stays -1 until set. Dialogs store
	 * the index of the chosen button. List screens 37, 38 and 39 set 1 after moving the camera so
	 * that the screens which opened them close too.
	 */
	public int resultCode = -1;
	/**
	 * When nonzero, draw refreshes MenuScene on every frame that falls within 500 ms of this time
	 * in milliseconds.
	 */
	public long shownAt;
	public Object payload;
	/**
	 * Vertical spacing of menu rows, used to place child menus. draw lowers it from 26 to 24 when
	 * the menu stack would not fit on the screen.
	 */
	private int rowPitch = 26;
	/**
	 * True until the first update. drawContent skips drawing while it is set, so a form is never
	 * drawn before its first update has run.
	 */
	public boolean dirty;
	public int screenId;
	/**
	 * Index of the highlighted row, button, option or grid cell, depending on the screen.
	 * getSettingValue and onOption expose it under the 0x20000 id range, so touch cursors can read
	 * and set it.
	 */
	private int cursor3;
	private int cursorRow;
	/**
	 * Index of the first visible list row. On screen 15 it counts grid rows of two cells, and on
	 * tab kind 2 of screen 16 it selects a page instead.
	 */
	private int scrollOffset;
	/**
	 * Sound queued by loadSprite. update plays it on the next frame and then resets it to -1.
	 */
	private int soundToPlay;
	/**
	 * Loaded picture sets indexed by sprite index; open creates the array with six slots.
	 * loadSprite keeps at most one slot filled, and close disposes them all.
	 */
	private Screen[] animations;
	/**
	 * Two-step state for screens 24 and 34: 0 while the score or trophy animation runs, and 1 once
	 * it has finished and input is accepted.
	 */
	private int phase;
	/**
	 * Frame counter of screen 34, reset to 0 when its phase changes.
	 */
	private int animTick;
	/**
	 * Progress of screen 8: 0 on open, 1 after the first update, and 2 once saveGame has returned
	 * or thrown.
	 */
	private int saveStep;
	/**
	 * Row captions, final point values and the values shown while counting up on screen 11, all
	 * indexed by row 0 to 10.
	 */
	private String[] labels;
	private long[] targetValues;
	private long[] currentValues;
	/**
	 * Selected tab (0 to 2) of build grid screen 15. It is exposed under setting id 0x50000, so
	 * tab touches can set it.
	 */
	private int boardIndex;
	/**
	 * Build grid of screen 15: gridLayout[tab][slot] is {entry[0], shop item index}, or {-1} for
	 * the single removal slot that open places at slot 1 of tab 0.
	 */
	private int[][][] gridLayout;
	/**
	 * The menu that opened this child menu, and the row index it was opened from. draw uses both
	 * to place this menu next to that row.
	 */
	private FacilityScreen parent;
	private int depth;
	/**
	 * Frame counter advanced by update. Many drawing branches take it modulo a frame count to
	 * animate characters and arrows.
	 */
	private int updateCount;
	/**
	 * General per-screen timer. It holds the 0-3 opening animation of menus and the build grid,
	 * the text reveal of event screens, an arrow bob counter, or the step counter of screens 24,
	 * 25 and 42.
	 */
	private int animFrame;
	/**
	 * Frame of the looping picture on event screens; it wraps at the animation's frame count.
	 */
	private int spriteFrame;
	/**
	 * Top-left corner of this form. draw adds screen-size offsets to it and uses the result as the
	 * drawing origin.
	 */
	private int formX;
	private int formY;
	/**
	 * Text label of the talk window, manual and news screens; update advances its page and its
	 * reveal.
	 */
	private Label panel;
	/**
	 * Rows of a pop-up menu, each {menuLabels index, enabled}. addRow always stores enabled = 1,
	 * and drawRows greys a row whose second value is 0.
	 */
	private int[][] menuRows;
	/**
	 * Button captions of a dialog. The cursor moves across them, and the index of the confirmed
	 * button becomes resultCode.
	 */
	private String[] messageLines;
	private String caption;
	/**
	 * Pages of the talk window and the index of the page being shown. Screen 44 also reads
	 * lines[0] as its title and lines[1] as its body.
	 */
	private String[] lines;
	private int lineIndex;
	/**
	 * Number of six-line pages on screen 9, computed by createSummary.
	 */
	private int pageCount;
	/**
	 * Child form opened by this screen. update keeps it here until a later frame reads its
	 * resultCode or pendingAction and clears it.
	 */
	private FacilityScreen subForm;
	/**
	 * Argument substituted into the talk templates. It is kept so that chained talks loaded in
	 * update are formatted the same way.
	 */
	private String key;
	/**
	 * Index into GameEngine.talks of the talk that follows the current one, or -1 when the talk
	 * ends after its last page.
	 */
	private int nextTalk;
	/**
	 * Screen 24 sets the hint at most once per save. Once hintTimer reaches 40 frames a help
	 * message opens, and input stays blocked until then.
	 */
	private boolean hintPending;
	private int hintTimer;
	/**
	 * Sprite index for each page of an event screen; loadSprite(tab) loads the set at
	 * animOrder[tab].
	 */
	private int[] animOrder;
	/**
	 * Per-character frame counters of event screen 5. Each draw advances them, and they are reset
	 * when a new picture set loads.
	 */
	private int[] charFrames;
	/**
	 * Text shown under each page of event screen 5.
	 */
	private String[] eventTexts;
	/**
	 * A shared number whose meaning depends on the screen: the counted-up score times 100 on
	 * screen 24, the number of built facilities on 31, the base type being shown on 42, and a
	 * countdown on 10.
	 */
	public int column;
	/**
	 * Total monthly upkeep money on screen 31. Screen 42 copies column into it when it opens.
	 */
	public int extraCount;
	/**
	 * Page or tab index of the current screen.
	 */
	public int tab;
	public int speakerIndex;
	/**
	 * Map unit of the guest shown on screen 21. The tab keys work only when it is set.
	 */
	public app.map.Unit gameCard;
	/**
	 * Map tile that the facility screens were opened for. It is null when a facility type is shown
	 * from the build grid rather than from a placed building.
	 */
	public Tile cursorTarget;
	/**
	 * Item used on screen 25 and described on screen 44.
	 */
	public Track card;
	/**
	 * Guest card passed in and out of screen 23. The screen receives the card in the slot being
	 * edited and returns the chosen card here, or null to clear the slot.
	 */
	public Card guestType;
	/**
	 * Facility type shown or improved by screens 16, 25 and 28, or the type filter of screen 37
	 * (null for all types).
	 */
	public Unit unit;
	/**
	 * Investment plan that screen 30 opens on. open sets tab to its position among the available
	 * plans.
	 */
	public ScheduledItem facility;
	public Ledger guideBook;
	public Campaign amenityInfo;
	/**
	 * Indices into a gameState array, one per row of a list screen. Screen 25 stores the fee
	 * change and the popularity change in elements 0 and 1 instead.
	 */
	public int[] choiceIndices;
	/**
	 * Per-screen tallies. On many list screens counts[i] rises each time row i is drawn with its
	 * mark, so the exit code can clear that mark for every row the player has seen. Screen 38
	 * keeps guest numbers here, screens 16 and 25 the efficacy index of each table row, and screen
	 * 43 the sort direction of each column.
	 */
	public int[] counts;
	/**
	 * Fee and popularity on screen 25 before the item ([0], [1]) and after it ([2], [3]).
	 */
	public int[] baseStats;
	/**
	 * Prize rows {item index, amount}; an item index of -1 marks prize money.
	 */
	public int[][] grid;
	/**
	 * Per-screen list: item indices on 22, upkeep rows on 31, structures on 37, the usage history
	 * on 16, reward pairs on 25 and the two messages on 34.
	 */
	public Vector itemList;
	/**
	 * Screen 16 keeps its pages of combination ids here, with page 0 an empty placeholder. Screen
	 * 34 keeps its falling particles {x, y, frame, phase} here.
	 */
	public Vector items;
	/**
	 * Optional flags kept parallel to itemList. The sort on screen 43 swaps them together with the
	 * list entries.
	 */
	public boolean[] flags2;
	/**
	 * When set, close restores the talk speaker and moves the camera back to this view.
	 */
	public Layout savedView;
	/**
	 * Kinds of the tabs of screen 16, chosen in open. 0 is the overview, 1 the efficacy table, 2
	 * the zone chart and combination pages, 3 the tile's usage history, and 4 the items used on
	 * the facility.
	 */
	public int[] tabKinds;

	/**
	 * Used by the factory methods, which set screenId and the screen's data after construction.
	 */
	public FacilityScreen()
	{
		super(4);
		this.dirty = true;
	}

	/**
	 * Creates the screen for the given id with the cursor on the first row; open fills in its data
	 * later.
	 */
	public FacilityScreen(int screenId)
	{
		super(4);
		this.screenId = screenId;
		this.cursor3 = 0;
		this.dirty = true;
	}

	/**
	 * Also sets the form's corner; child menus are placed this way next to their parent.
	 */
	public FacilityScreen(int screenId, int formX, int formY)
	{
		super(4);
		this.screenId = screenId;
		this.formX = formX;
		this.formY = formY;
		this.cursor3 = 0;
		this.dirty = true;
	}

	/**
	 * Creates screen 10, which only waits. update returns early while waitFrames counts down; once
	 * it reaches 0, the screen 10 branch decrements column from 0 and closes. With waitFrames 3
	 * the form closes on its third update.
	 */
	public static FacilityScreen create(int waitFrames)
	{
		FacilityScreen form = new FacilityScreen(10);
		form.waitFrames = waitFrames;
		return form;
	}

	/**
	 * Builds a child pop-up menu at the given corner. depth is the parent's row index, and draw
	 * uses it to recompute formY from the parent.
	 */
	private FacilityScreen createChild(int screenId, int formX, int formY, int depth)
	{
		FacilityScreen child = new FacilityScreen(screenId, formX, formY);
		child.parent = this;
		child.depth = depth;
		return child;
	}

	/**
	 * Builds a talk window from GameEngine.talks[index], a tab-separated record holding the
	 * speaker, the next talk index and then one text per page. After formatting with arg when arg
	 * is given, a record such as 3, -1, A, B gives speaker 3, no follow-up talk and two pages.
	 */
	public static FacilityScreen load(int index, String arg)
	{
		String template = GameEngine.talks[index];
		GameEngine engine = GameEngine.getInstance();
		if (arg != null)
		{
			template = StringUtil.format(template, arg);
		}

		String[] fields = StringUtil.split(template, "\t", true);
		int speaker = Integer.parseInt(fields[0]);
		// A speaker of -1 takes the one stored in saveData.values[8]; if that is also -1,
		// character 0 is used.
		if (speaker == -1)
		{
			speaker = engine.saveData.values[8];
		}

		if (speaker == -1)
		{
			speaker = 0;
		}

		FacilityScreen form = new FacilityScreen();
		form.key = arg;
		form.screenId = 0;
		form.formX = 0;
		form.formY = 0;
		form.cursor3 = 0;
		form.speakerIndex = speaker;
		form.nextTalk = Integer.parseInt(fields[1]);
		// Every field after the first two becomes a page of text.
		form.lines = new String[fields.length - 2];
		System.arraycopy(fields, 2, form.lines, 0, fields.length - 2);
		form.lineIndex = 0;
		form.panel = new Label();
		form.panel.setSize(172.0F, 60.0F);
		form.panel.setMultiline();
		form.panel.setColor(Graphics.rgb(37, 35, 54));
		form.panel.setLineSpacing(4);
		form.panel.setText(form.lines[form.lineIndex]);
		Label.refreshAll();
		return form;
	}

	/**
	 * Moves cursor3 one step with wrap-around: key 131072 goes back and key 524288 forward, so
	 * going back from 0 with count 5 gives 4. The scroll offset is then adjusted to keep the
	 * cursor visible. Nothing happens for an empty list.
	 */
	private void moveCursor(int count, int visibleRows)
	{
		if (count > 0)
		{
			if (this.uiManager.isPressed(131072))
			{
				this.cursor3 = (this.cursor3 - 1 + count) % count;
			}
			else if (this.uiManager.isPressed(524288))
			{
				this.cursor3 = (this.cursor3 + 1) % count;
			}

			this.adjustScroll(count, visibleRows);
		}
	}

	/**
	 * Draws a pop-up menu box with one 25-pixel row per menuRows entry. style picks the box width
	 * (82, 75 or 42) and the pair of row frames. The box is shifted left or up when the origin
	 * would push it past the screen edge, and animFrame 0 to 3 grows it from nothing to full size.
	 */
	private void drawRows(Graphics gfx, int style)
	{
		// Total height is 25 per row plus a 3-pixel border, so 6 rows give 153.
		int height = this.menuRows.length * 25 + 3;
		int[] widths = new int[] { 82, 75, 42 };
		int screenWidth = this.screen.getWidth();
		int screenHeight = this.screen.getHeight();
		int width = widths[style];
		int left = 0;
		// A negative offset pulls the box back inside the screen: with origin x 200, width 82 and
		// a 240-pixel screen, left becomes -42.
		if (gfx.getOriginX() + width > screenWidth)
		{
			left = screenWidth - width - gfx.getOriginX();
		}

		int top = 0;
		if (gfx.getOriginY() + height > screenHeight)
		{
			top = screenHeight - height - gfx.getOriginY();
		}

		gfx.setColor(Graphics.rgb(51, 25, 18));
		// Three overlapping rectangles form the frame and its shadow. Each size is scaled by
		// animFrame/3, so the box grows to full size over three frames.
		gfx.fillRect(left, top, width * this.animFrame / 3, height * this.animFrame / 3);
		gfx.setColor(Graphics.rgb(108, 57, 46));
		gfx.fillRect(left, top, (width - 1) * this.animFrame / 3, (height - 1) * this.animFrame / 3);
		gfx.setColor(Graphics.rgb(90, 43, 32));
		gfx.fillRect(left, top, (width - 1) * this.animFrame / 3, 0.0F);
		for (int row = 0; row < this.menuRows.length; ++row)
		{
			int[] entry = this.menuRows[row];
			// Row sprites are scaled in thousandths, so animFrame 3 gives 1000, full size.
			int scale = this.animFrame * 1000 / 3;
			// Each style owns two frames, and the second one is used for the highlighted row.
			int frame = style * 2;
			if (row == this.cursor3)
			{
				++frame;
			}

			GameEngine.drawScaled(gfx, left + 1, top + 1 + 25 * row, this.gameState.sprites.animations[26], this.gameState.sprites.images, frame, scale, scale);
			int iconX = left + 10;
			if (style == 0)
			{
				iconX += 10;
			}

			int rowTop = top + 5 + 25 * row;
			int textY = rowTop + 3;
			int textX;
			// The main menu (screen 2) draws an icon on each row, chosen by the row's label index,
			// and places its caption in the right part of the box.
			if (this.screenId == 2)
			{
				int iconIndex = 0;
				int labelId = entry[0];
				if (labelId == 9)
				{
					iconIndex = 0;
				}

				if (labelId == 13)
				{
					iconIndex = 1;
				}

				if (labelId == 14)
				{
					iconIndex = 2;
				}

				if (labelId == 15)
				{
					iconIndex = 4;
				}

				if (labelId == 10)
				{
					iconIndex = 5;
				}

				if (labelId == 0)
				{
					iconIndex = 6;
				}

				int pressOffset;
				if (row == this.cursor3)
				{
					pressOffset = 1;
				}
				else
				{
					pressOffset = 0;
				}

				GameEngine.drawIcon(gfx, iconX - 16, rowTop - pressOffset, this.gameState.sprites.animations[15], iconIndex, 19, 19);
				textX = width / 2 + left + 9;
				// Touch target for the row. Its id is in the 0x20000 range that getSettingValue
				// and onOption map to cursor3, and the low bits carry the row index.
				MenuScene.createCursor(gfx, 8, left, top + 25 * row, width, 25, 131072 | row);
			}
			else
			{
				if (this.screenId == 14)
				{
					textX = iconX - 4;
				}
				else if (this.screenId == 43)
				{
					textX = iconX - 6;
				}
				else
				{
					textX = iconX;
				}

				MenuScene.createCursor(gfx, 9, left, top + 25 * row, width, 25, 131072 | row);
			}

			if (row == this.cursor3)
			{
				--textY;
			}

			// Rows whose enabled flag is 0 are drawn in grey.
			if (entry[1] == 0)
			{
				gfx.setColor(Graphics.rgb(104, 120, 131));
			}
			else
			{
				gfx.setColor(Graphics.rgb(2, 10, 28));
			}

			if (this.screenId == 2)
			{
				gfx.drawString(menuLabels[entry[0]], textX, textY, 2);
			}
			else
			{
				gfx.drawString(menuLabels[entry[0]], textX, textY);
			}

			// Mark the row when any item behind this menu entry is flagged.
			int labelId = entry[0];
			boolean marked = false;
			int i;
			// Build row: marked when any shop item has its open flag set.
			if (labelId == 9)
			{
				for (i = 0; i < this.gameState.shopItems.length && !marked; ++i)
				{
					if (this.gameState.shopItems[i] != null)
					{
						marked = this.gameState.shopItems[i].open;
					}
				}
			}

			// Guest row: marked when any guest card is armed.
			if (labelId == 13)
			{
				for (i = 0; i < this.gameState.characters.length && !marked; ++i)
				{
					if (this.gameState.characters[i] != null && this.gameState.characters[i].isGuest())
					{
						marked = this.gameState.characters[i].armed;
					}
				}
			}

			// Item row: marked when any item is active with a positive timer; the loop stops at
			// the first match.
			if (labelId == 14)
			{
				for (i = 0; i < this.gameState.items.length && !marked; ++i)
				{
					if (this.gameState.items[i] != null)
					{
						if (this.gameState.items[i].active && this.gameState.items[i].timer > 0)
						{
							marked = true;
						}
						else
						{
							marked = false;
						}
					}
				}
			}

			// Investment row: marked when any plan is pending.
			if (labelId == 15)
			{
				for (i = 0; i < this.gameState.investments.length && !marked; ++i)
				{
					if (this.gameState.investments[i] != null)
					{
						marked = this.gameState.investments[i].pending;
					}
				}
			}

			// The information row and the dictionary row both check reserved combinations.
			if (labelId == 10 || labelId == 21)
			{
				for (i = 0; i < this.gameState.combinations.length && !marked; ++i)
				{
					if (this.gameState.combinations[i] != null)
					{
						marked = this.gameState.combinations[i].reserved;
					}
				}
			}

			// Guide books are checked only once bit 8 of saveData.values[6] is set. This is the
			// same bit that makes open add the guide book row.
			if (labelId == 10 || labelId == 18)
			{
				if (BitUtil.isSet(this.gameState.saveData.values[6], 8))
				{
					for (i = 0; i < this.gameState.guideBooks.length && !marked; ++i)
					{
						if (this.gameState.guideBooks[i] != null)
						{
							marked = this.gameState.guideBooks[i].frozen;
						}
					}
				}
			}

			if (marked)
			{
				this.gameState.sprites.draw(gfx, iconX - 18, rowTop - 1, 45);
			}

			// The pointer arrow is drawn only while this menu is the top form. It goes on the
			// right of the box when the box starts left of x 120, and on the left otherwise.
			if (row == this.cursor3)
			{
				if (GameEngine.isOnTop(this))
				{
					i = 0;
					if (style == 2)
					{
						i = 3;
					}

					if (left < 120)
					{
						this.gameState.sprites.animations[0].draw(gfx, i + (left + 1 + width + 1), rowTop + 8, this.gameState.sprites.images);
					}
					else
					{
						this.gameState.sprites.animations[1].draw(gfx, left - 2, rowTop + 8, this.gameState.sprites.images);
					}
				}
			}
		}

	}

	/**
	 * Draws a scroll bar along the right edge of the panel bounds, with the top at bounds[6], the
	 * bottom at bounds[8] and the right edge at bounds[7]. Id 262144 is the setting range that
	 * getSettingValue maps to scrollOffset. total and visibleRows size the thumb, and cursorKey
	 * links the bar to the cursor (131072) or to nothing (-1).
	 */
	private static void drawScrollBar(Graphics gfx, int[] bounds, int total, int visibleRows, int cursorKey)
	{
		MenuScene.createCursor(gfx, 12, bounds[7] + 2, bounds[6] + 1, 3, bounds[8] - bounds[6] - 2, 262144, Cell.of(new int[] { total, visibleRows, cursorKey }));
	}

	/**
	 * Returns the bounds of the drawn box, which callers pass to MenuScene.createCursor to make
	 * the label touchable.
	 */
	private int[] drawLabel(Graphics gfx, String text, int x, int y, int anchor, int padding, boolean framed)
	{
		return this.gameState.drawTextBox(gfx, text, x, y, anchor, padding, framed, this, this.updateCount);
	}

	/**
	 * Builds news screen 9 from newsTexts[index] and splits the laid-out text into pages of six
	 * 18-pixel lines.
	 */
	public static FacilityScreen createSummary(int index, String arg)
	{
		String text = StringUtil.format(GameEngine.getInstance().newsTexts[index], arg);
		FacilityScreen form = new FacilityScreen();
		form.screenId = 9;
		form.formX = 0;
		form.formY = 0;
		form.cursor3 = 0;
		form.caption = text;
		form.panel = new Label(false);
		form.panel.setSize(146.0F, 106.0F);
		form.panel.setColor(Graphics.rgb(37, 35, 54));
		form.panel.setLineSpacing(6);
		form.panel.setText(text);
		form.panel.layout();
		form.tab = 0;
		int textHeight = form.panel.getTextHeight();
		// Converts text height to a line count with rounding: 120 pixels gives (120 + 6) / 18 = 7
		// lines and (7 + 5) / 6 = 2 pages. drawContent shifts the label by tab * 108 pixels, which
		// is one page.
		int lineCount = (textHeight + 6) / 18;
		form.pageCount = (lineCount + 5) / 6;
		return form;
	}

	/**
	 * Appends one enabled row to menuRows by copying into an array one longer. A null array is
	 * treated as empty, so the first call starts the menu.
	 */
	private void addRow(int labelId)
	{
		if (this.menuRows == null)
		{
			this.menuRows = new int[0][];
		}

		int[][] grown = new int[this.menuRows.length + 1][];
		if (this.menuRows.length > 0)
		{
			System.arraycopy(this.menuRows, 0, grown, 0, this.menuRows.length);
		}

		grown[grown.length - 1] = new int[] { labelId, 1 };
		this.menuRows = grown;
	}


   /**
    * Draws the body of the current screen; draw has already set the origin. Nothing is drawn while
    * the form is dirty or waiting. A form that is not on top is drawn only if every form above it
    * is an open pop-up menu, so a menu behind its child menu stays visible while a list behind a
    * dialog is not drawn. Ids not handled here fall through to drawPage.
    */
   private void drawContent(Graphics g) {
      if(!this.dirty && this.waitFrames <= 0) {
         if(!this.isInMenu()) {
            if(!GameEngine.isOnTop(this)) {
               // Only draw when every form stacked above this one is an open menu
               Task top = this.frameLimiter.peekTask();
               if(top.getFormType() != 4) {
                  return;
               }

               FacilityScreen topScreen = (FacilityScreen)top;
               if(!topScreen.isInMenu() && topScreen.screenId != this.screenId) {
                  return;
               }

               for(int index = this.frameLimiter.size() - 2; index >= 0; --index) {
                  Task task = this.frameLimiter.getTask(index);
                  if(task == this) {
                     break;
                  }

                  if(task.getFormType() != 4 || !((FacilityScreen)task).isInMenu()) {
                     return;
                  }
               }
            }
         }

         // Pop-up menus other than the main menu draw only while they are the current form.
         if(!this.isInMenu() || this.screenId == 2 || this.isCurrentForm()) {
            Font font = g.getFont();
            // Screens 1, 8 and 13 share the message box drawn in the final else branch.
            if(this.screenId != 1 && this.screenId != 8 && this.screenId != 13) {
               if(this.screenId == 2) {
                  if(this.isCurrentForm()) {
                     // Finds the last row with menu label 15, the row that update maps to screen
                     // 29, if the menu has one.
                     int highlightRow = -1;
                     for(int row = 0; row < this.menuRows.length; ++row) {
                        highlightRow = this.menuRows[row][0] == 15 ? row : highlightRow;
                     }

                     int x = 85;
                     if(this.screen.getWidth() > 240) {
                        x = 90;
                     }

                     int width = GameEngine.minInt(161, this.screen.getWidth() - x - 8);
                     int rowHeight = this.rowPitch - 1;
                     // When that row exists, the running plan (state 2) with the fewest steps left
                     // is shown beside it with its progress; counter 30 of level 120 reads 25%.
                     if(highlightRow != -1) {
                        int closest = Integer.MAX_VALUE;
                        int closestIndex = -1;
                        for(int index = 0; index < this.gameState.investments.length; ++index) {
                           if(this.gameState.investments[index].state == 2) {
                              int remaining = this.gameState.investments[index].level - this.gameState.investments[index].counter;
                              if(remaining < closest) {
                                 closest = remaining;
                                 closestIndex = index;
                              }
                           }
                        }

                        if(closestIndex != -1) {
                           int y = rowHeight * highlightRow + 8;
                           GameEngine.drawBar(g, x, y - 4, this.gameState.sprites.animations[49], 0, width, -1);
                           this.gameState.drawIcon(g, x + 2, y - 2, this.gameState.investments[closestIndex].iconId);
                           x += 18;
                           width -= 18;
                           g.setColor(Graphics.rgb(255, 255, 255));
                           Label.drawWrapped(this.loadFont("10"), g, this.gameState.investments[closestIndex].name + " " + this.gameState.investments[closestIndex].counter * 100 / this.gameState.investments[closestIndex].level + "%", x, y, width, 12.0F, g.getColor(), 0, 34);
                        }
                     }
                  }

                  this.drawRows(g, 0);
                  // While the main menu is the current form, a status bar is drawn across the
                  // bottom of the screen through an overlay.
                  if(this.isCurrentForm()) {
                     int marginX = this.screen.getOffsetX();
                     int fullWidth = GameEngine.max(this.screen.getWidth(), marginX * 2 + 240);
                     // Scale from the 240-pixel layout to the usable width. The expression reduces
                     // to (fullWidth - 2 * marginX) / 240, so a 480-wide screen with no margin
                     // gives 2.
                     float scale = (marginX + fullWidth - marginX * 2 - marginX) / 240.0F;
                     int screenHeight = this.screen.getHeight();
                     // The overlay is twice as tall when the second bar is shown, which happens
                     // when bit 8 of saveData.values[6] is set.
                     int overlayHeight = BitUtil.isSet(this.gameState.saveData.values[6], 8) ? 44 : 22;
                     int originX = g.getOriginX();
                     int originY = g.getOriginY();
                     g.setOrigin(0, 0);
                     Graphics overlay = this.gameState.beginOverlay(g);
                     GameEngine.drawBar(overlay, marginX, screenHeight, this.gameState.sprites.animations[12], 0, fullWidth - marginX * 2, -1);
                     // Counts side-1 units that have a home site.
                     int busyCount = 0;
                     for(int index = 0; index < this.gameState.characterList.size(); ++index) {
                        app.map.Unit member = (app.map.Unit)this.gameState.characterList.elementAt(index);
                        if(member.side == 1) {
                           if(member.homeSite != null) {
                              ++busyCount;
                           } else if(member.nightsStayed == 0 && BitUtil.isSet(member.flags, 4096)) {
                              BitUtil.isSet(member.flags, 512);
                           }
                        }
                     }

                     // Counts map structures whose terrain has unitKind 0.
                     int emptyCount = 0;
                     for(int index = 0; index < this.gameState.mapData.units.size(); ++index) {
                        emptyCount = ((Structure)this.gameState.mapData.units.elementAt(index)).getTerrain().unitKind == 0 ? emptyCount + 1 : emptyCount;
                     }

                     int barY = screenHeight - 17;
                     int firstX = marginX + (int)(65.0F * scale);
                     this.gameState.sprites.draw(overlay, firstX - 56, barY + 2, 80);
                     this.gameState.drawNumber(overlay, 11, busyCount, firstX - 13, barY + 4);
                     this.gameState.sprites.draw(overlay, firstX - 10, barY + 6, 56);
                     int secondX = marginX + (int)(125.0F * scale);
                     this.gameState.sprites.drawFrame(overlay, secondX - 52, barY + 1, 15, 13);
                     this.gameState.drawNumber(overlay, 11, emptyCount, secondX - 13, barY + 4);
                     this.gameState.sprites.draw(overlay, secondX - 10, barY + 6, 79);
                     this.gameState.sprites.draw(overlay, marginX + (int)(152.0F * scale) - (this.isLocaleJapan() ? 0 : 3), barY + 3, 81);
                     // The popularity figure sits at the right end of the scaled bar.
                     this.gameState.drawNumber(overlay, 82, this.gameState.getPopularity(), (int)(240.0F * scale) + marginX - 6, barY + 2);
                     if(BitUtil.isSet(this.gameState.saveData.values[6], 8)) {
                        GameEngine.drawBar(overlay, marginX, barY, this.gameState.sprites.animations[12], 0, fullWidth - marginX * 2, -1);
                        int voteY = barY - 13;
                        // Second bar: the guide book of the current contest, followed by either
                        // its total with an animated sprite or one of two notices. A notice
                        // replaces the total when the month in saveData.values[1] equals
                        // saveData.values[38] or is the month before it, wrapping over 12. With
                        // values[38] at 0, months 0 and 11 show a notice.
                        int candidateIndex = this.gameState.currentContestIndex();
                        Ledger leader = this.gameState.guideBooks[candidateIndex];
                        overlay.setColor(Graphics.rgb(255, 255, 255));
                        overlay.drawString(this.loadFont("10,,+1"), this.formatTemplate("<0> \u6295\u7968\u4e2d", leader.ledgerName), (int)(5.0F * scale) + marginX, voteY);
                        if(this.gameState.saveData.values[1] != this.gameState.saveData.values[38] && this.gameState.saveData.values[1] != (this.gameState.saveData.values[38] - 1 + 12) % 12) {
                           this.gameState.sprites.drawFrame(overlay, (int)(160.0F * scale) + marginX, voteY - 4, 88, this.updateCount / 14 % 3);
                           this.gameState.drawNumber(overlay, 31, leader.total, (int)(234.0F * scale) + marginX, voteY + 3);
                        } else {
                           String announcement = this.gameState.saveData.values[1] == this.gameState.saveData.values[38] ? "\u4eca\u6708\u767a\u8868" : "\u6765\u6708\u767a\u8868";
                           overlay.setColor(Graphics.rgb(128, 128, 128));
                           overlay.drawString(this.loadFont("10,,+1"), announcement, marginX + (int)(216.0F * scale), voteY, 4);
                        }
                     }

                     // endOverlay returns a graphics object, and the origin saved before the
                     // overlay is set back on it.
                     this.gameState.endOverlay(overlay, overlayHeight).setOrigin(originX, originY);
                  }

                  MenuScene.createMenuCursor(Cell.of(2));
               } else if(this.screenId == 3) {
                  this.drawRows(g, 1);
                  MenuScene.createMenuCursor(Cell.of(2));
               } else if(this.screenId == 4) {
                  this.drawRows(g, 1);
                  MenuScene.createMenuCursor(Cell.of(2));
               } else if(this.screenId == 14) {
                  this.drawRows(g, 1);
                  MenuScene.createMenuCursor(Cell.of(2));
               } else if(this.screenId == 43) {
                  this.drawRows(g, 2);
                  MenuScene.createMenuCursor(Cell.of(2));
               } else if(this.screenId == 0) {
                  Card speaker = this.gameState.characters[this.speakerIndex];
                  this.gameState.drawWindow(g, 204, 132, 0, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                  this.gameState.drawPanel(g, 26, 81, 213, 158);
                  this.gameState.sprites.animations[7].draw(g, 170.0F, 155.0F, this.gameState.sprites.images);
                  this.panel.draw(g, 36.0F, 90.0F);
                  if(this.panel.isFinished()) {
                     this.gameState.sprites.animations[8].draw(g, 201.0F, 151.0F, this.gameState.sprites.images);
                  }

                  g.setColor(Graphics.rgb(28, 61, 25));
                  g.drawString(speaker.name, 104.0F, 166.0F, 2);
                  if(speaker.figureId == -1) {
                     this.gameState.drawCharacter(g, 186, 179, 2, 0, speaker);
                  } else {
                     this.gameState.drawCharacter(g, 186, 179, 0, this.updateCount % this.gameState.spriteSheet.animations[0].frameCount(), speaker.figureId);
                  }

                  MenuScene.createDefaultCursor();
               } else if(this.screenId == 5) {
                  // The event picture is drawn only while this form is on top.
                  if(GameEngine.isOnTop(this)) {
                     this.gameState.drawWindow(g, 200, 170, 0, "\u30a4\u30d9\u30f3\u30c8");
                     this.gameState.drawPanel(g, 26, 54, 212, 199);
                     int animIndex = this.animOrder[this.tab];
                     this.animations[animIndex].animations[0].draw(g, 29.0F, 58.0F, this.animations[animIndex].images, this.spriteFrame);
                     // Loops the picture's first animation, one frame per draw.
                     this.spriteFrame = (this.spriteFrame + 1) % this.animations[animIndex].animations[0].frameCount();
                     ++this.animFrame;
                     // The text area is revealed a little more on every frame
                     int revealHeight = this.animFrame * 3;
                     // The text area grows by 3 pixels a frame up to 49, so the whole text shows
                     // after 17 frames. The continue arrow appears at the same count, and update
                     // starts accepting input then.
                     g.setClip(28.0F, 146.0F, 182.0F, revealHeight >= 49 ? 49 : revealHeight);
                     Label.drawWrapped(g, this.eventTexts[this.tab], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4);
                     g.setClip(30.0F, 59.0F, 178.0F, 79.0F);
                     // Pictures 0 and 1 also show one bouncing character per charFrames entry,
                     // using an offset table. Each counter advances on every draw, the table is
                     // read at counter / 2, and after 50 frames the last offset is held.
                     if(animIndex == 0 || animIndex == 1) {
                        int[] offsets;
                        if(animIndex == 0) {
                           offsets = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0};
                        } else {
                           offsets = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
                        }

                        for(int index = 0; index < this.charFrames.length; ++index) {
                           int offset = offsets[0];
                           if(this.charFrames[index] >= 0) {
                              if(offsets.length > this.charFrames[index] / 2) {
                                 offset = offsets[this.charFrames[index] / 2];
                              } else {
                                 offset = offsets[offsets.length - 1];
                              }
                           }

                           Skin sprite = this.animations[animIndex].animations[1];
                           offset += 138;
                           // Characters stand 46 pixels apart starting at x 74, and each uses its
                           // own frame of animation 1.
                           sprite.draw(g, index * 46 + 74, offset, this.animations[animIndex].images, index);
                           ++this.charFrames[index];
                        }
                     }

                     g.clearClip();
                     if(this.animFrame >= 17) {
                        this.gameState.sprites.animations[8].draw(g, 203.0F, 201.0F, this.gameState.sprites.images);
                     }

                     MenuScene.createDefaultCursor();
                  }
               } else if(this.screenId == 6) {
                  // Settings screen 6. layoutPanelWith returns the panel bounds, and this code
                  // reads [6] as the top, [7] the right edge, [8] the bottom and [9] the left
                  // edge. Each option is a 24-pixel row with its caption, its choices and the tap
                  // targets that set the value.
                  int[] frame = this.layoutPanelWith(g, 210, 210, "\u8a2d\u5b9a", 4, 4, 39, 80, 4);
                  int labelX = frame[9] + 10;
                  int rowY = frame[6] + 10;
                  int leftX = labelX + 65;
                  int rightX = frame[7] - 15;
                  int option = 0;
                  while(option < optionLabels.length) {
                     // Width of the highlight behind the caption, wider for rows 2 to 5.
                     // Non-Japanese locales always use 56.
                     int highlightWidth = 36;
                     if(option != 2 && option != 3) {
                        if(option == 4 || option == 5) {
                           highlightWidth = 48;
                        }
                     } else {
                        highlightWidth = 54;
                     }

                     if(this.cursor3 == option) {
                        g.setRgb(159, 189, 255);
                        if(this.isLocaleJapan()) {
                           highlightWidth += 2;
                           g.fillRect(labelX - 1, rowY - 1, highlightWidth, 14.0F);
                        } else {
                           g.fillRect(labelX - 1, rowY - 1, 56.0F, 14.0F);
                        }
                     }

                     int choiceX = labelX + 30;
                     // The row's tap target reaches 120 pixels left of the panel, and its id
                     // 0x20000 | option sets cursor3.
                     MenuScene.createCursor(g, 6, -120, rowY - 6, choiceX + 120, 24, 0x20000 | option);
                     g.setRgb(30, 30, 30);
                     g.drawString(optionLabels[option], labelX, rowY);
                     // Stored value of this option. For toggles it is turned into the shown choice
                     // index, so a stored 0 highlights choice 1.
                     int value = this.getSettingValue(menuCodes[option], 0);
                     if(menuToggles[option]) {
                        ++value;
                        value %= 2;
                     }

                     if(option != 2 && option != 3) {
                        for(int choice = 0; choice < optionChoices[option].length; ++choice) {
                           int[] bounds = this.gameState.columnBounds(leftX, rightX, 2, choice, GameEngine.max(optionChoices[option].length, 2));
                           boolean selected = false;
                           // Option 5 stores -1 for the first choice and a rotation for the
                           // second, so any value other than -1 highlights the second choice.
                           if(option == 5) {
                              if(choice == 0 && value == -1) {
                                 selected = true;
                              }

                              if(choice == 1 && value != -1) {
                                 selected = true;
                              }
                           } else if(value == choice) {
                              selected = true;
                           }

                           if(selected) {
                              int boxWidth = 48;
                              if(optionChoices[option].length == 3) {
                                 boxWidth = 24;
                              }

                              g.setRgb(159, 189, 255);
                              float boxX = bounds[0] + (bounds[1] - bounds[0]) / 2 - (boxWidth + 4) / 2 - 1;
                              boxWidth += 4;
                              g.fillRect(boxX, rowY - 1, boxWidth + 2, 14.0F);
                           }

                           g.setRgb(30, 30, 30);
                           // The first choice of option 1 is greyed and gets no tap target while
                           // systemData.values[11] is 0. update matches this by ignoring left and
                           // right on that row.
                           if(option == 1 && choice == 0 && this.gameState.systemData.values[11] == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           if(option == 5 && choice == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           g.drawString(optionChoices[option][choice], bounds[0] + (bounds[1] - bounds[0]) / 2, rowY, 2);
                           if(option != 1 || choice != 0 || this.gameState.systemData.values[11] != 0) {
                              int settingValue;
                              // Value stored when a choice is tapped: -1 or the current rotation
                              // for option 5, the inverted index for toggles, and the plain index
                              // otherwise. packValue combines it with the option's setting id.
                              if(option == 5) {
                                 if(choice == 0) {
                                    settingValue = -1;
                                 } else {
                                    settingValue = this.app.getRotation();
                                 }
                              } else if(menuToggles[option]) {
                                 settingValue = (choice + 1) % 2;
                              } else {
                                 settingValue = choice;
                              }

                              // The first and last choices stretch their tap areas toward the
                              // row's edges, so the whole row width stays touchable.
                              if(choice == 0) {
                                 MenuScene.createCursor(g, 6, choiceX, rowY - 6, bounds[1] + 2 - choiceX, 24, this.packValue(menuCodes[option], settingValue), new Cell().withLink(0x20000 | option));
                              } else if(choice == optionChoices[option].length - 1) {
                                 MenuScene.createCursor(g, 6, bounds[0] - 2, rowY - 6, 240, 24, this.packValue(menuCodes[option], settingValue), new Cell().withLink(0x20000 | option));
                              } else {
                                 MenuScene.createCursor(g, 6, bounds[0] - 2, rowY - 6, bounds[1] - bounds[0] + 4, 24, this.packValue(menuCodes[option], settingValue), new Cell().withLink(0x20000 | option));
                              }
                           }
                        }

                        // The arrows beside the choices bob by 0 to 3 pixels, following
                        // updateCount % 20 / 5.
                        this.gameState.sprites.drawFrame(g, leftX - 7 - this.updateCount % 20 / 5, rowY + 4, 9, 3);
                        this.gameState.sprites.drawFrame(g, rightX + this.updateCount % 20 / 5, rowY + 4, 9, 1);
                     } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawNumber(value, leftX - 12, rowY);
                        MenuScene.createCursor(g, 21, choiceX, rowY - 6, leftX + 20 - choiceX, 24, 0x20000 | option, new Cell().withLink(65552));
                        MenuScene.createCursor(g, 20, rightX - 20, rowY - 6, 240, 24, 0x20000 | option, new Cell().withLink(65554));
                        MenuScene.createCursor(g, 19, leftX + 25, rowY - 6, rightX - leftX - 50, 24, menuCodes[option], Cell.slider(g.getOriginX() + leftX + 25, g.getOriginY(), rightX - leftX - 50).withPositions(4).withLink(0x20000 | option));
                     }

                     ++option;
                     rowY += 24;
                  }

                  // Below the panel, a two-line help text is drawn for the selected option;
                  // options 2 and 3 share one text.
                  int textY = this.getOuterOffset(frame[8]);
                  if(this.cursor3 == 0) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", frame[9] + 15, textY, 17);
                     float textX = frame[9] + 15;
                     textY += 18;
                     g.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", textX, textY, 17);
                  } else if(this.cursor3 == 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", frame[9] + 15, textY, 17);
                     g.setColor(Graphics.rgb(200, 0, 0));
                     float textX = frame[9] + 15;
                     textY += 18;
                     g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059", textX, textY);
                  } else if(this.cursor3 != 2 && this.cursor3 != 3) {
                     if(this.cursor3 == 4) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", frame[9] + 15, textY, 17);
                        float textX = frame[9] + 15;
                        textY += 18;
                        g.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", textX, textY, 17);
                     } else if(this.cursor3 == 5) {
                        g.setColor(Graphics.rgb(200, 0, 0));
                        g.drawString("\u6a2a\u753b\u9762\u30e2\u30fc\u30c9\u306f", frame[9] + 15, textY, 17);
                        float textX = frame[9] + 15;
                        textY += 18;
                        g.drawString("\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!", textX, textY, 17);
                     }
                  } else {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", frame[9] + 15, textY, 17);
                     float textX = frame[9] + 15;
                     textY += 18;
                     g.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", textX, textY, 17);
                  }
               } else if(this.screenId == 7) {
                  int shift;
                  if(!this.isLocaleJapan()) {
                     shift = 40;
                  } else {
                     shift = 0;
                  }

                  this.gameState.drawWindow(g, shift + 180, 180, 0, "\u904a\u3073\u65b9 " + (this.tab + 1) + "/" + this.gameState.manualPages.length);
                  // The page arrows bob following animFrame % 20 / 5.
                  MenuScene.placeItem(g, 44 - this.animFrame % 20 / 5 - shift / 2, 37, this.gameState.sprites.animations[9], 3, 16);
                  int arrowX = this.animFrame % 20 / 5 + 193;
                  MenuScene.placeItem(g, shift / 2 + arrowX, 37, this.gameState.sprites.animations[9], 1, 18);
                  this.gameState.drawPanel(g, 37 - shift / 2, 55, shift / 2 + 203, 202);
                  if(this.tab == this.gameState.manualPages.length - 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 70.0F, 2);
                     this.gameState.drawFacility(g, this.gameState.shopItems[69], 90, 120);
                     this.gameState.drawCharacter(g, 120, 130, 6, this.gameState.characters[57], 16);
                     this.gameState.iconSheet.draw(g, 120.0F, 121.0F, 11);
                     this.gameState.drawEffect(g, 120, 110, 11, 0);
                     this.gameState.sprites.drawFrame(g, 70.0F, 140.0F, 87, this.updateCount / 2 % 2 + 1);
                     this.gameState.sprites.drawFrame(g, 170.0F, 140.0F, 87, this.updateCount / 12 % 2 + 6);
                     g.drawString("\u3086\u3051\u3080\u308a\u6e29\u6cc9\u90f7 Lite\u7248", 120.0F, 162.0F, 2);
                     g.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u30b2\u30fc\u30e0\u30ba", 120.0F, 178.0F, 2);
                  } else {
                     this.panel.draw(g, 48 - shift / 2, 70.0F);
                  }

                  MenuScene.createCursor(Cell.of(2));
               } else if(this.screenId == 9) {
                  this.gameState.drawWindow(g, 180, 180, 0, "\u3086\u3051\u3080\u308a\u901a\u4fe1 " + (this.tab + 1) + "/" + this.pageCount);
                  if(this.pageCount > 1) {
                     MenuScene.placeItem(g, 44 - this.animFrame % 20 / 5, 37, this.gameState.sprites.animations[9], 3, 16);
                     MenuScene.placeItem(g, this.animFrame % 20 / 5 + 193, 37, this.gameState.sprites.animations[9], 1, 18);
                  }

                  g.setColor(Graphics.rgb(30, 30, 30));
                  // Date header built from saveData.values[1] and values[2], each shown one-based.
                  String date = this.formatTemplate("<0>\u6708 <1>\u9031", this.gameState.saveData.values[1] + 1 + "\t" + (this.gameState.saveData.values[2] + 1));
                  g.drawString(this.loadFont("10,+3,+5"), date, 165.0F, 57.0F, 4);
                  this.gameState.drawPanel(g, 37, 73, 203, 202);
                  this.gameState.sprites.animations[17].draw(g, 40.0F, 72.0F, this.gameState.sprites.images, 0);
                  this.gameState.sprites.animations[17].draw(g, 200.0F, 72.0F, this.gameState.sprites.images, 1);
                  this.panel.draw(g, 47.0F, 85.0F, this.tab * 18 * 6);
                  MenuScene.createCursor(Cell.of(2));
               } else if(this.screenId != 10) {
                  // Results screen 11 draws the rows of the current page one by one up to cursor3,
                  // which update advances as each row finishes counting. The last row of a page,
                  // its sum, is drawn alone at the bottom.
                  if(this.screenId == 11) {
                     this.gameState.drawWindow(g, 228, 166, 11, "\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8");
                     this.gameState.drawPanel(g, 13, 85, 223, 195);
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString(this.translate("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97") + " " + (char)(this.tab + 65), 120.0F, 70.0F, 2);
                     int line = 0;
                     int index = 0;
                     // Page 1 starts at row 6, so with tab 1 the loop covers rows 6 to 10 and row
                     // 10 goes to the bottom.
                     if(this.tab > 0) {
                        index = bonusLoopCounts[this.tab - 1];
                     }

                     for(; index <= this.cursor3 && index < bonusLoopCounts[this.tab]; ++index) {
                        if(index == bonusLoopCounts[this.tab] - 1) {
                           g.setColor(Graphics.rgb(30, 30, 30));
                           g.drawString(this.labels[index], 120.0F, 198.0F, 2);
                           break;
                        }

                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.drawString(this.labels[index], 26.0F, line * 16 + 94);
                        if(lineBreaks[index] == 2) {
                           ++line;
                        }

                        if(index == 8) {
                           g.setColor(Graphics.rgb(0, 0, 60));
                           g.drawString(this.gameState.saveData.texts[4], 38.0F, line * 16 + 94);
                        }

                        if(index == 9) {
                           g.setColor(Graphics.rgb(0, 0, 60));
                           g.drawString(this.gameState.saveData.texts[5], 38.0F, line * 16 + 94);
                        }

                        g.setColor(Graphics.rgb(0, 0, 60));
                        // Each row shows its counting value from currentValues as points.
                        g.drawString(this.formatTemplate("= + <0>P", GameEngine.formatNumber(this.currentValues[index])), 214.0F, line * 16 + 94, 4);
                        ++line;
                     }

                     // Once every row of the page has finished, a prompt label appears at the
                     // bottom right.
                     if(this.cursor3 == bonusLoopCounts[this.tab]) {
                        this.drawLabel(g, "\u6b21\u3078", 223, 198, 4, 1, false);
                     }

                     MenuScene.createDefaultCursor();
                     return;
                  }

                  if(this.screenId != 12) {
                     // Build grid screen 15 is a 2 by 3 grid of facility slots under three tabs,
                     // and it grows open over three frames.
                     if(this.screenId == 15) {
                        ++this.animFrame;
                        if(this.animFrame > 3) {
                           this.animFrame = 3;
                        }

                        g.setColor(Graphics.rgb(51, 25, 18));
                        g.drawRect(38.0F, 28.0F, this.animFrame * 164 / 3, this.animFrame * 187 / 3);
                        g.setColor(Graphics.rgb(51, 25, 18));
                        g.drawRect(38.0F, 28.0F, this.animFrame * 163 / 3, this.animFrame * 186 / 3);
                        g.setColor(Graphics.rgb(168, 95, 80));
                        g.drawRect(39.0F, 29.0F, this.animFrame * 162 / 3, this.animFrame * 185 / 3);
                        g.setColor(Graphics.rgb(168, 95, 80));
                        g.drawRect(39.0F, 29.0F, this.animFrame * 161 / 3, this.animFrame * 184 / 3);
                        String[] tabNames = new String[]{"\u74b0\u5883", "\u65bd\u8a2d", "\u304a\u5e97"};
                        int[] categories = new int[]{0, 1, 2};

                        for(int tabIndex = 0; tabIndex < 3; ++tabIndex) {
                           int zoom = this.animFrame * 1000 / 3;
                           int tabX = tabIndex * 53 + 40;
                           GameEngine.drawScaled(g, tabX, 30, this.gameState.sprites.animations[4], this.gameState.sprites.images, 0, zoom, zoom);
                           if(tabIndex == this.boardIndex) {
                              GameEngine.drawScaled(g, tabX, 30, this.gameState.sprites.animations[4], this.gameState.sprites.images, 1, zoom, zoom);
                              g.setColor(Graphics.rgb(0, 0, 0));
                           } else {
                              g.setColor(Graphics.rgb(102, 102, 102));
                           }

                           g.drawString(tabNames[tabIndex], tabX + 26 + 1, 34.0F, 2);
                           // A tab is marked while any shop item with that buildTab has its open
                           // flag set.
                           boolean hasNew = false;
                           for(int item = 0; item < this.gameState.shopItems.length; ++item) {
                              if(this.gameState.shopItems[item] != null && this.gameState.shopItems[item].open && this.gameState.shopItems[item].buildTab == categories[tabIndex]) {
                                 hasNew = true;
                                 break;
                              }
                           }

                           if(hasNew) {
                              tabX += 3;
                              this.gameState.sprites.draw(g, tabX, 28.0F, 45);
                           }
                        }

                        // Six cells, two per row. A cell's item index is scrollOffset * 2 + cell,
                        // so scrollOffset counts grid rows.
                        for(int cell = 0; cell < 6; ++cell) {
                           int col = cell % 2;
                           int row = cell / 2;
                           g.setColor(Graphics.rgb(168, 95, 80));
                           g.fillRect(col * 78 + 40, row * 54 + 50, this.animFrame * 79 / 3, this.animFrame * 56 / 3);
                           g.setColor(Graphics.rgb(108, 57, 46));
                           g.drawRect(col * 78 + 41, row * 54 + 51, this.animFrame * 76 / 3, this.animFrame * 53 / 3);
                           g.setColor(Graphics.rgb(35, 26, 13));
                           g.drawRect(col * 78 + 42, row * 54 + 52, this.animFrame * 74 / 3, this.animFrame * 51 / 3);
                           g.setColor(Graphics.rgb(62, 40, 42));
                           g.fillRect(col * 78 + 43, row * 54 + 53, this.animFrame * 73 / 3, this.animFrame * 50 / 3);
                           if(this.cursor3 == this.scrollOffset * 2 + cell) {
                              this.gameState.sprites.draw(g, col * 78 + 43 - 1, row * 54 + 53 - 1, 43);
                           }

                           // Tap target whose id 0x20000 | item index sets cursor3 directly. Cells
                           // in the left column get 10 extra pixels of margin on the left.
                           MenuScene.createCursor(g, 11, col * 78 + 40, row * 54 + 50, this.animFrame * 79 / 3, this.animFrame * 56 / 3, this.scrollOffset * 2 + cell | 0x20000, Cell.of(16).withMargin(col == 0 ? 10 : 0, 0, 0, 0));
                           g.setColor(Graphics.rgb(41, 43, 83));
                           int itemIndex = this.scrollOffset * 2 + cell;
                           if(itemIndex < this.gridLayout[this.boardIndex].length) {
                              g.setClip(col * 78 + 43, cell / 2 * 54 + 53, this.animFrame * 73 / 3, this.animFrame * 50 / 3);
                              int iconX = col * 78 + 43 + 9 - 2;
                              int iconY = row * 54 + 53 + 44 - 2 - 25;
                              int[] entry = this.gridLayout[this.boardIndex][itemIndex];
                              // The {-1} slot draws the removal icon instead of a facility.
                              if(entry[0] == -1) {
                                 this.gameState.iconSheet.animations[2].draw(g, iconX, iconY, this.gameState.iconSheet.images);
                              } else {
                                 Unit item = this.gameState.shopItems[entry[1]];
                                 int widthCells = item.getWidth() - 1;
                                 int heightCells = item.getHeight() - 1;
                                 // Isometric offset that keeps larger facilities centred. With w
                                 // and h the size minus one, x moves by (w - h) * 15 and y by (w +
                                 // h) * 15 / 4 in integer division. A 2-by-1 facility (w 1, h 0)
                                 // moves 15 right and 3 down.
                                 int drawX = iconX - (-widthCells + heightCells) * 30 / 2;
                                 int drawY = iconY - (-widthCells - heightCells) * 15 / 4;
                                 // Shop items 65 and 66 are drawn 30 pixels further left.
                                 if(item.index == 66 || item.index == 65) {
                                    drawX -= 30;
                                 }

                                 this.gameState.drawFacility(g, item, drawX, drawY);
                                 if(this.gameState.shopItems[item.index].open) {
                                    this.gameState.sprites.draw(g, col * 78 + 43 + 2, cell / 2 * 54 + 53 + 3, 45);
                                 }

                                 // Items with flag 64 also show the entry[0] value stored in their
                                 // slot.
                                 if(item.hasFlag(64)) {
                                    int labelY = cell / 2 * 54 + 49 + 4;
                                    this.gameState.drawLabeledNumber(g, 71, ":", entry[0], "", col * 78 + 43 + 73 - 2, labelY + 3, 2, 4);
                                 }
                              }

                              g.clearClip();
                           }
                        }

                        for(int tabIndex = 0; tabIndex < 3; ++tabIndex) {
                           // Tab targets use id 0x50000 | tab, the range that getSettingValue and
                           // onOption map to boardIndex; handleEvent also reacts to these items.
                           MenuScene.createCursor(g, 3, tabIndex * 53 + 40, 30, 54, 20, 0x50000 | tabIndex, new Cell().withMargin(0, 0, 30, 0));
                        }

                        // The scroll bar counts grid rows as (length + 1) / 2, so 7 slots make 4
                        // rows, with 3 visible.
                        MenuScene.createCursor(g, 14, 197, 51, 3, 163, 262144, Cell.of(new int[]{(this.gridLayout[this.boardIndex].length + 1) / 2, 3, 131072}));
                        MenuScene.placeItem(g, 18, 48 - this.updateCount % 20 / 5 - 5, 39, this.gameState.sprites.animations[9], 3, 16, new Cell().withMargin(50, 5, 20, 5));
                        MenuScene.placeItem(g, 18, this.updateCount % 20 / 5 + 192, 39, this.gameState.sprites.animations[9], 1, 18, new Cell().withMargin(5, 50, 20, 5));
                        // Places the pointer arrow beside the selected cell, relative to the first
                        // visible row.
                        int cursorCol = (this.cursor3 - this.scrollOffset * 2) % 2;
                        int cursorRow = (this.cursor3 - this.scrollOffset * 2) / 2;
                        this.gameState.sprites.animations[0].draw(g, cursorCol * 78 + 109, cursorRow * 54 + 80 - 2, this.gameState.sprites.images);
                        // The footer is drawn in screen coordinates through an overlay, offset by
                        // menuSpecs[15][2] like the form itself.
                        g.setOrigin(0, 0);
                        int footerX = 0;
                        if(this.infoPanel.getMode() == 2) {
                           footerX = this.screen.getOffsetX();
                        }

                        int fullWidth = GameEngine.max(this.screen.getWidth(), this.screen.getOffsetX() * 2 + 240);
                        Graphics overlay = this.gameState.beginOverlay(g);
                        GameEngine.drawBar(overlay, footerX, this.screen.getHeight() - 22 - menuSpecs[this.screenId][2], this.gameState.sprites.animations[39], 0, fullWidth - this.screen.getOffsetX() * 2, -1);
                        if(this.cursor3 < this.gridLayout[this.boardIndex].length) {
                           int[] entry = this.gridLayout[this.boardIndex][this.cursor3];
                           int price = -1;
                           String name;
                           // The removal slot shows a fixed name and no price. Other slots show
                           // their cost, in red when it exceeds saveData.funds[0].
                           if(entry[0] == -1) {
                              name = "\u64a4\u53bb";
                           } else {
                              Unit item = this.gameState.shopItems[entry[1]];
                              name = item.unitName;
                              price = item.unitCost;
                           }

                           overlay.setColor(Graphics.rgb(255, 255, 255));
                           footerX += 8;
                           overlay.drawString(name, footerX, this.screen.getHeight() - 17 + 1 - menuSpecs[this.screenId][2]);
                           if(price != -1) {
                              int priceY = this.screen.getHeight() - 17 + 1;
                              overlay.setColor(Graphics.rgb(255, 255, 255));
                              if(price > this.gameState.saveData.funds[0]) {
                                 overlay.setColor(Graphics.rgb(200, 0, 0));
                              }

                              overlay.drawString(this.formatMoney("\u5186", price), fullWidth - this.screen.getOffsetX() - 8, priceY - menuSpecs[this.screenId][2], 4);
                           }
                        }

                        this.gameState.endOverlay(overlay, 30);
                     } else {
                        // All remaining screen ids are drawn by drawPage.
                        this.drawPage(g);
                     }
                  }
               }
            } else {
               // Message box of dialogs 1, 8 and 13: the caption, then one button per messageLines
               // entry. Screen 8 shows no button until saving has finished (saveStep 2).
               this.gameState.drawWindow(g, 210, 110, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8");
               this.gameState.drawPanel(g, 26, 90, 213, 148);
               Label.drawWrapped(g, this.caption, 26.0F, 105.0F, 187.0F, 32.0F, Graphics.rgb(37, 35, 54), 6);
               if(this.screenId != 8 || this.saveStep == 2) {
                  float maxWidth = 0.0F;
                  for(int index = 0; index < this.messageLines.length; ++index) {
                     float lineWidth = font.stringWidth(this.messageLines[index]);
                     if(maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                     }
                  }

                  // All buttons share one width, the widest caption plus 2 pixels.
                  float buttonWidth = maxWidth + 2.0F;
                  for(int index = 0; index < this.messageLines.length; ++index) {
                     // Buttons are centred on x 120 and placed 65 pixels apart, so two buttons sit
                     // at 88 and 153.
                     int centerX = 120 - (this.messageLines.length - 1) * 65 / 2 + index * 65;
                     if(index == this.cursor3) {
                        g.setColor(Graphics.rgb(255, 157, 187));
                        g.fillRect(centerX - buttonWidth / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + buttonWidth + 8.0F, 16.0F);
                     }

                     g.setColor(Graphics.rgb(37, 35, 54));
                     g.drawString(this.messageLines[index], centerX, 155.0F, 2);
                     // A single button uses the default cursor. With several buttons, each gets a
                     // target whose id 0x20000 | index sets cursor3.
                     if(this.messageLines.length == 1) {
                        MenuScene.createDefaultCursor();
                     } else {
                        MenuScene.createCursor(g, 2, (int)(centerX - buttonWidth / 2.0F - 5.0F), 154, (int)(10.0F + buttonWidth), 14, 0x20000 | index);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Dialog with one default button; initText substitutes its fixed label when the options string
    * is empty.
    */
   public static FacilityScreen create(String message) {
      return createWithText(message, "");
   }

   /**
    * Dialog with tab-separated button captions. When a button is confirmed, update stores its
    * index in resultCode.
    */
   public static FacilityScreen createWithText(String message, String options) {
      FacilityScreen dialog = new FacilityScreen();
      dialog.screenId = 1;
      dialog.initText(message, options);
      return dialog;
   }


	// Draws the pages of the inn, guest, item and investment screens.
	private void drawPage(Graphics g) {
		// Besides the announcements (17, 35, 41), most pages here share one pattern: a
		// layoutPanelWith frame, a scroll bar, rows starting at scrollOffset, a highlighted cursor
		// row with a tap target 0x20000 | row, and a footer line at getOuterOffset. Ids not
		// matched here continue to drawScreen.
		int[] area;
		int contentX; // x of main content
		int headerY; // baseline y (below title)
		String text;

		// The announcement windows for a facility (17), guests (35) and an efficacy (41) use the
		// same reveal timing as event screen 5. Nothing is drawn unless this form is on top.
		if ((screenId == 17) || (screenId == 35) || (screenId == 41)) {
			if (!GameEngine.isOnTop(this)) {
				return;
			}
			if (screenId == 17) {
				text = "\u65b0\u3057\u3044\u65bd\u8a2d";
			} else {
				text = "";
			}
			if (screenId == 35) {
				text = "\u65b0\u3057\u3044\u5ba2\u5c64";
			}
			if (screenId == 41) {
				text = "\u65b0\u3057\u3044\u52b9\u80fd";
			}
			gameState.drawWindow(g, 200, 170, 0, text);
			gameState.drawPanel(g, 26, 54, 212, 199);
			int animIndex = animOrder[tab];

			animations[animIndex].animations[0].draw(g, 29, 58, animations[animIndex].images, 0);
			// Screens 17 and 41 loop animation 2 of the picture over the background. Screen 35
			// draws a helper that switches between animations 13 and 21 every 16 frames.
			if ((screenId == 17) || (screenId == 41)) {
				animations[animIndex].animations[2].draw(g, 29, 58, animations[animIndex].images, spriteFrame);
				spriteFrame = (spriteFrame + 1) % animations[animIndex].animations[2].frameCount();
			} else {
				if (screenId == 35) {
					int anim = 13;
					if ((updateCount % 32) < 16) {
						anim = 21;
					}
					gameState.drawCharacter(g, 100, 137, anim, updateCount % gameState.spriteSheet.animations[anim].frameCount(),
							gameState.characters[2]);
				}
			}
			animFrame++;
			// the message box opens a little more each frame
			int revealHeight = animFrame * 3;
			// The text area grows 3 pixels a frame, capped at 49, so it is complete after 17
			// frames.
			if (revealHeight >= 49) {
				revealHeight = 49;
			}
			// Screen 17 draws the unit itself, clipped into the picture frame, using its rotation
			// or 0 when that is negative.
			if (screenId == 17) {
				animations[animIndex].draw(g, 120, 98, 1);

				g.setClip(84, 66, 72, 64);
				gameState.drawUnit(g, unit, 90, 97, false, GameEngine.max(unit.rotation, 0));
				g.clearClip();
			} else {
				if (screenId == 35) {
					// Screen 35 draws the guests 20 pixels apart: animation 1 with an effect when
					// busyFlag is 1, animation 2 otherwise.
					if (busyFlag == 1) {
						for (int x = 0; x < choiceIndices.length; x++) {
							gameState.drawCharacter(g, (x * 20) + 140, 137, 1,
									updateCount % gameState.spriteSheet.animations[2].frameCount(), gameState.characters[choiceIndices[x]]);
						}
						gameState.drawEffect(g, 140, 107, 15, updateCount);
					} else {
						for (int x = 0; x < choiceIndices.length; x++) {
							gameState.drawCharacter(g, (x * 20) + 140, 137, 2,
									updateCount % gameState.spriteSheet.animations[2].frameCount(), gameState.characters[choiceIndices[x]]);
						}
					}
				} else {
					if (screenId == 41) {
						animations[animIndex].draw(g, 120, 98, 1);

						g.setClip(84, 66, 72, 64);
						gameState.drawUnit(g, gameState.shopItems[69], 90, 97, false, 0);
						// Picks animation 32 for 16 of every 24 frames, when (updateCount + 1) %
						// 24 is below 15 or equal to 23, and animation 6 for the other 8.
						int anim = (updateCount + 1) % 24 < 15 || 23 <= (updateCount + 1) % 24 ? 32 : 6;
						gameState.drawCharacter(g, 120, 105, anim, gameState.characters[2], 8);
						g.clearClip();
					}
				}
			}
			g.setClip(28, 146, 182, revealHeight);
			if (screenId == 17) {
				// The message leaves out its prefix for units with flag 64.
				text = new StringBuilder().append((!unit.hasFlag(64)) ? translate("\u65b0\u305f\u306b") : "")
						.append(formatTemplate(
								"<co=3c64c8><0></co>\u304c<br>\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!",
								unit.unitName))
						.toString();
			} else {
				text = null;
			}
			if (screenId == 35) {
				// A single guest is named; several guests are only counted.
				if (choiceIndices.length == 1) {
					text = formatTemplate(
							"\u65b0\u305f\u306b<co=3c64c8><0></co>\u3055\u3093\u304c<br>\u5ba2\u5c64\u306b\u8ffd\u52a0\u3055\u308c\u307e\u3057\u305f!!",
							gameState.characters[choiceIndices[0]].name);
				} else {
					text = formatCount(
							"\u65b0\u305f\u306b<0>\u4eba\u306e\u304a\u5ba2\u69d8\u304c<br>\u5ba2\u5c64\u306b\u8ffd\u52a0\u3055\u308c\u307e\u3057\u305f!!",
							choiceIndices.length);
				}
			}
			if (screenId == 41) {
				text = formatTemplate(
						"\u6e29\u6cc9\u306b\u65b0\u3057\u3044\u52b9\u80fd<br><co=3c64c8><0></co>\u304c<br>\u898b\u3064\u304b\u308a\u307e\u3057\u305f!!",
						amenityInfo.campaignName);
			}
			Label.drawWrapped(g, text, 28, 146, 182, 44, Graphics.rgb(37, 35, 54), 4);
			g.clearClip();
			// The arrow and the touch target appear together with the full text after 17 frames.
			if (animFrame >= 17) {
				gameState.sprites.animations[8].draw(g, 203, 201, gameState.sprites.images);
				MenuScene.createDefaultCursor();
			}
			return;
		}

		// ============================================================
		// 旅館情報
		// ============================================================
		if (screenId == 18) {
			// Inn information screen 18 has three tabs: 0 a summary, 1 the accounts for two
			// periods, 2 the stay log.
			area = layoutPanelWith(g, 218, 202, "\u65c5\u9928\u60c5\u5831 " + (tab + 1) + "/3", 8, 24, 21, 80, 7);
			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(gameState.saveData.texts[0], 120, headerY, 2);

				int headingY = area[6] + 7 + 6;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u7372\u5f97\u30c8\u30ed\u30d5\u30a3\u30fc", contentX, headingY);
				int iconY = headingY + 50;
				int iconX = contentX + 6;
				// Trophies: a guide book whose flagged is set draws its mark. Other books draw a
				// darkened silhouette from part 2 of animation 77, cropped by the top offset from
				// part 0, and then the blend is reset.
				for (int i = 0; i < gameState.guideBooks.length; i++) {
					int x = iconX + i * 24;
					if (gameState.guideBooks[i].flagged) {
						gameState.drawLedgerMark(g, gameState.guideBooks[i], x, iconY, updateCount);
					} else {
						// trophy not yet earned
						g.setBlend(0, 0, 0);
						int top = gameState.sprites.animations[77].getPart(gameState.guideBooks[i].index, 0)[5];
						int[] part = gameState.sprites.animations[77].getPart(gameState.guideBooks[i].index, 2);
						g.drawRegion(gameState.sprites.images[part[1]], part[6] + x, part[7] + iconY + top, part[2],
								part[3] + top, part[4], part[5] - top);
						g.setBlend(0, 255, 0);
					}
				}
				int rowY = iconY + 6;
				int valueX = 150;
				int boxX = 90;
				int boxW = 122;
				if (!isLocaleJapan()) {
					valueX = 155;
					boxX = 100;
					boxW = 112;
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6700\u9ad8\u666f\u8272 ", contentX, rowY);
				// The three summary rows are selectable through ids 131072 to 131074, which give
				// cursor3 0 to 2; update opens a list for each row.
				if (cursor3 == 0) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, rowY - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, rowY - 1, boxW, 14, 131072);
				// Best scenery among structures that have both flag 131072 and flag 32768. A value
				// of 0 is shown as dashes.
				int best = 0;
				for (int i = 0; i < gameState.mapData.units.size(); i++) {
					Structure facility = (Structure) gameState.mapData.units.elementAt(i);
					best = facility.hasFlag(131072) && facility.hasFlag(32768) && best < facility.scenery
							? facility.scenery
							: best;
				}
				if (best == 0) {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString("--", valueX, rowY, 2);
				} else {
					gameState.drawNumber(g, 74, String.valueOf(best), valueX, rowY, 2);
				}
				if (cursor3 == 0) {
					gameState.sprites.animations[0].draw(g, 220, rowY + 6, gameState.sprites.images);
				}
				rowY += 16;
				// Counts side-1 units with a home site.
				int guests = 0;
				for (int i = 0; i < gameState.characterList.size(); i++) {
					app.map.Unit guest = (app.map.Unit) gameState.characterList.elementAt(i);
					if (guest.side == 1 && (guest.homeSite != null)) {
						guests++;
					}
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5bbf\u6cca\u5ba2", contentX, rowY);
				if (cursor3 == 1) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, rowY - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, rowY - 1, boxW, 14, 131073);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u4eba", guests), valueX, rowY, 2);
				if (cursor3 == 1) {
					gameState.sprites.animations[0].draw(g, 220, rowY + 6, gameState.sprites.images);
				}
				rowY += 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u7dad\u6301\u8cbb", contentX, rowY);
				if (cursor3 == 2) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, rowY - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, rowY - 1, boxW, 14, 131074);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatTemplate("<0>/\u6708", formatMoney("\u5186", gameState.monthlyUpkeep())), valueX, rowY, 2);
				if (cursor3 == 2) {
					gameState.sprites.animations[0].draw(g, 220, rowY + 6, gameState.sprites.images);
				}
				rowY += 16 + 4;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6765\u5ba2", contentX, rowY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u4eba", gameState.saveData.values[22]), 115, rowY, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u9069\u7528\u76f8\u6027", 125, rowY);
				// Sums combinationCounts over the combinations whose selectedIndex is 1.
				int matches = 0;
				for (int i = 0; i < gameState.combinations.length; i++) {
					if (gameState.combinations[i].selectedIndex == 1) {
						matches += gameState.mapData.combinationCounts[i];
					}
				}
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u500b", matches), area[7] - 10, rowY, 4);

				// Footer help line for the selected row.
				int footerY = getOuterOffset(area[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				text = "";
				if (cursor3 == 0) {
					text += "\u65c5\u9928\u5185\u306e\u65bd\u8a2d\u3067\u6700\u3082\u826f\u3044\u666f\u8272\u3067\u3059";
				}
				if (cursor3 == 1) {
					text += "\u73fe\u5728\u5bbf\u6cca\u3057\u3066\u3044\u308b\u4eba\u6570\u3067\u3059";
				}
				if (cursor3 == 2) {
					text += "\u6bce\u6708\u5f15\u304b\u308c\u308b\u7dad\u6301\u8cbb\u306e\u5408\u8a08\u3067\u3059";
				}
				g.drawString(text, 120, footerY, 2);
			} else {
				// Accounts tab: cursor3 0 or 1 picks the period title, and
				// monthlyCounters[(cursor3 + 1) % 2] supplies the numbers, so cursor3 0 reads
				// counter set 1. counters[0] holds income and counters[1] spending, by category.
				if (tab == 1) {
					int lx = contentX - 10;
					String[] periodTitles = new String[] { "\u5e74\u9593\u53ce\u652f", "\u6708\u9593\u53ce\u652f" };
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString(periodTitles[cursor3], lx + 10, headerY);
					g.drawString("\u53ce\u5165", lx + 88, headerY);
					g.drawString("\u652f\u51fa", lx + 166, headerY);

					// A two-position scroll bar linked to the cursor switches between the periods.
					drawScrollBar(g, area, 2, 1, 131072);

					int x = area[9] + 10;
					int top = area[6];
					long[][] counters = gameState.monthlyCounters[(cursor3 + 1) % 2];
					long incomeTotal = 0L;
					long spendingTotal = 0L;
					// Rows 0 to 6 are categories, and they are added up as they are drawn; row 7
					// prints those totals.
					for (int i = 0; i <= 7; i++) {
						int rowY = top + 9 + i * 16;
						long income;
						long spending;
						if (i == 7) {
							text = "\u5408\u8a08";
							income = incomeTotal;
							spending = spendingTotal;
						} else {
							text = GameEngine.expenseNames[i];
							income = counters[0][i];
							spending = counters[1][i];
							incomeTotal += income;
							spendingTotal += spending;
						}
						int shift;
						if (!isLocaleJapan()) {
							shift = 20;
						} else {
							shift = 0;
						}
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString(loadFont("10,,+1"), text, x + 36 + shift, rowY, 4);
						int[] incomeColumn = gameState.columnBounds(x + 36 + 5 + shift, area[7] - 10, 5, 0, 2);
						// expenseKinds decides which columns a category has: bit 1 shows income,
						// bit 2 shows spending.
						if (BitUtil.isSet(GameEngine.expenseKinds[i], 1)) {
							g.setColor(Graphics.rgb(30, 30, 230));
							g.drawString(loadFont("10,,+1"), formatMoney("\\", income), incomeColumn[1], rowY, 4);
						}
						int[] spendingColumn = gameState.columnBounds(x + 43, area[7] - 10, 5, 1, 2);
						if (BitUtil.isSet(GameEngine.expenseKinds[i], 2)) {
							g.setColor(Graphics.rgb(230, 30, 30));
							g.drawString(loadFont("10,,+1"), formatMoney("\\", spending), spendingColumn[1], rowY, 4);
						}
						g.setColor(Graphics.rgb(240, 240, 255));
						g.drawLine(x + 24, rowY + 12, area[7] - 6, rowY + 12);
					}
					// The visitor count in the footer comes from counters[0][7], the slot after
					// the seven categories.
					int footerY = getOuterOffset(area[8]);
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString("\u6765\u5ba2", x + 100, footerY);
					g.drawString("\u4eba", area[7] - 10, footerY, 4);
					g.setColor(Graphics.rgb(30, 30, 230));
					g.drawString(String.valueOf(counters[0][7]), area[7] - 10 - 14, footerY, 4);
				} else {
					// Stay log tab: row index 0 is a header for the current month, and index i > 0
					// shows logEntries[i - 1]. scrollOffset moves the seven-row window.
					if (tab == 2) {
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString("\u5bbf\u6cca\u8a18\u9332", contentX, headerY);
						g.drawString("\u4f7f\u7528\u91d1\u984d", area[7] - 10, headerY, 4);

						drawScrollBar(g, area, gameState.logEntries.size() + 1, 7, -1);

						int rowY = area[6] + 7 + 4;
						g.setColor(Graphics.rgb(206, 187, 153));
						g.drawLine(contentX + 30 + 3, area[6] + 2, contentX + 30 + 3, area[8] - 3);
						for (int i = 0; i < 7; i++) {
							int index = scrollOffset + i;
							int[] entry;
							// Indices past the end of the log give a null entry; they are skipped
							// without advancing rowY.
							if (((index - 1) >= 0) && ((index - 1) < gameState.logEntries.size())) {
								entry = (int[]) gameState.logEntries.elementAt(index - 1);
							} else {
								entry = null;
							}
							if ((index == 0) || (entry != null)) {
								// Entries of kind 3 are month headers that hold the month in
								// entry[3]. Kinds 0, 1 and 2 are guest rows whose right column is
								// a fixed label, an amount of money or a nights count.
								if ((index != 0) && (entry[2] != 3)) {
									int who = entry[1];
									// entry[0] is a time in minutes: 605 gives 10 and 5, printed
									// as the hour, a colon and the minute passed through
									// StringUtil.pad.
									int hour = entry[0] / 60;
									int minute = entry[0] % 60;
									if (entry[2] == 0) {
										g.setColor(Graphics.rgb(255, 220, 128));
										g.fillRect(contentX, rowY - 1, 30, 14);
									}
									if (entry[2] == 1) {
										g.setColor(Graphics.rgb(128, 160, 255));
										g.fillRect(contentX, rowY - 1, 30, 14);
									}
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawString(hour + ":" + StringUtil.pad(String.valueOf(minute), '0'), contentX + 30, rowY, 4);
									gameState.drawCharacter(g, contentX + 40 + 6, rowY + 12, 28, gameState.characters[who], 0);
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawString(loadFont("10,,+1"), gameState.characters[who].name, contentX + 40 + 20, rowY);
									if (entry[2] == 0) {
										g.drawString(loadFont("10,,+1"), "\uff81\uff6a\uff6f\uff78\uff72\uff9d", area[7] - 10, rowY, 4);
									}
									if (entry[2] == 1) {
										g.drawString(loadFont("10,,+1"), formatMoney("\u5186", entry[3]), area[7] - 10,
												rowY, 4);
									}
									if (entry[2] == 2) {
										g.drawString(loadFont("10,,+1"),
												formatCount("\u9023\u6cca <0>\u65e5\u76ee", entry[3]), area[7] - 10, rowY, 4);
									}
								} else {
									// month header row
									g.setColor(Graphics.rgb(60, 100, 200));
									g.fillRect(contentX - 1, rowY - 1, (area[7] - 10) - contentX + 2, 14);
									int month = gameState.saveData.values[1];
									if (index != 0) {
										month = entry[3];
									}
									g.setColor(Graphics.rgb(255, 255, 255));
									month++;
									g.drawString(formatCount("<0>\u6708", month), contentX + 6, rowY);
								}
								rowY += 18;
							}
						}
						int footerY = getOuterOffset(area[8]);
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString(formatCount(
								"\u5bbf\u6cca\u8a18\u9332\u3092\u6700\u5927 <0>\u4ef6\u8868\u793a\u3057\u307e\u3059",
								60), 120, footerY, 2);
					}
				}
			}
			return;
		}

		// ============================================================
		// ターゲット客層
		// ============================================================
		if (screenId == 20) {
			// Target guest slots screen 20 draws one column per cardSlots entry; an empty slot
			// (-1) shows only its frame and gauges. update opens screen 23 to change the selected
			// slot.
			area = layoutPanelWith(g, 218, 154, "\uff80\uff70\uff79\uff9e\uff6f\uff84\u5ba2\u5c64", 8, 24, 21, 80, 0);
			gameState.drawPanel(g, area[9], area[6], area[7], area[8]);

			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			gameState.drawCharacter(g, contentX + 6, headerY + 12, 1, 0, gameState.characters[4].figureId);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u5ba3\u4f1d\u3092\u884c\u3046\u5ba2\u5c64\u3092\u5909\u66f4\u51fa\u6765\u307e\u3059", contentX + 20, headerY, 1);

			int yy = (area[6] + 7) - 10;
			g.setColor(Graphics.rgb(206, 187, 153));
			g.drawLine(contentX + 25, area[6] + 2, contentX + 25, area[8] - 3);
			g.setColor(Graphics.rgb(0, 0, 255));
			gameState.sprites.drawFrame(g, contentX + 5 - 3, yy + 11, 69, 0);
			gameState.sprites.drawFrame(g, (contentX + 5) - 10, yy + 75, 68, 0);
			for (int i = 0; i < gameState.cardSlots.length; i++) {
				int index = gameState.cardSlots[i];
				Card card;
				if (index != -1) {
					card = gameState.characters[index];
				} else {
					card = null;
				}
				// columnBounds splits the width after the divider into equal columns, and x is the
				// column's centre.
				int[] column = gameState.columnBounds(contentX + 25 + 5, area[7] - 5, 2, i, gameState.cardSlots.length);
				int x = column[0] + (column[1] - column[0]) / 2;
				int rowY = yy + 80 - 19;
				int frame = 0;
				if (cursor3 == i) {
					frame = updateCount % gameState.spriteSheet.animations[2].frameCount();
					g.setColor(Graphics.rgb(128, 200, 255));
					g.fillRect(x - 23, rowY - 32, 46, 40);
				}
				// Tall tap target covering the whole column, with id 0x20000 | slot.
				MenuScene.createCursor(g, 3, x - 23 - 10, rowY - 32 - 60, 66, 160, 0x20000 | i);
				if (card != null) {
					gameState.drawCharacter(g, x, rowY + 2, 2, frame, card);
				}
				int gaugeY = rowY - 48;
				GameEngine.drawGauge(g, x - 23, gaugeY, gameState.sprites.animations[66], gameState.sprites.images, 0, 1000, 1000, 46);
				gameState.sprites.drawFrame(g, x + 23, gaugeY, 66, 1);
				if (card != null) {
					// Satisfaction gauge of up to 40 pixels: satisfaction * 40 / (needed - 1), so
					// 5 of 11 gives 20, capped at 40.
					int fill = GameEngine.minInt(card.satisfaction * 40 / (card.satisfactionNeeded() - 1), 40);
					if (fill > 0) {
						gaugeY += 3;
						GameEngine.drawGauge(g, x - 23 + 3, gaugeY, gameState.sprites.animations[67], gameState.sprites.images, 0, 1000,
								1000, fill);
					}
				}
				int textY = rowY + 5;
				GameEngine.drawTick(g, (x - 23) - 1, textY + 10 - 1);
				if (card != null) {
					text = String.valueOf(card.popularity);
					textY += 10;
					gameState.drawNumber(g, 29, text, x, textY + 1, 2);
				}
				if (cursor3 == i) {
					gameState.sprites.draw(g, x - 28, rowY - 26, 1);
				}
			}

			int footerY = getOuterOffset(area[8]);

			// Footer with details of the selected slot; an empty slot shows a placeholder and no
			// money.
			int index = gameState.cardSlots[cursor3];
			Card card;
			if (index != -1) {
				card = gameState.characters[index];
			} else {
				card = null;
			}
			g.setColor(Graphics.rgb(30, 30, 30));
			if (card != null) {
				g.drawString(card.name, contentX, footerY);
			} else {
				g.drawString("\u672a\u8a2d\u5b9a", contentX, footerY);
			}
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u6240\u6301\u91d1", 146, footerY, 4);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(card != null ? formatMoney("\u5186", card.budget) : "", area[7] - 10, footerY, 4);
			return;
		}

		// ============================================================
		// 宿泊客の情報
		// ============================================================
		if (screenId == 21) {
			// Guest information screen 21 passes panel flags 7 when a map unit is attached (two
			// tabs) and 4 otherwise.
			int panelFlags = gameCard != null ? 7 : 4;
			area = layoutPanelWith(g, 218, 186, "\u5bbf\u6cca\u5ba2\u306e\u60c5\u5831 " + (tab + 1) + "/2", 8, 24, 21, 80,
					panelFlags);
			gameState.drawPanel(g, area[9], area[6], area[7], area[8]);
			Card card = guestType;
			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(card.name, 100, headerY, 2);
				text = "";
				// Length of stay from gameCard.nightsStayed: 0 together with flag 4096, exactly 1,
				// or 2 and more with the count.
				if ((gameCard.nightsStayed == 0) && BitUtil.isSet(gameCard.flags, 4096)) {
					text = "\u65e5\u5e30\u308a";
				}
				if (gameCard.nightsStayed == 1) {
					text = "\u5bbf\u6cca";
				}
				if (gameCard.nightsStayed >= 2) {
					text = formatCount("\u9023\u6cca <0>\u65e5\u76ee", gameCard.nightsStayed);
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(text, area[7] - 10, headerY, 4);
				int rowY = area[6] + 7 + 8;
				// Centres the figure between the left edge and x 95.
				int xStart = contentX + (95 - contentX) / 2;

				gameState.drawCharacter(g, xStart, rowY + 48 + 12, 2,
						updateCount % gameState.spriteSheet.animations[2].frameCount(), card);

				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u5ba2\u5c64", 100, rowY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), gameState.customerZones[card.zone].optionName, area[7] - 10, rowY, 4);
				rowY = rowY + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u5bbf\u6cca ", 100, rowY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), formatCount("<0>\u56de", card.stays), area[7] - 10, rowY, 4);
				rowY = rowY + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u6240\u6301\u91d1", 100, rowY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), formatMoney("\u5186", gameCard.funds), area[7] - 10, rowY, 4);
				rowY = rowY + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u4eba\u6c17", 100, rowY);
				rowY = rowY + 16;
				g.setColor(Graphics.rgb(30, 30, 30));
				// Popularity is drawn 16 pixels higher because rowY has already moved on to the
				// next row.
				g.drawString(loadFont("10,,+1"), GameEngine.formatNumber(card.popularity), area[7] - 10, rowY - 2 - 16, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u6e80\u8db3\uff79\uff9e\uff70\uff7c\uff9e", 100, rowY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), card.satisfaction + "/" + card.satisfactionNeeded(), area[7] - 10, rowY - 2, 4);

				int yy = area[8] - 38 + 10;
				gameState.sprites.draw(g, area[9] + 10, yy, 69);
				int x = (area[9] + 10) + 15;
				int gaugeY = yy + 2;
				GameEngine.drawGauge(g, x - 1, gaugeY, gameState.sprites.animations[66], gameState.sprites.images, 0, 1000, 1000, 168);
				gameState.sprites.drawFrame(g, (x + 168) - 1, gaugeY, 66, 1);
				// Wide gauge of up to 162 pixels, using the same formula as screen 20.
				int fill = GameEngine.minInt(card.satisfaction * 162 / (card.satisfactionNeeded() - 1), 162);
				if (fill > 0) {
					GameEngine.drawGauge(g, x + 3 - 1, gaugeY + 3, gameState.sprites.animations[67], gameState.sprites.images, 0, 1000,
							1000, fill);
				}
				int footerY = getOuterOffset(area[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5bbf\u6cca\u5ba2\u306e\u60c5\u5831\u3067\u3059", 120, footerY, 2);
			} else if (tab == 1) {
				// History tab: gameCard.useLog entries are {name, int[]}, with the fee in [1] and
				// satisfaction in [2] and -1 meaning none. One extra row after the last entry
				// shows the totals.
				Vector history = gameCard.useLog;
				int total = history.size() + 1;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u65bd\u8a2d", contentX, headerY);
				g.drawString("\u6599\u91d1", area[7] - 10, headerY, 4);
				g.drawString("\u6e80\u8db3", area[7] - 80, headerY, 4);
				drawScrollBar(g, area, total, 7, -1);
				int rowY = area[6] + 7;
				// Seven rows from scrollOffset; update clamps scrollOffset to size + 1 - 7.
				for (int d = scrollOffset; d < (scrollOffset + 7) && d < total; d++) {
					if (d == history.size()) {
						// totals row
						g.setColor(Graphics.rgb(206, 187, 153));
						g.drawLine(area[9] + 2, rowY, area[7] - 3, rowY);
						rowY = rowY + 4;
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString("\u5408\u8a08", contentX, rowY);
						int feeTotal = 0;
						int satisfactionTotal = 0;
						for (int i = 0; i < history.size(); i++) {
							int[] usage = (int[]) ((Object[]) history.elementAt(i))[1];
							if (usage[1] != -1) {
								feeTotal += usage[1];
							}
							satisfactionTotal = usage[2] != -1 ? usage[2] + satisfactionTotal : satisfactionTotal;
						}
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString(formatMoney("\u5186", feeTotal), area[7] - 10, rowY, 4);
						text = formatCount("<0>P", satisfactionTotal);
					} else {
						Object[] record = (Object[]) history.elementAt(d);
						int[] usage = (int[]) record[1];
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString((String) record[0], contentX, rowY);
						g.drawString(usage[1] == -1 ? "" : formatMoney("\u5186", usage[1]), area[7] - 10, rowY, 4);
						text = usage[2] == -1 ? "" : formatCount("<0>P", usage[2]);
					}
					g.drawString(text, area[7] - 80, rowY, 4);
					rowY += 16;
				}
				int footerY = getOuterOffset(area[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5229\u7528\u3057\u305f\u65bd\u8a2d\u306e\u5c65\u6b74\u3067\u3059", 120, footerY, 2);
			}
			return;
		}

		// ============================================================
		// ターゲット客層の変更
		// ============================================================
		if (screenId == 23) {
			// Guest choice screen 23: choiceIndices lists the selectable guests, led by a -1 row
			// that clears the slot when a filled slot is being edited. Tab 0 shows names and
			// money, tab 1 difficulty.
			area = layoutPanelWith(g, 218, 186,
					"\u30bf\u30fc\u30b2\u30c3\u30c8\u5ba2\u5c64\u306e\u5909\u66f4 " + (tab + 1) + "/2", 8, 24, 21, 80, 7);
			gameState.drawPanel(g, area[9], area[6], area[7], area[8]);
			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5408\u8a08", contentX, headerY);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u7a2e\u985e", choiceIndices.length - 1), contentX + 65, headerY, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6240\u6301\u91d1", area[7] - 10, headerY, 4);
			} else {
				if (isLocaleJapan()) {
					gameState.sprites.drawFrame(g, 54, headerY - 1, 32, 1);
				} else {
					gameState.sprites.drawFrame(g, 86, headerY - 1, 32, 1);
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u304c\u591a\u3044\u307b\u3069\u6e80\u8db3\u3057\u96e3\u3044", 130, headerY, 2);
			}
			drawScrollBar(g, area, choiceIndices.length, 5, 131072);
			int x = contentX;
			int rowY = (area[6] + 7) + 3;
			for (int d = 0; d < 5; d++) {
				int index = scrollOffset + d;
				if (index < choiceIndices.length) {
					Card card;
					if (choiceIndices[index] != -1) {
						card = gameState.characters[choiceIndices[index]];
					} else {
						card = null;
					}
					// Green tint for guests already in some slot; the cursor tint is drawn over
					// it.
					if (GameEngine.indexOf(gameState.cardSlots, choiceIndices[index]) != -1) {
						g.setColor(Graphics.rgb(200, 255, 200));
						g.fillRect(x - 1, rowY - 1, (area[7] - 10) - x + 1, 19);
					}
					if (cursor3 == index) {
						g.setColor(Graphics.rgb(200, 200, 255));
						g.fillRect(x - 1, rowY - 1, (area[7] - 10) - x + 1, 19);
					}
					MenuScene.createCursor(g, 11, x - 1, rowY - 1, (area[7] - 10) - x + 1, 19, 0x20000 | index, Cell.of(16));
					if (card == null) {
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString("[  \u8a2d\u5b9a\u3092\u89e3\u9664\u3059\u308b  ]", (((area[7] - 10) - x) / 2) + x, rowY + 2, 2);
					} else {
						gameState.drawCharacter(g, x + 8, rowY + 12 + 5, 28, 0, card);
						if (card.armed) {
							gameState.sprites.draw(g, x - 4, rowY, 45);
						}
						if (tab == 0) {
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(card.name, x + 30, rowY);
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(formatMoney("\u5186", card.budget), area[7] - 10, rowY, 4);
						} else {
							// difficulty level from card.difficulty
							int level;
							// Difficulty becomes a level 1 to 6: 0 or less gives 1, up to 2 gives
							// 2, up to 5 gives 3, up to 8 gives 4, up to 10 gives 5, and anything
							// above gives 6. Difficulty 7 gives level 4. Five stars are drawn, so
							// levels 5 and 6 both fill them all and only the caption differs.
							if (card.difficulty <= 0) {
								level = 1;
							} else if (card.difficulty <= 2) {
								level = 2;
							} else if (card.difficulty <= 5) {
								level = 3;
							} else if (card.difficulty <= 8) {
								level = 4;
							} else if (card.difficulty <= 10) {
								level = 5;
							} else if (card.difficulty <= 20) {
								level = 6;
							} else {
								level = 6;
							}
							for (int i = 0; i < 5; i++) {
								gameState.sprites.drawFrame(g, x + 30 + (i * 14), rowY - 1, 32, (i < level) ? 1 : 0);
							}
							// One caption per level, indexed by level - 1.
							String[] levelNames = new String[] { "\u975e\u5e38\u306b\u7c21\u5358", "\u7c21\u5358",
									"\u3084\u3084\u96e3\u3057\u3044", "\u96e3\u3057\u3044",
									"\u975e\u5e38\u306b\u96e3\u3057\u3044", "\u81f3\u96e3\u306e\u696d" };
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(levelNames[level - 1], x + 30 + 56 + 13 + 6, rowY);
						}
					}
					if (cursor3 == index) {
						gameState.sprites.animations[1].draw(g, x - 10, rowY + 9, gameState.sprites.images);
					}
					// Each row is 22 pixels: 13 for the text and 9 for the satisfaction bar.
					rowY += 13;
					if (card != null) {
						g.setColor(Graphics.rgb(128, 128, 128));
						g.fillRect(x + 30, rowY, ((area[7] - 10) - (x + 30)), 3);
						int barWidth = ((area[7] - 10) - (x + 30)) - 2;
						g.setColor(Graphics.rgb(188, 210, 249));
						g.fillRect((x + 30) + 1, rowY + 1, barWidth, 1);
						int fill = GameEngine.minInt(card.satisfaction * barWidth / (card.satisfactionNeeded() - 1), barWidth);
						g.setColor(Graphics.rgb(255, 135, 0));
						g.fillRect((x + 30) + 1, rowY + 1, fill, 1);
					}
					rowY += 9;
					// Rows drawn while armed are counted, so the exit code in updateFrame can
					// clear their armed flag.
					if (card != null && card.armed) {
						counts[index]++;
					}
				}
			}
			int footerY = getOuterOffset(area[8]);
			Card card;
			if (choiceIndices[cursor3] != -1) {
				card = gameState.characters[choiceIndices[cursor3]];
			} else {
				card = null;
			}
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				if ((card != null) && (card.effect != -1)) {
					g.drawString(Card.effectNames[card.effect], (135 - contentX) / 2 + contentX, footerY, 2);
				}
			} else {
				gameState.sprites.drawFrame(g, contentX - 10, footerY - 1, 68, 0);
				x = contentX + 20;
				GameEngine.drawTick(g, x, footerY - 1);
				if (card != null) {
					gameState.drawNumber(g, 29, String.valueOf(card.popularity), x + 23, footerY + 1, 2);
				}
			}

			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u5bbf\u6cca ", 145, footerY);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(card != null ? formatCount("<0> \u56de", card.stays) : "", area[7] - 5, footerY, 4);
			return;
		}

		// ============================================================
		// アイテムの購入
		// ============================================================
		if (screenId == 22) {
			// Item shop screen 22: itemList holds indices into gameState.items. Each row shows the
			// name, the price (red when unaffordable), the icon, the stock and the mark.
			area = layoutPanelWith(g, 218, 186, "\u30a2\u30a4\u30c6\u30e0\u306e\u8cfc\u5165", 8, 24, 21, 80, 4);
			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			drawScrollBar(g, area, itemList.size(), 5, 131072);

			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u4fa1\u683c", area[7] - 10, headerY, 4);
			g.drawString("\u5728\u5eab", area[7] - 80 + 9, headerY, 4);
			g.drawString("\u5408\u8a08", contentX, headerY);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(formatCount("<0>\u7a2e\u985e", itemList.size()), contentX + 65, headerY, 4);

			int rowY = area[6] + 7;
			for (int d = scrollOffset; (d < (scrollOffset + 5)) && (d < itemList.size()); d++) {
				int itemIndex = (Integer) itemList.elementAt(d);
				Track track = gameState.items[itemIndex];
				if (cursor3 == d) {
					g.setColor(Graphics.rgb(200, 200, 255));
					g.fillRect(contentX - 1, rowY - 1, (area[7] - 10) - contentX + 2, 14);
				}
				MenuScene.createCursor(g, 11, contentX - 1, rowY - 1, (area[7] - 10) - contentX + 2, 14, 0x20000 | d, Cell.of(16));

				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), track.code, contentX + 20, rowY);
				int price = track.value();

				g.setColor(Graphics.rgb(30, 30, 30));
				if (gameState.saveData.funds[0] < price) {
					g.setColor(Graphics.rgb(200, 0, 0));
				}
				g.drawString(loadFont("10,,+1"), formatMoney("\u5186", price), area[7] - 10, rowY, 4);
				gameState.drawIcon(g, contentX, rowY - 3, track.count);
				if (track.active) {
					gameState.sprites.draw(g, contentX - 6, rowY - 2, 45);
				}
				// The remaining stock is shown when timer is not -1 and the item lacks flag 2.
				if ((track.timer != -1) && !track.hasFlag(2)) {
					gameState.drawNumber(g, 31, String.valueOf(track.timer), area[7] - 80, rowY + 2, 4);
				}
				if (cursor3 == d) {
					gameState.sprites.animations[1].draw(g, contentX - 10, rowY + 6, gameState.sprites.images);
				}
				rowY += 16;
				// Active items that were on screen are counted in counts[item index], so leaving
				// the shop clears their active flag.
				if (track.active) {
					counts[track.index]++;
				}
			}
			// An empty shop shows a single notice row instead.
			if (itemList.size() == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString("\u5728\u5eab\u5207\u308c\u3067\u3059", 120, rowY, 2);
			}
			// The description area of the selected item starts 37 pixels above the bottom of the
			// panel.
			int cy = area[8] - 21 - 16;
			g.setColor(Graphics.rgb(206, 187, 153));
			g.drawLine(area[9] + 2, cy, area[7] - 3, cy);
			cy = cy + 4;
			Track track;
			if (cursor3 < itemList.size()) {
				track = gameState.items[((Integer) itemList.elementAt(cursor3)).intValue()];
			} else {
				track = null;
			}
			if (track != null) {
				Label.drawWrapped(loadFont("10,,+1"), g, track.title, area[9] + 10, cy, area[7] - area[9] - 20, 32,
						Graphics.rgb(30, 30, 30), 4);
				if (!track.hasFlag(2)) {
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString(loadFont("-1,+10"), "\u6240\u6709\u6570", 130, cy + 16);
					int owned = gameState.itemCounts[track.index];
					// Owned count: itemCounts for ordinary items, but category 1 items show
					// visitCounts at the index in their grid[0][1].
					int shown = track.category == 1 ? gameState.visitCounts[track.grid[0][1]] : owned;
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString(formatCount("<0>\u500b", shown), area[7] - 10, cy + 16, 4);
				}
			}

			int footerY = getOuterOffset(area[8]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u8cfc\u5165\u3057\u307e\u3059", 120, footerY, 2);
			return;
		}

		// ============================================================
		// 投資計画の一覧
		// ============================================================
		if (screenId == 29) {
			// Investment list screen 29 keeps the order open built (state 4, then 2, then 1).
			// State 2 shows a percentage and a bar, state 1 the cost coloured by affordability,
			// and states 3 and 4 a fixed label.
			area = layoutPanelWith(g, 218, 186, "\u6295\u8cc7\u8a08\u753b\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
			contentX = area[9] + 10;
			headerY = getInnerLeft(area[6]);
			drawScrollBar(g, area, choiceIndices.length, 6, 131072);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u3069\u306e\u6295\u8cc7\u3092\u5b9f\u65bd\u3057\u307e\u3059\u304b", 120, headerY, 2);
			int rowY = (area[6] + 7) + 2;
			if (choiceIndices.length == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString("\u5b9f\u884c\u51fa\u6765\u308b\u6295\u8cc7\u304c\u3042\u308a\u307e\u305b\u3093", 120, rowY, 2);
			}
			for (int d = scrollOffset; (d < (scrollOffset + 6)) && (d < choiceIndices.length); d++) {
				int itemIndex = choiceIndices[d];
				ScheduledItem item = gameState.investments[itemIndex];
				if (cursor3 == d) {
					g.setColor(Graphics.rgb(200, 200, 255));
					g.fillRect(contentX - 1, rowY - 1, (area[7] - 10) - contentX + 1, 14);
				}
				MenuScene.createCursor(g, 11, contentX - 1, rowY - 1, (area[7] - 10) - contentX + 1, 14, 0x20000 | d, Cell.of(16));

				gameState.drawIcon(g, contentX, rowY - 3, item.iconId);
				if (item.pending) {
					gameState.sprites.draw(g, contentX - 6, rowY - 2, 45);
				}

				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), item.name, contentX + 20, rowY);
				if (item.state == 2) {
					g.drawString(loadFont("10,,+1"), item.counter * 100 / item.level + "%", area[7] - 10, rowY, 4);

					int barWidth = (area[7] - 10) - (contentX + 20);
					g.setColor(Graphics.rgb(0, 0, 0));
					g.fillRect(contentX + 20, rowY + 13, barWidth, 3);
					g.setColor(Graphics.rgb(16, 48, 16));
					g.fillRect(contentX + 20 + 1, rowY + 13 + 1, barWidth - 2, 1);
					// The bar fill scales counter/level to the bar width, so counter 45 of level
					// 60 fills three quarters.
					int fill = ((barWidth - 2) * item.counter) / item.level;
					if (fill > 0) {
						g.setColor(Graphics.rgb(100, 255, 100));
						g.fillRect(contentX + 20 + 1, rowY + 13 + 1, fill, 1);
					}
				} else {
					if (item.state == 1) {
						if (gameState.saveData.funds[0] >= item.cost) {
							g.setColor(Graphics.rgb(0, 0, 200));
						} else {
							g.setColor(Graphics.rgb(200, 0, 0));
						}
						g.drawString(loadFont("10,,+1"), formatMoney("\u5186", item.cost), area[7] - 10, rowY, 4);
					} else {
						if (item.state == 3) {
							g.setColor(Graphics.rgb(128, 128, 128));
							g.drawString(loadFont("10,,+1"), "\u5b8c\u4e86", area[7] - 10, rowY, 4);
						} else {
							if (item.state == 4) {
								g.drawString(loadFont("10,,+1"), "\u5b9f\u884c\u4e2d", area[7] - 10, rowY, 4);
							}
						}
					}
				}
				if (cursor3 == d) {
					gameState.sprites.animations[1].draw(g, contentX - 10, rowY + 1, gameState.sprites.images);
				}
				rowY += 18;
				if (item.pending) {
					counts[item.index]++;
				}
			}
			int footerY = getOuterOffset(area[8]);
			if (choiceIndices.length > 0) {
				// Footer: a notice when the selected plan is complete; otherwise the number of
				// investments with state 3, counted from index 1 as in open case 11.
				if (gameState.investments[choiceIndices[cursor3]].state == 3) {
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString("\u305d\u306e\u6295\u8cc7\u8a08\u753b\u306f\u5b8c\u4e86\u3057\u307e\u3057\u305f", 120, footerY, 2);
				} else {
					int done = 0;
					for (int i = 1; i < gameState.investments.length; i++) {
						if (gameState.investments[i].state == 3) {
							done++;
						}
					}
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString(formatCount("<0>\u500b \u5b8c\u4e86", done), area[7], footerY, 4);
				}
			}
			return;
		}
		// Ids not handled above.
		drawScreen(g);
	}

	/**
	 * Talk window built from literal text instead of a talk record: each tab-separated part is a
	 * page, the speaker is 0 and there is no follow-up talk.
	 */
	public static FacilityScreen create(String text, String param) {
		if (param != null) {
			text = StringUtil.format(text, param);
		}

		FacilityScreen screen = new FacilityScreen();
		screen.key = param;
		screen.screenId = 0;
		screen.formX = 0;
		screen.formY = 0;
		screen.cursor3 = 0;
		screen.speakerIndex = 0;
		screen.nextTalk = -1;
		screen.lines = StringUtil.split(text, "\t", true);
		screen.lineIndex = 0;
		screen.panel = new Label();
		screen.panel.setSize(172, 60);
		screen.panel.setMultiline();
		screen.panel.setColor(Graphics.rgb(37, 35, 54));
		screen.panel.setLineSpacing(4);
		screen.panel.setText(screen.lines[screen.lineIndex]);
		Label.refreshAll();
		return screen;
	}


    /**
     * Draws the contest, plan, upkeep, facility, guest, ranking, dictionary and guide book pages;
     * any other id goes to drawScreen2.
     */
    private void drawScreen(Graphics g) {
        // Contest result screen 24: cursor3 0 shows the rank and score, 1 the top three voters.
        // The scroll bar that switches between them appears after the count-up (phase 1), once no
        // hint is pending.
        if (this.screenId == 24) {
            int[] area = layoutPanelWith(g, 218, 186, formatTemplate("<0>\u3000<1>\u6708\u53f7", this.guideBook.ledgerName + "\t" + (this.gameState.saveData.values[1] + 1)), 8, 8, 21, 0, 4);
            if (this.phase == 1 && !this.hintPending) {
                drawScrollBar(g, area, 2, 1, 131072);
            }
            int x = area[9] + 10;
            int y = area[6] + 7 + 18;
            if (this.cursor3 == 0) {
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawOutlinedString(this.gameState.saveData.texts[0], 120.0F, y - 5, Graphics.rgb(60, 200, 100), 2);
                y += 4;
                this.gameState.sprites.drawFrame(g, (104 - x) / 2 + x, y + 96, 57, 0);
                // Plays animated frames when this month's total beats the previous one, once the
                // count-up has begun.
                if (this.phase != 0 && this.guideBook.prevTotal < this.guideBook.lastTotal) {
                    this.gameState.sprites.drawFrame(g, x + 30, y + 94, 87, this.animFrame / 2 % 2 + 1);
                    this.gameState.sprites.drawFrame(g, x + 48, y + 94, 87, this.animFrame / 14 % 2 + 4);
                } else {
                    this.gameState.sprites.drawFrame(g, x + 30, y + 94, 87, 0);
                    this.gameState.sprites.drawFrame(g, x + 48, y + 94, 87, 3);
                }
                int rankY = y + 24;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u7dcf\u5408\u9806\u4f4d", 114.0F, rankY);
                if (this.phase == 1) {
                    String rankText = String.valueOf(this.guideBook.lastRank);
                    // The rank icon moves 5 pixels left per extra digit, so rank 12 shifts it by 5
                    // pixels.
                    int iconX = area[7] - 10 - 14 - 4 - (rankText.length() - 1) * 5;
                    // The rank icon advances two frames per tick and stops on its last frame.
                    this.gameState.sprites.drawFrame(g, iconX, rankY + 4, 85, GameEngine.minInt(this.animFrame * 2, this.gameState.sprites.animations[85].frameCount() - 1));
                    this.gameState.drawNumber(g, 24, rankText, area[7] - 10 - 14, rankY, 4);
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("\u4f4d", area[7] - 10, rankY, 4);
                int lastRankY = rankY + 16;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u524d\u56de", 138.0F, lastRankY);
                g.setColor(Graphics.rgb(64, 64, 64));
                // A previous rank of -1 means none and is shown as dashes.
                g.drawString(this.guideBook.prevRank == -1 ? "--" : this.guideBook.prevRank + "\u3003", area[7] - 10, lastRankY, 4);
                int scoreY = lastRankY + 20;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u7372\u5f97\u70b9\u6570", 114.0F, scoreY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("\u70b9", area[7] - 10, scoreY, 4);
                // column holds the counted-up value of 100 * lastTotal, so dividing by 100 shows
                // whole points; a lastTotal of 37 counts from 0 to 37.
                this.gameState.drawNumber(g, 31, String.valueOf(this.column / 100), area[7] - 10 - 13, scoreY + 1, 4);
                int lastScoreY = scoreY + 16;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u524d\u56de", 138.0F, lastScoreY);
                g.setColor(Graphics.rgb(64, 64, 64));
                g.drawString(this.guideBook.prevTotal == -1L ? "--" : this.guideBook.prevTotal + "\u3003", area[7] - 10, lastScoreY, 4);
                int footerY = getOuterOffset(area[8]);
                // The confirm button appears only once counting has ended and no hint is waiting.
                if (this.phase == 1 && !this.hintPending) {
                    g.setColor(Graphics.rgb(0, 0, 0));
                    int[] bounds = drawLabel(g, "\u4e86\u89e3", 120, footerY, 2, 10, true);
                    MenuScene.createCursor(g, bounds[0], bounds[1], bounds[2], bounds[3]);
                }
            } else {
                int rowY = area[6] + 7 + 4 + 4;
                int rank = 0;
                // Up to three entries, each {voter name, {character index, points}}, drawn 44
                // pixels apart.
                while (rank < this.guideBook.entries.size() && rank < 3) {
                    Object[] entry = (Object[]) this.guideBook.entries.elementAt(rank);
                    String voterName = (String) entry[0];
                    int[] vote = (int[]) entry[1];
                    Card card = this.gameState.characters[vote[0]];
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(formatCount("<0>\u4f4d", rank + 1), x, rowY + 8 + 1);
                    g.setClip(0.0F, rowY, 240.0F, 28.0F);
                    this.gameState.drawCharacter(g, x + 37, rowY + 16 + 12, 22, 0, card);
                    g.clearClip();
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawRichText(loadFont("10,,+1"), formatTemplate("<co=3c64c8><0></co>\u3067", voterName), x + 56, rowY);
                    int nextY = rowY + 16;
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawRichText(loadFont("10,,+1"),
                            formatTemplate("<co=3c64c8><0></co>\u304c<co=3c64c8><1>P</co>\u6295\u7968", card.name + "\t" + vote[1]),
                            x + 56, nextY);
                    rank++;
                    rowY = nextY + 28;
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u9ad8\u5f97\u70b9\u306e\u6295\u7968\u8005TOP3", 120.0F, footerY, 2);
            }
        } else if (this.screenId == 26) {
            // Arrival screen 26 draws the picture, the guest and a helper with alternating
            // animations, but only while it is on top.
            if (GameEngine.isOnTop(this)) {
                int[] area = layoutPanelWith(g, 202, 154, this.facility.name, 8, 8, 8, 80, 4);
                int spriteIndex = this.animOrder[this.tab];
                int y = area[6] + 1;
                this.animations[spriteIndex].animations[0].draw(g, 30.0F, y + 2, this.animations[spriteIndex].images, this.spriteFrame);
                this.spriteFrame = (this.spriteFrame + 1) % this.animations[spriteIndex].animations[0].frameCount();
                int baseY = y + 80;
                this.gameState.drawCharacter(g, 140, baseY, 2, this.updateCount % this.gameState.spriteSheet.animations[2].frameCount(), this.guestType);
                int anim = 13;
                if (this.updateCount % 32 < 16) {
                    anim = 21;
                }
                this.gameState.drawCharacter(g, 100, baseY, anim, this.updateCount % this.gameState.spriteSheet.animations[anim].frameCount(), this.gameState.characters[2]);
                baseY -= 30;
                this.gameState.drawEffect(g, 140, baseY, 6, this.updateCount);
                int textY = area[8] - 34;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString(formatTemplate("<0>\u3055\u3093\u304c", this.guestType.name), 120.0F, textY, 2);
                g.drawString("\u3084\u3063\u3066\u6765\u307e\u3057\u305f", 120.0F, textY + 16, 2);
                this.gameState.sprites.animations[8].draw(g, area[7] - 5, area[8] + 4, this.gameState.sprites.images);
                MenuScene.createDefaultCursor();
            }
        } else if (this.screenId == 28) {
            // Item use list screen 28 shows owned items for use on unit. Rows with none left are
            // grey, and the description shows how often the selected item was used on this
            // facility (unit.flagBytes).
            int[] area = layoutPanelWith(g, 218, 186, "\u30a2\u30a4\u30c6\u30e0\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            drawScrollBar(g, area, this.choiceIndices.length, 5, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString(this.unit.unitName, x, headerY);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6240\u6709", area[7] - 10, headerY, 4);
            int y = area[6] + 7;
            int row = this.scrollOffset;
            while (row < this.scrollOffset + 5 && row < this.choiceIndices.length) {
                int unitIndex = this.choiceIndices[row];
                Track entry = this.gameState.items[unitIndex];
                if (this.cursor3 == row) {
                    g.setColor(Graphics.rgb(200, 200, 255));
                    g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                }
                MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | row, Cell.of(16));
                g.setColor(Graphics.rgb(30, 30, 30));
                if (this.gameState.itemCounts[entry.index] <= 0) {
                    g.setColor(Graphics.rgb(128, 128, 128));
                }
                g.drawString(entry.code, x + 20, y);
                g.drawString(formatCount("<0>\u500b", this.gameState.itemCounts[entry.index]), area[7] - 10, y, 4);
                this.gameState.drawIcon(g, x, y - 3, entry.count);
                if (this.cursor3 == row) {
                    this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                }
                row++;
                y += 16;
            }
            int lineY = area[8] - 21 - 16;
            g.setColor(Graphics.rgb(206, 187, 153));
            g.drawLine(area[9] + 2, lineY, area[7] - 3, lineY);
            int textY = lineY + 4;
            Track selected;
            if (this.cursor3 < this.choiceIndices.length) {
                selected = this.gameState.items[this.choiceIndices[this.cursor3]];
            } else {
                selected = null;
            }
            if (selected != null) {
                Label.drawWrapped(loadFont("10,,+1"), g, selected.title, area[9] + 10, textY, area[7] - area[9] - 20, 32.0F, Graphics.rgb(30, 30, 30), 4);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u4f7f\u7528\u56de\u6570", area[7] - 10 - 42, textY + 16, 4);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0> \u56de", this.unit.flagBytes[selected.index]), area[7] - 10, textY + 16, 4);
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u4f7f\u7528\u3057\u307e\u3059", 120.0F, footerY, 2);
        } else if (this.screenId == 30) {
            // Plan screen 30 passes panel flag 7, which adds arrows, when there is more than one
            // plan to page through.
            int arrows = this.choiceIndices.length > 1 ? 7 : 4;
            int[] area = layoutPanelWith(g, 218, 202, "\u6295\u8cc7\u8a08\u753b\u66f8 " + (this.tab + 1) + "/" + this.choiceIndices.length, 8, 8, 21, 80, arrows);
            ScheduledItem item = this.gameState.investments[this.choiceIndices[this.tab]];
            int x = area[9] + 10;
            int y = area[6] + 7 + 6;
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u300e " + item.name + " \u300f", 120.0F, y, 2);
            if (item.pending) {
                this.gameState.sprites.draw(g, x - 5, y + 2 - 10, 45);
                // Pending plans that are seen are counted in the counts array shared with screen
                // 29.
                this.counts[item.index]++;
            }
            y += 22;
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6982\u8981", x, y);
            int summaryY = y + 16;
            Label.drawWrapped(g, item.label, x, summaryY, area[7] - 10 - x, 48.0F, Graphics.rgb(30, 30, 30));
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString(this.gameState.characters[item.cardIndex].name, area[7] - 50, summaryY + 48 + 2, 4);
            int figureX = area[7] - 10 - 20;
            int figureY = summaryY + 48 + 12 + 2;
            if (this.gameState.characters[item.cardIndex].figureId != -1) {
                this.gameState.drawCharacter(g, figureX, figureY, 1, 0, this.gameState.characters[item.cardIndex].figureId);
            } else {
                this.gameState.drawCharacter(g, figureX, figureY, 28, 0, this.gameState.characters[item.cardIndex]);
            }
            int periodY = area[8] - 32 - 4;
            if (item.windowStart == 0) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u671f\u9593", x, periodY);
                String periodText = "";
                // Period text from intervalSeconds / 86400, split by 4 into a larger and a smaller
                // unit: 10 gives 2 and 2, 8 gives 2 alone, 3 gives 3 alone, and 0 gives an empty
                // string.
                int weeks = item.intervalSeconds / 86400;
                if (weeks / 4 > 0 && weeks % 4 > 0) {
                    periodText = formatTemplate("\u7d04 <0>\u30ab\u6708 \u3068 <1>\u9031\u9593", weeks / 4 + "\t" + weeks % 4);
                } else if (weeks / 4 > 0 && weeks % 4 == 0) {
                    periodText = formatCount("\u7d04 <0>\u30ab\u6708", weeks / 4);
                } else if (weeks / 4 == 0 && weeks % 4 > 0) {
                    periodText = formatCount("\u7d04 <0>\u9031\u9593", weeks % 4);
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(periodText, area[7] - 10, periodY, 4);
            } else if (item.windowStart == 1) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5230\u7740\u4e88\u5b9a", x, periodY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("\u7fcc\u65e5 AM<0>\u6642\u304b\u3089", 11), area[7] - 10, periodY, 4);
            }
            int costY = periodY + 16;
            // Plans not yet invested in (states other than 2 and 4) show their cost; the others
            // show sprite 73 instead.
            if (item.state != 2 && item.state != 4) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u8cbb\u7528", x, costY);
                g.setColor(Graphics.rgb(30, 30, 30));
                if (this.gameState.saveData.funds[0] < item.cost) {
                    g.setColor(Graphics.rgb(200, 0, 0));
                }
                g.drawString(formatMoney("\u5186", item.cost), area[7] - 10, costY, 4);
            } else {
                costY++;
                this.gameState.sprites.draw(g, 120.0F, costY + 2, 73);
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(0, 0, 0));
            // The invest button is greyed when funds are short or the plan is already running, but
            // it stays touchable; update then shows a message.
            if (this.gameState.saveData.funds[0] < item.cost || item.state == 2 || item.state == 4) {
                g.setColor(Graphics.rgb(128, 128, 128));
            }
            int[] bounds = drawLabel(g, "\u6295\u8cc7\u3092\u3059\u308b", 120, footerY, 2, 10, true);
            MenuScene.createCursor(g, bounds[0], bounds[1], bounds[2], bounds[3]);
        } else if (this.screenId == 31) {
            int[] area = layoutPanelWith(g, 218, 186, "\u7dad\u6301\u8cbb\u306e\u8a73\u7d30", 8, 24, 21, 80, 4);
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            drawScrollBar(g, area, this.itemList.size(), 7, -1);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u540d\u524d", area[9] + 10, headerY);
            g.drawString("\u5efa\u7bc9", area[7] - 80, headerY, 4);
            g.drawString("\u7dad\u6301\u8cbb", area[7] - 10, headerY, 4);
            int y = area[6] + 7;
            for (int row = 0; row < 7; row++) {
                int index = this.scrollOffset + row;
                if (index < this.itemList.size()) {
                    int[] upkeep = (int[]) this.itemList.elementAt(index);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(loadFont("10,,+1"), this.gameState.shopItems[upkeep[0]].unitName, x, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(loadFont("10,,+1"), String.valueOf(upkeep[1]), area[7] - 86, y, 4);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(loadFont("10,,+1"), formatMoney("\u5186", upkeep[2]), area[7] - 10, y, 4);
                    y += 16;
                }
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u5408\u8a08", area[9] + 10, footerY);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawString(String.valueOf(this.column), area[7] - 86, footerY, 4);
            g.drawString(formatMoney("\u5186", this.extraCount), area[7] - 10, footerY, 4);
        } else if (this.screenId != 32 && this.screenId != 33) {
            if (this.screenId == 34) {
                if (GameEngine.isOnTop(this)) {
                    this.gameState.drawWindow(g, 200, 170, 0, this.guideBook.ledgerName + translate("\u8868\u5f70\u5f0f"));
                    this.gameState.drawPanel(g, 26, 54, 212, 199);
                    int spriteIndex = this.animOrder[0];
                    this.animations[spriteIndex].drawFrame(g, 29.0F, 58.0F, 0, this.phase == 1 && this.animTick > 0 ? 1 : 0);
                    if (this.phase == 0) {
                        int step = GameEngine.max(this.animTick - 20, 0);
                        this.animations[spriteIndex].drawFrame(g, 120.0F, 117.0F, 3, GameEngine.clamp(step, 0, 3));
                        g.setClip(0.0F, 0.0F, 240.0F, 117.0F);
                        int riseY = GameEngine.max(60 - (step - 3), 0);
                        this.animations[spriteIndex].drawFrame(g, 120.0F, riseY + 117, 2, 0);
                        this.gameState.drawLedgerMark(g, this.guideBook, 120, riseY + 109, this.animTick);
                        g.clearClip();
                    } else {
                        this.animations[spriteIndex].drawFrame(g, 120.0F, 117.0F, 2, 0);
                        this.gameState.drawLedgerMark(g, this.guideBook, 120, 109, this.animTick);
                    }
                    int clapFrame = 0;
                    if (this.phase == 1) {
                        clapFrame = 1;
                        if (1 <= this.animTick % 20 && this.animTick % 20 < 9) {
                            clapFrame = 2;
                        }
                    }
                    this.animations[spriteIndex].drawFrame(g, 38.0F, 117.0F, 6, clapFrame + 8);
                    this.animations[spriteIndex].drawFrame(g, 53.0F, 117.0F, 6, clapFrame + 8);
                    int cheerFrame;
                    if (this.phase == 1) {
                        cheerFrame = this.animTick / 2 % 2 + 1;
                    } else {
                        cheerFrame = 0;
                    }
                    this.animations[spriteIndex].drawFrame(g, 68.0F, 117.0F, 6, cheerFrame + 5);
                    this.animations[spriteIndex].drawFrame(g, 163.0F, 118.0F, 6, cheerFrame + 11);
                    int blinkFrame;
                    if (this.phase == 1) {
                        if (this.animTick % 120 > 104) {
                            blinkFrame = 1;
                        } else {
                            blinkFrame = 0;
                        }
                        blinkFrame++;
                    } else {
                        blinkFrame = 0;
                    }
                    this.animations[spriteIndex].drawFrame(g, 172.0F, 119.0F, 6, blinkFrame + 2);
                    if (this.phase == 0) {
                        this.animations[spriteIndex].drawFrame(g, 97.0F, 119.0F, 4, 0);
                        this.animations[spriteIndex].drawFrame(g, 142.0F, 119.0F, 6, 0);
                    } else {
                        this.animations[spriteIndex].drawFrame(g, 97.0F, 119.0F, 5, this.animTick % this.animations[spriteIndex].animations[5].frameCount());
                        this.animations[spriteIndex].drawFrame(g, 142.0F, 119.0F, 6, 1);
                    }
                    if (this.items != null) {
                        g.setClip(29.0F, 58.0F, 180.0F, 81.0F);
                        for (int i = 0; i < this.items.size(); i++) {
                            int[] pos = (int[]) this.items.elementAt(i);
                            if (26 < pos[0] && pos[0] < 212 && 3 < pos[1] && pos[1] < 84) {
                                this.animations[spriteIndex].drawFrame(g, pos[0], pos[1] + 58, 1, pos[2]);
                            }
                        }
                        g.clearClip();
                    }
                    if (this.phase == 1 && this.animTick < 3) {
                        g.setBlend(1, 255, 255);
                        if (this.animTick == 0) {
                            g.setColor(Graphics.rgb(200, 200, 200));
                        }
                        if (this.animTick == 1) {
                            g.setColor(Graphics.rgb(164, 164, 164));
                        }
                        if (this.animTick == 2) {
                            g.setColor(Graphics.rgb(64, 64, 64));
                        }
                        g.fillRect(29.0F, 58.0F, 180.0F, 81.0F);
                        g.setBlend(0, 255, 0);
                    }
                    int clipHeight = this.animTick * 3;
                    g.setClip(28.0F, 148.0F, 182.0F, clipHeight >= 49 ? 49 : clipHeight);
                    Label.drawWrapped(g, (String) this.itemList.elementAt(this.tab), 28.0F, 148.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4);
                    g.clearClip();
                    if (this.phase == 0 && this.animTick >= 90) {
                        this.gameState.sprites.animations[8].draw(g, 203.0F, 203.0F, this.gameState.sprites.images);
                    }
                    if (this.phase == 1 && this.animTick >= 17) {
                        this.gameState.sprites.animations[8].draw(g, 203.0F, 203.0F, this.gameState.sprites.images);
                    }
                    MenuScene.createDefaultCursor();
                }
            } else if (this.screenId == 31) {
                int[] area = layoutPanelWith(g, 218, 186, "\u7dad\u6301\u8cbb\u306e\u8a73\u7d30", 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.itemList.size(), 7, -1);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u540d\u524d", area[9] + 10, headerY);
                g.drawString("\u5efa\u7bc9\u6570", area[7] - 80, headerY, 4);
                g.drawString("\u7dad\u6301\u8cbb", area[7] - 10, headerY, 4);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.itemList.size()) {
                        int[] upkeep = (int[]) this.itemList.elementAt(index);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), this.gameState.shopItems[upkeep[0]].unitName, x, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), String.valueOf(upkeep[1]), area[7] - 86, y, 4);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), formatMoney("\u5186", upkeep[2]), area[7] - 10, y, 4);
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", area[9] + 10, footerY);
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawString(String.valueOf(this.column), area[7] - 86, footerY, 4);
                g.drawString(formatMoney("\u5186", this.extraCount), area[7] - 10, footerY, 4);
            } else if (this.screenId == 36) {
                int[] area = layoutPanelWith(g, 218, 186, "\u65bd\u8a2d\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.choiceIndices.length, 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u540d\u524d", area[9] + 10, headerY);
                g.drawString("\u5efa\u7bc9", area[7] - 90, headerY, 4);
                g.drawString("\u5148\u6708\u5229\u76ca", area[7] - 10, headerY, 4);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.choiceIndices.length) {
                        Unit type;
                        if (this.choiceIndices[index] != -1) {
                            type = this.gameState.shopItems[this.choiceIndices[index]];
                        } else {
                            type = null;
                        }
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        String name = "\u5168\u3066";
                        if (type != null) {
                            name = type.unitName;
                        }
                        if (type != null) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                        } else {
                            g.setColor(Graphics.rgb(60, 100, 200));
                        }
                        g.drawString(loadFont("10,,+1"), name, x, y);
                        int count = 0;
                        int totalCount;
                        int totalProfit;
                        if (type == null) {
                            int profit = 0;
                            for (int i = 0; i < this.choiceIndices.length; i++) {
                                int typeIndex = this.choiceIndices[i];
                                if (typeIndex != -1) {
                                    count += this.gameState.mapData.unitsByType[typeIndex].size();
                                    profit += this.gameState.shopItems[typeIndex].score;
                                }
                            }
                            totalCount = count + (this.gameState.mapData.unitsByType[102].size() + this.gameState.mapData.unitsByType[101].size());
                            totalProfit = profit + (this.gameState.shopItems[102].score + this.gameState.shopItems[101].score);
                        } else {
                            totalCount = this.gameState.mapData.unitsByType[type.index].size();
                            totalProfit = type.score;
                            if (type.index == 63) {
                                totalCount += this.gameState.mapData.unitsByType[101].size();
                                totalProfit += this.gameState.shopItems[101].score;
                            }
                            if (type.index == 64) {
                                totalCount += this.gameState.mapData.unitsByType[102].size();
                                totalProfit += this.gameState.shopItems[102].score;
                            }
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), formatCount("<0>\u500b", totalCount), area[7] - 90, y, 4);
                        if (totalProfit < 0) {
                            g.setColor(Graphics.rgb(200, 0, 0));
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                        }
                        g.drawString(loadFont("10,,+1"), formatMoney("\u5186", totalProfit), area[7] - 10, y, 4);
                        if (this.cursor3 == index) {
                            this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                        }
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", x, footerY);
                int total = 0;
                for (int i = 0; i < this.choiceIndices.length; i++) {
                    if (this.choiceIndices[i] != -1) {
                        Unit type = this.gameState.shopItems[this.choiceIndices[i]];
                        if (type.score != -1) {
                            total += type.score;
                        }
                        if (type.index == 63 && this.gameState.shopItems[101].score != -1) {
                            total += this.gameState.shopItems[101].score;
                        }
                        if (type.index == 64 && this.gameState.shopItems[102].score != -1) {
                            total += this.gameState.shopItems[102].score;
                        }
                    }
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0>\u7a2e\u985e", GameEngine.max(this.choiceIndices.length - 1, 0)), x + 65, footerY, 4);
                if (total < 0) {
                    g.setColor(Graphics.rgb(200, 0, 0));
                } else {
                    g.setColor(Graphics.rgb(30, 30, 30));
                }
                g.drawString(formatMoney("\u5186", total), area[7] - 10, footerY, 4);
            } else if (this.screenId == 37) {
                int[] area = layoutPanelWith(g, 218, 186,
                        (this.unit != null ? this.unit.unitName : translate("\u5168\u3066\u306e\u65bd\u8a2d")) + translate("\u4e00\u89a7 ") + (this.tab + 1) + "/2",
                        8, 24, 21, 80, 7);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.itemList.size(), 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                if (this.tab == 0) {
                    g.drawString("\u540d\u524d", area[9] + 10, headerY);
                    g.drawString("\u4eba\u6c17", area[7] - 100 + 3, headerY, 4);
                    g.drawString("\u666f\u8272", area[7] - 65 + 2, headerY, 4);
                    g.drawString("\u6599\u91d1", area[7] - 10, headerY, 4);
                } else {
                    g.drawString("\u540d\u524d", area[9] + 10, headerY);
                    g.drawString("\u5e74\u9593\u5229\u7528", area[7] - 90, headerY, 4);
                    g.drawString("\u5148\u6708\u5229\u76ca", area[7] - 10, headerY, 4);
                }
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.itemList.size()) {
                        Structure structure = (Structure) this.itemList.elementAt(index);
                        String name = structure.label;
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), name, x, y);
                        if (this.tab == 0) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(loadFont("10,,+1"), String.valueOf(structure.getPopularity()), area[7] - 100, y, 4);
                            if (structure.scenery == 0) {
                                g.drawString(loadFont("10,,+1"), "--", area[7] - 65, y, 4);
                            } else {
                                this.gameState.drawNumber(g, 74, String.valueOf(structure.scenery), area[7] - 65, y, 4);
                            }
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(loadFont("10,,+1"), formatMoney("\u5186", structure.getFee()), area[7] - 10, y, 4);
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawString(loadFont("10,,+1"), formatCount("<0>\u4eba", structure.countUses()), area[7] - 90, y, 4);
                            if (structure.totalPoints < 0) {
                                g.setColor(Graphics.rgb(200, 0, 0));
                            }
                            g.drawString(loadFont("10,,+1"), formatMoney("\u5186", structure.totalPoints), area[7] - 10, y, 4);
                        }
                        if (this.cursor3 == index) {
                            if (GameEngine.isOnTop(this)) {
                                this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                            }
                        }
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                if (this.unit != null) {
                    g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u305d\u306e\u65bd\u8a2d\u3078\u79fb\u52d5\u3057\u307e\u3059",
                            120.0F, footerY, 2);
                } else {
                    Structure structure = (Structure) this.itemList.elementAt(this.cursor3);
                    g.drawString(structure.getTerrainType().unitName, x, footerY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(formatTemplate("\u4f4f\u6240(<0>,<1>)", structure.col + "\t" + structure.row), area[7] - 10, footerY, 4);
                }
            } else if (this.screenId == 38) {
                int[] area = layoutPanelWith(g, 218, 186, "\u5bbf\u6cca\u5ba2\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.choiceIndices.length, 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u540d\u524d", area[9] + 10 + 30, headerY);
                this.gameState.sprites.draw(g, area[7] - 50 - 24, headerY - 1, 68);
                g.drawString("\u4eba\u6570", area[7] - 10, headerY, 4);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.choiceIndices.length) {
                        Card card = this.gameState.characters[this.choiceIndices[index]];
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        this.gameState.drawCharacter(g, x + 8, y + 12, 28, card, 0);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(card.name, x + 30, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(formatCount("<0>\u4eba", this.counts[index]), area[7] - 10, y, 4);
                        this.gameState.drawNumber(g, 29, String.valueOf(card.popularity), area[7] - 50, y, 4);
                        if (this.cursor3 == index) {
                            this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                        }
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", x, footerY);
                int total = 0;
                for (int i = 0; i < this.choiceIndices.length; i++) {
                    total += this.counts[i];
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0>\u7a2e\u985e", this.choiceIndices.length), x + 65, footerY, 4);
                g.drawString(formatCount("<0>\u4eba", total), area[7] - 10, footerY, 4);
            } else if (this.screenId == 39) {
                int[] area = layoutPanelWith(g, 218, 186, formatTemplate("<0>\u4e00\u89a7", this.guestType.name), 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.choiceIndices.length, 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u90e8\u5c4b", area[9] + 10, headerY);
                g.drawString("\u6ede\u5728", area[7] - 75, headerY, 4);
                g.drawString("\u6240\u6301\u91d1", area[7] - 10, headerY, 4);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.choiceIndices.length) {
                        app.map.Unit visitor = (app.map.Unit) this.gameState.characterList.elementAt(this.choiceIndices[index]);
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        if (visitor.homeSite != null) {
                            g.drawString(visitor.homeSite.label, x, y);
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(formatCount("<0>\u65e5\u76ee", visitor.nightsStayed), area[7] - 75, y, 4);
                        g.drawString(formatMoney("\u5186", visitor.funds), area[7] - 10, y, 4);
                        if (this.cursor3 == index) {
                            this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                        }
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u305d\u306e\u4eba\u3092\u8ffd\u8de1\u3057\u307e\u3059", 120.0F, footerY,
                        2);
            } else if (this.screenId == 40) {
                int[] area = layoutPanelWith(g, 218, 186, "\u666f\u8272\uff97\uff9d\uff77\uff9d\uff78\uff9e", 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.choiceIndices.length, 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u65bd\u8a2d\u306e\u666f\u8272TOP10", 120.0F, headerY, 2);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.choiceIndices.length) {
                        Structure structure = (Structure) this.gameState.mapData.units.elementAt(this.choiceIndices[index]);
                        String name = structure.label;
                        String label = !structure.showBare ? structure.getTerrainType().unitName + " " + name : name;
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.drawString(formatCount("<0>\u4f4d", index + 1), x, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(label, x + 24, y);
                        if (structure.scenery == 0) {
                            g.drawString("--", area[7] - 10, y, 4);
                        } else {
                            this.gameState.drawNumber(g, 74, String.valueOf(structure.scenery), area[7] - 10, y, 4);
                        }
                        if (this.cursor3 == index) {
                            this.gameState.sprites.animations[1].draw(g, x - 10, y + 6, this.gameState.sprites.images);
                        }
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u305d\u306e\u65bd\u8a2d\u3078\u79fb\u52d5\u3057\u307e\u3059",
                        120.0F, footerY, 2);
            } else if (this.screenId == 42) {
                int arrows = this.choiceIndices.length > 1 ? 7 : 4;
                int[] area = layoutPanelWith(g, 218, 154, translate("\u76f8\u6027\u8f9e\u5178 ") + " " + (this.tab + 1) + "/" + this.choiceIndices.length, 8, 24, 21,
                        80, arrows);
                int headerY = getInnerLeft(area[6]);
                Room combination = this.gameState.combinations[this.choiceIndices[this.tab]];
                String title = combination.getRoomName();
                for (int i = 0; i < combination.groupIds.length; i++) {
                    title = title + translate(" \u3068 ") + this.gameState.shopItems[combination.groupIds[i]].unitName;
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(title, 120.0F, headerY, 2);
                if (combination.reserved) {
                    this.gameState.sprites.draw(g, area[9] + 10, area[6] + 5, 45);
                }
                int y = area[6] + 7;
                int columnTotal = combination.groupIds.length + 1;
                for (int i = 0; i < columnTotal; i++) {
                    int[] bounds = this.gameState.columnBounds(area[9] + 10, area[7] - 10, 10, i, columnTotal);
                    int typeIndex = -1;
                    if (this.column != -1) {
                        typeIndex = combination.typeIds[this.column];
                    }
                    if (i > 0) {
                        typeIndex = combination.groupIds[i - 1];
                    }
                    g.setClip(bounds[0], y, bounds[1] - bounds[0], 60.0F);
                    if (typeIndex == -1) {
                        g.setColor(Graphics.rgb(60, 100, 200));
                        int left = bounds[0];
                        g.drawString("\u307e\u305f\u306f", (bounds[1] - bounds[0]) / 2 + left, y + 60 - 29, 2);
                    } else {
                        Unit type = this.gameState.shopItems[typeIndex];
                        int left = bounds[0];
                        this.gameState.drawFacility(g, type, (bounds[1] - bounds[0]) / 2 + left - 30, y + 60 - 29);
                    }
                    g.clearClip();
                }
                int effectY = area[8] - 20;
                String effect = "<co=3c64c8>" + combination.getLabel() + "</co> " + combination.roomName;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawRichText(effect, 120.0F, effectY, 2);
                int footerY = getOuterOffset(area[8]);
                // 1 while the base types and every partner type can be built
                int buildable = 0;
                for (int i = 0; i < combination.typeIds.length; i++) {
                    if (this.gameState.shopItems[combination.typeIds[i]].state == 1) {
                        buildable = 1;
                    }
                }
                for (int i = 0; i < combination.groupIds.length && buildable != 0; i++) {
                    if (this.gameState.shopItems[combination.groupIds[i]].state == 1) {
                        buildable = 1;
                    } else {
                        buildable = 0;
                    }
                }
                if (buildable == 0) {
                    g.setColor(Graphics.rgb(200, 0, 0));
                    g.drawString("\u307e\u3060\u4f5c\u308c\u307e\u305b\u3093", 120.0F, footerY, 2);
                } else {
                    int existing = this.gameState.mapData.combinationCounts[this.choiceIndices[this.tab]];
                    g.setColor(Graphics.rgb(60, 100, 200));
                    if (existing <= 0) {
                        g.drawString("\u65c5\u9928\u5185\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u305b\u3093", 120.0F, footerY, 2);
                    } else {
                        g.drawString(formatCount("\u65c5\u9928\u5185\u306b <0>\u500b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059", existing),
                                120.0F, footerY, 2);
                    }
                }
                this.counts[combination.index]++;
            } else {
                drawScreen2(g);
            }
        } else {
            int arrows = this.choiceIndices.length > 1 ? 7 : 4;
            int[] area = layoutPanelWith(g, 218, 176, "\u30ac\u30a4\u30c9\u30d6\u30c3\u30af " + (this.tab + 1) + "/" + this.choiceIndices.length, 8, 24, 21,
                    80, arrows);
            Ledger book = this.gameState.guideBooks[this.choiceIndices[this.tab]];
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString(book.ledgerName, 120.0F, headerY, 2);
            int y = area[6] + 7 + 10;
            this.gameState.coverSprites.drawFrame(g, x + 5, y - 2, 0, book.cover);
            if (book.flagged) {
                this.gameState.drawLedgerMark(g, book, x + 5 + 10, y - 2 + 46, this.updateCount);
            }
            if (book.frozen) {
                this.gameState.sprites.draw(g, x + 5, y - 2, 45);
            }
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u767a\u884c", 110.0F, y);
            g.drawString("\u63b2\u8f09", 110.0F, y + 17);
            g.drawString("\u9806\u4f4d", 110.0F, y + 34);
            g.setColor(Graphics.rgb(30, 30, 30));
            if (isLocaleJapan()) {
                g.drawString(formatCount("<0>\u4e07\u90e8", book.circulation), area[7] - 15, y, 4);
            } else {
                g.drawString(formatCount("<0>\u4e07\u90e8", book.circulation * 10), area[7] - 15, y, 4);
            }
            g.drawString(formatCount("<0>\u5e97\u8217", book.listedInns), area[7] - 15, y + 17, 4);
            String rankText = formatCount("<0> \u4f4d ", book.lastRank);
            if (book.lastRank == -1) {
                rankText = "\u672a\u63b2\u8f09";
                g.setColor(Graphics.rgb(128, 128, 128));
            }
            g.drawString(rankText, area[7] - 15, y + 34, 4);
            Label.drawWrapped(loadFont("10,,+1"), g, book.memo, area[9] + 10, y + 50, area[7] - 10 - (area[9] + 10), 48.0F, Graphics.rgb(30, 30, 30), 6);
            int footerY = getOuterOffset(area[8]);
            if (this.screenId == 33) {
                g.setColor(Graphics.rgb(0, 0, 0));
                int[] bounds = drawLabel(g, "\u30a8\u30f3\u30c8\u30ea\u30fc\u3059\u308b", 120, footerY, 2, 10, true);
                MenuScene.createCursor(g, bounds[0], bounds[1], bounds[2], bounds[3]);
            } else {
                g.setColor(Graphics.rgb(60, 100, 200));
                if (book.entered) {
                    g.drawString("\u73fe\u5728\u30a8\u30f3\u30c8\u30ea\u30fc\u4e2d\u3067\u3059", 120.0F, footerY, 2);
                }
            }
            this.counts[this.tab]++;
        }
    }

    // Builds the screen from tab-separated "index&label" entries.
    public static FacilityScreen createPictureEvent(String text, String key) {
        String[] entries = StringUtil.split(StringUtil.format(text, key), "\t", true);
        FacilityScreen screen = new FacilityScreen();
        screen.animOrder = new int[entries.length];
        screen.eventTexts = new String[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] segments = StringUtil.split(entries[i], "&", false);
            screen.animOrder[i] = Integer.parseInt(segments[0]);
            screen.eventTexts[i] = segments[1];
        }

        screen.screenId = 5;
        screen.formX = 0;
        screen.formY = 0;
        screen.cursor3 = 0;
        screen.charFrames = new int[4];
        return screen;
    }

    private void loadSprite(int index) throws IOException {
        int spriteIndex = this.animOrder[index];
        if (this.animations[spriteIndex] == null) {
            for (int i = 0; i < this.animations.length; i++) {
                if (this.animations[i] != null) {
                    this.animations[i].dispose();
                }

                this.animations[i] = null;
            }

            this.animations[spriteIndex] = new Screen("img" + spriteIndex + ".inf", "seb" + spriteIndex + ".inf");
            this.animations[spriteIndex].setConfig(ScreenConfig.get(1, 3));
            this.animFrame = 0;
            if (this.charFrames != null) {
                for (int i = 0; i < this.charFrames.length; i++) {
                    this.charFrames[i] = 0;
                }
            }

            if (spriteIndex == 0) {
                this.soundToPlay = 4;
            }

            if (spriteIndex == 1) {
                this.soundToPlay = 5;
            }

            if (spriteIndex == 2) {
                this.soundToPlay = 4;
            }
        }
    }

    // Keeps the cursor row inside the visible page of a list.
    private void adjustScroll(int total, int pageSize) {
        int newCursor = this.cursor3;
        if (total > 0) {
            if (newCursor >= this.scrollOffset + pageSize) {
                this.scrollOffset = newCursor - (pageSize - 1);
            }

            if (newCursor < this.scrollOffset) {
                this.scrollOffset = newCursor;
            }

            while (this.scrollOffset > 0 && total < this.scrollOffset + pageSize) {
                this.scrollOffset--;
            }
        }
    }


    public int fieldId;

    private void drawScreen2(Graphics g) {
        if (screenId == 16) {
            int upkeep = unit.upkeep;
            boolean full = unit.hasFlag(32768);
            Structure cursorUnit = null;
            if (cursorTarget != null) {
                cursorUnit = cursorTarget.getStructure();
            }
            int tabCount = 4;
            String tabLabel = translate("\u65bd\u8a2d\u60c5\u5831");
            if (full) {
                tabCount = 7;
                tabLabel = tabLabel + " " + (tab + 1) + "/" + tabKinds.length;
            }
            int[] area = layoutPanelWith(g, 218, 186, tabLabel, 8, 24, 21, 80, tabCount);
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            int tabKind = tabKinds[tab];
            if (tabKind == 0) {
                String title = unit.unitName;
                if (cursorTarget != null) {
                    title = cursorTarget.getName();
                }
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawString(title, 120.0F, headerY, 2);
                int xBase = x + 70;
                int y = area[6] + 7 + 5;
                // rowY moves down past the rows drawn; y keeps the top of the block
                int rowY = y;
                if (upkeep > 0) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u7dad\u6301/\u6708", xBase, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(loadFont("10,,+1"), formatMoney("\\", upkeep), area[7] - 10, y, 4);
                    rowY += 16;
                }
                if (full) {
                    rowY += 8;
                    int col1x = xBase + 34;
                    int col2x = col1x + 28;
                    int colW = area[7] - 10 - (xBase - 2) + 5;
                    g.setColor(Graphics.rgb(206, 187, 153));
                    g.drawRect(xBase - 5, rowY + 12 + 1, colW - 1 + 2, 16);
                    g.drawRect(xBase - 5, rowY + 12 + 1 + 16, colW - 1 + 2, 16);
                    g.drawRect(xBase + 32, rowY - 3, 31, 48);
                    g.drawRect(xBase + 32 + 31, rowY - 3, colW - 67, 48);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u4eba\u6c17", col1x + 14, rowY, 2);
                    int col2center = col2x + (area[7] - 10 - col2x) / 2 + 2;
                    g.drawString(loadFont("10,,+1"), "\u6599\u91d1", col2center, rowY, 2);
                    rowY += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u57fa\u672c", xBase, rowY);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), String.valueOf(unit.basePopularity), col2x - 2, rowY, 4);
                    g.drawString(loadFont("10,,+1"), formatMoney("\\", unit.baseFee), area[7] - 10, rowY, 4);
                    rowY += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\uff8e\uff9e\uff70\uff85\uff7d", xBase, rowY);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    int bonusPopularity = (cursorUnit != null ? cursorUnit.extraPopularity + cursorUnit.computeSceneryPopularity() : 0)
                            + unit.popularityBonus;
                    g.drawString(loadFont("10,,+1"), String.valueOf(bonusPopularity), col2x - 2, rowY, 4);
                    int bonusPrice = (cursorUnit != null ? cursorUnit.extraFee + cursorUnit.computeSceneryFee() : 0)
                            + unit.feeBonus;
                    g.drawString(loadFont("10,,+1"), formatMoney("\\", bonusPrice), area[7] - 10, rowY, 4);
                    rowY += 20;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u5408\u8a08", xBase, rowY);
                    int basePopularity = unit.basePopularity;
                    int totalPopularity = unit.popularityBonus + basePopularity;
                    int totalPrice = unit.baseFee + unit.feeBonus;
                    if (cursorTarget != null) {
                        totalPopularity += cursorUnit.extraPopularity + cursorUnit.computeSceneryPopularity();
                        totalPrice += cursorUnit.extraFee + cursorUnit.computeSceneryFee();
                    }
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(loadFont("10,,+1"), String.valueOf(totalPopularity), col2x - 2, rowY, 4);
                    g.drawString(loadFont("10,,+1"), formatMoney("\\", totalPrice), area[7] - 10, rowY, 4);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u666f\u8272", area[9] + 10, rowY);
                    int scenery = unit.getIncome();
                    if (cursorUnit != null) {
                        scenery = cursorUnit.scenery;
                    }
                    if (scenery == 0) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,,+1"), "--", xBase - 13, rowY, 4);
                    } else {
                        gameState.drawNumber(g, 74, String.valueOf(scenery), xBase - 13, rowY, 4);
                    }
                    rowY += 16;
                }
                int mapX = x + 2;
                if (y == rowY) {
                    mapX = area[9] + (area[7] - area[9]) / 2 - 30;
                    int sceneryShift = 0;
                    if (unit.getIncome() > 0 && !full) {
                        sceneryShift = 18;
                    }
                    g.setClip(0.0F, y - 5 - 2, 240.0F, 81 - sceneryShift);
                    y -= sceneryShift;
                } else {
                    g.setClip(x - 2, y - 5 - 2, 64.0F, 81.0F);
                }
                y -= 5;
                int yMap = y + 12;
                int wUnit = unit.getWidth() - 1;
                int hUnit = unit.getHeight() - 1;
                int baseTile = GameEngine.max(unit.rotation, 0);
                if (cursorTarget != null) {
                    baseTile = cursorTarget.getRotation();
                }
                int xMap = mapX - (-wUnit + hUnit) * 30 / 2;
                yMap += 35;
                gameState.drawUnit(g, unit, xMap, yMap, true, baseTile);
                g.clearClip();
                if (unit.getIncome() > 0 && !full) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(loadFont("10,,+1"), "\u666f\u8272", 115.0F, area[8] - 54, 4);
                    gameState.drawNumber(g, 74, ":" + unit.getIncome(), 125, area[8] - 54);
                }
                int noteY = area[8] - 5 - 28 - 2;
                if (full) {
                    noteY += 16;
                }
                Label.drawWrapped(g, unit.unitNote, area[9] + 8, noteY, area[7] - area[9] - 16, 28.0F,
                        Graphics.rgb(30, 30, 30));
                int footerY = getOuterOffset(area[8]);
                if (cursorTarget != null) {
                    String hint = null;
                    if (full) {
                        hint = "\u6c7a\u5b9a\uff77\uff70\u3067\uff71\uff72\uff83\uff91\u3092\u4f7f\u3046";
                    }
                    if (hint != null) {
                        g.setColor(Graphics.rgb(0, 0, 0));
                        int[] bounds = drawLabel(g, hint, 120, footerY, 2, 1, true);
                        MenuScene.createCursor(g, 2, bounds[0], bounds[1], bounds[2], bounds[3], 0, Cell.of(2));
                    }
                }
            } else if (tabKind == 1) {
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("\u6e29\u6cc9\u306e\u52b9\u80fd\u8868", 120.0F, headerY, 2);
                int y = area[6] + 7;
                for (int i = 0; i < counts.length; i++) {
                    int extraH = -1;
                    if (i != counts.length - 1) {
                        extraH = 0;
                    }
                    int tableWidth = area[7] - area[9] - 20;
                    int nameWidth = tableWidth / 2 + 40;
                    if (cursor3 == i) {
                        g.setColor(Graphics.rgb(200, 200, 255));
                        g.fillRect(area[9] + 10 + 1, y + 1, tableWidth - 1 - 1, 16 + extraH - 1);
                    }
                    MenuScene.createCursor(g, 10, area[9] + 10 + 1, y + 1, tableWidth - 1 - 1,
                            16 + extraH - 1, 0x20000 | i, Cell.of(16));
                    g.setColor(Graphics.rgb(206, 187, 153));
                    g.drawRect(area[9] + 10, y, tableWidth - 1, 16 + extraH);
                    g.drawRect(area[9] + 10, y, nameWidth, 16 + extraH);
                    int goodsIndex = counts[i];
                    if (goodsIndex != -1 && gameState.efficacies[goodsIndex].status == 1) {
                        g.setColor(Graphics.rgb(96, 64, 32));
                        g.drawString(gameState.efficacies[goodsIndex].campaignName, area[9] + 10 + nameWidth / 2 + 1, y + 3, 2);
                        int sx = area[9] + 10 + nameWidth + 5;
                        for (int s = 0; s < 3; s++) {
                            int frame = 0;
                            if (cursorUnit != null && s < cursorUnit.efficacyLevels[goodsIndex]) {
                                frame = 6;
                            }
                            if (s < unit.efficacyLevels[goodsIndex]) {
                                frame = 1;
                            }
                            gameState.sprites.drawFrame(g, sx, y + 3, 76, frame);
                            sx += 14;
                        }
                    }
                    if (cursor3 == i) {
                        gameState.sprites.animations[1].draw(g, x - 10, y + 6,
                                gameState.sprites.images);
                    }
                    y += 16;
                }
                int footerY = getOuterOffset(area[8]);
                if (counts[cursor3] == -1
                        || gameState.efficacies[counts[cursor3]].status == 0) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, x, footerY + 1, 76, 1);
                    g.drawString("\u57fa\u672c\u306e\u52b9\u80fd", x + 20, footerY);
                    gameState.sprites.drawFrame(g, 140.0F, footerY + 1, 76, 6);
                    g.drawString("\u30dc\u30fc\u30ca\u30b9", 160.0F, footerY);
                } else {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawMultilineString(gameState.efficacies[counts[cursor3]].banner,
                            120.0F, footerY, 2);
                }
            } else if (tabKind == 2) {
                drawScrollBar(g, area, items.size(), 1, -1);
                if (scrollOffset == 0) {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString("\u76f8\u6027\u306b\u3088\u3063\u3066\u4eba\u6c17\u3068\u6599\u91d1\u304c\u66f4\u306b\uff71\uff6f\uff8c\uff9f",
                            120.0F, headerY, 2);
                    int y = area[6] + 7;
                    y += 18;
                    for (int group = 0; group < Option.groups.length; group++) {
                        Option rowOption = gameState.customerZones[Option.groups[group][0]];
                        int rowY = y + 4 + group * 20;
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(rowOption.optionCode, x, rowY);
                        for (int i2 = 0; i2 < Option.groups[group].length; i2++) {
                            Option option = gameState.customerZones[Option.groups[group][i2]];
                            int[] bounds = gameState.columnBounds(x + 29, area[7] - 10, 10, i2, 2);
                            int w = bounds[1] - bounds[0];
                            if (group == 0) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(bounds[0], rowY - 2, w, (Option.groups.length - 2) * 20 + 15);
                                if (i2 == 0) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    g.drawString("\u7537\u6027", bounds[0] + w / 2, rowY - 18, 2);
                                } else {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                    g.drawString("\u5973\u6027", bounds[0] + w / 2, rowY - 18, 2);
                                }
                            } else if (group == Option.groups.length - 1) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(bounds[0], rowY - 2, w, 15);
                            }
                            int baseLevel = unit.zoneLiking[option.index] / 5;
                            int totalLevel = 0;
                            if (cursorUnit != null) {
                                totalLevel = cursorUnit.zoneBonus[option.index] / 5;
                            }
                            int drawY = rowY - 1;
                            totalLevel += baseLevel;
                            totalLevel = GameEngine.minInt(totalLevel, 10);
                            for (int k = 0; k < totalLevel; k++) {
                                int sx = bounds[0] + (k / 2) * 14;
                                if (k % 2 == 0) {
                                    gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 0);
                                }
                                int frame = 2;
                                if (k >= baseLevel) {
                                    frame = 4;
                                }
                                gameState.sprites.drawFrame(g, sx, drawY + 1, 76, frame + (k % 2));
                            }
                        }
                    }
                    int footerY = getOuterOffset(area[8]);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, x, footerY + 1, 76, 1);
                    g.drawString("\u57fa\u672c\u306e\u76f8\u6027", x + 20, footerY);
                    gameState.sprites.drawFrame(g, 140.0F, footerY + 1, 76, 6);
                    g.drawString("\u30dc\u30fc\u30ca\u30b9", 160.0F, footerY);
                } else {
                    int[] comboIds = (int[]) items.elementAt(scrollOffset);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(unit.unitName + translate(" \u3068"), x, headerY);
                    int y = area[6] + 7;
                    g.setColor(Graphics.rgb(30, 30, 30));
                    if (comboIds.length == 0) {
                        g.drawString("\u5f71\u97ff\u306e\u3042\u308b\u7269\u306f\u5468\u56f2\u306b\u3042\u308a\u307e\u305b\u3093",
                                x, y);
                    }
                    for (int j = 0; j < comboIds.length; j++) {
                        Room combination = gameState.combinations[comboIds[j]];
                        int nameY = y;
                        if (combination.groupIds.length > 1) {
                            nameY = y + (GameEngine.max(combination.groupIds.length - 2, 0) * 16 + 12) / 2;
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(loadFont("10,+2,+1"), combination.roomName, area[7] - 10, nameY, 4);
                        g.setColor(Graphics.rgb(60, 100, 200));
                        for (int i3 = 0; i3 < combination.groupIds.length; i3++) {
                            int typeIndex = combination.groupIds[i3];
                            if (GameEngine.indexOf(combination.typeIds, unit.index) == -1 && typeIndex == unit.index) {
                                typeIndex = combination.typeIds[0];
                            }
                            g.drawString(loadFont("10,-2,+1"),
                                    gameState.shopItems[typeIndex].unitName
                                            + (i3 < combination.groupIds.length - 1 ? translate(" \u3068") : ""),
                                    x, y);
                            y += 16;
                        }
                        g.setColor(Graphics.rgb(206, 187, 153));
                        g.drawLine(area[9] + 2, y - 3, area[7] - 3, y - 3);
                    }
                    int footerY = getOuterOffset(area[8]);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, x, footerY + 1, 76, 6);
                    g.drawString("\u767a\u751f\u3057\u3066\u3044\u308b\u65bd\u8a2d\u306e\u5f71\u97ff\u52b9\u679c",
                            x + 20, footerY);
                }
            } else if (tabKind == 3) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5229\u7528\u5ba2\u306e\u5c65\u6b74", x, headerY);
                g.drawString(loadFont("-1,+20"), "\u6e80\u8db3", area[7] - 80, headerY, 4);
                g.drawString("\u6599\u91d1", area[7] - 10, headerY, 4);
                drawScrollBar(g, area, itemList.size(), 6, -1);
                int y = area[6] + 7;
                for (int i = scrollOffset; i < scrollOffset + 6 && i < itemList.size(); i++) {
                    int[] entry = (int[]) itemList.elementAt(i);
                    if (entry.length == 1) {
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.fillRect(x - 1, y - 1, area[7] - 10 - x + 2, 14);
                        g.setColor(Graphics.rgb(255, 255, 255));
                        g.drawString(formatCount("<0>\u6708", entry[0] + 1), x + 6, y);
                    } else {
                        int fh = unit.unitKind == 2 ? 12 : 4;
                        gameState.drawCharacter(g, x + 6, y + 12, 28,
                                gameState.characters[entry[0]], fh);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(gameState.characters[entry[0]].name, x + 15, y);
                        if (entry[2] != -1) {
                            g.drawString(formatCount("<0>P", entry[2]),
                                    area[7] - 80, y, 4);
                        }
                        if (entry[1] != -1) {
                            g.drawString(formatMoney("\u5186", entry[1]), area[7] - 10, y, 4);
                        }
                    }
                    y += 16;
                }
                int lineY = area[8] - 21;
                g.setColor(Graphics.rgb(206, 187, 153));
                g.drawLine(area[9] + 2, lineY, area[7] - 3, lineY);
                int totalsY = lineY + 4;
                int sumMoney = 0;
                int sumPoints = 0;
                int sumCount = 0;
                for (int i = 0; i < itemList.size(); i++) {
                    int[] entry = (int[]) itemList.elementAt(i);
                    if (entry.length > 1) {
                        if (entry[1] != -1) {
                            sumMoney += entry[1];
                        }
                        if (entry[2] != -1) {
                            sumPoints += entry[2];
                        }
                        sumCount++;
                    }
                }
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", x, totalsY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0>\u4eba", sumCount), x + 60, totalsY, 4);
                g.drawString(formatCount("<0>P", sumPoints), area[7] - 80, totalsY, 4);
                g.drawString(formatMoney("\u5186", sumMoney), area[7] - 10, totalsY, 4);
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u904e\u53bb\u6700\u9ad8\u8a18\u9332", x, footerY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0>P", cursorUnit.bestPoints), area[7] - 80, footerY, 4);
                g.drawString(formatMoney("\u5186", cursorUnit.bestFee), area[7] - 10, footerY, 4);
            } else if (tabKind == 4) {
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawString("\u4f7f\u7528\u30a2\u30a4\u30c6\u30e0", x + 20, headerY);
                g.drawString("\u56de\u6570", area[7] - 10, headerY, 4);
                drawScrollBar(g, area, choiceIndices.length, 7, -1);
                int y = area[6] + 7;
                for (int i = scrollOffset; i < scrollOffset + 7 && i < choiceIndices.length; i++) {
                    int itemIndex = choiceIndices[i];
                    Track track = gameState.items[itemIndex];
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(track.code, x + 20, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(formatCount("<0>\u500b", unit.flagBytes[itemIndex]),
                            area[7] - 10, y, 4);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    gameState.drawIcon(g, x, y - 3, track.count);
                    y += 16;
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u3053\u306e\u65bd\u8a2d\u306b\u4f7f\u7528\u3057\u305f\uff71\uff72\uff83\uff91\u306e\u5c65\u6b74",
                        120.0F, footerY, 2);
            }
        } else if (screenId == 25) {
            int[] area = layoutPanelWith(g, 218, 186, "\u65bd\u8a2d\u306e\u5f37\u5316", 8, 24, 21, 80, 4);
            int headerY = getInnerLeft(area[6]);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawString(card.code, 120.0F, headerY, 2);
            int x = area[9] + 10;
            int y = area[6] + 7;
            if (tab == 0) {
                y += 5;
                boolean noEffect = false;
                if (itemList.size() == 0) {
                    noEffect = true;
                }
                for (int i = 0; i < choiceIndices.length; i++) {
                    if (choiceIndices[i] == 0) {
                        continue;
                    }
                    noEffect = false;
                }
                int xCenter = area[9] + (area[7] - area[9]) / 2 - 30;
                g.setClip(0.0F, y - 2 + 5, 240.0F, 69.0F);
                y += 5;
                int wUnit = unit.getWidth() - 1;
                int hUnit = unit.getHeight() - 1;
                int baseTile = GameEngine.max(unit.rotation, 0);
                if (cursorTarget != null) {
                    baseTile = cursorTarget.getRotation();
                }
                gameState.drawUnit(g, unit, xCenter - (-wUnit + hUnit) * 30 / 2,
                        y + 35, true, baseTile);
                if (animFrame >= 0 && animFrame <= 39
                        && (animFrame < 29 || (animFrame - 29 + 2) % 4 != 0 || animFrame >= 38)) {
                    int yOff = Calc.interpolate(-10, 40, 30, animFrame, 50);
                    gameState.sprites.drawFrame(g, 112.0F, yOff + y - 8, 15, card.count);
                }
                if (42 <= animFrame) {
                    if (noEffect) {
                        gameState.sprites.drawFrame(g, 120, y + 40 - 4 + 12, 63,
                                GameEngine.minInt(animFrame - 42, gameState.sprites.animations[63].frameCount() - 1));
                    } else {
                        gameState.sprites.drawFrame(g, 120, y + 40, 62,
                                GameEngine.minInt(animFrame - 42, gameState.sprites.animations[62].frameCount() - 1));
                    }
                }
                g.clearClip();
                y = area[8] - 5 - 32;
                int xText = x + 36;
                String[] statNames = { "\u6599\u91d1", "\u4eba\u6c17" };
                int[] before = { baseStats[0], baseStats[1] };
                int[] after = { baseStats[2], baseStats[3] };
                for (int i = 0; i < statNames.length; i++) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(statNames[i], xText, y);
                    if (43 <= animFrame) {
                        if (choiceIndices[i] != 0) {
                            int elapsed = animFrame - 43;
                            String deltaText = "";
                            if (i == 0) {
                                deltaText = formatMoney("", choiceIndices[i]);
                            } else {
                                deltaText = String.valueOf(choiceIndices[i]);
                            }
                            if (choiceIndices[i] >= 0) {
                                deltaText = "+" + deltaText;
                            }
                            if (elapsed < 40 && elapsed % 14 >= 6) {
                                g.setColor(Graphics.rgb(0, 0, 255));
                                if (choiceIndices[i] < 0) {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                }
                                int xDelta = area[7] - 10 - 36 + 10;
                                g.drawString(deltaText, xDelta, y);
                            }
                            if (elapsed < 40) {
                                g.setColor(Graphics.rgb(30, 30, 30));
                                String valueText = "";
                                if (i == 0) {
                                    valueText = formatMoney("\u5186", before[i]);
                                } else {
                                    valueText = String.valueOf(before[i]) + "  ";
                                }
                                g.drawString(valueText, area[7] - 10 - 36, y, 4);
                            } else {
                                elapsed -= 40;
                                g.setClip(0.0F, y, 240.0F, 12.0F);
                                g.setColor(Graphics.rgb(30, 30, 30));
                                String valueText = "";
                                if (i == 0) {
                                    valueText = formatMoney("\u5186", before[i]);
                                } else {
                                    valueText = String.valueOf(before[i]) + "  ";
                                }
                                g.drawString(valueText, area[7] - 10 - 36, y - elapsed, 4);
                                g.setColor(Graphics.rgb(0, 0, 255));
                                if (choiceIndices[i] < 0) {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                }
                                g.drawString(deltaText, area[7] - 10 - 36 + 10, y - elapsed);
                                g.setColor(Graphics.rgb(30, 30, 30));
                                valueText = "";
                                if (i == 0) {
                                    valueText = formatMoney("\u5186", after[i]);
                                } else {
                                    valueText = String.valueOf(after[i]) + "  ";
                                }
                                int slideY = GameEngine.max(14 - elapsed, 0);
                                g.drawString(valueText, area[7] - 10 - 36, y + slideY, 4);
                                g.clearClip();
                            }
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            String valueText = "";
                            if (i == 0) {
                                valueText = formatMoney("\u5186", before[i]);
                            } else {
                                valueText = String.valueOf(before[i]) + "  ";
                            }
                            g.drawString(valueText, area[7] - 10 - 36, y, 4);
                        }
                    } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        String valueText = "";
                        if (i == 0) {
                            valueText = formatMoney("\u5186", before[i]);
                        } else {
                            valueText = String.valueOf(before[i]) + "  ";
                        }
                        g.drawString(valueText, area[7] - 10 - 36, y, 4);
                    }
                    y += 16;
                }
                y = getOuterOffset(area[8]);
                if (noEffect) {
                    if (animFrame >= 50) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString("\u52b9\u679c\u304c\u3042\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u2026", 120.0F, y, 2);
                        gameState.sprites.animations[8].reset();
                        gameState.sprites.animations[8].draw(g, area[7] - 5, area[2] - 5, gameState.sprites.images);
                    }
                } else {
                    if (animFrame >= 97) {
                        int boost = 0;
                        boost += choiceIndices[0] / 100;
                        boost += choiceIndices[1] / 2;
                        String subject = "";
                        if (choiceIndices[0] == 0 || choiceIndices[1] == 0) {
                            if (choiceIndices[0] != 0) {
                                subject = translate("\u6599\u91d1\u304c");
                            } else if (choiceIndices[1] != 0) {
                                subject = translate("\u4eba\u6c17\u304c");
                            }
                        } else {
                            subject = translate("\u4eba\u6c17\u3068\u6599\u91d1\u304c");
                        }
                        String message;
                        if (choiceIndices[0] < 0 || choiceIndices[1] < 0) {
                            message = subject + translate("\uff80\uff9e\uff73\uff9d\u2026");
                        } else if (boost <= 2) {
                            message = subject + translate("\u5c11\u3057\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f");
                        } else if (boost <= 4) {
                            message = subject + translate("\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f!!");
                        } else {
                            message = subject + translate("\u5927\u5e45\u306b\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f!!");
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(message, 120.0F, y, 2);
                    }
                    if (animFrame >= 103) {
                        gameState.sprites.animations[8].reset();
                        int sx = area[7] - 5;
                        int sy = area[2] - 5;
                        gameState.sprites.animations[8].draw(g, sx, sy, gameState.sprites.images);
                    }
                }
            } else {
                int rewardType = ((Integer) itemList.elementAt(0)).intValue();
                int[][] entries = (int[][]) itemList.elementAt(1);
                if (rewardType == 2) {
                    y += 18;
                    for (int group = 0; group < Option.groups.length; group++) {
                        Option rowOption = gameState.customerZones[Option.groups[group][0]];
                        int rowY = y + 4 + group * 20;
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(rowOption.optionCode, x, rowY);
                        for (int j = 0; j < Option.groups[group].length; j++) {
                            Option option = gameState.customerZones[Option.groups[group][j]];
                            int[] bounds = gameState.columnBounds(x + 29,
                                    area[7] - 10, 10, j, 2);
                            int w = bounds[1] - bounds[0];
                            if (group == 0) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(bounds[0], rowY - 2, w, (Option.groups.length - 2) * 20 + 15);
                                String genderLabel = "";
                                if (j == 0) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    genderLabel = "\u7537\u6027";
                                } else {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                    genderLabel = "\u5973\u6027";
                                }
                                int xCenter = bounds[0] + w / 2;
                                g.drawString(genderLabel, xCenter, rowY - 18, 2);
                            } else if (group == Option.groups.length - 1) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(bounds[0], rowY - 2, w, 15);
                            }
                            int level = unit.zoneLiking[option.index] / 5;
                            int gain = -99;
                            for (int k = 0; k < entries.length; k++) {
                                if (entries[k][0] == option.index) {
                                    gain = entries[k][1];
                                }
                            }
                            int drawY = rowY - 1;
                            if (gain != -99) {
                                int elapsed = animFrame;
                                if (elapsed < 40 && elapsed % 14 >= 6) {
                                    int plus = (unit.zoneLiking[option.index] + gain) / 5 - level;
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    String deltaText = "+" + plus;
                                    int xRight = bounds[1];
                                    g.drawString(deltaText, xRight, rowY + 2 - 1, 4);
                                }
                                if (elapsed >= 40) {
                                    g.setClip(0.0F, drawY, 240.0F, 13.0F);
                                    level = (gain + unit.zoneLiking[option.index]) / 5;
                                    int slideY = GameEngine.max(14 - (elapsed - 40), 0);
                                    drawY += slideY;
                                } else {
                                    level = 0;
                                }
                            }
                            for (int k = 0; k < level; k++) {
                                int sx = bounds[0] + (k / 2) * 14;
                                if (k % 2 == 0) {
                                    gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 0);
                                }
                                gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 2 + (k % 2));
                            }
                            g.clearClip();
                        }
                    }
                } else if (rewardType == 1) {
                    for (int i = 0; i < counts.length; i++) {
                        int extraH = 0;
                        if (i == counts.length - 1) {
                            extraH = -1;
                        }
                        int tableWidth = area[7] - area[9] - 20;
                        int nameWidth = tableWidth / 2 + 40;
                        g.setColor(Graphics.rgb(206, 187, 153));
                        g.drawRect(area[9] + 10, y, tableWidth - 1, 16 + extraH);
                        g.drawRect(area[9] + 10, y, nameWidth, 16 + extraH);
                        int goodsIndex = counts[i];
                        if (goodsIndex != -1) {
                            int gain = -99;
                            for (int k = 0; k < entries.length; k++) {
                                gain = entries[k][0] == goodsIndex ? entries[k][1] : gain;
                            }
                            g.setClip(0.0F, y + 3, 240.0F, 12.0F);
                            int drawY = y + 3;
                            int itemY = y + 3;
                            if (gain != -99) {
                                int elapsed = animFrame;
                                if (elapsed < 40 && elapsed % 14 >= 6) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    String deltaText = "";
                                    if (gameState.efficacies[goodsIndex].status == 0) {
                                        deltaText = "\u65b0\u767a\u898b!!";
                                        g.drawString(deltaText, area[9] + 10 + nameWidth / 2 + 1,
                                                y + 3, 2);
                                    } else {
                                        deltaText = "+" + gain;
                                        g.drawString(deltaText, area[7] - 14, y + 3);
                                    }
                                }
                                if (elapsed >= 40) {
                                    int yn = elapsed - 40;
                                    if (gameState.efficacies[goodsIndex].status == 0) {
                                        g.setColor(Graphics.rgb(0, 0, 255));
                                        g.drawString(gameState.efficacies[goodsIndex].campaignName,
                                                area[9] + 10 + nameWidth / 2 + 1,
                                                y + 3 + GameEngine.max(14 - yn, 0), 2);
                                        drawY -= GameEngine.minInt(yn, 14);
                                    }
                                    if (unit.efficacyLevels[goodsIndex] + gain > 0) {
                                        int sx = area[9] + 10 + nameWidth + 5;
                                        for (int k = 0; k < 3; k++) {
                                            int flash = 0;
                                            if (k < unit.efficacyLevels[goodsIndex] + gain) {
                                                flash = 1;
                                            }
                                            gameState.sprites.drawFrame(g, sx,
                                                    y + 3 + GameEngine.max(14 - yn, 0),
                                                    76, flash);
                                            sx += 14;
                                        }
                                        itemY -= GameEngine.minInt(yn, 14);
                                    }
                                }
                            }
                            if (gameState.efficacies[goodsIndex].status != 0) {
                                g.setColor(Graphics.rgb(96, 64, 32));
                                g.drawString(gameState.efficacies[goodsIndex].campaignName,
                                        area[9] + 10 + nameWidth / 2 + 1,
                                        drawY, 2);
                                int sx = area[9] + 10 + nameWidth + 5;
                                for (int k = 0; k < 3; k++) {
                                    int flash = 0;
                                    if (k < unit.efficacyLevels[goodsIndex]) {
                                        flash = 1;
                                    }
                                    gameState.sprites.drawFrame(g, sx, itemY, 76, flash);
                                    sx += 14;
                                }
                            }
                            g.clearClip();
                        }
                        y += 16;
                    }
                } else if (rewardType == 5) {
                    int sceneryGain = entries[0][1];
                    y += 5;
                    int xCenter = area[9] + (area[7] - area[9]) / 2 - 30;
                    g.setClip(0.0F, y - 2 + 5, 240.0F, 69.0F);
                    y += 5;
                    int wUnit = unit.getWidth() - 1;
                    int hUnit = unit.getHeight() - 1;
                    int baseTile = GameEngine.max(unit.rotation, 0);
                    if (cursorTarget != null) {
                        baseTile = cursorTarget.getRotation();
                    }
                    gameState.drawUnit(g, unit, xCenter - (-wUnit + hUnit) * 30 / 2,
                            y + 35, true, baseTile);
                    g.clearClip();
                    y = area[8] - 5 - 16 - 6;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString("\u666f\u8272", 90.0F, y, 4);
                    String gainText = ":" + sceneryGain;
                    int elapsed = animFrame;
                    if (elapsed < 40 && elapsed % 14 >= 6) {
                        gameState.drawNumber(g, 74, gainText, 166, y + 1);
                    }
                    elapsed -= 40;
                    elapsed = GameEngine.max(elapsed, 0);
                    g.setClip(0.0F, y, 240.0F, 12.0F);
                    gameState.drawNumber(g, 74,
                            String.valueOf(unit.getIncome()), 130, y + 1 - GameEngine.minInt(elapsed, 14));
                    gameState.drawNumber(g, 74,
                            String.valueOf(unit.getIncome() + sceneryGain), 130, y + 1 + 14 - GameEngine.minInt(elapsed, 14));
                    g.clearClip();
                }
                y = getOuterOffset(area[8]);
                if (animFrame >= 60) {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    if (itemList.size() - 2 <= 0) {
                        drawLabel(g, "\u4e86\u89e3", 120, y, 2, 10, true);
                    } else {
                        drawLabel(g, "\u3055\u3089\u306b!!", 120, y, 2, 10, true);
                    }
                }
            }
            MenuScene.createDefaultCursor();
        } else if (screenId == 44) {
            int panelW = 0;
            int panelH = 0;
            if (fieldId == 22) {
                card = (Track) payload;
                panelH = 202;
                panelW = 218;
            }
            int[] area = layoutDefaultPanel(g, panelW, panelH, "Description");
            int headerY = getInnerLeft(area[6]);
            g.getFont().stringWidth(lines[0]);
            g.setRgb(30, 30, 30);
            g.drawString(lines[0], 120.0F, headerY, 2);
            if (card != null) {
                gameState.drawIcon(g, area[9], headerY - 3, card.count);
            }
            int y = area[6] + 10;
            Label.drawWrapped(g, lines[1], area[9] + 10, y, area[10] - 20, area[11] - 20,
                    Graphics.rgb(7, 7, 7));
            y = getOuterOffset(area[8]);
            g.setRgb(30, 30, 30);
            drawLabel(g, "\u4e86\u89e3", 120, y, 2, 10, true);
            MenuScene.createDefaultCursor();
        }
    }

    public static Object[] fetchArgs() {
        return null;
    }


    private boolean updateFrame() {
        if (screenId == 18) {
            if (this.subForm != null) {
                if (this.subForm.resultCode == 1) {
                    return cancel();
                }
                this.subForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            int previousChoice = tab;
            if (uiManager.isRepeated(65536)) {
                tab = (tab - 1 + 3) % 3;
            } else if (uiManager.isRepeated(262144)) {
                tab = (tab + 1 + 3) % 3;
            }
            if (previousChoice != tab) {
                cursor3 = 0;
                scrollOffset = 0;
            }
            if (tab == 0) {
                if (uiManager.isRepeated(131072)) {
                    cursor3 = (cursor3 - 1 + 3) % 3;
                }
                if (uiManager.isRepeated(524288)) {
                    cursor3 = (cursor3 + 1) % 3;
                }
                if (uiManager.isPressed(1048576)) {
                    if (cursor3 == 0) {
                        return openPage(new FacilityScreen(40));
                    }
                    if (cursor3 == 1) {
                        this.subForm = new FacilityScreen(38);
                        return openPage(this.subForm);
                    }
                    if (cursor3 == 2) {
                        return openPage(new FacilityScreen(31));
                    }
                }
            } else if (tab == 1) {
                moveCursor(2, 1);
            } else if (tab == 2) {
                if (uiManager.isRepeated(131072)) {
                    scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, gameState.logEntries.size() + 1 - 7);
                } else if (uiManager.isRepeated(524288)) {
                    scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, gameState.logEntries.size() + 1 - 7);
                }
            }
            if (GameEngine.checkKey(2)) {
                return cancel();
            }
        } else if (screenId == 20) {
            if (this.subForm != null) {
                if (this.subForm.resultCode == 0) {
                    Card chosen = this.subForm.guestType;
                    if (chosen != null) {
                        int slot = GameEngine.indexOf(gameState.cardSlots, chosen.index);
                        if (slot != -1) {
                            gameState.cardSlots[slot] = gameState.cardSlots[cursor3];
                        }
                        gameState.cardSlots[cursor3] = chosen.index;
                    } else {
                        gameState.cardSlots[cursor3] = -1;
                    }
                }
                this.subForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            if (uiManager.isRepeated(65536)) {
                cursor3 = (cursor3 - 1 + gameState.cardSlots.length) % gameState.cardSlots.length;
            }
            if (uiManager.isRepeated(262144)) {
                cursor3 = (cursor3 + 1) % gameState.cardSlots.length;
            }
            if (uiManager.isPressed(1048576)) {
                int cardId = gameState.cardSlots[cursor3];
                Card current = cardId != -1 ? gameState.characters[cardId] : null;
                this.subForm = new FacilityScreen(23);
                this.subForm.guestType = current;
                return openPage(this.subForm);
            }
            if (GameEngine.checkKey(2)) {
                return cancel();
            }
        } else if (screenId == 21) {
            int previousChoice = tab;
            if (gameCard != null) {
                if (uiManager.isRepeated(65536)) {
                    tab = (tab - 1 + 2) % 2;
                }
                if (uiManager.isRepeated(262144)) {
                    tab = (tab + 1) % 2;
                }
            }
            if (previousChoice != tab && tab == 1) {
                cursor3 = 0;
                scrollOffset = 0;
            }
            if (tab == 1) {
                int lineCount = gameCard.useLog.size() + 1;
                if (uiManager.isRepeated(131072)) {
                    scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, lineCount - 7);
                } else if (uiManager.isRepeated(524288)) {
                    scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, lineCount - 7);
                }
            }
            if (GameEngine.checkKey(2)) {
                return cancel();
            }
            if (uiManager.isPressed(1048576)) {
                return cancel();
            }
        } else if (screenId == 23) {
            boolean finished = false;
            moveCursor(choiceIndices.length, 5);
            if (uiManager.isPressed(1048576)) {
                if (choiceIndices[cursor3] != -1) {
                    int slot = GameEngine.indexOf(gameState.cardSlots, choiceIndices[cursor3]);
                    if (guestType != gameState.characters[choiceIndices[cursor3]] && slot != -1) {
                        return openPage(create("既に設定されています"));
                    }
                }
                guestType = null;
                if (choiceIndices[cursor3] != -1) {
                    guestType = gameState.characters[choiceIndices[cursor3]];
                }
                resultCode = 0;
                finished = true;
            } else if (GameEngine.checkKey(2)) {
                finished = true;
            } else if (uiManager.isRepeated(65536)) {
                tab = (tab - 1 + 2) % 2;
            } else if (uiManager.isRepeated(262144)) {
                tab = (tab + 1) % 2;
            }
            if (finished) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0 && choiceIndices[i] != -1) {
                        gameState.characters[choiceIndices[i]].armed = false;
                    }
                }
                return cancel();
            }
        } else if (screenId == 22) {
            if (this.subForm != null) {
                if (this.subForm.resultCode == 0) {
                    return true;
                }
                this.subForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            if (itemList.size() > 0) {
                moveCursor(itemList.size(), 5);
            }
            if (uiManager.isPressed(1048576)) {
                if (itemList.size() > 0) {
                    Track selectedItem = gameState.items[((Integer) itemList.elementAt(cursor3)).intValue()];
                    int price = selectedItem.value();
                    if (gameState.saveData.funds[0] < price) {
                        return openPage(create("お金が足りません"));
                    }
                    gameState.spendMoney(price);
                    gameState.addStatistic(1, 0, price);
                    selectedItem.cycle++;
                    if (selectedItem.timer > 0) {
                        selectedItem.timer--;
                    }
                    if (selectedItem.category == 0) {
                        gameState.itemCounts[selectedItem.index]++;
                    }
                    int totalPurchased = 0;
                    for (int i = 0; i < gameState.items.length; i++) {
                        if (gameState.items[i].cycle > 0) {
                            totalPurchased += gameState.items[i].cycle;
                        }
                    }
                    if (selectedItem.endValues[2] > 0) {
                        int bonus = selectedItem.endValues[2];
                        if (totalPurchased >= 300) {
                            bonus *= 6;
                        } else if (totalPurchased >= 250) {
                            bonus *= 4;
                        } else if (totalPurchased >= 200) {
                            bonus *= 2;
                        }
                        selectedItem.value = GameEngine.minInt(bonus + selectedItem.value, 10000000);
                        selectedItem.value = selectedItem.value / 100 * 100;
                    }
                    if (selectedItem.timer == 0) {
                        for (int i = itemList.size() - 1; i >= 0; i--) {
                            if (((Integer) itemList.elementAt(i)).intValue() == selectedItem.index) {
                                itemList.removeElementAt(i);
                            }
                        }
                    }
                    FacilityScreen eventForm = gameState.showEventForm(selectedItem.grid, null, null, 0);
                    if (itemList.size() == 0) {
                        gameState.runEvent(120, null, null);
                        for (int i = 0; i < counts.length; i++) {
                            if (counts[i] > 0) {
                                gameState.items[i].active = false;
                            }
                        }
                        return cancel();
                    }
                    cursor3 = GameEngine.minInt(cursor3, itemList.size() - 1);
                    adjustScroll(itemList.size(), 5);
                    if (gameState.saveData.values[35] == 0 && !gameState.hasSeenEvent(170) && totalPurchased >= 55) {
                        gameState.runEvent(170, null, null);
                    } else if (gameState.saveData.values[35] == 1 && !gameState.hasSeenEvent(171) && totalPurchased >= 150) {
                        if (eventForm == null) {
                            gameState.runEvent(171, null, null);
                        }
                    } else if (eventForm == null) {
                        gameState.runEvent(137, null, null);
                    }
                }
            } else if (GameEngine.checkKey(2)) {
                if (!gameState.hasSeenEvent(120)) {
                    gameState.runEvent(120, null, null);
                }
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        gameState.items[i].active = false;
                    }
                }
                return cancel();
            }
        } else if (screenId == 29) {
            animFrame = (animFrame + 1) % 20;
            moveCursor(choiceIndices.length, 6);
            if (uiManager.isPressed(1048576)) {
                if (choiceIndices.length > 0) {
                    int investedCount = 0;
                    for (int i = 0; i < choiceIndices.length; i++) {
                        ScheduledItem listed = gameState.investments[choiceIndices[i]];
                        if (listed.state == 2 || listed.state == 4) {
                            investedCount++;
                        }
                    }
                    if (gameState.investments[choiceIndices[cursor3]].state == 1) {
                        if (investedCount >= 3) {
                            return openPage(create("すでに三つ投資しています"));
                        }
                        this.subForm = new FacilityScreen(30);
                        this.subForm.facility = gameState.investments[choiceIndices[cursor3]];
                        this.subForm.counts = counts;
                        return openPage(this.subForm);
                    }
                }
            } else if (GameEngine.checkKey(2)) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        gameState.investments[i].pending = false;
                    }
                }
                return cancel();
            }
        } else if (screenId == 24) {
            long scoreRate = 100L * guideBook.lastTotal;
            animFrame++;
            if (phase == 0 && animFrame >= 10) {
                int duration = 50;
                if (scoreRate < 10L) {
                    duration = 25;
                }
                if (scoreRate <= 2L) {
                    duration = 5;
                }
                int elapsed = animFrame - 10;
                column = (int) Calc.interpolate(0L, scoreRate, duration, elapsed, 60);
                if (elapsed >= duration + 10) {
                    phase = 1;
                    animFrame = 0;
                    gameState.playSound(15);
                    // the hint is shown only once per save
                    if (!BitUtil.isSet(gameState.saveData.values[6], 2048)) {
                        hintPending = true;
                        hintTimer = 0;
                        gameState.saveData.values[6] |= 0x800;
                    }
                }
            }
            if (hintPending) {
                if (++hintTimer >= 40) {
                    openPage(create("なかなか高得点ですね!!<br>スクロールバーを下に移動すれば詳しい投票内容が確認できますよ。",
                            ""));
                    hintPending = false;
                }
                return true;
            }
            if (phase == 1) {
                moveCursor(2, 1);
                if (uiManager.isPressed(1048576)) {
                    int finishedCount = 0;
                    for (int i = 0; i < gameState.guideBooks.length; i++) {
                        if (gameState.guideBooks[i].flagged || gameState.guideBooks[i].lastRank == 1) {
                            finishedCount++;
                        }
                    }
                    if (guideBook.lastRank == 1 && !guideBook.flagged) {
                        FacilityScreen rewardForm = new FacilityScreen(34);
                        rewardForm.grid = grid;
                        rewardForm.guideBook = guideBook;
                        openPage(rewardForm);
                        if (finishedCount == gameState.guideBooks.length) {
                            if (gameState.shopItems[65].state == 0) {
                                gameState.runEvent(172, null, null);
                            } else {
                                gameState.runEvent(173, null, null);
                            }
                        } else {
                            gameState.showEventForm(guideBook.rankLimits, gameState.saveData.texts[0] + "\t" + guideBook.ledgerName, null, 0);
                        }
                    } else {
                        int prizeMoney = 0;
                        for (int i = 0; i < grid.length; i++) {
                            if (grid[i][0] == -1) {
                                prizeMoney = grid[i][1];
                            } else {
                                gameState.giveReward(new int[]{6, grid[i][0], grid[i][1]}, 0,
                                        formatTemplate("副賞『<co=000080><0></co>』<1>個獲得",
                                        gameState.items[grid[i][0]].code + "\t" + grid[i][1]));
                            }
                        }
                        gameState.runEvent(116, guideBook.ledgerName + "\t" + formatMoney("円", prizeMoney), new int[]{prizeMoney});
                        gameState.runEvent(149, guideBook.ledgerName + guideBook.ledgerName, null);
                    }
                    if (!guideBook.hasFlag(4)) {
                        openPage(create(10));
                        if (finishedCount >= gameState.guideBooks.length) {
                            gameState.runEvent(174, null, null);
                        } else {
                            gameState.runEvent(150, null, null);
                        }
                        openPage(new FacilityScreen(33));
                    }
                    return cancel();
                }
            }
        } else if (screenId == 25) {
            animFrame++;
            if (tab == 0) {
                boolean isFailed = true;
                for (int i = 0; i < choiceIndices.length; i++) {
                    if (choiceIndices[i] != 0) {
                        isFailed = false;
                    }
                }
                if (animFrame == 40) {
                    if (!isFailed) {
                        gameState.playSound(13);
                    } else {
                        gameState.playSound(14);
                    }
                }
                if (isFailed) {
                    if (animFrame < 55) {
                        return true;
                    }
                    if (itemList.size() <= 0) {
                        if (uiManager.isPressed(1048576)) {
                            return cancel();
                        }
                        return true;
                    }
                } else {
                    if (animFrame < 103 || !uiManager.isPressed(1048576)) {
                        return true;
                    }
                    if (itemList.size() == 0) {
                        return cancel();
                    }
                }
                animFrame = 0;
                tab = 1;
            } else if (animFrame >= 60 && uiManager.isPressed(1048576)) {
                // itemList holds pairs of (reward type, {id, amount} rows)
                int rewardType = (Integer) itemList.elementAt(0);
                int[][] entries = (int[][]) itemList.elementAt(1);
                if (rewardType == 2) {
                    for (int i = 0; i < entries.length; i++) {
                        unit.zoneLiking[entries[i][0]] += entries[i][1];
                    }
                } else if (rewardType == 1) {
                    for (int i = 0; i < entries.length; i++) {
                        if (gameState.efficacies[entries[i][0]].status == 0) {
                            gameState.grantBonus(entries[i][0], true);
                        }
                        unit.efficacyLevels[entries[i][0]] += entries[i][1];
                    }
                } else if (rewardType == 5) {
                    unit.sellCount = GameEngine.max(entries[0][1] + unit.sellCount, 0);
                }
                itemList.removeElementAt(0);
                itemList.removeElementAt(0);
                if (itemList.size() == 0) {
                    gameState.mapData.updateEfficacies(false);
                    gameState.mapData.updateTileValues(false);
                    gameState.mapData.updateZoneBonus(false);
                    return cancel();
                }
                animFrame = 0;
            }
        } else if (screenId == 26) {
            gameState.sprites.animations[8].advance();
            if (uiManager.isPressed(1048576)) {
                return cancel();
            }
        } else if (screenId == 28) {
            animFrame = (animFrame + 1) % 20;
            moveCursor(choiceIndices.length, 5);
            if (uiManager.isPressed(1048576)) {
                Track selectedItem = gameState.items[choiceIndices[cursor3]];
                if (gameState.itemCounts[selectedItem.index] <= 0) {
                    return openPage(create("そのｱｲﾃﾑは持っていません"));
                }
                this.subForm = new FacilityScreen(25);
                this.subForm.card = selectedItem;
                this.subForm.cursorTarget = cursorTarget;
                this.subForm.unit = unit;
                gameState.itemCounts[selectedItem.index] = GameEngine.max(gameState.itemCounts[selectedItem.index] - 1, 0);
                return openPage(this.subForm);
            }
            if (GameEngine.checkKey(2)) {
                return cancel();
            }
        } else if (screenId == 30) {
            if (this.subForm != null) {
                ScheduledItem target = gameState.investments[choiceIndices[tab]];
                if (this.subForm.pendingAction == 2) {
                    this.subForm = null;
                    return cancel();
                }
                if (this.subForm.pendingAction == 1 && this.subForm.resultCode == 0) {
                    this.subForm.pendingAction = 2;
                    frameLimiter.invalidate();
                    gameState.camera.focusPosition(new int[]{0, target.index});
                    return true;
                }
                if (this.subForm.pendingAction == 0 && this.subForm.resultCode == 0) {
                    this.subForm = null;
                    gameState.startProject(target);
                    return cancel();
                }
            }
            if (uiManager.isRepeated(65536)) {
                tab = (tab - 1 + choiceIndices.length) % choiceIndices.length;
            }
            if (uiManager.isRepeated(262144)) {
                tab = (tab + 1) % choiceIndices.length;
            }
            if (uiManager.isPressed(1048576)) {
                ScheduledItem target = gameState.investments[choiceIndices[tab]];
                if (target.state != 2 && target.state != 4) {
                    if (target.cost > gameState.saveData.funds[0]) {
                        return openPage(create("お金が足りません"));
                    }
                    this.subForm = createWithText(formatTemplate("『<0>』計画へ<br><1>を投資します",
                            target.name + "\t" + formatMoney("円", target.cost)), "はい\tいいえ");
                    if (target.windowEnd == -1) {
                        this.subForm.pendingAction = 0;
                    } else {
                        this.subForm.pendingAction = 1;
                    }
                    return openPage(this.subForm);
                }
                return openPage(create("すでに投資を行いました"));
            }
            if (GameEngine.checkKey(2)) {
                return cancel();
            }
        } else if (screenId == 31) {
            animFrame = (animFrame + 1) % 20;
            if (uiManager.isRepeated(131072)) {
                scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, itemList.size() - 7);
            } else if (uiManager.isRepeated(524288)) {
                scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, itemList.size() - 7);
            } else if (GameEngine.checkKey(2)) {
                return cancel();
            }
        } else if (screenId != 32 && screenId != 33) {
            if (screenId == 34) {
                animTick++;
                gameState.sprites.animations[8].advance();
                if (phase == 0 && animTick == 40) {
                    gameState.playSound(11);
                }
                if (phase == 0 && animTick >= 90 && uiManager.isPressed(1048576)) {
                    phase = 1;
                    animTick = 0;
                    tab++;
                    gameState.playMusic(12);
                    // spawn falling particles in staggered rows
                    items = new Vector();
                    int offset = 0;
                    int step = 4;
                    for (int y = -14; y >= -180; y -= 6) {
                        for (int x = 18; x < 200; x += step) {
                            int px = x + offset + GameEngine.random(6) - 3;
                            int py = GameEngine.random(6) + y - 3;
                            items.addElement(new int[]{px, py, GameEngine.random(9), GameEngine.random(20)});
                        }
                        offset = (offset + 8) % 20;
                        step += 3;
                    }
                }
                if (items != null) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        int[] particle = (int[]) items.elementAt(i);
                        particle[1] += GameEngine.random(2) + 1;
                        if (particle[3] % 30 < 4 || 26 < particle[3] % 30) {
                            particle[1]--;
                        }
                        particle[3] = (particle[3] + 1 + GameEngine.random(5)) % 60;
                        if (particle[3] < 30) {
                            particle[2] = particle[2] / 2 * 2;
                        }
                        if (particle[3] >= 30) {
                            particle[2] = particle[2] / 2 * 2 + 1;
                        }
                        if (10 < particle[3] && particle[3] < 20) {
                            particle[0]++;
                        }
                        if (30 < particle[3] && particle[3] < 50) {
                            particle[0]--;
                        }
                        if (particle[1] > 85) {
                            items.removeElementAt(i);
                        }
                    }
                }
                if (phase == 1 && animTick >= 17 && uiManager.isPressed(1048576)) {
                    for (int i = 0; i < grid.length; i++) {
                        if (grid[i][0] == -1) {
                            gameState.addStatistic(0, 5, grid[i][1]);
                            gameState.addMoney(grid[i][1]);
                        } else {
                            gameState.giveReward(new int[]{6, grid[i][0], grid[i][1]}, 0,
                                    formatTemplate("副賞『<co=000080><0></co>』<1>個獲得",
                                    gameState.items[grid[i][0]].code + "\t" + grid[i][1]));
                        }
                    }
                    guideBook.flagged = true;
                    return cancel();
                }
            } else if (screenId == 36) {
                if (this.subForm != null) {
                    if (this.subForm.resultCode == 1) {
                        return cancel();
                    }
                    this.subForm = null;
                }
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isPressed(1048576)) {
                    if (choiceIndices.length > 0) {
                        this.subForm = new FacilityScreen(37);
                        this.subForm.unit = null;
                        if (choiceIndices[cursor3] != -1) {
                            this.subForm.unit = gameState.shopItems[choiceIndices[cursor3]];
                        }
                        return openPage(this.subForm);
                    }
                } else if (GameEngine.checkKey(2)) {
                    return cancel();
                }
            } else if (screenId == 37) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(itemList.size(), 7);
                if (uiManager.isRepeated(65536)) {
                    tab = (tab - 1 + 2) % 2;
                }
                if (uiManager.isRepeated(262144)) {
                    tab = (tab + 1 + 2) % 2;
                }
                if (uiManager.isPressed(1048576)) {
                    Structure structure = (Structure) itemList.elementAt(cursor3);
                    gameState.camera.focusCell(gameState.mapData.cells[structure.row][structure.col]);
                    resultCode = 1;
                    return cancel();
                }
                if (GameEngine.checkKey(2)) {
                    return cancel();
                }
                if (GameEngine.checkKey(8)) {
                    FacilityScreen sortForm = new FacilityScreen(43);
                    sortForm.itemList = itemList;
                    return openPage(sortForm);
                }
            } else if (screenId == 38) {
                if (this.subForm != null) {
                    if (this.subForm.resultCode == 1) {
                        resultCode = 1;
                        return cancel();
                    }
                    this.subForm = null;
                }
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isPressed(1048576)) {
                    if (choiceIndices.length > 0) {
                        this.subForm = new FacilityScreen(39);
                        this.subForm.guestType = gameState.characters[choiceIndices[cursor3]];
                        return openPage(this.subForm);
                    }
                } else if (GameEngine.checkKey(2)) {
                    return cancel();
                }
            } else if (screenId == 39) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isPressed(1048576)) {
                    app.map.Unit member = (app.map.Unit) gameState.characterList.elementAt(choiceIndices[cursor3]);
                    gameState.camera.focusUnit(member);
                    resultCode = 1;
                    return cancel();
                }
                if (GameEngine.checkKey(2)) {
                    return cancel();
                }
            } else if (screenId == 40) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isPressed(1048576)) {
                    if (cursor3 < choiceIndices.length) {
                        Structure structure = (Structure) gameState.mapData.units.elementAt(choiceIndices[cursor3]);
                        gameState.camera.focusCell(gameState.mapData.cells[structure.row][structure.col]);
                        frameLimiter.invalidate();
                        return cancel();
                    }
                } else if (GameEngine.checkKey(2)) {
                    return cancel();
                }
            } else if (screenId == 42) {
                int previousChoice = tab;
                if (uiManager.isRepeated(65536)) {
                    tab = (tab - 1 + choiceIndices.length) % choiceIndices.length;
                }
                if (uiManager.isRepeated(262144)) {
                    tab = (tab + 1 + choiceIndices.length) % choiceIndices.length;
                }
                if (previousChoice != tab) {
                    column = 0;
                    animFrame = column * 30;
                }
                // cycle through the frames, each shown for 20 of every 30 ticks
                if (gameState.combinations[choiceIndices[tab]].typeIds.length > 1) {
                    int frameCount = gameState.combinations[choiceIndices[tab]].typeIds.length;
                    animFrame = (animFrame + 1) % (frameCount * 30);
                    if (animFrame % 30 < 20) {
                        column = animFrame / 30;
                    } else {
                        column = -1;
                    }
                }
                if (GameEngine.checkKey(2)) {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] > 0) {
                            gameState.combinations[i].reserved = false;
                        }
                    }
                    return cancel();
                }
            } else if (screenId == 43) {
                int[] button = pickRow();
                if (button != null) {
                    int buttonId = button[0];
                    int sortColumn;
                    if (buttonId == 22) {
                        sortColumn = 0;
                    } else if (buttonId == 23) {
                        sortColumn = 1;
                    } else if (buttonId == 24) {
                        sortColumn = 2;
                    } else if (buttonId == 25) {
                        sortColumn = 3;
                    } else if (buttonId == 26) {
                        sortColumn = 4;
                    } else {
                        sortColumn = 0;
                    }
                    // bubble sort by the tapped column; counts holds each column's current order
                    for (int i = 0; i < itemList.size() - 1; i++) {
                        for (int j = itemList.size() - 1; j > i; j--) {
                            Structure previous = (Structure) itemList.elementAt(j - 1);
                            Structure next = (Structure) itemList.elementAt(j);
                            int nextKey;
                            int previousKey;
                            if (sortColumn == 0) {
                                previousKey = previous.getPopularity();
                                nextKey = next.getPopularity();
                            } else if (sortColumn == 1) {
                                previousKey = previous.scenery;
                                nextKey = next.scenery;
                            } else if (sortColumn == 2) {
                                previousKey = previous.getFee();
                                nextKey = next.getFee();
                            } else if (sortColumn == 3) {
                                previousKey = previous.countUses();
                                nextKey = next.countUses();
                            } else if (sortColumn == 4) {
                                previousKey = previous.totalPoints;
                                nextKey = next.totalPoints;
                            } else {
                                nextKey = 0;
                                previousKey = 0;
                            }
                            if (counts[sortColumn] == 0 && previousKey < nextKey || counts[sortColumn] == 1 && previousKey > nextKey) {
                                Object swapped = itemList.elementAt(j - 1);
                                itemList.setElementAt(itemList.elementAt(j), j - 1);
                                itemList.setElementAt(swapped, j);
                                if (flags2 != null) {
                                    boolean swappedFlag = flags2[j - 1];
                                    flags2[j - 1] = flags2[j];
                                    flags2[j] = swappedFlag;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < counts.length; i++) {
                        if (i == sortColumn) {
                            counts[i] = (counts[sortColumn] + 1) % 2;
                        } else {
                            counts[i] = 0;
                        }
                    }
                    frameLimiter.invalidate();
                }
            } else if (screenId == 44) {
                if (GameEngine.isSoftKeyOr(2, 1048576)) {
                    return cancel();
                }
            }
        } else {
            if (choiceIndices == null) {
                Vector entries = new Vector();
                int currentIndex = gameState.currentContestIndex();
                for (int i = 0; i < gameState.guideBooks.length; i++) {
                    if (currentIndex == i) {
                        tab = entries.size();
                    }
                    if (gameState.guideBooks[i].phaseNo == 1) {
                        entries.addElement(new Integer(i));
                    }
                }
                choiceIndices = GameEngine.toIntArray(entries);
                counts = new int[choiceIndices.length];
            }
            if (this.subForm != null) {
                if (this.subForm.resultCode == 0) {
                    int chosenIndex = choiceIndices[tab];
                    for (int i = 0; i < gameState.guideBooks.length; i++) {
                        Ledger listed = gameState.guideBooks[i];
                        if (!listed.hasFlag(4)) {
                            listed.entries = new Vector();
                            listed.detailEntries = new Vector();
                        }
                    }
                    for (int i = 0; i < gameState.guideBooks.length; i++) {
                        Ledger listed = gameState.guideBooks[i];
                        if (i != chosenIndex && listed.entered && !listed.hasFlag(4)) {
                            listed.entered = false;
                            listed.bonusLevel = 0;
                        }
                    }
                    Ledger chosen = gameState.guideBooks[chosenIndex];
                    chosen.enter();
                    gameState.runEvent(151, chosen.ledgerName, null);
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] > 0) {
                            gameState.guideBooks[choiceIndices[i]].frozen = false;
                        }
                    }
                    return cancel();
                }
                this.subForm = null;
            }
            if (uiManager.isRepeated(65536)) {
                tab = (tab - 1 + choiceIndices.length) % choiceIndices.length;
            } else if (uiManager.isRepeated(262144)) {
                tab = (tab + 1) % choiceIndices.length;
            }
            if (screenId == 33 && uiManager.isPressed(1048576)) {
                this.subForm = createWithText(formatTemplate("<0>へ\nエントリーします", gameState.guideBooks[choiceIndices[tab]].ledgerName),
                        "はい\tいいえ");
                return openPage(this.subForm);
            }
            if (GameEngine.checkKey(2)) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        gameState.guideBooks[choiceIndices[i]].frozen = false;
                    }
                }
                return cancel();
            }
            if (GameEngine.checkKey(7)) {
                int contestIndex = choiceIndices[tab];
                gameState.showEventForm(gameState.guideBooks[contestIndex].ranks, null, null, 0);
            }
        }
        return true;
    }


    private void initText(String title, String detail) {
        formX = 0;
        formY = 0;
        cursor3 = 0;
        caption = title;
        if (detail.length() == 0) {
            detail = "了解";
        }
        // Rows of the message are separated by tab characters.
        messageLines = StringUtil.split(detail, "\t", true);
    }

    private int[] pickRow() {
        animFrame++;
        if (animFrame > 3) {
            animFrame = 3;
        }

        frameLimiter.invalidate();
        if (uiManager.isRepeated(0x20000)) {
            cursor3 = (cursor3 + menuRows.length - 1) % menuRows.length;
        }
        if (uiManager.isRepeated(0x80000)) {
            cursor3 = (cursor3 + 1) % menuRows.length;
        }

        if (!uiManager.isPressed(0x100000)
                && (screenId != 2 && screenId != 4 && screenId != 3 || !uiManager.isPressed(0x40000))) {
            if (!GameEngine.checkKey(2)
                    && (screenId != 2 && screenId != 4 && screenId != 3 || !uiManager.isPressed(0x10000))) {
                if (GameEngine.checkKey(6)) {
                    Browser.open(GameUrls.homeUrl);
                }
            } else {
                resultCode = -1;
                cancel();
            }
            return null;
        }

        animFrame = 3;
        frameLimiter.invalidate();
        return menuRows[cursor3];
    }

    private static FacilityScreen createFocused(String caption, String text) {
        FacilityScreen focused = createWithText(caption, text);
        focused.cursor3 = 1;
        return focused;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);

        if (screenId == 2 || parent != null) {
            int screenHeight = screen.getHeight();
            if (infoPanel.getMode() == 2) {
                screenHeight = screenHeight - (infoPanel.getHeight() * 44 / screen.getScale() + 10);
            }
            int contentHeight = this.formY + menuRows.length * 26;
            int requiredHeight = parent != null ? parent.formY + parent.menuRows.length * 25 : contentHeight;
            if (screenHeight < requiredHeight) {
                rowPitch = 24;
            } else {
                rowPitch = 26;
            }
            if (parent != null) {
                this.formY = parent.formY + depth * (rowPitch - 1);
            }
        }

        int drawX = this.formX;
        int drawY = this.formY;
        if (frameLimiter.getTask(0) == gameState.mainTask) {
            drawY += menuSpecs[screenId][2];
        }

        if (screen.getWidth() > 240 || screen.getHeight() > 240) {
            int bottomFormType = frameLimiter.getTask(0).getFormType();
            if (bottomFormType == 2 && isInMenu() && screenId != 43) {
                // Forms shown inside the menu keep their base offset.
            } else if (bottomFormType == 1 && screenId == 14) {
                drawX += (screen.getWidth() - 240) / 2;
                if (screen.getHeight() > 240) {
                    drawY = drawY + (40 - GameEngine.clamp(310 - screen.getHeight(), 0, 40));
                }
            } else if (bottomFormType == 1 && screen.getHeight() > 240) {
                drawY += 40;
            } else if (screenId == 6) {
                drawX += (screen.getWidth() - 240) / 2;
                drawY += (screen.getHeight() - 240) / 2;
                if (drawY + 213 >= screen.getHeight()) {
                    drawY = (screen.getHeight() - 216) / 2;
                }
            } else {
                drawX += (screen.getWidth() - 240) / 2;
                drawY += (screen.getHeight() - 240) / 2;
            }
        }

        Task topTask = frameLimiter.peekTask();
        if (screenId == 37 && topTask.getFormType() == 4 && ((FacilityScreen) topTask).screenId == 43) {
            drawX += 25;
        }

        graphics.beginDraw(true, 0x30, 0x30);
        graphics.setOrigin(drawX, drawY);
        try {
            drawContent(graphics);
        } finally {
            graphics.setOrigin(0, 0);
            graphics.endDraw();
            if (shownAt != 0L && System.currentTimeMillis() - shownAt < 500L) {
                MenuScene.getInstance().refresh();
            }
        }
    }


	/** Builds the lists, rows and widgets shown for the current screen id. */
	@Override
	public final boolean open() throws IOException {
		super.open();

		soundToPlay = -1;
		animFrame = 0;
		int[] tally = null;
		Vector vector = new Vector();

		int leftLabelIndex = menuSpecs[screenId][0];
		leftLabelIndex = this.isInMenu() ? 6 : leftLabelIndex;

		setSoftKeyLabels(GameEngine.softKeyLabels[leftLabelIndex], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
		switch (screenId) {
			case 2:
				menuRows = null;
				addRow(9);
				addRow(13);
				if (BitUtil.isSet(gameState.saveData.values[6], 0x2)) {
					addRow(14);
				}
				if (BitUtil.isSet(gameState.saveData.values[6], 0x4)) {
					addRow(15);
				}
				addRow(10);
				addRow(0);
				break;
			case 3:
				addRow(19);
				addRow(11);
				addRow(21);
				if (BitUtil.isSet(gameState.saveData.values[6], 8)) {
					addRow(18);
				}
				break;
			case 34:
				animations = new Screen[6];
				itemList = new Vector();
				String str = this.formatTemplate("<co=0066cc><0></co>で\n<co=0066cc>1位</co>を獲得しました!!", guideBook.ledgerName);
				if (guideBook.bonusLevel != 0) {
					str = LocaleUtil.translate("ついに、") + str;
				}
				itemList.addElement(str);
				itemList.addElement(this.formatTemplate("すばらしいトロフィーと<br>賞金 <co=0066cc><0></co>そして副賞が<br>贈呈されます!!", formatMoney("円", grid[0][1])));
				animOrder = new int[]{5};
				Main.pendingSound = null;
				SoundPlayer.getInstance().play(0, 0);
				loadSprite(0);
				break;
			case 7:
				panel = new Label();
				if (LocaleUtil.isJapanese()) {
					panel.setSize(146f, 124f);
					panel.setFontSize(6);
				} else {
					panel.setSize(186f, 124f);
					panel.setFontSize(8);
					panel.setLineSpacing(10);
				}
				Label.refreshAll();
				panel.setColor(Graphics.rgb(30, 30, 30));
				panel.setText(gameState.manualPages[tab]);
				panel.layout();
				break;
			case 14:
				addRow(6);
				addRow(7);
				addRow(8);
				break;
			case 4:
				addRow(1);
				addRow(2);
				addRow(3);
				addRow(4);
				addRow(5);
				addRow(17);
				break;
			case 5:
				animations = new Screen[6];
				loadSprite(0);
				break;
			case 8:
				initText("ゲームセーブ中", "");
				break;
			case 26:
				animations = new Screen[6];
				animOrder = new int[]{3};
				loadSprite(0);

				break;
			case 11:
				// Asset summary: each count is weighted by its price factor, then totalled.
				long[] values = new long[11];
				labels = new String[11];
				targetValues = new long[11];
				currentValues = new long[11];
				values[0] = gameState.saveData.funds[0];
				int i;
				for (i = 0; i < gameState.combinations.length; i++) {
					if (gameState.combinations[i].selectedIndex == 1) {
						values[1]++;
					}
				}
				for (i = 1; i < gameState.investments.length; i++) {
					if (gameState.investments[i].state == 3) {
						values[2]++;
					}
				}
				for (i = 0; i < gameState.characters.length; i++) {
					Card card = gameState.characters[i];
					if (card.phase != 0 && card.isGuest()) {
						values[3]++;
					}
				}
				values[4] = gameState.saveData.values[22];
				values[6] = gameState.getPopularity();
				for (i = 0; i < gameState.guideBooks.length; i++) {
					if (gameState.guideBooks[i].flagged) {
						values[7]++;
					}
				}
				values[8] = gameState.saveData.values[33];
				values[9] = gameState.saveData.values[34];
				for (i = 0; i < values.length; i++) {
					targetValues[i] = values[i] * magnitudeValues[i];
				}
				targetValues[0] /= 500;
				for (i = 0; i < bonusLoopCounts[0] - 1; i++) {
					values[5] += targetValues[i];
				}
				targetValues[5] = values[5];

				for (i = bonusLoopCounts[0] - 1; i < bonusLoopCounts[1] - 1; i++) {
					values[10] += targetValues[i];
				}
				targetValues[10] = values[10];
				for (i = 0; i < targetValues.length; i++) {
					if (i == 0) {
						labels[i] = StringUtil.replace(LocaleUtil.translate(summaryFormats[i]), "<0>", formatMoney("円", values[i]));
					} else {
						labels[i] = StringUtil.replace(LocaleUtil.translate(summaryFormats[i]), "<0>", GameEngine.formatNumber(values[i]));
					}
				}
				break;
			case 17:
			case 35:
			case 41:
				animations = new Screen[6];
				animOrder = new int[]{2};
				loadSprite(0);
				break;
			case 20:
				if (!gameState.hasSeenEvent(154)) {
					gameState.runEvent(154, null, null);
				}
				break;
			case 29:  //施設状態数抜き出し
				for (i = 0; i < gameState.investments.length; i++) {
					if (gameState.investments[i].state == 4) {
						vector.addElement(new Integer(i));
					}
				}
				for (i = 0; i < gameState.investments.length; i++) {
					if (gameState.investments[i].state == 2) {
						vector.addElement(new Integer(i));
					}
				}
				for (i = 0; i < gameState.investments.length; i++) {
					if (gameState.investments[i].state == 1) {
						vector.addElement(new Integer(i));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				counts = new int[gameState.investments.length];
				break;
			case 38:
				// Count the actors belonging to each card.
				tally = new int[gameState.characters.length];
				for (i = 0; i < gameState.characterList.size(); i++) {
					app.map.Unit member = (app.map.Unit) gameState.characterList.elementAt(i);
					if (member.side == 1 && member.owner == null && member.nightsLeft > 0 && member.path != null) {
						tally[member.cardIndex]++;
					}
				}
				vector = new Vector();
				for (i = 0; i < tally.length; i++) {
					if ((tally[i] > 0)) {
						vector.addElement(new Integer(i));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				for (i = 0; i < choiceIndices.length - 1; i++) {
					for (int pos = choiceIndices.length - 1; pos > i; pos--) {
						Card first = gameState.characters[choiceIndices[pos - 1]];
						Card second = gameState.characters[choiceIndices[pos]];
						boolean swap = (first.hasFlag(16)) && (!second.hasFlag(16));
						if ((first.hasFlag(16) && second.hasFlag(16))) {
							if (first.rank > second.rank) {
								swap = true;
							}
							if ((first.rank == second.rank) && (first.level > second.level)) {
								swap = true;
							}
						}
						if (swap) {
							int swapped = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = swapped;
						}
					}
				}
				counts = new int[choiceIndices.length];
				for (i = 0; i < choiceIndices.length; i++) {
					counts[i] = tally[choiceIndices[i]];
				}
				break;
			case 43:
				addRow(22);
				addRow(23);
				addRow(24);
				addRow(25);
				addRow(26);
				formX = 0;
				formY = screen.getHeight() - (menuRows.length * 25 + 3) - 14;
				counts = new int[5];
				break;
			case 36:
				vector = new Vector();
				for (i = 0; i < gameState.shopItems.length; i++) {
					Unit candidate = gameState.shopItems[i];
					if (candidate != null && candidate.hasFlag(32768) && candidate.hasFlag(131072) && gameState.mapData.unitsByType[i].size() > 0 && candidate.index != 102 && candidate.index != 101) {
						vector.addElement(new Integer(i));
					}
				}
				if (vector.size() > 0) {
					vector.insertElementAt(new Integer(-1), 0);
				}
				choiceIndices = GameEngine.toIntArray(vector);
				for (i = 1; i < choiceIndices.length - 1; i++) {
					for (int pos = choiceIndices.length - 1; pos > i; pos--) {
						if (gameState.shopItems[choiceIndices[pos - 1]].unitId > gameState.shopItems[choiceIndices[pos]].unitId) {
							int swapped = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = swapped;
						}
					}
				}
				break;

			case 16:
				if (cursorTarget != null) {
					unit = cursorTarget.getUnit();
					if (cursorTarget.getOccupant() != null) {
						unit = cursorTarget.getOccupant().getTerrainType();
					}
				}
				mode = unit.rotation * 100;
				pageIndex = 0;


				Structure structure = cursorTarget != null ? cursorTarget.getStructure() : null;
				if (structure != null && unit.hasFlag(32768)) {
					setSoftKeyLabels(GameEngine.softKeyLabels[9], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
					itemList = new Vector();
					int month = gameState.saveData.values[1];
					// Walk the 12 slots backwards, starting from the current one.
					for (i = 0; i < 12; i++) {
						int slot = (month - i + 12) % 12;
						if (structure.usesByMonth[slot].size() != 0) {
							itemList.addElement(new int[]{slot});
							for (int pos = 0; pos < structure.usesByMonth[slot].size(); pos++) {
								itemList.addElement(structure.usesByMonth[slot].elementAt(pos));
							}
						}
					}
				}
				if (unit.unitKind == 2) {
					counts = new int[7];
					int next = 0;
					for (i = 0; i < counts.length; i++) {
						if (next < gameState.efficacies.length) {
							counts[i] = next;
						} else {
							counts[i] = -1;
						}
						next++;
					}
				}
				items = new Vector();
				items.addElement(new int[0]);
				if (cursorTarget != null && structure.hasFlag(32768) && structure.hasFlag(131072)) {
					// Split the goods into pages holding at most 7 group entries each.
					Vector group = new Vector();
					int groupSize = 0;
					for (i = 0; i < structure.combinations.length; i++) {
						if (structure.combinations[i] > 0) {
							Room goodsType = gameState.combinations[i];
							if (goodsType.groupIds.length + groupSize > 7) {
								items.addElement(GameEngine.toIntArray(group));
								group.removeAllElements();
								groupSize = 0;
							}
							group.addElement(new Integer(i));
							groupSize += goodsType.groupIds.length;
						}
					}
					if (group.size() > 0 || items.size() == 1) {
						items.addElement(GameEngine.toIntArray(group));
					}
				}
				if (cursorTarget == null) {
					if (unit.unitKind == 2) {
						tabKinds = new int[]{0, 1, 2, 4};
					} else {
						tabKinds = new int[]{0, 2, 4};
					}
				} else {
					if (unit.unitKind == 2) {
						tabKinds = new int[]{0, 1, 2, 3, 4};
					} else {
						tabKinds = new int[]{0, 2, 3, 4};
					}
				}
				break;
			case 21:
				break;
			case 23:
				for (i = 0; i < gameState.characters.length; i++) {
					Card card = gameState.characters[i];
					if (card.isGuest() && card.phase == 1) {
						vector.addElement(new Integer(i));
					}
				}
				if (guestType != null) {
					vector.insertElementAt(new Integer(-1), 0);
				}
				choiceIndices = GameEngine.toIntArray(vector);
				counts = new int[choiceIndices.length];
				for (i = guestType != null ? 1 : 0; i < choiceIndices.length - 1; i++) {
					for (int pos = choiceIndices.length - 1; pos > i; pos--) {
						if (gameState.characters[choiceIndices[pos - 1]].priority > gameState.characters[choiceIndices[pos]].priority) {
							int swapped = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = swapped;
						}
					}
				}
				for (i = 1; i < choiceIndices.length; i++) {
					if (gameState.characters[choiceIndices[i]] == guestType) {
						cursor3 = i;
						break;
					}
				}
				adjustScroll(choiceIndices.length, 5);
				break;
			case 22:
				itemList = new Vector();
				for (i = 0; i < gameState.items.length; i++) {
					Track building = gameState.items[i];
					if (building != null && building.isAvailable() && building.category == 1 && building.timer != 0) {
						itemList.addElement(new Integer(i));
					}
				}
				counts = new int[gameState.items.length];
				if (!gameState.hasSeenEvent(119)) {
					gameState.runEvent(119, null, null);
				}
				break;
			case 24:
				grid = guideBook.computePrizes();
				break;
			case 25:
				structure = cursorTarget.getStructure();
				int slotIndex = card.indexOf(unit.index);
				vector = new Vector();
				Vector goodsRows = new Vector();
				int[] bonus = new int[]{0};
				choiceIndices = new int[2];
				if (slotIndex != -1) {
					for (i = 0; i < card.frames[slotIndex].length; i++) {
						int[] limit = card.frames[slotIndex][i];
						int amount = limit[1];
						if (limit[0] < 0 || unit.flagBytes[card.index] <= 0) {
							// Each earlier use cuts the amount to 75%.
							if (!card.hasFlag(4)) {
								for (int pos = 0; pos < unit.flagBytes[card.index]; pos++) {
									amount = amount * 75 / 100;
								}
							}
							if (limit[0] == -1) {
								amount = amount / 10 * 10;
							}
							if (limit[0] == -1) {
								choiceIndices[0] = amount;
							} else if (limit[0] == -2) {
								choiceIndices[1] = amount;
							} else {
								int target = limit[0];
								if (target < 1000) {
									int gain = GameEngine.minInt(amount, 50 - unit.zoneLiking[target]);
									if (gain != 0) {
										int raised = unit.zoneLiking[target] + gain;
										if (unit.zoneLiking[target] / 5 == raised / 5) {
											unit.zoneLiking[target] = raised;
										} else {
											vector.addElement(new int[]{target % 1000, gain});
										}
									}
								} else if (target < 2000) {
									int gain = GameEngine.minInt(amount, 3 - unit.efficacyLevels[target % 1000]);
									if ((gain != 0) || (gameState.efficacies[target % 1000].status == 0)) {
										goodsRows.addElement(new int[]{target % 1000, gain});
									}
								} else if (target < 3000) {
									bonus[0] = amount;
								}
							}
						}
					}
				}
				if (choiceIndices[0] > 0) {
					int used = unit.baseFee + unit.feeBonus;
					int cap = unit.returns;
					// Past the cap only a fifth of the excess counts.
					if (used + choiceIndices[0] > cap) {
						int room = GameEngine.max(cap - used, 0);
						choiceIndices[0] = room + (choiceIndices[0] - room) / 5;
					}
				}
				choiceIndices[0] = GameEngine.minInt(choiceIndices[0], unit.baseFee + unit.feeBonus);
				choiceIndices[1] = GameEngine.minInt(choiceIndices[1], unit.basePopularity + unit.popularityBonus);
				baseStats = new int[4];
				baseStats[0] = unit.baseFee + structure.getFeeBonus();
				baseStats[1] = unit.basePopularity + structure.getPopularityBonus();
				unit.feeBonus += choiceIndices[0];
				unit.popularityBonus += choiceIndices[1];
				baseStats[2] = unit.baseFee + structure.getFeeBonus();
				baseStats[3] = unit.basePopularity + structure.getPopularityBonus();
				choiceIndices[0] = baseStats[2] - baseStats[0];
				choiceIndices[1] = baseStats[3] - baseStats[1];
				itemList = new Vector();
				int[][] rows;
				if (goodsRows.size() > 0) {
					rows = new int[goodsRows.size()][];
					for (i = 0; i < rows.length; i++) {
						rows[i] = (int[]) goodsRows.elementAt(i);
					}
					itemList.addElement(new Integer(1));
					itemList.addElement(rows);
				}
				if (vector.size() > 0) {
					rows = new int[vector.size()][];
					for (i = 0; i < rows.length; i++) {
						rows[i] = (int[]) vector.elementAt(i);
					}
					itemList.addElement(new Integer(2));
					itemList.addElement(rows);
				}
				if (bonus[0] > 0) {
					itemList.addElement(new Integer(5));
					itemList.addElement(new int[][]{new int[]{0, bonus[0]}});
				}
				unit.flagBytes[card.index] = (byte) GameEngine.minInt(unit.flagBytes[card.index] + 1, 99);

				card.repeat++;

				counts = new int[7];
				int next = 0;
				for (i = 0; i < counts.length; i++) {
					if (next < gameState.efficacies.length) {
						counts[i] = next;
					} else {
						counts[i] = -1;
					}
					next++;
				}
				break;
			case 30:
				Vector planIndices = new Vector();
				for (i = 0; i < gameState.investments.length; i++) {
					if (gameState.investments[i].state == 1) {
						if (facility == gameState.investments[i]) {
							tab = planIndices.size();
						}
						planIndices.addElement(new Integer(i));
					}
				}
				choiceIndices = GameEngine.toIntArray(planIndices);
				break;
			case 31:
				tally = new int[gameState.shopItems.length];
				for (i = 0; i < gameState.shopItems.length; i++) {
					if (gameState.shopItems[i] != null && gameState.mapData.unitsByType[i].size() != 0 && gameState.shopItems[i].unitCost != 0) {
						tally[i] += gameState.mapData.unitsByType[i].size();
					}
				}
				itemList = new Vector();
				for (i = 0; i < tally.length; i++) {
					if (tally[i] != 0) {
						column += tally[i];
						extraCount += (gameState.shopItems[i]).unitCost * tally[i];
						itemList.addElement(new int[]{i, tally[i], (gameState.shopItems[i]).unitCost * tally[i]});
					}
				}
				for (i = 0; i < itemList.size() - 1; i++) {
					for (int pos = itemList.size() - 1; pos > i; pos--) {
						int[] first = (int[]) itemList.elementAt(pos - 1);
						int[] second = (int[]) itemList.elementAt(pos);
						if (gameState.shopItems[first[0]].unitId > gameState.shopItems[second[0]].unitId) {
							itemList.setElementAt(second, pos - 1);
							itemList.setElementAt(first, pos);
						}
					}
				}
				break;
			case 15:
				// Group the units by tier, each group sorted by unit id.
				Vector[] groups = new Vector[3];
				for (i = 0; i < groups.length; i++) {
					groups[i] = new Vector();
				}
				for (i = 0; i < gameState.shopItems.length; i++) {
					if (gameState.shopItems[i] != null && gameState.shopItems[i].state == 1) {
						Unit candidate = gameState.shopItems[i];
						if (candidate.rewardTable.length != 0) {
							groups[(GameEngine.max(candidate.buildTab, 0))].addElement(new Integer(i));
						}
					}
				}
				for (i = 0; i < groups.length; i++) {
					Vector group = groups[i];
					for (int start = 0; start < group.size() - 1; start++) {
						for (int pos = group.size() - 1; pos > start; pos--) {
							if (gameState.shopItems[((Integer) group.elementAt(pos - 1)).intValue()].unitId > gameState.shopItems[((Integer) group.elementAt(pos)).intValue()].unitId) {
								Object moved = group.elementAt(pos);
								group.setElementAt(group.elementAt(pos - 1), pos);
								group.setElementAt(moved, pos - 1);
							}
						}
					}
				}
				this.gridLayout = new int[3][][];
				for (i = 0; i < groups.length; i++) {
					int offset = i == 0 ? 1 : 0;
					this.gridLayout[i] = new int[groups[i].size() + offset][];
					for (int pos = 0; pos < groups[i].size(); pos++) {
						Integer entry = (Integer) groups[i].elementAt(pos);
						int index = entry.intValue();
						this.gridLayout[i][pos + offset] = new int[]{gameState.visitCounts[index], index};
					}
				}
				this.gridLayout[0][0] = this.gridLayout[0][1];
				this.gridLayout[0][1] = new int[]{-1};
				this.boardIndex = 0;
				if (!gameState.hasSeenEvent(101)) {
					gameState.runEvent(101, null, null);
				}
				break;
			case 37:
				itemList = new Vector();
				if (unit == null) {
					for (i = 0; i < gameState.mapData.units.size(); i++) {
						Structure candidate = (Structure) gameState.mapData.units.elementAt(i);
						if (candidate.hasFlag(32768) && candidate.hasFlag(131072)) {
							itemList.addElement(candidate);
						}
					}
				} else {
					for (i = 0; i < gameState.mapData.unitsByType[unit.index].size(); i++) {
						itemList.addElement(gameState.mapData.unitsByType[unit.index].elementAt(i));
					}
					Vector variants = null;
					if (unit.index == 63) {
						variants = gameState.mapData.unitsByType[101];
					}
					if (unit.index == 64) {
						variants = gameState.mapData.unitsByType[102];
					}
					if (variants != null) {
						for (i = 0; i < variants.size(); i++) {
							itemList.addElement(variants.elementAt(i));
						}
					}
				}
				for (i = 0; i < itemList.size() - 1; i++) {
					for (int pos = itemList.size() - 1; pos > i; pos--) {
						Structure first = (Structure) itemList.elementAt(pos - 1);
						Structure second = (Structure) itemList.elementAt(pos);
						if (first.scenery < second.scenery) {
							Object moved = itemList.elementAt(pos);
							itemList.setElementAt(itemList.elementAt(pos - 1), pos);
							itemList.setElementAt(moved, pos - 1);
						}
					}
				}
				break;
			case 39:
				vector = new Vector();
				for (i = 0; i < gameState.characterList.size(); i++) {
					app.map.Unit member = (app.map.Unit) gameState.characterList.elementAt(i);
					if (member.side == 1 && member.owner == null && member.nightsLeft > 0 && member.path != null && member.cardIndex == guestType.index) {
						vector.addElement(new Integer(i));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				break;
			case 40:
				vector = new Vector();
				for (i = 0; i < gameState.mapData.units.size(); i++) {
					Unit record = ((Structure) gameState.mapData.units.elementAt(i)).getTerrainType();
					if (record.hasFlag(131072) && record.hasFlag(32768)) {
						vector.addElement(new Integer(i));
					}
				}
				tally = GameEngine.toIntArray(vector);
				for (i = 0; i < tally.length - 1; i++) {
					for (int pos = tally.length - 1; pos > i; pos--) {
						Structure first = (Structure) gameState.mapData.units.elementAt(tally[pos - 1]);
						Structure second = (Structure) gameState.mapData.units.elementAt(tally[pos]);
						if (first.scenery < second.scenery) {
							int swapped = tally[pos];
							tally[pos] = tally[pos - 1];
							tally[pos - 1] = swapped;
						}
					}
				}
				choiceIndices = new int[GameEngine.minInt(tally.length, 10)];
				for (i = 0; i < choiceIndices.length; i++) {
					choiceIndices[i] = tally[i];
				}
				break;
			case 42:
				if (choiceIndices == null) {
					for (i = 0; i < gameState.combinations.length; i++) {
						if (gameState.combinations[i].selectedIndex == 1) {
							vector.addElement(new Integer(i));
						}
					}
					choiceIndices = GameEngine.toIntArray(vector);
				}
				counts = new int[gameState.combinations.length];
				extraCount = column;
				animFrame = column * 30;
				break;
		}
		return true;
	}


	@Override
	public final boolean handleEvent(Event event) {
		boolean handled = true;
		Item info = event.item;
		if (info.type == 24 && event.action == 5) {
			fetchArgs();
		}
		if (screenId == 15) {
			int step;
			switch (info.type) {
				case 3:
					if ((info.param & ~0xffff) == 327680) {
						if (event.action != 1 && event.action != 2) {
							step = 0;
						} else {
							step = (info.param & 0xffff) - this.boardIndex;
						}
						handled = false;
						break;
					}
					step = 0;
					handled = true;
					break;
				case 18:
					if (event.action == 5) {
						Effect fx = screen.createEffect(0, info.posX, info.posY, info.param != 16 ? 3 : 2, info);
						if (info.param == 16) {
							fx.velX = -10.0F;
							step = -1;
						} else {
							fx.velX = 10.0F;
							step = 1;
						}
						handled = false;
						break;
					}
					step = 0;
					handled = true;
					break;
				default:
					step = 0;
					handled = true;
					break;
			}
			if (step != 0) {
				int previousBoard = this.boardIndex;
				this.boardIndex = (step + this.boardIndex + 3) % 3;
				cursorRow = (gridLayout[this.boardIndex].length + 1) / 2 - 1;
				scrollOffset = 0;
				cursor3 = 0;
				if (previousBoard != this.boardIndex) {
					// 識別済みの施設ならヘルプ表示を切り替える
					if (cursor3 < gridLayout[this.boardIndex].length && gridLayout[this.boardIndex][cursor3][0] != -1
							&& gameState.shopItems[gridLayout[this.boardIndex][cursor3][1]].hasFlag(32)) {
						setSoftKeyLabels(GameEngine.softKeyLabels[10], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
					} else {
						setSoftKeyLabels(GameEngine.softKeyLabels[menuSpecs[screenId][0]],
								GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
					}
				}
				Item target = screen.findItem(3, 0x50000 | this.boardIndex);
				if (target != null) {
					screen.createEffect(1, target.posX, target.posY, -1, target);
				}
			}
		}
		return handled;
	}

	@Override
	public final int getSettingValue(int id, int defaultValue) {
		int settingId = ~0xffff & id;
		int result;
		switch (settingId) {
			case 131072:
				result = this.cursor3;
				break;
			case 262144:
				result = scrollOffset;
				break;
			case 327680:
				result = boardIndex;
				break;
			default:
				result = super.getSettingValue(settingId, defaultValue);
				break;
		}
		return result;
	}

	@Override
	public final boolean update() throws IOException, InterruptedException {
		boolean result = true;
		int value = 0;
		super.update();
		FrameLimiter limiter = FrameLimiter.getInstance();
		dirty = false;
		if (waitFrames > 0) {
			frameLimiter.invalidate();
			waitFrames--;
			if (waitFrames > 0) {
				return result;
			}
		}
		// 方向キーの同時押しは無効にする
		int heldCount;
		if (uiManager.isHeld(131072)) {
			heldCount = 1;
		} else {
			heldCount = 0;
		}
		if (uiManager.isHeld(524288)) {
			heldCount++;
		}
		if (uiManager.isHeld(65536)) {
			heldCount++;
		}
		if ((uiManager.isHeld(262144) ? heldCount + 1 : heldCount) > 1) {
			uiManager.clear();
		}
		fetchArgs();
		updateCount = (updateCount + 1) % Integer.MAX_VALUE;
		if (soundToPlay != -1) {
			gameState.playSound(soundToPlay);
		}
		soundToPlay = -1;
		gameState.sprites.animations[0].advance();
		gameState.sprites.animations[1].advance();
		if (screenId != 1 && screenId != 13) {
			if (screenId == 2) {
				if (subForm != null) {
					int answer = subForm.resultCode;
					subForm = null;
					if (answer == -1) {
						return GameEngine.closeMenus();
					}
				}
				int[] picked = pickRow();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 9) {
						openPage(new FacilityScreen(15));
					} else if (choice == 13) {
						openPage(new FacilityScreen(20));
					} else if (choice == 14) {
						openPage(new FacilityScreen(22));
					} else if (choice == 15) {
						openPage(new FacilityScreen(29));
					} else {
						if (choice == 10) {
							return openPage(createChild(3, formX + 81, formY + this.cursor3 * 25 + 1, this.cursor3));
						}
						if (choice == 0) {
							return openPage(createChild(4, formX + 81, formY + this.cursor3 * 25 + 1, this.cursor3));
						}
					}
					return GameEngine.closeMenus();
				}
				if (GameEngine.checkKey(3)) {
					return openPage(new FacilityScreen(8));
				}
			} else if (screenId == 3) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						cancel();
					}
					subForm = null;
					return false;
				}
				int[] picked = pickRow();
				if (picked != null) {
					int choice = picked[0];
					int option = picked[1];
					if (choice == 11) {
						openPage(new FacilityScreen(18));
					} else if (choice == 19) {
						openPage(new FacilityScreen(36));
					} else if (choice == 20) {
						openPage(new FacilityScreen(38));
					} else if (choice == 18) {
						if (option == 0) {
							return openPage(createWithText("\u30a8\u30f3\u30c8\u30ea\u30fc\u3057\u3066\u3044\u307e\u305b\u3093", ""));
						}
						openPage(new FacilityScreen(32));
					} else if (choice == 21) {
						openPage(new FacilityScreen(42));
					}
					return GameEngine.closeMenus();
				}
			} else if (screenId == 4) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						if (subForm.pendingAction != 99) {
							if (subForm.pendingAction == 100) {
								subForm = null;
								return frameLimiter.pushTask(gameState.titleForm);
							}
							return frameLimiter.cancelAll();
						}
						subForm = null;
						Browser.open(GameUrls.homeUrl);
					}
					subForm = null;
				}
				int[] picked = pickRow();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 1) {
						openPage(new FacilityScreen(8));
					} else if (choice == 2) {
						openPage(new FacilityScreen(6));
					} else if (choice == 3) {
						openPage(new FacilityScreen(7));
					} else {
						if (choice == 4) {
							return openPage(create("\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!",
									null));
						}
						if (choice == 5) {
							subForm = createFocused("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
									"\u306f\u3044\t\u3044\u3044\u3048");
							return openPage(subForm);
						}
						if (choice == 17) {
							subForm = createFocused(LocaleUtil.isEnglish() ? "Return to the title screen without saving?"
									: "\u30b2\u30fc\u30e0\u3092\u4fdd\u5b58\u305b\u305a\n\u30bf\u30a4\u30c8\u30eb\u3078\u623b\u308a\u307e\u3059\u304b\uff1f",
									"\u306f\u3044\t\u3044\u3044\u3048");
							subForm.pendingAction = 100;
							return openPage(subForm);
						}
					}
					return GameEngine.closeMenus();
				}
				if (GameEngine.checkKey(6)) {
					Browser.open(GameUrls.homeUrl);
					return result;
				}
			} else if (screenId == 14) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						return cancel();
					}
					subForm = null;
				}
				int[] picked = pickRow();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 6) {
						resultCode = 0;
						return cancel();
					}
					if (choice == 7) {
						resultCode = 1;
						subForm = createFocused("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
								"\u306f\u3044\t\u3044\u3044\u3048");
						return openPage(subForm);
					}
					if (choice == 8) {
						resultCode = 2;
						subForm = createFocused("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
								"\u306f\u3044\t\u3044\u3044\u3048");
						return openPage(subForm);
					}
				}
			} else if (screenId == 0) {
				// メッセージ表示
				panel.update();
				gameState.sprites.animations[8].advance();
				if (uiManager.isPressed(1048576)) {
					if (panel.isFinished()) {
						lineIndex++;
						if (lineIndex < lines.length) {
							panel.setText(lines[lineIndex]);
						} else {
							if (nextTalk == -1) {
								return cancel();
							}
							// 続きのメッセージを読み込む
							String source = GameEngine.talks[nextTalk];
							String[] parts = StringUtil.split(key != null ? StringUtil.format(source, key) : source, "\t", true);
							int parsed = Integer.parseInt(parts[0]);
							if (parsed == -1) {
								parsed = gameState.saveData.values[8];
							}
							int speaker = parsed == -1 ? 0 : parsed;
							this.speakerIndex = speaker;
							nextTalk = Integer.parseInt(parts[1]);
							lines = new String[parts.length - 2];
							System.arraycopy(parts, 2, lines, 0, parts.length - 2);
							lineIndex = 0;
							panel.setText(lines[lineIndex]);
						}
					} else {
						panel.showAll();
					}
				}
			} else if (screenId == 5) {
				if (animFrame >= 17) {
					gameState.sprites.animations[8].advance();
					if (uiManager.isPressed(1048576)) {
						tab++;
						if (tab >= animOrder.length) {
							return cancel();
						}
						try {
							loadSprite(tab);
						} catch (Exception e) {
							return cancel();
						}
					}
				}
			} else if (screenId != 17 && screenId != 35 && screenId != 41) {
				if (screenId == 6) {
					// オプション設定
					animFrame = (animFrame + 1) % 20;
					if (uiManager.isRepeated(131072)) {
						this.cursor3 = (this.cursor3 - 1 + optionLabels.length) % optionLabels.length;
					}
					if (uiManager.isRepeated(524288)) {
						this.cursor3 = (this.cursor3 + 1) % optionLabels.length;
					}
					int setting = getSettingValue(menuCodes[this.cursor3], 0);
					if (menuToggles[this.cursor3]) {
						setting++;
						setting %= 2;
					}
					if (this.cursor3 == 5) {
						if (setting != -1) {
							value = 1;
						}
					} else {
						value = setting;
					}
					int next;
					if (this.cursor3 == 1 && gameState.systemData.values[11] == 0) {
						next = value;
					} else {
						if (uiManager.isRepeated(65536)) {
							next = (value - 1 + menuCounts[this.cursor3]) % menuCounts[this.cursor3];
						} else {
							next = value;
						}
						if (uiManager.isRepeated(262144)) {
							next++;
							next %= menuCounts[this.cursor3];
						}
					}
					if (value != next) {
						if (menuToggles[this.cursor3]) {
							next++;
							next %= 2;
						}
						if (this.cursor3 == 5) {
							if (next == 0) {
								next = -1;
							} else {
								next = app.getRotation();
							}
						}
						onOption(menuCodes[this.cursor3], next);
					}
					if (GameEngine.checkKey(2)) {
						try {
							gameState.saveSystem();
						} catch (Exception e) {}
						return cancel();
					}
				} else if (screenId == 7) {
					animFrame = (animFrame + 1) % 20;
					spriteFrame = (spriteFrame + 1) % Integer.MAX_VALUE;
					int previous = tab;
					if (uiManager.isPressed(1048576) || uiManager.isRepeated(262144)) {
						tab = (tab + 1) % gameState.manualPages.length;
					}
					if (uiManager.isRepeated(65536)) {
						tab = (tab - 1 + gameState.manualPages.length) % gameState.manualPages.length;
					}
					if (previous != tab) {
						panel.setText(gameState.manualPages[tab]);
						panel.showAll();
					}
					if (GameEngine.isSoftKeyOr(2, 1048576)) {
						return cancel();
					}
				} else if (screenId == 8) {
					// セーブ
					if (saveStep == 0) {
						saveStep = 1;
					} else if (saveStep == 1) {
						try {
							gameState.saveGame();
							caption = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
						} catch (Exception e) {
							caption = "\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3010" + gameState.errorCode + "\u3011"
									+ e;
						}
						saveStep = 2;
					} else if (saveStep == 2) {
						if (GameEngine.isSoftKeyOr(2, 1048576)) {
							return cancel();
						}
					}
				} else if (screenId == 9) {
					animFrame = (animFrame + 1) % 20;
					if (uiManager.isRepeated(65536)) {
						tab = (tab - 1 + pageCount) % pageCount;
					}
					if (uiManager.isRepeated(262144)) {
						tab = (tab + 1 + pageCount) % pageCount;
					}
					if (uiManager.isPressed(1048576)) {
						tab++;
						if (tab >= pageCount) {
							return cancel();
						}
					}
					if (GameEngine.checkKey(2)) {
						return cancel();
					}
				} else if (screenId == 10) {
					column--;
					if (column <= 0) {
						return cancel();
					}
				} else if (screenId == 11) {
					// 結果集計
					if (this.cursor3 < bonusLoopCounts[tab]) {
						currentValues[this.cursor3] = GameEngine.minLong(currentValues[this.cursor3] + countSteps[this.cursor3],
								targetValues[this.cursor3]);
						if (currentValues[this.cursor3] >= targetValues[this.cursor3] || uiManager.isPressed(1048576)) {
							currentValues[this.cursor3] = targetValues[this.cursor3];
							this.cursor3++;
						}
					} else if (uiManager.isPressed(1048576)) {
						tab++;
						if (tab >= 2) {
							int eventId = 104;
							if (gameState.getBestScore() < targetValues[10]) {
								gameState.setBestScore(targetValues[10]);
								gameState.systemData.texts[0] = gameState.saveData.texts[0];
								eventId = 103;
							}
							gameState.runEvent(eventId, gameState.saveData.texts[0] + "\t" + GameEngine.formatNumber(targetValues[10]), null);
							SaveRecord record = gameState.systemData;
							if (record.byteData[3].length == 0) {
								record.byteData[3] = new byte[gameState.characters.length];
							}
							for (int i = 0; i < gameState.characters.length; i++) {
								Card member = gameState.characters[i];
								if (member.isGuest() && record.byteData[3][i] < member.level) {
									record.byteData[3][i] = (byte) GameEngine.clamp(member.level, 0, 100);
								}
							}
							int[][] unlockPairs = {{12, 51}, {13, 35}, {14, 52}, {15, 54}, {16, 56}, {17, 55}};
							for (int i = 0; i < unlockPairs.length; i++) {
								int typeId = unlockPairs[i][1];
								if (gameState.shopItems[typeId].state == 1) {
									record.values[unlockPairs[i][0]] = 1;
								}
							}
							if (gameState.shopItems[65].state == 1) {
								Structure built;
								if (gameState.mapData.unitsByType[65].size() > 0) {
									built = (Structure) gameState.mapData.unitsByType[65].firstElement();
								} else {
									built = null;
								}
								Unit type = gameState.shopItems[65];
								for (int i = 0; i < record.byteData[4].length; i++) {
									record.byteData[4][i] = (byte) (built == null ? type.efficacyLevels[i] : built.efficacyLevels[i]);
								}
							}
							if (gameState.shopItems[66].state == 1) {
								Structure built;
								if (gameState.mapData.unitsByType[66].size() > 0) {
									built = (Structure) gameState.mapData.unitsByType[66].firstElement();
								} else {
									built = null;
								}
								Unit type = gameState.shopItems[66];
								for (; value < record.byteData[5].length; value++) {
									record.byteData[5][value] = (byte) (built == null ? type.efficacyLevels[value] : built.efficacyLevels[value]);
								}
							}
							gameState.saveSystem();
							return cancel();
						}
					}
				} else if (screenId == 15) {
					// 建築する施設の選択
					frameLimiter.invalidate();
					if (animFrame >= 3) {
						int lastSlot = 5;
						if (gridLayout[this.boardIndex].length - 1 > 5) {
							lastSlot = gridLayout[this.boardIndex].length - 1;
						}
						if (lastSlot % 2 == 0) {
							lastSlot++;
						}
						int previousBoard = this.boardIndex;
						int previousCursor = this.cursor3;
						if (uiManager.isRepeated(131072)) {
							if (this.cursor3 - 2 >= 0) {
								this.cursor3 -= 2;
							} else {
								int gridColumn = this.cursor3 % 2;
								this.cursor3 = lastSlot;
								if (this.cursor3 % 2 != gridColumn) {
									this.cursor3 = GameEngine.max(this.cursor3 - 1, 0);
								}
							}
						}
						if (uiManager.isRepeated(524288)) {
							if (this.cursor3 + 2 <= lastSlot) {
								this.cursor3 += 2;
							} else {
								int gridColumn = this.cursor3 % 2;
								this.cursor3 = 0;
								if (this.cursor3 % 2 != gridColumn) {
									this.cursor3 = GameEngine.minInt(this.cursor3 + 1, lastSlot);
								}
							}
						}
						int boardStep;
						if (uiManager.isRepeated(65536)) {
							if (this.cursor3 % 2 == 1) {
								this.cursor3--;
								boardStep = 0;
							} else {
								boardStep = -1;
							}
						} else {
							boardStep = 0;
						}
						if (uiManager.isRepeated(262144)) {
							if (this.cursor3 % 2 == 0) {
								this.cursor3++;
							} else {
								boardStep = 1;
							}
						}
						// 端から外へ出たら隣のタブへ移る
						if (boardStep != 0) {
							this.boardIndex = (this.boardIndex + boardStep + 3) % 3;
							cursorRow = (gridLayout[this.boardIndex].length + 1) / 2 - 1;
							scrollOffset = 0;
							this.cursor3 = 0;
							if (boardStep == -1) {
								this.cursor3++;
							}
						}
						if (previousBoard != this.boardIndex || previousCursor != this.cursor3) {
							if (this.cursor3 < gridLayout[this.boardIndex].length && gridLayout[this.boardIndex][this.cursor3][0] != -1
									&& gameState.shopItems[gridLayout[this.boardIndex][this.cursor3][1]].hasFlag(32)) {
								setSoftKeyLabels(GameEngine.softKeyLabels[10], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
							} else {
								setSoftKeyLabels(GameEngine.softKeyLabels[menuSpecs[screenId][0]],
										GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
							}
						}
						int row = this.cursor3 / 2;
						if (row >= scrollOffset + 3) {
							scrollOffset = row - 2;
						}
						if (row < scrollOffset) {
							scrollOffset = row;
						}
						if (uiManager.isPressed(1048576)) {
							if (this.cursor3 < gridLayout[this.boardIndex].length) {
								int[] slot = gridLayout[this.boardIndex][this.cursor3];
								if (slot[0] == -1) {
									gameState.buildForm.reset();
									return frameLimiter.pushTask(gameState.buildForm);
								}
								Unit type = gameState.shopItems[slot[1]];
								int cost = type.unitCost;
								if (type.hasFlag(64) && gameState.buildRemaining[type.index] <= 0) {
									return openPage(create("\u3053\u308c\u4ee5\u4e0a\u5efa\u3066\u3089\u308c\u307e\u305b\u3093\n\u65e2\u5b58\u306e\u5efa\u7269\u3092\u64a4\u53bb\u3057\u3066\u304f\u3060\u3055\u3044"));
								}
								if (cost > 0 && cost > gameState.saveData.funds[0]) {
									return openPage(create("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
								}
								gameState.buildForm.select(slot[1]);
								gameState.buildForm.step = 0;
								frameLimiter.pushTask(gameState.buildForm);
								if (type.unitKind == 2 && type.index != 65 && type.index != 66 && !gameState.hasSeenEvent(175)) {
									gameState.runEvent(175, null, null);
									return result;
								}
								// 初回だけ操作説明を出す
								if (gameState.buildForm.mode == 1 && !BitUtil.isSet(gameState.saveData.values[6], 256)) {
									openPage(create("\u753b\u9762\u3092\u30b9\u30af\u30ed\u30fc\u30eb\u3057\u306a\u304c\u3089\u5efa\u3066\u308b\u5834\u6240\u3092\u9078\u3073\u307e\u3059\u3002\u5efa\u7269\u3092\u30bf\u30c3\u30c1\u3057\u306a\u304c\u3089\u52d5\u304b\u305b\u3070\u7d30\u304b\u3044\u8abf\u6574\u3082\u3067\u304d\u307e\u3059\u3002",
											""));
									gameState.saveData.values[6] |= 0x100;
									return result;
								}
								if (gameState.buildForm.mode == 2 && !BitUtil.isSet(gameState.saveData.values[6], 512)) {
									openPage(create("\u3053\u308c\u304b\u3089\u5eca\u4e0b\u3092\u6577\u304d\u307e\u3059!!<br>\u6577\u304d\u59cb\u3081\u305f\u3044\u5834\u6240\u3092\u30bf\u30c3\u30c1\u3067\u6c7a\u3081\u308b\u3068\u3001\u305d\u306e\u307e\u307e\u30c9\u30e9\u30c3\u30b0\u3067\u5eca\u4e0b\u3092\u4f38\u3070\u305b\u307e\u3059\u3002",
											""));
									gameState.saveData.values[6] |= 0x200;
								}
								return result;
							}
						} else {
							if (GameEngine.checkKey(10) && this.cursor3 < gridLayout[this.boardIndex].length
									&& gridLayout[this.boardIndex][this.cursor3][0] != -1
									&& gameState.shopItems[gridLayout[this.boardIndex][this.cursor3][1]].hasFlag(32)) {
								FacilityScreen detail = new FacilityScreen(16);
								detail.unit = gameState.shopItems[gridLayout[this.boardIndex][this.cursor3][1]];
								return openPage(detail);
							}
						}
					}
					if (GameEngine.checkKey(2)) {
						return cancel();
					}
				} else if (screenId == 16) {
					// 施設の詳細
					if (subForm != null) {
						if (subForm.resultCode != -1) {
							return cancel();
						}
						subForm = null;
					}
					animFrame = (animFrame + 1) % 20;
					boolean tabbed = unit.hasFlag(32768);
					if (tabbed) {
						int previous = tab;
						if (uiManager.isRepeated(65536)) {
							tab = (tab - 1 + tabKinds.length) % tabKinds.length;
						}
						if (uiManager.isRepeated(262144)) {
							tab = (tab + 1) % tabKinds.length;
						}
						if (previous != tab) {
							int tabKind = tabKinds[tab];
							if (tabKind == 0 && cursorTarget != null) {
								setSoftKeyLabels(GameEngine.softKeyLabels[9], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
							} else if (tabKind == 2) {
								setSoftKeyLabels(GameEngine.softKeyLabels[11], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
							} else {
								setSoftKeyLabels(GameEngine.softKeyLabels[0], GameEngine.softKeyLabels[menuSpecs[screenId][1]]);
							}
							scrollOffset = 0;
							if (tabKinds[tab] == 4) {
								Vector list = new Vector<>();
								for (int i = 0; i < gameState.items.length; i++) {
									Track owned = gameState.items[i];
									if (unit.flagBytes[owned.index] > 0) {
										list.addElement(new Integer(i));
									}
								}
								choiceIndices = GameEngine.toIntArray(list);
							}
						}
						int tabKind = tabKinds[tab];
						if (tabKind == 3) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, itemList.size() - 6);
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, itemList.size() - 6);
							}
						}
						if (tabKind == 4) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, choiceIndices.length - 7);
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, choiceIndices.length - 7);
							}
						}
						if (tabKind == 1) {
							if (uiManager.isRepeated(131072)) {
								this.cursor3 = (this.cursor3 - 1 + counts.length) % counts.length;
							} else if (uiManager.isRepeated(524288)) {
								this.cursor3 = (this.cursor3 + 1) % counts.length;
							}
							if (uiManager.isPressed(1048576) && counts[this.cursor3] != -1 && gameState.efficacies[counts[this.cursor3]].status == 1) {
								gameState.showEventForm(gameState.efficacies[counts[this.cursor3]].conditions, null, null, 0);
							}
						}
						if (tabKind == 2) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = (scrollOffset - 1 + items.size()) % items.size();
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = (scrollOffset + 1) % items.size();
							}
						}
					}
					if (uiManager.isPressed(1048576)) {
						if (cursorTarget != null && tabKinds[tab] == 0 && tabbed) {
							Vector list = new Vector<>();
							for (; value < gameState.itemCounts.length; value++) {
								if (gameState.itemCounts[value] > 0 && gameState.items[value].category == 0) {
									list.addElement(new Integer(value));
								}
							}
							if (list.size() == 0) {
								return openPage(create("\uff71\uff72\uff83\uff91\u3092\u6301\u3063\u3066\u3044\u307e\u305b\u3093"));
							}
							int[] owned = GameEngine.toIntArray(list);
							FacilityScreen picker = new FacilityScreen(28);
							picker.choiceIndices = owned;
							picker.cursorTarget = cursorTarget;
							picker.unit = unit;
							return openPage(picker);
						}
					} else {
						if (GameEngine.checkKey(9)) {
							// 施設の名前変更
							Structure target = cursorTarget.getStructure();
							String newName = new FileNameInputDialog("\u65bd\u8a2d\u306e\u540d\u524d\u5909\u66f4", target.label, (byte) 10).showDialog(uiManager);
							if (newName != null && !target.label.equals(newName)) {
								target.label = newName;
								target.showBare = true;
								if (target.getTerrain().unitKind == 2) {
									for (int i = 0; i < target.efficacyLevels.length; i++) {
										value += target.efficacyLevels[i];
									}
									if (gameState.saveData.values[33] <= value) {
										gameState.saveData.values[33] = value;
										gameState.saveData.texts[4] = target.label;
									}
								}
								if (gameState.saveData.values[34] <= target.scenery) {
									gameState.saveData.values[34] = target.scenery;
									gameState.saveData.texts[5] = target.label;
								}
							}
							frameLimiter.invalidate();
						} else {
							if (GameEngine.checkKey(2)) {
								return cancel();
							}
							if (GameEngine.checkKey(11)) {
								// この施設を含む発見済みの組み合わせ
								Vector list = new Vector<>();
								for (int i = 0; i < gameState.combinations.length; i++) {
									Room combo = gameState.combinations[i];
									if (combo.selectedIndex != 0) {
										int matched;
										if (GameEngine.indexOf(combo.typeIds, unit.index) != -1) {
											matched = 1;
										} else {
											matched = 0;
										}
										if (matched == 0 && combo.hasFlag(1)) {
											for (int j = 0; j < combo.groupIds.length && matched == 0; j++) {
												if (combo.groupIds[j] == unit.index) {
													matched = 1;
												}
											}
										}
										if (matched != 0) {
											list.addElement(new Integer(i));
										}
									}
								}
								if (list.size() == 0) {
									return openPage(create("\u3053\u306e\u65bd\u8a2d\u306e\u7d44\u307f\u5408\u308f\u305b\u306f\n\u4e00\u3064\u3082\u898b\u3064\u304b\u3063\u3066\u3044\u307e\u305b\u3093"));
								}
								Room first = gameState.combinations[((Integer) list.firstElement()).intValue()];
								int position = 0;
								while (true) {
									if (position >= first.typeIds.length) {
										position = 0;
										break;
									}
									if (first.typeIds[position] == unit.index) {
										break;
									}
									position++;
								}
								FacilityScreen comboForm = new FacilityScreen(42);
								comboForm.choiceIndices = GameEngine.toIntArray(list);
								comboForm.column = position;
								openPage(comboForm);
							}
						}
					}
				}
			} else if (animFrame >= 17) {
				gameState.sprites.animations[8].advance();
				if (uiManager.isPressed(1048576)) {
					return cancel();
				}
			}
		} else if (uiManager.isRepeated(262144)) {
			this.cursor3 = (this.cursor3 + 1) % messageLines.length;
		} else if (uiManager.isRepeated(65536)) {
			this.cursor3 = (this.cursor3 - 1 + messageLines.length) % messageLines.length;
		} else if (uiManager.isPressed(1048576)) {
			resultCode = this.cursor3;
			limiter.cancelTop();
			if (screenId == 13 && resultCode == 0) {
				if (LocaleUtil.isJapanese()) {
					Browser.open("http://studio.example/android/faq.html#licence");
				} else {
					Browser.open("http://studio.example/android/en/faq.html#licence");
				}
			}
		} else {
			if (GameEngine.checkKey(2)) {
				limiter.cancelTop();
			}
		}
		return updateFrame();
	}

	@Override
	public final void onOption(int id, int value) {
		int settingId = ~0xffff & id;
		switch (settingId) {
			case 131072:
				this.cursor3 = value;
				break;
			case 262144:
				scrollOffset = value;
				break;
			case 327680:
				boardIndex = value;
				break;
			default:
				super.onOption(settingId, value);
				break;
		}
	}

	@Override
	public final boolean close() {
		super.close();
		if (animations != null) {
			for (int i = animations.length - 1; i >= 0; i--) {
				if (animations[i] != null) {
					animations[i].dispose();
				}
				animations[i] = null;
			}
			animations = null;
		}
		if (savedView != null) {
			gameState.saveData.values[8] = savedView.speaker;
			gameState.moveCamera(gameState.resolveArea(savedView.area), savedView.x, savedView.y, savedView.zoom);
		}
		return true;
	}

	public final boolean isInMenu() {
		return screenId == 2 || screenId == 4 || screenId == 14 || screenId == 3 || screenId == 43;
	}

	@Override
	public final String toString() {
		return "SubForm:" + screenId;
	}
}
