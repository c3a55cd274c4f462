/*
 * Holds one player's rotation bookkeeping: a hit count, a penalty that grows by three per call,
 * and their difference. It also keeps the last yaw and pitch, which start at -1 to mean unset, and
 * a creation time for a 6.2-second recency window.
 */
package dev.lone.wraith.main;

public class RotationHistory {
    private long createdAt;
    private int penalty;
    private int count;
    private float yaw = -1f;
    private float pitch = -1f;

    public RotationHistory() {
        createdAt = System.currentTimeMillis();
    }

    public void addPenalty() {
        // For example, five increments and one penalty give a count difference of 2.
        penalty += 3;
    }

    public void incrementCount() {
        count++;
    }

    public int getCountDifference() {
        return count-penalty;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getCount() {
        return count;
    }

    public boolean isRecent() {
        // This is true for at most 6200 ms after construction, since nothing resets createdAt.
        return System.currentTimeMillis() - createdAt <= 6_200;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }


}
