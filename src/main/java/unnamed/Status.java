package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved data: the first record of the RMS record store of the given name.
 */
public final class Status {
	private static final class Output extends ByteArrayOutputStream {
		final String name;

		Output(String name) {
			this.name = name;
		}
	}

	/** The saved data, or null when nothing has been saved. */
	public static InputStream openInput(String name) throws IOException {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return store.getNumRecords() > 0 ? new ByteArrayInputStream(store.getRecord(1)) : null;
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public static void closeInput(InputStream in) throws IOException {
		if (in != null)
			in.close();
	}

	public static OutputStream openOutput(String name) {
		return new Output(name);
	}

	/** Writes what was written to out into the record store. */
	public static void closeOutput(OutputStream out, boolean flag) throws IOException {
		Output o = (Output) out;
		byte[] bytes = o.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore(o.name, true);
			try {
				if (store.getNumRecords() > 0)
					store.setRecord(1, bytes, 0, bytes.length);
				else
					store.addRecord(bytes, 0, bytes.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		}
	}
}
