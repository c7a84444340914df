package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
		game.stateStartTick = Random.ticks() - 12001;
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null && game.popup.type == 5;
			}
		});
		press(SOFT_RIGHT);
		assertEquals(MiniBoardGame.STATE_OUTRO, game.state);
		press(FIRE);
		assertTrue(((Boolean) field(game, "quitRequested")).booleanValue());
		assertEquals("http://localhost:8080/buy", field(game, "platformUrl"));
	}
}
