package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.Random;
import unnamed.SpriteBank;
import unnamed.WorldRenderer;

/**
 * Animates a spinner. While active the center sprite changes frame and shakes; once stopped a particle
 * moves back towards the center.
 */
public final class Cursor {
    // graphics
    private WorldRenderer graphics;

    // owning board
    private GameBoard board;

    // top-left corner of the spinner
    private int originX;
    private int originY;

    // animation support
    boolean active;
    private boolean stopped;
    private boolean finished;
    private int lastTime;
    private int energy;

    private int offsetX;
    private int offsetY;
    private int frame;
    private Particle[] particles = new Particle[1];

    /**
     * Constructs a new spinner drawing on the game's graphics.
     */
    public Cursor() {
        particles[0] = new Particle( this );

        graphics = MiniBoardGame.graphics;
        // Requires the current screen to be a GameBoard.
        board = (GameBoard) MiniBoardGame.game.activeScreen;
    }

  
    /** Moves the control to the specified <code> (x, y) </code> location. */
    final MoveResult setOrigin(int x, int y) {
        originX = x;
        originY = y;
        return MoveResult.SUCCESS;
    }

    /**
     * Resets the spinner and places the particle; dist is the particle length used once the spinner has spun.
     */
    public final MoveResult start(int dist) {
        // Leaves the spinner inactive and not stopped, so tick does nothing until restart.
        particles[0] = new Particle(this);

        active = false;
        stopped = false;
        finished = false;
        energy = 0;

        lastTime = 0;
        offsetX = 0;
        offsetY = 0;
        frame = 0;

        particles[0].kind = Random.nextInt(4);
        final int spriteSet = Random.nextInt(2);

        particles[0].age = 0;
        // Length is 1 to 6 before the first spin.
        particles[0].length = Random.nextInt(6) + 1;
        // dist becomes the particle length on restart.
        particles[0].nextLength = dist;
        particles[0].frameBase = 109 + spriteSet;
        // frameSpan is 111 or 117. draw adds length-1, so length 1..6 uses sprites 111..116 or
        // 117..122.
        particles[0].frameSpan = 111 + spriteSet * 6;
        // frameBase is passed as the sprite whose size places the particle.
        particles[0].x = computeX(particles[0].kind, particles[0].frameBase);
        particles[0].y = computeY(particles[0].kind, particles[0].frameBase);
        return MoveResult.SUCCESS;
    }

    /** This function restarts the spinner, causing it to spin again. */
    final MoveResult restart() {
        int frameW = SpriteBank.get(100).getWidth();
        int frameH = SpriteBank.get(100).getHeight();

        particles[0].kind = Random.nextInt(4);

        active = true;
        stopped = false;
        finished = false;

        // Energy drains each tick; the spin ends when it reaches 0.
        energy = 100;
        lastTime = Random.ticks();
        frame = Random.nextInt(8);
        final int spriteSet = Random.nextInt(2);

        // Age 4 gives four steps toward the centre after stopping.
        particles[0].age = 4;
        particles[0].length = particles[0].nextLength;
        particles[0].frameBase = 109 + spriteSet;
        particles[0].frameSpan = 111 + spriteSet * 6;
        particles[0].x = computeX(particles[0].kind, particles[0].frameBase);
        particles[0].y = computeY(particles[0].kind, particles[0].frameBase);

        MiniBoardGame.playSound(4000);
        return MoveResult.SUCCESS;
    }

