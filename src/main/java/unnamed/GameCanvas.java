package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private GameMidlet app;

	private GameWorld world;
	private WorldRenderer renderer;

	/**
	 * Busy flag, cleared after each update of the game.
	 */

	static boolean busy = false;

	/**
	 * Queue of pointer events received while the game is running.
	 */
	private Vector events = new Vector();

	/**
	 * The width of the canvas, or the configured fixed width.
	 */

	private int width;

	/**
	 * The height of the canvas, or the configured fixed height.
	 */

	private int height;

	/**
	 * A reference to the display of the midlet. This reference enables the
	 * usage of Display.callSerially() for running the game loop on the UI
	 * thread.
	 */

	private static Display sharedDisplay = null;

	/**
	 * If an image in /resume.png exists, it will be shown when the game is
	 * paused.
	 */

	private Image resumeImage;

	/**
	 * -9999 means no paint or frame has happened yet; stall detection is skipped until the first
	 * paint sets it.
	 */
	private static long lastPaintTime = -9999;
	private static long lastFrameTime = -9999;
	private static int minSleepMs = 10;

	/**
	 * Creates a new game canvas.
	 * 
	 * @param app
	 *            The associated midlet instance.
	 */
	public GameCanvas(GameMidlet app) {
		this.app = app;

		if (!Config.noFullScreen) {
			setFullScreenMode(true);
		}

		// If width and height are predefined, then used the given values instead
		// of the real screen width/height. 
		if (Config.useFixedSize) {
			width = Config.fixedWidth;
			height = Config.fixedHeight;
		} else {
			width = getWidth();
			height = getHeight();
		}

		// -999 marks a key left unset in Config; with custom keys on, each unset key falls back to
		// the code given here. Without custom keys the values are left unchanged.
		Config.softLeftKey = Config.customKeys && Config.softLeftKey == -999 ? -6 : Config.softLeftKey;
		Config.softRightKey = Config.customKeys && Config.softRightKey == -999 ? -7 : Config.softRightKey;
		Config.fireKey = Config.customKeys && Config.fireKey == -999 ? -5 : Config.fireKey;

		Config.upKey = Config.customKeys && Config.upKey == -999 ? -1 : Config.upKey;
		Config.downKey = Config.customKeys && Config.downKey == -999 ? -2 : Config.downKey;
		Config.leftKey = Config.customKeys && Config.leftKey == -999 ? -3 : Config.leftKey;
		Config.rightKey = Config.customKeys && Config.rightKey == -999 ? -4 : Config.rightKey;

		Config.altUpKey = Config.customKeys && Config.altUpKey == -999 ? KEY_NUM2 : Config.altUpKey;
		Config.altLeftKey = Config.customKeys && Config.altLeftKey == -999 ? KEY_NUM4 : Config.altLeftKey;
		Config.altFireKey = Config.customKeys && Config.altFireKey == -999 ? KEY_NUM5 : Config.altFireKey;
		Config.altRightKey = Config.customKeys && Config.altRightKey == -999 ? KEY_NUM6 : Config.altRightKey;
		Config.altDownKey = Config.customKeys && Config.altDownKey == -999 ? KEY_NUM8 : Config.altDownKey;
		

		new ScreenBuffer(width, height);

		// The world must exist before the loop starts, since paint draws from it and uses its
		// size.
		createWorld(width, height);

		// The loop's first pass reaches the canvas through the midlet, before its constructor
		// has stored it.
		app.canvas = this;

		// Start game loop in its own thread, or on the UI thread
		if (!Config.useCallSerially) {
			Thread th = new Thread(this);
			th.start();
		} else {
			getSharedDisplay().callSerially(this);
		}
	}

	private static Display getSharedDisplay() {
		if (sharedDisplay == null) {
			sharedDisplay = Display.getDisplay(GameMidlet.instance);
		}

		return sharedDisplay;
	}

	public final GameWorld createWorld(int width, int height) {
		world = new GameWorld(width, height);
		renderer = new WorldRenderer(world, this);

		return world;
	}

	public final Rect getViewport() {
		return new Rect(0, 0, width, height);
	}

	/**
	 * Draws the game buffer while running, otherwise a loading or resume
	 * screen.
	 */

	public final void paint(Graphics g) {

		// Example: with paintStallMs at 500 and the previous paint 800 ms ago, a hidden tick runs
		// before drawing.
		if (Config.detectPaintStall) {
			// If the last frame was painted longer ago than the configured
			// time, force an update without waiting for a key.
			if (lastPaintTime != -9999 && (System.currentTimeMillis() - lastPaintTime) > Config.paintStallMs) {
				app.tick(false);
			}
		}
		lastPaintTime = System.currentTimeMillis();

		// A non-zero frameInterval is the running state; the buffer is drawn as it is and nothing
		// else.
		if (// Game is running
				app.frameInterval != 0) {
			g.drawImage(world.getBuffer().getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		else if (// Loading screen before the game has been initialized
				app.frameInterval == 0 && !app.initialized) {
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, world.getWidth(), world.getHeight());
			g.fillRect(0, 0, world.getWidth(), world.getHeight());
			g.setColor(0);

			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);

			int fh = font.getHeight();

			// Display a localized string depending on the locale; the combined
			// locale string shows all languages
			String locale = "en_fr_it_de_es";

			if (locale.equals("fr")) {
				g.drawString("chargement", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
			}
			else if (locale.equals("it")) {
				g.drawString("caricamento", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
			}
			else if (locale.equals("de")) {
				g.drawString("laden", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
			}
			else if (locale.equals("es")) {
				g.drawString("de carga", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
			}
			else if (locale.equals("en")) {
				g.drawString("loading", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
			}
			else {
				g.drawString("loading", width / 2, (height >> 1) - (fh << 1), Graphics.HCENTER | Graphics.TOP);
				g.drawString("chargement", width / 2, (height >> 1) - fh, Graphics.HCENTER | Graphics.TOP);
				g.drawString("laden", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
				g.drawString("caricamento", width / 2, (height >> 1) + fh, Graphics.HCENTER | Graphics.TOP);
				g.drawString("de carga", width / 2, (height >> 1) + (fh << 1), Graphics.HCENTER | Graphics.TOP);
			}
		}
		else {
			// Loaded on first use; if it is missing, the text fallback is drawn and loading is
			// tried again on the next paint.
			if (resumeImage == null) {
				try {
					resumeImage = Image.createImage("/resume.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			g.setColor(0xFFFFFF);
			g.setClip(0, 0, world.getWidth(), world.getHeight());
			g.fillRect(0, 0, world.getWidth(), world.getHeight());

			if (resumeImage != null) {
				g.drawImage(resumeImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.setColor(0);
				Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(font);
				int fh = font.getHeight();
				// Display a localized string depending on the locale; the combined
				// locale string shows all languages
				String locale = "en_fr_it_de_es";

				if (locale.equals("fr")) {
					g.drawString("Appuyez sur une touche", width / 2, (height >> 1) - fh / 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString("pour continuer", width / 2, (height >> 1) + fh / 2, Graphics.HCENTER | Graphics.TOP);
				}
				else if (locale.equals("it")) {
					g.drawString("Premi un tasto per", width / 2, (height >> 1) - fh / 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString("riprendere", width / 2, (height >> 1) + fh / 2, Graphics.HCENTER | Graphics.TOP);
				}
				else if (locale.equals("de")) {
					g.drawString("Dr\ufffdcke beliebige Taste,", width / 2, (height >> 1) - fh / 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString("um fortzufahren", width / 2, (height >> 1) + fh / 2, Graphics.HCENTER | Graphics.TOP);
				}
				else if (locale.equals("es")) {
					g.drawString("Pulsa cualquier tecla", width / 2, (height >> 1) - fh / 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString("para reanudar", width / 2, (height >> 1) + fh / 2, Graphics.HCENTER | Graphics.TOP);
				}
				else if (locale.equals("en")) {
					g.drawString("Press any key to resume", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
				}
				else {
					g.drawString("Press any key to resume", width / 2, (height >> 1) - (fh << 2), Graphics.HCENTER | Graphics.TOP);
					g.drawString("Appuyez sur une touche", width / 2, (height >> 1) - fh * (3), Graphics.HCENTER | Graphics.TOP);
					g.drawString("pour continuer", width / 2, (height >> 1) - (fh << 1), Graphics.HCENTER | Graphics.TOP);
					g.drawString("Dr\ufffdcke beliebige Taste,", width / 2, (height >> 1) - fh, Graphics.HCENTER | Graphics.TOP);
					g.drawString("um fortzufahren", width / 2, (height >> 1), Graphics.HCENTER | Graphics.TOP);
					g.drawString("Premi un tasto per", width / 2, (height >> 1) + fh, Graphics.HCENTER | Graphics.TOP);
					g.drawString("riprendere", width / 2, (height >> 1) + (fh << 1), Graphics.HCENTER | Graphics.TOP);
					g.drawString("Pulsa cualquier tecla", width / 2, (height >> 1) +fh * (3), Graphics.HCENTER | Graphics.TOP);
					g.drawString("para reanudar", width / 2, (height >> 1) + (fh << 2), Graphics.HCENTER | Graphics.TOP);
				}

			}
			return;
		}
	}

	public final WorldRenderer getRenderer() {
		return renderer;
	}

	public final void run() {
		if (!app.initialized) {
			try {
				MoveResult result;

				// On an error the alert stays up until dismissed and the app exits; initialized
				// stays false.
				if ((result = app.enterInitialScreen()).isError()) {
					// Report the error code to the user, then quit
					Alert alert = new Alert("Application Message", "This game suffered an internal error and must quit.\nIf this problem persists please contact our support team, reporting error code " + result.errorCode + ".", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					alert.addCommand(new Command("OK", Command.OK, 1));
					app.display.setCurrent(alert, app.canvas);
					app.exit();
					return;
				}

				// Reached only without an exception; after one, initialized stays false and this
				// block runs again the next time run is entered.
				app.initialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Loop here only when running in our own thread
		boolean execute = false;

		// In callSerially mode run makes a single pass and reschedules itself at the end; in
		// thread mode it loops here.
		if (!Config.useCallSerially) {
			execute = true;
		}

		do {
			try {
				// End application if requested
				if (app.quitRequested) {
					// In thread mode this ends the loop after the current pass.
					app.exit();
					execute = false;
				}

				// If the game is running, handle any pending key
				if (app.frameInterval != 0) {
					// Only one key is held; a newer press before this pass overwrites pendingChar.
					if (app.keyPending) {
						char key;
						// Taken together with the flag, under the lock that queueKey holds.
						synchronized (this) {
							app.keyPending = false;
							key = app.pendingChar;
						}
						app.handleKey(key);
					}
					// discard queued pointer events (if any)
					flushEvents();
					app.onResume();
				}

				repaint();

				if (Config.serviceRepaints) {
					serviceRepaints();
				}

				// Update last frame time
				long frameTime = System.currentTimeMillis();

				// Sleep either a fixed time or the rest of the frame interval
				try {
					if (Config.fixedSleep) {
						Thread.sleep(Config.fixedSleepMs);
					} else {
						// The frame interval is frameInterval * 10 ms minus the time since the last
						// frame, capped at the full interval and never below minSleepMs. Example:
						// frameInterval 5 with 30 ms elapsed gives 50 - 30 = 20 ms; with 45 ms
						// elapsed the 5 ms result is raised to 10.
						long sleepTime = app.frameInterval * 10 - (frameTime - lastFrameTime);
						if (sleepTime > app.frameInterval * 10) {
							sleepTime = app.frameInterval * 10;
						}
						if (sleepTime < minSleepMs) {
							sleepTime = minSleepMs;
						}
						if (sleepTime > 0) {
							Thread.sleep(sleepTime);
						}
					}
				} catch (InterruptedException ex) {
				}

				// Update last rendered frame
				lastFrameTime = frameTime;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} while (execute);

		// Schedule the next iteration on the UI thread, until the game quits
		if (Config.useCallSerially && !app.quitRequested) {
			getSharedDisplay().callSerially(this);
		}
	}

	/**
	 * Updates the game once when the canvas is hidden, unless the game is
	 * quitting or not yet initialized.
	 */

	protected final void hideNotify() {
		// tick(false) saves and clears frameInterval, so unless the update sets a new interval
		// the next paint shows the resume screen.
		if (!app.quitRequested && app.initialized) {
			app.tick(false);
		}
	}

	protected final void showNotify() {
	}

	public final void keyPressed(int keyCode) {
		if (Config.customKeys) {
			// The negated code also matches, so a soft key set to -6 accepts both -6 and 6. Soft
			// keys are tested first and win over a direction or fire key with the same code.
			if (keyCode == Config.softLeftKey || keyCode == -Config.softLeftKey) {
				keyCode = 57350; // left soft key
			} else if (keyCode == Config.softRightKey || keyCode == -Config.softRightKey) {
				keyCode = 57351; // right soft key
			} else if (keyCode == Config.fireKey || keyCode == Config.altFireKey) {
				keyCode = 13;// = ENTER OK key
			} else if (keyCode == Config.leftKey || keyCode == Config.altLeftKey) {
				keyCode = 57347; // left
			} else if (keyCode == Config.rightKey || keyCode == Config.altRightKey) {
				keyCode = 57348; // right
			} else if (keyCode == Config.upKey || keyCode == Config.altUpKey) {
				keyCode = 57345; // up
			} else if (keyCode == Config.downKey || keyCode == Config.altDownKey)
			{
				keyCode = 57346; // down
			}

			if (app.frameInterval != 0) {
				queueKey(keyCode);
			} else {
				// While the game is not running, the key is not delivered; it only triggers a
				// visible tick.
				app.tick(true);
			}						
			
			return;		
		}

		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.LEFT:
			keyCode = 57347;
			break;
		case Canvas.RIGHT:
			keyCode = 57348;
			break;
		case Canvas.DOWN:
			keyCode = 57346;
			break;
		case Canvas.UP:
			keyCode = 57345;
			break;
		case Canvas.FIRE:
			keyCode = 13;
			break;
		}

		// The soft key mapping applies only to keys without a game action, so game actions take
		// priority.
		if (gameAction == 0) {
			switch (keyCode) {
			case -6:
				keyCode = 57350; // left soft key
				break;

			case -7:
				keyCode = 57351; // right soft key
				break;
			}
		}

		// Queue the key while the game is running, otherwise update the game
		if (app.frameInterval != 0) {
			queueKey(keyCode);
		} else {
			app.tick(true);
		}
	}

	/** Keeps the key for the game loop, under the lock that the loop takes it with. */
	private synchronized void queueKey(int keyCode) {
		// The cast keeps the low 16 bits; a negative unmapped code such as -10 becomes 65526.
		app.pendingChar = (char) keyCode;
		app.keyPending = true;
	}

	/**
	 * Transforms the pointer event into an application specific pointer event and puts
	 * it into queue. Note: consecutive drag events are merged.
	 */
	protected final void pointerDragged(int x, int y) {
		// Coordinates are made relative to the renderer origin before queueing.
		Direction origin = renderer.getOrigin();
		PointerEvent pe = new PointerEvent(this);
		pe.action = PointerAction.DRAGGED;
		pe.x = x - origin.x;
		pe.y = y - origin.y;
		queueEvent(pe);
	}

	/**
	 * Transforms the pointer event into an application specific pointer event and puts
	 * it into queue.
	 */
	protected final void pointerPressed(int x, int y) {
		Direction origin = renderer.getOrigin();
		PointerEvent pe = new PointerEvent(this);
		pe.action = PointerAction.PRESSED;
		pe.x = x - origin.x;
		pe.y = y - origin.y;
		queueEvent(pe);
	}

	/**
	 * Transforms the pointer event into an application specific pointer event and puts
	 * it into queue.
	 */
	protected final void pointerReleased(int x, int y) {
		Direction origin = renderer.getOrigin();
		PointerEvent pe = new PointerEvent(this);
		pe.action = PointerAction.RELEASED;
		pe.x = x - origin.x;
		pe.y = y - origin.y;
		queueEvent(pe);
	}

	private void queueEvent(PointerEvent pe) {
		// Locked so that queueing and flushing do not interleave.
		synchronized (events) {
			// Queue the event while the game is running, otherwise update the game
			if (app.frameInterval != 0) {
				if (!events.isEmpty()) {
					// Merge consecutive drag events into the last queued one
					Object ev = events.lastElement();
					if (ev instanceof PointerEvent) {
						// Only the last queued event is checked, so a drag after a press is kept
						// as its own event and later drags update that one.
						if (((PointerEvent) ev).action == PointerAction.DRAGGED && pe.action == PointerAction.DRAGGED) {
							PointerEvent lastMove = (PointerEvent) ev;
							lastMove.x = pe.x;
							lastMove.y = pe.y;
							return;
						}
					}
				}
				events.addElement(pe);
			} else {
				// While the game is not running, the event is dropped and only triggers a visible
				// tick.
				app.tick(true);
			}
		}
	}

	/**
	 * Discard all queued pointer events.
	 */
	private void flushEvents() {

		synchronized (events) {
			int eventCount = events.size();

			for (int i = 0; i < eventCount; i++) {
				events.elementAt(i);
			}

			events.removeAllElements();
		}
	}
}
