package com.drarolix.AwBG;

import unnamed.Image;
import unnamed.Random;
import unnamed.SpriteBank;
import unnamed.WorldRenderer;

/**
 * Draughts against the computer, the Puzzle entry of the main menu. The board lies on Offsets:
 * column c at x column0-7, row r at y row0-7, so row 0 is at the bottom. Each square has a
 * Sprite whose state is the piece on it, as PuzzleEngine describes; player 0 (you) starts on rows
 * 0-2, player 1 (the computer) on rows 5-7.
 */
public final class PuzzleGame extends MenuScreen {
    private static final int[] COLUMN_X = { Offsets.column0, Offsets.column1, Offsets.column2, Offsets.column3,
        Offsets.column4, Offsets.column5, Offsets.column6, Offsets.column7 };
    private static final int[] ROW_Y = { Offsets.row0, Offsets.row1, Offsets.row2, Offsets.row3,
        Offsets.row4, Offsets.row5, Offsets.row6, Offsets.row7 };
    Sprite[][] squares = new Sprite[8][8];
    /** Your pieces and the computer's, drawn by Sprite. */
    Image lowImage;
    Image highImage;
    int winner = -1;
    private int turn;
    private ByteMatrix board = new ByteMatrix(8, 8);
    private int cursorCol;
    private int cursorRow;
    private boolean showCursor;
    /** Square of the selected piece; selCol is -1 when none is selected. */
    private int selCol = -1;
    private int selRow;
    /** Set after a jump the same piece can follow with another: then only that piece may jump on. */
    private boolean chain;
    /** Turns since the last capture or move of a man; past 40 the game is a draw. */
    private int quietTurns;

