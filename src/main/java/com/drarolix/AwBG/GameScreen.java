/*
 * Runs a 3x3 three-in-a-row game in which side 0 and side 1 each move stones from their own pile
 * onto the board. A move starts with pickUpStone, which animates a stone off the current player's
 * pile, and dropStone, which retargets it to the cursor cell; updateLogic advances the animation
 * each tick and, when the stone lands, writes it into cells and checks for a line or a full board.
 * The two Player2 entries in commands decide whose turn it is: the selected one copies its kind
 * into player. cells, player, stones and the drag fields are shared by these methods and by the
 * Player2 entries.
 */
package com.drarolix.AwBG;

import unnamed.Image;
import unnamed.MoveResult;
import unnamed.Random;
import unnamed.SpriteBank;
import unnamed.WorldRenderer;

public final class GameScreen extends MenuScreen {
   /**
    * Row-major board: -1 for empty, otherwise the owning side, with markFlag OR-ed in when a
    * finished game marks its lines.
    */
   byte[] cells = new byte[9];
   byte player = 0;
   /**
    * -1 until the side that just moved completes a line; it stays -1 for a draw.
    */
   int winner = -1;
   private boolean cursorVisible = true;
   private int blinkTimer = -1;
   private int cursor = 4;
   /**
    * One Rect per side used as a pile, not a rectangle: top is its x, right the y of its first
    * stone, bottom the gap between stones and left the number of stones left.
    */
   private Rect[] stones = new Rect[2];
   private int fadeTimer = 0;
   boolean turnDone = false;
   public boolean moving;
   /**
    * 1 while the moving stone heads for a board cell, 2 while it returns to its pile, 0 after a
    * pick-up, which does nothing on arrival.
    */
   private int dragState;
   /**
    * Screen position of the moving stone; startX and targetX hold x in toFixed form, startY and
    * targetY hold y in toFixedShift form.
    */
   private int dragX;
   private int dragY;
   private int dragStartTime;
   private int startX;
   private int startY;
   private int targetX;
   private int targetY;
   /**
    * pieceMask strips markFlag to leave the side: a marked side-1 cell, stored as byte -127, gives
    * 1.
    */
   private int pieceMask = 15;
   private int markFlag = 128;
   private Image xImage;
   private Image oImage;
   private Image cursorImage;
   private int imageWidth = -1;
   private int imageHeight = -1;

   public GameScreen() {
      this.reset();
   }

   /**
    * Counts a new game, empties the board, refills both piles to five stones and builds a fresh
    * BoardEvaluator plus two Player2 entries, the one for side 0 taking key input and the one for
    * side 1 choosing its own moves.
    */
   final void reset() {
      MiniBoardGame.game.gamesPlayed[1]++;
      this.animating = false;
      this.menuActive = false;

      for (int cell = 0; cell < 9; cell++) {
         this.cells[cell] = -1;
      }

      this.turnDone = false;
      this.player = 0;
      this.cursorVisible = true;
      this.blinkTimer = -1;
      this.cursor = 4;

      // Both piles share x 197 and a 10-pixel gap; side 0 starts at y 70 and side 1 at y 160, set
      // below.
      for (int side = 0; side < 2; side++) {
         this.stones[side] = new Rect();
         this.stones[side].top = 197;
         this.stones[side].bottom = 10;
      }

      this.stones[0].right = 70;
      this.stones[1].right = 160;
      this.imageWidth = SpriteBank.get(23).getWidth();
      this.imageHeight = SpriteBank.get(23).getHeight();
      this.xImage = SpriteBank.get(23);
      this.oImage = SpriteBank.get(24);
      this.cursorImage = SpriteBank.get(25);
      SpriteBank.get(26);
      this.winner = -1;
      this.stones[0].left = 5;
      this.stones[1].left = 5;
      this.fadeTimer = 0;
      this.moving = false;
      this.dragState = 0;
      this.dragX = 0;
      this.dragY = 0;
      this.dragStartTime = 0;
      this.startX = 0;
      this.startY = 0;
      this.targetX = 0;
      this.targetY = 0;
      this.searcher = new BoardEvaluator();
      this.searcher.init(3, 3, false);

      for (byte side = 0; side < 2; side++) {
         Player2 entry;
         if (side == 0) {
            entry = new Player2(this, true);
         } else {
            entry = new Player2(this, false);
         }

         // kind is set after construction because the Player2 constructor fixes it at 0.
         entry.kind = side;
         this.commands.addElement(entry);
      }

      this.currentItem = (Player2)this.commands.firstElement();
      this.currentItem.setSelected(true);
      // The starting side is random: every entry is deselected and only the chosen one selected
      // again, and its setSelected sets player.
      int first = Random.nextInt(2);
      this.currentItem = (Player2)this.commands.elementAt(first);
      int count = this.commands.size();

      for (int index = 0; index < count; index++) {
         Player2 entry;
         (entry = (Player2)this.commands.elementAt(index)).setSelected(false);
         if (entry == this.currentItem) {
            this.currentItem.setSelected(true);
            this.menuActive = true;
            this.itemTimer = 0;
         }
      }

      this.init();
      // finished[1] makes the TextScreen parent appear on the first reset only.
      if (!MiniBoardGame.game.finished[1]) {
         this.parent = new TextScreen();
         MiniBoardGame.game.finished[1] = true;
      }
   }

