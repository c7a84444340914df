package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sound of the resources: an aSND resource holding the content type as UTF, then the audio data.
 */
public final class Board implements SoundSource {
	private int id;
	private String contentType;
	private byte[] data;

	public MoveResult load(int id) {
		ResourceEntry re = Resources.get().findResource("aSND", id);
		if (re == null)
			return MoveResult.FAILED;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(re.data));
			contentType = in.readUTF();
			data = new byte[in.available()];
			in.readFully(data);
			this.id = id;
			return MoveResult.SUCCESS;
		} catch (IOException e) {
			return MoveResult.FAILED;
		}
	}

	public int getId() {
		return id;
	}

	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}
}
