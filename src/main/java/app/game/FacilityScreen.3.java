package app.game;

import java.util.Vector;
import ralrarex.android.res.Tint;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.StringUtil;
import app.menu.MenuScene;
import app.records.Campaign;
import app.records.Card;
import app.records.ScheduledItem;
import app.records.Track;
import records.Unit;
import game.state.GameEngine;
import world.Guest;
import world.GuestGroup;
import world.PlacedFacility;

public final class FacilityScreen extends GameForm {

	protected static final String[] optionLabels = { "\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
			"\u52b9\u679c\u97f3", "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2" };
	protected static final boolean[] menuToggles = { true, true, false, false, false, false };
	public int busyFlag;
	public int kind;
	public long startTime;
	public Object payload;
	private int itemCount;
	private int scrollOffset;
	private Sprite[] animations;
	private int animDelay;
	private long[] timestamps;
	private int columnCount;
	private int animFrame;
	private int spriteFrame;
	private TextBox panel;
	private String lines[];
	private int lineIndex;
	private String key;
	private int lastIndex;
	private int waitTime;
	private int[] animOrder;
	private int[] rowValues;
	private String[] labels;
	public int extraCount;
	public int detailIndex;
	public int tab;
	public int cursor2;
	public Guest gameCard;
	public GuestGroup guestGroup;
	public Card roomType;
	public Unit unit;
	public ScheduledItem plan;
	public Campaign amenityInfo;
	public int[] choiceIndices;
	public int counts[];
	public int[] values;
	public int[][] table;
	public Vector itemList;
	public Vector entries;
	public boolean[] flags;
	public int[] selections;
	public int resultCode = -1;
	public int screenId;
	private int cursor3;
	private int animA;
	private int animB;

