package dev.lone.wraith.main;

import org.bukkit.util.Vector;

public class VectorUtils
{
    /**
     * Turns v, given with +Z as forward, to face the way a player with this yaw and pitch looks: the pitch tilts it
     * about the X axis (positive pitch looks down), then the yaw turns it about the Y axis (yaw 90 faces -X). Forward
     * (0, 0, 1) comes out as Location.getDirection() for the same angles.
     */
    public static Vector rotateVector(Vector v, float yaw, float pitch)
    {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);

        double y = v.getY() * Math.cos(pitchRad) - v.getZ() * Math.sin(pitchRad);
        double z = v.getY() * Math.sin(pitchRad) + v.getZ() * Math.cos(pitchRad);

        double x = v.getX() * Math.cos(yawRad) - z * Math.sin(yawRad);
        double rotatedZ = v.getX() * Math.sin(yawRad) + z * Math.cos(yawRad);
        return new Vector(x, y, rotatedZ);
    }
}