    public PuzzleGame() {
        this.searcher = new PuzzleEngine();
        this.searcher.init(8, 8, true);
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                this.squares[col][row] = new Sprite(this);
            }
        }
        this.reset();
        this.init();
        // Only the first opening of this game shows its rules page.
        if (!MiniBoardGame.game.finished[0]) {
            this.parent = new TextScreen();
            MiniBoardGame.game.finished[0] = true;
        }
    }

    final void reset() {
        MiniBoardGame.game.gamesPlayed[0]++;
        this.lowImage = SpriteBank.get(36);
        this.highImage = SpriteBank.get(37);
        this.animating = false;
        this.animTimer = 0;
        this.winner = -1;
        this.quietTurns = 0;
        this.cursorCol = 2;
        this.cursorRow = 2;
        // Men on the dark squares (col + row even) of the three rows at each end. A piece is drawn 2
        // px inside its 24 px square.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                byte piece = 0;
                if ((col + row) % 2 == 0 && row != 3 && row != 4) {
                    piece = (byte) (row < 3 ? 1 : 6);
                }
                this.squares[col][row].place(piece, COLUMN_X[col] + 2, ROW_Y[row] + 2);
            }
        }
        // Item i is player i; a random player starts.
        this.commands.removeAllElements();
        for (byte kind = 0; kind < 2; kind++) {
            this.commands.addElement(new PuzzleMenuItem(this, kind));
        }
        this.currentItem = (MenuItem2) this.commands.elementAt(Random.nextInt(2));
        this.currentItem.setSelected(true);
        this.menuActive = true;
        this.itemTimer = 0;
        this.dirty = true;
    }

    final void close() {
        MiniBoardGame.game.timePlayed[0] += this.secondsPlayed;
        this.secondsPlayed = 0;
        MiniBoardGame.game.checkAchievements();
        super.close();
    }

    public final void updateLogic() {
        // Captured pieces fade out.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                this.squares[col][row].update();
                if (this.squares[col][row].isActive()) {
                    this.dirty = true;
                }
            }
        }
    }

    public final boolean canSwitchItem() {
        // The turn passes once the captured pieces have faded out.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (this.squares[col][row].isActive()) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void prepareDraw() {
        this.graphics.fillRect(MiniBoardGame.getThemeColor(), 0, 0, MiniBoardGame.screenWidth, MiniBoardGame.screenHeight - MiniBoardGame.barHeight, 256);
        // A 3 px frame round the 192 px board, then its light and dark squares.
        this.graphics.fillRect(WorldRenderer.rgb(60, 36, 16), Offsets.column0 - 3, Offsets.row7 - 3, 198, 198, 256);
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                int color = (col + row) % 2 == 0 ? WorldRenderer.rgb(120, 72, 32) : WorldRenderer.rgb(240, 217, 181);
                this.graphics.fillRect(color, COLUMN_X[col], ROW_Y[row], 24, 24, 256);
            }
        }
    }

    public final void drawArena() {
        // The cursor lies under the pieces.
        if (this.showCursor && !this.animating) {
            this.graphics.drawSprite(34, COLUMN_X[this.cursorCol], ROW_Y[this.cursorRow], 0, 255);
        }
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                this.squares[col][row].draw();
            }
        }
        this.graphics.drawSprite(20, 25, 20, 0, 255);
        this.graphics.drawSprite(36 + this.turn, 161, 23, 0, 255);
        this.graphics.drawText(this.currentItem.label, this.font, 60, 22, 0, 0, 256);
    }

    /**
     * Starts the turn of player side. A player with no legal move has lost, and after 40 turns with
     * no capture and no move of a man the game is a draw.
     */
    final void setTurn(int side) {
        this.turn = side;
        this.select(-1, 0);
        this.chain = false;
        this.showCursor = side == 0;
        this.dirty = true;
        this.copyBoard(this.board);
        if (!PuzzleEngine.hasMove(this.board.cells, side)) {
            this.finish(side == 0 ? 1 : 0);
        } else if (++this.quietTurns > 40) {
            this.finish(-1);
        }
    }

    private void finish(int winner) {
        this.winner = winner;
        this.animating = true;
        this.animTimer = 0;
        MiniBoardGame.playSound(winner == -1 ? 4001 : winner == 0 ? 4004 : 4003);
    }

    /** Copies the pieces into b, as the rules and the search read them. */
    final void copyBoard(ByteMatrix b) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                b.cells[col][row] = this.squares[col][row].getState();
            }
        }
    }

    /** Shows the board after a move of the player on turn; captured pieces fade out. */
    final void playBoard(byte[][] next) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                byte now = this.squares[col][row].getState();
                if (next[col][row] == now) continue;
                boolean captured = next[col][row] == 0 && PuzzleEngine.owner(now) != this.turn;
                if (captured || next[col][row] == 0 && !PuzzleEngine.isKing(now)) {
                    this.quietTurns = 0;
                }
                this.squares[col][row].setState(next[col][row], captured);
            }
        }
        MiniBoardGame.playSound(4000);
        this.dirty = true;
    }

    final void moveCursor(int dc, int dr) {
        // The cursor stays on the board.
        int col = this.cursorCol + dc;
        int row = this.cursorRow + dr;
        if (col >= 0 && col < 8 && row >= 0 && row < 8) {
            this.cursorCol = col;
            this.cursorRow = row;
        }
        this.dirty = true;
    }

    /**
     * Select on the cursor square: selects your piece there, or moves the selected piece there by a
     * step or a jump. Returns true once your move is complete; after a jump that the piece can
     * follow with another, it stays selected and must jump on.
     */
    final boolean selectSquare() {
        int col = this.cursorCol;
        int row = this.cursorRow;
        this.copyBoard(this.board);
        byte[][] b = this.board.cells;
        this.dirty = true;
        if (PuzzleEngine.owner(b[col][row]) == this.turn) {
            if (!this.chain) {
                this.select(col, row);
            }
            return false;
        }
        if (this.selCol == -1) {
            return false;
        }
        int dc = col - this.selCol;
        int dr = row - this.selRow;
        boolean jump = (dc == 2 || dc == -2) && (dr == 2 || dr == -2)
            && PuzzleEngine.canJump(b, this.selCol, this.selRow, dc / 2, dr / 2);
        boolean step = !this.chain && (dc == 1 || dc == -1) && (dr == 1 || dr == -1)
            && PuzzleEngine.canStep(b, this.selCol, this.selRow, dc, dr);
        if (!jump && !step) {
            return false;
        }
        boolean crowned = PuzzleEngine.move(b, this.selCol, this.selRow, col, row);
        this.playBoard(b);
        this.chain = jump && !crowned && PuzzleEngine.canJump(b, col, row);
        this.select(this.chain ? col : -1, row);
        return !this.chain;
    }

    /** Marks the piece on (col, row) with sprite 35; col -1 clears the mark. */
    private void select(int col, int row) {
        if (this.selCol != -1) {
            this.squares[this.selCol][this.selRow].setSelected(false);
        }
        this.selCol = col;
        this.selRow = row;
        if (col != -1) {
            this.squares[col][row].setSelected(true);
        }
    }

    /** 1 when player 0 (you) won, 2 when player 1 won, 0 for a draw. */
    final int getResult() {
        return this.winner + 1;
    }

    final String getPlayerName(int index) {
        return ((MenuItem2) this.commands.elementAt(index)).label;
    }

    protected final void finishAnimation() {
        // Your wins are counted in gamesWon[0] and unlock achievement 1, on the hardest level also
        // 2; a win by the computer unlocks achievement 5, as in the other games.
        if (this.winner == 0) {
            MiniBoardGame.game.gamesWon[0]++;
            if (!MiniBoardGame.game.achievements[1])
                MiniBoardGame.game.unlockAchievement(1);
            if (MiniBoardGame.game.variant == 2 && !MiniBoardGame.game.achievements[2])
                MiniBoardGame.game.unlockAchievement(2);
        } else if (this.winner == 1 && !MiniBoardGame.game.achievements[5]) {
            MiniBoardGame.game.unlockAchievement(5);
        }
        MiniBoardGame.game.popup = new Dialog(10);
        this.dirty = true;
    }
}
