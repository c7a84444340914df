/*
 * Each setting is a public static field, so all code shares one copy. Until init runs, every field
 * holds Java's default of false or 0.
 */
package unnamed;

/**
 * Engine settings for the host: display, keys, game loop and sound. A key left at -999 is unset.
 */
public final class Config {
	public static boolean noFullScreen, useFixedSize, customKeys, useCallSerially;
	public static int fixedWidth, fixedHeight;
	public static int softLeftKey, softRightKey, fireKey, upKey, downKey, leftKey, rightKey;
	public static int altUpKey, altLeftKey, altFireKey, altRightKey, altDownKey;
	public static boolean detectPaintStall, serviceRepaints, fixedSleep, hideOnPause;
	public static int paintStallMs, fixedSleepMs;
	public static boolean singleChannel, preloadSounds, skipSelectedSounds, realizeSounds, prefetchSounds;
	public static boolean useVolumeControl, forceLoopCount;
	public static int volumeLevel;

	/**
	 * Calling init again restores these defaults over any earlier settings, though fixedWidth and
	 * fixedHeight are left untouched.
	 */
	public static void init() {
		noFullScreen = false;
		useFixedSize = false;
		customKeys = false;
		// The primary and the alternate key sets both start unset.
		softLeftKey = softRightKey = fireKey = upKey = downKey = leftKey = rightKey = -999;
		altUpKey = altLeftKey = altFireKey = altRightKey = altDownKey = -999;
		useCallSerially = false;
		detectPaintStall = false;
		paintStallMs = 500;
		// Of the flags, only serviceRepaints and preloadSounds start true.
		serviceRepaints = true;
		fixedSleep = false;
		fixedSleepMs = 50;
		hideOnPause = false;
		singleChannel = false;
		preloadSounds = true;
		skipSelectedSounds = false;
		realizeSounds = false;
		prefetchSounds = false;
		useVolumeControl = false;
		volumeLevel = 100;
		forceLoopCount = false;
	}
}
