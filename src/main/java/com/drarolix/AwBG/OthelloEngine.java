/*
 * Scores Othello positions and generates moves on an 8x8 board stored as 64 bytes in row order,
 * with -1 for an empty cell and 0 or 1 for each player's piece. Both public methods first copy the
 * board into the shared cells grid; markMoveRay then flags empty cells that close a line of
 * opposing pieces, and flipDirections turns each flagged cell into a bit set of directions that
 * capture. generateMoves walks those directions to build each resulting board in a block from
 * acquire, while evaluate uses scoreMoves to total the weights of the pieces each move would turn.
 * init must run first, because it creates the cells.
 */
package com.drarolix.AwBG;

import unnamed.Direction;
import unnamed.MoveList;
import unnamed.MoveResult;

/**
  * Implementation of Othello game AI procedures.
  */
public final class OthelloEngine extends MoveSearch {

  /**
   * Indexed [x][y], while board bytes are read as index = y*8 + x. The grid is scratch space
   * reloaded on each call, so two calls on one engine must not overlap.
   */
  private Cell[][] cells = new Cell[8][8];
  /**
   * Read as [x][y], but the table equals its own transpose, so the order makes no difference.
   * evaluate adds a full weight per owned piece, and scoreMoves adds half a weight per piece a
   * move would turn.
   */
  private int[][] positionWeights =
    { { 200, 10, 175, 75, 75, 175, 10,200 },
      {  10,  5,  50,100,100,  50,  5, 10 },
      { 175, 50, 125,100,100, 125, 50,175 },
      {  75,100, 100,100,100, 100,100, 75 },
      {  75,100, 100,100,100, 100,100, 75 },
      { 175, 50, 125,100,100, 125, 50,175 },
      {  10,  5,  50,100,100,  50,  5, 10 },
      { 200, 10, 175, 75, 75, 175, 10,200 } };

  /**
    * Default constructor.
    */
  public OthelloEngine() {
    capacity = 800;
  }