    /** Updates the animation of the spinner. */
    public final void tick( ) {
        int i;
        if (active) {
            int now = Random.ticks();
            energy -= MiniBoardGame.clampFrameDelta(1, 20);
            // Frames change only when more than 4 time units have passed since the last change.
            if (now - lastTime > 4) {
                int w = SpriteBank.get(100).getWidth();
                int h = SpriteBank.get(100).getHeight();

                int lastFrame = frame;
                board.dirty = true;
                lastTime = now;
                frame = Random.nextInt(8);
                // Never shows the same frame twice in a row. frame stays 0..7, so sprites 101..108
                // are used.
                if (frame == lastFrame) {
                    frame = (frame + 1) % 8;
                }
                if (energy > 25) {
                    // shake effect
                    offsetX = (energy / 4) % 4;
                    offsetY = offsetX;
                }
                if (energy <= 0) {
                    // finished stays true until start or restart.
                    finished = true;
                    stopped = true;
                    active = false;
                    energy = 0;
                    MiniBoardGame.playSound(4000);
                }
                board.dirty = true;
            }
        }	else if (stopped) {
            int now = Random.ticks();
            if (now - lastTime > 4) {
                int w = SpriteBank.get(100).getWidth();
                int h = SpriteBank.get(100).getHeight();

                lastTime = now;
                for (i = 0; i <= 0; i++) {
                    if (particles[i].age != 0) {
                        // move the particle towards the center
                        int dx = -(particles[i].x - (offsetX + 5 + 36));
                        int dy = -(particles[i].y - (offsetY + 5 + 36));

                        board.dirty = true;
                        // Each step covers 3*age/36 of the remaining gap: a third at age 4, a
                        // twelfth at age 1. Integer division truncates.
                        particles[i].x += dx * 3 * particles[i].age / 36;
                        particles[i].y += dy * 3 * particles[i].age / 36;
                        particles[i].age--;
                    }
                }
            }
        }
    }

    /** Draws the spinner. */
    public final void draw() {
        int w = SpriteBank.get(100).getWidth();
        int h = SpriteBank.get(100).getHeight();

        // always draw the frame
        graphics.drawSprite(100, originX + offsetX, originY + offsetY, 0, 255);
        if (active) {
            // rotating center
            graphics.drawSprite(101 + frame, originX + offsetX + 9, originY + offsetY
                            + 9, 0, 255);
        } else {
            // draw the particle
            int i;
            for (i = 0; i <= 0; i++) {
                graphics.drawSprite(particles[i].frameBase, originX + particles[i].x, originY + particles[i].y, 0, 255);
                // Both sprites share the particle's position; the second depends on length.
                graphics.drawSprite(particles[i].frameSpan + particles[i].length - 1, originX + particles[i].x,
                                originY + particles[i].y, 0, 255);
            }
        }
    }

    /** Returns the x-location of the particle. */
    private int computeX(int direction, int spriteId) {
        int base = Random.nextInt(2);

        int x;
        switch (direction) {
        case 1:
            // Direction 1 hugs the right edge, 3 the left edge, and anything else is centred with
            // a jitter of up to 1.
            x = 5 + (72 - SpriteBank.get(spriteId).getWidth()) - base;
            break;
        case 3:
            x = 5 + base;
            break;
        default:
            x = 5 + (72 - SpriteBank.get(spriteId).getWidth()) / 2;
            x = x + ((Random.nextInt(2) == 0) ? base : -base);
            break;
        }
        return x;
    }

    /** Returns the y-location of the particle. */
    private int computeY(int direction, int spriteId) {
        int base = Random.nextInt(2);

        int y;
        switch (direction) {
        // Direction 0 hugs the top, 2 the bottom, and anything else is centred with a jitter.
        case 0:
            y = 5 + base;
            break;
        case 2:
            y = 5
                            + (72 - SpriteBank.get(spriteId).getHeight()) - base;
            break;
        default:
            y = 5 + (72 - SpriteBank.get(spriteId).getHeight()) / 2;
            y = y + ((Random.nextInt(2) == 0) ? base : -base);
            break;
        }
        return y;
    }

    /** Returns true while the spinner waits to be spun (after start, before restart). */
    public final boolean isBusy() {
        return !active && !stopped;
    }

    /** Returns true if the spinner has finished. */
    public final boolean isFinished() {
        return finished;
    }
}