   /**
    * Adds the session's seconds to the running total and zeroes them before checking achievements,
    * so a second close does not count them twice.
    */
   final void close() {
      MiniBoardGame.game.timePlayed[1] += this.secondsPlayed;
      this.secondsPlayed = 0;
      MiniBoardGame.game.checkAchievements();
      super.close();
   }

   /**
    * On arrival dragState picks the outcome: 1 lands the stone on the cursor cell and checks the
    * board, 2 puts it back on the pile.
    */
   @Override
   public final void updateLogic() {
      // -1 means a steady cursor. Any other value counts up by 20 per tick and drives the blink in
      // drawArena.
      if (this.blinkTimer != -1) {
         this.blinkTimer += 20;
         this.dirty = true;
      }

      if (this.moving) {
         // Linear motion over 50 units of Random.ticks(), with start and target kept in
         // toFixed/toFixedShift form. At 50 or later the position snaps to the target.
         int elapsed = Random.ticks() - this.dragStartTime;
         this.dirty = true;
         if (elapsed < 50) {
            this.dragX = MiniBoardGame.fromFixed(this.startX + (this.targetX - this.startX) * elapsed / 50);
            this.dragY = MiniBoardGame.fromFixedShift(this.startY + (this.targetY - this.startY) * elapsed / 50);
         } else {
            this.dragX = MiniBoardGame.fromFixed(this.targetX);
            this.dragY = MiniBoardGame.fromFixedShift(this.targetY);
         }

         // The snap branch sets exactly these converted targets, so from elapsed 50 on this test
         // passes.
         if (this.dragX == MiniBoardGame.fromFixed(this.targetX) && this.dragY == MiniBoardGame.fromFixedShift(this.targetY)) {
            switch (this.dragState) {
               case 1:
                  this.moving = false;
                  this.cells[this.cursor] = this.player;
                  MiniBoardGame.playSound(4000);
                  // Bit masks of occupied cells and of the current player's cells.
                  int filled = 0;
                  int owned = 0;

                  // Index column + row * 3 and bit row * 3 + column name the same cell. Masking
                  // off markFlag keeps an empty cell from matching a side, since -1 & ~128 is
                  // -129.
                  for (int column = 0; column < 3; column++) {
                     for (int row = 0; row < 3; row++) {
                        int bit = 1 << row * 3 + column;
                        if (this.cells[column + row * 3] != -1) {
                           filled |= bit;
                        }

                        if ((this.cells[column + row * 3] & ~this.markFlag) == this.player) {
                           owned |= bit;
                        }
                     }
                  }

                  boolean finished = false;
                  this.winner = -1;
                  // Only the side that just moved is tested, against the same row, column and
                  // diagonal masks BoardEvaluator.hasLine uses.
                  if ((owned & 7) == 7
                     || (owned & 56) == 56
                     || (owned & 448) == 448
                     || (owned & 73) == 73
                     || (owned & 146) == 146
                     || (owned & 292) == 292
                     || (owned & 84) == 84
                     || (owned & 273) == 273) {
                     this.winner = this.player;
                     finished = true;
                  }

                  // A full board ends the game without a line too, leaving winner -1 for a draw; a
                  // winning last move keeps its winner.
                  if ((filled & 511) == 511) {
                     finished = true;
                  }

                  if (finished) {
                     this.animating = true;
                     this.animTimer = 0;
                     this.fadeTimer = 1;

                     // Marks every line of three equal cells for drawArena. A line of three empty
                     // cells also compares equal, but -1 OR 128 as a byte is still -1, so those
                     // cells stay empty.
                     for (int line = 0; line < 3; line++) {
                        if (this.cells[line] == this.cells[line + 3] && this.cells[line] == this.cells[line + 6]) {
                           this.cells[line] |= this.markFlag;
                           this.cells[line + 3] |= this.markFlag;
                           this.cells[line + 6] |= this.markFlag;
                        }

                        if (this.cells[line * 3] == this.cells[line * 3 + 1] && this.cells[line * 3] == this.cells[line * 3 + 2]) {
                           this.cells[line * 3] |= this.markFlag;
                           this.cells[line * 3 + 1] |= this.markFlag;
                           this.cells[line * 3 + 2] |= this.markFlag;
                        }
                     }

                     if (this.cells[0] == this.cells[4] && this.cells[0] == this.cells[8]) {
                        this.cells[0] |= this.markFlag;
                        this.cells[4] |= this.markFlag;
                        this.cells[8] |= this.markFlag;
                     }

                     if (this.cells[2] == this.cells[4] && this.cells[2] == this.cells[6]) {
                        this.cells[2] |= this.markFlag;
                        this.cells[4] |= this.markFlag;
                        this.cells[6] |= this.markFlag;
                     }

                     // Sound 4001 marks a draw, 4004 a side-0 win and 4003 a side-1 win.
                     if (this.winner == -1) {
                        MiniBoardGame.playSound(4001);
                     } else if (this.winner == 0) {
                        MiniBoardGame.playSound(4004);
                     } else {
                        MiniBoardGame.playSound(4003);
                     }
                  } else {
                     // Not finished: only this turn ends, and canSwitchItem reports turnDone.
                     this.turnDone = true;
                  }
                  break;
               case 2:
                  this.moving = false;
                  // The pile count goes back up only when the returning stone arrives, since
                  // pickUpStone(false) leaves it alone.
                  this.stones[this.player].left++;
                  MiniBoardGame.playSound(4000);
            }
         }

         this.dirty = true;
      }

      // fadeTimer stays 0 until a game finishes, then grows by 15 each tick.
      if (this.fadeTimer != 0) {
         this.fadeTimer += 15;
         this.dirty = true;
      }
   }