  /**
    * Initialise the search and create the board cells.
    */
  public MoveResult init( int numPlayers, int boardWidth, boolean mustCapture) {
    // The 64 Cell objects exist only after this loop, so evaluate or generateMoves called before
    // init fail on null cells.
    MoveResult rc = super.init(numPlayers, boardWidth, mustCapture);

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x)
        cells[x][y] = new Cell(this);
    return rc;
  }

  /**
    * Evaluate a position for a given player.
    */
  public final int evaluate( ByteBlock pBoard, int player) {
    int score = 0;
    int index = 0;
    // opponent is the other player. Players are 0 and 1, and empty cells hold -1.
    int opponent = ((player == 0) ? 1 : 0);
    int w;

    // A finished game returns plus or minus 999999, far beyond any sum the positional terms below
    // can reach.
    if ( (w = winner(pBoard.data)) != -1) {
      return ( (w == player) ? 999999 : -999999);
    }

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x,++index) {
        cells[x][y].piece = pBoard.data[index];
        cells[x][y].tentative = pBoard.data[index];
        if ( pBoard.data[index] == 1)
          cells[x][y].candidate = true;
        else
          cells[x][y].candidate = false;

        if ( cells[x][y].piece == player)
          score += (100*positionWeights[x][y]/100);
      }

    // The opponent's possible captures count against the player and the player's own count for it.
    // Each scoreMoves call clears the flags it used, so the second call starts from its own marks.
    score += scoreMoves( opponent, true);
    score += scoreMoves( player, false);
    // Each call counts unbroken opponent pieces that fill diagonals outward from one corner, at 30
    // points each. Three such pieces starting at (7,0) cost 90.
    score -= (30*countRun( opponent, 0,0, 1,-1,1) +
              30*countRun( opponent, 0,7, 1,-1,-1) +
              30*countRun( opponent, 7,0,-1,1,1) +
              30*countRun( opponent, 7,7,-1,1,-1));

    // Each opponent piece on the top or bottom row costs 30; the next loop charges the side
    // columns, so an opponent corner costs 60 across both loops.
    for ( int k=7 ; k>=0 ; --k) {
      if ( cells[k][0].piece == opponent)
        score -= 30;
      if ( cells[k][7].piece == opponent)
        score -= 30;
    }

    for (int k=7 ; k>=0 ; --k) {
      if ( cells[0][k].piece == opponent)
        score -= 30;
      if ( cells[7][k].piece == opponent)
        score -= 30;
    }

    return score;
  }

  /**
    * Generate possible moves from the given board position.
    * If sameSide is false, the moves are generated for the opponent of plToMove.
    */
  public final MoveResult generateMoves( ByteBlock pBoard, MoveList pMoves,
                                         int numMoves, byte plToMove, boolean sameSide) {
    int index = 0;
    // With sameSide false the moves are built for the other player, 1 - plToMove.
    byte side = (sameSide) ? plToMove : (byte)(plToMove == 0 ? 1 : 0);

    // On a finished game no move is added to pMoves, not even the pass board.
    if ( winner( pBoard.data) != -1)
      return MoveResult.SUCCESS;   // game finished

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x,++index) {
        cells[x][y].piece = pBoard.data[index];
        cells[x][y].tentative = pBoard.data[index];
        // Only empty cells whose flag is set are tried, so this starts every empty cell unflagged
        // before markMoveRay runs.
        cells[x][y].candidate = ((cells[x][y].piece != -1) ? true : false);
      }

    // Marks every empty cell that ends a run of opponent pieces starting from one of side's
    // pieces.
    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x)
        if ( cells[x][y].piece == side)
          markMoveRay( side, x, y);

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x)
        if ( (cells[x][y].piece == -1) && cells[x][y].candidate) {
          int dl = flipDirections( side, x, y);
          Direction d = new Direction();

          for ( int i=0 ; i<8 ; ++i)
            if ( (dl & (1 << i)) != 0) {
              setDirection( i, d);
              int dy = y + d.dy;
              int dx = x + d.dx;
              // The new piece goes into tentative only, leaving piece as the unchanged board for
              // later walks.
              cells[x][y].tentative = side;

              // dy steps in the body and dx steps in the loop condition, so both advance once per
              // pass. The walk stops at side's own piece, so only opponent pieces turn over.
              do {
                if ( (dx >= 0 && dx < 8) && (dy >= 0 && dy < 8))
                  cells[dx][dy].tentative = side;
                dy += d.dy;
              } while ( ( dx += d.dx) >= 0 && dx < 8 && dy >= 0 && dy < 8 &&
                        cells[dx][dy].piece != side && cells[dx][dy].piece != -1);
            }

          ByteBlock p;

          if ( (p = acquire()) != null) {
            int i = 0;

            // The tentative grid is copied in board order, then reset to piece so the next
            // candidate begins from the original position.
            for ( int k=0 ; k<8 ; ++k)
              for ( int j=0 ; j<8 ; ++j,++i) {
                p.data[i] = cells[j][k].tentative;
                cells[j][k].tentative = cells[j][k].piece;
              }
            pMoves.addElement(p);
          }
          numMoves = pMoves.size();
        }

    // With no legal move, a block made from the unchanged board is added as the only move, a pass.
    if ( numMoves == 0) {
      ByteBlock p = new ByteBlock( 64, pBoard.data);
      pMoves.addElement(p);
    }
    return MoveResult.SUCCESS;
  }

  /**
   * Indexes 0 to 7 run through the eight neighbours, starting east (+x) and turning toward +y; any
   * other index leaves the step at (0,0).
   */
  static void setDirection( int index, Direction dir) {
    dir.dx = 0;
    dir.dy = 0;

    switch ( index) {
      case 0: { dir.dx =  1; dir.dy =  0; } break;
      case 1: { dir.dx =  1; dir.dy =  1; } break;
      case 2: { dir.dx =  0; dir.dy =  1; } break;
      case 3: { dir.dx = -1; dir.dy =  1; } break;
      case 4: { dir.dx = -1; dir.dy =  0; } break;
      case 5: { dir.dx = -1; dir.dy = -1; } break;
      case 6: { dir.dx =  0; dir.dy = -1; } break;
      case 7: { dir.dx =  1; dir.dy = -1; } break;
    }
  }

  /**
   * Walks past the opponent's pieces in each direction and flags the first empty cell reached. A
   * piece at (2,3) with an opponent at (3,3) flags (4,3) eastward.
   */
  private void markMoveRay( int player, int x, int y) {
    Direction d = new Direction();

    for ( int i=0 ; i<8 ; ++i) {
      int dx = x;
      int dy = y;
      int run = 0;

      setDirection( i, d);
      do {
        dy += d.dy;
        ++run;
      } while ( ( dx += d.dx) >= 0 && dx < 8 && dy >= 0 && dy < 8 &&
                cells[dx][dy].piece != player && cells[dx][dy].piece != -1);

      if ( dx >= 0 && dx < 8 && dy >= 0 && dy < 8) {
        // run counts every step, so run > 1 means at least one opposing piece lay between the
        // start and the empty cell.
        if ( run > 1 && cells[dx][dy].piece == -1)
          cells[dx][dy].candidate = true;
      }
    }
  }

  /**
   * Returns bit i set when direction i from the empty cell (x,y) crosses opposing pieces and ends
   * on one of player's pieces. Only east capturing gives 1, east and south-east give 3.
   */
  private int flipDirections( int player, int x, int y) {
    int dl = 0;
    Direction d = new Direction();

    for ( int i=0 ; i<8 ; ++i) {
      int dx = x;
      int dy = y;
      int run = 0;

      setDirection( i, d);
      do {
        dy += d.dy;
        ++run;
      } while ( ( dx += d.dx) >= 0 && dx < 8 && dy >= 0 && dy < 8 &&
                cells[dx][dy].piece != player && cells[dx][dy].piece != -1);

      if ( dx >= 0 && dx < 8 && dy >= 0 && dy < 8) {
        if ( run > 1 && cells[dx][dy].piece == player)
          dl |= (1 << i);
      }
    }
    return dl;
  }

  /**
   * Each turned piece adds 50 * weight / 100 in integer arithmetic, so a cell of weight 75 adds 37
   * and one of weight 100 adds 50.
   */
  private int scoreMoves( int player, boolean invert) {
    int score = 0;

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x)
        if ( cells[x][y].piece == player)
          markMoveRay( player, x, y);

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x)
        if ( (cells[x][y].piece == -1) && cells[x][y].candidate) {
          int moveScore = 0;
          int dl = flipDirections( player, x, y);
          Direction d = new Direction();

          for ( int j=0 ; j<8 ; ++j)
            if ( (dl & (1 << j)) != 0) {
              setDirection( j, d);
              int dy = y + d.dy;
              int dx = x + d.dx;
              do {
                if ( (dx >= 0 && dx < 8) && (dy >= 0 && dy < 8))
                  moveScore += (50 * positionWeights[dx][dy]/100);
                dy += d.dy;
              } while ( ( dx += d.dx) >= 0 && dx < 8 && dy >= 0 && dy < 8 &&
                        cells[dx][dy].piece != player && cells[dx][dy].piece != -1);
            }
          if ( invert)
            moveScore = -moveScore;
          // the scores of all candidate moves add up
          score += moveScore;
          // Clearing the flag leaves no marks behind for the next scoreMoves call on the same
          // grid.
          cells[x][y].candidate = false;
        }
    return score;
  }

  /**
    * Counts the player's pieces along lines scanned from a start cell,
    * moving to the next line start when a line leaves the board.
    */
  private int countRun( int player, int startX, int startY, int lineStep, int stepX, int stepY) {
    // Starting at (0,0) with step (-1,1) and lineStep 1, cells are read as (0,0), (1,0), (0,1),
    // (2,0), ... and counting stops at the first cell not held by player.
    int x = startX;
    int y = startY;
    int lineX = startX;
    int run = 0;

    while ( x >= 0 && x < 8 && y >= 0 && y < 8 &&
            cells[x][y].piece == player) {
      run++;
      x += stepX;
      y += stepY;
      if ( x < 0 || x >= 8 || y < 0 || y >= 8) {
        x = lineX += lineStep;
        y = startY;
        if ( x < 0 || x > 8)
          break;
      }
    }
    return run;
  }

  /**
   * Returns -1 while play continues. On a full board, or when one side has no pieces, it returns
   * the side with more pieces, and a tie returns 1. Every byte must be -1, 0 or 1, or the counts
   * index fails.
   */
  private static int winner(byte[] board) {
    int counts[] = new int[2]; // private scratch buffer
    int index = 0;
    counts[0] = 0;
    counts[1] = 0;

    for ( int y=0 ; y<8 ; ++y)
      for ( int x=0 ; x<8 ; ++x,++index)
        if ( board[index] != (byte)-1)
          ++counts[ board[index]];

    if ( (counts[0] + counts[1] == 64) || counts[0] == 0 || counts[1] == 0) {
      return (counts[1] < counts[0]) ? 0 : 1;
    } else
      return -1;
  }
}
