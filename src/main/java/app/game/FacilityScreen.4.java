package app.game;

import game.state.GameEngine;
import app.map.Structure;
import map.Visitor;
import app.menu.MenuScene;
import app.records.Card;
import records.Combination;
import records.FacilityType;
import app.records.Ledger;
import app.records.ScheduledItem;
import records.Unit;

import java.io.IOException;
import java.util.Vector;
import ralrarex.android.input.InputKey;
import ralrarex.android.media.LoadOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.StringUtil;

public final class FacilityScreen extends GameForm {
    private int scrollOffset;
    private int animDelay;
    private Screen[] animations;
    private int itemCount;
    private int animTick;
    private int frameCounter;
    private int animFrame;
    private int spriteFrame;
    private boolean active;
    private int[] animOrder;
    private int[] charFrames;
    private String[] labels2;
    public int column;
    public int extraCount;
    public int tab;
    public Visitor visitor;
    public Unit selectedUnit;
    public Card guest;
    public FacilityType unit;
    public ScheduledItem scheduledItem;
    public Ledger ledger;
    public int[] choiceIndices;
    public int[] counts;
    public int[] baseStats;
    public Vector itemList;
    public Vector items;
    public int screenId;
    private int cursor3;
    private int animA;
    private int animB;

    private void drawScreen(Graphics g) {
        if (this.screenId == 24) {
            int[] area = layoutPanelWith(g, 218, 186, formatTemplate("<0>\u3000<1>\u6708\u53f7", this.ledger.name + "\t" + (this.engine.status.dates[1] + 1)), 8, 8, 21, 0, 4);
            if (this.itemCount == 1 && !this.active) {
                drawScrollBar(g, area, 2, 1, 131072);
            }
            int x = area[9] + 10;
            int y = area[6] + 7 + 18;
            if (this.cursor3 == 0) {
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawOutlinedString(this.engine.status.labels[0], 120.0F, y - 5, Graphics.rgb(60, 200, 100), 2);
                y += 4;
                this.engine.icons.drawAnimation(g, (104 - x) / 2 + x, y + 96, 57, 0);
                if (this.itemCount != 0 && this.ledger.lastScore < this.ledger.score) {
                    this.engine.icons.drawAnimation(g, x + 30, y + 94, 87, this.animFrame / 2 % 2 + 1);
                    this.engine.icons.drawAnimation(g, x + 48, y + 94, 87, this.animFrame / 14 % 2 + 4);
                } else {
                    this.engine.icons.drawAnimation(g, x + 30, y + 94, 87, 0);
                    this.engine.icons.drawAnimation(g, x + 48, y + 94, 87, 3);
                }
                int rankY = y + 24;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u7dcf\u5408\u9806\u4f4d", 114.0F, rankY);
                if (this.itemCount == 1) {
                    String rankText = String.valueOf(this.ledger.rank);
                    int iconX = area[7] - 10 - 14 - 4 - (rankText.length() - 1) * 5;
                    this.engine.icons.drawAnimation(g, iconX, rankY + 4, 85, GameEngine.min(this.animFrame * 2, this.engine.icons.animations[85].frameCount() - 1));
                    this.engine.drawNumber(g, 24, rankText, area[7] - 10 - 14, rankY, 4);
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("\u4f4d", area[7] - 10, rankY, 4);
                int lastRankY = rankY + 16;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u524d\u56de", 138.0F, lastRankY);
                g.setColor(Graphics.rgb(64, 64, 64));
                g.drawString(this.ledger.lastRank == -1 ? "--" : this.ledger.lastRank + "\u3003", area[7] - 10, lastRankY, 4);
                int scoreY = lastRankY + 20;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u7372\u5f97\u70b9\u6570", 114.0F, scoreY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString("\u70b9", area[7] - 10, scoreY, 4);
                this.engine.drawNumber(g, 31, String.valueOf(this.column / 100), area[7] - 10 - 13, scoreY + 1, 4);
                int lastScoreY = scoreY + 16;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u524d\u56de", 138.0F, lastScoreY);
                g.setColor(Graphics.rgb(64, 64, 64));
                g.drawString(this.ledger.lastScore == -1L ? "--" : this.ledger.lastScore + "\u3003", area[7] - 10, lastScoreY, 4);
                int footerY = getOuterOffset(area[8]);
                if (this.itemCount == 1 && !this.active) {
                    g.setColor(Graphics.rgb(0, 0, 0));
                    int[] bounds = drawLabel(g, "\u4e86\u89e3", 120, footerY, 2, 10, true);
                    MenuScene.createCursor(g, bounds[0], bounds[1], bounds[2], bounds[3]);
                }
            } else {
                int rowY = area[6] + 7 + 4 + 4;
                int rank = 0;
                while (rank < this.ledger.voters.size() && rank < 3) {
                    Object[] entry = (Object[]) this.ledger.voters.elementAt(rank);
                    String voterName = (String) entry[0];
                    int[] vote = (int[]) entry[1];
                    Card card = this.engine.cards[vote[0]];
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(formatCount("<0>\u4f4d", rank + 1), x, rowY + 8 + 1);
                    g.setClip(0.0F, rowY, 240.0F, 28.0F);
                    this.engine.drawPerson(g, x + 37, rowY + 16 + 12, 22, 0, card);
                    g.clearClip();
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawRichText(loadFont2("10,,+1"), formatTemplate("<co=3c64c8><0></co>\u3067", voterName), x + 56, rowY);
                    int nextY = rowY + 16;
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawRichText(loadFont2("10,,+1"),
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
            if (GameEngine.isCurrent(this)) {
                int[] area = layoutPanelWith(g, 202, 154, this.scheduledItem.title, 8, 8, 8, 80, 4);
                int spriteIndex = this.animOrder[this.tab];
                int y = area[6] + 1;
                this.animations[spriteIndex].animations[0].drawFrame(g, 30.0F, y + 2, this.animations[spriteIndex].image, this.spriteFrame);
                this.spriteFrame = (this.spriteFrame + 1) % this.animations[spriteIndex].animations[0].frameCount();
                int baseY = y + 80;
                this.engine.drawPerson(g, 140, baseY, 2, this.frameCounter % this.engine.personSprites.animations[2].frameCount(), this.guest);
                int anim = 13;
                if (this.frameCounter % 32 < 16) {
                    anim = 21;
                }
                this.engine.drawPerson(g, 100, baseY, anim, this.frameCounter % this.engine.personSprites.animations[anim].frameCount(), this.engine.cards[2]);
                baseY -= 30;
                this.engine.drawEffect(g, 140, baseY, 6, this.frameCounter);
                int textY = area[8] - 34;
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString(formatTemplate("<0>\u3055\u3093\u304c", this.guest.name), 120.0F, textY, 2);
                g.drawString("\u3084\u3063\u3066\u6765\u307e\u3057\u305f", 120.0F, textY + 16, 2);
                this.engine.icons.animations[8].draw(g, area[7] - 5, area[8] + 4, this.engine.icons.image);
                MenuScene.createDefaultCursor();
            }
        } else if (this.screenId == 28) {
            int[] area = layoutPanelWith(g, 218, 186, "\u30a2\u30a4\u30c6\u30e0\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            drawScrollBar(g, area, this.choiceIndices.length, 5, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString(this.unit.name, x, headerY);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6240\u6709", area[7] - 10, headerY, 4);
            int y = area[6] + 7;
            int row = this.scrollOffset;
            while (row < this.scrollOffset + 5 && row < this.choiceIndices.length) {
                int unitIndex = this.choiceIndices[row];
                Unit entry = this.engine.units[unitIndex];
                if (this.cursor3 == row) {
                    g.setColor(Graphics.rgb(200, 200, 255));
                    g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                }
                MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | row, InputKey.of(16));
                g.setColor(Graphics.rgb(30, 30, 30));
                if (this.engine.unitStock[entry.id] <= 0) {
                    g.setColor(Graphics.rgb(128, 128, 128));
                }
                g.drawString(entry.name, x + 20, y);
                g.drawString(formatCount("<0>\u500b", this.engine.unitStock[entry.id]), area[7] - 10, y, 4);
                this.engine.drawUnitIcon(g, x, y - 3, entry.icon);
                if (this.cursor3 == row) {
                    this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
                }
                row++;
                y += 16;
            }
            int lineY = area[8] - 21 - 16;
            g.setColor(Graphics.rgb(206, 187, 153));
            g.drawLine(area[9] + 2, lineY, area[7] - 3, lineY);
            int textY = lineY + 4;
            Unit selected;
            if (this.cursor3 < this.choiceIndices.length) {
                selected = this.engine.units[this.choiceIndices[this.cursor3]];
            } else {
                selected = null;
            }
            if (selected != null) {
                TextBox.draw(loadFont2("10,,+1"), g, selected.description, area[9] + 10, textY, area[7] - area[9] - 20, 32.0F, Graphics.rgb(30, 30, 30), 4);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u4f7f\u7528\u56de\u6570", area[7] - 10 - 42, textY + 16, 4);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("<0> \u56de", this.unit.useCounts[selected.id]), area[7] - 10, textY + 16, 4);
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6c7a\u5b9a\u30ad\u30fc\u3067\u4f7f\u7528\u3057\u307e\u3059", 120.0F, footerY, 2);
        } else if (this.screenId == 30) {
            int arrows = this.choiceIndices.length > 1 ? 7 : 4;
            int[] area = layoutPanelWith(g, 218, 202, "\u6295\u8cc7\u8a08\u753b\u66f8 " + (this.tab + 1) + "/" + this.choiceIndices.length, 8, 8, 21, 80, arrows);
            ScheduledItem item = this.engine.scheduledItems[this.choiceIndices[this.tab]];
            int x = area[9] + 10;
            int y = area[6] + 7 + 6;
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u300e " + item.title + " \u300f", 120.0F, y, 2);
            if (item.isNew) {
                this.engine.icons.drawIcon(g, x - 5, y + 2 - 10, 45);
                this.counts[item.id]++;
            }
            y += 22;
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u6982\u8981", x, y);
            int summaryY = y + 16;
            TextBox.draw(g, item.summary, x, summaryY, area[7] - 10 - x, 48.0F, Graphics.rgb(30, 30, 30));
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString(this.engine.cards[item.cardIndex].name, area[7] - 50, summaryY + 48 + 2, 4);
            int figureX = area[7] - 10 - 20;
            int figureY = summaryY + 48 + 12 + 2;
            if (this.engine.cards[item.cardIndex].figureId != -1) {
                this.engine.drawFigure(g, figureX, figureY, 1, 0, this.engine.cards[item.cardIndex].figureId);
            } else {
                this.engine.drawPerson(g, figureX, figureY, 28, 0, this.engine.cards[item.cardIndex]);
            }
            int periodY = area[8] - 32 - 4;
            if (item.kind == 0) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u671f\u9593", x, periodY);
                String periodText = "";
                int weeks = item.duration / 86400;
                if (weeks / 4 > 0 && weeks % 4 > 0) {
                    periodText = formatTemplate("\u7d04 <0>\u30ab\u6708 \u3068 <1>\u9031\u9593", weeks / 4 + "\t" + weeks % 4);
                } else if (weeks / 4 > 0 && weeks % 4 == 0) {
                    periodText = formatCount("\u7d04 <0>\u30ab\u6708", weeks / 4);
                } else if (weeks / 4 == 0 && weeks % 4 > 0) {
                    periodText = formatCount("\u7d04 <0>\u9031\u9593", weeks % 4);
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(periodText, area[7] - 10, periodY, 4);
            } else if (item.kind == 1) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5230\u7740\u4e88\u5b9a", x, periodY);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(formatCount("\u7fcc\u65e5 AM<0>\u6642\u304b\u3089", 11), area[7] - 10, periodY, 4);
            }
            int costY = periodY + 16;
            if (item.status != 2 && item.status != 4) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u8cbb\u7528", x, costY);
                g.setColor(Graphics.rgb(30, 30, 30));
                if (this.engine.status.funds[0] < item.cost) {
                    g.setColor(Graphics.rgb(200, 0, 0));
                }
                g.drawString(formatMoney("\u5186", (long) item.cost), area[7] - 10, costY, 4);
            } else {
                costY++;
                this.engine.icons.drawIcon(g, 120.0F, costY + 2, 73);
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(0, 0, 0));
            if (this.engine.status.funds[0] < item.cost || item.status == 2 || item.status == 4) {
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
                    g.drawFontString(loadFont2("10,,+1"), this.engine.facilityTypes[upkeep[0]].name, x, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawFontString(loadFont2("10,,+1"), String.valueOf(upkeep[1]), area[7] - 86, y, 4);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawFontString(loadFont2("10,,+1"), formatMoney("\u5186", (long) upkeep[2]), area[7] - 10, y, 4);
                    y += 16;
                }
            }
            int footerY = getOuterOffset(area[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u5408\u8a08", area[9] + 10, footerY);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawString(String.valueOf(this.column), area[7] - 86, footerY, 4);
            g.drawString(formatMoney("\u5186", (long) this.extraCount), area[7] - 10, footerY, 4);
        } else if (this.screenId != 32 && this.screenId != 33) {
            if (this.screenId == 34) {
                if (GameEngine.isCurrent(this)) {
                    this.engine.drawWindow(g, 200, 170, 0, this.ledger.name + translate("\u8868\u5f70\u5f0f"));
                    this.engine.drawFrameBox(g, 26, 54, 212, 199);
                    int spriteIndex = this.animOrder[0];
                    this.animations[spriteIndex].drawAnimation(g, 29.0F, 58.0F, 0, this.itemCount == 1 && this.animTick > 0 ? 1 : 0);
                    if (this.itemCount == 0) {
                        int step = GameEngine.max(this.animTick - 20, 0);
                        this.animations[spriteIndex].drawAnimation(g, 120.0F, 117.0F, 3, GameEngine.clamp(step, 0, 3));
                        g.setClip(0.0F, 0.0F, 240.0F, 117.0F);
                        int riseY = GameEngine.max(60 - (step - 3) * 1, 0);
                        this.animations[spriteIndex].drawAnimation(g, 120.0F, riseY + 117, 2, 0);
                        this.engine.drawLedgerMark(g, this.ledger, 120, riseY + 109, this.animTick);
                        g.clearClip();
                    } else {
                        this.animations[spriteIndex].drawAnimation(g, 120.0F, 117.0F, 2, 0);
                        this.engine.drawLedgerMark(g, this.ledger, 120, 109, this.animTick);
                    }
                    int clapFrame = 0;
                    if (this.itemCount == 1) {
                        clapFrame = 1;
                        if (1 <= this.animTick % 20 && this.animTick % 20 < 9) {
                            clapFrame = 2;
                        }
                    }
                    this.animations[spriteIndex].drawAnimation(g, 38.0F, 117.0F, 6, clapFrame + 8);
                    this.animations[spriteIndex].drawAnimation(g, 53.0F, 117.0F, 6, clapFrame + 8);
                    int cheerFrame;
                    if (this.itemCount == 1) {
                        cheerFrame = this.animTick / 2 % 2 + 1;
                    } else {
                        cheerFrame = 0;
                    }
                    this.animations[spriteIndex].drawAnimation(g, 68.0F, 117.0F, 6, cheerFrame + 5);
                    this.animations[spriteIndex].drawAnimation(g, 163.0F, 118.0F, 6, cheerFrame + 11);
                    int blinkFrame;
                    if (this.itemCount == 1) {
                        if (this.animTick % 120 > 104) {
                            blinkFrame = 1;
                        } else {
                            blinkFrame = 0;
                        }
                        blinkFrame++;
                    } else {
                        blinkFrame = 0;
                    }
                    this.animations[spriteIndex].drawAnimation(g, 172.0F, 119.0F, 6, blinkFrame + 2);
                    if (this.itemCount == 0) {
                        this.animations[spriteIndex].drawAnimation(g, 97.0F, 119.0F, 4, 0);
                        this.animations[spriteIndex].drawAnimation(g, 142.0F, 119.0F, 6, 0);
                    } else {
                        this.animations[spriteIndex].drawAnimation(g, 97.0F, 119.0F, 5, this.animTick % this.animations[spriteIndex].animations[5].frameCount());
                        this.animations[spriteIndex].drawAnimation(g, 142.0F, 119.0F, 6, 1);
                    }
                    if (this.items != null) {
                        g.setClip(29.0F, 58.0F, 180.0F, 81.0F);
                        for (int i = 0; i < this.items.size(); i++) {
                            int[] pos = (int[]) this.items.elementAt(i);
                            if (26 < pos[0] && pos[0] < 212 && 3 < pos[1] && pos[1] < 84) {
                                this.animations[spriteIndex].drawAnimation(g, pos[0], pos[1] + 58, 1, pos[2]);
                            }
                        }
                        g.clearClip();
                    }
                    if (this.itemCount == 1 && this.animTick < 3) {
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
                    TextBox.draw(g, (String) this.itemList.elementAt(this.tab), 28.0F, 148.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4);
                    g.clearClip();
                    if (this.itemCount == 0 && this.animTick >= 90) {
                        this.engine.icons.animations[8].draw(g, 203.0F, 203.0F, this.engine.icons.image);
                    }
                    if (this.itemCount == 1 && this.animTick >= 17) {
                        this.engine.icons.animations[8].draw(g, 203.0F, 203.0F, this.engine.icons.image);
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
                        g.drawFontString(loadFont2("10,,+1"), this.engine.facilityTypes[upkeep[0]].name, x, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontString(loadFont2("10,,+1"), String.valueOf(upkeep[1]), area[7] - 86, y, 4);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontString(loadFont2("10,,+1"), formatMoney("\u5186", (long) upkeep[2]), area[7] - 10, y, 4);
                        y += 16;
                    }
                }
                int footerY = getOuterOffset(area[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", area[9] + 10, footerY);
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawString(String.valueOf(this.column), area[7] - 86, footerY, 4);
                g.drawString(formatMoney("\u5186", (long) this.extraCount), area[7] - 10, footerY, 4);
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
                        FacilityType type;
                        if (this.choiceIndices[index] != -1) {
                            type = this.engine.facilityTypes[this.choiceIndices[index]];
                        } else {
                            type = null;
                        }
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        String name = "\u5168\u3066";
                        if (type != null) {
                            name = type.name;
                        }
                        if (type != null) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                        } else {
                            g.setColor(Graphics.rgb(60, 100, 200));
                        }
                        g.drawFontString(loadFont2("10,,+1"), name, x, y);
                        int count = 0;
                        int totalCount;
                        int totalProfit;
                        if (type == null) {
                            int profit = 0;
                            for (int i = 0; i < this.choiceIndices.length; i++) {
                                int typeIndex = this.choiceIndices[i];
                                if (typeIndex != -1) {
                                    count += this.engine.town.structuresByType[typeIndex].size();
                                    profit += this.engine.facilityTypes[typeIndex].profit;
                                }
                            }
                            totalCount = count + (this.engine.town.structuresByType[102].size() + this.engine.town.structuresByType[101].size());
                            totalProfit = profit + (this.engine.facilityTypes[102].profit + this.engine.facilityTypes[101].profit);
                        } else {
                            totalCount = this.engine.town.structuresByType[type.id].size();
                            totalProfit = type.profit;
                            if (type.id == 63) {
                                totalCount += this.engine.town.structuresByType[101].size();
                                totalProfit += this.engine.facilityTypes[101].profit;
                            }
                            if (type.id == 64) {
                                totalCount += this.engine.town.structuresByType[102].size();
                                totalProfit += this.engine.facilityTypes[102].profit;
                            }
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontString(loadFont2("10,,+1"), formatCount("<0>\u500b", totalCount), area[7] - 90, y, 4);
                        if (totalProfit < 0) {
                            g.setColor(Graphics.rgb(200, 0, 0));
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                        }
                        g.drawFontString(loadFont2("10,,+1"), formatMoney("\u5186", (long) totalProfit), area[7] - 10, y, 4);
                        if (this.cursor3 == index) {
                            this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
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
                        FacilityType type = this.engine.facilityTypes[this.choiceIndices[i]];
                        if (type.profit != -1) {
                            total += type.profit;
                        }
                        if (type.id == 63 && this.engine.facilityTypes[101].profit != -1) {
                            total += this.engine.facilityTypes[101].profit;
                        }
                        if (type.id == 64 && this.engine.facilityTypes[102].profit != -1) {
                            total += this.engine.facilityTypes[102].profit;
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
                g.drawString(formatMoney("\u5186", (long) total), area[7] - 10, footerY, 4);
            } else if (this.screenId == 37) {
                int[] area = layoutPanelWith(g, 218, 186,
                        (this.unit != null ? this.unit.name : translate("\u5168\u3066\u306e\u65bd\u8a2d")) + translate("\u4e00\u89a7 ") + (this.tab + 1) + "/2",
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
                        String name = structure.name;
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontString(loadFont2("10,,+1"), name, x, y);
                        if (this.tab == 0) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawFontString(loadFont2("10,,+1"), String.valueOf(structure.popularity()), area[7] - 100, y, 4);
                            if (structure.scenery == 0) {
                                g.drawFontString(loadFont2("10,,+1"), "--", area[7] - 65, y, 4);
                            } else {
                                this.engine.drawNumber(g, 74, String.valueOf(structure.scenery), area[7] - 65, y, 4);
                            }
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawFontString(loadFont2("10,,+1"), formatMoney("\u5186", (long) structure.price()), area[7] - 10, y, 4);
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawFontString(loadFont2("10,,+1"), formatCount("<0>\u4eba", structure.yearlyVisitors()), area[7] - 90, y, 4);
                            if (structure.lastProfit < 0) {
                                g.setColor(Graphics.rgb(200, 0, 0));
                            }
                            g.drawFontString(loadFont2("10,,+1"), formatMoney("\u5186", (long) structure.lastProfit), area[7] - 10, y, 4);
                        }
                        if (this.cursor3 == index) {
                            if (GameEngine.isCurrent(this)) {
                                this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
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
                    g.drawString(structure.type().name, x, footerY);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(formatTemplate("\u4f4f\u6240(<0>,<1>)", structure.tileX + "\t" + structure.tileY), area[7] - 10, footerY, 4);
                }
            } else if (this.screenId == 38) {
                int[] area = layoutPanelWith(g, 218, 186, "\u5bbf\u6cca\u5ba2\u306e\u4e00\u89a7", 8, 24, 21, 80, 4);
                int x = area[9] + 10;
                int headerY = getInnerLeft(area[6]);
                drawScrollBar(g, area, this.choiceIndices.length, 7, 131072);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u540d\u524d", area[9] + 10 + 30, headerY);
                this.engine.icons.drawIcon(g, area[7] - 50 - 24, headerY - 1, 68);
                g.drawString("\u4eba\u6570", area[7] - 10, headerY, 4);
                int y = area[6] + 7;
                for (int row = 0; row < 7; row++) {
                    int index = this.scrollOffset + row;
                    if (index < this.choiceIndices.length) {
                        Card card = this.engine.cards[this.choiceIndices[index]];
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        this.engine.drawPersonIcon(g, x + 8, y + 12, 28, card, 0);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(card.name, x + 30, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(formatCount("<0>\u4eba", this.counts[index]), area[7] - 10, y, 4);
                        this.engine.drawNumber(g, 29, String.valueOf(card.rating), area[7] - 50, y, 4);
                        if (this.cursor3 == index) {
                            this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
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
                int[] area = layoutPanelWith(g, 218, 186, formatTemplate("<0>\u4e00\u89a7", this.guest.name), 8, 24, 21, 80, 4);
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
                        Visitor visitor = (Visitor) this.engine.visitors.elementAt(this.choiceIndices[index]);
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        if (visitor.room != null) {
                            g.drawString(visitor.room.name, x, y);
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(formatCount("<0>\u65e5\u76ee", visitor.days), area[7] - 75, y, 4);
                        g.drawString(formatMoney("\u5186", (long) visitor.money), area[7] - 10, y, 4);
                        if (this.cursor3 == index) {
                            this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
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
                        Structure structure = (Structure) this.engine.town.structures.elementAt(this.choiceIndices[index]);
                        String name = structure.name;
                        String label = !structure.hasCustomName ? structure.type().name + " " + name : name;
                        if (this.cursor3 == index) {
                            g.setColor(Graphics.rgb(200, 200, 255));
                            g.fillRect(x - 1, y - 1, area[7] - 10 - x + 1, 14.0F);
                        }
                        MenuScene.createListCursor(g, 11, x - 1, y - 1, area[7] - 10 - x + 1, 14, 0x20000 | index);
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.drawString(formatCount("<0>\u4f4d", index + 1), x, y);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(label, x + 24, y);
                        if (structure.scenery == 0) {
                            g.drawString("--", area[7] - 10, y, 4);
                        } else {
                            this.engine.drawNumber(g, 74, String.valueOf(structure.scenery), area[7] - 10, y, 4);
                        }
                        if (this.cursor3 == index) {
                            this.engine.icons.animations[1].draw(g, x - 10, y + 6, this.engine.icons.image);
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
                Combination combination = this.engine.combinations[this.choiceIndices[this.tab]];
                String title = combination.title();
                for (int i = 0; i < combination.partners.length; i++) {
                    title = title + translate(" \u3068 ") + this.engine.facilityTypes[combination.partners[i]].name;
                }
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawString(title, 120.0F, headerY, 2);
                if (combination.isNew) {
                    this.engine.icons.drawIcon(g, area[9] + 10, area[6] + 5, 45);
                }
                int y = area[6] + 7;
                int columnCount = combination.partners.length + 1;
                for (int i = 0; i < columnCount; i++) {
                    int[] bounds = this.engine.divideColumns(area[9] + 10, area[7] - 10, 10, i, columnCount);
                    int typeIndex = -1;
                    if (this.column != -1) {
                        typeIndex = combination.bases[this.column];
                    }
                    if (i > 0) {
                        typeIndex = combination.partners[i - 1];
                    }
                    g.setClip(bounds[0], y, bounds[1] - bounds[0], 60.0F);
                    if (typeIndex == -1) {
                        g.setColor(Graphics.rgb(60, 100, 200));
                        int left = bounds[0];
                        g.drawString("\u307e\u305f\u306f", (bounds[1] - bounds[0]) / 2 + left, y + 60 - 29, 2);
                    } else {
                        FacilityType type = this.engine.facilityTypes[typeIndex];
                        int left = bounds[0];
                        this.engine.drawFacility(g, type, (bounds[1] - bounds[0]) / 2 + left - 30, y + 60 - 29);
                    }
                    g.clearClip();
                }
                int effectY = area[8] - 20;
                String effect = "<co=3c64c8>" + combination.effectName() + "</co> " + combination.effectText;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawRichText(effect, 120.0F, effectY, 2);
                int footerY = getOuterOffset(area[8]);
                // 1 while the base types and every partner type can be built
                int buildable = 0;
                for (int i = 0; i < combination.bases.length; i++) {
                    if (this.engine.facilityTypes[combination.bases[i]].available == 1) {
                        buildable = 1;
                    }
                }
                for (int i = 0; i < combination.partners.length && buildable != 0; i++) {
                    if (this.engine.facilityTypes[combination.partners[i]].available == 1) {
                        buildable = 1;
                    } else {
                        buildable = 0;
                    }
                }
                if (buildable == 0) {
                    g.setColor(Graphics.rgb(200, 0, 0));
                    g.drawString("\u307e\u3060\u4f5c\u308c\u307e\u305b\u3093", 120.0F, footerY, 2);
                } else {
                    int existing = this.engine.town.comboCounts[this.choiceIndices[this.tab]];
                    g.setColor(Graphics.rgb(60, 100, 200));
                    if (existing <= 0) {
                        g.drawString("\u65c5\u9928\u5185\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u305b\u3093", 120.0F, footerY, 2);
                    } else {
                        g.drawString(formatCount("\u65c5\u9928\u5185\u306b <0>\u500b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059", existing),
                                120.0F, footerY, 2);
                    }
                }
                this.counts[combination.id]++;
            } else {
                drawMoreScreens(g);
            }
        } else {
            int arrows = this.choiceIndices.length > 1 ? 7 : 4;
            int[] area = layoutPanelWith(g, 218, 176, "\u30ac\u30a4\u30c9\u30d6\u30c3\u30af " + (this.tab + 1) + "/" + this.choiceIndices.length, 8, 24, 21,
                    80, arrows);
            Ledger book = this.engine.ledgers[this.choiceIndices[this.tab]];
            int x = area[9] + 10;
            int headerY = getInnerLeft(area[6]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString(book.name, 120.0F, headerY, 2);
            int y = area[6] + 7 + 10;
            this.engine.coverSprites.drawAnimation(g, x + 5, y - 2, 0, book.coverFrame);
            if (book.animated) {
                this.engine.drawLedgerMark(g, book, x + 5 + 10, y - 2 + 46, this.frameCounter);
            }
            if (book.isNew) {
                this.engine.icons.drawIcon(g, x + 5, y - 2, 45);
            }
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawString("\u767a\u884c", 110.0F, y);
            g.drawString("\u63b2\u8f09", 110.0F, y + 17);
            g.drawString("\u9806\u4f4d", 110.0F, y + 34);
            g.setColor(Graphics.rgb(30, 30, 30));
            if (useRawCirculation()) {
                g.drawString(formatCount("<0>\u4e07\u90e8", book.circulation), area[7] - 15, y, 4);
            } else {
                g.drawString(formatCount("<0>\u4e07\u90e8", book.circulation * 10), area[7] - 15, y, 4);
            }
            g.drawString(formatCount("<0>\u5e97\u8217", book.storeCount), area[7] - 15, y + 17, 4);
            String rankText = formatCount("<0> \u4f4d ", book.rank);
            if (book.rank == -1) {
                rankText = "\u672a\u63b2\u8f09";
                g.setColor(Graphics.rgb(128, 128, 128));
            }
            g.drawString(rankText, area[7] - 15, y + 34, 4);
            TextBox.draw(loadFont2("10,,+1"), g, book.description, area[9] + 10, y + 50, area[7] - 10 - (area[9] + 10), 48.0F, Graphics.rgb(30, 30, 30), 6);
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
    public static FacilityScreen create2(String text, String key) {
        String[] entries = StringUtil.split(StringUtil.lookup(text, key), "\t", true);
        FacilityScreen screen = new FacilityScreen();
        screen.animOrder = new int[entries.length];
        screen.labels2 = new String[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] segments = StringUtil.split(entries[i], "&", false);
            screen.animOrder[i] = Integer.parseInt(segments[0]);
            screen.labels2[i] = segments[1];
        }

        screen.screenId = 5;
        screen.animA = 0;
        screen.animB = 0;
        screen.cursor3 = 0;
        screen.charFrames = new int[4];
        return screen;
    }

    private void loadSprite(int index) throws IOException {
        int spriteIndex = this.animOrder[index];
        if (this.animations[spriteIndex] == null) {
            for (int i = 0; i < this.animations.length; i++) {
                if (this.animations[i] != null) {
                    this.animations[i].release();
                }

                this.animations[i] = null;
            }

            this.animations[spriteIndex] = new Screen("img" + spriteIndex + ".inf", "seb" + spriteIndex + ".inf");
            this.animations[spriteIndex].configure(LoadOption.of(1, 3));
            this.animFrame = 0;
            if (this.charFrames != null) {
                for (int i = 0; i < this.charFrames.length; i++) {
                    this.charFrames[i] = 0;
                }
            }

            if (spriteIndex == 0) {
                this.animDelay = 4;
            }

            if (spriteIndex == 1) {
                this.animDelay = 5;
            }

            if (spriteIndex == 2) {
                this.animDelay = 4;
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
}
