/*
 * Represents one Othello player as a menu item whose kind is its player number: kind 0 is driven
 * by key presses, and a higher kind is driven by the screen's search engine in update. Both paths
 * play a move the same way: pick a piece with dropPiece(true), set the cursor, call selectCell,
 * and return the piece with dropPiece(false) if the cell is refused. Selecting the item starts its
 * turn on the board, and moveDone, reported by isLocked, blocks further moves until the item is
 * selected again.
 */
package com.drarolix.AwBG;

import unnamed.MoveResult;

public final class OthelloMenuItem extends MenuItem2 {
    private boolean needsRefresh;
    private boolean moveDone;
    private boolean selected2;
    /**
     * Shared by all items. The board is copied into boardBuffer row-major (index row*8 + col), and
     * the engine writes its resulting board into scratchBuffer.
     */
    private static ByteBlock boardBuffer = new ByteBlock(64);
    private static ByteBlock scratchBuffer = new ByteBlock(64);

    /**
     * kind stays 0 until reset calls setIndex; the searcher is the screen's own engine.
     */
    public OthelloMenuItem(OthelloGame screen, boolean first) {
        this.screen = screen;
        this.label = MiniBoardGame.getString(first ? 2276 : 2277);
        this.kind = 0;
        this.needsRefresh = true;
        this.searcher = this.screen.searcher;
    }

    public final void update() {
        if (this.kind > 0) {
            OthelloGame board = (OthelloGame) this.screen;
            // Searches at most once per selection, and only while this item holds the turn.
            if (!this.moveDone && this.selected2) {
                int variant = MiniBoardGame.game.variant;
                int searchMode = 0;
                byte[] data = OthelloMenuItem.boardBuffer.data;
                int index = 0;
                // Copy the board row by row into the search buffer.
                for (int row = 0; row < 8; ++row) {
                    for (int col = 0; col < 8; ++col) {
                        data[index] = board.cells[col][row].state;
                        ++index;
                    }
                }
                // Variants 0 to 2 map to the same search mode, and any other variant leaves mode
                // 0; mode 2 also turns on the hint and redraws before the search runs.
                switch (variant) {
                    case 0: {
                        searchMode = 0;
                        break;
                    }
                    case 1: {
                        searchMode = 1;
                        break;
                    }
                    case 2: {
                        searchMode = 2;
                        this.screen.showHint = true;
                        MiniBoardGame.game.draw();
                        break;
                    }
                }
                if (this.searcher.findBestMove(searchMode, OthelloMenuItem.boardBuffer, OthelloMenuItem.scratchBuffer, this.kind) == MoveResult.DONE) {
                    // Find the empty cell the engine filled with this player's piece and play it.
                    for (int idx = 0; idx < 64; ++idx) {
                        if (OthelloMenuItem.boardBuffer.data[idx] == OthelloMenuItem.scratchBuffer.data[idx] || OthelloMenuItem.boardBuffer.data[idx] != -1 || OthelloMenuItem.scratchBuffer.data[idx] != this.kind) continue;
                        // idx % 8 is the column and idx / 8 the row, matching the row-major copy;
                        // for example, idx 19 is column 3, row 2.
                        int col = idx % 8;
                        int row = idx / 8;
                        if (board.dropPiece(true) == MoveResult.DONE) {
                            board.dirty = true;
                            board.cursorCol = col;
                            board.cursorRow = row;
                            if (board.selectCell() == MoveResult.DONE) {
                                this.moveDone = true;
                                break;
                            }
                            // A refused cell sends the piece back, and the scan goes on to the
                            // next candidate.
                            board.dropPiece(false);
                        }
                    }
                }
                this.screen.showHint = false;
            }
        }
    }

    public final MoveResult onKey(char key) {
        MoveResult result = MoveResult.IGNORED;
        OthelloGame board = (OthelloGame) this.screen;
        if (!this.moveDone && this.kind == 0) {
            switch (key) {
                case '\ue001': {
                    board.moveCursor(0, -1);
                    result = MoveResult.HANDLED;
                    break;
                }
                case '\ue002': {
                    board.moveCursor(0, 1);
                    result = MoveResult.HANDLED;
                    break;
                }
                case '\ue003': {
                    board.moveCursor(-1, 0);
                    result = MoveResult.HANDLED;
                    break;
                }
                case '\ue004': {
                    board.moveCursor(1, 0);
                    result = MoveResult.HANDLED;
                    break;
                }
                case '\ue006': {
                    // Confirm: if a piece was picked up but selectCell refuses the cell, the piece
                    // goes back and the turn continues. In every other case the move is recorded
                    // as done.
                    if (board.dropPiece(true) == MoveResult.DONE && board.selectCell() != MoveResult.DONE) {
                        board.dropPiece(false);
                        result = MoveResult.HANDLED;
                        break;
                    }
                    this.moveDone = true;
                    result = MoveResult.HANDLED;
                    break;
                }
            }
        }
        // Any handled key shows the cursor and sets needsRefresh, so the cursor is shown again
        // when this item is next selected.
        if (result != MoveResult.IGNORED) {
            board.setCursorVisible(true);
            this.needsRefresh = true;
        }
        return result;
    }

    public final MoveResult onActivate() {
        return MoveResult.DONE;
    }

    public final boolean isLocked() {
        return this.moveDone;
    }

    /**
     * Every call clears moveDone. Selecting also starts this player's turn through setTurn,
     * showing the cursor for kind 0 according to needsRefresh and hiding it for an engine player.
     */
    public final void setSelected(boolean selected) {
        OthelloGame board = (OthelloGame) this.screen;
        this.moveDone = false;
        this.selected2 = selected;
        if (this.selected2) {
            board.setTurn(this.kind);
            if (this.kind == 0) {
                board.setCursorVisible(this.needsRefresh);
                return;
            }
            board.setCursorVisible(false);
        }
    }

    public final boolean appendText(StringBuffer buffer) {
        buffer.append(this.label);
        return true;
    }

    /**
     * Uses the same sprite base as the board pieces, so the icon matches the piece sprite drawn
     * for this player.
     */
    public final int getIconId() {
        return 29 + this.kind;
    }

    public final int getIndex() {
        return this.kind;
    }

    public final void setIndex(byte index) {
        this.kind = index;
    }
}
