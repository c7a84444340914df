package com.drarolix.AwBG;

import unnamed.MoveResult;

/**
 * One instance per player of PuzzleGame, with kind as the player index: kind 0 is you, moved by
 * keys in onKey; kind 1 is the computer, moved by the search engine in update.
 */
public final class PuzzleMenuItem extends MenuItem2 {
    private boolean moveDone;
    /** Shared by both items: the board handed to the search and the board it chooses. */
    private static ByteMatrix boardBuffer = new ByteMatrix(8, 8);
    private static ByteMatrix moveBuffer = new ByteMatrix(8, 8);

    public PuzzleMenuItem(PuzzleGame screen, byte kind) {
        this.screen = screen;
        this.kind = kind;
        this.label = MiniBoardGame.getString(kind == 0 ? 2276 : 2277);
        this.searcher = screen.searcher;
    }

    public final void update() {
        // The computer moves once per turn, searching as deep as the difficulty (0-2).
        if (this.kind == 1 && this.selected && !this.moveDone) {
            PuzzleGame board = (PuzzleGame) this.screen;
            board.copyBoard(boardBuffer);
            if (this.searcher.findBestMove(MiniBoardGame.game.variant, boardBuffer, moveBuffer, this.kind) == MoveResult.OK) {
                board.playBoard(moveBuffer.cells);
                this.moveDone = true;
            }
        }
    }

    public final MoveResult onKey(char key) {
        MoveResult result = MoveResult.IGNORED;
        PuzzleGame board = (PuzzleGame) this.screen;
        // Keys apply only to your item, and only until your move is made. Up the screen is up the
        // rows.
        if (this.kind == 0 && !this.moveDone) {
            result = MoveResult.HANDLED;
            switch (key) {
                case '\ue001':
                    board.moveCursor(0, 1);
                    break;
                case '\ue002':
                    board.moveCursor(0, -1);
                    break;
                case '\ue003':
                    board.moveCursor(-1, 0);
                    break;
                case '\ue004':
                    board.moveCursor(1, 0);
                    break;
                case '\ue006':
                    this.moveDone = board.selectSquare();
                    break;
                default:
                    result = MoveResult.IGNORED;
            }
        }
        return result;
    }

    public final boolean isLocked() {
        return this.moveDone;
    }

    /** Selecting an item starts that player's turn. */
    public final void setSelected(boolean selected) {
        this.moveDone = false;
        this.selected = selected;
        if (selected) {
            ((PuzzleGame) this.screen).setTurn(this.kind);
        }
    }

    public final boolean appendText(StringBuffer buffer) {
        buffer.append(this.label);
        return true;
    }

    public final int getIconId() {
        // The player's piece: 36 you, 37 the computer.
        return 36 + this.kind;
    }
}
