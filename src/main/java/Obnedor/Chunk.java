/*
 * Holds one record: an id, the id of a parent record, a name and a byte path, each with a getter
 * and setter. The static fields beside them belong to the class, so every part of the program
 * shares one copy.
 */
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
	private int id;
	private int parentId;
	private String name;
	private byte[] path;

	public Chunk(final int aId, final int aParentId, final String aName,
			final byte[] aPath) {
		id = aId;
		parentId = aParentId;
		name = aName;
		// The array is stored and returned as the same reference, so a caller who changes its
		// bytes also changes this chunk.
		path = aPath;
	}

	public final int getId() {
		return id;
	}

	public final int getParentId() {
		return parentId;
	}

	public final String getName() {
		return name;
	}

	public final byte[] getPath() {
		return path;
	}

	public final void setId(final int aId) {
		id = aId;
	}

	public final void setName(final String aName) {
		name = aName;
	}

	public final void setParentId(final int aParentId) {
		parentId = aParentId;
	}

	public final void setPath(final byte[] aPath) {
		path = aPath;
	}
}
