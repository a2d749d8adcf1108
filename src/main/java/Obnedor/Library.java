/*
 * Holds one card's folder id, question, answer, path array, channel and flags; only the folder id and path can
 * change after construction, and the static entries vector is shared without an instance.
 */
package Obnedor;

import java.util.Vector;

public final class Library {

    public static Vector entries;
    private String question;
    private String answer;
    private int folderId;
    private byte[] path;
    private short channel;
    private short flags;

    public Library(int folderId, String question, String answer, byte[] path, short channel, short flags) {
        this.folderId = folderId;
        this.question = question;
        this.answer = answer;
        this.path = path;
        this.channel = channel;
        this.flags = flags;
    }

    public final int getFolderId() {
        return folderId;
    }

    public final String getQuestion() {
        return question;
    }

    public final String getAnswer() {
        return answer;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this entry.
     */
    public final byte[] getPath() {
        return path;
    }

    public final short getChannel() {
        return channel;
    }

    public final short getFlags() {
        return flags;
    }

    public final void setFolderId(int i) {
        folderId = i;
    }

    public final void setPath(byte[] path) {
        this.path = path;
    }
}