	// Draws the pages of the inn, guest, item and investment screens.
	private void drawPage(Graphics g) {
		int[] r;
		int tx; // x of main content
		int by; // baseline y (below title)
		String s;

		if ((screenId == 17) || (screenId == 35) || (screenId == 41)) {
			if (!GameEngine.canOpen(this)) {
				return;
			}
			if (screenId == 17) {
				s = "\u65b0\u3057\u3044\u65bd\u8a2d";
			} else {
				s = "";
			}
			if (screenId == 35) {
				s = "\u65b0\u3057\u3044\u5ba2\u5c64";
			}
			if (screenId == 41) {
				s = "\u65b0\u3057\u3044\u52b9\u80fd";
			}
			app.drawTitleBar(g, 200, 170, 0, s);
			app.drawPanelFrame(g, 26, 54, 212, 199);
			int c = animOrder[tab];

			animations[c].frames[0].draw(g, 29, 58, animations[c].images, 0);
			if ((screenId == 17) || (screenId == 41)) {
				animations[c].frames[2].draw(g, 29, 58, animations[c].images, spriteFrame);
				spriteFrame = (spriteFrame + 1) % animations[c].frames[2].frameCount();
			} else {
				if (screenId == 35) {
					int row = 13;
					if ((columnCount % 32) < 16) {
						row = 21;
					}
					app.drawCharacter(g, 100, 137, row, columnCount % app.spriteSheet.frames[row].frameCount(),
							app.characters[2]);
				}
			}
			animFrame++;
			// the message box opens a little more each frame
			int height = animFrame * 3;
			if (height >= 49) {
				height = 49;
			}
			if (screenId == 17) {
				Sprite banner = app.spriteSetA;
				if (unit.unitCost >= 100) {
					Sprite largeBanner = app.spriteSetB;
				}
				animations[c].drawFrame(g, 120, 98, 1);

				g.clipRect(84, 66, 72, 64);
				app.drawItem(g, unit, 90, 97, false, GameEngine.maxInt(unit.minCount, 0));
				g.resetClip();
			} else {
				if (screenId == 35) {
					if (busyFlag == 1) {
						for (int x = 0; x < choiceIndices.length; x++) {
							app.drawCharacter(g, (x * 20) + 140, 137, 1,
									columnCount % app.spriteSheet.frames[2].frameCount(), app.characters[choiceIndices[x]]);
						}
						app.drawCounter(g, 140, 107, 15, columnCount);
					} else {
						for (int x = 0; x < choiceIndices.length; x++) {
							app.drawCharacter(g, (x * 20) + 140, 137, 2,
									columnCount % app.spriteSheet.frames[2].frameCount(), app.characters[choiceIndices[x]]);
						}
					}
				} else {
					if (screenId == 41) {
						animations[c].drawFrame(g, 120, 98, 1);

						g.clipRect(84, 66, 72, 64);
						app.drawItem(g, app.shopItems[69], 90, 97, false, 0);
						int row = (columnCount + 1) % 24 < 15 || 23 <= (columnCount + 1) % 24 ? 32 : 6;
						app.drawCharacter(g, 120, 105, row, app.characters[2], 8);
						g.resetClip();
					}
				}
			}
			g.clipRect(28, 146, 182, height);
			if (screenId == 17) {
				s = new StringBuilder().append((!unit.hasFlag(64)) ? translate("\u65b0\u305f\u306b") : "")
						.append(formatTemplate(
								"<co=3c64c8><0></co>\u304c<br>\u5efa\u7bc9\u51fa\u6765\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f!!",
								unit.unitName))
						.toString();
			} else {
				s = null;
			}
			if (screenId == 35) {
				if (choiceIndices.length == 1) {
					s = formatTemplate(
							"\u65b0\u305f\u306b<co=3c64c8><0></co>\u3055\u3093\u304c<br>\u5ba2\u5c64\u306b\u8ffd\u52a0\u3055\u308c\u307e\u3057\u305f!!",
							app.characters[choiceIndices[0]].name);
				} else {
					s = formatCount(
							"\u65b0\u305f\u306b<0>\u4eba\u306e\u304a\u5ba2\u69d8\u304c<br>\u5ba2\u5c64\u306b\u8ffd\u52a0\u3055\u308c\u307e\u3057\u305f!!",
							choiceIndices.length);
				}
			}
			if (screenId == 41) {
				s = formatTemplate(
						"\u6e29\u6cc9\u306b\u65b0\u3057\u3044\u52b9\u80fd<br><co=3c64c8><0></co>\u304c<br>\u898b\u3064\u304b\u308a\u307e\u3057\u305f!!",
						amenityInfo.campaignName);
			}
			TextBox.drawWrapped(g, s, 28, 146, 182, 44, Graphics.rgb(37, 35, 54), 4);
			g.resetClip();
			if (animFrame >= 17) {
				app.sprites.frames[8].draw(g, 203, 201, app.sprites.images);
				MenuScene.createDefaultCursor();
			}
			return;
		}

		// ============================================================
		// 旅館情報
		// ============================================================
		if (screenId == 18) {
			r = layoutPanelWith(g, 218, 202, "\u65c5\u9928\u60c5\u5831 " + (tab + 1) + "/3", 8, 24, 21, 80, 7);
			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(app.saveData.titles[0], 120, by, 2);

				int yy = r[6] + 7 + 6;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u7372\u5f97\u30c8\u30ed\u30d5\u30a3\u30fc", tx, yy);
				int iconY = yy + 50;
				int iconX = tx + 6;
				for (int i = 0; i < app.trophies.length; i++) {
					int x = iconX + i * 24;
					if (app.trophies[i].earned) {
						app.drawTrophy(g, app.trophies[i], x, iconY, columnCount);
					} else {
						// trophy not yet earned
						g.setBlend(0, 0, 0);
						int top = app.sprites.frames[77].getPart(app.trophies[i].spriteIndex, 0)[5];
						int[] part = app.sprites.frames[77].getPart(app.trophies[i].spriteIndex, 2);
						g.drawRegion(app.sprites.images[part[1]], part[6] + x, part[7] + iconY + top, part[2],
								part[3] + top, part[4], part[5] - top);
						g.setBlend(0, 255, 0);
					}
				}
				int row = iconY + 6;
				int valueX = 150;
				int boxX = 90;
				int boxW = 122;
				if (!isLocaleJapan()) {
					valueX = 155;
					boxX = 100;
					boxW = 112;
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6700\u9ad8\u666f\u8272 ", tx, row);
				if (cursor3 == 0) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, row - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, row - 1, boxW, 14, 131072);
				int best = 0;
				for (int i = 0; i < app.mapData.cards.size(); i++) {
					PlacedFacility facility = (PlacedFacility) app.mapData.cards.elementAt(i);
					best = facility.hasFlag(131072) && facility.hasFlag(32768) && best < facility.sceneryValue
							? facility.sceneryValue
							: best;
				}
				if (best == 0) {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString("--", valueX, row, 2);
				} else {
					app.drawText(g, 74, String.valueOf(best), valueX, row, 2);
				}
				if (cursor3 == 0) {
					app.sprites.frames[0].draw(g, 220, row + 6, app.sprites.images);
				}
				row += 16;
				int guests = 0;
				for (int i = 0; i < app.characterList.size(); i++) {
					Guest guest = (Guest) app.characterList.elementAt(i);
					if (guest.state == 1 && (guest.room != null)) {
						guests++;
					}
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5bbf\u6cca\u5ba2", tx, row);
				if (cursor3 == 1) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, row - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, row - 1, boxW, 14, 131073);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u4eba", guests), valueX, row, 2);
				if (cursor3 == 1) {
					app.sprites.frames[0].draw(g, 220, row + 6, app.sprites.images);
				}
				row += 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u7dad\u6301\u8cbb", tx, row);
				if (cursor3 == 2) {
					g.setColor(Graphics.rgb(255, 157, 187));
					g.fillRect(boxX, row - 1, boxW, 14);
				}
				MenuScene.createCursor(g, 3, boxX, row - 1, boxW, 14, 131074);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatTemplate("<0>/\u6708", formatMoney("\u5186", (long) app.totalChips())), valueX, row, 2);
				if (cursor3 == 2) {
					app.sprites.frames[0].draw(g, 220, row + 6, app.sprites.images);
				}
				row += 16 + 4;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6765\u5ba2", tx, row);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u4eba", app.saveData.stats[22]), 115, row, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u9069\u7528\u76f8\u6027", 125, row);
				int matches = 0;
				for (int i = 0; i < app.goodsTypes.length; i++) {
					if (app.goodsTypes[i].kind == 1) {
						matches += app.mapData.counts[i];
					}
				}
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u500b", matches), r[7] - 10, row, 4);

