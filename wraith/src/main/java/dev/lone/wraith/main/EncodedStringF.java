/*
 * Builds a one-byte string from one shifted int constant, decoded with the default charset; the
 * owner is stored but not read.
 */
package dev.lone.wraith.main;

class EncodedStringF {
    int value;
    final EncodedStringHolder owner;

    EncodedStringF(EncodedStringHolder owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        byte[] arr = new byte[1];
        value = 1042786830;
        arr[0] = (byte)(value >>> 12);
        return new String(arr);
    }
}
