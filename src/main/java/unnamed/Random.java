package unnamed;

/**
 * Random numbers and the engine clock: ticks are 10 ms units since the program started.
 */
public final class Random {
	private static final long start = System.currentTimeMillis();
	private static final java.util.Random generator = new java.util.Random();

	/** Returns a number from 0 to n - 1. */
	public static int nextInt(int n) {
		return (generator.nextInt() & 0x7FFFFFFF) % n;
	}

	public static int ticks() {
		return (int) ((System.currentTimeMillis() - start) / 10);
	}

	public static int seconds() {
		return (int) ((System.currentTimeMillis() - start) / 1000);
	}

	public static long startTime() {
		return start;
	}
}