				int fy = getOuterOffset(r[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				s = "";
				if (cursor3 == 0) {
					s += "\u65c5\u9928\u5185\u306e\u65bd\u8a2d\u3067\u6700\u3082\u826f\u3044\u666f\u8272\u3067\u3059";
				}
				if (cursor3 == 1) {
					s += "\u73fe\u5728\u5bbf\u6cca\u3057\u3066\u3044\u308b\u4eba\u6570\u3067\u3059";
				}
				if (cursor3 == 2) {
					s += "\u6bce\u6708\u5f15\u304b\u308c\u308b\u7dad\u6301\u8cbb\u306e\u5408\u8a08\u3067\u3059";
				}
				g.drawString(s, 120, fy, 2);
			} else {
				if (tab == 1) {
					int lx = tx - 10;
					String[] ss = new String[] { "\u5e74\u9593\u53ce\u652f", "\u6708\u9593\u53ce\u652f" };
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString(ss[cursor3], lx + 10, by);
					g.drawString("\u53ce\u5165", lx + 88, by);
					g.drawString("\u652f\u51fa", lx + 166, by);

					drawBadge(g, r, 2, 1, 131072);

					int x = r[9] + 10;
					int top = r[6];
					long[][] ixs = app.monthlyCounters[(cursor3 + 1) % 2];
					long incomeTotal = 0L;
					long spendingTotal = 0L;
					for (int i = 0; i <= 7; i++) {
						int cur = top + 9 + i * 16;
						long income;
						long spending;
						if (i == 7) {
							s = "\u5408\u8a08";
							income = incomeTotal;
							spending = spendingTotal;
						} else {
							s = GameEngine.expenseNames[i];
							income = ixs[0][i];
							spending = ixs[1][i];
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
						g.drawString(loadFont("10,,+1"), s, x + 36 + shift, cur, 4);
						int[] incomeColumn = app.drawRowBox(x + 36 + 5 + shift, r[7] - 10, 5, 0, 2);
						if (BitUtil.hasBit(GameEngine.expenseKinds[i], 1)) {
							g.setColor(Graphics.rgb(30, 30, 230));
							g.drawString(loadFont("10,,+1"), formatMoney("\\", income), incomeColumn[1], cur, 4);
						}
						int[] spendingColumn = app.drawRowBox(x + 43, r[7] - 10, 5, 1, 2);
						if (BitUtil.hasBit(GameEngine.expenseKinds[i], 2)) {
							g.setColor(Graphics.rgb(230, 30, 30));
							g.drawString(loadFont("10,,+1"), formatMoney("\\", spending), spendingColumn[1], cur, 4);
						}
						g.setColor(Graphics.rgb(240, 240, 255));
						g.drawLine(x + 24, cur + 12, r[7] - 6, cur + 12);
					}
					int fy = getOuterOffset(r[8]);
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString("\u6765\u5ba2", x + 100, fy);
					g.drawString("\u4eba", r[7] - 10, fy, 4);
					g.setColor(Graphics.rgb(30, 30, 230));
					g.drawString(String.valueOf(ixs[0][7]), r[7] - 10 - 14, fy, 4);
				} else {
					if (tab == 2) {
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString("\u5bbf\u6cca\u8a18\u9332", tx, by);
						g.drawString("\u4f7f\u7528\u91d1\u984d", r[7] - 10, by, 4);

						drawBadge(g, r, app.logEntries.size() + 1, 7, -1);

						int yy = r[6] + 7 + 4;
						g.setColor(Graphics.rgb(206, 187, 153));
						g.drawLine(tx + 30 + 3, r[6] + 2, tx + 30 + 3, r[8] - 3);
						for (int i = 0; i < 7; i++) {
							int index = scrollOffset + i;
							int[] entry;
							if (((index - 1) >= 0) && ((index - 1) < app.logEntries.size())) {
								entry = (int[]) app.logEntries.elementAt(index - 1);
							} else {
								entry = null;
							}
							if ((index == 0) || (entry != null)) {
								if ((index != 0) && (entry[2] != 3)) {
									int who = entry[1];
									int hour = entry[0] / 60;
									int minute = entry[0] % 60;
									if (entry[2] == 0) {
										g.setColor(Graphics.rgb(255, 220, 128));
										g.fillRect(tx, yy - 1, 30, 14);
									}
									if (entry[2] == 1) {
										g.setColor(Graphics.rgb(128, 160, 255));
										g.fillRect(tx, yy - 1, 30, 14);
									}
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawString(hour + ":" + StringUtil.padLeft(String.valueOf(minute), '0'), tx + 30, yy, 4);
									app.drawCharacter(g, tx + 40 + 6, yy + 12, 28, app.characters[who], 0);
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawString(loadFont("10,,+1"), app.characters[who].name, tx + 40 + 20, yy);
									if (entry[2] == 0) {
										g.drawString(loadFont("10,,+1"), "\uff81\uff6a\uff6f\uff78\uff72\uff9d", r[7] - 10, yy, 4);
									}
									if (entry[2] == 1) {
										g.drawString(loadFont("10,,+1"), formatMoney("\u5186", (long) entry[3]), r[7] - 10,
												yy, 4);
									}
									if (entry[2] == 2) {
										g.drawString(loadFont("10,,+1"),
												formatCount("\u9023\u6cca <0>\u65e5\u76ee", entry[3]), r[7] - 10, yy, 4);
									}
								} else {
									// month header row
									g.setColor(Graphics.rgb(60, 100, 200));
									g.fillRect(tx - 1, yy - 1, (r[7] - 10) - tx + 2, 14);
									int month = app.saveData.stats[1];
									if (index != 0) {
										month = entry[3];
									}
									g.setColor(Graphics.rgb(255, 255, 255));
									month++;
									g.drawString(formatCount("<0>\u6708", month), tx + 6, yy);
								}
								yy += 18;
							}
						}
						int fy = getOuterOffset(r[8]);
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString(formatCount(
								"\u5bbf\u6cca\u8a18\u9332\u3092\u6700\u5927 <0>\u4ef6\u8868\u793a\u3057\u307e\u3059",
								60), 120, fy, 2);
					}
				}
			}
			return;
		}

		// ============================================================
		// ターゲット客層
		// ============================================================
		if (screenId == 20) {
			r = layoutPanelWith(g, 218, 154, "\uff80\uff70\uff79\uff9e\uff6f\uff84\u5ba2\u5c64", 8, 24, 21, 80, 0);
			app.drawPanelFrame(g, r[9], r[6], r[7], r[8]);

			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			app.drawCharacter(g, tx + 6, by + 12, 1, 0, app.characters[4].model);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u5ba3\u4f1d\u3092\u884c\u3046\u5ba2\u5c64\u3092\u5909\u66f4\u51fa\u6765\u307e\u3059", tx + 20, by, 1);

			int yy = (r[6] + 7) - 10;
			g.setColor(Graphics.rgb(206, 187, 153));
			g.drawLine(tx + 25, r[6] + 2, tx + 25, r[8] - 3);
			g.setColor(Graphics.rgb(0, 0, 255));
			app.sprites.drawFrame(g, tx + 5 - 3, yy + 11, 69, 0);
			app.sprites.drawFrame(g, (tx + 5) - 10, yy + 75, 68, 0);
			for (int i = 0; i < app.topSlots.length; i++) {
				int index = app.topSlots[i];
				Card card;
				if (index != -1) {
					card = app.characters[index];
				} else {
					card = null;
				}
				int[] column = app.drawRowBox(tx + 25 + 5, r[7] - 5, 2, i, app.topSlots.length);
				int x = column[0] + (column[1] - column[0]) / 2;
				int row = yy + 80 - 19;
				int frame = 0;
				if (cursor3 == i) {
					frame = columnCount % app.spriteSheet.frames[2].frameCount();
					g.setColor(Graphics.rgb(128, 200, 255));
					g.fillRect(x - 23, row - 32, 46, 40);
				}
				MenuScene.createCursor(g, 3, x - 23 - 10, row - 32 - 60, 66, 160, 0x20000 | i);
				if (card != null) {
					app.drawCharacter(g, x, row + 2, 2, frame, card);
				}
				int gaugeY = row - 48;
				GameEngine.drawGauge(g, x - 23, gaugeY, app.sprites.frames[66], app.sprites.images, 0, 1000, 1000, 46);
				app.sprites.drawFrame(g, x + 23, gaugeY, 66, 1);
				if (card != null) {
					int fill = GameEngine.minInt(card.bonusLeft * 40 / (card.getCost() - 1), 40);
					if (fill > 0) {
						gaugeY += 3;
						GameEngine.drawGauge(g, x - 23 + 3, gaugeY, app.sprites.frames[67], app.sprites.images, 0, 1000,
								1000, fill);
					}
				}
				int textY = row + 5;
				GameEngine.drawTick(g, (x - 23) - 1, textY + 10 - 1);
				if (card != null) {
					s = String.valueOf(card.startLevel);
					textY += 10;
					app.drawText(g, 29, s, x, textY + 1, 2);
				}
				if (cursor3 == i) {
					app.sprites.drawFrame(g, x - 28, row - 26, 1);
				}
			}

			int fy = getOuterOffset(r[8]);

			int index = app.topSlots[cursor3];
			Card card;
			if (index != -1) {
				card = app.characters[index];
			} else {
				card = null;
			}
			g.setColor(Graphics.rgb(30, 30, 30));
			if (card != null) {
				g.drawString(card.name, tx, fy);
			} else {
				g.drawString("\u672a\u8a2d\u5b9a", tx, fy);
			}
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u6240\u6301\u91d1", 146, fy, 4);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(card != null ? formatMoney("\u5186", (long) card.rangeLeft) : "", r[7] - 10, fy, 4);
			return;
		}

		// ============================================================
		// 宿泊客の情報
		// ============================================================
		if (screenId == 21) {
			int panelFlags = gameCard != null ? 7 : 4;
			r = layoutPanelWith(g, 218, 186, "\u5bbf\u6cca\u5ba2\u306e\u60c5\u5831 " + (tab + 1) + "/2", 8, 24, 21, 80,
					panelFlags);
			app.drawPanelFrame(g, r[9], r[6], r[7], r[8]);
			Card card = roomType;
			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(card.name, 100, by, 2);
				s = "";
				if ((gameCard.generation == 0) && BitUtil.hasBit(gameCard.flags, 4096)) {
					s = "\u65e5\u5e30\u308a";
				}
				if (gameCard.generation == 1) {
					s = "\u5bbf\u6cca";
				}
				if (gameCard.generation >= 2) {
					s = formatCount("\u9023\u6cca <0>\u65e5\u76ee", gameCard.generation);
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(s, r[7] - 10, by, 4);
				int cy = r[6] + 7 + 8;
				int xStart = tx + (95 - tx) / 2;

				app.drawCharacter(g, xStart, cy + 48 + 12, 2,
						columnCount % app.spriteSheet.frames[2].frameCount(), card);

				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u5ba2\u5c64", 100, cy);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), app.facilityTypes[card.kind].name, r[7] - 10, cy, 4);
				cy = cy + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u5bbf\u6cca ", 100, cy);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), formatCount("<0>\u56de", card.cooldown), r[7] - 10, cy, 4);
				cy = cy + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u6240\u6301\u91d1", 100, cy);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), formatMoney("\u5186", (long) gameCard.funds), r[7] - 10, cy, 4);
				cy = cy + 16;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u4eba\u6c17", 100, cy);
				cy = cy + 16;
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), GameEngine.formatYen((long) card.startLevel), r[7] - 10, cy - 2 - 16, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString(loadFont("10,,+1"), "\u6e80\u8db3\uff79\uff9e\uff70\uff7c\uff9e", 100, cy);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), card.bonusLeft + "/" + card.getCost(), r[7] - 10, cy - 2, 4);

