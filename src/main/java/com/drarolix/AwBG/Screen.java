/*
 * Base class for full-screen views that share the game's renderer and font, a command list and
 * menu state. Subclasses implement init, paint, keyPressed and tick.
 */
package com.drarolix.AwBG;

import unnamed.BitmapFont;
import unnamed.MoveList;
import unnamed.WorldRenderer;

public abstract class Screen {
    Screen parent;
    int menuRow;
    protected MoveList commands;
    WorldRenderer graphics;
    boolean menuOpen;
    BitmapFont font;

    Screen() {
        this.menuRow = 0;
        this.commands = new MoveList();
        this.graphics = MiniBoardGame.graphics;
        this.font = MiniBoardGame.font;
    }

    void close() {
        // The top screen returns the game to state 5 with a reset menu. Otherwise the active
        // screen drops its parent link and is re-initialised and repainted. Both paths clear the
        // render target.
        if (MiniBoardGame.game.activeScreen == this) {
            MiniBoardGame.game.activeScreen = null;
            MiniBoardGame.game.state = 5;
            MiniBoardGame.game.resetMenu();
            MiniBoardGame.game.draw();
        }
        else {
            MiniBoardGame.game.activeScreen.parent = null;
            MiniBoardGame.game.activeScreen.init();
            MiniBoardGame.game.activeScreen.paint();
        }
        MiniBoardGame.graphics.setTarget(null);
    }

    abstract void init();

    abstract void paint();

    abstract void keyPressed(final char key);

    abstract void tick();
}
