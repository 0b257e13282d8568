package app.game;

import game.state.GameEngine;
import data.Entry;
import data.Item;
import app.menu.Effect;

import java.io.IOException;
import java.util.Vector;
import ralrarex.android.input.InputEvent;
import ralrarex.android.input.KeyInfo;
import ralrarex.android.ui.Browser;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextPanel;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StringUtil;
import ralrarex.config.GameUrls;

/**
 * メニュー・設定・建築選択・結果表示などのサブ画面。
 * screenId に応じて処理を切り替える。
 */
public final class FacilityScreen extends GameForm {
	/** 結果集計で1フレームに加算する量 */
	private static final int[] priceLimits = {400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000};
	/** 結果集計の各ページで集計する項目数 */
	private static final int[] bonusLoopCounts = {6, 11};
	// オプション表示用
	protected static final String[] optionLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
			"\u52b9\u679c\u97f3", "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2"};
	/** 各オプションの設定ID */
	protected static final int[] menuCodes = {393216, 458752, 524288, 589824, 655360, 720896};
	/** 値を反転して扱うオプション */
	protected static final boolean[] menuToggles = {true, true, false, false, false, false};
	/** 各オプションの選択肢数 */
	protected static final int[] menuCounts = {2, 2, 6, 6, 2, 2};
	public int animFrame;
	public long timeValue;
	private int cursorRow;
	private int scrollOffset;
	private int animDelay;
	private Sprite[] animations;
	private int menuMode;
	private int columnCount;
	/** セーブ処理の進行段階 */
	private int saveStep;
	private long[] targetValues;
	private long[] currentValues;
	private int boardIndex;
	/** 建築選択画面のタブごとの項目 */
	private int[][][] gridLayout;
	private int animTick;
	private int blinkTimer;
	private int tickCount;
	private TextPanel panel;
	private String[] messageLines;
	private String caption;
	private String[] lines;
	private int lineIndex;
	private int pageCount;
	private FacilityScreen subForm;
	private String key;
	/** 次に表示するメッセージの番号、無ければ-1 */
	private int lastIndex;
	private int[] pageIds;
	public int counter;
	public int extraCount;
	public int selection;
	public int cursor2;
	public app.records.Room roomType;
	public park.FacilitySlot facility;
	public Item item;
	public data.Staff staff;
	public data.FacilityType facilityType;
	public Entry entry;
	public int[] choiceIndices;
	public int[] eventIndices;
	public Vector items;
	public Vector itemList;
	public park.ViewState dataTable;
	public int[] tabKinds;
	public int pendingAction = -1;
	public int resultCode = -1;
	public boolean dirty;
	public int screenId;
	private int cursor3;
	private int spriteFrame;
	private int animB;

	@Override
	public final boolean handleInput(InputEvent event) {
		int effectType = 2;
		boolean handled = true;
		KeyInfo info = event.key;
		if (info.code == 24 && event.action == 5) {
			fetchArgs();
		}
		if (screenId == 15) {
			int step;
			switch (info.code) {
				case 3:
					if ((info.value & ~0xffff) == 327680) {
						if (event.action != 1 && event.action != 2) {
							step = 0;
						} else {
							step = (info.value & 0xffff) - this.boardIndex;
						}
						handled = false;
						break;
					}
					step = 0;
					handled = true;
					break;
				case 18:
					if (event.action == 5) {
						Effect fx = effects.spawn(0, info.x, info.y, info.value != 16 ? 3 : effectType, info);
						if (info.value == 16) {
							fx.velocity = -10.0F;
							step = -1;
						} else {
							fx.velocity = 10.0F;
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
							&& app.facilityTypes[gridLayout[this.boardIndex][cursor3][1]].hasFlag(32)) {
						setHelpText(GameEngine.shopLabels[10], GameEngine.shopLabels[helpLabelIds[screenId][1]]);
					} else {
						setHelpText(GameEngine.shopLabels[helpLabelIds[screenId][0]],
								GameEngine.shopLabels[helpLabelIds[screenId][1]]);
					}
				}
				KeyInfo target = effects.find(3, 0x50000 | this.boardIndex);
				if (target != null) {
					effects.spawn(1, target.x, target.y, -1, target);
				}
			}
		}
		return handled;
	}

	@Override
	public final int getSettingValue(int id, int defaultValue) {
		int kind = ~0xffff & id;
		int result;
		switch (kind) {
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
				result = super.getSettingValue(kind, defaultValue);
				break;
		}
		return result;
	}

	@Override
	public final boolean getIncome() throws IOException, InterruptedException {
		boolean result = true;
		int value = 0;
		super.getIncome();
		FrameLimiter limiter = FrameLimiter.waitForLock();
		dirty = false;
		if (animFrame > 0) {
			screen.redraw();
			animFrame--;
			if (animFrame > 0) {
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
		animTick = (animTick + 1) % Integer.MAX_VALUE;
		if (animDelay != -1) {
			app.playSound(animDelay);
		}
		animDelay = -1;
		app.controls.buttons[0].update();
		app.controls.buttons[1].update();
		if (screenId != 1 && screenId != 13) {
			if (screenId == 2) {
				if (subForm != null) {
					int answer = subForm.resultCode;
					subForm = null;
					if (answer == -1) {
						return GameEngine.closeMessages();
					}
				}
				int[] picked = pickFrame();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 9) {
						canOpen(new FacilityScreen(15));
					} else if (choice == 13) {
						canOpen(new FacilityScreen(20));
					} else if (choice == 14) {
						canOpen(new FacilityScreen(22));
					} else if (choice == 15) {
						canOpen(new FacilityScreen(29));
					} else {
						if (choice == 10) {
							return canOpen(createChild(3, spriteFrame + 81, animB + this.cursor3 * 25 + 1, this.cursor3));
						}
						if (choice == 0) {
							return canOpen(createChild(4, spriteFrame + 81, animB + this.cursor3 * 25 + 1, this.cursor3));
						}
					}
					return GameEngine.closeMessages();
				}
				if (GameEngine.isSoftKeyPressed(3)) {
					return canOpen(new FacilityScreen(8));
				}
			} else if (screenId == 3) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						returnToParent();
					}
					subForm = null;
					return false;
				}
				int[] picked = pickFrame();
				if (picked != null) {
					int choice = picked[0];
					int option = picked[1];
					if (choice == 11) {
						canOpen(new FacilityScreen(18));
					} else if (choice == 19) {
						canOpen(new FacilityScreen(36));
					} else if (choice == 20) {
						canOpen(new FacilityScreen(38));
					} else if (choice == 18) {
						if (option == 0) {
							return canOpen(createWithText("\u30a8\u30f3\u30c8\u30ea\u30fc\u3057\u3066\u3044\u307e\u305b\u3093", ""));
						}
						canOpen(new FacilityScreen(32));
					} else if (choice == 21) {
						canOpen(new FacilityScreen(42));
					}
					return GameEngine.closeMessages();
				}
			} else if (screenId == 4) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						if (subForm.pendingAction != 99) {
							if (subForm.pendingAction == 100) {
								subForm = null;
								return screen.open(app.titleForm);
							}
							return screen.exitGame();
						}
						subForm = null;
						Browser.open(GameUrls.homeUrl);
					}
					subForm = null;
				}
				int[] picked = pickFrame();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 1) {
						canOpen(new FacilityScreen(8));
					} else if (choice == 2) {
						canOpen(new FacilityScreen(6));
					} else if (choice == 3) {
						canOpen(new FacilityScreen(7));
					} else {
						if (choice == 4) {
							return canOpen(create("\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!",
									null));
						}
						if (choice == 5) {
							subForm = createFocused("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
									"\u306f\u3044\t\u3044\u3044\u3048");
							return canOpen(subForm);
						}
						if (choice == 17) {
							subForm = createFocused(LocaleUtil.isEnglish() ? "Return to the title screen without saving?"
									: "\u30b2\u30fc\u30e0\u3092\u4fdd\u5b58\u305b\u305a\n\u30bf\u30a4\u30c8\u30eb\u3078\u623b\u308a\u307e\u3059\u304b\uff1f",
									"\u306f\u3044\t\u3044\u3044\u3048");
							subForm.pendingAction = 100;
							return canOpen(subForm);
						}
					}
					return GameEngine.closeMessages();
				}
				if (GameEngine.isSoftKeyPressed(6)) {
					Browser.open(GameUrls.homeUrl);
					return result;
				}
			} else if (screenId == 14) {
				if (subForm != null) {
					if (subForm.resultCode == 0) {
						return returnToParent();
					}
					subForm = null;
				}
				int[] picked = pickFrame();
				if (picked != null) {
					int choice = picked[0];
					if (choice == 6) {
						resultCode = 0;
						return returnToParent();
					}
					if (choice == 7) {
						resultCode = 1;
						subForm = createFocused("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
								"\u306f\u3044\t\u3044\u3044\u3048");
						return canOpen(subForm);
					}
					if (choice == 8) {
						resultCode = 2;
						subForm = createFocused("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
								"\u306f\u3044\t\u3044\u3044\u3048");
						return canOpen(subForm);
					}
				}
			} else if (screenId == 0) {
				// メッセージ表示
				panel.update();
				app.controls.buttons[8].update();
				if (uiManager.isPressed(1048576)) {
					if (panel.isComplete()) {
						lineIndex++;
						if (lineIndex < lines.length) {
							panel.setText(lines[lineIndex]);
						} else {
							if (lastIndex == -1) {
								return returnToParent();
							}
							// 続きのメッセージを読み込む
							String source = GameEngine.dataFileNames[lastIndex];
							String[] parts = StringUtil.split(key != null ? StringUtil.format(source, key) : source, "\t", true);
							int parsed = Integer.parseInt(parts[0]);
							if (parsed == -1) {
								parsed = app.saveData.intValues[8];
							}
							int speaker = parsed == -1 ? 0 : parsed;
							this.cursor2 = speaker;
							lastIndex = Integer.parseInt(parts[1]);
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
				if (blinkTimer >= 17) {
					app.controls.buttons[8].update();
					if (uiManager.isPressed(1048576)) {
						selection++;
						if (selection >= pageIds.length) {
							return returnToParent();
						}
						try {
							loadPage(selection);
						} catch (Exception e) {
							return returnToParent();
						}
					}
				}
			} else if (screenId != 17 && screenId != 35 && screenId != 41) {
				if (screenId == 6) {
					// オプション設定
					blinkTimer = (blinkTimer + 1) % 20;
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
					if (this.cursor3 == 1 && app.records.flags[11] == 0) {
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
								next = device.getRotation();
							}
						}
						setSettingValue(menuCodes[this.cursor3], next);
					}
					if (GameEngine.isSoftKeyPressed(2)) {
						try {
							app.saveRecords();
						} catch (Exception e) {}
						return returnToParent();
					}
				} else if (screenId == 7) {
					blinkTimer = (blinkTimer + 1) % 20;
					tickCount = (tickCount + 1) % Integer.MAX_VALUE;
					int previous = selection;
					if (uiManager.isPressed(1048576) || uiManager.isRepeated(262144)) {
						selection = (selection + 1) % app.hintTexts.length;
					}
					if (uiManager.isRepeated(65536)) {
						selection = (selection - 1 + app.hintTexts.length) % app.hintTexts.length;
					}
					if (previous != selection) {
						panel.setText(app.hintTexts[selection]);
						panel.showAll();
					}
					if (GameEngine.isSoftKeyOr(2, 1048576)) {
						return returnToParent();
					}
				} else if (screenId == 8) {
					// セーブ
					if (saveStep == 0) {
						saveStep = 1;
					} else if (saveStep == 1) {
						try {
							app.saveGame();
							caption = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
						} catch (Exception e) {
							caption = "\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3010" + app.errorCode + "\u3011"
									+ e;
						}
						saveStep = 2;
					} else if (saveStep == 2) {
						if (GameEngine.isSoftKeyOr(2, 1048576)) {
							return returnToParent();
						}
					}
				} else if (screenId == 9) {
					blinkTimer = (blinkTimer + 1) % 20;
					if (uiManager.isRepeated(65536)) {
						selection = (selection - 1 + pageCount) % pageCount;
					}
					if (uiManager.isRepeated(262144)) {
						selection = (selection + 1 + pageCount) % pageCount;
					}
					if (uiManager.isPressed(1048576)) {
						selection++;
						if (selection >= pageCount) {
							return returnToParent();
						}
					}
					if (GameEngine.isSoftKeyPressed(2)) {
						return returnToParent();
					}
				} else if (screenId == 10) {
					counter--;
					if (counter <= 0) {
						return returnToParent();
					}
				} else if (screenId == 11) {
					// 結果集計
					if (this.cursor3 < bonusLoopCounts[selection]) {
						currentValues[this.cursor3] = GameEngine.minLong(currentValues[this.cursor3] + priceLimits[this.cursor3],
								targetValues[this.cursor3]);
						if (currentValues[this.cursor3] >= targetValues[this.cursor3] || uiManager.isPressed(1048576)) {
							currentValues[this.cursor3] = targetValues[this.cursor3];
							this.cursor3++;
						}
					} else if (uiManager.isPressed(1048576)) {
						selection++;
						if (selection >= 2) {
							int eventId = 104;
							if (app.getBestScore() < targetValues[10]) {
								app.setBestScore(targetValues[10]);
								app.records.names[0] = app.saveData.textValues[0];
								eventId = 103;
							}
							app.triggerEvent(eventId, app.saveData.textValues[0] + "\t" + GameEngine.formatMoney(targetValues[10]), null);
							SaveRecord record = app.records;
							if (record.data[3].length == 0) {
								record.data[3] = new byte[app.staffList.length];
							}
							for (int i = 0; i < app.staffList.length; i++) {
								data.Staff member = app.staffList[i];
								if (member.isActive() && record.data[3][i] < member.level) {
									record.data[3][i] = (byte) GameEngine.clamp(member.level, 0, 100);
								}
							}
							int[][] unlockPairs = {{12, 51}, {13, 35}, {14, 52}, {15, 54}, {16, 56}, {17, 55}};
							for (int i = 0; i < unlockPairs.length; i++) {
								int typeId = unlockPairs[i][1];
								if (app.facilityTypes[typeId].state == 1) {
									record.flags[unlockPairs[i][0]] = 1;
								}
							}
							if (app.facilityTypes[65].state == 1) {
								park.Facility built;
								if (app.placements.byType[65].size() > 0) {
									built = (park.Facility) app.placements.byType[65].firstElement();
								} else {
									built = null;
								}
								data.FacilityType type = app.facilityTypes[65];
								for (int i = 0; i < record.data[4].length; i++) {
									record.data[4][i] = (byte) (built == null ? type.baseStats[i] : built.stats[i]);
								}
							}
							if (app.facilityTypes[66].state == 1) {
								park.Facility built;
								if (app.placements.byType[66].size() > 0) {
									built = (park.Facility) app.placements.byType[66].firstElement();
								} else {
									built = null;
								}
								data.FacilityType type = app.facilityTypes[66];
								for (; value < record.data[5].length; value++) {
									record.data[5][value] = (byte) (built == null ? type.baseStats[value] : built.stats[value]);
								}
							}
							app.saveRecords();
							return returnToParent();
						}
					}
				} else if (screenId == 15) {
					// 建築する施設の選択
					screen.redraw();
					if (blinkTimer >= 3) {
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
								int column = this.cursor3 % 2;
								this.cursor3 = lastSlot;
								if (this.cursor3 % 2 != column) {
									this.cursor3 = GameEngine.maxInt(this.cursor3 - 1, 0);
								}
							}
						}
						if (uiManager.isRepeated(524288)) {
							if (this.cursor3 + 2 <= lastSlot) {
								this.cursor3 += 2;
							} else {
								int column = this.cursor3 % 2;
								this.cursor3 = 0;
								if (this.cursor3 % 2 != column) {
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
									&& app.facilityTypes[gridLayout[this.boardIndex][this.cursor3][1]].hasFlag(32)) {
								setHelpText(GameEngine.shopLabels[10], GameEngine.shopLabels[helpLabelIds[screenId][1]]);
							} else {
								setHelpText(GameEngine.shopLabels[helpLabelIds[screenId][0]],
										GameEngine.shopLabels[helpLabelIds[screenId][1]]);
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
									app.buildForm.reset();
									return screen.open(app.buildForm);
								}
								data.FacilityType type = app.facilityTypes[slot[1]];
								int cost = type.cost;
								if (type.hasFlag(64) && app.buildRemaining[type.id] <= 0) {
									return canOpen(createNotice("\u3053\u308c\u4ee5\u4e0a\u5efa\u3066\u3089\u308c\u307e\u305b\u3093\n\u65e2\u5b58\u306e\u5efa\u7269\u3092\u64a4\u53bb\u3057\u3066\u304f\u3060\u3055\u3044"));
								}
								if (cost > 0 && cost > app.saveData.moneyValues[0]) {
									return canOpen(createNotice("\u8cc7\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093"));
								}
								app.buildForm.select(slot[1]);
								app.buildForm.step = 0;
								screen.open(app.buildForm);
								if (type.category == 2 && type.id != 65 && type.id != 66 && !app.hasSeenEvent(175)) {
									app.triggerEvent(175, null, null);
									return result;
								}
								// 初回だけ操作説明を出す
								if (app.buildForm.mode == 1 && !BitUtil.isSet(app.saveData.intValues[6], 256)) {
									canOpen(create("\u753b\u9762\u3092\u30b9\u30af\u30ed\u30fc\u30eb\u3057\u306a\u304c\u3089\u5efa\u3066\u308b\u5834\u6240\u3092\u9078\u3073\u307e\u3059\u3002\u5efa\u7269\u3092\u30bf\u30c3\u30c1\u3057\u306a\u304c\u3089\u52d5\u304b\u305b\u3070\u7d30\u304b\u3044\u8abf\u6574\u3082\u3067\u304d\u307e\u3059\u3002",
											""));
									app.saveData.intValues[6] |= 0x100;
									return result;
								}
								if (app.buildForm.mode == 2 && !BitUtil.isSet(app.saveData.intValues[6], 512)) {
									canOpen(create("\u3053\u308c\u304b\u3089\u5eca\u4e0b\u3092\u6577\u304d\u307e\u3059!!<br>\u6577\u304d\u59cb\u3081\u305f\u3044\u5834\u6240\u3092\u30bf\u30c3\u30c1\u3067\u6c7a\u3081\u308b\u3068\u3001\u305d\u306e\u307e\u307e\u30c9\u30e9\u30c3\u30b0\u3067\u5eca\u4e0b\u3092\u4f38\u3070\u305b\u307e\u3059\u3002",
											""));
									app.saveData.intValues[6] |= 0x200;
								}
								return result;
							}
						} else {
							if (GameEngine.isSoftKeyPressed(10) && this.cursor3 < gridLayout[this.boardIndex].length
									&& gridLayout[this.boardIndex][this.cursor3][0] != -1
									&& app.facilityTypes[gridLayout[this.boardIndex][this.cursor3][1]].hasFlag(32)) {
								FacilityScreen detail = new FacilityScreen(16);
								detail.facilityType = app.facilityTypes[gridLayout[this.boardIndex][this.cursor3][1]];
								return canOpen(detail);
							}
						}
					}
					if (GameEngine.isSoftKeyPressed(2)) {
						return returnToParent();
					}
				} else if (screenId == 16) {
					// 施設の詳細
					if (subForm != null) {
						if (subForm.resultCode != -1) {
							return returnToParent();
						}
						subForm = null;
					}
					blinkTimer = (blinkTimer + 1) % 20;
					boolean tabbed = facilityType.hasFlag(32768);
					if (tabbed) {
						int previous = selection;
						if (uiManager.isRepeated(65536)) {
							selection = (selection - 1 + tabKinds.length) % tabKinds.length;
						}
						if (uiManager.isRepeated(262144)) {
							selection = (selection + 1) % tabKinds.length;
						}
						if (previous != selection) {
							int tab = tabKinds[selection];
							if (tab == 0 && facility != null) {
								setHelpText(GameEngine.shopLabels[9], GameEngine.shopLabels[helpLabelIds[screenId][1]]);
							} else if (tab == 2) {
								setHelpText(GameEngine.shopLabels[11], GameEngine.shopLabels[helpLabelIds[screenId][1]]);
							} else {
								setHelpText(GameEngine.shopLabels[0], GameEngine.shopLabels[helpLabelIds[screenId][1]]);
							}
							scrollOffset = 0;
							if (tabKinds[selection] == 4) {
								Vector list = new Vector<>();
								for (int i = 0; i < app.items.length; i++) {
									Item owned = app.items[i];
									if (facilityType.itemBonus[owned.id] > 0) {
										list.addElement(new Integer(i));
									}
								}
								choiceIndices = GameEngine.toIntArray(list);
							}
						}
						int tab = tabKinds[selection];
						if (tab == 3) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, items.size() - 6);
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, items.size() - 6);
							}
						}
						if (tab == 4) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, choiceIndices.length - 7);
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, choiceIndices.length - 7);
							}
						}
						if (tab == 1) {
							if (uiManager.isRepeated(131072)) {
								this.cursor3 = (this.cursor3 - 1 + eventIndices.length) % eventIndices.length;
							} else if (uiManager.isRepeated(524288)) {
								this.cursor3 = (this.cursor3 + 1) % eventIndices.length;
							}
							if (uiManager.isPressed(1048576) && app.eventEntries[eventIndices[this.cursor3]].state == 1) {
								app.replayEvent(app.eventEntries[eventIndices[this.cursor3]].eventId, null, null, 0);
							}
						}
						if (tab == 2) {
							if (uiManager.isRepeated(131072)) {
								scrollOffset = (scrollOffset - 1 + itemList.size()) % itemList.size();
							} else if (uiManager.isRepeated(524288)) {
								scrollOffset = (scrollOffset + 1) % itemList.size();
							}
						}
					}
					if (uiManager.isPressed(1048576)) {
						if (facility != null && tabKinds[selection] == 0 && tabbed) {
							Vector list = new Vector<>();
							for (; value < app.itemCounts.length; value++) {
								if (app.itemCounts[value] > 0 && app.items[value].kind == 0) {
									list.addElement(new Integer(value));
								}
							}
							if (list.size() == 0) {
								return canOpen(createNotice("\uff71\uff72\uff83\uff91\u3092\u6301\u3063\u3066\u3044\u307e\u305b\u3093"));
							}
							int[] owned = GameEngine.toIntArray(list);
							FacilityScreen picker = new FacilityScreen(28);
							picker.choiceIndices = owned;
							picker.facility = facility;
							picker.facilityType = facilityType;
							return canOpen(picker);
						}
					} else {
						if (GameEngine.isSoftKeyPressed(9)) {
							// 施設の名前変更
							park.Facility target = facility.getFacility();
							String newName = new dialog.NameInputDialog("\u65bd\u8a2d\u306e\u540d\u524d\u5909\u66f4", target.name, (byte) 0).show(uiManager);
							if (newName != null && !target.name.equals(newName)) {
								target.name = newName;
								target.renamed = true;
								if (target.getType().category == 2) {
									for (int i = 0; i < target.stats.length; i++) {
										value += target.stats[i];
									}
									if (app.saveData.intValues[33] <= value) {
										app.saveData.intValues[33] = value;
										app.saveData.textValues[4] = target.name;
									}
								}
								if (app.saveData.intValues[34] <= target.level) {
									app.saveData.intValues[34] = target.level;
									app.saveData.textValues[5] = target.name;
								}
							}
							screen.redraw();
						} else {
							if (GameEngine.isSoftKeyPressed(2)) {
								return returnToParent();
							}
							if (GameEngine.isSoftKeyPressed(11)) {
								// この施設を含む発見済みの組み合わせ
								Vector list = new Vector<>();
								for (int i = 0; i < app.combos.length; i++) {
									data.Combo combo = app.combos[i];
									if (combo.found != 0) {
										int matched;
										if (GameEngine.indexOf(combo.members, facilityType.id) != -1) {
											matched = 1;
										} else {
											matched = 0;
										}
										if (matched == 0 && combo.hasFlag(1)) {
											for (int j = 0; j < combo.alternates.length && matched == 0; j++) {
												if (combo.alternates[j] == facilityType.id) {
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
									return canOpen(createNotice("\u3053\u306e\u65bd\u8a2d\u306e\u7d44\u307f\u5408\u308f\u305b\u306f\n\u4e00\u3064\u3082\u898b\u3064\u304b\u3063\u3066\u3044\u307e\u305b\u3093"));
								}
								data.Combo first = app.combos[((Integer) list.firstElement()).intValue()];
								int position = 0;
								while (true) {
									if (position >= first.members.length) {
										position = 0;
										break;
									}
									if (first.members[position] == facilityType.id) {
										break;
									}
									position++;
								}
								FacilityScreen comboForm = new FacilityScreen(42);
								comboForm.choiceIndices = GameEngine.toIntArray(list);
								comboForm.counter = position;
								canOpen(comboForm);
							}
						}
					}
				}
			} else if (blinkTimer >= 17) {
				app.controls.buttons[8].update();
				if (uiManager.isPressed(1048576)) {
					return returnToParent();
				}
			}
		} else if (uiManager.isRepeated(262144)) {
			this.cursor3 = (this.cursor3 + 1) % messageLines.length;
		} else if (uiManager.isRepeated(65536)) {
			this.cursor3 = (this.cursor3 - 1 + messageLines.length) % messageLines.length;
		} else if (uiManager.isPressed(1048576)) {
			resultCode = this.cursor3;
			limiter.release();
			if (screenId == 13 && resultCode == 0) {
				if (LocaleUtil.isJapanese()) {
					Browser.open("http://studio.example/android/faq.html#licence");
				} else {
					Browser.open("http://studio.example/android/en/faq.html#licence");
				}
			}
		} else {
			if (GameEngine.isSoftKeyPressed(2)) {
				limiter.release();
			}
		}
		result = updateFrame();
		return result;
	}

	@Override
	public final void setSettingValue(int id, int value) {
		int kind = ~0xffff & id;
		switch (kind) {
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
				super.setSettingValue(kind, value);
				break;
		}
	}

	@Override
	public final boolean close() {
		super.close();
		if (animations != null) {
			for (int i = animations.length - 1; i >= 0; i--) {
				if (animations[i] != null) {
					animations[i].release();
				}
				animations[i] = null;
			}
			animations = null;
		}
		if (dataTable != null) {
			app.saveData.intValues[8] = dataTable.speaker;
			app.moveCamera(app.resolveArea(dataTable.area), dataTable.x, dataTable.y, dataTable.zoom);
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