   /**
    * The bars split a 145-pixel square from (27, 80) into 45-pixel cells 50 pixels apart: vertical
    * bars at x 72 and 122 and horizontal ones at y 125 and 175, each 5 wide, match the cell
    * origins 27 + 50 * column and 80 + 50 * row used by drawArena and dropStone.
    */
   @Override
   public final void prepareDraw() {
      this.graphics.fillRect(MiniBoardGame.getThemeColor(), 0, 0, MiniBoardGame.screenWidth, MiniBoardGame.screenHeight - MiniBoardGame.barHeight, 256);
      int color = WorldRenderer.rgb(255, 201, 38);
      this.graphics.fillRect(color, 72, 80, 5, 145, 256);
      this.graphics.fillRect(color, 122, 80, 5, 145, 256);
      this.graphics.fillRect(color, 27, 125, 145, 5, 256);
      this.graphics.fillRect(color, 27, 175, 145, 5, 256);
   }

   /**
    * Each piece image is centred in its 45-pixel cell; after cells 2 and 5 x resets and y steps 50
    * to the next row.
    */
   @Override
   public final void drawArena() {
      int x = 27 + (45 - this.imageWidth) / 2;
      int y = 80 + (45 - this.imageHeight) / 2;

      for (int cell = 0; cell < 9; cell++) {
         if (this.cells[cell] != -1) {
            if ((this.cells[cell] & this.markFlag) != 0) {
               // Masking with pieceMask drops markFlag, so a marked side-0 cell, stored as byte
               // -128, still draws xImage.
               if ((this.cells[cell] & this.pieceMask) == 0) {
                  this.graphics.drawImage(this.xImage, x, y);
               } else {
                  this.graphics.drawImage(this.oImage, x, y);
               }
            } else if ((this.cells[cell] & this.pieceMask) == 0) {
               this.graphics.drawImage(this.xImage, x, y);
            } else {
               this.graphics.drawImage(this.oImage, x, y);
            }
         }

         if (cell != 2 && cell != 5) {
            x += 50;
         } else {
            y += 50;
            x = 27 + (45 - this.imageWidth) / 2;
         }
      }

      // The cursor is steady while blinkTimer is -1 and otherwise shows for the first 25 of every
      // 50. Example: cursor 5 is drawn at (127, 130).
      if (this.cursorVisible && (this.blinkTimer == -1 || this.blinkTimer % 50 < 25)) {
         int cursorX = 27 + 50 * (this.cursor % 3);
         int cursorY = 80 + 50 * (this.cursor / 3);
         this.graphics.drawImage(this.cursorImage, cursorX, cursorY);
      }

      this.paintStones(0);
      this.paintStones(1);
      this.graphics.drawSprite(20, 25, 20, 0, 255);
      // Sprite 27 + player is the same id that the current side's Player2 returns from getIconId.
      this.graphics.drawSprite(27 + this.player, 161, 23, 0, 255);
      this.graphics.drawText(this.currentItem.label, this.font, 60, 22, 0, 0, 256);
      // The moving stone is drawn last so it lies over the board and piles.
      if (this.moving) {
         x = this.dragX;
         y = this.dragY;
         if (this.player == 0) {
            this.graphics.drawImage(this.xImage, x - 2, y - 2);
         } else {
            this.graphics.drawImage(this.oImage, x - 2, y - 2);
         }
      }
   }

