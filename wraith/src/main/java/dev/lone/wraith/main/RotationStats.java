/*
 * Keeps a count, a penalty that grows by three per addPenalty call, and their difference. It also
 * stores a yaw and pitch that start at -1 and a creation time that makes isRecent true for the
 * first 6200 ms after construction.
 */
package dev.lone.wraith.main;

public class RotationStats {
    private long createdAt;
    private int penalty;
    private int count;
    private float yaw = -1f;
    private float pitch = -1f;

    public RotationStats() {
        createdAt = System.currentTimeMillis();
    }

    public void addPenalty() {
        // Each call offsets three increments, so two penalties cancel a count of 6.
        penalty += 3;
    }

    public void incrementCount() {
        count++;
    }

    public int getCountDifference() {
        // This can go negative. For example, a count of 2 with one penalty gives -1.
        return count-penalty;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getCount() {
        return count;
    }

    public boolean isRecent() {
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
