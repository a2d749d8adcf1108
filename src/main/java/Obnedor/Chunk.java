package Obnedor;

import java.util.Vector;

public final class Chunk {
	public static Vector items = null;
	public static int depth = 1;
	public static int folderCount = 0;
	public static int learningLanguage = -1;
	public static int cardCount = 0;
	public static String keywords = "";
	public static String example = "";
	public static int knownLanguage = -1;
	public static String shareName = "";
	public static String comment = "";
	private int offset;
	private int length;
	private String name;
	private byte[] data;

	public Chunk(final int aOffset, final int aLength, final String aName,
			final byte[] aData) {
		offset = aOffset;
		length = aLength;
		name = aName;
		data = aData;
	}

	public final int getOffset() {
		return offset;
	}

	public final int getLength() {
		return length;
	}

	public final String getName() {
		return name;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setOffset(final int aOffset) {
		offset = aOffset;
	}

	public final void setName(final String aName) {
		name = aName;
	}

	public final void setLength(final int aLength) {
		length = aLength;
	}

	public final void setData(final byte[] aData) {
		data = aData;
	}
}
