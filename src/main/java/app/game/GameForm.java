/*
 * Base class for game screens run as tasks. open() fetches the shared application, engine, screen
 * manager, frame limiter, board screen and info panel, resets input, and clears effects tied to
 * the board screen; close() clears those effects again. draw() and update() only advance the frame
 * and tick counters that subclasses animate with, so overrides call super first. Option ids carry
 * their key in the upper 16 bits: getSettingValue reads and onOption writes the engine's settings
 * and system data for that key. Static helpers group digits and format yen amounts as dollars or
 * yen according to systemData.values[20] and the locale.
 */
package app.game;

import java.io.IOException;

import game.state.GameEngine;
import app.menu.GameState;
import app.menu.EffectPool;
import app.menu.MainScreen;
import app.menu.MenuScene;
import ralrarex.android.menu.Event;
import ralrarex.android.task.Task;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

public class GameForm extends Task
{
    /**
     * Builds the text from the rightmost digit leftwards and puts a comma before every third digit
     * already placed. For example, 1234567 gives "1,234,567" and -1234 gives "-1,234".
     */
    private static String formatNumber(long l)
    {
        boolean negative = false;
        if(l < 0L)
        {
            negative = true;
            l = Math.abs(l);
        }
        String digits = String.valueOf(l);

        String result = "";
        for(int k = digits.length() - 1, s = 0; k >= 0; k--)
        {
            if(s > 0 && s % 3 == 0)
                result = "," + result;
            result = digits.charAt(k) + result;
            s++;
        }

        if(negative)
            result = "-" + result;

        return result;
    }

    /** 通貨書式に変換します。**/
    private static String formatCurrency(String unitStr, long l)
    {
        String num;

        // This is the same slot that onOption writes for key 0xa0000. A value of 1 selects dollar
        // display.
        boolean inDollars = GameEngine.getInstance().systemData.values[20] == 1;
        // Amounts here are in units of ten thousand yen. Dollars divide by 10 and show one decimal
        // as thousands, so 1234 gives "$123.4k". Non-Japanese yen multiplies by 10 as thousands,
        // giving "¥12,340k". Japanese gives "1,234万円".
        if(unitStr.equals("万円") || unitStr.equals("万"))
        {
            num = "";
            if(inDollars)
                num = "$" + formatNumber(l / 10L) + "." + l % 10L + "k";
            else if(!LocaleUtil.isJapanese())
                num = "¥" + formatNumber(l * 10L) + "k";
            else
                num = GameForm.formatNumber(l) + unitStr;
        }else
        if(unitStr.equals("円"))
        {
            num = "";
            if (inDollars)
                num = "$" + formatNumber(l / 100L);
            else if (!LocaleUtil.isJapanese())
                num = "¥" + formatNumber(l);
            else
                num = GameForm.formatNumber(l) + unitStr;

        }else
        if(unitStr.equals("\\"))
        {
            num = "";
            if (inDollars)
                num = "$" + formatNumber(l / 100L);
            else if (!LocaleUtil.isJapanese())
                num = "¥" + formatNumber(l);
            else
                num = "\\" + formatNumber(l);
        }else
        {
            num = "";
            if (inDollars)
                num = formatNumber(l / 100L) + unitStr;
            else
                num = formatNumber(l) + unitStr;
        }
        return num;
    }

    private int[] panelLayout;

