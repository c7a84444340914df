package unnamed;

/** Engine settings kept while the program runs: the key saved by a hidden tick. */
public final class Preferences {
	public static final class State {
		public int savedKey;
	}

	public final State state = new State();
}