   final void setCursorVisible(boolean visible) {
      this.cursorVisible = visible;
      this.dirty = true;
   }

   /**
    * Any cursor change sets blinkTimer back to -1, which stops a blink.
    */
   final void setCursor(int cell) {
      this.blinkTimer = -1;
      this.cursor = cell;
      this.dirty = true;
   }

   /**
    * Only a purely horizontal or purely vertical step moves the cursor, and occupied cells are
    * skipped.
    */
   final void moveCursor(int dx, int dy) {
      this.dirty = true;
      this.blinkTimer = -1;
      if (dx != 0 && dy == 0) {
         // Horizontal steps treat cells 0 to 8 as one ring: from 0 a step left gives 8, from 2 a
         // step right gives 3; adding 9 keeps the remainder from going negative.
         int cell = (this.cursor + dx + 9) % 9;

         while (this.cells[cell] != -1) {
            cell = (cell + dx + 9) % 9;
         }

         this.cursor = cell;
      }

      if (dx == 0 && dy != 0) {
         int cell;
         // Leaving the bottom goes to the top of the next column right, wrapping from column 2 to
         // 0: from 7, 10 becomes 11 % 3 = 2. Leaving the top goes to the bottom of the column
         // left: from 1, -2 becomes 3 % 3 + 6 = 6.
         if ((cell = this.cursor + dy * 3) > 8) {
            cell = (cell + 1) % 3;
         } else if (cell < 0) {
            cell = (cell + 5) % 3 + 6;
         }

         // Occupied cells are passed over with the same wrapping until an empty one is found.
         while (this.cells[cell] != -1) {
            if ((cell += dy * 3) > 8) {
               cell = (cell + 1) % 3;
            } else if (cell < 0) {
               cell = (cell + 5) % 3 + 6;
            }
         }

         this.cursor = cell;
      }
   }

