/*
 * Runs an Othello game on an 8x8 board of cells indexed [col][row], where state -1 is empty and 0
 * or 1 is a player's piece. A turn begins in setTurn, which marks the player's legal cells. A move
 * then picks a piece off the player's stack with dropPiece and aims it at the cursor cell with
 * selectCell; updateLogic flies it there over 50 ticks, places it, flips the bracketed lines and
 * calls evaluateScores. When neither player can move, startFlash highlights the winner's pieces
 * and finishAnimation tallies the result; otherwise gameOver is raised so canSwitchItem lets the
 * menu pass to the other player's OthelloMenuItem. prepareDraw paints the grid and drawArena
 * paints the pieces, cursor, stacks and flying piece.
 */
package com.drarolix.AwBG;

import java.util.Vector;

import unnamed.Direction;
import unnamed.MoveResult;
import unnamed.Random;
import unnamed.WorldRenderer;

final class OthelloGame extends MenuScreen {
    /**
     * Indexed [col][row]. state is -1 for empty or the owning player, with highlightFlag ORed in
     * while the winner flashes; kind is the owner that state settles to in updateLogic, level
     * picks the sprite (29 + level), and active marks a legal destination.
     */
    Cell2[][] cells = new Cell2[8][8];
    private int turn;
    /**
     * -1 means no winner, which also covers a tie; only evaluateScores sets it to a player.
     */
    int winner = -1;
    /**
     * Holds the winner's piece count in [0] and the loser's in [1]; left unchanged on a tie.
     */
    private int[] counts = new int[2];
    private int flipDelay;
    private boolean showCursor = true;
    int cursorRow;
    int cursorCol;
    /**
     * One stack per player, with the Rect fields reused: left is the piece count, top the x, right
     * the y of the base piece and bottom the y step between pieces.
     */
    private Rect[] pieces = new Rect[2];
    /**
     * Set when the current turn has ended (move finished or forced pass) without the game being
     * decided; canSwitchItem returns it.
     */
    private boolean gameOver = false;
    private boolean moving;
    /**
     * What happens when the flying piece arrives: 0 keeps holding it at the stack, 1 places it on
     * the cursor cell, 2 returns it to the stack.
     */
    private int moveState;
    private int animX;
    private int animY;
    private int animStart;
    /**
     * Flight endpoints in fixed point (X through toFixed, Y through toFixedShift), while animX and
     * animY hold the current position converted back to pixels.
     */
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    /**
     * 0 when not flashing; startFlash sets it to 1 and it then drives the winner-highlight pulse
     * in drawArena.
     */
    private int flashTimer;
    /**
     * state & pieceMask gives the owner without highlightFlag; ~colorMask is used in
     * evaluateScores to strip bits 4 to 7.
     */
    private int pieceMask = 15;
    private int colorMask = 240;
    private int highlightFlag = 128;