				int yy = r[8] - 38 + 10;
				app.sprites.drawFrame(g, r[9] + 10, yy, 69);
				int x = (r[9] + 10) + 15;
				int row = yy + 2;
				GameEngine.drawGauge(g, x - 1, row, app.sprites.frames[66], app.sprites.images, 0, 1000, 1000, 168);
				app.sprites.drawFrame(g, (x + 168) - 1, row, 66, 1);
				int fill = GameEngine.minInt(card.bonusLeft * 162 / (card.getCost() - 1), 162);
				if (fill > 0) {
					GameEngine.drawGauge(g, x + 3 - 1, row + 3, app.sprites.frames[67], app.sprites.images, 0, 1000,
							1000, fill);
				}
				int fy = getOuterOffset(r[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5bbf\u6cca\u5ba2\u306e\u60c5\u5831\u3067\u3059", 120, fy, 2);
			} else if (tab == 1) {
				Vector vec = gameCard.combatLog;
				int total = vec.size() + 1;
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u65bd\u8a2d", tx, by);
				g.drawString("\u6599\u91d1", r[7] - 10, by, 4);
				g.drawString("\u6e80\u8db3", r[7] - 80, by, 4);
				drawBadge(g, r, total, 7, -1);
				int yy = r[6] + 7;
				for (int d = scrollOffset; d < (scrollOffset + 7) && d < total; d++) {
					if (d == vec.size()) {
						// totals row
						g.setColor(Graphics.rgb(206, 187, 153));
						g.drawLine(r[9] + 2, yy, r[7] - 3, yy);
						yy = yy + 4;
						g.setColor(Graphics.rgb(60, 100, 200));
						g.drawString("\u5408\u8a08", tx, yy);
						int a = 0;
						int b = 0;
						for (int i = 0; i < vec.size(); i++) {
							int[] v = (int[]) ((Object[]) vec.elementAt(i))[1];
							if (v[1] != -1) {
								a += v[1];
							}
							b = v[2] != -1 ? v[2] + b : b;
						}
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString(formatMoney("\u5186", (long) a), r[7] - 10, yy, 4);
						s = formatCount("<0>P", b);
					} else {
						Object[] pr = (Object[]) vec.elementAt(d);
						int[] v = (int[]) pr[1];
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString((String) pr[0], tx, yy);
						g.drawString(v[1] == -1 ? "" : formatMoney("\u5186", (long) v[1]), r[7] - 10, yy, 4);
						s = v[2] == -1 ? "" : formatCount("<0>P", v[2]);
					}
					g.drawString(s, r[7] - 80, yy, 4);
					yy += 16;
				}
				int fy = getOuterOffset(r[8]);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5229\u7528\u3057\u305f\u65bd\u8a2d\u306e\u5c65\u6b74\u3067\u3059", 120, fy, 2);
			}
			return;
		}

