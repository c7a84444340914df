package com.drarolix.AwBG;

import unnamed.MoveList;
import unnamed.MoveResult;

/**
 * Draughts rules and the computer player of PuzzleGame. Boards are ByteMatrix cells indexed
 * [col][row], row 0 at the bottom; only squares with col + row even are played on. A square holds 0
 * when empty, otherwise the Sprite state of its piece: 1 (man) or 4 (king) for player 0, who moves up
 * the rows, and 6 (man) or 9 (king) for player 1, who moves down.
 */
public final class PuzzleEngine extends MoveSearch {
    /** The four diagonal steps: dc[d], dr[d]. */
    static final int[] DC = { 1, -1, 1, -1 };
    static final int[] DR = { 1, 1, -1, -1 };

    public PuzzleEngine() {
        capacity = 200;
    }

    /** -1 for an empty square, else the player (0 or 1) owning the piece. */
    static int owner(int piece) {
        return piece == 0 ? -1 : (piece - 1) / 5;
    }

    /** States 4, 5, 9 and 10 are crowned pieces. */
    static boolean isKing(int piece) {
        return piece != 0 && (piece - 1) % 5 >= 3;
    }

    /** A man goes only forward (dr 1 for player 0, -1 for player 1), a king both ways. */
    private static boolean mayGo(int piece, int dr) {
        return isKing(piece) || dr == (owner(piece) == 0 ? 1 : -1);
    }

    private static boolean isEmpty(byte[][] b, int col, int row) {
        return col >= 0 && col < 8 && row >= 0 && row < 8 && b[col][row] == 0;
    }

    /** True when the piece on (col, row) may step to the empty square (col + dc, row + dr). */
    static boolean canStep(byte[][] b, int col, int row, int dc, int dr) {
        return b[col][row] != 0 && mayGo(b[col][row], dr) && isEmpty(b, col + dc, row + dr);
    }

    /**
     * True when the piece on (col, row) may jump the enemy piece on (col + dc, row + dr) to the
     * empty square behind it.
     */
    static boolean canJump(byte[][] b, int col, int row, int dc, int dr) {
        return b[col][row] != 0 && mayGo(b[col][row], dr) && isEmpty(b, col + 2 * dc, row + 2 * dr)
            && owner(b[col + dc][row + dr]) == 1 - owner(b[col][row]);
    }

    static boolean canJump(byte[][] b, int col, int row) {
        for (int d = 0; d < 4; d++) {
            if (canJump(b, col, row, DC[d], DR[d])) {
                return true;
            }
        }
        return false;
    }

    /** True when the player has a piece that can step or jump; a player with no piece has none. */
    static boolean hasMove(byte[][] b, int player) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (owner(b[col][row]) != player) continue;
                for (int d = 0; d < 4; d++) {
                    if (canStep(b, col, row, DC[d], DR[d]) || canJump(b, col, row, DC[d], DR[d])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves the piece on (col, row) to (toCol, toRow); a jump of two squares removes the piece
     * jumped. A man reaching the far row is crowned (state + 3), and then true is returned.
     */
    static boolean move(byte[][] b, int col, int row, int toCol, int toRow) {
        byte piece = b[col][row];
        b[col][row] = 0;
        if (toCol - col == 2 || col - toCol == 2) {
            b[(col + toCol) / 2][(row + toRow) / 2] = 0;
        }
        if (!isKing(piece) && toRow == (owner(piece) == 0 ? 7 : 0)) {
            b[toCol][toRow] = (byte) (piece + 3);
            return true;
        }
        b[toCol][toRow] = piece;
        return false;
    }

    /**
     * A side that cannot move has lost (-10000, or 10000 when the other side cannot). Otherwise a
     * man is worth 100 plus 5 per row it has advanced and a king 160; the opponent's count against.
     */
    public final int evaluate(ByteBlock grid, int side) {
        byte[][] b = ((ByteMatrix) grid).cells;
        if (!hasMove(b, side)) {
            return -10000;
        }
        if (!hasMove(b, 1 - side)) {
            return 10000;
        }
        int score = 0;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                int piece = b[col][row];
                if (piece == 0) continue;
                int value = isKing(piece) ? 160 : 100 + 5 * (owner(piece) == 0 ? row : 7 - row);
                score += owner(piece) == side ? value : -value;
            }
        }
        return score;
    }

    /**
     * Adds one board per move of side, or of its opponent when sameSide is false: each step, and each
     * chain of jumps followed to its end. Out of pooled boards, the remaining moves are dropped.
     */
    public final MoveResult generateMoves(ByteBlock grid, MoveList moves, int curDepth, byte side, boolean sameSide) {
        byte[][] b = ((ByteMatrix) grid).cells;
        int mover = sameSide ? side : 1 - side;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (owner(b[col][row]) != mover) continue;
                for (int d = 0; d < 4; d++) {
                    if (canStep(b, col, row, DC[d], DR[d])) {
                        byte[][] next = copy(b);
                        move(next, col, row, col + DC[d], row + DR[d]);
                        add(next, moves);
                    } else if (canJump(b, col, row, DC[d], DR[d])) {
                        addJumps(b, col, row, d, moves);
                    }
                }
            }
        }
        return MoveResult.SUCCESS;
    }

    /**
     * Makes the jump from (col, row) in direction d, then each further jump of the same piece. A man
     * crowned by a jump ends the move.
     */
    private void addJumps(byte[][] b, int col, int row, int d, MoveList moves) {
        byte[][] next = copy(b);
        int toCol = col + 2 * DC[d];
        int toRow = row + 2 * DR[d];
        boolean more = false;
        if (!move(next, col, row, toCol, toRow)) {
            for (int nextDir = 0; nextDir < 4; nextDir++) {
                if (canJump(next, toCol, toRow, DC[nextDir], DR[nextDir])) {
                    more = true;
                    addJumps(next, toCol, toRow, nextDir, moves);
                }
            }
        }
        if (!more) {
            add(next, moves);
        }
    }

    private void add(byte[][] b, MoveList moves) {
        ByteMatrix m = acquireGrid();
        if (m != null) {
            m.copyFrom(b);
            moves.addElement(m);
        }
    }

    private static byte[][] copy(byte[][] b) {
        byte[][] c = new byte[8][8];
        for (int col = 0; col < 8; col++) {
            System.arraycopy(b[col], 0, c[col], 0, 8);
        }
        return c;
    }
}
