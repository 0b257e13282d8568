package app.game;

import app.records.Campaign;
import app.records.Card;
import records.Facility;
import app.records.Ledger;
import app.records.Room;
import app.records.Track;
import records.Unit;
import map.Actor;
import app.map.Layout;
import app.map.Structure;
import app.map.Tile;
import game.state.GameEngine;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextPanel;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

import net.kairosoft.android.onsen_enL.Main;

public final class FacilityScreen extends GameForm {
	private static final int[] priceFactors = new int[] { 1, 800, 300, 350, 10, 1, 100, 5000, 3000, 90, 1 };
	private static final int[] bonusLoopCounts = new int[] { 6, 11 };
	protected static final String[] optionLabels = { "画面", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "効果音", "通貨単位", "画面回転" };
	protected static final String[][] optionChoices = {
			{ "描画優先", "速度優先" },
			{ "高速", "普通" },
			new String[0],
			new String[0],
			{ "円", "ドル" },
			{ "自動", "固定" }
	};
	public Object payload;
	private int cursorRow;
	private int animDelay;
	private Sprite[] animations;
	private int itemCount;
	private int animTick;
	private String[] labels;
	private long[] dailyLog;
	private long[] currentValues;
	private int boardIndex;
	private int[][][] gridLayout;
	private int columnCount;
	private int animFrame;
	private TextPanel panel;
	private int[][] frames;
	private int[] animOrder;
	public int column;
	public int extraCount;
	public int tab;
	public Actor actor;
	public Tile cursorTarget;
	public Track track;
	public Card roomType;
	public Unit unit;
	public Facility facility;
	public Ledger ledger;
	public Campaign campaign;
	public int[] choiceIndices;
	public int[] counts;
	public int[] statChange;
	public int[][] grid;
	public Vector itemList;
	public Vector items;
	public Layout layout;
	public int[] sectionOrder;
	public int mode = 0;
	public int pageIndex = 0;
	public int selectedIndex = -1;
	public boolean confirmed;
	public int screenId;
	private int cursor3;
	private int animB;
	private int animA;

