/*
 * Scores 3x3 boards held as 9 row-major bytes, where -1 is an empty cell and 0 or 1 is a side's
 * piece, and expands a board into its follow-up boards for the inherited MoveSearch. The public
 * evaluate scores the board once for each side and subtracts the two, so the result is from the
 * asking side's view. generateMoves uses hasLine to stop on a board that is won or full, then
 * fills each empty cell in turn on a block taken from acquire.
 */
package com.drarolix.AwBG;

import unnamed.MoveList;
import unnamed.MoveResult;

public final class BoardEvaluator extends MoveSearch {
   public BoardEvaluator() {
      this.capacity = 30;
   }

   /**
    * Sums scoreLine over three rows, three columns and two diagonals, then adds 20 for the centre
    * and a single 21 if any corner is held. Example: own pieces on 0 and 4 with the rest empty
    * give 10 each for rows 0 and 1, columns 0 and 1 and diagonal 2, 4, 6, and 40 for diagonal 0,
    * 4, 8; adding 20 and 21 gives 131.
    */
   private int evaluate(byte[] board, int own, int other) {
      int score = 0;

      for (int line = 0; line < 3; line++) {
         score += scoreLine(board, own, other, 0 + line * 3, 1 + line * 3, 2 + line * 3);
         score += scoreLine(board, own, other, line + 0, line + 3, line + 6);
      }

      score += scoreLine(board, own, other, 0, 4, 8);
      score += scoreLine(board, own, other, 2, 4, 6);
      if (board[4] == own) {
         score += 20;
      }

      if (board[0] == own || board[2] == own || board[6] == own || board[8] == own) {
         score += 21;
      }

      return score;
   }

   /**
    * Patterns are tested in order and the first match wins: three own 1000, three other -1000, two
    * own with one other -50, one own with two other 50, two own with an empty 40, one each of own,
    * other and empty 5, one own with two empties 10. Any other mix, such as all empty or two other
    * with an empty, scores 0.
    */
   private static int scoreLine(byte[] board, int own, int other, int first, int second, int third) {
      int score = 0;
      if (board[first] == own && board[second] == own && board[third] == own) {
         score = 1000;
      } else if (board[first] == other && board[second] == other && board[third] == other) {
         score = -1000;
      } else if (board[first] == own && board[second] == own && board[third] == other
         || board[first] == own && board[second] == other && board[third] == own
         || board[first] == other && board[second] == own && board[third] == own) {
         score = -50;
      } else if (board[first] == own && board[second] == other && board[third] == other
         || board[first] == other && board[second] == own && board[third] == other
         || board[first] == other && board[second] == other && board[third] == own) {
         score = 50;
      } else if (board[first] == own && board[second] == own && board[third] == -1
         || board[first] == own && board[second] == -1 && board[third] == own
         || board[first] == -1 && board[second] == own && board[third] == own) {
         score = 40;
      } else if (board[first] == own && board[second] == other && board[third] == other
         || board[first] == other && board[second] == own && board[third] == other
         || board[first] == other && board[second] == other && board[third] == own) {
         score = 50;
      } else if (board[first] == own && board[second] == other && board[third] == -1
         || board[first] == own && board[second] == -1 && board[third] == other
         || board[first] == other && board[second] == own && board[third] == -1
         || board[first] == -1 && board[second] == own && board[third] == other
         || board[first] == other && board[second] == -1 && board[third] == own
         || board[first] == -1 && board[second] == other && board[third] == own) {
         score = 5;
      } else if (board[first] == own && board[second] == -1 && board[third] == -1
         || board[first] == -1 && board[second] == own && board[third] == -1
         || board[first] == -1 && board[second] == -1 && board[third] == own) {
         score = 10;
      }

      return score;
   }

   // True when the board is full or the side owns a row, column or diagonal (bit masks of the 3x3 cells).
   private static boolean hasLine(byte[] board, int side) {
      int filled = 0;
      int owned = 0;

      for (int cell = 0; cell < 9; cell++) {
         int bit = 1 << cell;
         if (board[cell] != -1) {
            filled |= bit;
         }

         if (board[cell] == side) {
            owned |= bit;
         }
      }

      // A full board counts as a line for either side, so generateMoves adds no moves for it. Bit
      // n stands for cell n: 7, 56 and 448 are the rows, 73 (cells 0, 3, 6), 146 and 292 the
      // columns, 273 (0, 4, 8) and 84 (2, 4, 6) the diagonals.
      return (filled & 511) == 511
         ? true
         : (owned & 7) == 7
         || (owned & 56) == 56
         || (owned & 448) == 448
         || (owned & 73) == 73
         || (owned & 146) == 146
         || (owned & 292) == 292
         || (owned & 84) == 84
         || (owned & 273) == 273;
   }

   /**
    * Any side other than 0 takes 0 as the other side. Example: passes scoring 131 and 90 give 41.
    */
   public final int evaluate(ByteBlock block, int side) {
      int other = side == 0 ? 1 : 0;
      return this.evaluate(block.data, side, other) - this.evaluate(block.data, other, side);
   }

   public final MoveResult generateMoves(ByteBlock block, MoveList moves, int depth, byte side, boolean sameSide) {
      byte opponent = (byte)(side == 0 ? 1 : 0);
      // piece is side when sameSide is set, otherwise the opponent.
      byte piece = sameSide ? side : opponent;
      int cell = 0;
      if (!hasLine(block.data, side) && !hasLine(block.data, opponent)) {
         for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
               if (block.data[cell] == -1) {
                  ByteBlock next = this.acquire();
                  // When acquire returns null the moves already added stay in the list and OK is
                  // still returned.
                  if (next == null) {
                     return MoveResult.OK;
                  }

                  // The parent board is copied first, so the new board differs from it only in the
                  // filled cell.
                  System.arraycopy(block.data, 0, next.data, 0, next.length);
                  next.initialized = true;
                  next.data[cell] = piece;
                  moves.addElement(next);
               }

               cell++;
            }
         }
      }

      return MoveResult.OK;
   }
}
