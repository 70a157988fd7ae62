import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.InputConnection;

/**
 * The device's files, by URL.
 */
public interface FileSystem {

	public String getRoot();

	public String getBasePath();

	public Enumeration list(String directory);

	public byte[] readFile(String path);

	public byte[] readRange(String path, int offset, int length) throws IOException;

	public InputConnection open(String path);

	/** @return the size, or -1 when the file cannot be read */
	public int getSize(String path);

	public long getLastModified(String path);

	public boolean delete(String path);
}
