/*
 * Builds the touch layer for the game's menus, handles its events and draws the game screen. The
 * static createCursor, placeItem and createMenuCursor helpers forward to the singleton's
 * layoutItem, which draws decorations for some item types (arrows, slider knob, scroll bar,
 * highlights). It then pads, clamps and zoom-corrects the item's rectangle, registers it as a
 * touch item and splits it against items it overlaps. onEvent turns item events into key presses
 * or into packed setting writes on the current task through refreshSlot and refreshAllItems.
 * drawItems adds scroll zones and a full-screen catch item, and draws the blink frames that
 * layoutItem queued in pendingRects. render draws every task into an off-screen buffer, can save
 * that buffer as an image file when update has flagged a request, and overlays a slide-in sprite
 * on facility screens; getInstance and loadImages must run before any static helper, since those
 * read instance and images without null checks.
 */
package app.menu;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import app.game.CityView;
import app.game.FacilityScreen;
import app.game.FrameLimiter;
import app.game.GameForm;
import ralrarex.android.task.TaskScheduler;
import ralrarex.android.calc.Calc;
import ralrarex.android.menu.Cell;
import ralrarex.android.menu.Event;
import ralrarex.android.menu.Item;
import ralrarex.android.menu.ItemManager;
import ralrarex.android.scene.GameObject;
import ralrarex.android.task.Task;
import ralrarex.android.ui.CursorList;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Skin;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FileArchive;

/**
 * メニュー画面を表すクラスです。
 */
public final class MenuScene extends ItemManager
{
	/** 固有インスタンス */
	protected static MenuScene instance;
	/** スプライトイメージ */
	protected static Image[] images;
	/** 画像ファイルのファイル名 */
	protected static final String[] imageFiles =
	{
		"buttoneffect.png",
		"notes.png",
	};
	/** 画像の基準幅 */
	protected static final int[] imageSizes =
	{
		128,
		63,
	};
	
	/** スプライトテーブル(画像番号,X補正,Y補正,切り出しX,切り出しY,幅,高さ) */
	public static final int[][] spriteTable = new int[][]
	{
		{0,-5,-8,0,57,15,20},
		{0,-4,-8,15,57,15,20},
		{0,-9,-12,31,57,20,26},
		{0,-6,-12,52,57,20,26},
		
		{0,-11,-11,1,85,22,21},
		{0,-11,-11,24,85,22,21},
		{0,-14,-14,47,85,28,28},
		{0,-14,-14,76,85,28,28},
		
		{0,0,0,70,1,7,26},
		{0,0,0,78,1,8,26},
		{0,0,0,87,1,7,26},
		
		{0,-2,-13,73,57,9,23},
		{1,0,0,0,0,63,22},
		
	};
	/** タイプ別の余白設定 */
	protected static final int[][] spritePadding = new int[][]
	{
		// 左,右,上,下の余白, 重なり調整の対象か, 画面内に収めるか
		{10,10,10,10,1,1},
		{120,120,120,20,1,1},
		{31,31,18,18,1,1},
		{16,16,8,8,1,1},
		{0,0,0,0,0,1},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
		{40,40,10,10,1,1},
		{40,40,10,10,1,1},
		{240,240,10,10,1,1},
		{80,-10,3,3,1,1},
		{20,40,0,0,0,1},
		{0,0,0,0,0,0},
		{20,40,0,0,0,1},
		{20,40,0,0,0,1},
		{0,0,0,0,0,1},
		{0,0,0,0,0,1},
		{0,0,0,0,1,1},
		{0,0,0,0,0,0},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
		{0,0,0,0,1,1},
	};
	/** アニメカウンタ */
	private int animStep;
	
	/** 画面バッファ */
	protected Image screenBuffer;
	/** 画面バッファの描画先 */
	protected Graphics screenCanvas;
	/** アニメーションの基準時刻 */
	public long lastFrameTime;
	/** スクリーンショットの保存要求が有るか */
	private boolean saveRequested;
	/** ファイル名 */
	private String fileName;
	/** 保存時の拡大率(0で画面サイズ) */
	private int scalePercent;
	/** 保存場所 */
	String savedPath;
	/** 幅広表示かどうか */
	private boolean wideLayout;
	/** 点滅枠の描画要求 */
	protected Vector<int[]> pendingRects = new Vector<int[]>();
	/** エフェクト進行カウンタ */
	private int tick = 0;
	/** スライダー位置の受け渡し用 */
	private int[] scratchRect = new int[2];
	/** アプリケーションインターフェース */
	protected IApplication app;
	/** 画面 */
	protected ScreenManager uiState;
	/** エフェクトプールインスタンス */
	protected EffectPool effectPool;
	/** タスク管理 */
	protected TaskScheduler stage;
	/** カーソルリスト */
	protected CursorList cursorLayer;
	/** 最終選択アイテムのID */
	private long lastSelectedId;
	/** 点滅枠のフレーム */
	private int slotFrame;
	
	/**
	 * コンストラクタです。
	 */
	private MenuScene()
	{
		// Shared services come from their own singletons, so this scene and the rest of the game
		// work on the same screen, effect pool and task stack; the layout scale starts at the
		// display scale, and -1 in lastSelectedId means no item is waiting for a second tap.
		this.app = IApplication.getInstance();
		this.uiState = ScreenManager.getInstance();
		this.effectPool = EffectPool.getInstance();
		this.stage = FrameLimiter.getInstance();
		this.setScale(IApplication.getInstance().getDisplayScale());
		this.cursorLayer = new CursorList();
		lastSelectedId = -1L;
		slotFrame = 0;
	}
	
	/**
	 * 選択状態から指定スロットの値を取得します。
	 */
	private static int readIndex(GameObject state, int slot)
	{
		// A slot packs a setting key in its upper 16 bits, and the lower bits are dropped here;
		// for example slot 0x30005 reads key 0x30000 from the task, with 0 as the default.
		return state.getSettingValue(~0xffff & slot, 0);
	}
	
	public final static Item createCursor(Cell option)
	{
		// A type-2 item with no drawing context and the full content size, so it covers the whole
		// menu area in unscaled units.
		return instance.layoutItem(null, 2, 0, 0, instance.getContentWidth(), instance.getContentHeight(), 0, option);
	}
	public final static Item createCursor(Graphics g, int x, int y, int width, int height)
	{
		// Type 2 with parameter 0 and no cell options; drawing happens only when g is non-null.
		return instance.layoutItem(g, 2, x, y, width, height, 0, null);
	}
	public final static Item createCursor(Graphics g, int type, int x, int y, int width, int height, int param)
	{
		// The caller picks the item type, and with it the padding row in spritePadding and the
		// event branch in onEvent.
		return instance.layoutItem(g, type, x, y, width, height, param, null);
	}
	
	public final static Item createCursor(Graphics g, int type, int x, int y, int width, int height, int param, Cell option)
	{
		// Full form of the helpers; returns null whenever layoutItem declines to register the
		// touch area.
		return instance.layoutItem(g, type, x, y, width, height, param, option);
	}
	
	public final static Item placeItem(Graphics g, int type, int x, int y, Skin skin, int index, int param, Cell option)
	{
		// The skin rectangle gives the touch offset and size, p[0] and p[1] relative to x and y
		// and p[2] and p[3] as width and height, while x and y stay the position of the skin
		// graphic itself.
		short[] p = skin.getRect(index);
		if (g != null)
		{
			switch (type)
			{
				case 1:
				case 18:
				case 23:
					if (instance.isFocused(type, param))
					{
						// Button frames for types 1, 18 and 23: skin index 3 uses the larger
						// sprites 2 and 3, other indexes use 0 and 1, and the higher sprite of
						// each pair marks the focused state.
						drawFrameAt(g, x, y, index == 3 ? 2 : 3);
					}
					else
					{
						drawFrameAt(g, x, y, index == 3 ? 0 : 1);
					}
					break;
			}
		}
		
		// Only the touch rectangle is shifted by the skin offsets, so the item's hit area can
		// differ from the drawn graphic.
		Item item = instance.layoutItem(g, type, x + p[0], y + p[1],
				p[2], p[3], param, option);
		if (item == null)
		{
			return null;
		}
		if (g == null)
		{
			// The item records the graphic's own position and skin index; when drawing it is made
			// absolute with the graphics origin, which layoutItem has already restored in its
			// finally block.
			item.setPosition(x, y, index);
		}
		else
		{
			item.setPosition(g.getOriginX() + x, g.getOriginY() + y, index);
		}
		return item;
	}
	public final static Item placeItem(Graphics g, int x, int y, Skin skin, int index, int param)
	{
		// Defaults to type 1, the button type that draws a frame and sends a key bit on action 5.
		return placeItem(g, 1, x, y, skin, index, param, null);
	}
	
