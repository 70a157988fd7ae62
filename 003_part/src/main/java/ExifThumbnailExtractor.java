/*
 * Pulls the embedded JPEG thumbnail out of an EXIF image while the object is being constructed.
 * readJpegHeader checks the SOI, APP0/APP1 and Exif markers and returns the bytes that follow,
 * starting at the TIFF header. readByteOrder then picks the byte order, and readTiffHeader walks
 * IFD0 to find the IFD1 offset. extractThumbnail walks IFD1, where readIfdEntry records the
 * thumbnail offset and length, and copies those bytes out. Every multi-byte field goes through
 * readHexField, which also bounds-checks each read.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class ExifThumbnailExtractor {
	private Logger log = Logger.getLogger("EXIFImage");
	private byte[] thumbnail;
	private String imagePath;
	private InputStream inputStream;
	private int exifOffset = -1;
	private int spareOffsetB = -1;
	private int spareOffsetC = -1;
	private int spareOffsetD = -1;
	private String mimeType = "image/jpeg";
	/**
	 * thumbnailStart and thumbnailLength are set only by readIfdEntry and are offsets within the
	 * TIFF block, which is raw[0] onward.
	 */
	private int thumbnailStart;
	private int thumbnailLength;

	/**
	 * Parsing happens here, so any malformed input makes the constructor throw instead of yielding
	 * an object.
	 */
	public ExifThumbnailExtractor(InputStream inputStream) throws Exception {
		super();
		this.inputStream = inputStream;
		this.log.setLevel(LogLevel.INFO);
		extractDetails();
	}
	
	/**
	 * Returns null when the file has no IFD1, because the thumbnail is assigned only in
	 * extractThumbnail.
	 */
	public byte[] getThumbnail() throws Exception {
		return this.thumbnail;
	}
	
	private void extractDetails() throws Exception {

		FileConnection fileConnection = null;

		InputStream is = null;
		try {
			this.log.debug("startApp() imagePath=" + this.imagePath);

			// With imagePath null, the stream given to the constructor is read directly.
			if (this.imagePath == null && this.inputStream == null) {
				throw new Exception("No input stream and no such file: " + this.imagePath);
			}

			if (this.imagePath != null) {
				fileConnection = (FileConnection) Connector.open(this.imagePath, Connector.READ);
	
				this.log.debug("extractDetails() fc=" + fileConnection);
				this.log.debug("extractDetails() fc: readable? " + fileConnection.canRead() + ", hashcode=" + fileConnection.hashCode());
				if ((fileConnection != null) && fileConnection.canRead()) {
					this.log.debug("extractDetails() file size is " + (int) fileConnection.fileSize() + " bytes");
					is = fileConnection.openInputStream();
				}
				else {
					throw new Exception("file " + this.imagePath + " is not readable");
				}
			}
			else {
				is = this.inputStream;
			}

			// From here on, the TIFF header sits at raw[0], so the offsets stored in IFD entries
			// can index raw without adjustment.
			byte[] raw = readJpegHeader(is);
			this.log.debug("extractDetails() extractTIFFHeader() raw=" + raw);
			
			/* === ORDER OF BYTES ===
			 * => 4D4D - MOTOROLA: high byte first (big-endian)
			 * => 4949 - INTEL: low byte first (little-endian)
			 */
			boolean isMotorolaByteOrder = false;
			
			isMotorolaByteOrder = readByteOrder(raw);

			int nextIFD = readTiffHeader(raw, isMotorolaByteOrder);
			// A next-IFD offset of 0 means there is no IFD1, and thumbnail stays null.
			if (nextIFD != 0) {
				extractThumbnail(nextIFD, raw, isMotorolaByteOrder);
			}
			this.log.debug("extractDetails() extractThumbnail nextIFD=" + nextIFD);
			
		}
		finally {
			// Only a connection opened by this method is closed. The caller's stream is left open.
			try {
				if (fileConnection != null) {
					fileConnection.close();
				}
			}
			catch (Exception ignoreEx) {}
		}

	}
	
	/**
	 * Walks IFD1 starting at its offset, which is range-checked so the 2-byte entry count can be
	 * read. It then bounds-checks the recorded thumbnail range and copies it. If neither thumbnail
	 * tag occurs, start and length both stay 0, which passes the check and produces an empty
	 * array.
	 */
	private void extractThumbnail(int nextIFD, byte[] raw, boolean isMotorolaByteOrder) {
		/* ===  IFD1 (THUMBNAIL IFD)  === */

		if (nextIFD < 0 || nextIFD > raw.length - 2) {
			throw new IllegalArgumentException("IFD1 offset out of range: " + nextIFD);
		}
		this.log.debug("extractThumbnail() start: index=" + nextIFD + ", raw[" + nextIFD + "]: " + raw[nextIFD] + ", raw[nextIFD+1]: " + raw[nextIFD + 1]);
		String field = readHexField(nextIFD, 2, raw, isMotorolaByteOrder);
		nextIFD += 2;
		// The hex string is parsed as base 16. For example, "0004" gives 4 entries, 12 bytes each.
		int ifd1_num_entries = Integer.parseInt(field, 16);
		
		for (int i = 0; i < ifd1_num_entries; i++) {
			nextIFD = readIfdEntry(nextIFD, raw, isMotorolaByteOrder);
		}
		this.log.debug("extractThumbnail() thumbnail start: " + this.thumbnailStart + ", size: " + this.thumbnailLength);
		if (this.thumbnailStart < 0 || this.thumbnailLength < 0 || this.thumbnailLength > raw.length - this.thumbnailStart) {
			throw new IllegalArgumentException("Thumbnail out of range: start=" + this.thumbnailStart + ", size=" + this.thumbnailLength);
		}
		this.thumbnail = new byte[this.thumbnailLength];
		for (int i = 0; i < this.thumbnailLength; i++) {
			this.thumbnail[i] = raw[i + this.thumbnailStart];
		}
		this.log.debug("extractThumbnail() thumbnail raw is " + (this.thumbnail.length - 1) + " bytes long.");
	}
	
	private int readTiffHeader(byte[] b, boolean isMI) {
		/* ===  EXIF  ===
		 * bytes 4 - 7 are the offset to IFD 0
		 */
		String field = readHexField(4, 4, b, isMI);
		// The IFD0 offset at bytes 4-7 is only logged. The walk below assumes IFD0 starts at 8: a
		// 2-byte count, then entries from 10.
		this.log.debug("zeroIFD @ Ox" + field + " [" + Integer.parseInt(field, 16) + "]");
		
		
		/* Get the number of TIFF entries  */
		field = readHexField(8, 2, b, isMI);
		
		int num_tiff_entries = Integer.parseInt(field, 16);
    		
		this.log.debug("num TIFF entries = " + num_tiff_entries);
		
		/* 12 bytes per entry */
		
		int cursor = 10;
		// Each entry advances the cursor by 12. With 5 entries, the cursor ends at 70, where the
		// 4-byte IFD1 offset is read.
		for (int i = 0; i < num_tiff_entries; i++) {
			cursor = readIfdEntry(cursor, b, isMI);
		}
		
		field = readHexField(cursor, 4, b, isMI);
		this.log.debug("nextIFD: Ox" + field + ", " + Integer.parseInt(field, 16));
		// An 8-digit hex value above 7FFFFFFF makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(field, 16);
	}
	
	/**
	 * Reads one 12-byte entry (2-byte tag, 2-byte format, 4-byte count, 4-byte value) and returns
	 * the cursor 12 bytes further on. Tags are compared as uppercase hex because toHexByte
	 * uppercases its output, so "011A" matches.
	 */
	private int readIfdEntry(int cursor, byte[] raw, boolean isMotorola) {
		/* BYTE 0:  TAG, the field  */
		String field = readHexField(cursor, 2, raw, isMotorola);
		cursor += 2;
		String tag = field;
		
		/* BYTE 2: Data Format */
		field = readHexField(cursor, 2, raw, isMotorola);
		cursor += 2;
		String dataFormat = field;
		
		// BYTES 4-8: number of components
		field = readHexField(cursor, 4, raw, isMotorola);
		cursor += 4;
		String numComponents = field;
		
		// BYTES 8-12: value of tag.
		field = readHexField(cursor, 4, raw, isMotorola);
		cursor += 4;


		this.log.debug("extractIFDTags() tag: " + tag + ", dataFormat: " + dataFormat + ", numComponents: " + numComponents + ", value: Ox" + field);


		if ("0201".equals(tag)) {
			// Tag 0201 holds the thumbnail's offset and tag 0202 its byte length. Both come from
			// the full 4-byte value field.
			this.thumbnailStart = Integer.parseInt(field, 16);
		}
		else if ("0202".equals(tag)) {
			this.thumbnailLength = Integer.parseInt(field, 16);
		}
		else if ("0101".equals(tag)) {
			this.log.debug("Height found");
		}
		else if ("0100".equals(tag)) {
			this.log.debug("Width found");
		}
		else if ("011A".equals(tag)) {
			this.log.debug("X-res found");
		}
		else if ("011B".equals(tag)) {
			this.log.debug("Y-res found");
		}

		return cursor;
	}
	
	private byte[] readJpegHeader(InputStream is) throws Exception {
		/* ======  JPEG HEADER  ======
		 * bytes 1 and  2 : SOI FF D8
		 * bytes 3 and  4 : marker FF E0/E1 (APP0 or APP1)
		 * bytes 5 and  6 : size
		 * bytes 7-12 :  file type identifier
		 */
		byte[] b = new byte[12];

		// Fewer than 12 bytes can be read without an exception. Only end of stream (-1) is
		// rejected.
		if (is.read(b, 0, 12) < 0) {
			throw new Exception("Nothing read!!");
		}
			
		if (!"FF".equals(toHexByte(b[0]))) {
			throw new Exception("Missing 1st marker");
		}
		String marker = toHexByte(b[1]);
		this.log.debug("MARKER #" + marker);
		if (!"D8".equals(marker)) {
			throw new Exception("Missing SOI at start");
		}
		this.log.debug(" JPEG SOI");
		if (!"FF".equals(toHexByte(b[2]))) {
			throw new Exception("Missing 2nd marker");
		}
		marker = toHexByte(b[3]);
		this.log.debug("MARKER #" + marker);
		if (!"E0".equals(marker) && !"E1".equals(marker)) {
			throw new Exception("Missing APP0/1 at start");
		}
		
		if ("E0".equals(marker)) {
			this.log.debug(" APP0");
		} 
		else {
			this.log.debug(" APP1");
		}

		String field = toHexByte(b[4]) + toHexByte(b[5]);
		// The big-endian length counts its own two bytes, so 2 is subtracted. For example, 00 10
		// gives 16 - 2 = 14 bytes.
		int size = Integer.parseInt(field, 16) - 2;
		if (size < 0) {
			throw new Exception("Invalid APP segment size");
		}

		this.log.debug("size Ox" + field + "-2 [" + size + " bytes]");
		field = toHexByte(b[6]) + toHexByte(b[7]) + toHexByte(b[8]) + toHexByte(b[9]) + toHexByte(b[10]) + toHexByte(b[11]);
		this.log.debug("fileType: " + field);
		
		if (!"457869660000".equals(field)) {
			// bytes 45 78 69 66 00 00 = "Exif" followed by two zero bytes
			throw new Exception("Not an EXIF file");
		}

		// This read starts after the six identifier bytes already consumed. Only end of stream is
		// treated as failure.
		byte[] raw = new byte[size];
		if (is.read(raw, 0, raw.length) <  0) {
			throw new Exception("Nothing read from file");
		}
		return raw;
	}
	
	private boolean readByteOrder(byte[] b) throws Exception {
		/* 
		 * INTEL:    49 49 2A 00
		 * MOTOROLA: 4D 4D 00 2A
		 */
		String field = toHexByte(b[0]) + toHexByte(b[1]);
		// Both the 2-byte order mark and the following 42 must agree. "4D4D" needs "002A" and
		// "4949" needs "2A00". Any other mark throws.
		this.log.debug("byteOrder: 0x" + field);

		String test = toHexByte(b[2]) + toHexByte(b[3]);
		boolean isMotorola = false;
		if ("4D4D".equals(field)) {
			isMotorola = true;
			this.log.debug("=> MOTOROLA byte order");
			if (!"002A".equals(test)) {
				throw new Exception("Test bytes aren't correct");
			}
		}
		else if ("4949".equals(field)) {
			isMotorola = false;
			this.log.debug("=> INTEL byte order");
			if (!"2A00".equals(test)) {
				throw new Exception("Test bytes aren't correct");
			}
		}
		else {
			throw new Exception("UNKNOWN byte order!!!");
		}

		return isMotorola;
	}
	
	/**
	 * Masking with 0xff undoes sign extension, so byte -1 becomes "FF". Single digits are
	 * zero-padded, so 10 becomes "0A".
	 */
	private String toHexByte(int value) {
		String s = Integer.toHexString(value & 0xff);
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s.toUpperCase();
	}
	
	/**
	 * Always returns the field as a big-endian hex string. For Intel order it reads from the last
	 * byte backwards, so the bytes 2A 00 yield "002A". The range check rejects any field that
	 * would extend past the array.
	 */
	private String readHexField(int cursor, int byteCnt, byte[] b, boolean isMotorola) {
		if (cursor < 0 || byteCnt < 0 || cursor > b.length - byteCnt) {
			throw new IllegalArgumentException("Field out of range: offset=" + cursor + ", length=" + byteCnt);
		}
		String field = "";
		int i = 0;
		int pos = cursor;
		if (!isMotorola) {
			pos = (cursor + byteCnt) - 1;
		}
		while(i++ < byteCnt) {
			field += toHexByte(b[pos]);
			pos = isMotorola ? pos + 1 : pos - 1;
		}
		return field;
	}
}
