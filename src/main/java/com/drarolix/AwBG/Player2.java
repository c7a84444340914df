/*
 * Acts as one side's entry in GameScreen's command list, either taking key input or choosing a
 * move itself. Both kinds place a stone through the same screen calls: pickUpStone(true), a cursor
 * change, then dropStone, with pickUpStone(false) returning the stone when the drop is refused.
 * placed blocks a second move in the same turn until setSelected clears it. The two static boards
 * are scratch space shared by every instance.
 */
package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.Random;

public final class Player2 extends MenuItem2 {
   private boolean placed;
   private boolean active = true;
   private boolean human;
   /**
    * scratchBoard receives a copy of the live board and moveBoard the board chosen by the search;
    * comparing them finds the cell to play.
    */
   private static ByteBlock scratchBoard = new ByteBlock(9);
   private static ByteBlock moveBoard = new ByteBlock(9);

   public Player2(GameScreen screen, boolean human) {
      this.label = MiniBoardGame.getString(human ? 2276 : 2277);
      this.kind = 0;
      this.active = true;
      this.human = human;
      this.screen = screen;
   }

   /**
    * Moves only while selected and not yet placed; variant 1 searches at level 0, variant 2 at
    * level 2, any other variant picks a random free cell.
    */
   @Override
   public final void update() {
      if (!this.human && !this.placed && this.selected) {
         GameScreen screen = (GameScreen)this.screen;
         int variant = MiniBoardGame.game.variant;
         int level = 0;
         boolean useSearch = false;
         System.arraycopy(screen.cells, 0, scratchBoard.data, 0, 9);
         switch (variant) {
            case 1:
               useSearch = true;
               break;
            case 2:
               useSearch = true;
               level = 2;
         }

         if (useSearch) {
            // A failed search leaves placed false, so a later call can try again.
            if (screen.searcher.findBestMove(level, scratchBoard, moveBoard, this.kind) != MoveResult.OK) {
               return;
            }

            for (int cell = 0; cell < 9; cell++) {
               // The cell to play is the one that differs between the boards and holds this side's
               // piece.
               if (scratchBoard.data[cell] != moveBoard.data[cell] && moveBoard.data[cell] == this.kind) {
                  if (screen.pickUpStone(true) != MoveResult.OK) {
                     return;
                  }

                  screen.setCursor(cell);
                  if (screen.dropStone() == MoveResult.OK) {
                     this.placed = true;
                     return;
                  }

                  screen.pickUpStone(false);
                  return;
               }
            }
         } else {
            int free = 0;

            for (int cell = 0; cell < 9; cell++) {
               if (scratchBoard.data[cell] == -1) {
                  free++;
               }
            }

            // Picks the k-th free cell: with cells 1, 3 and 7 free and k = 2, the countdown passes
            // 1 and 3 and stops at 7.
            free = Random.nextInt(free);

            for (int cell = 0; cell < 9; cell++) {
               if (scratchBoard.data[cell] == -1) {
                  if (free == 0) {
                     if (screen.pickUpStone(true) != MoveResult.OK) {
                        return;
                     }

                     screen.setCursor(cell);
                     if (screen.dropStone() == MoveResult.OK) {
                        this.placed = true;
                        return;
                     }

                     screen.pickUpStone(false);
                     return;
                  }

                  free--;
               }
            }
         }
      }
   }

   /**
    * Ignores every key for the entry that moves by itself and after a placement. The direction
    * keys move the cursor up, down, left and right; the remaining handled key picks up and drops a
    * stone.
    */
   @Override
   public final MoveResult onKey(char key) {
      MoveResult result = MoveResult.IGNORED;
      GameScreen screen = (GameScreen)this.screen;
      if (!this.human) {
         return result;
      } else if (this.placed) {
         return result;
      } else {
         switch (key) {
            case '\ue001':
               screen.moveCursor(0, -1);
               result = MoveResult.HANDLED;
               break;
            case '\ue002':
               screen.moveCursor(0, 1);
               result = MoveResult.HANDLED;
               break;
            case '\ue003':
               screen.moveCursor(-1, 0);
               result = MoveResult.HANDLED;
               break;
            case '\ue004':
               screen.moveCursor(1, 0);
               result = MoveResult.HANDLED;
               break;
            case '\ue006':
               MoveResult step = screen.pickUpStone(true);
               // A refused drop returns the stone and keeps placed false, so the cursor can move
               // and the key be pressed again.
               if (step == MoveResult.OK && (step = screen.dropStone()) != MoveResult.OK) {
                  screen.pickUpStone(false);
                  result = MoveResult.HANDLED;
               } else {
                  // A refused pick-up places nothing.
                  this.placed = step == MoveResult.OK;
                  result = MoveResult.HANDLED;
               }
         }

         // Any handled key shows the cursor again.
         if (result != MoveResult.IGNORED) {
            screen.setCursorVisible(true);
            this.active = true;
         }

         return result;
      }
   }

   @Override
   public final MoveResult onActivate() {
      return MoveResult.OK;
   }

   /**
    * True from a successful placement until the next setSelected.
    */
   @Override
   public final boolean isLocked() {
      return this.placed;
   }

   @Override
   public final int getIconId() {
      return 27 + this.kind;
   }

   @Override
   public final boolean appendText(StringBuffer buffer) {
      buffer.append(this.label);
      return true;
   }

   /**
    * Selecting hands the screen to this side and clears its turn state; an entry that moves by
    * itself hides the cursor, while a key-driven one shows it according to active. Deselecting
    * changes only this entry.
    */
   @Override
   public final void setSelected(boolean selected) {
      GameScreen screen = (GameScreen)this.screen;
      this.placed = false;
      this.selected = selected;
      if (this.selected) {
         screen.player = this.kind;
         screen.turnDone = false;
         screen.moving = false;
         screen.dirty = true;
         if (this.human) {
            screen.setCursorVisible(this.active);
         } else {
            screen.setCursorVisible(false);
         }
      }
   }
}