    /**
     * Centres a panel on the 240-wide logical area (x centre 120). Returns [0] top below the
     * 16-pixel title, [1] right, [2] bottom, [3] left, [4]/[5] outer width and height, [6] inner
     * top, [7] inner right, [8] inner bottom, [9] inner left, and [10]/[11] inner width and
     * height. For example, 200x170 with default margins and no shift gives top 51, left 20, right
     * 220, bottom 205, inner 28..212 by 75..184.
     */
    private int[] layoutPanel(Graphics g, int panelW, int panelH, String title, int left, int top, int bottom, int arrowOffset, int flags)
    {
        // One array is reused by every call, so a later call overwrites what an earlier call
        // returned.
        if(panelLayout == null)
            panelLayout = new int[12];
        int by = 0;
        int panelBottom = g.getOriginY() + panelH + 16 + 6;
        // Shifts the whole panel up by the overflow when its bottom, including a 22-pixel margin,
        // would pass the content height.
        if(panelBottom > screen.getContentHeight())
            by = screen.getContentHeight() - panelBottom;

        gameState.drawWindow(g, panelW, panelH, by, title);
        // Arrows animate only while this form is topmost; blinkTick advances once per call.
        if(GameEngine.isOnTop(this))
        {
            blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
            // The arrows drift outwards by 0 to 3 pixels, stepping every 5 ticks in a 20-tick
            // cycle.
            int arrowLeftX = 120 - arrowOffset - 6 - blinkTick % 20 / 5;
            int arrowRightX = (120 + arrowOffset) + 3 + blinkTick % 20 / 5;
            // An offset of -1 anchors the arrows 15 pixels inside the panel edges and times them
            // with frameCount instead.
            if(arrowOffset == -1)
            {
                arrowLeftX = 120 - panelW / 2 + 15 - frameCount % 20 / 5;
                arrowRightX = (120 + panelW / 2) - 15 + frameCount % 20 / 5 - 5;
            }
            // Flag values 1, 2 and 4 select the left arrow, the right arrow and the inner panel
            // respectively.
            if(BitUtil.isSet(flags, 1))
                MenuScene.placeItem(g, arrowLeftX, (240 - panelH) / 2 + 7 + by, gameState.sprites.animations[9], 3, 16);
            if(BitUtil.isSet(flags, 2))
                MenuScene.placeItem(g, arrowRightX, (240 - panelH) / 2 + 7 + by, gameState.sprites.animations[9], 1, 18);
        }
        panelLayout[0] = 120 - panelH / 2 + 16 + by;
        panelLayout[3] = 120 - panelW / 2;
        panelLayout[1] = panelLayout[3] + panelW;
        panelLayout[2] = panelLayout[0] + panelH - 16;
        panelLayout[4] = panelLayout[1] - panelLayout[3] + 1;
        panelLayout[5] = panelLayout[2] - panelLayout[0] + 1;
        // 左右の余白はどちらも left を使う
        panelLayout[9] = panelLayout[3] + left;
        panelLayout[7] = panelLayout[1] - left;
        panelLayout[6] = panelLayout[0] + top;
        panelLayout[8] = panelLayout[2] - bottom;
        panelLayout[10] = panelLayout[7] - panelLayout[9] + 1;
        panelLayout[11] = panelLayout[8] - panelLayout[6] + 1;
        if(BitUtil.isSet(flags, 4))
            gameState.drawPanel(g, panelLayout[9], panelLayout[6], panelLayout[7], panelLayout[8]);
        return panelLayout;
    }

    /** このフォームが現在のフォームで、アプリが動作中の場合trueを返します。**/
    protected final boolean isCurrentForm()
    {
        // The form must be the frame limiter's current task and the app must also be active.
        return this == FrameLimiter.getInstance().getCurrentTask() && app.isActive();
    }

    /** 座標から16を引いた値を返します。**/
    public static int getInnerLeft(int innerLeft)
    {
        return innerLeft - 8 * 2;
    }

    /** 座標に4を加えた値を返します。**/
    public static int getOuterOffset(int outerLeft)
    {
        return outerLeft + 4;
    }

    /** 整数値に整数値をくっつけて一つの整数値に変換します。**/
    public static int packValue(int id, int value)
    {
        // The & binds before the |, so this is id | (value & 0xFFFF). For example,
        // packValue(0x80000, 3) gives 0x80003, and masking with 0xFFFF0000 recovers the key.
        return id | value & 0xFFFF;
    }

