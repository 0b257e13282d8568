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
import ralrarex.android.data.ArgPacker;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Label;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StringUtil;

public final class FacilityScreen extends GameForm
{
	private static final int[][] menuSpecs = { {0, 0, 13}, {0, 2, 13}, {3, 2, 3}, {0, 2, 3}, {6, 2, 3}, {0, 0, 13}, {0, 2, 12}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 2, 0}, {0, 0, 0}, {0, 0, 13},
			{0, 2, 0}, {0, 2, 0}, {0, 2, 13}, {0, 0, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 0, 13}, {0, 0, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13},
			{0, 2, 13}, {0, 2, 13}, {7, 2, 13}, {7, 0, 13}, {0, 0, 13}, {0, 0, 13}, {0, 2, 13}, {8, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 2, 13}, {0, 0, 13}, {0, 2, 13}, {2, 2, 0}, {0, 2, 13} };
	private static final String[] menuLabels = { "ｼｽﾃﾑ", "セーブ", "設定変更", "遊び方", "ハイスコア", "ｹﾞｰﾑ終了", "続きから", "最初から", "削除する", "建築", "情報", "旅館情報", "収支報告", "客層", "購入", "投資", "ｱｲﾃﾑ", "ﾀｲﾄﾙへ", "ｶﾞｲﾄﾞﾌﾞｯｸ", "施設一覧", "宿泊一覧", "相性辞典", "人気", "景色", "料金", "利用", "利益" };
	private static final int[] difficultyValues = { 400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000 };
	private static final int[] magnitudeValues = { 1, 800, 300, 350, 10, 1, 100, 5000, 3000, 90, 1 };
	private static final String[] summaryFormats = { "最終資金  <0>", "相性辞典  <0>個", "投資      <0>種", "客層      <0>種", "来客      <0>人", "小計 <0>P", "旅館人気  <0>  ", "ﾄﾛﾌｨｰ     <0>個", "最高温泉  効能<0>個", "最高景色  <0>  ", "合計 <0>P !!" };
	private static final int[] bonusLoopCounts = new int[] { 6, 11 };
	private static final int[] lineBreaks = { 2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1 };
	protected static final String[] optionLabels = new String[] { "画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転" };
	protected static final String[][] optionChoices = new String[][] { { "描画優先", "速度優先" }, { "高速", "普通" }, {}, {}, { "円", "ドル" }, { "自動", "固定" } };
	protected static final int[] menuCodes = new int[] { 393216, 458752, 524288, 589824, 655360, 720896 };
	protected static final boolean[] menuToggles = new boolean[] { true, true, false, false, false, false };
	protected static final int[] menuCounts = new int[] { 2, 2, 6, 6, 2, 2 };
	private static Object[] spareCache = new Object[3];
	public int busyFlag = 0;
	public int mode = 0;
	public int kind;
	public int pageIndex = 0;
	public int pendingAction = -1;
	public int resultCode = -1;
	public long elapsedTicks;
	public Object payload;
	private int maxRows = 26;
	public boolean dirty;
	public int screenId;
	private int cursor3;
	private int cursorRow;
	private int scrollOffset;
	private int animDelay;
	private Screen[] animations;
	private int itemCount;
	private int animTick;
	private int menuMode;
	private String[] labels;
	private long[] dailyLog;
	private long[] currentValues;
	private int boardIndex;
	private int[][][] gridLayout;
	private FacilityScreen parent;
	private int depth;
	private int columnCount;
	private int animFrame;
	private int spriteFrame;
	private int caption_0;
	private int caption_1;
	private Label panel;
	private int[][] frames;
	private String[] messageLines;
	private String caption;
	private String[] lines;
	private int lineIndex;
	private int commCount;
	private FacilityScreen subForm;
	private String key;
	private int lastIndex;
	private boolean active;
	private int flags;
	private int[] animOrder;
	private int[] charFrames;
	private String[] labels2;
	public int column;
	public int extraCount;
	public int tab;
	public int cursor2;
	public app.map.Unit gameCard;
	public Tile cursorTarget;
	public Track card;
	public Card roomType;
	public Unit unit;
	public ScheduledItem facility;
	public Ledger cache;
	public Campaign amenityInfo;
	public int[] choiceIndices;
	public int[] counts;
	public int[] baseStats;
	public int[][] grid;
	public Vector itemList;
	public Vector items;
	public boolean[] flags2;
	public Layout dataTable;
	public int[] counts2;

	public FacilityScreen()
	{
		super(4);
		this.dirty = true;
	}

	public FacilityScreen(int screenId)
	{
		super(4);
		this.screenId = screenId;
		this.cursor3 = 0;
		this.dirty = true;
	}

	public FacilityScreen(int screenId, int caption0, int caption1)
	{
		super(4);
		this.screenId = screenId;
		this.caption_0 = caption0;
		this.caption_1 = caption1;
		this.cursor3 = 0;
		this.dirty = true;
	}

	public static FacilityScreen create(int kind)
	{
		FacilityScreen form = new FacilityScreen(10);
		form.kind = kind;
		return form;
	}

	private FacilityScreen createChild(int screenId, int caption0, int caption1, int depth)
	{
		FacilityScreen child = new FacilityScreen(screenId, caption0, caption1);
		child.parent = this;
		child.depth = depth;
		return child;
	}

	public static FacilityScreen load(int index, String arg)
	{
		String template = GameEngine.dataFiles[index];
		GameEngine engine = GameEngine.getInstance();
		if (arg != null)
		{
			template = StringUtil.format(template, arg);
		}

		String[] fields = StringUtil.split(template, "\t", true);
		int value = Integer.parseInt(fields[0]);
		if (value == -1)
		{
			value = engine.saveData.values[8];
		}

		if (value == -1)
		{
			value = 0;
		}

		Card[] cards = engine.cards;
		FacilityScreen form = new FacilityScreen();
		form.key = arg;
		form.screenId = 0;
		form.caption_0 = 0;
		form.caption_1 = 0;
		form.cursor3 = 0;
		form.cursor2 = value;
		form.lastIndex = Integer.parseInt(fields[1]);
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

	private void drawRows(Graphics gfx, int style)
	{
		int height = this.frames.length * 25 + 3;
		int[] widths = new int[] { 82, 75, 42 };
		int screenWidth = this.screen.getWidth();
		int screenHeight = this.screen.getHeight();
		int width = widths[style];
		int left = 0;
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
		gfx.fillRect((float) left, (float) top, (float) (width * this.animFrame / 3), (float) (height * this.animFrame / 3));
		gfx.setColor(Graphics.rgb(108, 57, 46));
		gfx.fillRect((float) left, (float) top, (float)((width - 1) * this.animFrame / 3), (float)((height - 1) * this.animFrame / 3));
		gfx.setColor(Graphics.rgb(90, 43, 32));
		gfx.fillRect((float) left, (float) top, (float)((width - 1) * this.animFrame / 3), 0.0F);
		for (int row = 0; row < this.frames.length; ++row)
		{
			int[] entry = this.frames[row];
			int scale = this.animFrame * 1000 / 3;
			int frame = style * 2;
			if (row == this.cursor3)
			{
				++frame;
			}

			GameEngine.drawPanelFrame(gfx, left + 1, top + 1 + 25 * row, this.gameState.sprites.parts[26], this.gameState.sprites.atlas, frame, scale, scale);
			int iconX = left + 10;
			if (style == 0)
			{
				iconX += 10;
			}

			int rowTop = top + 5 + 25 * row;
			int textY = rowTop + 3;
			int textX;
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

				GameEngine.drawIcon(gfx, iconX - 16, rowTop - pressOffset, this.gameState.sprites.parts[15], iconIndex, 19, 19);
				textX = width / 2 + left + 9;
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
				gfx.drawAlignedString(menuLabels[entry[0]], textX, textY, 2);
			}
			else
			{
				gfx.drawString(menuLabels[entry[0]], textX, textY);
			}

			// Mark the row when any item behind this menu entry is flagged.
			int labelId = entry[0];
			boolean marked = false;
			int i;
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

			if (labelId == 13)
			{
				for (i = 0; i < this.gameState.cards.length && !marked; ++i)
				{
					if (this.gameState.cards[i] != null && this.gameState.cards[i].canAttack())
					{
						marked = this.gameState.cards[i].armed;
					}
				}
			}

			if (labelId == 14)
			{
				for (i = 0; i < this.gameState.buildings.length && !marked; ++i)
				{
					if (this.gameState.buildings[i] != null)
					{
						if (this.gameState.buildings[i].locked && this.gameState.buildings[i].delay > 0)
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

			if (labelId == 15)
			{
				for (i = 0; i < this.gameState.facilities.length && !marked; ++i)
				{
					if (this.gameState.facilities[i] != null)
					{
						marked = this.gameState.facilities[i].pending;
					}
				}
			}

			if (labelId == 10 || labelId == 21)
			{
				for (i = 0; i < this.gameState.goodsTypes.length && !marked; ++i)
				{
					if (this.gameState.goodsTypes[i] != null)
					{
						marked = this.gameState.goodsTypes[i].cost;
					}
				}
			}

			if (labelId == 10 || labelId == 18)
			{
				if (BitUtil.isSet(this.gameState.saveData.values[6], 8))
				{
					for (i = 0; i < this.gameState.facilitySlots.length && !marked; ++i)
					{
						if (this.gameState.facilitySlots[i] != null)
						{
							marked = this.gameState.facilitySlots[i].unitPower;
						}
					}
				}
			}

			if (marked)
			{
				this.gameState.sprites.drawAt(gfx, iconX - 18, rowTop - 1, 45);
			}

			if (row == this.cursor3)
			{
				if (GameEngine.canOpen(this))
				{
					i = 0;
					if (style == 2)
					{
						i = 3;
					}

					if (left < 120)
					{
						this.gameState.sprites.parts[0].draw(gfx, i + (left + 1 + width + 1), rowTop + 8, this.gameState.sprites.atlas);
					}
					else
					{
						this.gameState.sprites.parts[1].draw(gfx, left - 2, rowTop + 8, this.gameState.sprites.atlas);
					}
				}
			}
		}

	}

	private static void drawBadge(Graphics gfx, int[] bounds, int first, int second, int third)
	{
		MenuScene.createCursor(gfx, 12, bounds[7] + 2, bounds[6] + 1, 3, bounds[8] - bounds[6] - 2 + 0, 262144, ArgPacker.pack(new int[] { first, second, third }));
	}

	private int[] drawLabel(Graphics gfx, String text, int x, int y, int width, int height, boolean framed)
	{
		return this.gameState.drawTextBox(gfx, text, x, y, width, height, framed, this, this.columnCount);
	}

	public static FacilityScreen createSummary(int index, String arg)
	{
		String text = StringUtil.format(GameEngine.getInstance().summaryTexts[index], arg);
		FacilityScreen form = new FacilityScreen();
		form.screenId = 9;
		form.caption_0 = 0;
		form.caption_1 = 0;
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
		int lineCount = (textHeight + 6) / 18;
		form.commCount = (lineCount + 5) / 6;
		return form;
	}

	private void addRow(int labelId)
	{
		if (this.frames == null)
		{
			this.frames = new int[0][];
		}

		int[][] grown = new int[this.frames.length + 1][];
		if (this.frames.length > 0)
		{
			System.arraycopy(this.frames, 0, grown, 0, this.frames.length);
		}

		grown[grown.length - 1] = new int[] { labelId, 1 };
		this.frames = grown;
	}
}
