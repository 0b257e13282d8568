/*
 * Builds the root screen that holds the board panel and the info panel, lays them out for the
 * current display, and paints short-lived effects over them. init runs once: it records the
 * starting orientation, attaches the screen to ScreenManager, loads images and state from
 * "system.dat", then adds both panels as children. layout and paintOverlay dereference those
 * panels, so init must come first. layout sizes the panels from screen density and the height left
 * under the board, and picks an info-panel mode. paint draws the children, then each active Effect
 * by kind, and finally advances and retires the effects.
 */
package app.menu;

import android.graphics.Matrix;

import game.state.GameEngine;
import ralrarex.android.control.Channel;
import ralrarex.android.display.SoftKey;
import ralrarex.android.scene.FrameHooks;
import ralrarex.android.resource.AssetLoader;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.FileArchive;
import app.map.Tile;
import app.records.Unit;
import app.game.FrameLimiter;

public final class MainScreen extends FrameHooks {

    /**
     * The single instance; init creates it only while this field is null.
     */
    protected static MainScreen instance;

    public static MenuScene boardPanel;

    public static GameState infoPanel;

    /**
     * Holds the width-versus-height relation seen at init, with the comparison flipped when the
     * app reports rotation. layout tests the current dimensions against it to detect an
     * orientation change.
     */
    protected boolean inverted;

    private MainScreen() {
    }

    public static void init() {

        if (instance == null) {
            instance = new MainScreen();

            IApplication app = IApplication.getInstance();

            if (!app.isRotated()) {
                instance.inverted = app.getDisplayWidth() > app.getDisplayHeight();
            } else {
                instance.inverted = app.getDisplayWidth() < app.getDisplayHeight();
            }

            // Registration happens before the assets load, so the screen is attached even if
            // loading throws.
            ScreenManager.getInstance().attach(instance);

            FileArchive in = null;
            try {
                in = new FileArchive(AssetLoader.openAsset("system.dat"));

                // Both loaders read from the same open archive, one after the other, inside a
                // single try block.
                MenuScene.loadImages(in);

                GameState.load(in);
            } catch (Exception e) {
                // load errors are ignored
            } finally {
                // in stays null if opening the asset threw, so close only runs on an archive that
                // was actually created.
                if (in != null) {
                    in.close();
                }
            }

            // Each assignment stores the panel singleton in its static field and also adds it as a
            // child, so the fields and the child list share the same objects.
            instance.children.add(boardPanel = MenuScene.getInstance());
            instance.children.add(infoPanel = GameState.getInstance());
        }
    }