		// ============================================================
		// ターゲット客層の変更
		// ============================================================
		if (screenId == 23) {
			r = layoutPanelWith(g, 218, 186,
					"\u30bf\u30fc\u30b2\u30c3\u30c8\u5ba2\u5c64\u306e\u5909\u66f4 " + (tab + 1) + "/2", 8, 24, 21, 80, 7);
			app.drawPanelFrame(g, r[9], r[6], r[7], r[8]);
			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			if (tab == 0) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u5408\u8a08", tx, by);
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(formatCount("<0>\u7a2e\u985e", choiceIndices.length - 1), tx + 65, by, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u6240\u6301\u91d1", r[7] - 10, by, 4);
			} else {
				if (isLocaleJapan()) {
					app.sprites.drawFrame(g, 54, by - 1, 32, 1);
				} else {
					app.sprites.drawFrame(g, 86, by - 1, 32, 1);
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawString("\u304c\u591a\u3044\u307b\u3069\u6e80\u8db3\u3057\u96e3\u3044", 130, by, 2);
			}
			drawBadge(g, r, choiceIndices.length, 5, 131072);
			int x = tx;
			int cy = (r[6] + 7) + 3;
			for (int d = 0; d < 5; d++) {
				int cur = scrollOffset + d;
				if (cur < choiceIndices.length) {
					Card card;
					if (choiceIndices[cur] != -1) {
						card = app.characters[choiceIndices[cur]];
					} else {
						card = null;
					}
					if (GameEngine.indexOf(app.topSlots, choiceIndices[cur]) != -1) {
						g.setColor(Graphics.rgb(200, 255, 200));
						g.fillRect(x - 1, cy - 1, (r[7] - 10) - x + 1, 19);
					}
					if (cursor3 == cur) {
						g.setColor(Graphics.rgb(200, 200, 255));
						g.fillRect(x - 1, cy - 1, (r[7] - 10) - x + 1, 19);
					}
					MenuScene.createCursor(g, 11, x - 1, cy - 1, (r[7] - 10) - x + 1, 19, 0x20000 | cur, Tint.of(16));
					if (card == null) {
						g.setColor(Graphics.rgb(30, 30, 30));
						g.drawString("[  \u8a2d\u5b9a\u3092\u89e3\u9664\u3059\u308b  ]", (((r[7] - 10) - x) / 2) + x, cy + 2, 2);
					} else {
						app.drawCharacter(g, x + 8, cy + 12 + 5, 28, 0, card);
						if (card.armed) {
							app.sprites.drawFrame(g, x - 4, cy, 45);
						}
						if (tab == 0) {
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(card.name, x + 30, cy);
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(formatMoney("\u5186", (long) card.rangeLeft), r[7] - 10, cy, 4);
						} else {
							// difficulty level from the threshold
							int row;
							if (card.threshold <= 0) {
								row = 1;
							} else if (card.threshold <= 2) {
								row = 2;
							} else if (card.threshold <= 5) {
								row = 3;
							} else if (card.threshold <= 8) {
								row = 4;
							} else if (card.threshold <= 10) {
								row = 5;
							} else if (card.threshold <= 20) {
								row = 6;
							} else {
								row = 0;
							}
							for (int i = 0; i < 5; i++) {
								app.sprites.drawFrame(g, x + 30 + (i * 14), cy - 1, 32, (i < row) ? 1 : 0);
							}
							String[] ss = new String[] { "\u975e\u5e38\u306b\u7c21\u5358", "\u7c21\u5358",
									"\u3084\u3084\u96e3\u3057\u3044", "\u96e3\u3057\u3044",
									"\u975e\u5e38\u306b\u96e3\u3057\u3044", "\u81f3\u96e3\u306e\u696d" };
							g.setColor(Graphics.rgb(30, 30, 30));
							g.drawString(ss[row - 1], x + 30 + 56 + 13 + 6, cy);
						}
					}
					if (cursor3 == cur) {
						app.sprites.frames[1].draw(g, x - 10, cy + 9, app.sprites.images);
					}
					cy += 13;
					if (card != null) {
						g.setColor(Graphics.rgb(128, 128, 128));
						g.fillRect(x + 30, cy, ((r[7] - 10) - (x + 30)), 3);
						int barWidth = ((r[7] - 10) - (x + 30)) - 2;
						g.setColor(Graphics.rgb(188, 210, 249));
						g.fillRect((x + 30) + 1, cy + 1, barWidth, 1);
						int fill = GameEngine.minInt(card.bonusLeft * barWidth / (card.getCost() - 1), barWidth);
						g.setColor(Graphics.rgb(255, 135, 0));
						g.fillRect((x + 30) + 1, cy + 1, fill, 1);
					}
					cy += 9;
					if (card != null && card.armed) {
						counts[cur]++;
					}
				}
			}
			int fy = getOuterOffset(r[8]);
			Card card;
			if (choiceIndices[cursor3] != -1) {
				card = app.characters[choiceIndices[cursor3]];
			} else {
				card = null;
			}
			if (tab == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				if ((card != null) && (card.weight != -1)) {
					g.drawString(Card.effectNames[card.weight], (135 - tx) / 2 + tx, fy, 2);
				}
			} else {
				app.sprites.drawFrame(g, tx - 10, fy - 1, 68, 0);
				x = tx + 20;
				GameEngine.drawTick(g, x, fy - 1);
				if (card != null) {
					app.drawText(g, 29, String.valueOf(card.startLevel), x + 23, fy + 1, 2);
				}
			}

			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u5bbf\u6cca ", 145, fy);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(card != null ? formatCount("<0> \u56de", card.cooldown) : "", r[7] - 5, fy, 4);
			return;
		}

		// ============================================================
		// アイテムの購入
		// ============================================================
		if (screenId == 22) {
			r = layoutPanelWith(g, 218, 186, "\u30a2\u30a4\u30c6\u30e0\u306e\u8cfc\u5165", 8, 24, 21, 80, 4);
			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			drawBadge(g, r, itemList.size(), 5, 131072);

			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u4fa1\u683c", r[7] - 10, by, 4);
			g.drawString("\u5728\u5eab", r[7] - 80 + 9, by, 4);
			g.drawString("\u5408\u8a08", tx, by);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString(formatCount("<0>\u7a2e\u985e", itemList.size()), tx + 65, by, 4);

			int yy = r[6] + 7;
			for (int d = scrollOffset; (d < (scrollOffset + 5)) && (d < itemList.size()); d++) {
				int row = (Integer) itemList.elementAt(d);
				Track track = app.buildings[row];
				if (cursor3 == d) {
					g.setColor(Graphics.rgb(200, 200, 255));
					g.fillRect(tx - 1, yy - 1, (r[7] - 10) - tx + 2, 14);
				}
				MenuScene.createCursor(g, 11, tx - 1, yy - 1, (r[7] - 10) - tx + 2, 14, 0x20000 | d, Tint.of(16));

				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), track.code, tx + 20, yy);
				int price = track.getValue();

				g.setColor(Graphics.rgb(30, 30, 30));
				if (app.saveData.funds[0] < price) {
					g.setColor(Graphics.rgb(200, 0, 0));
				}
				g.drawString(loadFont("10,,+1"), formatMoney("\u5186", (long) price), r[7] - 10, yy, 4);
				app.drawIcon(g, tx, yy - 3, track.count);
				if (track.active) {
					app.sprites.drawFrame(g, tx - 6, yy - 2, 45);
				}
				if ((track.timer != -1) && !track.hasFlag(2)) {
					app.drawText(g, 31, String.valueOf(track.timer), r[7] - 80, yy + 2, 4);
				}
				if (cursor3 == d) {
					app.sprites.frames[1].draw(g, tx - 10, yy + 6, app.sprites.images);
				}
				yy += 16;
				if (track.active) {
					counts[track.slot]++;
				}
			}
			if (itemList.size() == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString("\u5728\u5eab\u5207\u308c\u3067\u3059", 120, yy, 2);
			}
			int cy = r[8] - 21 - 16;
			g.setColor(Graphics.rgb(206, 187, 153));
			g.drawLine(r[9] + 2, cy, r[7] - 3, cy);
			cy = cy + 4;
			Track track;
			if (cursor3 < itemList.size()) {
				track = app.buildings[((Integer) itemList.elementAt(cursor3)).intValue()];
			} else {
				track = null;
			}
			if (track != null) {
				int itemKind = track.index2;
				TextBox.drawWrapped(loadFont("10,,+1"), g, track.title, r[9] + 10, cy, r[7] - r[9] - 20, 32,
						Graphics.rgb(30, 30, 30), 4);
				if (!track.hasFlag(2)) {
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString(loadFont("-1,+10"), "\u6240\u6709\u6570", 130, cy + 16);
					int owned = app.buildingLevels[track.slot];
					int shown = track.index2 == 1 ? app.visitCounts[track.grid[0][1]] : owned;
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawString(formatCount("<0>\u500b", shown), r[7] - 10, cy + 16, 4);
				}
			}