    /**
     * Cells and stack rects must exist before reset fills them and creates the two player items;
     * the engine is given an 8x8 board. The first time finished[2] is false, a TextScreen becomes
     * the parent and the flag is set, so this happens only once.
     */
    public OthelloGame() {
        this.searcher = new OthelloEngine();
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                this.cells[col][row] = new Cell2();
            }
        }
        this.pieces[0] = new Rect();
        this.pieces[1] = new Rect();
        this.reset();
        this.searcher.init(8, 8, false);
        this.init();
        if (!MiniBoardGame.game.finished[2]) {
            this.parent = new TextScreen();
            MiniBoardGame.game.finished[2] = true;
        }
    }

    /**
     * Counts a new game, empties the board, restores both stacks to 30 pieces and places the four
     * centre pieces. It then adds the two player items and selects one at random, and through
     * setSelected that starts the chosen player's turn.
     */
    final void reset() {
        MiniBoardGame.game.gamesPlayed[2]++;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                this.cells[col][row].state = -1;
                this.cells[col][row].kind = -1;
                this.cells[col][row].level = 0;
                this.cells[col][row].count = 0;
            }
        }
        this.gameOver = false;
        this.turn = 0;
        this.flipDelay = 0;
        this.winner = -1;
        this.showCursor = true;
        this.cursorCol = 4;
        this.cursorRow = 4;
        this.flashTimer = 0;
        this.animating = false;
        this.animTimer = 0;
        // Both stacks sit at x 205. Player 0's stack runs down from y 50 in steps of 3, and player
        // 1's runs up from y 220 in steps of -3.
        this.pieces[0].left = 30;
        this.pieces[0].top = 205;
        this.pieces[0].right = 50;
        this.pieces[0].bottom = 3;
        this.pieces[1].left = 30;
        this.pieces[1].top = 205;
        this.pieces[1].right = 220;
        this.pieces[1].bottom = -3;
        this.moving = false;
        this.moveState = 0;
        this.animX = 0;
        this.animY = 0;
        this.animStart = 0;
        this.fromX = 0;
        this.fromY = 0;
        this.toX = 0;
        this.toY = 0;
        // The diagonal start puts player 0 on (3,3) and (4,4) and player 1 on (3,4) and (4,3).
        this.cells[3][3].state = 0;
        this.cells[3][3].kind = 0;
        this.cells[3][3].level = 0;
        this.cells[4][4].state = 0;
        this.cells[4][4].kind = 0;
        this.cells[4][4].level = 0;
        this.cells[3][4].state = 1;
        this.cells[3][4].kind = 1;
        this.cells[3][4].level = 1;
        this.cells[4][3].state = 1;
        this.cells[4][3].kind = 1;
        this.cells[4][3].level = 1;
        OthelloGame self = this;
        // Player 0's item is built with first = true (string 2276) and player 1's with string
        // 2277; setIndex makes each item's kind its player number.
        for (byte player = (byte)0; player < 2; player++) {
            Object item;
            if (player == 0) {
                item = new OthelloMenuItem(self, true);
            } else {
                item = new OthelloMenuItem(self, false);
            }
            ((OthelloMenuItem) item).setIndex(player);
            Vector items = self.commands;
            MenuItem2 added = (MenuItem2) item;
            items.addElement(added);
        }
        // Pick which player moves first at random.
        int startIndex = Random.nextInt(2);
        // Each item whose index matches is selected in turn, deselecting the one before.
        // menuActive follows the chosen item's isEnabled.
        for (int i = 0; i < self.commands.size(); i++) {
            OthelloMenuItem menuItem;
            if ((menuItem = (OthelloMenuItem) self.commands.elementAt(i)) != null && menuItem.getIndex() == startIndex) {
                if (self.currentItem != null) {
                    self.currentItem.setSelected(false);
                }
                self.currentItem = menuItem;
                self.currentItem.setSelected(true);
                self.menuActive = self.currentItem.isEnabled();
            }
        }
    }

    /**
     * This session's seconds are added to the game's total before achievements are checked and the
     * screen closes.
     */
    final void close() {
        MiniBoardGame.game.timePlayed[2] += this.secondsPlayed;
        this.secondsPlayed = 0;
        MiniBoardGame.game.checkAchievements();
        super.close();
    }

    /**
     * One tick: settles changing cells, advances the flash, moves the flying piece and decays
     * flipDelay, setting dirty whenever something must be redrawn.
     */
    public final void updateLogic() {
        int pending = 0;
        int changed = 0;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                // A cell whose owner bits differ from kind is changing over. Its count goes to 20
                // and then 40, so it settles on the second tick (40 > 25) with a sound, and
                // pending holds back scoring until every such cell has settled.
                if (this.cells[col][row].state != -1 && (this.cells[col][row].state & this.pieceMask) != this.cells[col][row].kind) {
                    changed++;
                    this.cells[col][row].count += 20;
                    if (this.cells[col][row].count > 25) {
                        this.cells[col][row].state = this.cells[col][row].kind;
                        this.cells[col][row].level = this.cells[col][row].state;
                        this.cells[col][row].count = 0;
                        MiniBoardGame.playSound(4000);
                    } else {
                        pending = 1;
                    }
                    this.dirty = true;
                }
                if (this.flashTimer != 0 && (this.cells[col][row].state & this.highlightFlag) != 0) {
                    this.dirty = true;
                }
            }
        }
        if (this.flashTimer != 0) {
            // While flashing, flashTimer grows by 20 per tick; drawArena turns it into a pulse.
            this.flashTimer += 20;
        }
        // Only once every change has finished this tick: a decided game starts the winner flash,
        // and otherwise the turn ends.
        if (pending == 0 && changed > 0) {
            if (this.evaluateScores()) {
                this.startFlash();
            } else {
                this.gameOver = true;
            }
        }
        OthelloGame self = this;
        if (self.moving) {
            // Interpolate the moving piece over 50 ticks.
            int elapsed;
            // Linear step in fixed point: at elapsed 25 the position is from + (to - from) / 2,
            // and from 50 ticks on the piece sits on the target.
            if ((elapsed = Random.ticks() - self.animStart) < 50) {
                self.animX = MiniBoardGame.fromFixed(self.fromX + (self.toX - self.fromX) * elapsed / 50);
                self.animY = MiniBoardGame.fromFixedShift(self.fromY + (self.toY - self.fromY) * elapsed / 50);
            } else {
                self.animX = MiniBoardGame.fromFixed(self.toX);
                self.animY = MiniBoardGame.fromFixedShift(self.toY);
            }
            // Arrival is detected by comparing pixel positions. With moveState 0 the piece just
            // hovers at the stack top and moving stays true.
            if (self.animX == MiniBoardGame.fromFixed(self.toX) && self.animY == MiniBoardGame.fromFixedShift(self.toY)) {
                switch (self.moveState) {
                    case 1: {
                        self.moving = false;
                        int row = self.cursorRow;
                        int col = self.cursorCol;
                        Direction dir = new Direction();
                        // Flip directions are read from the board before any cell changes, because
                        // flipping alters the states that directionsToFlip inspects.
                        int flips = self.directionsToFlip(col, row);
                        self.cells[col][row].state = (byte) self.turn;
                        self.cells[col][row].kind = (byte) self.turn;
                        self.cells[col][row].level = (byte) self.turn;
                        self.dirty = true;
                        // Each flagged direction is walked from the neighbour, turning cells to
                        // the mover until the next cell is the mover's own piece, empty or off the
                        // board; directionsToFlip guarantees that an own piece ends the run.
                        for (int d = 0; d < 8; d++) {
                            if ((flips & 1 << d) == 0) continue;
                            OthelloEngine.setDirection(d, dir);
                            int nextRow = row + dir.dy;
                            int nextCol = col + dir.dx;
                            do {
                                if (nextCol >= 0 && nextCol < 8 && nextRow >= 0 && nextRow < 8) {
                                    self.cells[nextCol][nextRow].state = (byte) self.turn;
                                    self.cells[nextCol][nextRow].kind = (byte) self.turn;
                                    self.cells[nextCol][nextRow].level = (byte) self.turn;
                                    self.dirty = true;
                                }
                                nextRow += dir.dy;
                            } while ((nextCol += dir.dx) >= 0 && nextCol < 8 && nextRow >= 0 && nextRow < 8
                                    && self.cells[nextCol][nextRow].state != self.turn && self.cells[nextCol][nextRow].state != -1);
                        }
                        // Same outcome check as for settled cells: a finished game flashes the
                        // winner, and otherwise the turn is over.
                        if (self.evaluateScores()) {
                            self.startFlash();
                        } else {
                            self.gameOver = true;
                        }
                        MiniBoardGame.playSound(4000);
                        break;
                    }
                    // A piece sent back by dropPiece(false) has landed and rejoins its stack.
                    case 2: {
                        self.moving = false;
                        self.pieces[self.turn].left++;
                        MiniBoardGame.playSound(4000);
                        self.dirty = true;
                        break;
                    }
                }
            }
            self.dirty = true;
        }
        // flipDelay moves one step toward zero per tick, for example 3, 2, 1, 0 or -2, -1, 0.
        if (this.flipDelay != 0) {
            if (this.flipDelay > 0) {
                this.flipDelay--;
            } else {
                this.flipDelay++;
            }
            this.dirty = true;
        }
    }

    /**
     * The board is 187 pixels square at (14, 47). Nine 3-pixel lines every 23 pixels put the last
     * line at 14 + 8*23 = 198, ending at 201, which is the board's right edge.
     */
    public final void prepareDraw() {
        this.graphics.fillRect(MiniBoardGame.getThemeColor(), 0, 0, MiniBoardGame.screenWidth, MiniBoardGame.screenHeight - MiniBoardGame.barHeight, 256);
        int lineColor = WorldRenderer.rgb(13, 149, 109);
        int boardColor = WorldRenderer.rgb(12, 78, 51);
        this.graphics.fillRect(boardColor, 14, 47, 187, 187, 256);
        int x = 14;
        int y = 47;
        for (int line = 0; line <= 8; line++) {
            this.graphics.fillRect(lineColor, x, 47, 3, 187, 256);
            this.graphics.fillRect(lineColor, 14, y, 187, 3, 256);
            x += 23;
            y += 23;
        }
    }

    /**
     * Pieces sit 4 pixels inside each 23-pixel square, at 18 + 23*col and 51 + 23*row.
     */
    public final void drawArena() {
        int x = 18;
        for (int col = 0; col < 8; col++) {
            int y = 51;
            for (int row = 0; row < 8; row++) {
                if (this.cells[col][row].state != -1) {
                    if ((this.cells[col][row].state & this.highlightFlag) != 0) {
                        // pulse = 2*|flashTimer % 128 - 64| runs from 0 to 128 and is doubled into
                        // an alpha of 0 to 256. For example, flashTimer 21 gives 2*43 = 86 and an
                        // alpha of 172.
                        int pulse = (int) (2L * Config.abs((int)(this.flashTimer % 128L - 64L)));
                        this.graphics.drawSprite(29 + this.cells[col][row].level, x, y, 0, pulse << 1);
                    } else {
                        this.graphics.drawSprite(29 + this.cells[col][row].level, x, y, 0, 255);
                    }
                }
                y += 23;
            }
            x += 23;
        }
        // The cursor is hidden while the winner flashes.
        if (this.showCursor && this.flashTimer == 0) {
            int cursorX = 17 + 23 * this.cursorCol;
            int cursorY = 50 + 23 * this.cursorRow;
            this.graphics.drawSprite(33, cursorX, cursorY, 0, 255);
        }
        this.drawStack(0);
        this.drawStack(1);
        this.graphics.drawSprite(20, 25, 20, 0, 255);
        // Sprite 31 + turn depends only on whose turn it is; the current item's label is drawn
        // beside it.
        this.graphics.drawSprite(31 + this.turn, 161, 25, 0, 255);
        this.graphics.drawText(this.currentItem.label, this.font, 60, 22, 0, 0, 256);
        if (Config.vibrateOn) {
            OthelloGame self = this;
            // The flying piece is drawn centred on animX and animY, and only while
            // Config.vibrateOn is set.
            if (self.moving) {
                int px = self.animX - 9;
                int py = self.animY - 9;
                self.graphics.drawSprite(29 + self.turn, px, py, 0, 255);
            }
        }
    }

    /**
     * True once the current turn has ended, which lets the menu move to the other player.
     */
    public final boolean canSwitchItem() {
        return this.gameOver;
    }

    /**
     * Starts a turn by marking the player's legal cells. If there are none, either the game is
     * over (winner flash) or the player must pass, which shows Dialog(8) and raises gameOver so
     * the turn moves on; player 1 having to pass unlocks achievement 7.
     */
    final void setTurn(int turn) {
        this.turn = turn;
        this.gameOver = false;
        this.moving = false;
        if (this.markLegalMoves(this.turn, false) == 0) {
            if (this.evaluateScores()) {
                this.startFlash();
            } else {
                MiniBoardGame.game.popup = new Dialog(8);
                this.dirty = true;
                this.gameOver = true;
                if (this.turn == 1 && !MiniBoardGame.game.achievements[7]) {
                    MiniBoardGame.game.unlockAchievement(7);
                }
            }
        }
        this.dirty = true;
        this.flipDelay = 0;
    }

    final void setCursorVisible(boolean visible) {
        this.showCursor = visible;
        this.dirty = true;
    }

    // Moves the cursor to the next marked (legal) cell in the given direction, wrapping around the board.
    final void moveCursor(int dx, int dy) {
        this.dirty = true;
        // Horizontal move: going past column 7 wraps to column 0 of the next row (row 7 wraps to
        // row 0), and going past column 0 wraps to column 7 of the previous row. For example, from
        // (7, 2) moving right the search starts at (0, 3).
        if (dx != 0 && dy == 0) {
            int col = this.cursorCol + dx;
            int row = this.cursorRow;
            if (col < 0) {
                col = 7;
                if (--row < 0) {
                    row = 7;
                }
            } else if (col >= 8) {
                col = 0;
                if (++row >= 8) {
                    row = 0;
                }
            }
            // Keeps stepping until it reaches a cell marked active by markLegalMoves, or comes
            // back to the start cell if none is marked, so the loop always ends and the cursor
            // stays put.
            while (!this.cells[col][row].active && (col != this.cursorCol || row != this.cursorRow)) {
                if ((col += dx) < 0) {
                    col = 7;
                    if (--row < 0) {
                        row = 7;
                    }
                    continue;
                }
                if (col >= 8) {
                    col = 0;
                    if (++row < 8) continue;
                    row = 0;
                    continue;
                }
            }
            this.cursorCol = col;
            this.cursorRow = row;
        }
        // The vertical move mirrors the horizontal one with rows and columns swapped: leaving row
        // 7 goes to row 0 of the next column.
        if (dx == 0 && dy != 0) {
            int col = this.cursorCol;
            int row;
            if ((row = this.cursorRow + dy) < 0) {
                row = 7;
                if (--col < 0) {
                    col = 7;
                }
            } else if (row >= 8) {
                row = 0;
                if (++col >= 8) {
                    col = 0;
                }
            }
            while (!this.cells[col][row].active && (col != this.cursorCol || row != this.cursorRow)) {
                if ((row += dy) < 0) {
                    row = 7;
                    if (--col < 0) {
                        col = 7;
                    }
                    continue;
                }
                if (row >= 8) {
                    row = 0;
                    if (++col < 8) continue;
                    col = 0;
                    continue;
                }
            }
            this.cursorCol = col;
            this.cursorRow = row;
        }
        this.dirty = true;
    }

    /**
     * With drop true, picks a piece up (or re-aims one in flight) toward the top of the mover's
     * stack. With drop false, sends a held piece back to the slot above that top and re-marks
     * legal moves. Returns DONE unless the turn is out of range or no stack can supply a piece.
     */
    final MoveResult dropPiece(boolean drop) {
        MoveResult result = MoveResult.NONE;
        if (this.turn >= 0 && this.turn <= 2) {
            // An empty stack borrows a piece from the opponent's stack.
            if (this.pieces[this.turn].left <= 0 && !this.moving && drop) {
                if (this.pieces[this.turn].left != 0) {
                    return result;
                }
                // Out of pieces: take one from the other player's stack.
                int other = this.turn == 1 ? 0 : 1;
                if (this.pieces[other].left <= 0) {
                    return result;
                }
                // Centre of the top piece: x is the stack x plus 11, and y is the stack y plus
                // (count - 1) steps plus 11. With 30 pieces this gives (216, 148) for player 0 and
                // (216, 144) for player 1.
                int startX = this.pieces[other].top + 11;
                int startY = this.pieces[other].right + (this.pieces[other].left - 1) * this.pieces[other].bottom;
                startY += 11;
                this.dirty = true;
                this.animStart = Random.ticks();
                this.toX = MiniBoardGame.toFixed(startX);
                this.toY = MiniBoardGame.toFixedShift(startY);
                // Source and target are the same point, so the piece appears at once at the stack
                // top and waits there (moveState 0) until selectCell re-aims it.
                this.moveState = 0;
                this.pieces[other].left--;
                this.moving = true;
                this.animX = startX;
                this.animY = startY;
                this.fromX = MiniBoardGame.toFixed(startX);
                this.fromY = MiniBoardGame.toFixed(startY);
                this.clearMarks();
                // Stack counts are held at a minimum of 1 after every pickup.
                if (this.pieces[other].left <= 1) {
                    this.pieces[other].left = 1;
                }
            } else {
                int startX = this.pieces[this.turn].top + 11;
                int startY = this.pieces[this.turn].right + (this.pieces[this.turn].left - 1) * this.pieces[this.turn].bottom;
                startY += 11;
                this.dirty = true;
                this.animStart = Random.ticks();
                this.toX = MiniBoardGame.toFixed(startX);
                this.toY = MiniBoardGame.toFixedShift(startY);
                if (drop) {
                    this.moveState = 0;
                    // A fresh pickup removes one piece from the stack; a piece already in flight
                    // is instead re-aimed from its current position.
                    if (!this.moving) {
                        this.pieces[this.turn].left--;
                        this.moving = true;
                        this.animX = startX;
                        this.animY = startY;
                        this.fromX = MiniBoardGame.toFixed(startX);
                        this.fromY = MiniBoardGame.toFixedShift(startY);
                    } else {
                        this.fromX = MiniBoardGame.toFixed(this.animX);
                        this.fromY = MiniBoardGame.toFixedShift(this.animY);
                    }
                    this.clearMarks();
                } else {
                    // Returning aims one step past the top (count steps instead of count - 1),
                    // which is the slot the piece fills when updateLogic's case 2 increments the
                    // count.
                    this.toY += MiniBoardGame.toFixedShift(this.pieces[this.turn].bottom);
                    if (this.moving) {
                        MiniBoardGame.playSound(4003);
                        this.moveState = 2;
                        this.fromX = MiniBoardGame.toFixed(this.animX);
                        this.fromY = MiniBoardGame.toFixedShift(this.animY);
                    }
                    this.markLegalMoves(this.turn, false);
                }
                if (this.pieces[this.turn].left <= 1) {
                    this.pieces[this.turn].left = 1;
                }
                this.dirty = true;
            }
            result = MoveResult.DONE;
        }
        return result;
    }

    /**
     * Accepts the cursor cell only if it is empty and placing there would flip at least one line.
     * If no piece is in flight it picks one up first, keeping the start point and tick that
     * dropPiece set, then aims at the cell centre with moveState 1 so updateLogic places it on
     * arrival.
     */
    final MoveResult selectCell() {
        MoveResult result = MoveResult.NONE;
        if (this.cells[this.cursorCol][this.cursorRow].state == -1 && this.directionsToFlip(this.cursorCol, this.cursorRow) != 0) {
            if (!this.moving && this.dropPiece(true) != MoveResult.DONE) {
                return result;
            }
            // The cell centre is the cursor sprite origin plus 9; for example, column 2 gives 17 +
            // 46 + 9 = 72.
            int x = 17 + this.cursorCol * 23 + 9;
            int y = 50 + this.cursorRow * 23 + 9;
            this.toX = MiniBoardGame.toFixed(x);
            this.toY = MiniBoardGame.toFixedShift(y);
            this.moveState = 1;
            result = MoveResult.DONE;
        }
        return result;
    }

    /**
     * Draws at most 25 pieces from the stack base, stepping y by the stack's step, so a 30-piece
     * stack shows 25.
     */
    private void drawStack(int index) {
        int startX = this.pieces[index].top;
        int startY = this.pieces[index].right;
        int count;
        if ((count = this.pieces[index].left) > 25) {
            count = 25;
        }
        for (int k = 0; k < count; k++) {
            this.graphics.drawSprite(index + 29, startX, startY, 0, 255);
            startY += this.pieces[index].bottom;
        }
    }

    /**
     * Returns true only when neither player has a legal move, after counting pieces to set winner
     * and counts. Its markLegalMoves calls clear the board's marks and leave at most one of player
     * 1's, so code that needs every mark must call markLegalMoves again, as setTurn does.
     */
    private boolean evaluateScores() {
        boolean scored = false;
        int[] scores = new int[2];
        scores[0] = 0;
        scores[1] = 0;
        this.winner = -1;
        int blackMoves = this.markLegalMoves(0, true);
        int whiteMoves = this.markLegalMoves(1, true);
        if (blackMoves == 0 && whiteMoves == 0) {
            for (int col = 0; col < 8; col++) {
                for (int row = 0; row < 8; row++) {
                    // Masking with ~colorMask turns an empty cell (-1) into exactly ~0 &
                    // ~colorMask, which is skipped, and turns a piece into its player number.
                    if ((this.cells[col][row].state & ~this.colorMask) != (~0 & ~this.colorMask)) {
                        scores[this.cells[col][row].state & ~this.colorMask]++;
                    }
                }
            }
            // counts stores the winner's total first: a 24 to 40 result for player 1 stores {40,
            // 24}. A tie sets neither.
            if (scores[0] > scores[1]) {
                this.winner = 0;
                this.counts[0] = scores[0];
                this.counts[1] = scores[1];
            } else if (scores[0] < scores[1]) {
                this.winner = 1;
                this.counts[0] = scores[1];
                this.counts[1] = scores[0];
            }
            scored = true;
        }
        return scored;
    }

    /**
     * Starts the screen animation and the pulse, and flags every one of the winner's pieces with
     * highlightFlag for drawArena. On a tie winner is -1, which matches only empty cells, and
     * ORing 128 into -1 leaves -1, so nothing is flagged.
     */
    private void startFlash() {
        this.animating = true;
        this.animTimer = 0;
        this.flashTimer = 1;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (this.cells[col][row].state == this.winner) {
                    this.cells[col][row].state |= this.highlightFlag;
                }
            }
        }
        if (this.winner != -1 && this.winner == 0) {
            MiniBoardGame.playSound(4004);
        }
    }

    // Returns a bitmask of the directions in which a piece at (col, row) would flip opponent pieces.
    private int directionsToFlip(int col, int row) {
        int flips = 0;
        Direction dir = new Direction();
        for (int d = 0; d < 8; d++) {
            int steps = 0;
            OthelloEngine.setDirection(d, dir);
            int nextRow = row;
            int nextCol = col;
            do {
                nextRow += dir.dy;
                nextCol += dir.dx;
                ++steps;
            } while (nextCol >= 0 && nextCol < 8 && nextRow >= 0 && nextRow < 8 && this.cells[nextCol][nextRow].state != this.turn && this.cells[nextCol][nextRow].state != -1);
            // A direction counts only if the walk stopped on the board, on the mover's piece,
            // after more than one step. For example, opponent, opponent, own gives steps 3 and
            // sets the bit, while an adjacent own piece gives steps 1 and does not.
            if (nextCol < 0 || nextCol >= 8 || nextRow < 0 || nextRow >= 8 || steps <= 1 || this.cells[nextCol][nextRow].state != this.turn) continue;
            flips |= 1 << d;
        }
        return flips;
    }

    /**
     * Clears old marks, then marks as active every empty cell reachable from one of player's
     * pieces across a run of opponent pieces. It returns the number of (piece, direction) hits, so
     * a cell reached twice counts twice; with stopAtFirst it returns 1 at the first hit, or 0.
     */
    private int markLegalMoves(int player, boolean stopAtFirst) {
        int found = 0;
        this.clearMarks();
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (this.cells[col][row].state != player) continue;
                Direction dir = new Direction();
                for (int d = 0; d < 8; d++) {
                    int steps = 0;
                    OthelloEngine.setDirection(d, dir);
                    int nextRow = row;
                    int nextCol = col;
                    do {
                        nextRow += dir.dy;
                        nextCol += dir.dx;
                        ++steps;
                    } while (nextCol >= 0 && nextCol < 8 && nextRow >= 0 && nextRow < 8 && this.cells[nextCol][nextRow].state != player && this.cells[nextCol][nextRow].state != -1);
                    if (nextCol < 0 || nextCol >= 8 || nextRow < 0 || nextRow >= 8 || steps <= 1 || this.cells[nextCol][nextRow].state != -1) continue;
                    this.cells[nextCol][nextRow].active = true;
                    this.dirty = true;
                    ++found;
                    if (stopAtFirst) {
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * dirty is set only if some mark was actually cleared.
     */
    private void clearMarks() {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (!this.cells[col][row].active) continue;
                this.dirty = true;
                this.cells[col][row].active = false;
            }
        }
    }

    @Override
    protected final void finishAnimation() {
        // Player 0's wins are counted in gamesWon[2]; achievement 3 unlocks at the third.
        if (this.winner == 0) {
            MiniBoardGame.game.gamesWon[2]++;
            if (!MiniBoardGame.game.achievements[3] && MiniBoardGame.game.gamesWon[2] >= 3) {
                MiniBoardGame.game.unlockAchievement(3);
            }
        } else if (this.winner == 1 && !MiniBoardGame.game.achievements[5]) {
            MiniBoardGame.game.unlockAchievement(5);
        }
        MiniBoardGame.game.popup = new Dialog(7);
        this.dirty = true;
    }

    /**
     * Relies on reset having added the items in player order, so position index holds that
     * player's item.
     */
    final String getPlayerName(int index) {
        return ((OthelloMenuItem) this.commands.elementAt(index)).label;
    }

    /**
     * Hands the turn to the other item; its setSelected(true) starts that player's turn through
     * setTurn.
     */
    public final void switchPlayer() {
        OthelloMenuItem item;
        int current = (item = (OthelloMenuItem) this.currentItem).getIndex();
        item.setSelected(false);
        int next = current == 0 ? 1 : 0;
        this.currentItem = (OthelloMenuItem) this.commands.elementAt(next);
        if (this.currentItem != null) {
            this.currentItem.setSelected(true);
        }
    }
}