    @Override
    public final void layout() {

        GameEngine gameState = GameEngine.getInstance();
        ScreenManager manager = ScreenManager.getInstance();
        EffectPool ePool = EffectPool.getInstance();
        FrameLimiter timer = FrameLimiter.getInstance();
        Channel channel = timer.getChannel(0);

        // Each measurement is requested only until the manager reports it as done.
        if (!manager.isBarMeasured()) {
            manager.getBarHeight();
        }
        if (!manager.isInsetMeasured()) {
            manager.measureInset();
        }
        // application state might have changed
        IApplication app = IApplication.getInstance();
        int sWidth = app.getDisplayWidth();
        int sHeight = app.getDisplayHeight();

        // get the size of the view
        int slateWidth = ScreenManager.getViewWidth();
        int slateHeight = manager.getViewHeight();

        /// respect orientation
        int actualWidth, actualHeight;

        // orientation changed?
        if ((!inverted && ((!app.isRotated() && sWidth > sHeight) || (app.isRotated() && sWidth < sHeight))) ||
                (inverted && ((!app.isRotated() && sWidth < sHeight) || (app.isRotated() && sWidth > sHeight)))) {
            // The orientation differs from the one recorded at init, so width and height are
            // swapped and the view height takes the view width.
            slateHeight = slateWidth;
            actualHeight = sWidth;
            actualWidth = sHeight;
        } else {
            actualHeight = sHeight;
            actualWidth = sWidth;
        }

        // is height larger
        if (actualHeight > actualWidth) {
            // get softkey size
            actualHeight -= SoftKey.getSize();
            // In portrait, the soft-key size is subtracted from both the screen height and the
            // view height.
            slateHeight -= SoftKey.getSize();
        }

        int dpi = app.getDensity();
        // The board is 240 units scaled by density percent. For example, dpi 150 gives 360, so the
        // info scale becomes 360*100/320 = 112.
        int boardSize = (240 * dpi) / 100;
        boardPanel.setScale(dpi);
        infoPanel.setScale((boardSize * 100) / 320);

        // get previous panel sizes
        int pWidth = boardPanel.getWidth();
        int pHeight = boardPanel.getHeight();
        int iWidth = infoPanel.getWidth();
        int iHeight = infoPanel.getHeight();

        int boardScale = boardPanel.getScale();
        int infoScale = infoPanel.getScale();

        // Makes the board a square, for example 150*240/100 = 360 by 360.
        boardPanel.setSize((boardScale * 240) / 100, (boardScale * 240) / 100);

        infoPanel.setSize(boardPanel.getWidth(), slateHeight);

        // height thresholds for the info panel
        int fullHeight = (infoScale * 160) / 100;
        int smallHeight = (infoScale * 65) / 100;
        int minHeight = (infoScale * 40) / 100;


        // remaining height
        int remaining = actualHeight;

        // include the board panel
        remaining -= boardPanel.getHeight();

        int mode;

        // The mode is 2 when the space left is under the minimum and 1 when it is under the full
        // height. Otherwise it comes from settings entry 21, or is 0 when no settings exist. For
        // example, 800 - 360 = 440 is at least 179, so the settings entry decides.
        if (remaining < minHeight) {
            mode = 2;
        } else if (remaining < fullHeight) {
            mode = 1;
        } else if (gameState.settings != null && gameState.settings.values != null) {
            mode = gameState.settings.values[21];
        } else {
            mode = 0;
        }
        // mode changed?
        if (mode != infoPanel.getMode()) {
            // then set new mode
            infoPanel.setMode(mode);
        }

        // selected mode
        int infoHeight = fullHeight;

        // Mode 0 keeps the full height. Mode 1 takes the space left minus the bar height, capped
        // at smallHeight: remaining 100 with bar 40 gives 60. Mode 2, and any other value from
        // settings, gives 0.
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                // get remaining spare room
                infoHeight = remaining - manager.getBarHeight();

                // need to limit it?
                if (infoHeight >= smallHeight) {
                    infoHeight = smallHeight;
                }
                break;
            }
            default: {
                infoHeight = 0;
                break;
            }
        }
        // set the info panel height
        infoPanel.setHeight(infoHeight);

        // do we need to limit
        boolean limited = false;

        // Limited is true in mode 2, when board plus info plus bar is taller than the screen, or
        // while the frame timer is suspended. setLimited is called only when this differs from the
        // manager's current state.
        if (mode == 2
                || (infoHeight + boardPanel.getHeight() + manager.getBarHeight()) > actualHeight) {
            limited = true;
        }
        if (timer.isSuspended()) {
            limited = true;
        }
        // need to limit?
        if (limited != manager.isLimited()) {
            manager.setLimited(limited);
        }

        // refreshed view size
        slateWidth = ScreenManager.getViewWidth();
        // The view size is read again because it is fetched after the limited flag may have
        // changed.
        slateHeight = manager.getViewHeight();

        // is height larger
        if (actualHeight > actualWidth) {
            // get softkey size
            slateHeight -= SoftKey.getSize();
        }

        // In mode 2 the board takes the whole view at the origin.
        if (mode == 2) {
            // fill the view with the game board
            boardPanel.setSize(slateWidth, slateHeight);

            // set position
            boardPanel.setPosition(0, 0);
        } else {
            // lowest position
            int maxBoardHeight = (boardScale * 310) / 100;

            // get the highest position allowed
            int boardBottom = slateHeight - infoHeight;

            // The board's height starts as the space above the info panel. Unless channel 0 is in
            // state 2, it is capped at 310 units, for example 465 at scale 150. The board is then
            // bottom-aligned to boardBottom.
            boardPanel.setHeight(boardBottom);

            if (channel.getState() != 2
                    && (boardPanel.getHeight()) > maxBoardHeight) {
                boardPanel.setHeight(maxBoardHeight);
            }
            // center the game board on the screen horizontally
            boardPanel.setPosition((slateWidth - boardPanel.getWidth()) / 2, (boardBottom - boardPanel.getHeight()));
        }

        // center the label
        infoPanel.setSize(slateWidth, slateHeight);
        infoPanel.setPosition(((slateWidth - infoPanel.getWidth()) / 2), 0);

        // board above the top?
        if (boardPanel.getY() < 0) {
            // then move it back to the top
            boardPanel.setPosition(boardPanel.getX(), 0);
        }


        // size has changed?
        if (iWidth != infoPanel.getWidth()
                || iHeight != infoPanel.getHeight()) {
            // then remove old effects
            ePool.removeFor(infoPanel);
        }
        // size has changed?
        if (pWidth != boardPanel.getWidth()
                || pHeight != boardPanel.getHeight()) {
            // then remove old effects
            ePool.removeFor(boardPanel);
        }
    }


    @Override
    public final void paint(Graphics g) {
        ScreenManager manager = ScreenManager.getInstance();
        EffectPool ePool = EffectPool.getInstance();

        // Clears the manager's whole area to black before the children paint over it.
        g.setRgb(0, 0, 0);
        g.fillRect(0.0f, 0.0f, manager.getWidth(), manager.getHeight());

        super.paint(g);

        // Each effect is drawn inside its own try, so an exception in one effect skips only that
        // effect.
        for (int i = 0; i < ePool.active.size; i++) {
            try {
                Effect e = (Effect) ePool.active.items[i];
                // The target's scale is a percentage, so 150 gives a factor of 1.5.
                float zoomFactor = e.target.getScale() / 100f;
                // Counts 50 ms ticks since the effect was spawned. advance retires the effect once
                // this reaches 8, about 400 ms.
                int steps = (int) (System.currentTimeMillis() - e.startTime) / 50;
                Object[] ev;
                // For kind 0, the payload is {Image, float[]}. frame[0] and frame[1] are the drawn
                // size, and frame[2] to frame[5] are the source rectangle, rounded to ints.
                if (e.kind == 0) {
                    ev = (Object[]) e.payload;
                    Image refSprite = (Image) ev[0];
                    float frame[] = (float[]) ev[1];

                    // The sprite fades by 18 per step, so step 4 gives 160 - 72 = 88. An effect
                    // with no alpha left is skipped.
                    int alpha = 160 - steps * 18;
                    if (alpha <= 0) {
                        continue;
                    }

                    // The sprite grows by 2.5 units per step. Subtracting half the growth from x
                    // and y keeps it centred: step 4 at factor 1.5 gives zoom 15, so the sprite
                    // shifts 7.5 px left and up.
                    float zoom = 2.5f * steps * zoomFactor;

                    float px = e.target.getX()
                            + (e.posX * zoomFactor) - (zoom / 2f);
                    float py = e.target.getY()
                            + (e.posY * zoomFactor) - (zoom / 2f);

                    float width = frame[0] * zoomFactor;
                    float height = frame[1] * zoomFactor;

                    // The blend is set for the fade and reset to (0, 255, 0) right after the draw,
                    // so later drawing is not blended.
                    g.setBlend(1,
                            alpha, 255 - alpha);

                    g.drawImage(refSprite,
                            px, py, (width + zoom), (height + zoom),
                            (int) (frame[2] + 0.5f),
                            (int) (frame[3] + 0.5f),
                            (int) (frame[4] + 0.5f),
                            (int) (frame[5] + 0.5f));

                    g.setBlend(0, 255, 0);
                } else if (e.kind == 1) {
                    GameEngine gameState = GameEngine.getInstance();
                    // Kind 1 uses part (1, 0) of animation 4. coords[1] is the image index,
                    // coords[2] to coords[5] the source rectangle and size, and coords[6] and
                    // coords[7] the draw offset. It fades by 20 per step and grows by 3 units per
                    // step.
                    int[] coords = gameState.sprites.animations[4].getPart(1, 0);

                    int alpha = 180 - (steps * 20);
                    if (alpha <= 0) {
                        continue;
                    }

                    float zoom = (3 * steps) * zoomFactor;

                    float px = (e.target.getX()
                            + ((e.posX + coords[6]) * zoomFactor) - (zoom / 2f));
                    float py = (e.target.getY()
                            + ((e.posY + coords[7]) * zoomFactor) - (zoom / 2f));

                    float width = coords[4] * zoomFactor;
                    float height = coords[5] * zoomFactor;

                    g.setBlend(1,
                            alpha, 255 - alpha);

                    g.drawImage(gameState.sprites.images[coords[1]],
                            px, py, (width + zoom), (height + zoom),
                            coords[2],
                            coords[3],
                            coords[4],
                            coords[5]
                    );

                    g.setBlend(0, 255, 0);
                } else if (e.kind == 2) {
                    GameEngine gameState = GameEngine.getInstance();
                    // Kind 2 is drawn only while the unit is visible and still in the character
                    // list.
                    app.map.Unit unit = (app.map.Unit) e.payload;

                    if (unit.isVisible() && gameState.characterList.indexOf(unit) != -1) {
                        if (unit.hudCount > 0) {
                            // find the slot of type 1
                            int[] coords = null;
                            // The first HUD slot whose tag is 1 supplies the coordinates. If there
                            // is none, nothing is drawn.
                            for (int j = 0; j < unit.hudCount; j++) {
                                if (unit.hudSlots[j][0] == 1) {
                                    coords = unit.hudSlots[j];
                                    break;
                                }
                            }
                            if (coords != null) {
                                int alpha = 128 - (steps * 15);
                                if (alpha <= 0) {
                                    continue;
                                }
                                int[] frameRect = unit.getFrameRect();

                                if (frameRect != null) {

                                    // The matrix and anti-alias setting are saved here and
                                    // restored in finally, even if drawUnit throws.
                                    Matrix oTransformation = g.getMatrix();
                                    boolean oAntialiasEnabled = g.isAntiAlias();

                                    // The unit grows from double size by 0.3 per step.
                                    float grow = 2f + (steps * 0.3f);

                                    try {
                                        float cameraZoom = gameState.camera.zoom / 100f;

                                        // The transforms apply in order: panel scale, a move to
                                        // the panel origin, growth around an anchor taken from the
                                        // slot, camera zoom around the panel origin, then a
                                        // downward shift of 24 units times (1 - camera zoom). With
                                        // zoom 0.8 and factor 1.5 that shift is 7.2 px.
                                        Matrix transformation = new Matrix();
                                        transformation.postScale(zoomFactor, zoomFactor);
                                        transformation.postTranslate(
                                                e.target.getX(),
                                                e.target.getY());
                                        transformation.postScale(grow, grow,
                                                e.target.getX() + (int) (coords[5] * zoomFactor),
                                                e.target.getY() + (int) ((coords[6] - frameRect[3] / 2) * zoomFactor));

                                        transformation.postScale(cameraZoom, cameraZoom,
                                                e.target.getX(),
                                                e.target.getY());
                                        transformation.postTranslate(0f, zoomFactor * (24 * (1f - cameraZoom)));

                                        g.setMatrix(transformation);
                                        g.setBlend(1,
                                                alpha, 255 - alpha);
                                        g.setAntiAlias(true);

                                        gameState.drawUnit(g,
                                                coords[5],
                                                coords[6],
                                                coords[3],
                                                coords[4],
                                                unit);

                                        g.setBlend(0, 255, 0);
                                    } finally {
                                        g.setAntiAlias(oAntialiasEnabled);
                                        g.setMatrix(oTransformation);
                                    }
                                }
                            }
                        }
                    }
                } else if (e.kind == 3) {
                    GameEngine gameState = GameEngine.getInstance();

                    // The payload is {tileX, tileY, shop index}.
                    int[] pos = (int[]) e.payload;
                    // get tile
                    int tilex = pos[0];
                    int tiley = pos[1];
                    // get building
                    Unit proto = gameState.shopItems[pos[2]];
                    // position the building on the screen
                    int x = GameEngine.gridX(tilex, tiley) + gameState.camera.getScrollX();
                    int y = GameEngine.gridY(tilex, tiley) + gameState.camera.getScrollY();

                    // The growth anchor depends on the building's footprint. A 1x1 building gives
                    // x + 30 and y + 15 - heightOffset. A 2x1 building gives x + 15 and y + 8 -
                    // heightOffset, because -15/2 truncates to -7.
                    int x2 = x + 30 + ((-(proto.getWidth() - 1) + (proto.getHeight() - 1)) * 30) / 2;
                    int y2 = y + 15 + ((-(proto.getWidth() - 1) - (proto.getHeight() - 1)) * 15) / 2 - proto.heightOffset;


                    int alpha = 128 - (steps * 15);
                    if (alpha <= 0) {
                        continue;
                    }

                    Matrix oTransformation = g.getMatrix();
                    boolean oAntialiasEnabled = g.isAntiAlias();

                    // Buildings grow gently, by 5% per step.
                    float grow = 1f + (steps * 0.05f);

                    try {
                        float cameraZoom = gameState.camera.zoom / 100f;

                        Matrix transformation = new Matrix();
                        transformation.postScale(zoomFactor, zoomFactor);
                        transformation.postTranslate(
                                e.target.getX(),
                                e.target.getY());
                        transformation.postScale(grow, grow,
                                e.target.getX() + (int) (x2 * zoomFactor),
                                e.target.getY() + (int) (y2 * zoomFactor));

                        transformation.postScale(cameraZoom, cameraZoom,
                                e.target.getX(),
                                e.target.getY());
                        transformation.postTranslate(0f, zoomFactor * (24 * (1f - cameraZoom)));

                        g.setMatrix(transformation);
                        g.setBlend(1,
                                alpha, 255 - alpha);
                        g.setAntiAlias(true);

                        // The building is raised by the tile's height offset. Icon frame (0, 0) is
                        // then drawn at the tile's pixel position, shifted by the camera scroll.
                        gameState.drawFacility(g, proto, x,
                                y
                                        // on the tile
                                        - gameState.mapData.cells[tiley][tilex].getHeightOffset());

                        Tile t = gameState.mapData.cells[tiley][tilex];
                        gameState.iconSheet.drawFrame(g,
                                (t.pixelX) + gameState.camera.getScrollX(),
                                t.pixelY + gameState.camera.getScrollY()
                                        - proto.heightOffset,
                                        0,
                                        0
                        );

                        g.setBlend(0, 255, 0);
                    } finally {
                        g.setAntiAlias(oAntialiasEnabled);
                        g.setMatrix(oTransformation);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Effects advance only after all of them are drawn, so an expiring effect still appears in
        // its last frame. Walking backwards keeps the indices still to be visited valid after a
        // removal.
        for (int i = ePool.active.size - 1; i >= 0; i--) {
            if (((Effect) ePool.active.items[i]).advance()) {
                ePool.active.remove(i);
            }
        }
    }

    @Override
    public final void paintOverlay(Graphics g) {
        // The overlay is painted only when the info panel is enabled and at least one of the two
        // panels is active.
        if (infoPanel.enabled
                && (infoPanel.isActive() || boardPanel.isActive())) {
            super.paintOverlay(g);
        }
    }
}