			int fy = getOuterOffset(r[8]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u8cfc\u5165\u3057\u307e\u3059", 120, fy, 2);
			return;
		}

		// ============================================================
		// 投資計画の一覧
		// ============================================================
		if (screenId == 29) {
			r = layoutPanelWith(g, 218, 186, "\u6295\u8cc7\u8a08\u753b\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
			tx = r[9] + 10;
			by = getInnerLeft(r[6]);
			drawBadge(g, r, choiceIndices.length, 6, 131072);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawString("\u3069\u306e\u6295\u8cc7\u3092\u5b9f\u65bd\u3057\u307e\u3059\u304b", 120, by, 2);
			int yy = (r[6] + 7) + 2;
			if (choiceIndices.length == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString("\u5b9f\u884c\u51fa\u6765\u308b\u6295\u8cc7\u304c\u3042\u308a\u307e\u305b\u3093", 120, yy, 2);
			}
			for (int d = scrollOffset; (d < (scrollOffset + 6)) && (d < choiceIndices.length); d++) {
				int row = choiceIndices[d];
				ScheduledItem item = app.facilities[row];
				if (cursor3 == d) {
					g.setColor(Graphics.rgb(200, 200, 255));
					g.fillRect(tx - 1, yy - 1, (r[7] - 10) - tx + 1, 14);
				}
				MenuScene.createCursor(g, 11, tx - 1, yy - 1, (r[7] - 10) - tx + 1, 14, 0x20000 | d, Tint.of(16));

				app.drawIcon(g, tx, yy - 3, item.minCount);
				if (item.locked) {
					app.sprites.drawFrame(g, tx - 6, yy - 2, 45);
				}

				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawString(loadFont("10,,+1"), item.name, tx + 20, yy);
				if (item.state == 2) {
					g.drawString(loadFont("10,,+1"), item.counter * 100 / item.level + "%", r[7] - 10, yy, 4);

					int barWidth = (r[7] - 10) - (tx + 20);
					g.setColor(Graphics.rgb(0, 0, 0));
					g.fillRect(tx + 20, yy + 13, barWidth, 3);
					g.setColor(Graphics.rgb(16, 48, 16));
					g.fillRect(tx + 20 + 1, yy + 13 + 1, barWidth - 2, 1);
					int fill = ((barWidth - 2) * item.counter) / item.level;
					if (fill > 0) {
						g.setColor(Graphics.rgb(100, 255, 100));
						g.fillRect(tx + 20 + 1, yy + 13 + 1, fill, 1);
					}
				} else {
					if (item.state == 1) {
						if (app.saveData.funds[0] >= item.penalty) {
							g.setColor(Graphics.rgb(0, 0, 200));
						} else {
							g.setColor(Graphics.rgb(200, 0, 0));
						}
						g.drawString(loadFont("10,,+1"), formatMoney("\u5186", (long) item.penalty), r[7] - 10, yy, 4);
					} else {
						if (item.state == 3) {
							g.setColor(Graphics.rgb(128, 128, 128));
							g.drawString(loadFont("10,,+1"), "\u5b8c\u4e86", r[7] - 10, yy, 4);
						} else {
							if (item.state == 4) {
								g.drawString(loadFont("10,,+1"), "\u5b9f\u884c\u4e2d", r[7] - 10, yy, 4);
							}
						}
					}
				}
				if (cursor3 == d) {
					app.sprites.frames[1].draw(g, tx - 10, yy + 1, app.sprites.images);
				}
				yy += 18;
				if (item.locked) {
					counts[item.slot]++;
				}
			}
			int fy = getOuterOffset(r[8]);
			if (choiceIndices.length > 0) {
				if (app.facilities[choiceIndices[cursor3]].state == 3) {
					g.setColor(Graphics.rgb(60, 100, 200));
					g.drawString("\u305d\u306e\u6295\u8cc7\u8a08\u753b\u306f\u5b8c\u4e86\u3057\u307e\u3057\u305f", 120, fy, 2);
				} else {
					int done = 0;
					for (int i = 1; i < app.facilities.length; i++) {
						if (app.facilities[i].state == 3) {
							done++;
						}
					}
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawStringRight(formatCount("<0>\u500b \u5b8c\u4e86", done), r[7], fy, 4);
				}
			}
			return;
		}
		drawScreen(g);
	}

	public static FacilityScreen create(String text, String param) {
		if (param != null) {
			text = StringUtil.join(text, param);
		}

		FacilityScreen screen = new FacilityScreen();
		screen.key = param;
		screen.screenId = 0;
		screen.animA = 0;
		screen.animB = 0;
		screen.cursor3 = 0;
		screen.cursor2 = 0;
		screen.lastIndex = -1;
		screen.lines = StringUtil.split(text, "\t", true);
		screen.lineIndex = 0;
		screen.panel = new TextBox();
		screen.panel.setSize(172, 60);
		screen.panel.clear();
		screen.panel.setColor(Graphics.rgb(37, 35, 54));
		screen.panel.setAlign(4);
		screen.panel.setText(screen.lines[screen.lineIndex]);
		TextBox.reflow();
		return screen;
	}
}