   /**
    * With pickUp set, takes the current player's top stone off its pile, or restarts an already
    * moving stone from where it is. With pickUp clear, sends the moving stone back to its slot and
    * sets dragState 2. Returns BLOCKED only when picking up from an empty pile.
    */
   final MoveResult pickUpStone(boolean pickUp) {
      MoveResult result = MoveResult.BLOCKED;
      if (this.stones[this.player].left > 0 || !pickUp) {
         int stoneX = this.stones[this.player].top;
         // Position of the top stone: side 0 with five stones gives x 197 and y 70 + 4 * 10 + 16 =
         // 126.
         int stoneY = this.stones[this.player].right + (this.stones[this.player].left - 1) * this.stones[this.player].bottom;
         stoneY += 16;
         this.dirty = true;
         this.dragStartTime = Random.ticks();
         this.targetX = MiniBoardGame.toFixed(stoneX - this.xImage.getWidth() / 2);
         this.targetY = MiniBoardGame.toFixedShift(stoneY - this.xImage.getHeight() / 2);
         if (pickUp) {
            this.dragState = 0;
            if (!this.moving) {
               this.stones[this.player].left--;
               this.moving = true;
               this.dragX = stoneX - this.xImage.getWidth() / 2;
               this.dragY = stoneY - this.xImage.getHeight() / 2;
               this.startX = MiniBoardGame.toFixed(this.dragX);
               this.startY = MiniBoardGame.toFixedShift(this.dragY);
            } else {
               this.startX = MiniBoardGame.toFixed(this.dragX);
               this.startY = MiniBoardGame.toFixedShift(this.dragY);
            }
         } else {
            // The return target is one gap below the new top, the slot the stone left: after a
            // pick-up from five, 70 + 3 * 10 + 16 + 10 = 126 again.
            this.targetY = this.targetY + MiniBoardGame.toFixedShift(this.stones[this.player].bottom);
            // With no stone moving only the targets change and nothing animates.
            if (this.moving) {
               MiniBoardGame.playSound(4003);
               this.dragState = 2;
               this.startX = MiniBoardGame.toFixed(this.dragX);
               this.startY = MiniBoardGame.toFixedShift(this.dragY);
            }
         }

         this.dirty = true;
         if (this.stones[this.player].left <= 0) {
            this.stones[this.player].left = 0;
         }

         result = MoveResult.OK;
      }

      return result;
   }

   /**
    * Returns BLOCKED when the cursor cell is taken or no stone can be picked up. Otherwise it aims
    * the stone at the cell and sets dragState 1, so updateLogic writes the cell when the stone
    * lands.
    */
   final MoveResult dropStone() {
      MoveResult result = MoveResult.BLOCKED;
      if (this.cells[this.cursor] == -1) {
         if (this.moving || this.pickUpStone(true) == MoveResult.OK) {
            int cellX = 27 + 50 * (this.cursor % 3);
            // Cell centre: cursor 4 gives x 77 + 22 = 99 and y 80 + 50 + 22 = 152, then half the
            // image size is taken off.
            int centerX = cellX + 22;
            int centerY = 80 + 50 * (this.cursor / 3) + 22;
            this.targetX = MiniBoardGame.toFixed(centerX - this.xImage.getWidth() / 2);
            this.targetY = MiniBoardGame.toFixedShift(centerY - this.xImage.getHeight() / 2);
            this.dragState = 1;
            result = MoveResult.OK;
         }
      }

      return result;
   }

   /**
    * Draws the pile downward from its first y one gap apart, so the stone pickUpStone takes is the
    * last one drawn.
    */
   private void paintStones(int side) {
      int x = this.stones[side].top;
      int y = this.stones[side].right;

      for (int stone = 0; stone < this.stones[side].left; stone++) {
         if (side == 0) {
            this.graphics.drawImage(this.xImage, x, y);
         } else {
            this.graphics.drawImage(this.oImage, x, y);
         }

         y += this.stones[side].bottom;
      }
   }

   final String getPlayerName(int index) {
      return ((Player2)this.commands.elementAt(index)).label;
   }

   /**
    * A side-0 win is counted and unlocks achievement 4 from five wins on; a side-1 win unlocks
    * achievement 5 if still locked; a draw records nothing. Dialog 6 opens in every case.
    */
   @Override
   protected final void finishAnimation() {
      if (this.winner == 0) {
         MiniBoardGame.game.gamesWon[1]++;
         if (!MiniBoardGame.game.achievements[4] && MiniBoardGame.game.gamesWon[1] >= 5) {
            MiniBoardGame.game.unlockAchievement(4);
         }
      } else if (this.winner == 1 && !MiniBoardGame.game.achievements[5]) {
         MiniBoardGame.game.unlockAchievement(5);
      }

      MiniBoardGame.game.popup = new Dialog(6);
      this.dirty = true;
   }

   /**
    * True once the current player's stone has landed without ending the game; setSelected clears
    * it.
    */
   public final boolean canSwitchItem() {
      return this.turnDone;
   }
}
