/*
 * Builds an eight-byte string on each toString call: each int constant is shifted right and cut to
 * its low byte, and the bytes are decoded with the platform default charset. The value field is
 * overwritten on every call and holds the last constant. The owner reference is stored but never
 * read here.
 */
package dev.lone.wraith.main;

class EncodedStringE {
    int value;
    final EncodedStringHolder owner;

    EncodedStringE(EncodedStringHolder owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        byte[] arr = new byte[8];
        value = -1106558534;
        arr[0] = (byte)(value >>> 2);
        value = -92923543;
        arr[1] = (byte)(value >>> 6);
        value = 831173574;
        arr[2] = (byte)(value >>> 3);
        value = -2103768855;
        arr[3] = (byte)(value >>> 1);
        value = 1285697831;
        arr[4] = (byte)(value >>> 24);
        value = 538860243;
        arr[5] = (byte)(value >>> 1);
        value = 1747302968;
        arr[6] = (byte)(value >>> 10);
        value = 2066384013;
        arr[7] = (byte)(value >>> 19);
        return new String(arr);
    }
}
