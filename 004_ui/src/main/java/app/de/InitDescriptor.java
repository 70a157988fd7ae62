package app.de;

import javax.microedition.rms.RecordStore;

/** Descriptor of the store of skin and banner images: whether it holds images to restore. */
public final class InitDescriptor extends StoreDescriptor {

	public boolean restoreInitStorage;
	public int initMask;

	public InitDescriptor(String rmsName, String key, RecordStore store) {
		super(rmsName, key, store);
	}

	public InitDescriptor() {
	}
}
