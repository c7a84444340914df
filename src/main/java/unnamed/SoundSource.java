package unnamed;

/** A sound that a SoundPlayer can play. */
public interface SoundSource {
	int getId();

	byte[] getData();

	String getContentType();
}
