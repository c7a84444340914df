package unnamed;

/** Result of a SoundPlayer call. */
public final class SoundStatus {
	public static final SoundStatus OK = new SoundStatus();
}
