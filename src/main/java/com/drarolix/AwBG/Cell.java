package com.drarolix.AwBG;

/**
 * A cell on the board.
 */
public final class Cell {

  /**
   * Holds -1 for empty, otherwise the owning player, 0 or 1.
   */
  byte piece;
  byte tentative;
  boolean candidate;

  public Cell(OthelloEngine engine) {}
}
