package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class OthelloTest {
	static MiniBoardGame game;

	@BeforeClass
	public static void start() {
		game = startToMenu();
	}

	@Test
	public void fullGame() {
		open(2);
		OthelloGame s = (OthelloGame) game.activeScreen;
		System.out.println("parent " + s.parent);
		press(FIRE);
		long t0 = System.currentTimeMillis();
		int moves = 0, passes = 0;
		while (System.currentTimeMillis() - t0 < 110000) {
			if (game.popup != null && game.popup.type == 7) break;
			if (game.popup != null && game.popup.type == 8) { passes++; System.out.println("pass " + game.popup.text); press(FIRE); continue; }
			if (game.popup != null) { System.out.println("popup " + game.popup.type); press(FIRE); continue; }
			OthelloMenuItem it = (OthelloMenuItem) s.currentItem;
			if (it.getIndex() == 0 && !it.isLocked() && !s.animating) {
				Cell2 c = s.cells[s.cursorCol][s.cursorRow];
				if (c.active && c.state == -1) { press(FIRE); moves++; } else press(RIGHT);
			} else sleep(20);
		}
		System.out.println("time " + (System.currentTimeMillis() - t0) + " moves " + moves + " passes " + passes + " winner " + s.winner + " popup " + (game.popup == null ? null : game.popup.text) + " commands " + s.commands.size());
	}
}