	/**
	 * 現在のタスクのスロットに値を設定します。
	 * @param slot スロット
	 * @param value 値
	 */
	private void refreshItem(int slot, int value, Item item)
	{
		// Writes to whichever task is current when the event arrives, not to the task that laid
		// out the item.
		refreshAllItems(this.stage.getCurrentTask(), slot, value, item);
	}
	
	private void handleTap(int action, int slot, Event event)
	{
		// Parameter 0 is treated as 20, so an unset parameter sends key bit 20 (1 << 20 = 1048576,
		// the same value pushed as the confirm key elsewhere in onEvent).
		boolean isKey = false;
		if (slot == 0)
		{
			slot = 20;
		}
		// When the upper half of the parameter (index 0 of BitUtil.split) is zero, the parameter
		// is a key bit number; otherwise it is a packed key and value written by refreshSlot.
		if (BitUtil.split(slot)[0] == 0)
		{
			isKey = true;
		}
		switch (action)
		{
			// Only action 5 does anything here; every other action from types 4, 20 and 21 is
			// ignored.
			case 5:
				if (isKey)
				{
					this.uiState.pushKey(1 << slot);
				}
				else
				{
					this.refreshSlot(slot, event.item);
				}
				break;
		}
	}
	
	/**
	 * 上位ビットをスロット、下位を値として現在のタスクに設定します。
	 */
	private void refreshSlot(int slot, Item item)
	{
		// Splits the packed parameter: for example 0x50002 writes value 2 under key 0x50000.
		refreshAllItems(this.stage.getCurrentTask(), ~0xffff & slot, BitUtil.split(slot)[1], item);
	}
	
	/**
	 * スロットと、アイテムに連動するスロットへ値を設定します。
	 */
	private static void refreshAllItems(GameObject state, int slot, int value, Item item)
	{
		// A key whose upper bits are all zero writes nothing, so parameters that carry only a key
		// bit number cause no setting change.
		int key = slot & ~0xffff;
		if (key != 0)
		{
			state.onOption(key, value);
		}
		// Each link of the item's cell packs a key and a value the same way as a slot, and every
		// link is applied after the main write, in array order.
		if (item != null && item.option != null && item.option.links != null)
		{
			int[] links = item.option.links;
			for (int i = 0; i < links.length; i++)
			{
				state.onOption(links[i] & ~0xffff, BitUtil.split(links[i])[1]);
			}
		}
	}
	
