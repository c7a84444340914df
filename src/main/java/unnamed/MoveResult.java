package unnamed;

/**
 * Result code of an engine or game operation. Results are compared by identity; SUCCESS, OK and
 * DONE are one value. Only FAILED and FAILURE carry an error code.
 */
public final class MoveResult {
	public static final MoveResult SUCCESS = new MoveResult(0);
	public static final MoveResult OK = SUCCESS;
	public static final MoveResult DONE = SUCCESS;
	public static final MoveResult HANDLED = new MoveResult(0);
	public static final MoveResult IGNORED = new MoveResult(0);
	public static final MoveResult CONTINUE = new MoveResult(0);
	public static final MoveResult CHANGED = new MoveResult(0);
	public static final MoveResult UNCHANGED = new MoveResult(0);
	public static final MoveResult NONE = new MoveResult(0);
	public static final MoveResult BLOCKED = new MoveResult(0);
	public static final MoveResult FAILED = new MoveResult(1);
	public static final MoveResult FAILURE = new MoveResult(2);

	public final int errorCode;

	private MoveResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isError() {
		return errorCode != 0;
	}

	public boolean failed() {
		return errorCode != 0;
	}
}