    /** 設定項目の現在値を返します。**/
    @Override
    public int getSettingValue(int id, int defVal)
    {
        // Only the upper 16 bits select the option. Unknown keys return 0, and defVal is not used.
        // Relies on gameState, which open() sets.
        switch(0xFFFF0000 & id)
        {
            case 0x60000:
                // The anti-alias option, which onOption applies as on when the value is 1.
                return gameState.settings.values[10];
            case 0x70000:
                return gameState.settings.values[11];
            
            case 0x80000:
            {
                // Volume level for sound channel 0.
                return gameState.systemData.values[3];
            }
            
            case 0x90000:
                // Volume level for sound channel 1.
                return gameState.systemData.values[4];
                
            case 0x0a0000:
                // Currency mode read by formatCurrency.
                return gameState.systemData.values[20];
                
            case 0x0b0000:
                // Screen rotation passed to app.setRotation.
                return gameState.systemData.values[19];
        }
        return 0;
    }

    protected GameState infoPanel;
    protected GameEngine gameState;
    protected FrameLimiter frameLimiter;
    protected IApplication app;
    protected ScreenManager uiManager;
    protected MenuScene screen;

    /**
     * The dialog most recently created by showQuestion.
     */
    protected FacilityScreen dialog;

    public boolean openPage(Task page)
    {
        // Places the page directly after this form in the frame limiter's task order and returns
        // whether that succeeded.
        return frameLimiter.insertAfter(this, page);
    }

    /** メニュー項目のイベントを受け取ります。trueを返すとMenuSceneが既定の処理を行います。**/
    public boolean handleEvent(Event event)
    {
        return true;
    }

    @Override
    public boolean open() throws IOException
    {
        // Every other method uses these fields, so open() must run before drawing, updating or
        // option handling.
        this.app = IApplication.getInstance();
        this.gameState = GameEngine.getInstance();
        this.uiManager = ScreenManager.getInstance();
        this.frameLimiter = FrameLimiter.getInstance();
        this.screen = MainScreen.boardPanel;
        this.infoPanel = MainScreen.infoPanel;
        // A cursor of -1 means nothing is selected.
        cursor = -1;
        uiManager.reset();
        // この画面を開く前にエフェクトを排除する。
        EffectPool.getInstance().removeFor(screen);

        return true;
    }

    @Override
    public boolean close()
    {
        // この画面を閉じる時にエフェクトを排除する。
        EffectPool.getInstance().removeFor(screen);
        return true;
    }

    @Override
    public void draw(Graphics g)
    {
        // Dividing by Integer.MAX_VALUE wraps the counter to 0 one step before int overflow, so it
        // never goes negative.
        frameCount = (frameCount + 1) % Integer.MAX_VALUE;
    }

