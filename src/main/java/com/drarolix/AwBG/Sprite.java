/*
 * Tracks one board piece for the puzzle game: a fixed-point position, a state byte that selects
 * the images to draw, and selected, ready and held flags. Energy 255 means the piece is fully
 * present. Removing a piece through setState drops energy below 255, and update then lowers it
 * every few ticks until reset clears the sprite. place resets the sprite before setting its
 * position and state.
 */
package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.Random;

public class Sprite {
    PuzzleGame images;
    private int xPos;
    private int yPos;
    private byte state;
    private boolean ready;
    private boolean selected;
    private boolean held;
    private int holdTime;
    /**
     * 255 while the piece is present; any lower value means a fade is in progress.
     */
    private int energy;
    private int lastTick;

    public Sprite() {
    }

    public Sprite(final PuzzleGame game) {
        this.images = game;
        this.reset();
    }

    int getX() {
        return MiniBoardGame.fromFixed(this.xPos);
    }

    int getY() {
        return MiniBoardGame.fromFixedShift(this.yPos);
    }

    /**
     * Reports 0 while fading, even though state keeps its value until reset.
     */
    byte getState() {
        return (this.energy == 255) ? this.state : 0;
    }

    void setState(final byte state, final boolean remove) {
        // Removing a present piece starts a fade at 254 and keeps its state so it can still be
        // drawn. A second removal during the fade ends it at once with state 0. Any other call
        // sets the state at full energy.
        if (this.state != 0 && state == 0 && remove) {
            if (this.energy == 255) {
                this.energy = 254;
            }
            else {
                this.energy = 255;
                this.state = state;
            }
        }
        else {
            this.energy = 255;
            this.state = state;
        }
    }

    MoveResult place(final byte state, final int x, final int y) {
        // Always returns MoveResult.NONE.
        final MoveResult result = MoveResult.NONE;
        this.reset();
        this.xPos = MiniBoardGame.toFixed(x);
        this.yPos = MiniBoardGame.toFixedShift(y);
        this.state = state;
        return result;
    }

    MoveResult reset() {
        final MoveResult result = MoveResult.NONE;
        this.state = 0;
        this.ready = false;
        this.held = false;
        this.selected = false;
        this.holdTime = 0;
        this.energy = 255;
        this.lastTick = 0;
        return result;
    }

    public void update() {
        if (this.held) {
            final int ms = Random.ticks();
            // Only holdTime advances here; nothing else in this class reads it.
            if (ms > this.holdTime) {
                final int delta = ms - this.holdTime;
                if (delta > 10) {
                    this.holdTime = ms;
                }
            }
        }
        // A removed piece fades out step by step, then the sprite is cleared.
        if (this.energy != 255) {
            final int ms = Random.ticks();
            if (ms > this.lastTick) {
                final int delta = ms - this.lastTick;
                // A step happens only when more than 10 ticks have passed. From 254, energy goes
                // to 214, 174, 134, 94, 54, 14 and then 0, so the seventh step triggers reset.
                if (delta > 10) {
                    this.lastTick = ms;
                    if (this.energy >= 40) {
                        this.energy -= 40;
                    }
                    else {
                        this.energy = 0;
                    }
                    if (this.energy == 0) {
                        this.reset();
                    }
                }
            }
        }
    }

    public void draw() {
        final int x = MiniBoardGame.fromFixed(this.xPos);
        final int y = MiniBoardGame.fromFixedShift(this.yPos);
        // The selection marker is drawn first, so the piece image sits over it.
        if (this.isSelected()) {
            MiniBoardGame.graphics.drawSprite(35, x, y, 0, 256);
        }
        if (this.state != 0) {
            // States below 6 use the low image and 6 and above use the high image. States 4, 5, 9
            // and 10 add a second copy 5 px higher.
            if (this.state < 6) {
                MiniBoardGame.graphics.drawImage(this.images.lowImage, x, y);
            }
            else {
                MiniBoardGame.graphics.drawImage(this.images.highImage, x, y);
            }
            if (this.state == 5 || this.state == 4) {
                MiniBoardGame.graphics.drawImage(this.images.lowImage, x, y - 5);
            }
            else if (this.state == 10 || this.state == 9) {
                MiniBoardGame.graphics.drawImage(this.images.highImage, x, y - 5);
            }
        }
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void hold(final boolean held) {
        this.held = held;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * True while a removal fade is in progress.
     */
    public boolean isActive() {
        return this.energy != 255;
    }
}
