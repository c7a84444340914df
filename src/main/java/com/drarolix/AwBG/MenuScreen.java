/*
 * Drives a menu screen from key presses and periodic ticks. keyPressed and paint both check state
 * in the same order: an open sub-screen in parent gets everything, then the in-game options menu
 * while menuOpen is set, and only then the arena and its commands. tick runs only in that last
 * state; it advances the screen animation or updates each item, calls updateLogic, then picks or
 * rotates currentItem, setting menuActive so paint shows that item in a frame until itemTimer runs
 * out.
 */
package com.drarolix.AwBG;

import unnamed.SpriteBank;
import unnamed.WorldRenderer;

/*
 * Base class for menu screens. It moves the selection through the menu items, shows the selected
 * item in a frame and handles the in-game options menu.
 */
public abstract class MenuScreen extends Screen {
	/**
	 * Each tick adds 20 to itemTimer, so the selected item's frame stays up for 8 ticks: 160 is
	 * the first total above 150.
	 */
	private static final int MENUITEM_ANIM_MENU_TIME = 150;
	private static final int SCREEN_ANIM_TIME = 300;

	public MoveSearch searcher;

	protected boolean menuActive;
	protected boolean showHint;
	protected boolean animating;
	
	/**
	 * tick clears this first and sets it on each visible change; tick redraws only if it is set.
	 */
	boolean dirty;	
	protected int animTimer;
	protected int itemTimer;
	MenuItem2 currentItem;
	int secondsPlayed;
	
	public MenuScreen() {
		dirty = true;
	}

	void init() {

			MiniBoardGame.game.setMessageIds(2135, 5010);

	}

	/** Called to see if we are allowed to move to another item. */
	abstract boolean canSwitchItem();

	abstract void finishAnimation();

	/** Draws the arena. */
	abstract void drawArena();

	// ///////////////////////////////////////////////////////////////////////////////
	//
	// Event handling
	//

	/**
	 * This fn is called when a key is pressed by the user. It passes the key to the open sub-screen, the in-game menu
	 * or the current menu item.
	 * 
	 * @param c
	 *                keycode associated with the key that was pressed
	 */
	final void keyPressed(char c) {

		// While a sub-screen is open it receives every key, so the options menu and items stay
		// frozen until parent is null again.
		if (parent != null) {
			parent.keyPressed(c);
		} else if (menuOpen) {
			// The in-game menu is open: menuRow selects one of its 3 rows.
			switch (c) {
			case '\ue001':
				// Adding 2 modulo 3 steps one row back with wrap-around: row 0 goes to row 2.
				menuRow = (menuRow + 2) % 3;
				MiniBoardGame.game.draw();
				break;
			case '\ue002':
				menuRow = (menuRow + 1) % 3;
				MiniBoardGame.game.draw();
				break;
			case '\ue006':
				if (menuRow == 0) {
					parent = new TextScreen();
				} else if (menuRow == 1) {
					MiniBoardGame.audio.setRunning(!MiniBoardGame.audio.isRunning());
				} else
					MiniBoardGame.game.popup = new Dialog(4);
				MiniBoardGame.game.draw();
				break;
			case '\ue007':
				menuOpen = false;
				MiniBoardGame.game.resetTimers();
				MiniBoardGame.game.draw();
				break;
			}
		} else if (c == '\ue007') {
			menuOpen = true;
			MiniBoardGame.playSound(4002);
			MiniBoardGame.game.draw();
		} else {
			// While the screen animates, a key ends the animation early only once animTimer is
			// past 25, and it never reaches the current item.
			if (animating) {
				if (animTimer > 25) {
					finishAnimation();
				}
			} else {
				if (currentItem != null) {
					currentItem.onKey(c);
				}
			}
			MiniBoardGame.game.draw();
		}
	}

	protected void tick() {
		if (parent == null && !menuOpen) {
			dirty = false;
			
			secondsPlayed += MiniBoardGame.clampSecondDelta(0, 15);

			if (!menuActive) {
				if (animating) {
					animTimer += 20;
					if (animTimer >= SCREEN_ANIM_TIME) {
						finishAnimation();
						dirty = true;
					}
				} else {
					for (int i = 0; i < commands.size(); i++) {
						((MenuItem2) commands.elementAt(i)).update();
					}
				}
				updateLogic();
				// The first item is selected as soon as commands has entries; menuActive then
				// blocks further switching until the frame time runs out.
				if (currentItem == null && commands.size() > 0) {
					currentItem  = (MenuItem2) commands.firstElement();
					if (currentItem != null) {
						currentItem.setSelected(true);
						menuActive = true;
						itemTimer = 0;
						dirty = true;
					}
				} else if (currentItem != null && canSwitchItem()) {
					// Rotation happens only when the subclass allows it and the current item
					// reports itself locked.
					if (currentItem.isLocked() && !animating) {
						currentItem.setSelected(false);
						// nextIndex becomes the index after currentItem, or stays 0 if currentItem
						// is not in commands; with 3 items and currentItem at index 2 it is 3,
						// which wraps to 0.
						int nextIndex = 0;
						for (int i = 0; i < commands.size(); i++) {
							if (currentItem == commands.elementAt(i)) {
								nextIndex = i+1;
								i = commands.size();
							}
						}
						if (nextIndex >= commands.size())
							nextIndex = 0;
						currentItem  = (MenuItem2) commands.elementAt(nextIndex);
						currentItem.setSelected(true);
						menuActive = true;
						itemTimer = 0;
						dirty = true;
					}
				}
			} else if (currentItem != null) {
				itemTimer += 20;
				if (itemTimer > MENUITEM_ANIM_MENU_TIME) {
					menuActive = false;
					dirty = true;
				}
			}
			if ( dirty ) {
				MiniBoardGame.game.draw();
			}
		}
	}

