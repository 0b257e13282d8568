/*
 * Shows a two-page high-score screen: page 0 gives the best score in points and page 1 the best
 * funds in yen. open() picks a random qualifying character to display, loads the rank sprite
 * screen and sets the soft keys for view mode 0. update() changes page on two keys and cancels the
 * top task on key 2, while draw() renders the window, arrows, sprite, name and amount for the
 * current page. close() disposes of the sprite screen.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;

import game.state.GameEngine;
import app.menu.MenuScene;
import ralrarex.android.config.ScreenConfig;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Font;

public final class RankForm extends GameForm
{
    private int blinkFrame;
    /**
     * One row per view mode, holding two indexes into GameEngine.softKeyLabels.
     */
    private static final int[][] MODE_SOFT_KEYS = {{0, 2},};

    public RankForm()
    {
        super(3);
    }

    @Override
    public boolean open() throws IOException
    {
        super.open();
        Vector candidates = new Vector();
        for(int i = 0; i < gameState.systemData.byteData[0].length; i++)
        {
            // A character qualifies when its byteData[0] entry is positive and it has flag 1 but
            // not flag 16.
            if(gameState.systemData.byteData[0][i] > 0 && gameState.characters[i].hasFlag(1) && !gameState.characters[i].hasFlag(16))
                candidates.addElement(new Integer(i));
        }

        // A value of -1 means no character is drawn.
        this.characterIndex = -1;
        if(candidates.size() > 0)
        {
            this.characterIndex = ((Integer)candidates.elementAt(GameEngine.random(candidates.size()))).intValue();
        }

        this.rankSprite = new Screen("img2.inf", "seb2.inf");
        this.rankSprite.setConfig(ScreenConfig.get(1, 3));       
        
        this.viewMode = 0;
        int[] keys = MODE_SOFT_KEYS[this.viewMode];
        if(keys != null)
        {
            setSoftKeyLabels(GameEngine.softKeyLabels[keys[0]], GameEngine.softKeyLabels[keys[1]]);
        }

        return true;
    }
    
    
    @Override
    public void draw(Graphics g)
    {
        super.draw(g);

        // Centres the 240x240 layout in the content area, 13 pixels lower.
        g.setOrigin((screen.getContentWidth() - 240) / 2, (screen.getContentHeight() - 240) / 2 + 2 + 11);
        try
        {
            Font font = g.getFont();
            long score = gameState.getBestScore();
            if(pageIndex == 1)
            {
                score = gameState.getBestFunds();
            }

            if(viewMode == 0)
            {
                gameState.drawWindow(g, 200, 170, 0, "ハイスコア" + " " + (pageIndex + 1) + "/" + 2);
                MenuScene.placeItem(g, 44 - animTick % 20 / 5, 40 + 2, gameState.sprites.animations[9], 3, 16);
                MenuScene.placeItem(g, 193 + animTick % 20 / 5, 40 + 2, gameState.sprites.animations[9], 1, 18);

                String title = "最高クリアポイント";
                if(pageIndex == 1)
                {
                    title = "15年までの最高資金";

                }
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString(title, 120.0F - font.stringWidth(title) / 2.0F, 57.0F + 2);
                rankSprite.draw(g, 28.0F + 1, 76.0F + 2, 0);
                rankSprite.drawFrame(g, 28.0F + 1, 76.0F + 2, 2, blinkFrame);
                // Steps through animation 2 one frame per draw and wraps at its frame count.
                blinkFrame = (blinkFrame + 1) % rankSprite.animations[2].frameCount();
                String name = gameState.systemData.texts[0 + pageIndex];
                // The character appears only when the stored name differs from the default text
                // and a character was chosen.
                if(!name.equals(GameEngine.defaultTexts[0 + pageIndex]) && characterIndex != -1)
                {
                    int frameCount = gameState.spriteSheet.animations[2].frameCount();
                    // Character 53 is drawn two pixels higher.
                    int y = characterIndex == 53 ? 74 : 76;
                    gameState.drawCharacter(g, 120, y + 81, 2, animTick % frameCount, gameState.characters[characterIndex]);
                    gameState.drawEffect(g, 120, (y + 81) - 30, 4, animTick);
                }

                g.setColor(Graphics.rgb(0, 0, 60));
                g.drawString(name, 120.0F - font.stringWidth(name) / 2.0F, 164.0F + 2);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawString("ﾊｲｽｺｱ", 34.0F + 24, 186.0F);
                String amountText = "";
                // Page 0 shows points; page 1 shows the amount as yen under the current currency
                // mode.
                if(pageIndex == 0)
                    amountText = GameForm.formatAmount("P", score);
                else if(pageIndex == 1)
                    amountText = GameForm.formatYen(score);
                
                g.setColor(Graphics.rgb(200, 100, 60));
                // Right-aligned so that the text ends at x 186.
                g.drawString(amountText, 186.0F - font.stringWidth(amountText), 186.0F);
            }
        } finally
        {
            // Runs even if drawing throws, so later drawing is not left offset.
            g.setOrigin(0, 0);
        }
    }

    @Override
    public void onOption(int id, int value)
    {
    }

    private Screen rankSprite;

    private int pageIndex;

    private int characterIndex;

    private int viewMode;

    private int animTick;
    
    @Override
    public int getSettingValue(int id, int defVal)
    {
        // Always returns 0; onOption does nothing, so this screen has no settings.
        return 0;
    }

    @Override
    public boolean update() throws IOException, InterruptedException
    {
        super.update();
        animTick = (animTick + 1) % Integer.MAX_VALUE;
        if(this.viewMode == 0)
        {
            if(uiManager.isPressed(0x10000))
                pageIndex = (pageIndex - 1 + 2) % 2;
            else if(uiManager.isPressed(0x40000))
                pageIndex = (pageIndex + 1) % 2;
            else if(GameEngine.checkKey(2))
                return frameLimiter.cancelTop();

        }
        return true;
    }

    @Override
    public boolean close()
    {
        super.close();
        if(rankSprite != null)
            rankSprite.dispose();
        // Nulling the field after disposal means a second close() does not dispose again.
        rankSprite = null;
        return true;
    }

    @Override
    public String toString()
    {
        return "RankForm:"+this.viewMode;
    }
}
