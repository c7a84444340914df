package com.drarolix.AwBG;

import unnamed.SpriteBank;

/**
 * Dialog shown over the game board with a centered spinner.
 */
public final class DialogScreen {
    private GameBoard owner;
    boolean computerTurn;
    public Cursor spinner;

    private int originX;
    private int originY;

    public DialogScreen(boolean computerTurn) {
        // Requires the current screen to be a GameBoard, or the cast fails.
        owner = (GameBoard) MiniBoardGame.game.activeScreen;
        final int menuW = SpriteBank.get(100).getWidth();
        final int menuH = SpriteBank.get(100).getHeight();
        originX = (MiniBoardGame.screenWidth - menuW) / 2;
        // Centred within the screen height above the bar.
        originY = (MiniBoardGame.screenHeight - MiniBoardGame.barHeight - menuH) / 2;
        spinner = new Cursor();
        spinner.setOrigin(originX, originY);

        if (!computerTurn) {
            // Your roll shows 2290 as the first soft key; the computer's shows none (0).
            MiniBoardGame.game.setMessageIds(2290, 5010);
        } else {
            MiniBoardGame.game.setMessageIds(0, 5010);
        }

        owner.dirty = true;
        this.computerTurn = computerTurn;
    }

    final void detach() {
        // Clears the owner's dialog reference.
        owner.dialog = null;
    }

 
}
