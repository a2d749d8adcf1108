/*
 * Holds a mutable channel, port, address and data array for one entry. It also carries static
 * fields that any code reads and sets without an instance, such as the mode, selection and status
 * strings.
 */
package Obnedor;

import java.util.Vector;

public final class CardEntry {
    public static int mode = 1;
    public static int selectedIndex;
    public static int count;
    /**
     * selectedId and selectedChannel start at -1, and mode starts at 1, until other code sets
     * them.
     */
    public static int selectedId = -1;
    public static int selectedChannel = -1;
    public static String lastError = "";
    public static String deviceName = "";
    public static String deviceAddress = "";
    public static String statusText = "";
    public static Vector pendingServices;
    private int channel;
    private int port;
    private String address;
    private byte[] data;

    public CardEntry(int channel, int port, String address, byte[] data) {
        this.channel = channel;
        this.port = port;
        this.address = address;
        this.data = data;
    }

    public final int getChannel() {
        return this.channel;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getAddress() {
        return this.address;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getData() {
        return this.data;
    }

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
