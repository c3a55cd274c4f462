/*
 * Uses the same constant and shift as EncodedStringF, so both return the same one-character
 * string.
 */
package dev.lone.wraith.main;

class EncodedStringG {
    int value;
    final EncodedStringHolder owner;

    EncodedStringG(EncodedStringHolder owner) {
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
