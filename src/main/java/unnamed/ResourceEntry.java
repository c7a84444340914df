package unnamed;

/** A resource's data, or a string. */
public final class ResourceEntry {
	public final byte[] data;
	private final String text;

	ResourceEntry(byte[] data, String text) {
		this.data = data;
		this.text = text;
	}

	public String value() {
		return text;
	}
}
