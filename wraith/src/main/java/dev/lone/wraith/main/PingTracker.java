/*
 * Holds one player's outstanding transaction id, its send time in milliseconds and a smoothed
 * ping.
 */
package dev.lone.wraith.main;

import java.util.function.LongSupplier;

public class PingTracker {
    /**
     * Shared by all trackers and replaceable; every timestamp here derives from it.
     */
    public static LongSupplier clock = System::nanoTime;
    private long sentAt;
    private short transactionId;
    private int averagePing;
    public static long currentMillis() {
        return currentNanos() / 1_000_000;
    }

    public static long currentNanos() {
        return clock.getAsLong();
    }

    public void markSent() {
        sentAt = currentMillis();
    }

    public short getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(short transactionId)
    {
        this.transactionId = transactionId;
    }

    public long getSentAt() {
        return sentAt;
    }

    // Smoothed average: the new sample weighs a quarter
    public int updatePing() {
        int newPing = (int) (currentMillis() - sentAt);
        // Integer division truncates: an average of 100 and a sample of 60 give (300+60)/4 = 90,
        // and a first sample of 80 from 0 gives only 20.
        averagePing = (averagePing * 3 + newPing) / 4;
        return averagePing;
    }

    public int getPing() {
        return averagePing;
    }
}
