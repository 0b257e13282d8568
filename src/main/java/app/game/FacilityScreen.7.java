package app.game;

import app.engine.GameAppEngine;
import app.map.Unit;
import app.menu.MenuScene;
import app.records.Ledger;
import app.records.ScheduledItem;
import app.records.Track;
import java.util.Vector;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.StringUtil;
import ralrarex.config.GameUrls;

public final class FacilityScreen extends GameForm {

    public int[][] grid;
    public int[] counts;
    public Vector itemList;
    public int column;
    public int[] baseStats;
    public ScheduledItem facility;
    public Track card;
    public app.records.Unit unit;
    private FacilityScreen parent;
    public Unit gameCard;
    public Ledger cache;
    private String[] messageLines;
    public int resultCode = -1;
    public long elapsedTicks;
    private int[][] frames;
    private int cursor;
    private int animFrame;
    private int maxRows = 26;
    public int screenId;
    private String caption;
    private int offsetX;
    private int offsetY;
    private int depth;

    private void initText(String title, String detail) {
        offsetX = 0;
        offsetY = 0;
        cursor = 0;
        caption = title;
        if (detail.length() == 0) {
            detail = "了解";
        }
        // Rows of the message are separated by tab characters.
        messageLines = StringUtil.split(detail, "\t", true);
    }

    private int[] pickFrame() {
        animFrame++;
        if (animFrame > 3) {
            animFrame = 3;
        }

        taskManager.repaint();
        if (keys.isRepeated(0x20000)) {
            cursor = (cursor + frames.length - 1) % frames.length;
        }
        if (keys.isRepeated(0x80000)) {
            cursor = (cursor + 1) % frames.length;
        }

        if (!keys.isPressed(0x100000)
                && (screenId != 2 && screenId != 4 && screenId != 3 || !keys.isPressed(0x40000))) {
            if (!GameAppEngine.isCommand(2)
                    && (screenId != 2 && screenId != 4 && screenId != 3 || !keys.isPressed(0x10000))) {
                if (GameAppEngine.isCommand(6)) {
                    ScreenManager.openUrl(GameUrls.homeUrl);
                }
            } else {
                resultCode = -1;
                close();
            }
            return null;
        }

        animFrame = 3;
        taskManager.repaint();
        return frames[cursor];
    }

    private static FacilityScreen createFocused(String caption, String text) {
        FacilityScreen focused = createWithText(caption, text);
        focused.cursor = 1;
        return focused;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);

        if (screenId == 2 || parent != null) {
            int screenHeight = screen.getHeight();
            if (overlay.getMode() == 2) {
                screenHeight = screenHeight - (overlay.getHeight() * 44 / screen.getScale() + 10);
            }
            int contentHeight = this.offsetY + frames.length * 26;
            int requiredHeight = parent != null ? parent.offsetY + parent.frames.length * 25 : contentHeight;
            if (screenHeight < requiredHeight) {
                maxRows = 24;
            } else {
                maxRows = 26;
            }
            if (parent != null) {
                this.offsetY = parent.offsetY + depth * (maxRows - 1);
            }
        }

        int drawX = this.offsetX;
        int drawY = this.offsetY;
        if (taskManager.getTask(0) == gameApp.mainTask) {
            drawY += buttonSpecs[screenId][2];
        }

        if (screen.getWidth() > 240 || screen.getHeight() > 240) {
            int kind = taskManager.getTask(0).getKind();
            if (kind == 2 && isInMenu() && screenId != 43) {
                // Forms shown inside the menu keep their base offset.
            } else if (kind == 1 && screenId == 14) {
                drawX += (screen.getWidth() - 240) / 2;
                if (screen.getHeight() > 240) {
                    drawY = drawY + (40 - GameAppEngine.clamp(310 - screen.getHeight(), 0, 40));
                }
            } else if (kind == 1 && screen.getHeight() > 240) {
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

        Task topTask = taskManager.getTopTask();
        if (screenId == 37 && topTask.getKind() == 4 && ((FacilityScreen) topTask).screenId == 43) {
            drawX += 25;
        }

        graphics.setDrawMode(true, 0x30, 0x30);
        graphics.setOrigin(drawX, drawY);
        try {
            drawContent(graphics);
        } finally {
            graphics.setOrigin(0, 0);
            graphics.resetState();
            if (elapsedTicks != 0L && System.currentTimeMillis() - elapsedTicks < 500L) {
                MenuScene.getInstance().refresh();
            }
        }
    }
}