	/** Called after updating menu items. */
	abstract void updateLogic();

	/** Called before drawing the menu items. */
	abstract void prepareDraw();
	
	abstract void reset();

	protected final void paint() {

		if (parent != null) {
			parent.paint();
		} else if (menuOpen) {
			windowRefresh();
		} else  {			
			prepareDraw();
			drawArena();
			// onActivate runs for every item on each paint, not only for the selected one.
			for (int i = 0; i < commands.size(); i++) {
				((MenuItem2) commands.elementAt(i)).onActivate();
			}

			if (menuActive) {
				MenuItem2 mi = currentItem;
				StringBuffer buffer = new StringBuffer();
				mi.appendText( buffer );
				
				int imgId = mi.getIconId();
				
				int iconWidth = 0;
				// Without an icon the frame is 16 pixels high at y 152; with one it is the icon
				// height plus 2 and centered vertically.
				int frameHeight = 16;
				int frameY = 152;
				int color = WorldRenderer.rgb(252, 246, 228);
				
				if ( imgId != -1 )
				{
					iconWidth = SpriteBank.get(imgId).getWidth();
					frameHeight = SpriteBank.get(imgId).getHeight() + 2;
					frameY = (MiniBoardGame.screenHeight - frameHeight)/2;
				} else {
					color = mi.getTextColor();
				}
				
				MiniBoardGame.drawFrame ( 0, frameY, 
						240,
						frameHeight, 
						frameHeight,
						255,
						color );
				
				
				// draw selected item text
				if ( imgId != -1 ) {
					// Centers icon, a space and the text across 240 pixels: text 100, space 4 and
					// icon 20 wide give x = (240 - 124)/2 = 58, and the text starts at 82.
					int x = (240 - (MiniBoardGame.font.stringWidth(buffer.toString()) + MiniBoardGame.font.stringWidth( " ") + iconWidth))/2;
					MiniBoardGame.graphics.drawSprite ( imgId, x, frameY, 0, 256);
					x += MiniBoardGame.font.stringWidth( " ") + iconWidth;
					int y = (MiniBoardGame.screenHeight - MiniBoardGame.font.getHeight()) / 2;
					MiniBoardGame.graphics.drawText(buffer.toString(), MiniBoardGame.font, x, y, 240, 0, 0, 256 );
				} else {
					// display text only
					MiniBoardGame.graphics.drawText( buffer.toString(), MiniBoardGame.font, 0, frameY+2 , 240,
							1, 0, 256);
				}
			}
			if (showHint == true) {
				int width = SpriteBank.get(40).getWidth();
				int height = SpriteBank.get(40).getHeight();
				int x = (MiniBoardGame.screenWidth - width) / 2;
				int y = (MiniBoardGame.screenHeight - height) / 2;
				graphics.drawSprite( 40, x, y, 0, 255 );
			}
		}
	}
	
	/** Draws the in-game options menu. */
	private void windowRefresh() {

		{
			MiniBoardGame.drawBackground();
			int leftCenter = MiniBoardGame.screenWidth - MiniBoardGame.infoWidth/2 - 3;
			// Rows are 26 pixels apart from 105, so menuRow 2 gives 157.
			int highlightY = 105+menuRow*26;
			final int tileWidth = SpriteBank.get( 16 ).getWidth();

			graphics.drawText( MiniBoardGame.getString(5010), MiniBoardGame.font, 
					18, 9+0,
					MiniBoardGame.screenWidth - 36,
					1, 0, 256 ); 
			int i;
			// Tiles sprite 16 along the row until less than one tile is left before leftCenter-8,
			// then caps the row with sprite 17 where the loop stopped.
			for ( i=0; i < leftCenter-8-tileWidth; i += tileWidth) {
				graphics.drawSprite( 16, i, highlightY, 0, 256 );
			}
			graphics.drawSprite( 16+1, 
					i, highlightY, 0, 256 );
			// Each label sits 5 pixels below its row's highlight, so rows 0 to 2 are labelled at y
			// 110, 136 and 162.
			graphics.drawText( MiniBoardGame.getString(1112) ,  
					font,
					(leftCenter-8)/2, 110 ,  1, 0, 256 );
			String s = MiniBoardGame.getString(2111) + ": " + 
									MiniBoardGame.getString(MiniBoardGame.audio.isRunning() ? 5001 : 5002 );
			graphics.drawText( s,  font,
					(leftCenter-8)/2, 110+26 ,  1, 0, 256 );

			graphics.drawText( MiniBoardGame.getString( 5011 ),  font,
					(leftCenter-8)/2,52+110 ,  1, 0, 256 );
	
		}
		return;
	}
	
}
