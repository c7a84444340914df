package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sprites by id. A bank, loaded from an aBST resource (u16 count, then per sprite u16 id, width,
 * height, RGB565 colour and frames), registers its sprites until it is released.
 */
public final class SpriteBank {
	private static final Hashtable sprites = new Hashtable();
	private final Vector ids = new Vector();

	/** The loaded sprite with that id, or null. */
	public static Image get(int id) {
		return (Image) sprites.get(new Integer(id));
	}

	public MoveResult load(int bankId, byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for (int n = in.readUnsignedShort(); n > 0; n--) {
				Integer id = new Integer(in.readUnsignedShort());
				sprites.put(id, new Image(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(),
						in.readUnsignedShort()));
				ids.addElement(id);
			}
			return MoveResult.SUCCESS;
		} catch (IOException e) {
			return MoveResult.FAILED;
		}
	}

	public void release() {
		for (int i = 0; i < ids.size(); i++)
			sprites.remove(ids.elementAt(i));
		ids.removeAllElements();
	}
}