	/** Builds the lists, rows and widgets shown for the current screen id. */
	@Override
	public final boolean markUsed() throws IOException {
		super.markUsed();

		animDelay = -1;
		animFrame = 0;
		int[] tally = null;
		Vector vector = new Vector();

		int mi = buttonSpecs[screenId][0];
		mi = this.isInMenu() ? 6 : mi;

		setTitles(GameEngine.shopLabels[mi], GameEngine.shopLabels[buttonSpecs[screenId][1]]);
		switch (screenId) {
			case 2:
				frames = null;
				addRow(9);
				addRow(13);
				if (BitUtil.hasBits(gameState.saveData.counters[6], 0x2)) {
					addRow(14);
				}
				if (BitUtil.hasBits(gameState.saveData.counters[6], 0x4)) {
					addRow(15);
				}
				addRow(10);
				addRow(0);
				break;
			case 3:
				addRow(19);
				addRow(11);
				addRow(21);
				if (BitUtil.hasBits(gameState.saveData.counters[6], 8)) {
					addRow(18);
				}
				break;
			case 34:
				animations = new Sprite[6];
				itemList = new Vector();
				String str = this.formatTemplate("<co=0066cc><0></co>で\n<co=0066cc>1位</co>を獲得しました!!", ledger.ledgerName);
				if (ledger.flagValue != 0) {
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
				panel = new TextPanel();
				if (LocaleUtil.isLocaleJapan()) {
					panel.setSize(146f, 124f);
					panel.setFontSize(6);
				} else {
					panel.setSize(186f, 124f);
					panel.setFontSize(8);
					panel.setLineSpacing(10);
				}
				TextPanel.resetStyle();
				panel.setColor(Graphics.rgb(30, 30, 30));
				panel.setText(gameState.stringLabels[tab]);
				panel.build();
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
				addRow(17);
				break;
			case 5:
				animations = new Sprite[6];
				loadSprite(0);
				break;
			case 8:
				initText("ゲームセーブ中", String.valueOf(""));
				break;
			case 26:
				animations = new Sprite[6];
				animOrder = new int[]{3};
				loadSprite(0);

				break;
			case 11:
				// Asset summary: each count is weighted by its price factor, then totalled.
				long[] values = new long[11];
				labels = new String[11];
				dailyLog = new long[11];
				currentValues = new long[11];
				values[0] = gameState.saveData.totals[0];
				int ttInt;
				for (ttInt = 0; ttInt < gameState.goodsTypes.length; ttInt++) {
					if (gameState.goodsTypes[ttInt].selectedIndex == 1) {
						values[1]++;
					}
				}
				for (ttInt = 1; ttInt < gameState.facilities.length; ttInt++) {
					if (gameState.facilities[ttInt].status == 3) {
						values[2]++;
					}
				}
				for (ttInt = 0; ttInt < gameState.characters.length; ttInt++) {
					Card card = gameState.characters[ttInt];
					if (card.joinState != 0 && card.canAttack()) {
						values[3]++;
					}
				}
				values[4] = gameState.saveData.counters[22];
				values[6] = gameState.countAchievements();
				for (ttInt = 0; ttInt < gameState.facilitySlots.length; ttInt++) {
					if (gameState.facilitySlots[ttInt].unlocked) {
						values[7]++;
					}
				}
				values[8] = gameState.saveData.counters[33];
				values[9] = gameState.saveData.counters[34];
				for (ttInt = 0; ttInt < values.length; ttInt++) {
					dailyLog[ttInt] = values[ttInt] * priceFactors[ttInt];
				}
				dailyLog[0] /= 500;
				for (ttInt = 0; ttInt < bonusLoopCounts[0] - 2; ttInt++) {
					values[5] += dailyLog[ttInt];
				}
				dailyLog[5] = values[5];

				for (ttInt = 0; ttInt < bonusLoopCounts[1] - 2; ttInt++) {
					values[10] += dailyLog[ttInt];
				}
				dailyLog[10] = values[10];
				for (ttInt = 0; ttInt < dailyLog.length; ttInt++) {
					if (ttInt == 0) {
						labels[ttInt] = StringUtil.format(LocaleUtil.translate(assetLabels[ttInt]), "<0>", formatMoney("円", values[ttInt]));
					} else {
						labels[ttInt] = StringUtil.format(LocaleUtil.translate(assetLabels[ttInt]), "<0>", GameEngine.formatYen(values[ttInt]));
					}
				}
				break;
			case 17:
			case 35:
			case 41:
				animations = new Sprite[6];
				animOrder = new int[]{2};
				loadSprite(0);
				break;
			case 20:
				if (!gameState.isUnlocked(154)) {
					gameState.unlock(154, null, null);
				}
				break;
			case 29:  //施設状態数抜き出し
				for (ttInt = 0; ttInt < gameState.facilities.length; ttInt++) {
					if (gameState.facilities[ttInt].status == 4) {
						vector.addElement(new Integer(ttInt));
					}
				}
				for (ttInt = 0; ttInt < gameState.facilities.length; ttInt++) {
					if (gameState.facilities[ttInt].status == 2) {
						vector.addElement(new Integer(ttInt));
					}
				}
				for (ttInt = 0; ttInt < gameState.facilities.length; ttInt++) {
					if (gameState.facilities[ttInt].status == 1) {
						vector.addElement(new Integer(ttInt));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				counts = new int[gameState.facilities.length];
				break;
			case 38:
				// Count the actors belonging to each card.
				tally = new int[gameState.characters.length];
				for (ttInt = 0; ttInt < gameState.characterList.size(); ttInt++) {
					Actor member = (Actor) gameState.characterList.elementAt(ttInt);
					if (member.side == 1 && member.owner == null && member.life > 0 && member.path != null) {
						tally[member.cardIndex]++;
					}
				}
				vector = new Vector();
				for (ttInt = 0; ttInt < tally.length; ttInt++) {
					if ((tally[ttInt] > 0)) {
						vector.addElement(new Integer(ttInt));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				for (ttInt = 0; ttInt < choiceIndices.length - 1; ttInt++) {
					for (int pos = choiceIndices.length - 1; pos > ttInt; pos--) {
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
							int tInt = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = tInt;
						}
					}
				}
				counts = new int[choiceIndices.length];
				for (ttInt = 0; ttInt < choiceIndices.length; ttInt++) {
					counts[ttInt] = tally[choiceIndices[ttInt]];
				}
				break;
			case 43:
				addRow(22);
				addRow(23);
				addRow(24);
				addRow(25);
				addRow(26);
				animB = 0;
				animA = screen.getHeight() - (frames.length * 25 + 3) - 14;
				counts = new int[5];
				break;
			case 36:
				vector = new Vector();
				for (ttInt = 0; ttInt < gameState.costTable.length; ttInt++) {
					Unit candidate = gameState.costTable[ttInt];
					if (candidate != null && candidate.hasFlag(32768) && candidate.hasFlag(131072) && gameState.world.structuresByType[ttInt].size() > 0 && candidate.typeIndex != 102 && candidate.typeIndex != 101) {
						vector.addElement(new Integer(ttInt));
					}
				}
				if (vector.size() > 0) {
					vector.insertElementAt(new Integer(-1), 0);
				}
				choiceIndices = GameEngine.toIntArray(vector);
				for (ttInt = 1; ttInt < choiceIndices.length - 1; ttInt++) {
					for (int pos = choiceIndices.length - 1; pos > ttInt; pos--) {
						if (gameState.costTable[choiceIndices[pos - 1]].unitId > gameState.costTable[choiceIndices[pos]].unitId) {
							int tInt = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = tInt;
						}
					}
				}
				break;

			case 16:
				if (cursorTarget != null) {
					unit = cursorTarget.getUnit();
					if (cursorTarget.getOwnerUnit() != null) {
						unit = cursorTarget.getOwnerUnit().getRecord();
					}
				}
				mode = unit.minCount * 100;
				pageIndex = 0;


				Structure structure = cursorTarget != null ? cursorTarget.getStructure() : null;
				if (structure != null && unit.hasFlag(32768)) {
					setTitles(GameEngine.shopLabels[9], GameEngine.shopLabels[buttonSpecs[screenId][1]]);
					itemList = new Vector();
					int tInt = gameState.saveData.counters[1];
					// Walk the 12 slots backwards, starting from the current one.
					for (ttInt = 0; ttInt < 12; ttInt++) {
						int slot = (tInt - ttInt + 12) % 12;
						if (structure.unitLists[slot].size() != 0) {
							itemList.addElement(new int[]{slot});
							for (int pos = 0; pos < structure.unitLists[slot].size(); pos++) {
								itemList.addElement(structure.unitLists[slot].elementAt(pos));
							}
						}
					}
				}
				if (unit.kind == 2) {
					counts = new int[7];
					int next = 0;
					for (ttInt = 0; ttInt < counts.length; ttInt++) {
						if (next < gameState.goods.length) {
							counts[ttInt] = next;
						} else {
							counts[ttInt] = -1;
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
					for (ttInt = 0; ttInt < structure.attackFlags.length; ttInt++) {
						if (structure.attackFlags[ttInt] > 0) {
							Room goodsType = gameState.goodsTypes[ttInt];
							if (goodsType.groupIds.length + groupSize > 7) {
								items.addElement(GameEngine.toIntArray(group));
								group.removeAllElements();
								groupSize = 0;
							}
							group.addElement(new Integer(ttInt));
							groupSize += goodsType.groupIds.length;
						}
					}
					if (group.size() > 0 || items.size() == 1) {
						items.addElement(GameEngine.toIntArray(group));
					}
				}
				if (cursorTarget == null) {
					if (unit.kind == 2) {
						sectionOrder = new int[]{0, 1, 2, 4};
					} else {
						sectionOrder = new int[]{0, 2, 4};
					}
				} else {
					if (unit.kind == 2) {
						sectionOrder = new int[]{0, 1, 2, 3, 4};
					} else {
						sectionOrder = new int[]{0, 2, 3, 4};
					}
				}
				break;
			case 21:
				break;
			case 23:
				for (ttInt = 0; ttInt < gameState.characters.length; ttInt++) {
					Card card = gameState.characters[ttInt];
					if (card.canAttack() && card.joinState == 1) {
						vector.addElement(new Integer(ttInt));
					}
				}
				if (roomType != null) {
					vector.insertElementAt(new Integer(-1), 0);
				}
				choiceIndices = GameEngine.toIntArray(vector);
				counts = new int[choiceIndices.length];
				for (ttInt = 1; ttInt < choiceIndices.length - 1; ttInt++) {
					for (int pos = choiceIndices.length - 1; pos > ttInt; pos--) {
						if (gameState.characters[choiceIndices[pos - 1]].sortOrder > gameState.characters[choiceIndices[pos]].sortOrder) {
							int tInt = choiceIndices[pos];
							choiceIndices[pos] = choiceIndices[pos - 1];
							choiceIndices[pos - 1] = tInt;
						}
					}
				}
				for (ttInt = 1; ttInt < choiceIndices.length; ttInt++) {
					if (gameState.characters[choiceIndices[ttInt]] == roomType) {
						cursor3 = ttInt;
						break;
					}
				}
				adjustScroll(choiceIndices.length, 5);
				break;
			case 22:
				itemList = new Vector();
				for (ttInt = 0; ttInt < gameState.buildings.length; ttInt++) {
					Track building = gameState.buildings[ttInt];
					if (building != null && building.isAvailable() && building.kind == 1 && building.amount != 0) {
						itemList.addElement(new Integer(ttInt));
					}
				}
				counts = new int[gameState.buildings.length];
				if (!gameState.isUnlocked(119)) {
					gameState.unlock(119, null, null);
				}
				break;
			case 24:
				grid = ledger.computeRanks();
				break;
			case 25:
				structure = cursorTarget.getStructure();
				int slotIndex = track.slot2(unit.typeIndex);
				vector = new Vector();
				Vector vector2 = new Vector();
				int[] bonus = new int[]{0};
				choiceIndices = new int[2];
				if (slotIndex != -1) {
					for (ttInt = 0; ttInt < track.rankLimits[slotIndex].length; ttInt++) {
						int[] limit = track.rankLimits[slotIndex][ttInt];
						int amount = limit[1];
						if (limit[0] < 0 || unit.typeCount[track.slot] <= 0) {
							// Each earlier use cuts the amount to 75%.
							if (!track.hasFlag(4)) {
								for (int pos = 0; pos < unit.typeCount[track.slot]; pos++) {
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
									int tInt = GameEngine.minInt(amount, 50 - unit.levelTable[target]);
									if (tInt != 0) {
										int raised = unit.levelTable[target + 0] + tInt;
										if (unit.levelTable[target] / 5 == raised / 5) {
											unit.levelTable[target + 0] = raised;
										} else {
											vector.addElement(new int[]{target % 1000, tInt});
										}
									}
								} else if (target < 2000) {
									int tInt = GameEngine.minInt(amount, 3 - unit.unlockTable[target % 1000]);
									if ((tInt != 0) || (gameState.goods[target % 1000].count == 0)) {
										vector2.addElement(new int[]{target % 1000, tInt});
									}
								} else if (target < 3000) {
									bonus[0] = amount;
								}
							}
						}
					}
				}
				if (choiceIndices[0] > 0) {
					int used = unit.sellCount + unit.buyCount;
					int cap = unit.returns;
					// Past the cap only a fifth of the excess counts.
					if (used + choiceIndices[0] > cap) {
						int room = GameEngine.maxInt(cap - used, 0);
						choiceIndices[0] = room + (choiceIndices[0] - room) / 5;
					}
				}
				choiceIndices[0] = GameEngine.minInt(choiceIndices[0], unit.sellCount + unit.buyCount);
				choiceIndices[1] = GameEngine.minInt(choiceIndices[1], unit.unitFee + unit.cycleCount);
				statChange = new int[4];
				statChange[0] = unit.sellCount + structure.x();
				statChange[1] = unit.unitFee + structure.y();
				unit.buyCount += choiceIndices[0];
				unit.cycleCount += choiceIndices[1];
				statChange[2] = unit.sellCount + structure.x();
				statChange[3] = unit.unitFee + structure.y();
				choiceIndices[0] = statChange[2] - statChange[0];
				choiceIndices[1] = statChange[3] - statChange[1];
				itemList = new Vector();
				int[][] rows;
				if (vector2.size() > 0) {
					rows = new int[vector2.size()][];
					for (ttInt = 0; ttInt < rows.length; ttInt++) {
						rows[ttInt] = (int[]) vector2.elementAt(ttInt);
					}
					itemList.addElement(new Integer(1));
					itemList.addElement(rows);
				}
				if (vector.size() > 0) {
					rows = new int[vector.size()][];
					for (ttInt = 0; ttInt < rows.length; ttInt++) {
						rows[ttInt] = (int[]) vector.elementAt(ttInt);
					}
					itemList.addElement(new Integer(2));
					itemList.addElement(rows);
				}
				if (bonus[0] > 0) {
					itemList.addElement(new Integer(5));
					itemList.addElement(new int[][]{new int[]{0, bonus[0]}});
				}
				unit.typeCount[track.slot] = (byte) GameEngine.minInt(unit.typeCount[track.slot] + 1, 99);

				track.useCount++;

				counts = new int[7];
				int next = 0;
				for (ttInt = 0; ttInt < counts.length; ttInt++) {
					if (next < gameState.goods.length) {
						counts[ttInt] = next;
					} else {
						counts[ttInt] = -1;
					}
					next++;
				}
				break;
			case 30:
				Vector vector3 = new Vector();
				for (ttInt = 0; ttInt < gameState.facilities.length; ttInt++) {
					if (gameState.facilities[ttInt].status == 1) {
						if (facility == gameState.facilities[ttInt]) {
							tab = vector3.size();
						}
						vector3.addElement(new Integer(ttInt));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector3);
				break;
			case 31:
				tally = new int[gameState.costTable.length];
				for (ttInt = 0; ttInt < gameState.costTable.length; ttInt++) {
					if (gameState.costTable[ttInt] != null && gameState.world.structuresByType[ttInt].size() != 0 && gameState.costTable[ttInt].cost != 0) {
						tally[ttInt] += gameState.world.structuresByType[ttInt].size();
					}
				}
				itemList = new Vector();
				for (ttInt = 0; ttInt < tally.length; ttInt++) {
					if (tally[ttInt] != 0) {
						column += tally[ttInt];
						extraCount += (gameState.costTable[ttInt]).cost * tally[ttInt];
						itemList.addElement(new int[]{ttInt, tally[ttInt], (gameState.costTable[ttInt]).cost * tally[ttInt]});
					}
				}
				for (ttInt = 0; ttInt < itemList.size() - 1; ttInt++) {
					for (int pos = itemList.size() - 1; pos > ttInt; pos--) {
						int[] data1 = (int[]) itemList.elementAt(pos - 1);
						int[] data2 = (int[]) itemList.elementAt(pos);
						if (gameState.costTable[data1[0]].unitId > gameState.costTable[data2[0]].unitId) {
							itemList.setElementAt(data2, pos - 1);
							itemList.setElementAt(data1, pos);
						}
					}
				}
				break;
			case 15:
				// Group the units by tier, each group sorted by unit id.
				Vector[] groups = new Vector[3];
				for (ttInt = 0; ttInt < groups.length; ttInt++) {
					groups[ttInt] = new Vector();
				}
				for (ttInt = 0; ttInt < gameState.costTable.length; ttInt++) {
					if (gameState.costTable[ttInt] != null && gameState.costTable[ttInt].status == 1) {
						Unit candidate = gameState.costTable[ttInt];
						if (candidate.rewardTable.length != 0) {
							groups[(GameEngine.maxInt(candidate.unitTier, 0))].addElement(new Integer(ttInt));
						}
					}
				}
				for (ttInt = 0; ttInt < groups.length; ttInt++) {
					Vector group = groups[ttInt];
					for (int start = 0; start < group.size() - 1; start++) {
						for (int pos = group.size() - 1; pos > start; pos--) {
							if (gameState.costTable[((Integer) group.elementAt(pos - 1)).intValue()].unitId > gameState.costTable[((Integer) group.elementAt(pos)).intValue()].unitId) {
								Object moved = group.elementAt(pos);
								group.setElementAt(group.elementAt(pos - 1), pos);
								group.setElementAt(moved, pos - 1);
							}
						}
					}
				}
				this.gridLayout = new int[3][][];
				for (ttInt = 0; ttInt < groups.length; ttInt++) {
					int offset = ttInt == 0 ? 1 : 0;
					this.gridLayout[ttInt] = new int[groups[ttInt].size() + offset][];
					for (int pos = 0; pos < groups[ttInt].size(); pos++) {
						Integer entry = (Integer) groups[ttInt].elementAt(pos);
						int index = entry.intValue();
						this.gridLayout[ttInt][pos + offset] = new int[]{gameState.visitCounts[index], index};
					}
				}
				this.gridLayout[0][0] = this.gridLayout[0][1];
				this.gridLayout[0][1] = new int[]{-1};
				this.boardIndex = 0;
				if (!gameState.isUnlocked(101)) {
					gameState.unlock(101, null, null);
				}
				break;
			case 37:
				itemList = new Vector();
				if (unit == null) {
					for (ttInt = 0; ttInt < gameState.world.structures.size(); ttInt++) {
						Structure structure1 = (Structure) gameState.world.structures.elementAt(ttInt);
						if (structure1.hasFlag(32768) && structure1.hasFlag(131072)) {
							itemList.addElement(structure1);
						}
					}
				} else {
					for (ttInt = 0; ttInt < gameState.world.structuresByType[unit.typeIndex].size(); ttInt++) {
						itemList.addElement(gameState.world.structuresByType[unit.typeIndex].elementAt(ttInt));
					}
					Vector vector4 = null;
					if (unit.typeIndex == 63) {
						vector4 = gameState.world.structuresByType[101];
					}
					if (unit.typeIndex == 64) {
						vector4 = gameState.world.structuresByType[64];
					}
					if (vector4 != null) {
						for (ttInt = 0; ttInt < vector4.size(); ttInt++) {
							itemList.addElement(vector4.elementAt(ttInt));
						}
					}
				}
				for (ttInt = 0; ttInt < itemList.size() - 1; ttInt++) {
					for (int pos = itemList.size() - 1; pos > ttInt; pos--) {
						Structure first = (Structure) itemList.elementAt(pos - 1);
						Structure second = (Structure) itemList.elementAt(pos);
						if (first.priority < second.priority) {
							Object moved = itemList.elementAt(pos);
							itemList.setElementAt(itemList.elementAt(pos - 1), pos);
							itemList.setElementAt(moved, pos - 1);
						}
					}
				}
				break;
			case 39:
				vector = new Vector();
				for (ttInt = 0; ttInt < gameState.characterList.size(); ttInt++) {
					Actor member = (Actor) gameState.characterList.elementAt(ttInt);
					if (member.side == 1 && member.owner == null && member.life > 0 && member.path != null && member.cardIndex == roomType.index) {
						vector.addElement(new Integer(ttInt));
					}
				}
				choiceIndices = GameEngine.toIntArray(vector);
				break;
			case 40:
				vector = new Vector();
				for (ttInt = 0; ttInt < gameState.world.structures.size(); ttInt++) {
					Unit record = ((Structure) gameState.world.structures.elementAt(ttInt)).getRecord();
					if (record.hasFlag(131072) && record.hasFlag(32768)) {
						vector.addElement(new Integer(ttInt));
					}
				}
				tally = GameEngine.toIntArray(vector);
				for (ttInt = 0; ttInt < tally.length - 1; ttInt++) {
					for (int pos = tally.length - 1; pos > ttInt; pos--) {
						Structure first = (Structure) gameState.world.structures.elementAt(tally[pos - 1]);
						Structure second = (Structure) gameState.world.structures.elementAt(tally[pos]);
						if (first.priority < second.priority) {
							int tInt = tally[pos];
							tally[pos] = tally[pos - 1];
							tally[pos - 1] = tInt;
						}
					}
				}
				choiceIndices = new int[GameEngine.minInt(tally.length, 10)];
				for (ttInt = 0; ttInt < choiceIndices.length; ttInt++) {
					choiceIndices[ttInt] = tally[ttInt];
				}
				break;
			case 42:
				if (choiceIndices == null) {
					for (ttInt = 0; ttInt < gameState.goodsTypes.length; ttInt++) {
						if (gameState.goodsTypes[ttInt].selectedIndex == 1) {
							vector.addElement(new Integer(ttInt));
						}
					}
					choiceIndices = GameEngine.toIntArray(vector);
				}
				counts = new int[gameState.goodsTypes.length];
				extraCount = column;
				animFrame = column * 30;
				break;
		}
		return true;
	}
}
