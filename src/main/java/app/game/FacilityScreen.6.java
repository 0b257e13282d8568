package app.game;

import java.util.Vector;
import ralrarex.android.calc.Interpolator;
import ralrarex.android.util.BitUtil;
import map.Area;
import app.map.Structure;
import app.map.Tile;
import map.Unit;
import app.records.Card;
import records.Contest;
import records.Item;
import records.Member;
import records.Project;
import records.Record;
import game.state.GameEngine;

public final class FacilityScreen extends GameForm {
    protected static final String[] optionLabels = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転"};
    public int kind;
    public int extraArg;
    public long totalValue;
    public Object dataPayload;
    private int tabCount;
    private int scrollOffset;
    private int phase;
    private int phaseFrame;
    private long[] setStats;
    private int tapCount;
    private int animFrame;
    private FacilityScreen createdForm;
    private boolean showHint;
    private int hintTimer;
    private String[] labels;
    public int displayValue;
    public int defaultValue;
    public int choiceIndex;
    public Unit gameCharacter;
    public Tile tile;
    public Item item;
    public Card card;
    public Member member;
    public Project project;
    public Contest contest;
    public Record record;
    public int[] choiceIndices;
    public int[] counts;
    public int[][] grid;
    public Vector itemList;
    public Vector particles;
    public boolean[] selected;
    public Area area;
    public int[] values;
    public int row = 0;
    public int pendingAction = -1;
    public int resultCode = -1;
    public int mode;
    private int cursor;

