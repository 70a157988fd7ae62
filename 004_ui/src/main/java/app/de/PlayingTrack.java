package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A track of the preview playlist: its id and title, and its clip and cover once loaded. */
public final class PlayingTrack {

	public Integer id;
	public String title;
	public byte[] data;
	public String contentType;
	public byte[] image;
	public boolean cached;
	public boolean ready = true;

	public PlayingTrack() {
	}

	public PlayingTrack(Integer id, byte[] data, String contentType, boolean cached, String title, byte[] image) {
		this.id = id;
		this.data = data;
		this.contentType = contentType;
		this.cached = cached;
		this.title = title;
		this.image = image;
	}

	public final void setTrackData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	/** Writes the id, title and content type. */
	public final ByteArrayOutputStream buildStream() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(id.intValue());
			dos.writeUTF(title != null ? title : "");
			dos.writeUTF(contentType != null ? contentType : "");
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos;
	}

	/** Reads what buildStream wrote; the clip and cover are then in the cache. */
	public final void fromBytes(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			id = new Integer(dis.readInt());
			title = dis.readUTF();
			contentType = dis.readUTF();
			if (contentType.length() == 0) {
				contentType = null;
			}
			cached = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ImageUtil.closeInputStream(dis);
		}
	}

	public final void release() {
		data = null;
		image = null;
	}
}