	private static void drawFrame(Graphics g, float x, float y, float width, float height, int sprite)
	{
		// Column 0 picks the image; columns 1 and 2 are the draw offset, and 3 to 6 the source
		// rectangle in units of that image's base width from imageSizes.
		int[] p = spriteTable[sprite];
		Image image = images[p[0]];
		// The ratio maps table coordinates onto the loaded image: a 256-pixel buttoneffect.png
		// against base 128 gives 2, so sprite 4's source x 1 becomes 2 and its width 22 becomes
		// 44.
		float ratio = (float) image.getWidth() / imageSizes[p[0]];
		
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		int sx = (int) (p[3] * ratio + 0.5f);
		int sy = (int) (p[4] * ratio + 0.5f);
		int sw = (int) (p[5] * ratio + 0.5f);
		int sh = (int) (p[6] * ratio + 0.5f);
		// Offsets are scaled by 0.75, the same factor used for natural sprite size, so they stay
		// in proportion to the drawn sprite.
		g.drawImage(image, p[1] * 0.75f + x, p[2] * 0.75f + y, width, height, sx, sy, sw, sh);
	}
	private static void drawFrameAt(Graphics g, float x, float y, int sprite)
	{
		int[] p = spriteTable[sprite];
		// Draws at natural size, 0.75 times the table size; sprite 6 (28 by 28) comes out 21 by
		// 21.
		drawFrame(g, x, y, p[5] * 0.75f, p[6] * 0.75f, sprite);
	}
	/**
	 * 画像をセットします
	 * @param resources
	 */
	public static void loadImages(FileArchive resources)
	{
		try
		{
			// The array is sized to the file list up front; a file whose size is reported as -1
			// leaves its slot null, and any exception ends the loop and is swallowed, leaving the
			// remaining slots null.
			images = new Image[imageFiles.length];
			for (int i = 0; i < images.length; ++i)
			{
				if (resources.getSize(MenuScene.imageFiles[i]) != -1L)
					MenuScene.images[i] = Image.createImage(resources.open(MenuScene.imageFiles[i]));
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 2つの矩形が重なっているか判定します。
	 */
	private static boolean overlaps(int x1, int y1, int width1, int height1, int x2,
			int y2, int width2, int height2)
	{
		// Edges are inclusive, so rectangles that only touch count as overlapping: (0,0,10,10) and
		// (10,0,5,5) give 0 <= 15 and 10 >= 10, which is true.
		return x1 <= x2 + width2 && y1 <= y2 + height2
				&& x1 + width1 >= x2 && y1 + height1 >= y2;
	}
	
	public final static Item createMenuCursor(Cell option)
	{
		// A full-area type-4 item with parameter 22; its taps go through handleTap, and since 22
		// has no upper half, action 5 pushes key bit 22.
		return instance.layoutItem(null, 4, 0,
				0, instance.getContentWidth(), instance.getContentHeight(),
				22, option);
	}
	
	/**
	 * アイテムの装飾を描画し、タッチ領域を登録します。
	 */
	private Item layoutItem(Graphics g, int type, int x, int y, int width, int height, int param, Cell option)
	{
		
		if (g != null)
		{
			// Type 21 draws its sprite 15 units left of the right edge and type 20 15 units right
			// of the left edge, both centred vertically, switching to the larger sprite (6 or 7
			// instead of 4 or 5) when focused.
			if (type == 21)
			{
				
				if (this.isFocused(type, param))
				{
					drawFrameAt(g, x + width - 15, (height) / 2 + y, 6);
				}
				else
				{
					drawFrameAt(g, x + width - 15, (height) / 2 + y, 4);
				}
			}
			else if (type == 20)
			{
				if (this.isFocused(type, param))
				{
					drawFrameAt(g, x + 15, (height) / 2 + y, 7);
				}
				else
				{
					drawFrameAt(g, x + 15, (height) / 2 + y, 5);
				}
			}
			// スライダー
			else if (type == 19)
			{
				// Slider: a dark 4-unit track with its corners cut, and option.slider[4] as the
				// number of stops, which must be at least 2.
				int cy = (height - 4) / 2 + y;
				g.setRgb(30, 30, 30);
				g.fillRect(x + 1, cy, width - 2, 4.0F);
				g.fillRect(x, cy + 1, width, 2.0F);
				
				// cw is the spacing between stops; width 102 with 6 stops gives 100 / 5 = 20, so
				// index 3 places the knob at x + 60.
				int cw = (width - 2) / (option.slider[4] - 1);
				
				drawFrameAt(g, getIndex(param) * cw + x, cy + 2, 11);
				// The touch area shrinks to a 32-unit band starting 15 left of the knob (x + 45 to
				// x + 77 in the example), so only the knob can be grabbed; dragging later widens
				// it to the whole content.
				x = getIndex(param) * cw + x - 15;
				width = 32;
				
			}
			// スクロールバー
			else if (type == 12 || type == 14 || type == 15)
			{
				
				// option.values[0] is the total row count and [1] the visible count; option is
				// read here before the null test on the next lines, so scroll-bar types need a
				// cell.
				int itemMax = option.values[0];
				int itemShow = option.values[1];
				boolean slideDraw = this.isDragging(type, param);
				int[] slideRect = null;
				// When every row fits there is nothing to drag, so the thumb is drawn in its idle
				// colours and no drag slider is set up.
				if (itemMax <= itemShow)
				{
					slideDraw = false;
				}
				if (slideDraw)
				{
					// Starting a drag clears the recorded two-tap selection and blink counter, so
					// a pending confirm does not survive a scroll.
					resetSlotTracking();
				}
				this.wideLayout = option != null && (option.flags & 0x200) != 0;
				if (type == 12 || type == 14)
				{
					int scrollIndex = getIndex(param);
					int SlideNumMax = itemMax - 1;
					int subType;
					if (type == 12)
					{
						subType = 0;
					}
					else
					{
						subType = 1;
					}
					// Raising the maximum to itemShow - 1 makes the thumb span the full bar when
					// there are fewer rows than visible places.
					if (SlideNumMax < itemShow - 1)
					{
						SlideNumMax = itemShow - 1;
					}
					int tx;
					int tw;
					// Subtype 0 (type 12) draws one unit wider on each side than subtype 1 (type
					// 14).
					if (subType == 0)
					{
						tw = width + 2;
						tx = x - 1;
					}
					else
					{
						tw = width;
						tx = x;
					}
					if (subType == 0)
					{
						g.setColor(Graphics.rgb(72, 33, 35));
						g.fillRect(tw / 2 + tx, y, 1.0F, height - 2);
						g.setColor(Graphics.rgb(72, 33, 35));
						g.fillRect(tx, y, tw, 1.0F);
						g.setColor(Graphics.rgb(72, 33, 35));
						g.fillRect(tx, y - 1 + height - 2, tw, 1.0F);
					}
					else
					{
						g.setColor(Graphics.rgb(168, 95, 80));
						g.fillRect(tx, y - 1, tw + 2, height + 2);
						g.setColor(Graphics.rgb(202, 150, 66));
						g.fillRect(tw / 2 + tx, y, 1.0F, height - 2);
						g.setColor(Graphics.rgb(202, 150, 66));
						g.fillRect(tx, y, tw, 1.0F);
						g.setColor(Graphics.rgb(202, 150, 66));
						g.fillRect(tx, y - 1 + height - 2, tw, 1.0F);
					}
					if (SlideNumMax < 0)
					{
						SlideNumMax = 0;
					}
					// With 20 rows, 5 shown, height 100 and index 3: 3 * 100 / 20 gives slideY = y
					// + 15, and the thumb height 5 * 100 / 20 = 25, cut back if it would run past
					// the bottom of the bar.
					int slideY = y + scrollIndex * height / (SlideNumMax + 1);
					SlideNumMax++;
					int slideHeight = itemShow * height / SlideNumMax;
					if (slideY + slideHeight > y + height)
					{
						slideHeight = y + height - slideY;
					}
					// A thumb of zero or negative height is not drawn and leaves slideRect null,
					// so the touch area stays the full bar.
					if (slideHeight <= 0)
					{
						slideRect = null;
					}
					else
					{
						int fill = 0;
						int line = 0;
						
						if (subType == 0)
						{
							if (slideDraw)
							{
								line = Graphics.rgb(240, 130, 0);
							}
							else
							{
								line = Graphics.rgb(72, 33, 35);
							}
							fill = line;
						}
						else if (subType == 1)
						{
							if (slideDraw)
							{
								fill = Graphics.rgb(240, 130, 0);
								line = Graphics.rgb(240, 130, 0);
							}
							else
							{
								fill = Graphics.rgb(243, 210, 114);
								line = Graphics.rgb(202, 150, 66);
							}
						}
						g.setColor(fill);
						g.fillRect(tx, slideY, tw, slideHeight);
						g.setColor(line);
						// Single-pixel dots in the line colour mark the thumb's four corners.
						g.fillRect(tx, slideY, 1.0F, 1.0F);
						g.fillRect(tx + tw - 1, slideY, 1.0F, 1.0F);
						g.fillRect(tx, slideY + slideHeight - 1, 1.0F, 1.0F);
						g.fillRect(tx + tw - 1, slideY + slideHeight - 1, 1.0F, 1.0F);
						scratchRect[0] = slideY;
						scratchRect[1] = slideHeight;
						// scratchRect is a reused field, so slideRect holds thumb top and height
						// only until the next scroll bar is laid out.
						slideRect = scratchRect;
					}
				}
				if (slideRect != null)
				{
					if (slideDraw && itemMax - itemShow > 0)
					{
						// Bit 0x20 set here exempts the item from clamping to the screen further
						// down; bit 0x04 is set together with it.
						option.flags |= 0x24;
						if (type == 15)
						{
							// Type 15 stores its slider in absolute coordinates, converted when
							// the graphics zoom differs from the scene scale, with the current
							// index and visible count appended as entries 6 and 7.
							int OffX;
							int OffY;
							int tX;
							if (g != null)
							{
								OffX = g.getOriginX();
								OffY = g.getOriginY();
								tX = x + OffX;
								y += OffY;
							}
							else
							{
								OffY = 0;
								OffX = 0;
								tX = x;
							}
							if (g != null && g.getZoom() != this.getScale())
							{
								double zoom = (double) g.getZoom() / this.getScale();
								width = (int) (width * zoom);
								height = (int) (height * zoom);
								tX = (int) ((tX - OffX) * zoom) + OffX + g.getOffset()[0] * 100 / this.getScale();
								y = (int) ((y - OffY) * zoom) + OffY + g.getOffset()[1] * 100 / this.getScale();
							}
							option.slider = new int[]
							{
								tX, y, width, height, 0, itemMax, getIndex(param),
								itemShow
							};
							
						}
						else
						{
							int tX;
							if (g != null)
							{
								tX = g.getOriginX() + x;
								y += g.getOriginY();
							}
							else
							{
								tX = x;
							}
							// With one visible row a six-value slider is stored; otherwise step is
							// the pixel travel per row, for example (100 - 25) / (20 - 5) = 5, and
							// it never drops below 1.
							if (itemShow == 1)
							{
								option.slider = new int[]
								{
									tX, y, width, height, 0, itemMax
								};
							}
							else
							{
								option.step = (height - slideRect[1]) / (itemMax - itemShow);
								if (option.step <= 0)
								{
									option.step = 1;
								}
							}
						}
						// While dragging, the touch area becomes a tall strip (from y -1000, 2000
						// high and 125 wide, starting 30 left of the bar), so the finger can leave
						// the bar without losing the drag.
						x -= 30;
						y = -1000;
						width = 125;
						height = 2000;
						
					}
					else
					{
						// Not dragging: only the thumb, 5 units wide, can be touched.
						y = slideRect[0];
						width = 5;
						height = slideRect[1];
					}
					
				}
			}
		}
		
		// When another task sits above the current one, no touch item is registered (decorations
		// are still drawn) unless both tasks are facility screens (form type 4) in menu state.
		if (this.stage.peekTask() != this.stage.getCurrentTask())
		{
			Task currentTask = this.stage.getCurrentTask();
			Task topTask = this.stage.peekTask();
			if (currentTask.getFormType() != topTask.getFormType() ||
					currentTask.getFormType() != 4 ||
					!((FacilityScreen) currentTask).isInMenu() ||
					!((FacilityScreen) topTask).isInMenu())
			{
				return null;
			}
		}
		
		// Flag 0x40 keeps the drawing but leaves the item without a touch area.
		if (option != null && (option.flags & 0x40) != 0)
		{
			return null;
		}
		
		int offX = 0;
		int offY = 0;
		if (g != null)
		{
			offX = g.getOriginX();
			offY = g.getOriginY();
			x += offX;
			y += offY;
			// The origin is folded into x and y and set to zero for the rest of the method; the
			// finally block restores it, even on an early return or an exception.
			g.setOrigin(0, 0);
		}
		
		try
		{
			if (g != null && option != null)
			{
				// 最後に選択されたアイテムなら点滅枠を予約
				if ((option.flags & 0x10) != 0 && instance != null
						&& instance.lastSelectedId == BitUtil.toKey(type, param) && !this.isBusy())
				{
					pendingRects.add(new int[]
					{
						0, g.getOriginX() + x, g.getOriginY() + y, width, height
					});
				}
				int oldC = g.getColor();
				int color = Graphics.rgb(239, 154, 22);
				// Flag 0x100 pulses a highlight while the slot's value differs from the value in
				// the parameter's low half. The alpha is 96 times sin(tick % 45 * 4 degrees),
				// rising from 0 to 96 and falling back over 45 ticks; option.values, when present,
				// replaces the item rectangle.
				if ((option.flags & 0x100) != 0 && getIndex(param) != (0xffff & param))
				{
					g.setColor(color);
					int alpha = (int) (96.0 * Math.sin(Math.toRadians(tick % 45 * 4)));
					g.setBlend(1, alpha, 255 - alpha);
					if (option.values != null)
					{
						g.fillRect(option.values[0] + offX, option.values[1] + offY, option.values[2], option.values[3]);
					}
					else
					{
						g.fillRect(x, y, width, height);
					}
					g.resetBlend();
				}
				if ((option.flags & 0x80) != 0)
				{
					g.setColor(color);
					// Flag 0x80 draws a border that shifts inward by one unit every 12 ticks.
					int m = tick / 12 % 2;
					g.drawRect(x + m, y + m, width - m * 2, height - m * 2);
				}
				g.setColor(oldC);
			}
			
			// With layout turned off the decorations still appear, but no item is registered.
			if (!layoutEnabled)
			{
				return null;
			}
			
			// タッチイベント用にレイアウト領域を決める
			int[] p = MenuScene.spritePadding[type];
			if (option != null && option.padding != null)
			{
				p = option.padding;
			}
			int left = x - p[0];
			int right = x + width + p[1];
			int top = y - p[2];
			int bottom = y + height + p[3];
			switch (type)
			{
				case 8:
					// Type 8 loses its right margin under an overlay task; type 9 drops its left
					// margin only if a type-8 item is already registered, so type-8 items must be
					// laid out first.
					if (this.stage.peekTask() != this.stage.getCurrentTask())
					{
						right = x + width;
					}
					break;
				case 9:
					if (this.findItem(8) != null)
					{
						left = x;
					}
					break;
				case 11:
					if (this.wideLayout)
					{
						right += 120;
					}
					break;
				case 12:
				case 14:
				case 15:
					if (this.isDragging(type, param))
					{
						if (option == null)
						{
							option = new Cell();
						}
						// A dragged scroll bar gets flag 8 on its cell; an idle bar gains 20 units
						// of extra touch height above and below.
						option.flags |= 8;
					}
					else
					{
						top -= 20;
						bottom += 20;
					}
					break;
				// Scroll zones (type 13) stop at any overlapping full-area item of type 2 or 3:
				// the up zone (low half 0) starts below it and the down zone (low half 1) ends
				// above it.
				case 13: {
					int count = this.getItemCount();
					for (int i = 0; i < count; ++i)
					{
						Item item = this.getItem(i);
						if (item.type == 2 || item.type == 3)
						{
							int add = param & 0xffff;
							if (add == 0 && overlaps(left, top, right - left, bottom - top,
									item.x, item.y, item.width, item.height))
							{
								top = item.y + item.height;
							}
							if (add == 1 && overlaps(left, top, right - left, bottom - top,
									item.x, item.y, item.width, item.height))
							{
								bottom = item.y;
							}
						}
					}
				}
				break;
				case 19:
					if (this.isDragging(type, param))
					{
						// A dragged slider takes the whole content area so the drag continues
						// anywhere; option must be non-null here.
						option.flags |= 8;
						left = 0;
						top = 0;
						right = getContentWidth();
						bottom = getContentHeight();
					}
					break;
			}
			
			if (g != null)
			{
				int[] area = g.getOffset();
				double r = (double) this.getScale() / g.getZoom();
				// The graphics offset, in display units, is turned into unscaled units and then
				// into layout units by the scale-to-zoom ratio.
				int shiftX = (int) (area[0] * 100 / this.getScale() * r);
				int shiftY = (int) (r * (area[1] * 100 / this.getScale()));
				left += shiftX;
				right += shiftX;
				top += shiftY;
				bottom += shiftY;
			}
			
			// 画面内に収める
			if (MenuScene.spritePadding[type][5] == 1 && (option == null || (option.flags & 0x20) == 0))
			{
				int zoom;
				if (g != null)
				{
					zoom = g.getZoom();
				}
				else
				{
					zoom = this.getScale();
				}
				int maxRight = this.getWidth() * 100 / zoom;
				int maxBottom = this.getHeight() * 100 / zoom;
				if (left < 0)
				{
					left = 0;
				}
				if (top < 0)
				{
					top = 0;
				}
				if (right > maxRight)
				{
					right = maxRight;
				}
				if (bottom > maxBottom)
				{
					bottom = maxBottom;
				}
			}
			int touchWidth = right - left;
			int touchHeight = bottom - top;
			
			// 仮想座標系を考慮
			if (g != null && g.getZoom() != this.getScale())
			{
				// Translates the touch rectangle into the zoomed coordinate system, scaling
				// positions around the origin captured earlier.
				double zoom = (double) g.getZoom() / this.getScale();
				left = (int) ((left - offX) * zoom) + offX;
				top = (int) ((top - offY) * zoom) + offY;
				touchWidth = (int) (touchWidth * zoom);
				touchHeight = (int) (zoom * touchHeight);
			}
			
			Item item = this.addItem(type, left, top, touchWidth, touchHeight, param, option);
			// The item keeps the decoration's absolute position apart from its padded touch
			// rectangle.
			item.setOrigin(x, y);
			// 重なり判定を行う
			int overlapMask = 0;
			if (MenuScene.spritePadding[type][4] == 1)
			{
				// A type whose fifth padding column is 1 resolves overlaps with its own type; a
				// cell's overlapMask adds other type bits.
				overlapMask = 1 << type;
			}
			int overlapBits = option != null ? overlapMask | option.overlapMask : overlapMask;
			int count = this.getItemCount();
			
			for (int i = 0; i < count; ++i)
			{
				Item item2 = this.getItem(i);
				if (item2 == item)
				{
					continue;
				}
				overlapMask = 0;
				
				if (MenuScene.spritePadding[item2.type][4] == 1)
				{
					overlapMask = 1 << item2.type;
				}
				if(item2.option!=null)
					overlapMask |= item2.option.overlapMask;
				// A pair is separated when either side lists the other's type, and only when both
				// sit on the same layer; earlier items can also shrink.
				if (((overlapMask&(1<<item.type))!=0) || ((1<<item2.type)&overlapBits)!=0)
				{
					if (item.getLayer() != item2.getLayer())
					{
						continue;
					}
					if (overlaps(item.x, item.y, item.width, item.height,
							item2.x, item2.y, item2.width, item2.height))
					{
						boolean isHorizontal = false;
						// Overlap depth along each axis is measured from whichever item starts
						// first.
						int overlapX = item.width - (item2.x - item.x);
						if (item2.x < item.x)
						{
							overlapX = item2.width
									- (item.x - item2.x);
						}
						
						int overlapY = item.height - (item2.y - item.y);
						if (item2.y < item.y)
						{
							overlapY = item2.height
									- (item.y - item2.y);
						}
						// The pair is split along the shallower axis. Items in the same column
						// always split vertically, and items in the same row always split
						// horizontally; the row test comes last, so it wins when both match.
						if (overlapX < overlapY)
						{
							isHorizontal = true;
						}
						if (item.x == item2.x
								&& item.width == item2.width)
						{
							isHorizontal = false;
						}
						if (item.y == item2.y
								&& item.height == item2.height)
						{
							isHorizontal = true;
						}
						
						if (isHorizontal)
						{
							Item leftItem;
							Item rightItem;
							if (item2.x < item.x)
							{
								leftItem = item2;
								rightItem = item;
							}
							else
							{
								leftItem = item;
								rightItem = item2;
							}
							// Each side gives up half and the odd unit goes to the later item: x 0
							// width 50 against x 40 width 50 overlap by 10, leaving widths of 45
							// each with the right item moved to x 45.
							leftItem.width -= overlapX / 2;
							int diff = overlapX - (overlapX / 2);
							rightItem.x += diff;
							rightItem.width -= diff;
						}
						else
						{
							Item upperItem;
							Item underItem;
							if (item2.y < item.y)
							{
								upperItem = item2;
								underItem = item;
							}
							else
							{
								upperItem = item;
								underItem = item2;
							}
							// The same halving applies vertically, with the lower item moved down
							// by the larger half.
							upperItem.height -= overlapY / 2;
							int diff = overlapY - (overlapY / 2);
							underItem.y += diff;
							underItem.height -= diff;
						}
						
					}
				}
			}
			return item;
		}
		finally
		{
			// 描画位置を復元
			if (g != null)
			{
				g.setOrigin(offX, offY);
			}
		}
		
	}
	
	/**
	 * 現在のタスクのスロットの値を取得します。
	 * @param param
	 * @return
	 */
	private int getIndex(int param)
	{
		// Reads the slot's key from the current task, ignoring the value bits in the parameter.
		return readIndex(this.stage.getCurrentTask(), param);
	}
	
	/**
	 * 固有インスタンスを取得します。
	 * @return 固有インスタンス
	 */
	public final static MenuScene getInstance()
	{
		// Created lazily on first call; the static helpers depend on this having run before them.
		if (instance == null)
		{
			instance = new MenuScene();
		}
		return instance;
	}
	
	/**
	 * 画面全体を覆うカーソルを作成します。
	 * @return
	 */
	public final static Item createDefaultCursor()
	{
		// Same as the one-argument createCursor with no cell options.
		return instance.layoutItem(null, 2, 0, 0, instance.getContentWidth(), instance.getContentHeight(), 0, null);
	}
	
	/**
	 * 最終選択の記録を初期化します。
	 */
	private static void resetSlotTracking()
	{
		// Clears the two-tap record and restarts the blink animation; does nothing before the
		// singleton exists.
		if (instance != null)
		{
			instance.lastSelectedId = -1L;
			instance.slotFrame = 0;
		}
	}
	
	/**
	 * エフェクトを追加
	 * @param kind 追加するエフェクトの指定
	 * @param x X座標
	 * @param y Y座標
	 * @param sprite スプライト番号(-1で画像なし)
	 * @return 追加したエフェクト
	 */
	public final Effect createEffect(int kind, int x, int y, int sprite, Item item)
	{
		Effect effect;
		if (sprite == -1)
		{
			// Sprite -1 spawns an effect without an image at the raw position.
			effect = effectPool.spawn(this, kind, x, y, item, null);
		}
		else
		{
			int[] p = MenuScene.spriteTable[sprite];
			
			Image image = MenuScene.images[p[0]];
			// Same base-width ratio as drawFrame, but the source values stay floats without
			// rounding and go to the effect as {w, h, sx, sy, sw, sh} alongside the image.
			float ratio = (float) image.getWidth() / imageSizes[p[0]];
			
			float w = p[5] * 0.75f;
			float h = p[6] * 0.75f;
			float sx = p[3] * ratio;
			float sy = p[4] * ratio;
			float sw = p[5] * ratio;
			float sh = ratio * p[6];
			// The position is offset by the table offsets scaled by 0.75, matching drawFrame.
			effect = effectPool.spawn(this, kind, p[1] * 0.75f + x, y + p[2]
					* 0.75f, item, new Object[]
			{image, new float[]
					{
							w, h, sx, sy, sw, sh
					}});
		}
		return effect;
	}
	/**
	 * アイテムのイベントを処理します。
	 * @param event イベント
	 */
	@Override
	protected final void onEvent(Event event)
	{
		Item item = event.item;
		// A GameForm gets the event first, and the default handling below runs only if handleEvent
		// returns true; any other task always gets the default handling.
		if (!(this.stage.getCurrentTask() instanceof GameForm) ||
				((GameForm) this.stage.getCurrentTask()).handleEvent(event))
		{
			switch (item.type)
			{
				case 0: {
					int action = event.action;
					int index = item.param;
					switch (action)
					{
						case 1:
							// Action 1 pushes the confirm key and action 2 writes item.param as
							// the value of key 0x30000 (196608 is 3 << 16).
							this.uiState.pushKey(1048576);
							break;

						case 2:
							this.refreshItem(196608, index, event.item);
							break;
					}
				}
				break;

				case 18:
				case 1: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 5:
							this.uiState.pushKey(1 << param);
							// A button press pushes its key bit and spawns a sprite effect (2 for
							// skin index 3, otherwise 3) moving at 10 per step, reversed for key
							// 16.
							Effect effect = this.createEffect(0, item.posX, item.posY, item.index != 3 ? 3 : 2, item);
							effect.velX = 10.0F;
							if (param == 16)
							{
								effect.velX *= -1.0F;
							}
							break;
					}
				}
				break;
				case 2: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 1:
						case 2:
							// Types 2 and 3: action 1 writes the packed setting and also pushes
							// the confirm key, while action 2 only writes.
							this.refreshSlot(param, event.item);
							if (action == 1)
							{
								this.uiState.pushKey(1048576);
							}
							break;
					}
				}
				break;
				case 3: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 1:
						case 2:
							this.refreshSlot(param, event.item);
							if (action == 1)
							{
								this.uiState.pushKey(1048576);
							}
							break;
					}
				}
				break;
				case 4: {
					// Type 4 and types 20 and 21 share handleTap, which reacts only to action 5.
					this.handleTap(event.action, item.param, event);
				}
				break;
				case 5:
				case 23: {
					int action = event.action;
					int param = item.param;
					boolean isKey = false;
					if (param == 0)
					{
						param = 20;
					}
					if (BitUtil.split(param)[0] == 0)
					{
						isKey = true;
					}
					switch (action)
					{
						// Types 5 and 23 behave as held keys: action 0 presses the bit and action
						// 6 or 10 releases it. A packed parameter is written on press and has
						// nothing to release.
						case 0:
							if (isKey)
							{
								this.uiState.pressKey(1 << param);
							}
							else
							{
								this.refreshSlot(param, event.item);
							}
							break;
						case 6:
						case 10:
							if (isKey)
							{
								this.uiState.releaseKey(1 << param);
							}
							break;
					}
				}
				break;
				case 6: {
					int action = event.action;
					int param = item.param;
					boolean isKey = false;
					if (param == 0)
					{
						param = 20;
					}
					if (BitUtil.split(param)[0] == 0)
					{
						isKey = true;
					}
					switch (action)
					{
						// Type 6 presses on action 0 and has no release branch.
						case 0:
							if (isKey)
							{
								this.uiState.pressKey(1 << param);
							}
							else
							{
								this.refreshSlot(param, event.item);
							}
							break;
					}
				}
				break;
				case 7: {
					int action = event.action;
					int param = item.param;
					boolean isKey = false;
					if (param == 0)
					{
						param = 20;
					}
					if (BitUtil.split(param)[0] == 0)
					{
						isKey = true;
					}
					switch (action)
					{
						// Type 7 acts on action 1 instead of action 0.
						case 1:
							if (isKey)
							{
								this.uiState.pressKey(1 << param);
							}
							else
							{
								this.refreshSlot(param, event.item);
							}
							break;
					}
				}
				break;
				case 8: {
					int action = event.action;
					int param = item.param;
					// タブ表示中の施設画面を探す
					Task tabTask = null;
					// Finds the first task on the stack that is a facility screen with screenId 2;
					// it is the target when type-9 items are present.
					for (int n = 0; n < this.stage.size(); ++n)
					{
						Task task = this.stage.getTask(n);
						if (task.getFormType() == 4 && ((FacilityScreen) task).screenId == 2)
						{
							tabTask = task;
							break;
						}
					}
					switch (action)
					{
						case 1:
						case 2:
							// Without any type-9 item, a type-8 tab acts as a plain setting
							// button.
							if (this.findItem(9) == null)
							{
								this.refreshSlot(param, event.item);
								if (action == 1)
								{
									this.uiState.pushKey(1048576);
								}
							}
							else
							{
								// With type-9 items present, a tab whose value already matches
								// does nothing; otherwise the current task is cancelled first and
								// the value is then written to the tab screen, with its links.
								if (readIndex(tabTask, param) != (0xffff & param))
								{
									// 値が異なるとき
									this.stage.cancelTask(this.stage.getCurrentTask());
									refreshAllItems(tabTask, ~0xffff & param, BitUtil.split(param)[1], event.item);
								}
							}
							break;

					}
				}
				break;
				case 9: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 1:
						case 2:
							this.refreshSlot(param, event.item);
							if (action == 1)
							{
								this.uiState.pushKey(1048576);
							}
							break;

					}
				}
				break;
				case 10: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 1:
						case 2:
							this.refreshSlot(param, event.item);
							if (action == 1)
							{
								// Flag 16 makes a confirm need two taps: the first tap on an item
								// records its id, and a tap on the item already recorded pushes
								// the confirm key. Both taps still write the setting.
								if (item.hasFlag(16) && this.lastSelectedId != item.getId())
								{
									this.lastSelectedId = event.item.getId();
								}
								else
								{
									this.uiState.pushKey(1048576);
								}
							}
							break;

					}
				}
				break;
				case 11: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 1:
						case 2:
							this.refreshSlot(param, event.item);
							if (action == 1)
							{
								if (item.hasFlag(16) && this.lastSelectedId != item.getId())
								{
									this.lastSelectedId = event.item.getId();
								}
								else
								{
									this.uiState.pushKey(1048576);
								}
							}
							break;

					}
				}
				break;
				case 12:
				case 14:
				case 15: {
					int action = event.action;
					int param = item.param;
					// values[0] is the total row count, [1] the visible count, and the optional
					// [2] the slot of a linked cursor, -1 when absent.
					int[] values = event.item.option.values;
					int slotNum = values[0];
					int slotShow = values[1];
					int cursorSlotNum;
					if (2 < values.length)
					{
						cursorSlotNum = values[2];
					}
					else
					{
						cursorSlotNum = -1;
					}
					int newIndex = Integer.MAX_VALUE;
					switch (action)
					{
						case 8:
							// Action 8 scrolls by a relative delta and action 9 jumps to an
							// absolute index; any other action leaves newIndex at MAX_VALUE and
							// changes nothing.
							newIndex = getIndex(param) + event.delta;
							break;
						case 9:
							newIndex = event.delta;
							break;

					}
					if (newIndex != Integer.MAX_VALUE)
					{
						// The index stays within 0 to total minus visible: 20 rows with 5 shown,
						// at 14 with delta +3, gives 17, clamped to 15.
						if (newIndex > slotNum - slotShow)
						{
							newIndex = slotNum - slotShow;
						}
						if (newIndex < 0)
						{
							newIndex = 0;
						}
						if (this.getIndex(param) != newIndex)
						{
							// The step actually taken is measured before the write, so the linked
							// cursor moves by the clamped amount.
							int moveIndex = newIndex - this.getIndex(param);
							this.refreshItem(param, newIndex, event.item);
							// 連動するカーソルも移動させる
							if (cursorSlotNum != -1)
							{
								int cursorIndex = 0;
								int index = this.getIndex(cursorSlotNum);
								if (item.type == 14)
								{
									// For type 14 the cursor moves twice the scroll step and only
									// a negative result is reset to 0; the other types also cap
									// the cursor at the last row.
									int next = index + moveIndex * 2;
									if (next >= 0)
									{
										cursorIndex = next;
									}
								}
								else
								{
									int next = index + moveIndex;
									if (next >= 0)
									{
										cursorIndex = next;
									}
									if (cursorIndex >= slotNum)
									{
										cursorIndex = slotNum - 1;
									}
								}
								this.refreshItem(cursorSlotNum, cursorIndex, event.item);
							}
						}
					}
				}
				break;
				case 13: {
					int action = event.action;
					int param = item.param;
					Cell slotData = event.item.option;
					int slotNum = slotData.values[0];
					int slotShow = slotData.values[1];
					int cursorSlotNum;
					if (2 < slotData.values.length)
					{
						cursorSlotNum = slotData.values[2];
					}
					else
					{
						cursorSlotNum = -1;
					}
					if (cursorSlotNum != -1)
					{
						int add = 0xffff & param;
						switch (action)
						{
							// Action 13 moves the cursor one row up (low half 0) or down (low half
							// 1) within 0 to total minus 1, and the scroll position then follows
							// it.
							case 13:
								if (add == 0 && this.getIndex(cursorSlotNum) > 0)
								{
									this.refreshItem(cursorSlotNum, this.getIndex(cursorSlotNum) - 1, event.item);
								}
								if (add == 1 && this.getIndex(cursorSlotNum) < slotNum - 1)
								{
									this.refreshItem(cursorSlotNum, this.getIndex(cursorSlotNum) + 1, event.item);
								}
								// A cursor below the window scrolls so it sits on the last visible
								// row: 5 shown, scroll 0, cursor 5 gives scroll 1.
								if (this.getIndex(cursorSlotNum) >= this.getIndex(param) + slotShow)
								{
									//下にずれた時
									this.refreshItem(param, this.getIndex(cursorSlotNum) - (slotShow - 1), event.item);
								}
								if (this.getIndex(cursorSlotNum) < this.getIndex(param))
								{
									this.refreshItem(param, this.getIndex(cursorSlotNum), event.item);
								}
								// Pulls the scroll back until the window no longer passes the end
								// of the list.
								while ((this.getIndex(param) > 0) && (slotNum < this.getIndex(param) + slotShow))
								{
									this.refreshItem(param, this.getIndex(param) - 1, event.item);
								}
								break;
						}
					}
				}
				break;
				case 16: {
					int action = event.action;
					switch (action)
					{
						case 0: {
							// The full-screen type-16 item sees every touch. The record is cleared
							// when nothing holds the recorded item or a scroll bar of type 12, 14
							// or 15; action 0 also restarts the blink, and action 7 checks only
							// the recorded item.
							this.slotFrame = 0;
							if (this.findPressedItem(12, 0) == null &&
									this.findPressedItem(14, 0) == null &&
									this.findPressedItem(15, 0) == null &&
									(this.lastSelectedId == -1L ||
											this.findItemById(this.lastSelectedId, 0) == null))
								MenuScene.resetSlotTracking();
						}
						break;

						case 1: {
							if (this.lastSelectedId != -1L &&
									this.findPressedItem(12, 1) == null &&
									this.findPressedItem(14, 1) == null &&
									this.findPressedItem(15, 1) == null &&
									this.findItemById(this.lastSelectedId, 1) == null)
							{
								MenuScene.resetSlotTracking();
							}
						}
						break;
						case 7: {
							if (this.lastSelectedId != -1L &&
									this.findItemById(this.lastSelectedId, 7) == null)
							{
								MenuScene.resetSlotTracking();
							}
						}
						break;
					}
				}
				break;
				case 17:
				break;
				case 19: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 9:
							// Action 9 writes the slider's new stop index from the event.
							this.refreshItem(param, event.value, event.item);
							break;
					}
				}
				break;
				case 20:
				case 21: {
					this.handleTap(event.action, item.param, event);
				}
				break;
				case 22: {
					int action = event.action;
					int param = item.param;
					switch (action)
					{
						case 13:
							// Menu cursors (type 22) write their packed parameter on action 13.
							this.refreshSlot(param, event.item);
							break;
					}
				}
				break;
			}
		}
	}
	/**
	 * 描画処理が呼び出されるタイミングに合わせて処理が呼び出されます。
	 * @param g グラフィック処理クラスのインスタンス
	 */
	@Override
	public final void preDraw(Graphics g)
	{
		// Adds nothing to the base class.
		super.preDraw(g);
	}
	
	/**
	 * スクロール用のアイテムと点滅枠を描画します。
	 * @param g グラフィック処理クラスのインスタンス
	 */
	@Override
	public final void drawItems(Graphics g)
	{
		Item iMin = null;
		Item iMax = null;
		Item scrollBar = null;
		boolean hasTwoTapItem = false;
		int count = this.getItemCount();
		for (int i = 0; i < count; ++i)
		{
			Item item2 = this.getItem(i);
			// Scans once: the last scroll bar of type 12 or 15 wins, the type-11 rows with the
			// smallest and largest low half of param are found, and any flag-16 item is noted.
			if (item2.type == 12 || item2.type == 15)
			{
				scrollBar = item2;
			}
			else if (item2.type == 11)
			{
				short y = BitUtil.split(item2.param)[1];
				if (iMin == null || BitUtil.split(iMin.param)[1] > y)
				{
					iMin = item2;
				}
				if (iMax == null || BitUtil.split(iMax.param)[1] < y)
				{
					iMax = item2;
				}
			}
			if (item2.hasFlag(16))
			{
				hasTwoTapItem = true;
			}
		}
		//1番目の枠上 最後は枠下に広げる
		if (iMin != null)
		{
			// The first row gains 10 units above and the last row 10 below, which widens the touch
			// target at the edges of the list.
			iMin.y -= 10;
			iMin.height += 10;
		}
		if (iMax != null)
		{
			iMax.height += 10;
		}
		
		if (iMin != null && scrollBar != null)
		{
			//スライド領域の作成
			int[] list = new int[scrollBar.option.values.length];
			// Each scroll zone gets its own copy of the bar's values, keeping values[2] so onEvent
			// can move the linked cursor.
			System.arraycopy(scrollBar.option.values, 0, list, 0, list.length);
			Cell link = Cell.of(list);
			
			// 上にスライドする領域
			if (this.isFocused(11, iMin.param) || this.isFocused(13, scrollBar.param | 0))
			{
				// Zones are added only while the edge row or the zone itself is focused: the up
				// zone runs from the top of the content to the first row, and the down zone is 240
				// units tall below the last row. The low bit of param gives the direction.
				this.addItem(13, iMin.x, 0, iMin.width, iMin.y, scrollBar.param | 0, link);
			}
			
			// 下にスライドする領域
			if (this.isFocused(11, iMax.param) || this.isFocused(13, scrollBar.param | 1))
			{
				this.addItem(13, iMax.x, iMax.height + iMax.y, iMax.width, 240, scrollBar.param | 1, link);
			}
		}
		if (scrollBar != null && scrollBar.option.values[0] <= scrollBar.option.values[1])
		{
			// When all rows fit, flag 2 is set on the bar, the bar moves 20 units right and every
			// row is widened by 20 to fill the space.
			scrollBar.option.flags |= 2;
			scrollBar.x += 20;
			for (int i = 0; i < count; ++i)
			{
				Item it = this.getItem(i);
				if (it.type == 11)
				{
					it.width += 20;
				}
			}
		}
		if (hasTwoTapItem)
		{
			// The catch item that lets onEvent clear a two-tap record when a touch lands
			// elsewhere.
			this.addItem(16, 0, 0, this.getContentWidth(), this.getContentHeight(), 0, Cell.of(1));
		}
		
		int offX = g.getOriginX();
		int offY = g.getOriginY();
		int oldZoom = g.getZoom();
		// Blink frames are drawn in the scene's own coordinates, with the origin at the scene
		// position in display units; the zoom is restored afterwards.
		g.setOrigin(this.getX() * 100 / this.app.getDisplayScale(), this.getY() * 100 / this.app.getDisplayScale());
		g.setZoom(this.getScale() + 1);
		for (int i = 0; i < this.pendingRects.size(); ++i)
		{
			int[] rect = this.pendingRects.elementAt(i);
			if (rect[0] == 0)
			{
				int x = rect[1];
				int top = rect[2];
				int width = rect[3];
				int height = rect[4];
				int framesPerStep;
				// Rectangles more than 30 units in both directions are inset (4 across, 3 down)
				// and step through the blink more slowly, 3 frames per step instead of 2.
				if (rect[3] > 30 && rect[4] > 30)
				{
					x += 4;
					top += 3;
					width -= 8;
					height -= 6;
					framesPerStep = 3;
				}
				else
				{
					framesPerStep = 2;
				}
				// 点滅の明るさ
				int blinkStep = this.slotFrame / framesPerStep % 6;
				int alpha;
				if (blinkStep == 0)
				{
					alpha = 255;
				}
				else if (blinkStep == 1)
				{
					alpha = 224;
				}
				else if (blinkStep == 2)
				{
					alpha = 192;
				}
				else if (blinkStep == 3)
				{
					alpha = 160;
				}
				else if (blinkStep == 4)
				{
					alpha = 128;
				}
				else
				{
					alpha = 96;
				}
				int fx = x + 2;
				int fy = top - 3;
				int fw = width - 4;
				int fh = height + 6;
				g.setBlend(1, alpha, 255 - alpha);
				// The frame has three parts, sprite 8 on the left, 9 stretched across and 10 on
				// the right; from step 1 on, a second copy grows by the step on every side, giving
				// an expanding glow.
				drawFrame(g, fx - 5, fy, 5.0F, fh, 8);
				drawFrame(g, fx, fy, fw, fh, 9);
				drawFrame(g, fx + fw, fy, 5.0F, fh, 10);
				
				if (blinkStep > 0)
				{
					drawFrame(g, fx - 5 - blinkStep, fy - blinkStep, 5.0F, blinkStep * 2 + fh, 8);
					drawFrame(g, fx - blinkStep, fy - blinkStep, blinkStep * 2 + fw, blinkStep * 2 + fh, 9);
					drawFrame(g, fx + fw + blinkStep, fy - blinkStep, 5.0F, blinkStep * 2 + fh, 10);
				}
				// もとに戻す
				g.setBlend(0, 255, 0);
				// The counter advances once for each queued rectangle drawn, not once per frame.
				this.slotFrame = (slotFrame + 1) % Integer.MAX_VALUE;
			}
		}
		// The queue is emptied every frame, so layoutItem must queue the frame again on each pass
		// to keep it blinking.
		this.pendingRects.removeAllElements();
		
		// カウンタ更新
		this.tick = (this.tick + 1) % Integer.MAX_VALUE;
		g.setZoom(oldZoom);
		g.setOrigin(offX, offY);
		
		super.drawItems(g);
		
	}
	
	@Override
	protected final void update()
	{
		// Only records the request; render does the saving, once a frame has been drawn into the
		// buffer.
		super.update();
		// カメラキーでスクリーンショットの保存を要求する
		if (this.uiState.isPressed(1 << 12))
		{
			this.saveRequested = true;
		}
	}
	
	/**
	 * 画面を描画します。
	 * @param g グラフィック処理クラスのインスタンス
	 */
	@Override
	public final void render(Graphics g)
	{
		
		// スクリーンショットの保存要求があれば保存する
		if (this.saveRequested)
		{
			// Before the first frame has filled the buffer the request stays pending and is
			// retried on a later call.
			if (screenBuffer != null)
			{
				// SDカードのチェック
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					
					// The storage root comes from EXTERNAL_STORAGE2, then EXTERNAL_STORAGE, and
					// finally the platform's external storage directory.
					String mountPath = System.getenv("EXTERNAL_STORAGE2");
					if (mountPath == null)
					{
						mountPath = System.getenv("EXTERNAL_STORAGE");
					}
					if (mountPath == null)
					{
						mountPath = Environment.getExternalStorageDirectory().getPath();
					}
					
					File dir = new File(mountPath + "/kairosoft/");
					// The result of mkdirs is not checked; a failure shows up later when the file
					// is opened.
					dir.mkdirs();
					
					Date date = new Date();
					String fileName = this.fileName;
					//xxxx年xx月xx日-xx時xx分xx秒.png
					if (fileName == null)
					{
						// Without a set name the file is named by local time as
						// YYYYMMDD-hhmmss.png, correcting the year from 1900 and the month from
						// zero.
						fileName = String.format("%4d%02d%02d-%02d%02d%02d.png",
								date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
								date.getHours(), date.getMinutes(), date.getSeconds());
					}
					
					String path = dir.getAbsolutePath() + "/" + fileName;
					FileOutputStream out = null;
					Bitmap captureImage = null;
					
					try
					{
						Bitmap bmp = (Bitmap) this.screenBuffer.getNativeImage();
						// With scalePercent 0 a screen-sized image is composed: black background,
						// the buffer at the scene position, then the GameState layer on top. Any
						// other value scales only the buffer, so 50 halves each side.
						if (this.scalePercent == 0)
						{
							Image saveImage = Image.createImage(uiState.getWidth(), uiState.getHeight(), false, Bitmap.Config.ARGB_8888);
							
							Graphics sg = saveImage.getGraphics();
							sg.setRgb(0, 0, 0);
							sg.fillRect(0.0F, 0.0F, saveImage.getWidth(), saveImage.getHeight());
							sg.drawImage(this.screenBuffer, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0, 0, this.screenBuffer.getWidth(), this.screenBuffer.getHeight());
							GameState.getInstance().render(sg);
							captureImage = (Bitmap) saveImage.getNativeImage();
							
						}
						else
						{
							captureImage = Bitmap.createScaledBitmap(bmp,
									bmp.getWidth() * this.scalePercent / 100,
									bmp.getHeight() * this.scalePercent / 100, true);
						}
						out = new FileOutputStream(path);
						Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
						// A .jpg or .jpeg name selects JPEG and any other name PNG; quality 100
						// matters only for JPEG.
						String lowerName = fileName.toLowerCase();
						if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg"))
						{
							format = Bitmap.CompressFormat.JPEG;
						}
						boolean result = captureImage.compress(format, 100, out);
						if (!result)
						{
							throw new Exception("compress result=" + result);
						}
						
						out.flush();
						
						// The newline splits directory and file name for the message shown by the
						// posted task on the handler's thread.
						this.savedPath = dir.getAbsolutePath() + "/\n" + fileName;
						
						this.app.getHandler().post(
								new ShowDoneTask(this));
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						this.savedPath = "キャプチャに失敗しました\n" + e;
						
						this.app.getHandler().post(
								new CaptureFailedTask(this));
					}
					finally
					{
						try
						{
							if (out != null)
							{
								out.close();
							}
						}
						catch (Exception ee)
						{
						}
						if (captureImage != null)
						{
							captureImage.recycle();
						}
						// The request is cleared after success or failure alike, so a failed save
						// is not retried every frame; the captured bitmap is recycled either way.
						this.saveRequested = false;
					}
				}
				else
				{
					// Without mounted external storage a message is posted and the request
					// dropped.
					this.savedPath = "SDカードがありません";
					this.app.getHandler().post(
							new SdCardMissingTask(this));
					
					this.saveRequested = false;
				}
			}
		}
		int scale = this.app.getDisplayScale();
		// Buffer size in unscaled units: a width of 960 at display scale 200 gives 480.
		int width = this.getWidth() * 100 / scale;
		int height = this.getHeight() * 100 / scale;
		// 描画サイズが異なる場合、再作成
		if (this.screenBuffer == null ||
				this.screenBuffer.getWidth() != width ||
				this.screenBuffer.getHeight() != height)
		{
			if (this.screenBuffer != null)
			{
				// The old canvas and buffer are released before new ones replace them.
				this.screenCanvas.release();
				this.screenBuffer.dispose();
			}
			
			this.screenBuffer = Image.createImage(width, height);
			this.screenCanvas = this.screenBuffer.getGraphics();
			
			// After a resize every task is invalidated; a city view at the bottom of the stack
			// (form type 2) is also rebuilt. The stack must hold at least one task.
			Task bottomTask = this.stage.getTask(0);
			
			this.stage.invalidate();
			if (bottomTask.getFormType() == 2)
			{
				((CityView) bottomTask).rebuild();
			}
		}
		
		// beginFrame may return a different Graphics, so the field is reassigned before tasks draw
		// into it.
		this.screenCanvas = this.uiState.beginFrame(
				this.screenCanvas);
		this.screenCanvas.setCursorList(this.cursorLayer);
		this.stage.drawAll(this.screenCanvas);
		this.uiState.endFrame(this.screenCanvas);
		
		g.drawImage(this.screenBuffer, this.getX(), this.getY(), this.getWidth(),
				this.getHeight(), 0, 0, this.screenBuffer.getWidth(),
				this.screenBuffer.getHeight());
		
		if (this.animStep != 0)
		{
			// Once started, the counter advances every frame; nothing in this class sets it back
			// to 0.
			++this.animStep;
		}
		Task currentTask = this.stage.getCurrentTask();
		if (currentTask != null && currentTask.getFormType() == 4)
		{
			FacilityScreen.fetchArgs();
			// Elapsed time since lastFrameTime in 50 ms steps; the overlay shows only for steps 0
			// to 3, the first 200 ms.
			long frames = (System.currentTimeMillis() - this.lastFrameTime) / 50L;
			if (frames < 4L)
			{
				g.setClip(this.getX(), this.getY(), this.getWidth(), this.getHeight());
				
				if (this.animStep == 0)
				{
					this.animStep = 1;
				}
				// The sprite slides from -63 to 0 horizontally as animStep grows.
				int dx = Calc.interpolate(-63, 0, 5, this.animStep, 80);
				float ratio = this.getScale() / 100.0F;
				
				int[] ip = spriteTable[12];
				int ox = dx + ip[1];
				int oy = ip[2] + 24;
				
				// It fades and grows with each step: alpha 180, 140, 100, 60 and an extra 3, 5, 7,
				// 9 units of size, centred on the sprite.
				int alpha = 180 - (int) (40L * frames);
				
				if (alpha > 0)
				{
					float growWidth = 3L + 2L * frames;
					float growHeight = frames * 2L + 3L;
					g.setBlend(1, alpha, 255 - alpha);
					g.drawImage(
							images[ip[0]],
							(ox - growWidth / 2.0F) * ratio + this.getX(),
							(oy - growHeight / 2.0F) * ratio + this.getY(),
							(ip[5] + growWidth) * ratio,
							ratio * (growHeight + ip[6]),
							ip[3],
							ip[4],
							ip[5],
							ip[6]);
					g.setBlend(0, 255, 0);
					
				}
				g.clearClip();
			}
		}
		
		// 基準線の表示
		if (GameState.getInstance().showGuides)
		{
			// Debug guides: a red horizontal line at offsetY and a vertical one at offsetX, both
			// converted to screen units.
			g.setRgb(255, 0, 0);
			g.drawLine(this.getX(), this.getY() + this.offsetY * this.getScale() / 100.0F,
					this.getX()
							+ this.getWidth(),
					this.getY() + this.offsetY * this.getScale() / 100.0F);
			g.drawLine(this.getX() + this.offsetX * this.getScale()
							/ 100.0F,
					this.getY(), this.getX() + this.offsetX
							* this.getScale() / 100.0F,
					this.getY() + this.getHeight());
		}
	}
	
	@Override
	public final boolean isOpaque()
	{
		// The scene covers its whole area, since the buffer is drawn over the full scene
		// rectangle.
		return true;
	}
	
	@Override
	public final void onOpen()
	{
		// Opening or closing the scene clears any pending two-tap selection.
		MenuScene.resetSlotTracking();
	}
	
	@Override
	public final void onClose()
	{
		MenuScene.resetSlotTracking();
	}
	
	@Override
	public final void onStart()
	{
	}
	
	@Override
	public final void onStop()
	{
	}
	
	/**
	 * コンテンツの全体の幅を取得
	 * @return コンテンツの全体の幅
	 */
	public final int getContentWidth()
	{
		// Width in unscaled layout units: 960 at scale 150 gives 640.
		return this.getWidth() * 100 / this.getScale();
	}
	
	/**
	 * コンテンツの全体の高さを取得
	 * @return コンテンツの全体の高さ
	 */
	public final int getContentHeight()
	{
		return this.getHeight() * 100 / this.getScale();
	}
	
	public final int getClipSizeY()
	{
		GameState infoPanel = GameState.getInstance();
		// In mode 2 the GameState's 82-unit band is converted to this scene's units (scale 200
		// against 100 gives 164); in any other mode there is no clip.
		return (infoPanel.getMode() == 2) ? infoPanel.getScale()
				* 82 / this.getScale() : 0;
	}
}
