package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Palm resource database read from the jar: a 78-byte header ending in the record count, then
 * per resource a 4-character type, a 16-bit id and a 32-bit offset; each resource's data runs to
 * the next one's offset, the last to the end of the file.
 */
public final class PdbFile {
	String[] types = new String[0];
	int[] ids = new int[0];
	byte[][] data = new byte[0][];

	public PdbFile(String path) {
		InputStream in = PdbFile.class.getResourceAsStream(path);
		if (in == null)
			return;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			byte[] file = out.toByteArray();
			int count = u16(file, 76);
			types = new String[count];
			ids = new int[count];
			data = new byte[count][];
			for (int i = 0; i < count; i++) {
				int entry = 78 + i * 10;
				types[i] = new String(file, entry, 4);
				ids[i] = u16(file, entry + 4);
				int start = u16(file, entry + 6) << 16 | u16(file, entry + 8);
				int end = i + 1 < count ? u16(file, entry + 16) << 16 | u16(file, entry + 18) : file.length;
				data[i] = new byte[end - start];
				System.arraycopy(file, start, data[i], 0, end - start);
			}
		} catch (IOException e) {
		}
	}

	private static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
	}
}
