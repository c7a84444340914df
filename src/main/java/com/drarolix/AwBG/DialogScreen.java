package com.drarolix.AwBG;

import unnamed.SpriteBank;

/**
 * Dialog shown over the game board with a centered spinner.
 */
public final class DialogScreen {
    private GameBoard owner;
    boolean resumed;
    public Cursor menu;

    private int originX;
    private int originY;

    public DialogScreen(boolean resuming) {
        // Requires the current screen to be a GameBoard, or the cast fails.
        owner = (GameBoard) MiniBoardGame.game.activeScreen;
        final int menuW = SpriteBank.get(100).getWidth();
        final int menuH = SpriteBank.get(100).getHeight();
        originX = (MiniBoardGame.screenWidth - menuW) / 2;
        // Centred within the screen height above the bar.
        originY = (MiniBoardGame.screenHeight - MiniBoardGame.barHeight - menuH) / 2;
        menu = new Cursor();
        menu.setOrigin(originX, originY);

        if (!resuming) {
            // A resumed dialog passes 0 for the first soft key.
            MiniBoardGame.game.setMessageIds(2290, 5010);
        } else {
            MiniBoardGame.game.setMessageIds(0, 5010);
        }

        owner.dirty = true;
        resumed = resuming;
    }

    final void detach() {
        // Clears the owner's dialog reference.
        owner.dialog = null;
    }

 
}
