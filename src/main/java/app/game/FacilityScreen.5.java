package app.game;

import app.input.CursorManager;
import app.map.Lot;
import app.map.Structure;
import app.map.Tile;
import app.records.Option;
import app.records.Room;
import app.records.Track;
import app.records.Unit;
import game.state.GameEngine;
import java.util.Vector;
import ralrarex.android.input.KeyMap;
import ralrarex.android.math.Calc;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.LocaleUtil;

public final class FacilityScreen extends GameForm {

    public int screenId;
    public Object payload;
    public int fieldId;
    private int animFrame;
    public int tab;
    public Unit unit;
    public Track card;
    public Tile cursorTarget;
    public Lot lot;
    public Vector itemList;
    public Vector items;
    public int[] counts;
    public int[] baseStats;
    public int[] counts2;
    private int cursor3;
    private int extraCount;
    public int column;
    private String[] lines;
    public int[] choiceIndices;
    public int extraFlag;

    private void drawScreen2(Graphics g) {
        if (screenId == 16) {
            int base = unit.unitBase;
            boolean full = unit.hasFlag(32768);
            Structure cursorUnit = null;
            if (cursorTarget != null) {
                cursorUnit = cursorTarget.getStructure();
            }
            int tabCount = 4;
            String tabLabel = translate("\u65bd\u8a2d\u60c5\u5831");
            if (full) {
                tabCount = 7;
                tabLabel = tabLabel + " " + (tab + 1) + "/" + counts2.length;
            }
            int[] ib = layoutPanelWith(g, 218, 186, tabLabel, 8, 24, 21, 80, tabCount);
            int cw = ib[9] + 10;
            int innerLeft = getInnerLeft(ib[6]);
            int kind = counts2[tab];
            if (kind == 0) {
                String nameLabel = unit.unitName;
                String namePrint = nameLabel;
                if (cursorTarget != null) {
                    namePrint = cursorTarget.getName();
                }
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawStringAligned(namePrint, 120.0F, innerLeft, 2);
                int xBase = cw + 70;
                int y = ib[6] + 7 + 5;
                // rowY moves down past the rows drawn; y keeps the top of the block
                int rowY = y;
                if (base > 0) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFont(loadFont("10,,+1"), "\u7dad\u6301/\u6708", xBase, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawStringWithFontAligned(loadFont("10,,+1"), formatMoney("\\", base), ib[7] - 10, y, 4);
                    rowY += 16;
                }
                if (full) {
                    rowY += 8;
                    int col1x = xBase + 34;
                    int col2x = col1x + 28;
                    int colW = ib[7] - 10 - (xBase - 2) + 5;
                    g.setColor(Graphics.rgb(206, 187, 153));
                    g.drawRect(xBase - 5, rowY + 12 + 1, colW - 1 + 2, 16);
                    g.drawRect(xBase - 5, rowY + 12 + 1 + 16, colW - 1 + 2, 16);
                    g.drawRect(xBase + 32, rowY - 3, 31, 48);
                    g.drawRect(xBase + 32 + 31, rowY - 3, colW - 67, 48);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFontAligned(loadFont("10,,+1"), "\u4eba\u6c17", col1x + 14, rowY, 2);
                    int col2center = col2x + (ib[7] - 10 - col2x) / 2 + 2;
                    g.drawStringWithFontAligned(loadFont("10,,+1"), "\u6599\u91d1", col2center, rowY, 2);
                    rowY += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFont(loadFont("10,,+1"), "\u57fa\u672c", xBase, rowY);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFontAligned(loadFont("10,,+1"), String.valueOf(unit.unitMaxLevel), col2x - 2, rowY, 4);
                    g.drawStringWithFontAligned(loadFont("10,,+1"), formatMoney("\\", unit.unitMinLevel), ib[7] - 10, rowY, 4);
                    rowY += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFont(loadFont("10,,+1"), "\uff8e\uff9e\uff70\uff85\uff7d", xBase, rowY);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    int pop = (cursorUnit != null ? cursorUnit.popularityBonus + cursorUnit.getPopularityBoost() : 0)
                            + unit.buyCount;
                    g.drawStringWithFontAligned(loadFont("10,,+1"), String.valueOf(pop), col2x - 2, rowY, 4);
                    int price = (cursorUnit != null ? cursorUnit.priceBonus + cursorUnit.getPriceBoost() : 0)
                            + unit.salesTotal;
                    g.drawStringWithFontAligned(loadFont("10,,+1"), formatMoney("\\", price), ib[7] - 10, rowY, 4);
                    rowY += 20;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFont(loadFont("10,,+1"), "\u5408\u8a08", xBase, rowY);
                    int pt = unit.unitMaxLevel;
                    int pr = unit.buyCount + pt;
                    int phrase = unit.unitMinLevel + unit.salesTotal;
                    if (cursorTarget != null) {
                        pr += cursorUnit.popularityBonus + cursorUnit.getPopularityBoost();
                        phrase += cursorUnit.priceBonus + cursorUnit.getPriceBoost();
                    }
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawStringWithFontAligned(loadFont("10,,+1"), String.valueOf(pr), col2x - 2, rowY, 4);
                    g.drawStringWithFontAligned(loadFont("10,,+1"), formatMoney("\\", phrase), ib[7] - 10, rowY, 4);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFont(loadFont("10,,+1"), "\u666f\u8272", ib[9] + 10, rowY);
                    int income = unit.getIncome();
                    if (cursorUnit != null) {
                        income = cursorUnit.scenery;
                    }
                    if (income == 0) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringWithFontAligned(loadFont("10,,+1"), "--", xBase - 13, rowY, 4);
                    } else {
                        gameState.drawNumberAligned(g, 74, String.valueOf(income), xBase - 13, rowY, 4);
                    }
                    rowY += 16;
                }
                int mapX = cw + 2;
                if (y == rowY) {
                    mapX = ib[9] + (ib[7] - ib[9]) / 2 - 30;
                    int sceneryShift = 0;
                    if (unit.getIncome() > 0 && !full) {
                        sceneryShift = 18;
                    }
                    g.setClip(0.0F, y - 5 - 2, 240.0F, 81 - sceneryShift);
                    y -= sceneryShift;
                } else {
                    g.setClip(cw - 2, y - 5 - 2, 64.0F, 81.0F);
                }
                y -= 5;
                int yMap = y + 12;
                int wUnit = unit.getWidth() - 1;
                int hUnit = unit.getHeight() - 1;
                int baseTile = GameEngine.max(unit.minCount, 0);
                if (cursorTarget != null) {
                    baseTile = cursorTarget.getTileType();
                }
                int xMap = mapX - (-wUnit + hUnit) * 30 / 2;
                yMap += 35;
                gameState.drawUnit(g, unit, xMap, yMap, true, baseTile);
                g.clearClip();
                if (unit.getIncome() > 0 && !full) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringWithFontAligned(loadFont("10,,+1"), "\u666f\u8272", 115.0F, ib[8] - 54, 4);
                    gameState.drawNumber(g, 74, ":" + unit.getIncome(), 125, ib[8] - 54);
                }
                int noteY = ib[8] - 5 - 28 - 2;
                if (full) {
                    noteY += 16;
                }
                TextBox.drawWrapped(g, unit.unitNote, ib[9] + 8, noteY, ib[7] - ib[9] - 16, 28.0F,
                        Graphics.rgb(30, 30, 30));
                int heightBox = getOuterOffset(ib[8]);
                if (cursorTarget != null) {
                    String hint = null;
                    if (full) {
                        hint = "\u6c7a\u5b9a\uff77\uff70\u3067\uff71\uff72\uff83\uff91\u3092\u4f7f\u3046";
                    }
                    if (hint != null) {
                        g.setColor(Graphics.rgb(0, 0, 0));
                        int[] r = drawLabel(g, hint, 120, heightBox, 2, 1, true);
                        CursorManager.createCursor(g, 2, r[0], r[1], r[2], r[3], 0, KeyMap.get(2));
                    }
                }
            } else if (kind == 1) {
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawStringAligned("\u6e29\u6cc9\u306e\u52b9\u80fd\u8868", 120.0F, innerLeft, 2);
                int y = ib[6] + 7;
                for (int i = 0; i < counts.length; i++) {
                    int extraH = -1;
                    if (i != counts.length - 1) {
                        extraH = 0;
                    }
                    int dx = ib[7] - ib[9] - 20;
                    int half = dx / 2 + 40;
                    if (cursor3 == i) {
                        g.setColor(Graphics.rgb(200, 200, 255));
                        g.fillRect(ib[9] + 10 + 1, y + 1, dx - 1 - 1, 16 + extraH - 1);
                    }
                    CursorManager.createCursor(g, 10, ib[9] + 10 + 1, y + 1, dx - 1 - 1,
                            16 + extraH - 1, 0x20000 | i, KeyMap.get(16));
                    g.setColor(Graphics.rgb(206, 187, 153));
                    g.drawRect(ib[9] + 10, y, dx - 1, 16 + extraH);
                    int tx = ib[9] + 10;
                    int tw = half;
                    g.drawRect(tx, y, tw, 16 + extraH);
                    int ii = counts[i];
                    if (ii != -1 && gameState.goods[ii].minCount == 1) {
                        g.setColor(Graphics.rgb(96, 64, 32));
                        g.drawStringAligned(gameState.goods[ii].unitId, ib[9] + 10 + half / 2 + 1, y + 3, 2);
                        int sx = ib[9] + 10 + half + 5;
                        for (int s = 0; s < 3; s++) {
                            int frame = 0;
                            if (cursorUnit != null && s < cursorUnit.effectLevels[ii]) {
                                frame = 6;
                            }
                            if (s < unit.extraFlags[ii]) {
                                frame = 1;
                            }
                            gameState.sprites.drawFrame(g, sx, y + 3, 76, frame);
                            sx += 14;
                        }
                    }
                    if (cursor3 == i) {
                        gameState.sprites.animations[1].draw(g, cw - 10, y + 6,
                                gameState.sprites.drawFlags);
                    }
                    y += 16;
                }
                int yLast = getOuterOffset(ib[8]);
                if (counts[cursor3] == -1
                        || gameState.goods[counts[cursor3]].minCount == 0) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, cw, yLast + 1, 76, 1);
                    g.drawString("\u57fa\u672c\u306e\u52b9\u80fd", cw + 20, yLast);
                    gameState.sprites.drawFrame(g, 140.0F, yLast + 1, 76, 6);
                    g.drawString("\u30dc\u30fc\u30ca\u30b9", 160.0F, yLast);
                } else {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawMultilineString(gameState.goods[counts[cursor3]].unitCost,
                            120.0F, yLast, 2);
                }
            } else if (kind == 2) {
                drawBadge(g, ib, items.size(), 1, -1);
                if (extraCount == 0) {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawStringAligned("\u76f8\u6027\u306b\u3088\u3063\u3066\u4eba\u6c17\u3068\u6599\u91d1\u304c\u66f4\u306b\uff71\uff6f\uff8c\uff9f",
                            120.0F, innerLeft, 2);
                    int y = ib[6] + 7;
                    y += 18;
                    for (int menuIndex = 0; menuIndex < Option.groups.length; menuIndex++) {
                        Option tt = gameState.facilityTypes[Option.groups[menuIndex][0]];
                        int y2 = y + 4 + menuIndex * 20;
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(tt.optionCode, cw, y2);
                        for (int i2 = 0; i2 < Option.groups[menuIndex].length; i2++) {
                            Option tt2 = gameState.facilityTypes[Option.groups[menuIndex][i2]];
                            int[] r = gameState.splitColumns(cw + 29, ib[7] - 10, 10, i2, 2);
                            int w = r[1] - r[0];
                            if (menuIndex == 0) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(r[0], y2 - 2, w, (Option.groups.length - 2) * 20 + 15);
                                if (i2 == 0) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    g.drawStringAligned("\u7537\u6027", r[0] + w / 2, y2 - 18, 2);
                                } else {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                    g.drawStringAligned("\u5973\u6027", r[0] + w / 2, y2 - 18, 2);
                                }
                            } else if (menuIndex == Option.groups.length - 1) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(r[0], y2 - 2, w, 15);
                            }
                            int lv1 = unit.stockLevels[tt2.index] / 5;
                            int lvStock = 0;
                            if (cursorUnit != null) {
                                lvStock = cursorUnit.affinityLevels[tt2.index] / 5;
                            }
                            int drawY = y2 - 1;
                            lvStock += lv1;
                            lvStock = GameEngine.min(lvStock, 10);
                            for (int k = 0; k < lvStock; k++) {
                                int sx = r[0] + (k / 2) * 14;
                                if (k % 2 == 0) {
                                    gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 0);
                                }
                                int frame = 2;
                                if (k >= lv1) {
                                    frame = 4;
                                }
                                gameState.sprites.drawFrame(g, sx, drawY + 1, 76, frame + (k % 2));
                            }
                        }
                    }
                    int yOff = getOuterOffset(ib[8]);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, cw, yOff + 1, 76, 1);
                    g.drawString("\u57fa\u672c\u306e\u76f8\u6027", cw + 20, yOff);
                    gameState.sprites.drawFrame(g, 140.0F, yOff + 1, 76, 6);
                    g.drawString("\u30dc\u30fc\u30ca\u30b9", 160.0F, yOff);
                } else {
                    int[] itt = (int[]) items.elementAt(extraCount);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(unit.unitName + translate(" \u3068"), cw, innerLeft);
                    int y = ib[6] + 7;
                    g.setColor(Graphics.rgb(30, 30, 30));
                    if (itt.length == 0) {
                        g.drawString("\u5f71\u97ff\u306e\u3042\u308b\u7269\u306f\u5468\u56f2\u306b\u3042\u308a\u307e\u305b\u3093",
                                cw, y);
                    }
                    for (int j = 0; j < itt.length; j++) {
                        Room tt3 = gameState.rooms[itt[j]];
                        int y2 = y;
                        if (tt3.groupIds.length > 1) {
                            y2 = y + (GameEngine.max(tt3.groupIds.length - 2, 0) * 16 + 12) / 2;
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringWithFontAligned(loadFont("10,+2,+1"), tt3.roomName, ib[7] - 10, y2, 4);
                        g.setColor(Graphics.rgb(60, 100, 200));
                        for (int i3 = 0; i3 < tt3.groupIds.length; i3++) {
                            int s = tt3.groupIds[i3];
                            if (GameEngine.indexOf(tt3.typeIds, unit.index) == -1 && s == unit.index) {
                                s = tt3.typeIds[0];
                            }
                            g.drawStringWithFont(loadFont("10,-2,+1"),
                                    gameState.shopItems[s].itemName
                                            + (i3 < tt3.groupIds.length - 1 ? translate(" \u3068") : ""),
                                    cw, y);
                            y += 16;
                        }
                        g.setColor(Graphics.rgb(206, 187, 153));
                        g.drawLine(ib[9] + 2, y - 3, ib[7] - 3, y - 3);
                    }
                    int yOff = getOuterOffset(ib[8]);
                    g.setColor(Graphics.rgb(60, 100, 200));
                    gameState.sprites.drawFrame(g, cw, yOff + 1, 76, 6);
                    g.drawString("\u767a\u751f\u3057\u3066\u3044\u308b\u65bd\u8a2d\u306e\u5f71\u97ff\u52b9\u679c",
                            cw + 20, yOff);
                }
            } else if (kind == 3) {
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5229\u7528\u5ba2\u306e\u5c65\u6b74", cw, innerLeft);
                g.drawStringWithFontAligned(loadFont("-1,+20"), "\u6e80\u8db3", ib[7] - 80, innerLeft, 4);
                g.drawStringAligned("\u6599\u91d1", ib[7] - 10, innerLeft, 4);
                drawBadge(g, ib, itemList.size(), 6, -1);
                int y = ib[6] + 7;
                for (int i = extraCount; i < extraCount + 6 && i < itemList.size(); i++) {
                    int[] itt = (int[]) itemList.elementAt(i);
                    if (itt.length == 1) {
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.fillRect(cw - 1, y - 1, ib[7] - 10 - cw + 2, 14);
                        g.setColor(Graphics.rgb(255, 255, 255));
                        g.drawString(formatCount("<0>\u6708", itt[0] + 1), cw + 6, y);
                    } else {
                        int fh = unit.kind == 2 ? 12 : 4;
                        gameState.drawCharacter(g, cw + 6, y + 12, 28,
                                gameState.characters[itt[0]], fh);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(gameState.characters[itt[0]].name, cw + 15, y);
                        if (itt[2] != -1) {
                            g.drawStringAligned(formatCount("<0>P", itt[2]),
                                    ib[7] - 80, y, 4);
                        }
                        if (itt[1] != -1) {
                            g.drawStringAligned(formatMoney("\u5186", itt[1]), ib[7] - 10, y, 4);
                        }
                    }
                    y += 16;
                }
                int y2 = ib[8] - 21;
                g.setColor(Graphics.rgb(206, 187, 153));
                g.drawLine(ib[9] + 2, y2, ib[7] - 3, y2);
                int y3 = y2 + 4;
                int sumMoney = 0;
                int sumPoints = 0;
                int sumCount = 0;
                for (int i = 0; i < itemList.size(); i++) {
                    int[] itt = (int[]) itemList.elementAt(i);
                    if (itt.length > 1) {
                        if (itt[1] != -1) {
                            sumMoney += itt[1];
                        }
                        if (itt[2] != -1) {
                            sumPoints += itt[2];
                        }
                        sumCount++;
                    }
                }
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u5408\u8a08", cw, y3);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawStringAligned(formatCount("<0>\u4eba", sumCount), cw + 60, y3, 4);
                g.drawStringAligned(formatCount("<0>P", sumPoints), ib[7] - 80, y3, 4);
                g.drawStringAligned(formatMoney("\u5186", sumMoney), ib[7] - 10, y3, 4);
                int y4 = getOuterOffset(ib[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("\u904e\u53bb\u6700\u9ad8\u8a18\u9332", cw, y4);
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawStringAligned(formatCount("<0>P", cursorUnit.bestPoints), ib[7] - 80, y4, 4);
                g.drawStringAligned(formatMoney("\u5186", cursorUnit.bestMoney), ib[7] - 10, y4, 4);
            } else if (kind == 4) {
                g.setColor(Graphics.rgb(0, 0, 0));
                g.drawString("\u4f7f\u7528\u30a2\u30a4\u30c6\u30e0", cw + 20, innerLeft);
                g.drawStringAligned("\u56de\u6570", ib[7] - 10, innerLeft, 4);
                drawBadge(g, ib, choiceIndices.length, 7, -1);
                int y = ib[6] + 7;
                for (int i = extraCount; i < extraCount + 7 && i < choiceIndices.length; i++) {
                    int ii = choiceIndices[i];
                    Track card = gameState.buildings[ii];
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawString(card.code, cw + 20, y);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawStringAligned(formatCount("<0>\u500b", unit.flagBytes[ii]),
                            ib[7] - 10, y, 4);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    gameState.drawIcon(g, cw, y - 3, card.iconId);
                    y += 16;
                }
                int y2 = getOuterOffset(ib[8]);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawStringAligned("\u3053\u306e\u65bd\u8a2d\u306b\u4f7f\u7528\u3057\u305f\uff71\uff72\uff83\uff91\u306e\u5c65\u6b74",
                        120.0F, y2, 2);
            }
        } else if (screenId == 25) {
            int[] ib = layoutPanelWith(g, 218, 186, "\u65bd\u8a2d\u306e\u5f37\u5316", 8, 24, 21, 80, 4);
            int innerLeft = getInnerLeft(ib[6]);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawStringAligned(card.code, 120.0F, innerLeft, 2);
            int cw = ib[9] + 10;
            int y = ib[6] + 7;
            if (tab == 0) {
                y += 5;
                boolean allPlan = false;
                if (itemList.size() == 0) {
                    allPlan = true;
                }
                for (int i = 0; i < choiceIndices.length; i++) {
                    if (choiceIndices[i] == 0) {
                        continue;
                    }
                    allPlan = false;
                }
                int allPlanX = ib[9] + (ib[7] - ib[9]) / 2 - 30;
                g.setClip(0.0F, y - 2 + 5, 240.0F, 69.0F);
                y += 5;
                int wUnit = unit.getWidth() - 1;
                int hUnit = unit.getHeight() - 1;
                int baseTile = GameEngine.max(unit.minCount, 0);
                if (cursorTarget != null) {
                    baseTile = cursorTarget.getTileType();
                }
                gameState.drawUnit(g, unit, allPlanX - (-wUnit + hUnit) * 30 / 2,
                        y + 35, true, baseTile);
                if (animFrame >= 0 && animFrame <= 39
                        && (animFrame < 29 || (animFrame - 29 + 2) % 4 != 0 || animFrame >= 38)) {
                    int yOff = Calc.interpolate(-10, 40, 30, animFrame, 50);
                    gameState.sprites.drawFrame(g, 112.0F, yOff + y - 8, 15, card.iconId);
                }
                if (42 <= animFrame) {
                    if (allPlan) {
                        gameState.sprites.drawFrame(g, 120, y + 40 - 4 + 12, 63,
                                GameEngine.min(animFrame - 42, gameState.sprites.animations[63].getFrameCount() - 1));
                    } else {
                        gameState.sprites.drawFrame(g, 120, y + 40, 62,
                                GameEngine.min(animFrame - 42, gameState.sprites.animations[62].getFrameCount() - 1));
                    }
                }
                g.clearClip();
                y = ib[8] - 5 - 32;
                int xText = cw + 36;
                String[] nms = { "\u6599\u91d1", "\u4eba\u6c17" };
                int[] a0 = { baseStats[0], baseStats[1] };
                int[] a1 = { baseStats[2], baseStats[3] };
                for (int i = 0; i < nms.length; i++) {
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawString(nms[i], xText, y);
                    if (43 <= animFrame) {
                        if (choiceIndices[i] != 0) {
                            int t3 = animFrame - 43;
                            String ss = "";
                            if (i == 0) {
                                ss = formatMoney("", choiceIndices[i]);
                            } else {
                                ss = String.valueOf(choiceIndices[i]);
                            }
                            if (choiceIndices[i] >= 0) {
                                ss = "+" + ss;
                            }
                            if (t3 < 40 && t3 % 14 >= 6) {
                                g.setColor(Graphics.rgb(0, 0, 255));
                                if (choiceIndices[i] < 0) {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                }
                                int xDelta = ib[7] - 10 - 36 + 10;
                                g.drawString(ss, xDelta, y);
                            }
                            if (t3 < 40) {
                                g.setColor(Graphics.rgb(30, 30, 30));
                                String s = "";
                                if (i == 0) {
                                    s = formatMoney("\u5186", a0[i]);
                                } else {
                                    s = String.valueOf(a0[i]) + "  ";
                                }
                                g.drawStringAligned(s, ib[7] - 10 - 36, y, 4);
                            } else {
                                t3 -= 40;
                                g.setClip(0.0F, y, 240.0F, 12.0F);
                                g.setColor(Graphics.rgb(30, 30, 30));
                                String s = "";
                                if (i == 0) {
                                    s = formatMoney("\u5186", a0[i]);
                                } else {
                                    s = String.valueOf(a0[i]) + "  ";
                                }
                                g.drawStringAligned(s, ib[7] - 10 - 36, y - t3, 4);
                                g.setColor(Graphics.rgb(0, 0, 255));
                                if (choiceIndices[i] < 0) {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                }
                                g.drawString(ss, ib[7] - 10 - 36 + 10, y - t3);
                                g.setColor(Graphics.rgb(30, 30, 30));
                                s = "";
                                if (i == 0) {
                                    s = formatMoney("\u5186", a1[i]);
                                } else {
                                    s = String.valueOf(a1[i]) + "  ";
                                }
                                int yn = GameEngine.max(14 - t3, 0);
                                g.drawStringAligned(s, ib[7] - 10 - 36, y + yn, 4);
                                g.clearClip();
                            }
                        } else {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            String s = "";
                            if (i == 0) {
                                s = formatMoney("\u5186", a0[i]);
                            } else {
                                s = String.valueOf(a0[i]) + "  ";
                            }
                            g.drawStringAligned(s, ib[7] - 10 - 36, y, 4);
                        }
                    } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        String s = "";
                        if (i == 0) {
                            s = formatMoney("\u5186", a0[i]);
                        } else {
                            s = String.valueOf(a0[i]) + "  ";
                        }
                        g.drawStringAligned(s, ib[7] - 10 - 36, y, 4);
                    }
                    y += 16;
                }
                y = getOuterOffset(ib[8]);
                if (allPlan) {
                    if (animFrame >= 50) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringAligned("\u52b9\u679c\u304c\u3042\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u2026", 120.0F, y, 2);
                        gameState.sprites.animations[8].reset();
                        gameState.sprites.animations[8].draw(g, ib[7] - 5, ib[2] - 5, gameState.sprites.drawFlags);
                    }
                } else {
                    if (animFrame >= 97) {
                        int tm = 0;
                        tm += choiceIndices[0] / 100;
                        tm += choiceIndices[1] / 2;
                        String tips = "";
                        if (choiceIndices[0] == 0 || choiceIndices[1] == 0) {
                            if (choiceIndices[0] != 0) {
                                tips = translate("\u6599\u91d1\u304c");
                            } else if (choiceIndices[1] != 0) {
                                tips = translate("\u4eba\u6c17\u304c");
                            }
                        } else {
                            tips = translate("\u4eba\u6c17\u3068\u6599\u91d1\u304c");
                        }
                        String tipPrint;
                        if (choiceIndices[0] < 0 || choiceIndices[1] < 0) {
                            tipPrint = tips + translate("\uff80\uff9e\uff73\uff9d\u2026");
                        } else if (tm <= 2) {
                            tipPrint = tips + translate("\u5c11\u3057\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f");
                        } else if (tm <= 4) {
                            tipPrint = tips + translate("\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f!!");
                        } else {
                            tipPrint = tips + translate("\u5927\u5e45\u306b\uff71\uff6f\uff8c\uff9f\u3057\u307e\u3057\u305f!!");
                        }
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringAligned(tipPrint, 120.0F, y, 2);
                    }
                    if (animFrame >= 103) {
                        gameState.sprites.animations[8].reset();
                        int sx = ib[7] - 5;
                        int sy = ib[2] - 5;
                        gameState.sprites.animations[8].draw(g, sx, sy, gameState.sprites.drawFlags);
                    }
                }
            } else {
                int kindX = ((Integer) itemList.elementAt(0)).intValue();
                int[][] t2 = (int[][]) itemList.elementAt(1);
                if (kindX == 2) {
                    y += 18;
                    for (int mi = 0; mi < Option.groups.length; mi++) {
                        Option tt = gameState.facilityTypes[Option.groups[mi][0]];
                        int y2 = y + 4 + mi * 20;
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString(tt.optionCode, cw, y2);
                        for (int j = 0; j < Option.groups[mi].length; j++) {
                            Option tt2 = gameState.facilityTypes[Option.groups[mi][j]];
                            int[] r = gameState.splitColumns(cw + 29,
                                    ib[7] - 10, 10, j, 2);
                            int w = r[1] - r[0];
                            if (mi == 0) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(r[0], y2 - 2, w, (Option.groups.length - 2) * 20 + 15);
                                String ss = "";
                                if (j == 0) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    ss = "\u7537\u6027";
                                } else {
                                    g.setColor(Graphics.rgb(255, 0, 0));
                                    ss = "\u5973\u6027";
                                }
                                int xCenter = r[0] + w / 2;
                                g.drawStringAligned(ss, xCenter, y2 - 18, 2);
                            } else if (mi == Option.groups.length - 1) {
                                g.setColor(Graphics.rgb(230, 255, 240));
                                g.fillRect(r[0], y2 - 2, w, 15);
                            }
                            int lv1 = unit.stockLevels[tt2.index] / 5;
                            int lv2 = -99;
                            for (int k = 0; k < t2.length; k++) {
                                if (t2[k][0] == tt2.index) {
                                    lv2 = t2[k][1];
                                }
                            }
                            int drawY = y2 - 1;
                            if (lv2 != -99) {
                                int t3 = animFrame;
                                if (t3 < 40 && t3 % 14 >= 6) {
                                    int plus = (unit.stockLevels[tt2.index] + lv2) / 5 - lv1;
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    String ss = "+" + plus;
                                    int xRight = r[1];
                                    g.drawStringAligned(ss, xRight, y2 + 2 - 1, 4);
                                }
                                if (t3 >= 40) {
                                    g.setClip(0.0F, drawY, 240.0F, 13.0F);
                                    lv1 = (lv2 + unit.stockLevels[tt2.index]) / 5;
                                    int yn = GameEngine.max(14 - (t3 - 40), 0);
                                    drawY += yn;
                                } else {
                                    lv1 = 0;
                                }
                            }
                            for (int k = 0; k < lv1; k++) {
                                int sx = r[0] + (k / 2) * 14;
                                if (k % 2 == 0) {
                                    gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 0);
                                }
                                gameState.sprites.drawFrame(g, sx, drawY + 1, 76, 2 + (k % 2));
                            }
                            g.clearClip();
                        }
                    }
                } else if (kindX == 1) {
                    for (int i = 0; i < counts.length; i++) {
                        int extraH = 0;
                        if (i == counts.length - 1) {
                            extraH = -1;
                        }
                        int dx = ib[7] - ib[9] - 20;
                        int half = dx / 2 + 40;
                        g.setColor(Graphics.rgb(206, 187, 153));
                        g.drawRect(ib[9] + 10, y, dx - 1, 16 + extraH);
                        g.drawRect(ib[9] + 10, y, half, 16 + extraH);
                        int ii = counts[i];
                        if (ii != -1) {
                            int lv2 = -99;
                            for (int k = 0; k < t2.length; k++) {
                                lv2 = t2[k][0] == ii ? t2[k][1] : lv2;
                            }
                            g.setClip(0.0F, y + 3, 240.0F, 12.0F);
                            int drawY = y + 3;
                            int itemY = y + 3;
                            if (lv2 != -99) {
                                int t3 = animFrame;
                                if (t3 < 40 && t3 % 14 >= 6) {
                                    g.setColor(Graphics.rgb(0, 0, 255));
                                    String ss = "";
                                    if (gameState.goods[ii].minCount == 0) {
                                        ss = "\u65b0\u767a\u898b!!";
                                        g.drawStringAligned(ss, ib[9] + 10 + half / 2 + 1,
                                                y + 3, 2);
                                    } else {
                                        ss = "+" + lv2;
                                        g.drawString(ss, ib[7] - 14, y + 3);
                                    }
                                }
                                if (t3 >= 40) {
                                    int yn = t3 - 40;
                                    if (gameState.goods[ii].minCount == 0) {
                                        g.setColor(Graphics.rgb(0, 0, 255));
                                        g.drawStringAligned(gameState.goods[ii].unitId,
                                                ib[9] + 10 + half / 2 + 1,
                                                y + 3 + GameEngine.max(14 - yn, 0), 2);
                                        drawY -= GameEngine.min(yn, 14);
                                    }
                                    if (unit.extraFlags[ii] + lv2 > 0) {
                                        int sx = ib[9] + 10 + half + 5;
                                        for (int k = 0; k < 3; k++) {
                                            int flash = 0;
                                            if (k < unit.extraFlags[ii] + lv2) {
                                                flash = 1;
                                            }
                                            gameState.sprites.drawFrame(g, sx,
                                                    y + 3 + GameEngine.max(14 - yn, 0),
                                                    76, flash);
                                            sx += 14;
                                        }
                                        itemY -= GameEngine.min(yn, 14);
                                    }
                                }
                            }
                            if (gameState.goods[ii].minCount != 0) {
                                g.setColor(Graphics.rgb(96, 64, 32));
                                g.drawStringAligned(gameState.goods[ii].unitId,
                                        ib[9] + 10 + half / 2 + 1,
                                        drawY, 2);
                                int sx = ib[9] + 10 + half + 5;
                                for (int k = 0; k < 3; k++) {
                                    int flash = 0;
                                    if (k < unit.extraFlags[ii]) {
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
                } else if (kindX == 5) {
                    int income = t2[0][1];
                    y += 5;
                    int xCenter = ib[9] + (ib[7] - ib[9]) / 2 - 30;
                    g.setClip(0.0F, y - 2 + 5, 240.0F, 69.0F);
                    y += 5;
                    int wUnit = unit.getWidth() - 1;
                    int hUnit = unit.getHeight() - 1;
                    int baseTile = GameEngine.max(unit.minCount, 0);
                    if (cursorTarget != null) {
                        baseTile = cursorTarget.getTileType();
                    }
                    gameState.drawUnit(g, unit, xCenter - (-wUnit + hUnit) * 30 / 2,
                            y + 35, true, baseTile);
                    g.clearClip();
                    y = ib[8] - 5 - 16 - 6;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawStringAligned("\u666f\u8272", 90.0F, y, 4);
                    String tips = ":" + income;
                    int t3 = animFrame;
                    if (t3 < 40 && t3 % 14 >= 6) {
                        gameState.drawNumber(g, 74, tips, 166, y + 1);
                    }
                    t3 -= 40;
                    t3 = GameEngine.max(t3, 0);
                    g.setClip(0.0F, y, 240.0F, 12.0F);
                    gameState.drawNumber(g, 74,
                            String.valueOf(unit.getIncome()), 130, y + 1 - GameEngine.min(t3, 14));
                    gameState.drawNumber(g, 74,
                            String.valueOf(unit.getIncome() + income), 130, y + 1 + 14 - GameEngine.min(t3, 14));
                    g.clearClip();
                }
                y = getOuterOffset(ib[8]);
                if (animFrame >= 60) {
                    g.setColor(Graphics.rgb(30, 30, 30));
                    if (itemList.size() - 2 <= 0) {
                        drawLabel(g, "\u4e86\u89e3", 120, y, 2, 10, true);
                    } else {
                        drawLabel(g, "\u3055\u3089\u306b!!", 120, y, 2, 10, true);
                    }
                }
            }
            CursorManager.createDefaultCursor();
        } else if (screenId == 44) {
            int card_paramX1 = 0;
            int card_paramY1 = 0;
            if (fieldId == 22) {
                card = (Track) payload;
                card_paramY1 = 202;
                card_paramX1 = 218;
            }
            int[] ib = layoutDefaultPanel(g, card_paramX1, card_paramY1, "Description");
            int innerLeft = getInnerLeft(ib[6]);
            g.getFont().measure(lines[0]);
            g.setColorRgb(30, 30, 30);
            g.drawStringAligned(lines[0], 120.0F, innerLeft, 2);
            if (card != null) {
                gameState.drawIcon(g, ib[9], innerLeft - 3, card.iconId);
            }
            int y = ib[6] + 10;
            TextBox.drawWrapped(g, lines[1], ib[9] + 10, y, ib[10] - 20, ib[11] - 20,
                    Graphics.rgb(7, 7, 7));
            y = getOuterOffset(ib[8]);
            g.setColorRgb(30, 30, 30);
            drawLabel(g, "\u4e86\u89e3", 120, y, 2, 10, true);
            CursorManager.createDefaultCursor();
        }
    }

    public static Object[] fetchArgs() {
        if (LocaleUtil.isActive()) {
        }
        return null;
    }
}
