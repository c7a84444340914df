/*
 * Wraps a byte array with a separate length and an initialized flag. Only the copying constructor
 * sets the flag. toString prints the flag, a colon, and then the values separated by commas.
 */
package com.drarolix.AwBG;

public class ByteBlock {
    public byte[] data;
    boolean initialized;
    int length;

    /**
     * Leaves data null and length 0.
     */
    public ByteBlock() {
        this.initialized = false;
    }

    public ByteBlock(final int len) {
        this.initialized = false;
        this.data = new byte[len];
        this.length = len;
    }

    public ByteBlock(final int len, final byte[] source) {
        this.initialized = false;
        this.data = new byte[len];
        // Copies the first len bytes of source, so source must hold at least len bytes.
        System.arraycopy(source, 0, this.data, 0, len);
        this.length = len;
        this.initialized = true;
    }

    public int getLength() {
        return this.length;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append(this.initialized).append(":").toString());
        for (int i = 0; i < this.length - 1; ++i) {
            sb.append(new StringBuffer().append(this.data[i]).append(",").toString());
        }
        // Expects a length of at least 1. The last value gets no trailing comma, so data {1,2,3}
        // prints "true:1,2,3".
        sb.append(this.data[this.length - 1]);
        return sb.toString();
    }
}
