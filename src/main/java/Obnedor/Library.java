/*
 * Holds one entry's id, name, address, data array, channel and flags; only the id and data can
 * change after construction, and the static entries vector is shared without an instance.
 */
package Obnedor;

import java.util.Vector;

public final class Library {

    public static Vector entries;
    private String name;
    private String address;
    private int id;
    private byte[] data;
    private short channel;
    private short flags;

    public Library(int id, String name, String address, byte[] data, short channel, short flags) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.data = data;
        this.channel = channel;
        this.flags = flags;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this entry.
     */
    public final byte[] getData() {
        return data;
    }

    public final short getChannel() {
        return channel;
    }

    public final short getFlags() {
        return flags;
    }

    public final void setId(int i) {
        id = i;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
