package unnamed;

/** A sound waiting to be played by a SoundPlayer. */
public final class SoundRequest {
	public SoundSource sound;
	public int loopCount;
	public int priority;

	public SoundRequest(SoundPlayer player) {
	}
}
