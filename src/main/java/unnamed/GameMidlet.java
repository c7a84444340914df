package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

abstract public class GameMidlet extends MIDlet {

	/**
	 * Set by the constructor before the canvas is built, so GameCanvas can reach the display
	 * through it before this midlet's own display field is assigned.
	 */
	static GameMidlet instance;

    boolean quitRequested = false;
	boolean initialized = false;

	// package private because used by GameCanvas
	GameCanvas canvas;
	Display display;
	private Preferences settings = new Preferences();
	int frameInterval = 0;
	boolean keyPending;
	char pendingChar;
	private Scene initialScreen = new Scene();

	/**
	 * Constructor called only once by the platform's application manager.
	 */
	public GameMidlet() {
        // keep a static reference so that we can refer to the midlet
		instance = this;
		// Must run before the canvas is created, since the GameCanvas constructor reads Config for
		// screen size, keys and loop mode.
		Config.init();

		// Create GameCanvas used for all custom drawing and event handling
		canvas = new GameCanvas(this);

		// Retrieve reference to platform display
		display = Display.getDisplay(this);
	}

	protected void startApp() {
		display.setCurrent(canvas);
	}
	
	private String platformUrl;
	
	public final void setPlatformUrl(String url) {
		platformUrl = url;
	}

	/**
	 * Implementation of MIDlet destructor, called only by the platform's
	 * application manager just before terminating. Opens the platform URL
	 * first if one has been set.
	 */
	protected void destroyApp(boolean unconditional) {
		// An unreachable URL is ignored so that notifyDestroyed still runs.
		if (platformUrl != null) {
			try {
				platformRequest(platformUrl);
			} catch (ConnectionNotFoundException e) {
			}
		}
		notifyDestroyed();
	}

	/**
	 * Implementation of MIDlet pauser, called by the platform's application
	 * manager when the application is paused.
	 */
	protected void pauseApp() {
		// Give the game a chance to update its state
		// if we are not already quitting
		if (!quitRequested && initialized) {
			tick(false);			
			}
		
	if (Config.hideOnPause && !quitRequested && initialized) {
		canvas.hideNotify();
	}
	}

	/**
	 * Sets the frame interval (in 10 ms steps). Passing 0 stores the current non-zero value
	 * in the settings and then clears it.
	 * 
	 * @param interval
	 *            The new value, or 0 to clear it.
	 */
	public final void setFrameInterval(int interval) {
		// A zero interval never overwrites the saved value, so repeated clears keep the last non-zero
		// interval.
		if(interval == 0) {
			if(settings != null && frameInterval != 0)
				settings.state.savedInterval = frameInterval;
			
			frameInterval = 0;
			return;
		}

		frameInterval = interval;		
	}

	protected MoveResult enterInitialScreen() {
		createScreen(initialScreen);

		return MoveResult.DONE;
	}

	/**
	 * Actually close the application.
	 */
	protected MoveResult exit() {
		destroyApp(true);

		return MoveResult.DONE;
	}
	
	/**
	 * Creates the initial screen of the game.
	 */
	protected abstract MoveResult createScreen(Scene initialScreen);

	protected MoveResult onResume() {
		return MoveResult.IGNORED;
	}

	/**
	 * Handle a given key-press.
	 */
	protected MoveResult handleKey(char key) {
		return MoveResult.IGNORED;
	}

	public final void requestQuit() {
        quitRequested = true;
    }

	public final GameWorld createWorld(int width, int height) {
		return canvas.createWorld(width, height);
	}

	public final Rect getViewport() {
		return canvas.getViewport();
	}

	public final WorldRenderer getRenderer() {
		return canvas.getRenderer();
	}
	
	protected abstract MoveResult onUpdate();
	
	/**
	 * Runs an update of the game.
	 * 
	 * @param visible
	 *            true to restore the saved frame interval after the update,
	 *            false to save and clear it before the update.
	 */
	
	public final MoveResult tick(boolean visible) {
		MoveResult ret;
		
		// When visible, update first and then restore the interval saved by the last hidden tick.
		// When hidden, save and clear the interval before updating, so paint and the loop treat the
		// game as not running during the update.
		if (visible) {
			ret = onUpdate();
			int savedInterval = 0;
			
			if (settings != null)
				savedInterval = settings.state.savedInterval;
			
			if (savedInterval != 0)
				setFrameInterval(savedInterval);
		}
		else {
			setFrameInterval(0);
			ret = onUpdate();
		}
		
		// Clear the busy flag
		GameCanvas.busy = false;
		
		return ret;
	}


	

}
