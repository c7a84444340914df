package unnamed;

/** Engine settings kept while the program runs: the frame interval saved by a hidden tick. */
public final class Preferences {
	public static final class State {
		public int savedInterval;
	}

	public final State state = new State();
}