    /** 設定項目の値を変更します。 **/
    @Override
    public void onOption(int id, int value)
    {
        final SoundPlayer player = SoundPlayer.getInstance();        
        switch(0xFFFF0000 & id)
        {
            case 0x60000:
                gameState.settings.values[10] = value;
                // Anti-aliasing is on only for value 1. The stats cache is refreshed and the frame
                // invalidated so the change is redrawn.
                uiManager.setAntiAlias(value == 1);
                gameState.statsCollection.refresh();
                frameLimiter.invalidate();
                break;
            case 0x70000:
            {
                gameState.settings.values[11] = value;
                break;
            }
            case 0x80000:
            {
                // The player is touched only when the level actually changes.
                if(gameState.systemData.values[3] != value)
                {
                    gameState.systemData.values[3] = value;
                    // ボリュームを変更したらすぐに反映させる。
                    player.setVolume(0, gameState.systemData.values[3] * 51);
                    player.setMute(0, gameState.systemData.values[3] == 0);
                    player.apply();
                }
                break;
            }
            case 0x90000:
            {
                if(gameState.systemData.values[4] != value)
                {
                    gameState.systemData.values[4] = value;
                    // ボリュームを変更したらすぐに反映させる。
                    player.setVolume(1, gameState.systemData.values[4] * 51);
                    player.setMute(1, gameState.systemData.values[4] == 0);
                    player.apply();
                    // Plays sound 6 on channel 1 right after the new volume is applied.
                    player.play(1, 6);
                }
                break;
            }
            case 0x10000:
            {
                // Turns the value into a key bit, so value 2 pushes key 4.
                uiManager.pushKey((1 << value));  
                break;
            }
                
            case 0xa0000:
            {
                // 通貨表示の切り替え。選択状態はクリアする。
                gameState.systemData.values[20] = value;
                // Resetting the slots, time and index to -1 drops cached selections. Invalidating
                // then redraws amounts in the new currency.
                gameState.statsCollection.slotA = -1;
                gameState.statsCollection.slotB = -1;
                gameState.statsCollection.slotC = -1;
                gameState.statsCollection.lastTime = -1L;
                gameState.statsCollection.lastIndex = -1;
                frameLimiter.invalidate();
                break;
            }
            case 0xb0000:
                gameState.systemData.values[19] = value;
                // Rotation is applied immediately as well as stored.
                app.setRotation(value);
                break;
        }
    }
    
    protected final boolean showQuestion(String message, String options)
    {
        // The created dialog stays in the dialog field; the result is whether openPage inserted
        // it.
        dialog = FacilityScreen.createWithText(message, options);
        return this.openPage(dialog);
    }
    
    /** パネルのレイアウト設定を行います。 **/
    protected final int[] layoutDefaultPanel(Graphics g, int panelW, int panelH, String title)
    {
        // Uses side margins of 8, a top margin of 24 and a bottom margin of 21, with edge-anchored
        // arrows. Flags 4 draw only the inner panel, with no arrows.
        return layoutPanel(g, panelW, panelH, title, 8, 24, 21, -1, 4);
    }

    /** パネルのレイアウト設定を行います。細かく変更できます。 **/
    protected final int[] layoutPanelWith(Graphics g, int panelW, int panelH, String title, int left, int top, int bottom, int arrowOffset, int flags)
    {
        return layoutPanel(g, panelW, panelH, title, left, top, bottom, arrowOffset, flags);
    }

    protected int blinkTick;

    public static String formatCount(String template, int n)
    {
        // Translates the template first, then substitutes the decimal text of n.
        return StringUtil.format(GameForm.translate(template), String.valueOf(n));
    }

    public static String formatYen(long l)
    {
        return formatCurrency("円", l);
    }

    public static String formatMoney(String unitStr, long l)
    {
        return formatCurrency(unitStr, l);
    }

    public static String formatAmount(String unitStr, long l)
    {
        // Japanese output keeps the unit. Otherwise units containing 万 become thousands (1234
        // gives "12,340k") and any other unit is dropped.
        if(LocaleUtil.isJapanese())
            return formatNumber(l) + unitStr;
        int index = unitStr.indexOf("万");
        if(index >= 0)
            return GameForm.formatNumber(l * 10L) + "k";
        return formatNumber(l);

    }

    public static String formatTemplate(String template, String args)
    {
        return StringUtil.format(GameForm.translate(template), args);
    }

    /**文字列を適用します。LocaleUtil.localizeのショートカットです。**/
    public static String translate(String str)
    {
        return LocaleUtil.translate(str);
    }

    protected static boolean isLocaleJapan()
    {
        return LocaleUtil.isJapanese();
    }

    protected int frameCount;

    protected GameForm(int id)
    {
        super(id);
    }

    @Override
    public boolean update() throws IOException, InterruptedException
    {
        // Wraps before overflow just as frameCount does.
        tickCount = (tickCount + 1) % Integer.MAX_VALUE;
        return true;
    }

    public static Font loadFont(String str)
    {
        return Font.create(str);
    }

    protected int cursor;
    protected int tickCount;

}
