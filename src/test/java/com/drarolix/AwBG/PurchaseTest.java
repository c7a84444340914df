/*
 * Starts the game from a .jad that sets a purchase URL and waits for popup type 1 at launch. It
 * then checks that the Buy entry is menu index 9 and that opening it shows popup 2. Next it opens
 * entry 1 and backdates the state's start tick so the demo's play time has already run out. This
 * brings up popup 5, then the outro, and a final FIRE requests quitting to the URL, which the
 * emulator reports through its Message listeners.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.Random;

/** A demo whose .jad sets a purchase URL, the Buy entry and a single language. */
public class PurchaseTest {
	@Test
	public void theDemoEndsAfterItsPlayTimeAndBuyQuitsToThePurchaseUrl() {
		final MiniBoardGame game = start("src/test/resources/purchase.jad");
		waitFor(new Condition() {
			public boolean holds() {
				return MiniBoardGame.game.popup != null && MiniBoardGame.game.popup.type == 1;
			}
		});
		assertEquals(0x0409, MiniBoardGame.resources.language());
		press(SOFT_RIGHT);
		int[] items = (int[]) field(game, "menuItems");
		assertEquals(MiniBoardGame.MENU_BUY, items[9]);
		open(9);
		assertEquals(2, game.popup.type);
		press(SOFT_RIGHT);
		assertNull(game.popup);

		game.resetMenu();
		open(1);
		if (game.activeScreen.parent != null)
			press(FIRE);
		// Moving the start 12001 ticks into the past makes the time limit expire on the game's
		// next check instead of after real waiting.
		game.stateStartTick = Random.ticks() - 12001;
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null && game.popup.type == 5;
			}
		});
		press(SOFT_RIGHT);
		assertEquals(MiniBoardGame.STATE_OUTRO, game.state);
		final StringBuffer shown = new StringBuffer(); // what the phone tells its user
		// The listener must be registered before the final FIRE, because that press triggers the
		// emulator's report about the URL. Appending the text lets the wait below search it.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				shown.append(text);
			}
		});
		press(FIRE);
		assertTrue(((Boolean) field(game, "quitRequested")).booleanValue());
		assertEquals("http://localhost:8080/buy", field(game, "platformUrl"));
		waitFor(new Condition() {
			public boolean holds() {
				return shown.toString().indexOf("handle the following URL: http://localhost:8080/buy") >= 0;
			}
		});
	}
}
