package com.drarolix.AwBG;

import unnamed.SpriteBank;
import unnamed.WorldRenderer;

public final class OptionsScreen extends Screen {
    private WorldRenderer canvas;
    private int selectedRow;

    public OptionsScreen() {
        this.selectedRow = 0;
        this.canvas = MiniBoardGame.graphics;
        this.init();
    }

    final void init() {
        MiniBoardGame.game.setMessageIds(2135, 1014);
    }

    @Override
    public final void paint() {
        MiniBoardGame.drawBackground();
        // 78 is three rows of 26 px, so the options are centred in the space above the bar.
        final int r = (MiniBoardGame.screenHeight - MiniBoardGame.barHeight - 78) / 2;
        final int c = SpriteBank.get(16).getWidth();
        this.canvas.drawText(MiniBoardGame.getString(1103), MiniBoardGame.font, 98, 9, 1, 0, 256);
        final int py = r + this.selectedRow * 26;
        int x = 0;
        while (x < 196 - c) {
            this.canvas.drawSprite(16, x, py, 0, 256);
            x += c;
        }
        this.canvas.drawSprite(17, x, py, 0, 256);
        final String toggleStr = MiniBoardGame.getString(2111);
        String soundStr;
        if (MiniBoardGame.audio.isRunning()) {
            soundStr = String.valueOf(toggleStr) + ": " + MiniBoardGame.getString(5001);
        }
        else {
            soundStr = String.valueOf(toggleStr) + ": " + MiniBoardGame.getString(5002);
        }
        this.canvas.drawText(soundStr, this.font, 98, r + 5, 1, 0, 256);
        final String varStr = MiniBoardGame.getString(2281);
        // Variant 0, 1 or 2 picks one of three consecutive label keys starting at 2282.
        final String varChoice = String.valueOf(varStr) + " " + MiniBoardGame.getString(2282 + MiniBoardGame.game.variant);
        this.canvas.drawText(varChoice, this.font, 98, r + 5 + 26, 1, 0, 256);
        this.canvas.drawText(MiniBoardGame.getString(5012), this.font, 98, r + 5 + 52, 1, 0, 256);
    }

    @Override
    public final void keyPressed(final char k) {
        boolean change = false;
        if (k == '\ue002') {
            // The move sound plays even when the highlight is already at the edge and does not
            // move.
            MiniBoardGame.playSound(4000);
            if (this.selectedRow < 2) {
                ++this.selectedRow;
                change = true;
            }
        }
        else if (k == '\ue001') {
            MiniBoardGame.playSound(4000);
            if (this.selectedRow > 0) {
                --this.selectedRow;
                change = true;
            }
        }
        else if (k == '\ue006') {
            if (this.selectedRow == 0) {
                MiniBoardGame.audio.setRunning(!MiniBoardGame.audio.isRunning());
            }
            else if (this.selectedRow == 1) {
                // Cycles through 0, 1 and 2, then back to 0.
                MiniBoardGame.game.variant = (MiniBoardGame.game.variant + 1) % 3;
            }
            else if (this.selectedRow == 2) {
                MiniBoardGame.game.popup = new Dialog(15);
            }
            change = true;
        }
        else if (k == '\ue007') {
            // State is saved before close gives control back.
            MiniBoardGame.game.saveState();
            this.close();
            change = true;
        }
        if (change) {
            MiniBoardGame.game.draw();
        }
    }

    @Override
    public final void tick() {
    }
}
