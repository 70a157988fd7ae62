/*
 * Incrementally parses a stream of boxes, each with a 4-byte big-endian size and a 4-byte type,
 * from data that may arrive in arbitrary chunks. For each header it reports the type and declared
 * size to a DataListener, then skips the box body, even when the body spans later chunks. Parse
 * position persists across onData calls until reset.
 */
package app.ui;

/*
 * Box header
 * box size : 4 bytes
 * box type : 4 bytes
 * */
public final class BoxParser
{
	private static String TAG = "Parser3GP";
	private DataListener listener;
	/**
	 * offset and totalSize are stream-wide positions counted from the last reset; boxIndex is the
	 * position inside the current 8-byte header.
	 */
	private int offset, boxIndex, totalSize;
	private byte[] header, payload;

	public BoxParser(DataListener listener)
	{
		this.listener = listener;
		reset();
	}

	public void onData(byte[] data)
	{
		onData(data, 0, data.length);
	}

	public void onData(byte[] data, int start, int length)
	{
		String methodName = "onData";
		// data[start + offset - previousSize] maps the stream position onto this chunk. Example: a
		// first 100-byte chunk holding a box of size 200 leaves offset at 200. A second chunk of
		// 150 bytes has previousSize 100, so reading resumes at data[start + 100].
		int previousSize = totalSize;
		totalSize += length;

		try
		{
			while (offset < totalSize)
			{
				storeByte(boxIndex, data[start + offset - previousSize]);

				++boxIndex;
				++offset;

				if (boxIndex == 8)
				{
					int size = readInt(header);
					if (size == 0)
					{
						Log2.log(TAG, methodName, "size = 0" + " / nextOffset = " + offset
								+ " / previousSize = " + previousSize + " / currentSize = " + totalSize);
						Log2.log(TAG, methodName, "boxSize[0] = " + header[0]
								+ " / boxSize[1] = " + header[1] 
								+ " / boxSize[2] = " + header[2] 
								+ " / boxSize[3] = " + header[3]);
					}

					// notify the box size from the header, not the bytes received so far
					notifyListener(new String(payload),size,null);

					// skip the rest of the box
					if (size > 0)
					{
						// A size of 24 moves offset from 8 to 24, so the next header starts right
						// after the body. When the jump passes totalSize, the loop ends and later
						// chunks continue from there.
						offset += size - header.length - payload.length;
					}
								
					// With size zero there is no skip, so the next header is read from the byte
					// right after this one.
					boxIndex = 0;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException err)
		{
			Log2.log(TAG, methodName, err.getClass() + " : "  + " / nextOffset = " + offset
					+ " / previousSize = " + previousSize + " / currentSize = " + totalSize);

		}
		catch (Throwable err)
		{
			Log2.log(TAG, methodName, err.getClass()+" : "+err.getMessage());

		}
	}

	private void storeByte(int boxIndex, byte data)
	{
		switch (boxIndex)
		{
			case 0 :
				header[0] = data;
				break;

			case 1 :
				header[1] = data;
				break;

			case 2 :
				header[2] = data;
				break;

			case 3 :
				header[3] = data;
				break;

			// box type
			case 4 :
				payload[0] = data;
				break;

			case 5 :
				payload[1] = data;
				break;

			case 6 :
				payload[2] = data;
				break;

			case 7 :
				payload[3] = data;
				break;
		}
	}

	/**
	 * Big-endian: bytes 00 00 01 00 give 256.
	 */
	private int readInt(byte[] data)
	{
		int dest = (data[0] & 0xff) << 24;

		dest += (data[1] & 0xff) << 16;
		dest += (data[2] & 0xff) << 8;
		dest += (data[3] & 0xff);

		return dest;
	}

	private void notifyListener(String boxName, int boxSize, byte[] boxData)
	{
		if (listener != null)
		{
			listener.onReceive(boxName, boxSize, boxData);
		}
	}

	/**
	 * Fresh header and type arrays are allocated, so strings already passed to the listener are
	 * not changed by later parsing.
	 */
	public void reset()
	{
		offset = 0;
		boxIndex = 0;

		header = new byte[4];

		payload = new byte[4];

		totalSize = 0;
		
	}
}
