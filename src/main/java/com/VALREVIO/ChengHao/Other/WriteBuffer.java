package com.VALREVIO.ChengHao.Other;

// Fixed-size byte buffer filled in write order; array() returns exactly the capacity.
public class WriteBuffer {
    private final byte[] buffer;
    private int position;

    public WriteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public void writeByte(int b) {
        buffer[position++] = (byte) b;
    }

    public void writeBytes(byte[] b) {
        System.arraycopy(b, 0, buffer, position, b.length);
        position += b.length;
    }

    public byte[] array() {
        return buffer;
    }
}
