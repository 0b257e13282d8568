package app.game;

import java.util.Vector;
import ralrarex.android.style.StyleSet;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.Widget;
import ralrarex.android.util.BitUtil;
import app.map.Layout;
import app.map.Structure;
import app.map.Tile;
import map.Unit;
import app.menu.MenuScene;
import records.Candidate;
import app.records.Card;
import records.Facility;
import app.records.Ledger;
import app.records.Track;
import game.state.GameEngine;

public final class FacilityScreen extends GameForm {
   private static final int[] bonusLoopCounts = new int[]{6, 11};
   private static final int[] lineBreaks = new int[]{2, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1};
   protected static final String[] optionLabels = new String[]{"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
         "\u52b9\u679c\u97f3", "\u901a\u8ca8\u5358\u4f4d", "\u753b\u9762\u56de\u8ee2"};
   protected static final String[][] optionChoices = new String[][]{{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
         {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u5186", "\u30c9\u30eb"},
         {"\u81ea\u52d5", "\u56fa\u5b9a"}};
   protected static final int[] menuCodes = new int[]{393216, 458752, 524288, 589824, 655360, 720896};
   protected static final boolean[] menuToggles = new boolean[]{true, true, false, false, false, false};
   public int column;
   public int kind;
   private int scrollOffset;
   private Screen[] animations;
   private int menuMode;
   private String[] labels;
   private long[] currentValues;
   private int boardIndex;
   private int[][][] gridLayout;
   private int tick;
   private int animFrame;
   private int spriteFrame;
   private Widget panel;
   private int[][] roomType;
   private String[] messageLines;
   private String caption;
   private int commCount;
   private int[] animOrder;
   private int[] charFrames;
   private String[] eventTexts;
   public int mode;
   public int busyFlag;
   public int tab;
   public int speakerIndex;
   public Unit unit;
   public Tile tile;
   public Track track;
   public Card card;
   public Facility facility;
   public Ledger ledger;
   public Candidate candidate;
   public int[] primaryValues;
   public int[] secondaryValues;
   public int[][] valueTable;
   public Vector entries;
   public Vector pendingEntries;
   public boolean[] flags;
   public Layout layout;
   public int step = 0;
   public int selectedIndex = -1;
   private int maxRows = 26;
   public boolean dirty;
   public int screenId;
   private int cursor;

   private void drawContent(Graphics g) {
      if(!this.dirty && this.kind <= 0) {
         if(!this.isInMenu()) {
            if(!GameEngine.isOnTop(this)) {
               // Only draw when every form stacked above this one is an open menu
               Task top = this.taskStack.peek();
               if(top.getType() != 4) {
                  return;
               }

               FacilityScreen topScreen = (FacilityScreen)top;
               if(!topScreen.isInMenu() && topScreen.screenId != this.screenId) {
                  return;
               }

               for(int index = this.taskStack.size() - 2; index >= 0; --index) {
                  Task task = this.taskStack.get(index);
                  if(task == this) {
                     break;
                  }

                  if(task.getType() != 4 || !((FacilityScreen)task).isInMenu()) {
                     return;
                  }
               }
            }
         }

         if(!this.isInMenu() || this.screenId == 2 || this.isCurrentForm()) {
            Font font = g.getFont();
            if(this.screenId != 1 && this.screenId != 8 && this.screenId != 13) {
               if(this.screenId == 2) {
                  if(this.isCurrentForm()) {
                     int highlightRow = -1;
                     for(int row = 0; row < this.roomType.length; ++row) {
                        highlightRow = this.roomType[row][0] == 15 ? row : highlightRow;
                     }

                     int x = 85;
                     if(this.screen.getWidth() > 240) {
                        x = 90;
                     }

                     int width = GameEngine.minInt(161, this.screen.getWidth() - x - 8);
                     int rowHeight = this.maxRows - 1;
                     if(highlightRow != -1) {
                        int closest = Integer.MAX_VALUE;
                        int closestIndex = -1;
                        for(int index = 0; index < this.gameState.works.length; ++index) {
                           if(this.gameState.works[index].state == 2) {
                              int remaining = this.gameState.works[index].total - this.gameState.works[index].progress;
                              if(remaining < closest) {
                                 closest = remaining;
                                 closestIndex = index;
                              }
                           }
                        }

                        if(closestIndex != -1) {
                           int y = rowHeight * highlightRow + 8;
                           GameEngine.drawBar(g, x, y - 4, this.gameState.sprites.cells[49], 0, width, -1);
                           this.gameState.drawIcon(g, x + 2, y - 2, this.gameState.works[closestIndex].icon);
                           x += 18;
                           width -= 18;
                           g.setColor(Graphics.rgb(255, 255, 255));
                           Widget.drawText(this.loadFont("10"), g, this.gameState.works[closestIndex].name + " " + this.gameState.works[closestIndex].progress * 100 / this.gameState.works[closestIndex].total + "%", x, y, width, 12.0F, g.getColor(), 0, 34);
                        }
                     }
                  }

                  this.drawRows(g, 0);
                  if(this.isCurrentForm()) {
                     int marginX = this.screen.getOffsetX();
                     int fullWidth = GameEngine.maxInt(this.screen.getWidth(), marginX * 2 + 240);
                     float scale = (marginX + fullWidth - marginX * 2 - marginX) / 240.0F;
                     int screenHeight = this.screen.getHeight();
                     int overlayHeight = BitUtil.isSet(this.gameState.saveData.stats[6], 8) ? 44 : 22;
                     int originX = g.getOriginX();
                     int originY = g.getOriginY();
                     g.setOrigin(0, 0);
                     Graphics overlay = this.gameState.beginOverlay(g);
                     GameEngine.drawBar(overlay, marginX, screenHeight, this.gameState.sprites.cells[12], 0, fullWidth - marginX * 2, -1);
                     int busyCount = 0;
                     for(int index = 0; index < this.gameState.characterList.size(); ++index) {
                        Unit member = (Unit)this.gameState.characterList.elementAt(index);
                        if(member.type == 1) {
                           if(member.target != null) {
                              ++busyCount;
                           } else if(member.stage == 0 && BitUtil.isSet(member.flags, 4096)) {
                              BitUtil.isSet(member.flags, 512);
                           }
                        }
                     }

                     int emptyCount = 0;
                     for(int index = 0; index < this.gameState.mapData.structures.size(); ++index) {
                        emptyCount = ((Structure)this.gameState.mapData.structures.elementAt(index)).getTerrain().units == 0 ? emptyCount + 1 : emptyCount;
                     }

                     int barY = screenHeight - 17;
                     int firstX = marginX + (int)(65.0F * scale);
                     this.gameState.sprites.draw(overlay, firstX - 56, barY + 2, 80);
                     this.gameState.drawNumber(overlay, 11, (long)busyCount, firstX - 13, barY + 4);
                     this.gameState.sprites.draw(overlay, firstX - 10, barY + 6, 56);
                     int secondX = marginX + (int)(125.0F * scale);
                     this.gameState.sprites.draw(overlay, secondX - 52, barY + 1, 15, 13);
                     this.gameState.drawNumber(overlay, 11, (long)emptyCount, secondX - 13, barY + 4);
                     this.gameState.sprites.draw(overlay, secondX - 10, barY + 6, 79);
                     this.gameState.sprites.draw(overlay, marginX + (int)(152.0F * scale) - (this.isLocaleJapan() ? 0 : 3), barY + 3, 81);
                     this.gameState.drawNumber(overlay, 82, (long)this.gameState.getScore(), (int)(240.0F * scale) + marginX - 6, barY + 2);
                     if(BitUtil.isSet(this.gameState.saveData.stats[6], 8)) {
                        GameEngine.drawBar(overlay, marginX, barY, this.gameState.sprites.cells[12], 0, fullWidth - marginX * 2, -1);
                        int voteY = barY - 13;
                        int candidateIndex = this.gameState.getVoteIndex();
                        Candidate leader = this.gameState.candidates[candidateIndex];
                        overlay.setColor(Graphics.rgb(255, 255, 255));
                        overlay.drawString(this.loadFont("10,,+1"), this.formatTemplate("<0> \u6295\u7968\u4e2d", leader.name), (int)(5.0F * scale) + marginX, voteY);
                        if(this.gameState.saveData.stats[1] != this.gameState.saveData.stats[38] && this.gameState.saveData.stats[1] != (this.gameState.saveData.stats[38] - 1 + 12) % 12) {
                           this.gameState.sprites.draw(overlay, (int)(160.0F * scale) + marginX, voteY - 4, 88, this.tick / 14 % 3);
                           this.gameState.drawNumber(overlay, 31, leader.votes, (int)(234.0F * scale) + marginX, voteY + 3);
                        } else {
                           String announcement = this.gameState.saveData.stats[1] == this.gameState.saveData.stats[38] ? "\u4eca\u6708\u767a\u8868" : "\u6765\u6708\u767a\u8868";
                           overlay.setColor(Graphics.rgb(128, 128, 128));
                           overlay.drawString(this.loadFont("10,,+1"), announcement, marginX + (int)(216.0F * scale), voteY, 4);
                        }
                     }

                     this.gameState.endOverlay(overlay, overlayHeight).setOrigin(originX, originY);
                  }

                  MenuScene.setMenuButtons(StyleSet.create(2));
               } else if(this.screenId == 3) {
                  this.drawRows(g, 1);
                  MenuScene.setMenuButtons(StyleSet.create(2));
               } else if(this.screenId == 4) {
                  this.drawRows(g, 1);
                  MenuScene.setMenuButtons(StyleSet.create(2));
               } else if(this.screenId == 14) {
                  this.drawRows(g, 1);
                  MenuScene.setMenuButtons(StyleSet.create(2));
               } else if(this.screenId == 43) {
                  this.drawRows(g, 2);
                  MenuScene.setMenuButtons(StyleSet.create(2));
               } else if(this.screenId == 0) {
                  Card speaker = this.gameState.characters[this.speakerIndex];
                  this.gameState.drawWindow(g, 204, 132, 0, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                  this.gameState.drawPanel(g, 26, 81, 213, 158);
                  this.gameState.sprites.cells[7].draw(g, 170.0F, 155.0F, this.gameState.sprites.image);
                  this.panel.draw(g, 36.0F, 90.0F);
                  if(this.panel.isFinished()) {
                     this.gameState.sprites.cells[8].draw(g, 201.0F, 151.0F, this.gameState.sprites.image);
                  }

                  g.setColor(Graphics.rgb(28, 61, 25));
                  g.drawString(speaker.name, 104.0F, 166.0F, 2);
                  if(speaker.faceId == -1) {
                     this.gameState.drawPortrait(g, 186, 179, 2, 0, speaker);
                  } else {
                     this.gameState.drawPortrait(g, 186, 179, 0, this.tick % this.gameState.portraits.cells[0].getFrameCount(), speaker.faceId);
                  }

                  MenuScene.clearButtons();
               } else if(this.screenId == 5) {
                  if(GameEngine.isOnTop(this)) {
                     this.gameState.drawWindow(g, 200, 170, 0, "\u30a4\u30d9\u30f3\u30c8");
                     this.gameState.drawPanel(g, 26, 54, 212, 199);
                     int animIndex = this.animOrder[this.tab];
                     this.animations[animIndex].cells[0].draw(g, 29.0F, 58.0F, this.animations[animIndex].image, this.spriteFrame);
                     this.spriteFrame = (this.spriteFrame + 1) % this.animations[animIndex].cells[0].getFrameCount();
                     ++this.animFrame;
                     // The text area is revealed a little more on every frame
                     int revealHeight = this.animFrame * 3;
                     g.clipRect(28.0F, 146.0F, 182.0F, revealHeight >= 49 ? 49 : revealHeight);
                     Widget.drawText(g, this.eventTexts[this.tab], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4);
                     g.clipRect(30.0F, 59.0F, 178.0F, 79.0F);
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

                           Sprite sprite = this.animations[animIndex].cells[1];
                           offset += 138;
                           sprite.draw(g, index * 46 + 74, offset, this.animations[animIndex].image, index);
                           ++this.charFrames[index];
                        }
                     }

                     g.resetClip();
                     if(this.animFrame >= 17) {
                        this.gameState.sprites.cells[8].draw(g, 203.0F, 201.0F, this.gameState.sprites.image);
                     }

                     MenuScene.clearButtons();
                  }
               } else if(this.screenId == 6) {
                  int[] frame = this.layoutPanelWith(g, 210, 210, "\u8a2d\u5b9a", 4, 4, 39, 80, 4);
                  int labelX = frame[9] + 10;
                  int rowY = frame[6] + 10;
                  int leftX = labelX + 65;
                  int rightX = frame[7] - 15;
                  int option = 0;
                  while(option < optionLabels.length) {
                     int highlightWidth = 36;
                     if(option != 2 && option != 3) {
                        if(option == 4 || option == 5) {
                           highlightWidth = 48;
                        }
                     } else {
                        highlightWidth = 54;
                     }

                     if(this.cursor == option) {
                        g.setRgb(159, 189, 255);
                        if(this.isLocaleJapan()) {
                           highlightWidth += 2;
                           g.fillRect(labelX - 1, rowY - 1, highlightWidth, 14.0F);
                        } else {
                           g.fillRect(labelX - 1, rowY - 1, 56.0F, 14.0F);
                        }
                     }

                     int choiceX = labelX + 30;
                     MenuScene.addButton(g, 6, -120, rowY - 6, choiceX + 120, 24, 0x20000 | option);
                     g.setRgb(30, 30, 30);
                     g.drawString(optionLabels[option], labelX, rowY);
                     int value = this.getSettingValue(menuCodes[option], 0);
                     if(menuToggles[option]) {
                        ++value;
                        value %= 2;
                     }

                     if(option != 2 && option != 3) {
                        for(int choice = 0; choice < optionChoices[option].length; ++choice) {
                           int[] bounds = this.gameState.columnBounds(leftX, rightX, 2, choice, GameEngine.maxInt(optionChoices[option].length, 2));
                           boolean selected = false;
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
                           if(option == 1 && choice == 0 && this.gameState.systemData.values[11] == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           if(option == 5 && choice == 0) {
                              g.setRgb(128, 128, 128);
                           }

                           g.drawString(optionChoices[option][choice], bounds[0] + (bounds[1] - bounds[0]) / 2, rowY, 2);
                           if(option != 1 || choice != 0 || this.gameState.systemData.values[11] != 0) {
                              int settingValue;
                              if(option == 5) {
                                 if(choice == 0) {
                                    settingValue = -1;
                                 } else {
                                    settingValue = this.device.getRotation();
                                 }
                              } else if(menuToggles[option]) {
                                 settingValue = (choice + 1) % 2;
                              } else {
                                 settingValue = choice;
                              }

                              if(choice == 0) {
                                 MenuScene.addButton(g, 6, choiceX, rowY - 6, bounds[1] + 2 - choiceX, 24, this.settingCommand(menuCodes[option], settingValue), StyleSet.create().withId(0x20000 | option));
                              } else if(choice == optionChoices[option].length - 1) {
                                 MenuScene.addButton(g, 6, bounds[0] - 2, rowY - 6, 240, 24, this.settingCommand(menuCodes[option], settingValue), StyleSet.create().withId(0x20000 | option));
                              } else {
                                 MenuScene.addButton(g, 6, bounds[0] - 2, rowY - 6, bounds[1] - bounds[0] + 4, 24, this.settingCommand(menuCodes[option], settingValue), StyleSet.create().withId(0x20000 | option));
                              }
                           }
                        }

                        this.gameState.sprites.draw(g, leftX - 7 - this.tick % 20 / 5, rowY + 4, 9, 3);
                        this.gameState.sprites.draw(g, rightX + 0 + this.tick % 20 / 5, rowY + 4, 9, 1);
                     } else {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawNumber((long)value, (float)(leftX - 12), (float)rowY);
                        MenuScene.addButton(g, 21, choiceX, rowY - 6, leftX + 20 - choiceX, 24, 0x20000 | option, StyleSet.create().withId(65552));
                        MenuScene.addButton(g, 20, rightX - 20, rowY - 6, 240, 24, 0x20000 | option, StyleSet.create().withId(65554));
                        MenuScene.addButton(g, 19, leftX + 25, rowY - 6, rightX - leftX - 50, 24, menuCodes[option], StyleSet.slider(g.getOriginX() + leftX + 25, g.getOriginY(), rightX - leftX - 50).withStep(4).withId(0x20000 | option));
                     }

                     ++option;
                     rowY += 24;
                  }

                  int textY = this.textTop(frame[8]);
                  if(this.cursor == 0) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", frame[9] + 15, textY, 17);
                     float textX = frame[9] + 15;
                     textY += 18;
                     g.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", textX, textY, 17);
                  } else if(this.cursor == 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", frame[9] + 15, textY, 17);
                     g.setColor(Graphics.rgb(200, 0, 0));
                     float textX = frame[9] + 15;
                     textY += 18;
                     g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059", textX, textY);
                  } else if(this.cursor != 2 && this.cursor != 3) {
                     if(this.cursor == 4) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", frame[9] + 15, textY, 17);
                        float textX = frame[9] + 15;
                        textY += 18;
                        g.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", textX, textY, 17);
                     } else if(this.cursor == 5) {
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

                  this.gameState.drawWindow(g, shift + 180, 180, 0, "\u904a\u3073\u65b9 " + (this.tab + 1) + "/" + this.gameState.stringLabels.length);
                  MenuScene.addArrow(g, 44 - this.animFrame % 20 / 5 - shift / 2, 37, this.gameState.sprites.cells[9], 3, 16);
                  int arrowX = this.animFrame % 20 / 5 + 193;
                  MenuScene.addArrow(g, shift / 2 + arrowX, 37, this.gameState.sprites.cells[9], 1, 18);
                  this.gameState.drawPanel(g, 37 - shift / 2, 55, shift / 2 + 203, 202);
                  if(this.tab == this.gameState.stringLabels.length - 1) {
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 70.0F, 2);
                     this.gameState.drawFacility(g, this.gameState.shopItems[69], 90, 120);
                     this.gameState.drawCharacter(g, 120, 130, 6, this.gameState.characters[57], 16);
                     this.gameState.iconSheet.draw(g, 120.0F, 121.0F, 11);
                     this.gameState.drawEffect(g, 120, 110, 11, 0);
                     this.gameState.sprites.draw(g, 70.0F, 140.0F, 87, this.tick / 2 % 2 + 1);
                     this.gameState.sprites.draw(g, 170.0F, 140.0F, 87, this.tick / 12 % 2 + 6);
                     g.drawString("\u3086\u3051\u3080\u308a\u6e29\u6cc9\u90f7 Lite\u7248", 120.0F, 162.0F, 2);
                     g.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u30b2\u30fc\u30e0\u30ba", 120.0F, 178.0F, 2);
                  } else {
                     this.panel.draw(g, 48 - shift / 2, 70.0F);
                  }

                  MenuScene.setButtons(StyleSet.create(2));
               } else if(this.screenId == 9) {
                  this.gameState.drawWindow(g, 180, 180, 0, "\u3086\u3051\u3080\u308a\u901a\u4fe1 " + (this.tab + 1) + "/" + this.commCount);
                  if(this.commCount > 1) {
                     MenuScene.addArrow(g, 44 - this.animFrame % 20 / 5, 37, this.gameState.sprites.cells[9], 3, 16);
                     MenuScene.addArrow(g, this.animFrame % 20 / 5 + 193, 37, this.gameState.sprites.cells[9], 1, 18);
                  }

                  g.setColor(Graphics.rgb(30, 30, 30));
                  String date = this.formatTemplate("<0>\u6708 <1>\u9031", this.gameState.saveData.stats[1] + 1 + "\t" + (this.gameState.saveData.stats[2] + 1));
                  g.drawString(this.loadFont("10,+3,+5"), date, 165.0F, 57.0F, 4);
                  this.gameState.drawPanel(g, 37, 73, 203, 202);
                  this.gameState.sprites.cells[17].draw(g, 40.0F, 72.0F, this.gameState.sprites.image, 0);
                  this.gameState.sprites.cells[17].draw(g, 200.0F, 72.0F, this.gameState.sprites.image, 1);
                  this.panel.draw(g, 47.0F, 85.0F, this.tab * 18 * 6);
                  MenuScene.setButtons(StyleSet.create(2));
               } else if(this.screenId != 10) {
                  if(this.screenId == 11) {
                     this.gameState.drawWindow(g, 228, 166, 11, "\u30af\u30ea\u30a2\u30dd\u30a4\u30f3\u30c8");
                     this.gameState.drawPanel(g, 13, 85, 223, 195);
                     g.setColor(Graphics.rgb(30, 30, 30));
                     g.drawString(this.translate("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97") + " " + (char)(this.tab + 65), 120.0F, 70.0F, 2);
                     int line = 0;
                     int index = 0;
                     if(this.tab > 0) {
                        index = bonusLoopCounts[this.tab - 1];
                     }

                     for(; index <= this.cursor && index < bonusLoopCounts[this.tab]; ++index) {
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
                        g.drawString(this.formatTemplate("= + <0>P", GameEngine.formatNumber(this.currentValues[index])), 214.0F, line * 16 + 94, 4);
                        ++line;
                     }

                     if(this.cursor == bonusLoopCounts[this.tab]) {
                        this.drawLabel(g, "\u6b21\u3078", 223, 198, 4, 1, false);
                     }

                     MenuScene.clearButtons();
                     return;
                  }

                  if(this.screenId != 12) {
                     if(this.screenId == 15) {
                        ++this.animFrame;
                        if(this.animFrame > 3) {
                           this.animFrame = 3;
                        }

                        g.setColor(Graphics.rgb(51, 25, 18));
                        g.drawRect(38.0F, 28.0F, (this.animFrame + 0) * 164 / 3, (this.animFrame + 0) * 187 / 3);
                        g.setColor(Graphics.rgb(51, 25, 18));
                        g.drawRect(38.0F, 28.0F, (this.animFrame + 0) * 163 / 3, (this.animFrame + 0) * 186 / 3);
                        g.setColor(Graphics.rgb(168, 95, 80));
                        g.drawRect(39.0F, 29.0F, (this.animFrame + 0) * 162 / 3, (this.animFrame + 0) * 185 / 3);
                        g.setColor(Graphics.rgb(168, 95, 80));
                        g.drawRect(39.0F, 29.0F, (this.animFrame + 0) * 161 / 3, (this.animFrame + 0) * 184 / 3);
                        String[] tabNames = new String[]{"\u74b0\u5883", "\u65bd\u8a2d", "\u304a\u5e97"};
                        int[] categories = new int[]{0, 1, 2};

                        for(int tabIndex = 0; tabIndex < 3; ++tabIndex) {
                           int zoom = this.animFrame * 1000 / 3;
                           int tabX = tabIndex * 53 + 40;
                           GameEngine.drawScaled(g, tabX, 30, this.gameState.sprites.cells[4], this.gameState.sprites.image, 0, zoom, zoom);
                           if(tabIndex == this.boardIndex) {
                              GameEngine.drawScaled(g, tabX, 30, this.gameState.sprites.cells[4], this.gameState.sprites.image, 1, zoom, zoom);
                              g.setColor(Graphics.rgb(0, 0, 0));
                           } else {
                              g.setColor(Graphics.rgb(102, 102, 102));
                           }

                           g.drawString(tabNames[tabIndex], tabX + 26 + 1, 34.0F, 2);
                           boolean hasNew = false;
                           for(int item = 0; item < this.gameState.shopItems.length; ++item) {
                              if(this.gameState.shopItems[item] != null && this.gameState.shopItems[item].isNew && this.gameState.shopItems[item].category == categories[tabIndex]) {
                                 hasNew = true;
                                 break;
                              }
                           }

                           if(hasNew) {
                              tabX += 3;
                              this.gameState.sprites.draw(g, tabX, 28.0F, 45);
                           }
                        }

                        for(int cell = 0; cell < 6; ++cell) {
                           int col = cell % 2;
                           int row = cell / 2;
                           g.setColor(Graphics.rgb(168, 95, 80));
                           g.fillRect(col * 78 + 40, row * 54 + 50, (this.animFrame + 0) * 79 / 3, (this.animFrame + 0) * 56 / 3);
                           g.setColor(Graphics.rgb(108, 57, 46));
                           g.drawRect(col * 78 + 41, row * 54 + 51, (this.animFrame + 0) * 76 / 3, (this.animFrame + 0) * 53 / 3);
                           g.setColor(Graphics.rgb(35, 26, 13));
                           g.drawRect(col * 78 + 42, row * 54 + 52, (this.animFrame + 0) * 74 / 3, (this.animFrame + 0) * 51 / 3);
                           g.setColor(Graphics.rgb(62, 40, 42));
                           g.fillRect(col * 78 + 43, row * 54 + 53, (this.animFrame + 0) * 73 / 3, (this.animFrame + 0) * 50 / 3);
                           if(this.cursor == this.scrollOffset * 2 + cell) {
                              this.gameState.sprites.draw(g, col * 78 + 43 - 1, row * 54 + 53 - 1, 43);
                           }

                           MenuScene.addButton(g, 11, col * 78 + 40, row * 54 + 50, (this.animFrame + 0) * 79 / 3, (this.animFrame + 0) * 56 / 3, this.scrollOffset * 2 + cell | 0x20000, StyleSet.create(16).withMargin(col == 0 ? 10 : 0, 0, 0, 0));
                           g.setColor(Graphics.rgb(41, 43, 83));
                           int itemIndex = this.scrollOffset * 2 + cell;
                           if(itemIndex < this.gridLayout[this.boardIndex].length) {
                              g.clipRect((float)(col * 78 + 43), (float)(cell / 2 * 54 + 53), (float)((this.animFrame + 0) * 73 / 3), (float)((this.animFrame + 0) * 50 / 3));
                              int iconX = col * 78 + 43 + 9 - 2;
                              int iconY = row * 54 + 53 + 44 - 2 - 25;
                              int[] entry = this.gridLayout[this.boardIndex][itemIndex];
                              if(entry[0] == -1) {
                                 this.gameState.iconSheet.cells[2].draw(g, iconX, iconY, this.gameState.iconSheet.image);
                              } else {
                                 Facility item = this.gameState.shopItems[entry[1]];
                                 int widthCells = item.getWidth() - 1;
                                 int heightCells = item.getHeight() - 1;
                                 int drawX = iconX - (-widthCells + heightCells) * 30 / 2;
                                 int drawY = iconY - (-widthCells - heightCells) * 15 / 4;
                                 if(item.typeId == 66 || item.typeId == 65) {
                                    drawX -= 30;
                                 }

                                 this.gameState.drawFacility(g, item, drawX, drawY);
                                 if(this.gameState.shopItems[item.typeId].isNew) {
                                    this.gameState.sprites.draw(g, col * 78 + 43 + 2, cell / 2 * 54 + 53 + 3, 45);
                                 }

                                 if(item.hasFlag(64)) {
                                    int labelY = cell / 2 * 54 + 49 + 4;
                                    this.gameState.drawLabeledNumber(g, 71, ":", entry[0], "", col * 78 + 43 + 73 - 2, labelY + 3, 2, 4);
                                 }
                              }

                              g.resetClip();
                           }
                        }

                        for(int tabIndex = 0; tabIndex < 3; ++tabIndex) {
                           MenuScene.addButton(g, 3, tabIndex * 53 + 40, 30, 54, 20, 0x50000 | tabIndex, StyleSet.create().withMargin(0, 0, 30, 0));
                        }

                        MenuScene.addButton(g, 14, 197, 51, 3, 163, 262144, StyleSet.scrollbar(new int[]{(this.gridLayout[this.boardIndex].length + 1) / 2, 3, 131072}));
                        MenuScene.addArrow(g, 18, 48 - this.tick % 20 / 5 - 5, 39, this.gameState.sprites.cells[9], 3, 16, StyleSet.create().withMargin(50, 5, 20, 5));
                        MenuScene.addArrow(g, 18, this.tick % 20 / 5 + 192, 39, this.gameState.sprites.cells[9], 1, 18, StyleSet.create().withMargin(5, 50, 20, 5));
                        int cursorCol = (this.cursor - this.scrollOffset * 2) % 2;
                        int cursorRow = (this.cursor - this.scrollOffset * 2) / 2;
                        this.gameState.sprites.cells[0].draw(g, cursorCol * 78 + 109, cursorRow * 54 + 80 - 2, this.gameState.sprites.image);
                        g.setOrigin(0, 0);
                        int footerX = 0;
                        if(this.imageSet.getOrientation() == 2) {
                           footerX = this.screen.getOffsetX() + 0;
                        }

                        int fullWidth = GameEngine.maxInt(this.screen.getWidth(), this.screen.getOffsetX() * 2 + 240);
                        Graphics overlay = this.gameState.beginOverlay(g);
                        GameEngine.drawBar(overlay, footerX, this.screen.getHeight() - 22 - screenLayouts[this.screenId][2], this.gameState.sprites.cells[39], 0, fullWidth - this.screen.getOffsetX() * 2, -1);
                        if(this.cursor < this.gridLayout[this.boardIndex].length) {
                           int[] entry = this.gridLayout[this.boardIndex][this.cursor];
                           int price = -1;
                           String name;
                           if(entry[0] == -1) {
                              name = "\u64a4\u53bb";
                           } else {
                              Facility item = this.gameState.shopItems[entry[1]];
                              name = item.name;
                              price = item.price;
                              int upkeep = item.upkeep;
                           }

                           overlay.setColor(Graphics.rgb(255, 255, 255));
                           footerX += 8;
                           overlay.drawString(name, footerX, this.screen.getHeight() - 17 + 1 - screenLayouts[this.screenId][2]);
                           if(price != -1) {
                              int priceY = this.screen.getHeight() - 17 + 1;
                              overlay.setColor(Graphics.rgb(255, 255, 255));
                              if(price > this.gameState.saveData.funds[0]) {
                                 overlay.setColor(Graphics.rgb(200, 0, 0));
                              }

                              overlay.drawString(this.formatMoney("\u5186", (long)price), fullWidth - this.screen.getOffsetX() - 8, priceY - screenLayouts[this.screenId][2], 4);
                           }
                        }

                        this.gameState.endOverlay(overlay, 30);
                     } else {
                        this.drawPage(g);
                     }
                  }
               }
            } else {
               this.gameState.drawWindow(g, 210, 110, 0, "\u30e1\u30c3\u30bb\u30fc\u30b8");
               this.gameState.drawPanel(g, 26, 90, 213, 148);
               Widget.drawText(g, this.caption, 26.0F, 105.0F, 187.0F, 32.0F, Graphics.rgb(37, 35, 54), 6);
               if(this.screenId != 8 || this.menuMode == 2) {
                  float maxWidth = 0.0F;
                  for(int index = 0; index < this.messageLines.length; ++index) {
                     float lineWidth = font.stringWidth(this.messageLines[index]);
                     if(maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                     }
                  }

                  float buttonWidth = maxWidth + 2.0F;
                  for(int index = 0; index < this.messageLines.length; ++index) {
                     int centerX = 120 - (this.messageLines.length - 1) * 65 / 2 + index * 65;
                     if(index == this.cursor) {
                        g.setColor(Graphics.rgb(255, 157, 187));
                        g.fillRect(centerX - buttonWidth / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + buttonWidth + 8.0F, 16.0F);
                     }

                     g.setColor(Graphics.rgb(37, 35, 54));
                     g.drawString(this.messageLines[index], centerX, 155.0F, 2);
                     if(this.messageLines.length == 1) {
                        MenuScene.clearButtons();
                     } else {
                        MenuScene.addButton(g, 2, (int)(centerX - buttonWidth / 2.0F - 5.0F), 154, (int)(10.0F + buttonWidth), 14, 0x20000 | index);
                     }
                  }
               }
            }
         }
      }
   }

   public static FacilityScreen createMessage(String message) {
      return createMessage(message, "");
   }

   public static FacilityScreen createMessage(String message, String options) {
      FacilityScreen dialog = new FacilityScreen();
      dialog.screenId = 1;
      dialog.setMessage(message, options);
      return dialog;
   }
}
