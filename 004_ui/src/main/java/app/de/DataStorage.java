package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A catalog folder: its item, its children (tracks and folders, the folders
 * kept as entries by id) and the catalog's values. The children are saved in
 * one record whose id is kept in <code>childCount</code>, and are read back
 * from it when the folder is opened again.
 */
public final class DataStorage extends AbstractDataStorage {

	public MenuItem item;
	public int childCount;
	public Hashtable values;
	public int page;
	private Vector children;

	public DataStorage(RecordStore recordStore, MenuItem item) {
		super(recordStore);
		this.item = item;
	}

	public final Vector getChildren() {
		load(page);
		return children != null ? children : new Vector();
	}

	public final void addChild(MenuItem child) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(child);
	}

	public final void putChild(Integer id, DataStorage folder) {
		putEntry(id, folder);
		addChild(folder.item);
	}

	/** Saves the children and values in a new record and returns its id. */
	public final int size() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			Vector items = getChildren();
			dos.writeInt(items.size());
			for (Enumeration e = items.elements(); e.hasMoreElements();) {
				MenuItem m = (MenuItem) e.nextElement();
				dos.writeInt(m.getId().intValue());
				dos.writeUTF(m.text != null ? m.text : "");
				dos.writeByte(m.itemType);
				dos.writeBoolean(m.enabledFlag);
				dos.writeInt(m.imageId);
				dos.writeBoolean(m.selectedFlag);
				dos.writeInt(m.value);
				dos.writeBoolean(m.visible);
				dos.writeInt(m.position);
				if (m.itemType == 1) {
					DataStorage folder = (DataStorage) getEntry(m.getId());
					dos.writeInt(folder != null ? folder.childCount : 0);
				}
			}
			Hashtable v = values != null ? values : new Hashtable();
			dos.writeInt(v.size());
			for (Enumeration e = v.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				dos.writeUTF(key);
				dos.writeUTF((String) v.get(key));
			}
			byte[] data = baos.toByteArray();
			childCount = recordStore.addRecord(data, 0, data.length);
			return childCount;
		} finally {
			ImageUtil.closeOutputStream(dos);
		}
	}

	/** Reads the children back from their record unless they are in memory. */
	public final void load(int page) {
		this.page = page;
		if (children != null || childCount <= 0) {
			return;
		}
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(childCount)));
			Vector items = new Vector();
			for (int i = dis.readInt(); i > 0; i--) {
				MenuItem m = new MenuItem(dis.readInt(), dis.readUTF(), dis.readByte(), dis.readBoolean(),
						dis.readInt(), dis.readBoolean(), dis.readInt(), dis.readBoolean(), dis.readInt());
				if (m.itemType == 1) {
					DataStorage folder = new DataStorage(recordStore, m);
					folder.childCount = dis.readInt();
					putEntry(m.getId(), folder);
				}
				items.addElement(m);
			}
			Hashtable v = new Hashtable();
			for (int i = dis.readInt(); i > 0; i--) {
				v.put(dis.readUTF(), dis.readUTF());
			}
			values = v;
			children = items;
		} catch (Exception e) {
			notifyError("DataStorage.load ", new ErrorInfo(this, e, e.getMessage()));
			e.printStackTrace();
		} finally {
			ImageUtil.closeInputStream(dis);
		}
	}

	/** Saves the children unless they are saved already. */
	public final void saveState() {
		if (childCount <= 0 && children != null) {
			try {
				size();
			} catch (Exception e) {
				notifyError("DataStorage.saveState ", new ErrorInfo(this, e, e.getMessage()));
			}
		}
	}

	/** Lets go of the children kept in memory when they can be read back. */
	public final void clearState() {
		if (childCount > 0) {
			children = null;
			entries.clear();
		}
	}
}
