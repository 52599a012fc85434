package com.valrirex.io;

/**
 * Describes a change to a byte stream: at a position, the given bytes
 * are inserted and a number of original bytes are removed.
 */

public class Patch {
    /**
     * Stores the array as given, and getBytes() returns that same array, so changes by the caller
     * show up here.
     */
    private int pos;
    private byte[]  patch;
    private int removed;

    public Patch(int pos, byte[] patch, int removed) {
        this.pos = pos;
        this.patch = patch;
        this.removed = removed;
    }

    public int getPos() {
        return pos;
    }

    public byte[] getBytes() {
        return patch;
    }

    public int getRemoved() {
        return removed;
    }

    public String toString() {
        // E.g. pos 10, 3 bytes, 2 removed gives "Patch [pos=10, +3, -2]"; a null array throws
        // here.
        return "Patch [pos=" + pos + ", +" + patch.length + ", -" + removed + "]";
    }

}
