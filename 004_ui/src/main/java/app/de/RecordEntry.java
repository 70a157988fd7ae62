package app.de;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An object kept in one record of a record store. */
public abstract class RecordEntry {

	public int recordId = -1;

	public abstract void readFields(DataInputStream dis) throws IOException;

	public abstract void writeFields(DataOutputStream dos) throws IOException;

	public String toString() {
		return "recordId=" + recordId;
	}
}
