package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The program's resources, and the strings of the chosen language. Each language's strings are
 * an aSTR resource whose id is the language id: u16 count, then per string u16 id and UTF text.
 */
public final class Resources {
	private static final Resources instance = new Resources();
	private final Hashtable entries = new Hashtable();
	private final Hashtable strings = new Hashtable();
	private int language;

	public static Resources get() {
		return instance;
	}

	public void load(PdbFile f) {
		for (int i = 0; i < f.ids.length; i++)
			entries.put(f.types[i] + f.ids[i], new ResourceEntry(f.data[i], null));
	}

	/** Selects the strings of languageId (0x0409 English, 0x040C French, ...). */
	public void setLocale(int n, int languageId) {
		language = languageId;
		strings.clear();
		ResourceEntry table = findResource("aSTR", languageId);
		if (table == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(table.data));
			for (int count = in.readUnsignedShort(); count > 0; count--) {
				Integer id = new Integer(in.readUnsignedShort());
				strings.put(id, in.readUTF());
			}
		} catch (IOException e) {
		}
	}

	public int language() {
		return language;
	}

	public ResourceEntry findResource(String type, int id) {
		return (ResourceEntry) entries.get(type + id);
	}

	/** The string with that id in the chosen language; a missing one is empty. */
	public ResourceEntry getString(int id) {
		String s = (String) strings.get(new Integer(id));
		return new ResourceEntry(null, s == null ? "" : s);
	}
}