    private boolean updateFrame() {
        if (mode == 18) {
            if (this.createdForm != null) {
                if (this.createdForm.resultCode == 1) {
                    return close();
                }
                this.createdForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            int previousChoice = choiceIndex;
            if (uiManager.isKeyRepeated(65536)) {
                choiceIndex = (choiceIndex - 1 + 3) % 3;
            } else if (uiManager.isKeyRepeated(262144)) {
                choiceIndex = (choiceIndex + 1 + 3) % 3;
            }
            if (previousChoice != choiceIndex) {
                cursor = 0;
                scrollOffset = 0;
            }
            if (choiceIndex == 0) {
                if (uiManager.isKeyRepeated(131072)) {
                    cursor = (cursor - 1 + 3) % 3;
                }
                if (uiManager.isKeyRepeated(524288)) {
                    cursor = (cursor + 1) % 3;
                }
                if (uiManager.isKeyPressed(1048576)) {
                    if (cursor == 0) {
                        return canOpen(new FacilityScreen(40));
                    }
                    if (cursor == 1) {
                        this.createdForm = new FacilityScreen(38);
                        return canOpen(this.createdForm);
                    }
                    if (cursor == 2) {
                        return canOpen(new FacilityScreen(31));
                    }
                }
            } else if (choiceIndex == 1) {
                moveCursor(2, 1);
            } else if (choiceIndex == 2) {
                if (uiManager.isKeyRepeated(131072)) {
                    scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, gameState.historyLog.size() + 1 - 7);
                } else if (uiManager.isKeyRepeated(524288)) {
                    scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, gameState.historyLog.size() + 1 - 7);
                }
            }
            if (GameEngine.checkKey(2)) {
                return close();
            }
        } else if (mode == 20) {
            if (this.createdForm != null) {
                if (this.createdForm.resultCode == 0) {
                    Card chosen = this.createdForm.card;
                    if (chosen != null) {
                        int slot = GameEngine.indexOf(gameState.cardSlots, chosen.index);
                        if (slot != -1) {
                            gameState.cardSlots[slot] = gameState.cardSlots[cursor];
                        }
                        gameState.cardSlots[cursor] = chosen.index;
                    } else {
                        gameState.cardSlots[cursor] = -1;
                    }
                }
                this.createdForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            if (uiManager.isKeyRepeated(65536)) {
                cursor = (cursor - 1 + gameState.cardSlots.length) % gameState.cardSlots.length;
            }
            if (uiManager.isKeyRepeated(262144)) {
                cursor = (cursor + 1) % gameState.cardSlots.length;
            }
            if (uiManager.isKeyPressed(1048576)) {
                int cardId = gameState.cardSlots[cursor];
                Card current = cardId != -1 ? gameState.cards[cardId] : null;
                this.createdForm = new FacilityScreen(23);
                this.createdForm.card = current;
                return canOpen(this.createdForm);
            }
            if (GameEngine.checkKey(2)) {
                return close();
            }
        } else if (mode == 21) {
            int previousChoice = choiceIndex;
            if (gameCharacter != null) {
                if (uiManager.isKeyRepeated(65536)) {
                    choiceIndex = (choiceIndex - 1 + 2) % 2;
                }
                if (uiManager.isKeyRepeated(262144)) {
                    choiceIndex = (choiceIndex + 1) % 2;
                }
            }
            if (previousChoice != choiceIndex && choiceIndex == 1) {
                cursor = 0;
                scrollOffset = 0;
            }
            if (choiceIndex == 1) {
                int lineCount = gameCharacter.history.size() + 1;
                if (uiManager.isKeyRepeated(131072)) {
                    scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, lineCount - 7);
                } else if (uiManager.isKeyRepeated(524288)) {
                    scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, lineCount - 7);
                }
            }
            if (GameEngine.checkKey(2)) {
                return close();
            }
            if (uiManager.isKeyPressed(1048576)) {
                return close();
            }
        } else if (mode == 23) {
            boolean finished = false;
            moveCursor(choiceIndices.length, 5);
            if (uiManager.isKeyPressed(1048576)) {
                if (choiceIndices[cursor] != -1) {
                    int slot = GameEngine.indexOf(gameState.cardSlots, choiceIndices[cursor]);
                    if (card != gameState.cards[choiceIndices[cursor]] && slot != -1) {
                        return canOpen(create("既に設定されています"));
                    }
                }
                card = null;
                if (choiceIndices[cursor] != -1) {
                    card = gameState.cards[choiceIndices[cursor]];
                }
                resultCode = 0;
                finished = true;
            } else if (GameEngine.checkKey(2)) {
                finished = true;
            } else if (uiManager.isKeyRepeated(65536)) {
                choiceIndex = (choiceIndex - 1 + 2) % 2;
            } else if (uiManager.isKeyRepeated(262144)) {
                choiceIndex = (choiceIndex + 1) % 2;
            }
            if (finished) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0 && choiceIndices[i] != -1) {
                        gameState.cards[choiceIndices[i]].isNew = false;
                    }
                }
                return close();
            }
        } else if (mode == 22) {
            if (this.createdForm != null) {
                if (this.createdForm.resultCode == 0) {
                    return true;
                }
                this.createdForm = null;
            }
            animFrame = (animFrame + 1) % 20;
            if (itemList.size() > 0) {
                moveCursor(itemList.size(), 5);
            }
            if (uiManager.isKeyPressed(1048576)) {
                if (itemList.size() > 0) {
                    Item selectedItem = gameState.items[((Integer) itemList.elementAt(cursor)).intValue()];
                    int price = selectedItem.getPrice();
                    if (gameState.saveData.money[0] < price) {
                        return canOpen(create("お金が足りません"));
                    }
                    gameState.spendMoney(price);
                    gameState.addStatistic(1, 0, price);
                    selectedItem.purchased++;
                    if (selectedItem.stock > 0) {
                        selectedItem.stock--;
                    }
                    if (selectedItem.type == 0) {
                        gameState.itemCounts[selectedItem.index]++;
                    }
                    int totalPurchased = 0;
                    for (int i = 0; i < gameState.items.length; i++) {
                        if (gameState.items[i].purchased > 0) {
                            totalPurchased += gameState.items[i].purchased;
                        }
                    }
                    if (selectedItem.bonuses[2] > 0) {
                        int bonus = selectedItem.bonuses[2];
                        if (totalPurchased >= 300) {
                            bonus *= 6;
                        } else if (totalPurchased >= 250) {
                            bonus *= 4;
                        } else if (totalPurchased >= 200) {
                            bonus *= 2;
                        }
                        selectedItem.value = GameEngine.min(bonus + selectedItem.value, 10000000);
                        selectedItem.value = selectedItem.value / 100 * 100;
                    }
                    if (selectedItem.stock == 0) {
                        for (int i = itemList.size() - 1; i >= 0; i--) {
                            if (((Integer) itemList.elementAt(i)).intValue() == selectedItem.index) {
                                itemList.removeElementAt(i);
                            }
                        }
                    }
                    FacilityScreen eventForm = gameState.showEventForm(selectedItem.eventId, null, null, 0);
                    if (itemList.size() == 0) {
                        gameState.runEvent(120, null, null);
                        for (int i = 0; i < counts.length; i++) {
                            if (counts[i] > 0) {
                                gameState.items[i].isNew = false;
                            }
                        }
                        return close();
                    }
                    cursor = GameEngine.min(cursor, itemList.size() - 1);
                    adjustScroll(itemList.size(), 5);
                    if (gameState.saveData.flags[35] == 0 && !gameState.hasSeenEvent(170) && totalPurchased >= 55) {
                        gameState.runEvent(170, null, null);
                    } else if (gameState.saveData.flags[35] == 1 && !gameState.hasSeenEvent(171) && totalPurchased >= 150) {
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
                        gameState.items[i].isNew = false;
                    }
                }
                return close();
            }
        } else if (mode == 29) {
            animFrame = (animFrame + 1) % 20;
            moveCursor(choiceIndices.length, 6);
            if (uiManager.isKeyPressed(1048576)) {
                if (choiceIndices.length > 0) {
                    int investedCount = 0;
                    for (int i = 0; i < choiceIndices.length; i++) {
                        Project listed = gameState.projects[choiceIndices[i]];
                        if (listed.status == 2 || listed.status == 4) {
                            investedCount++;
                        }
                    }
                    if (gameState.projects[choiceIndices[cursor]].status == 1) {
                        if (investedCount >= 3) {
                            return canOpen(create("すでに三つ投資しています"));
                        }
                        this.createdForm = new FacilityScreen(30);
                        this.createdForm.project = gameState.projects[choiceIndices[cursor]];
                        this.createdForm.counts = counts;
                        return canOpen(this.createdForm);
                    }
                }
            } else if (GameEngine.checkKey(2)) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        gameState.projects[i].isNew = false;
                    }
                }
                return close();
            }
        } else if (mode == 24) {
            long scoreRate = 100L * contest.score;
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
                displayValue = (int) Interpolator.interpolate(0L, scoreRate, duration, elapsed, 60);
                if (elapsed >= duration + 10) {
                    phase = 1;
                    animFrame = 0;
                    gameState.playSound(15);
                    // the hint is shown only once per save
                    if (!BitUtil.isSet(gameState.saveData.flags[6], 2048)) {
                        showHint = true;
                        hintTimer = 0;
                        gameState.saveData.flags[6] |= 0x800;
                    }
                }
            }
            if (showHint) {
                if (++hintTimer >= 40) {
                    canOpen(createNotice("なかなか高得点ですね!!<br>スクロールバーを下に移動すれば詳しい投票内容が確認できますよ。",
                            ""));
                    showHint = false;
                }
                return true;
            }
            if (phase == 1) {
                moveCursor(2, 1);
                if (uiManager.isKeyPressed(1048576)) {
                    int finishedCount = 0;
                    for (int i = 0; i < gameState.contests.length; i++) {
                        if (gameState.contests[i].rewarded || gameState.contests[i].rank == 1) {
                            finishedCount++;
                        }
                    }
                    if (contest.rank == 1 && !contest.rewarded) {
                        FacilityScreen rewardForm = new FacilityScreen(34);
                        rewardForm.grid = grid;
                        rewardForm.contest = contest;
                        canOpen(rewardForm);
                        if (finishedCount == gameState.contests.length) {
                            if (gameState.members[65].level == 0) {
                                gameState.runEvent(172, null, null);
                            } else {
                                gameState.runEvent(173, null, null);
                            }
                        } else {
                            gameState.showEventForm(contest.winEventId, gameState.saveData.names[0] + "\t" + contest.name, null, 0);
                        }
                    } else {
                        int prizeMoney = 0;
                        for (int i = 0; i < grid.length; i++) {
                            if (grid[i][0] == -1) {
                                prizeMoney = grid[i][1];
                            } else {
                                gameState.giveReward(new int[]{6, grid[i][0], grid[i][1]}, 0,
                                        formatTemplate("副賞『<co=000080><0></co>』<1>個獲得",
                                        gameState.items[grid[i][0]].name + "\t" + grid[i][1]));
                            }
                        }
                        gameState.runEvent(116, contest.name + "\t" + formatMoney("円", (long) prizeMoney), new int[]{prizeMoney});
                        gameState.runEvent(149, contest.name + contest.name, null);
                    }
                    if (!contest.hasFlag(4)) {
                        canOpen(createPreset(10));
                        if (finishedCount >= gameState.contests.length) {
                            gameState.runEvent(174, null, null);
                        } else {
                            gameState.runEvent(150, null, null);
                        }
                        canOpen(new FacilityScreen(33));
                    }
                    return close();
                }
            }
        } else if (mode == 25) {
            animFrame++;
            if (choiceIndex == 0) {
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
                        if (uiManager.isKeyPressed(1048576)) {
                            return close();
                        }
                        return true;
                    }
                } else {
                    if (animFrame < 103 || !uiManager.isKeyPressed(1048576)) {
                        return true;
                    }
                    if (itemList.size() == 0) {
                        return close();
                    }
                }
                animFrame = 0;
                choiceIndex = 1;
            } else if (animFrame >= 60 && uiManager.isKeyPressed(1048576)) {
                // itemList holds pairs of (reward type, {id, amount} rows)
                int rewardType = (Integer) itemList.elementAt(0);
                int[][] entries = (int[][]) itemList.elementAt(1);
                if (rewardType == 2) {
                    for (int i = 0; i < entries.length; i++) {
                        member.skillPoints[entries[i][0]] += entries[i][1];
                    }
                } else if (rewardType == 1) {
                    for (int i = 0; i < entries.length; i++) {
                        if (gameState.equipmentTypes[entries[i][0]].found == 0) {
                            gameState.setEquipmentFound(entries[i][0], true);
                        }
                        member.equipmentCounts[entries[i][0]] += entries[i][1];
                    }
                } else if (rewardType == 5) {
                    member.points = GameEngine.max(entries[0][1] + member.points, 0);
                }
                itemList.removeElementAt(0);
                itemList.removeElementAt(0);
                if (itemList.size() == 0) {
                    gameState.cityMap.setLocked(false);
                    gameState.cityMap.setDimmed(false);
                    gameState.cityMap.setFrozen(false);
                    return close();
                }
                animFrame = 0;
            }
        } else if (mode == 26) {
            gameState.effects.layers[8].update();
            if (uiManager.isKeyPressed(1048576)) {
                return close();
            }
        } else if (mode == 28) {
            FacilityScreen previousForm = this.createdForm;
            animFrame = (animFrame + 1) % 20;
            moveCursor(choiceIndices.length, 5);
            if (uiManager.isKeyPressed(1048576)) {
                Item selectedItem = gameState.items[choiceIndices[cursor]];
                if (gameState.itemCounts[selectedItem.index] <= 0) {
                    return canOpen(create("そのｱｲﾃﾑは持っていません"));
                }
                this.createdForm = new FacilityScreen(25);
                this.createdForm.item = selectedItem;
                this.createdForm.tile = tile;
                this.createdForm.member = member;
                gameState.itemCounts[selectedItem.index] = GameEngine.max(gameState.itemCounts[selectedItem.index] - 1, 0);
                return canOpen(this.createdForm);
            }
            if (GameEngine.checkKey(2)) {
                return close();
            }
        } else if (mode == 30) {
            if (this.createdForm != null) {
                Project target = gameState.projects[choiceIndices[choiceIndex]];
                if (this.createdForm.pendingAction == 2) {
                    this.createdForm = null;
                    return close();
                }
                if (this.createdForm.pendingAction == 1 && this.createdForm.resultCode == 0) {
                    this.createdForm.pendingAction = 2;
                    viewport.follow(gameState.camera);
                    gameState.camera.focusPosition(new int[]{0, target.index});
                    return true;
                }
                if (this.createdForm.pendingAction == 0 && this.createdForm.resultCode == 0) {
                    this.createdForm = null;
                    gameState.startProject(target);
                    return close();
                }
            }
            if (uiManager.isKeyRepeated(65536)) {
                choiceIndex = (choiceIndex - 1 + choiceIndices.length) % choiceIndices.length;
            }
            if (uiManager.isKeyRepeated(262144)) {
                choiceIndex = (choiceIndex + 1) % choiceIndices.length;
            }
            if (uiManager.isKeyPressed(1048576)) {
                Project target = gameState.projects[choiceIndices[choiceIndex]];
                if (target.status != 2 && target.status != 4) {
                    if (target.cost > gameState.saveData.money[0]) {
                        return canOpen(create("お金が足りません"));
                    }
                    this.createdForm = createWithText(formatTemplate("『<0>』計画へ<br><1>を投資します",
                            target.name + "\t" + formatMoney("円", (long) target.cost)), "はい\tいいえ");
                    if (target.followUpId == -1) {
                        this.createdForm.pendingAction = 0;
                    } else {
                        this.createdForm.pendingAction = 1;
                    }
                    return canOpen(this.createdForm);
                }
                return canOpen(create("すでに投資を行いました"));
            }
            if (GameEngine.checkKey(2)) {
                return close();
            }
        } else if (mode == 31) {
            animFrame = (animFrame + 1) % 20;
            if (uiManager.isKeyRepeated(131072)) {
                scrollOffset = GameEngine.clamp(scrollOffset - 1, 0, itemList.size() - 7);
            } else if (uiManager.isKeyRepeated(524288)) {
                scrollOffset = GameEngine.clamp(scrollOffset + 1, 0, itemList.size() - 7);
            } else if (GameEngine.checkKey(2)) {
                return close();
            }
        } else if (mode != 32 && mode != 33) {
            if (mode == 34) {
                phaseFrame++;
                gameState.effects.layers[8].update();
                if (phase == 0 && phaseFrame == 40) {
                    gameState.playSound(11);
                }
                if (phase == 0 && phaseFrame >= 90 && uiManager.isKeyPressed(1048576)) {
                    phase = 1;
                    phaseFrame = 0;
                    choiceIndex++;
                    gameState.playMusic(12);
                    // spawn falling particles in staggered rows
                    particles = new Vector();
                    int offset = 0;
                    int step = 4;
                    for (int y = -14; y >= -180; y -= 6) {
                        for (int x = 18; x < 200; x += step) {
                            int px = x + offset + GameEngine.random(6) - 3;
                            int py = GameEngine.random(6) + y - 3;
                            particles.addElement(new int[]{px, py, GameEngine.random(9), GameEngine.random(20)});
                        }
                        offset = (offset + 8) % 20;
                        step += 3;
                    }
                }
                if (particles != null) {
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        int[] particle = (int[]) particles.elementAt(i);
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
                            particles.removeElementAt(i);
                        }
                    }
                }
                if (phase == 1 && phaseFrame >= 17 && uiManager.isKeyPressed(1048576)) {
                    for (int i = 0; i < grid.length; i++) {
                        if (grid[i][0] == -1) {
                            gameState.addStatistic(0, 5, grid[i][1]);
                            gameState.addMoney(grid[i][1]);
                        } else {
                            gameState.giveReward(new int[]{6, grid[i][0], grid[i][1]}, 0,
                                    formatTemplate("副賞『<co=000080><0></co>』<1>個獲得",
                                    gameState.items[grid[i][0]].name + "\t" + grid[i][1]));
                        }
                    }
                    contest.rewarded = true;
                    return close();
                }
            } else if (mode == 36) {
                if (this.createdForm != null) {
                    if (this.createdForm.resultCode == 1) {
                        return close();
                    }
                    this.createdForm = null;
                }
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isKeyPressed(1048576)) {
                    if (choiceIndices.length > 0) {
                        this.createdForm = new FacilityScreen(37);
                        this.createdForm.member = null;
                        if (choiceIndices[cursor] != -1) {
                            this.createdForm.member = gameState.members[choiceIndices[cursor]];
                        }
                        return canOpen(this.createdForm);
                    }
                } else if (GameEngine.checkKey(2)) {
                    return close();
                }
            } else if (mode == 37) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(itemList.size(), 7);
                if (uiManager.isKeyRepeated(65536)) {
                    choiceIndex = (choiceIndex - 1 + 2) % 2;
                }
                if (uiManager.isKeyRepeated(262144)) {
                    choiceIndex = (choiceIndex + 1 + 2) % 2;
                }
                if (uiManager.isKeyPressed(1048576)) {
                    Structure structure = (Structure) itemList.elementAt(cursor);
                    gameState.camera.focusCell(gameState.cityMap.cells[structure.x][structure.y]);
                    resultCode = 1;
                    return close();
                }
                if (GameEngine.checkKey(2)) {
                    return close();
                }
                if (GameEngine.checkKey(8)) {
                    FacilityScreen sortForm = new FacilityScreen(43);
                    sortForm.itemList = itemList;
                    return canOpen(sortForm);
                }
            } else if (mode == 38) {
                if (this.createdForm != null) {
                    if (this.createdForm.resultCode == 1) {
                        resultCode = 1;
                        return close();
                    }
                    this.createdForm = null;
                }
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isKeyPressed(1048576)) {
                    if (choiceIndices.length > 0) {
                        this.createdForm = new FacilityScreen(39);
                        this.createdForm.card = gameState.cards[choiceIndices[cursor]];
                        return canOpen(this.createdForm);
                    }
                } else if (GameEngine.checkKey(2)) {
                    return close();
                }
            } else if (mode == 39) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isKeyPressed(1048576)) {
                    Unit unit = (Unit) gameState.units.elementAt(choiceIndices[cursor]);
                    gameState.camera.focusUnit(unit);
                    resultCode = 1;
                    return close();
                }
                if (GameEngine.checkKey(2)) {
                    return close();
                }
            } else if (mode == 40) {
                animFrame = (animFrame + 1) % 20;
                moveCursor(choiceIndices.length, 7);
                if (uiManager.isKeyPressed(1048576)) {
                    if (cursor < choiceIndices.length) {
                        Structure structure = (Structure) gameState.cityMap.structures.elementAt(choiceIndices[cursor]);
                        gameState.camera.focusCell(gameState.cityMap.cells[structure.x][structure.y]);
                        mapView.centerOn(gameState.camera);
                        return close();
                    }
                } else if (GameEngine.checkKey(2)) {
                    return close();
                }
            } else if (mode == 42) {
                int previousChoice = choiceIndex;
                if (uiManager.isKeyRepeated(65536)) {
                    choiceIndex = (choiceIndex - 1 + choiceIndices.length) % choiceIndices.length;
                }
                if (uiManager.isKeyRepeated(262144)) {
                    choiceIndex = (choiceIndex + 1 + choiceIndices.length) % choiceIndices.length;
                }
                if (previousChoice != choiceIndex) {
                    displayValue = defaultValue;
                    displayValue = 0;
                    animFrame = displayValue * 30;
                }
                // cycle through the frames, each shown for 20 of every 30 ticks
                if (gameState.exhibits[choiceIndices[choiceIndex]].frames.length > 1) {
                    int frameCount = gameState.exhibits[choiceIndices[choiceIndex]].frames.length;
                    animFrame = (animFrame + 1) % (frameCount * 30);
                    if (animFrame % 30 < 20) {
                        displayValue = animFrame / 30;
                    } else {
                        displayValue = -1;
                    }
                }
                if (GameEngine.checkKey(2)) {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] > 0) {
                            gameState.exhibits[i].isNew = false;
                        }
                    }
                    return close();
                }
            } else if (mode == 43) {
                int[] button = pollButton();
                if (button != null) {
                    int buttonId = button[0];
                    int column;
                    if (buttonId == 22) {
                        column = 0;
                    } else if (buttonId == 23) {
                        column = 1;
                    } else if (buttonId == 24) {
                        column = 2;
                    } else if (buttonId == 25) {
                        column = 3;
                    } else if (buttonId == 26) {
                        column = 4;
                    } else {
                        column = 0;
                    }
                    // bubble sort by the tapped column; counts holds each column's current order
                    for (int i = 0; i < itemList.size() - 1; i++) {
                        for (int j = itemList.size() - 1; j > i; j--) {
                            Structure previous = (Structure) itemList.elementAt(j - 1);
                            Structure next = (Structure) itemList.elementAt(j);
                            int nextKey;
                            int previousKey;
                            if (column == 0) {
                                previousKey = previous.getIncome();
                                nextKey = next.getIncome();
                            } else if (column == 1) {
                                previousKey = previous.level;
                                nextKey = next.level;
                            } else if (column == 2) {
                                previousKey = previous.getRating();
                                nextKey = next.getRating();
                            } else if (column == 3) {
                                previousKey = previous.getCost();
                                nextKey = next.getCost();
                            } else if (column == 4) {
                                previousKey = previous.age;
                                nextKey = next.age;
                            } else {
                                nextKey = 0;
                                previousKey = 0;
                            }
                            if (counts[column] == 0 && previousKey < nextKey || counts[column] == 1 && previousKey > nextKey) {
                                Object swapped = itemList.elementAt(j - 1);
                                itemList.setElementAt(itemList.elementAt(j), j - 1);
                                itemList.setElementAt(swapped, j);
                                if (selected != null) {
                                    boolean swappedFlag = selected[j - 1];
                                    selected[j - 1] = selected[j];
                                    selected[j] = swappedFlag;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < counts.length; i++) {
                        if (i == column) {
                            counts[i] = (counts[column] + 1) % 2;
                        } else {
                            counts[i] = 0;
                        }
                    }
                    viewport.refresh();
                }
            } else if (mode == 44) {
                if (GameEngine.checkKeys(2, 1048576)) {
                    return close();
                }
            }
        } else {
            if (choiceIndices == null) {
                Vector entries = new Vector();
                int currentIndex = gameState.currentContestIndex();
                for (int i = 0; i < gameState.contests.length; i++) {
                    if (currentIndex == i) {
                        choiceIndex = entries.size();
                    }
                    if (gameState.contests[i].state == 1) {
                        entries.addElement(new Integer(i));
                    }
                }
                choiceIndices = GameEngine.toIntArray(entries);
                counts = new int[choiceIndices.length];
            }
            if (this.createdForm != null) {
                if (this.createdForm.resultCode == 0) {
                    int chosenIndex = choiceIndices[choiceIndex];
                    for (int i = 0; i < gameState.contests.length; i++) {
                        Contest listed = gameState.contests[i];
                        if (!listed.hasFlag(4)) {
                            listed.entries = new Vector();
                            listed.results = new Vector();
                        }
                    }
                    for (int i = 0; i < gameState.contests.length; i++) {
                        Contest listed = gameState.contests[i];
                        if (i != chosenIndex && listed.entered && !listed.hasFlag(4)) {
                            listed.entered = false;
                            listed.progress = 0;
                        }
                    }
                    Contest chosen = gameState.contests[chosenIndex];
                    chosen.enter();
                    gameState.runEvent(151, chosen.name, null);
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] > 0) {
                            gameState.contests[choiceIndices[i]].isNew = false;
                        }
                    }
                    return close();
                }
                this.createdForm = null;
            }
            if (uiManager.isKeyRepeated(65536)) {
                choiceIndex = (choiceIndex - 1 + choiceIndices.length) % choiceIndices.length;
            } else if (uiManager.isKeyRepeated(262144)) {
                choiceIndex = (choiceIndex + 1) % choiceIndices.length;
            }
            if (mode == 33 && uiManager.isKeyPressed(1048576)) {
                this.createdForm = createWithText(formatTemplate("<0>へ\nエントリーします", gameState.contests[choiceIndices[choiceIndex]].name),
                        "はい\tいいえ");
                return canOpen(this.createdForm);
            }
            if (GameEngine.checkKey(2)) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        gameState.contests[choiceIndices[i]].isNew = false;
                    }
                }
                return close();
            }
            if (GameEngine.checkKey(7)) {
                int contestIndex = choiceIndices[choiceIndex];
                gameState.showEventForm(gameState.contests[contestIndex].infoEventId, null, null, 0);
            }
        }
        return true;
    }
}
